/*
 * Captures microphone audio, encodes it as G.711 u-law and hands each byte to a
 * CameraAudioStreamer, while reporting loudness to an OnWidgetUpdateListener. startRecording()
 * spawns a thread running recordLoop(), which opens an AudioRecord and connects the streamer.
 * recordLoop() then starts a level thread that posts the peak every 100 ms. stopRecording() clears
 * the running and recording flags under the lock; both loops poll recording and exit, and the
 * level thread then posts onStopped. The listener should be set before starting.
 */
package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.AtomicDouble;

import eu.jalvirix.cordless.utils.SahLog;

public class DLinkRecorder {
	/**
	 * getFirstAvailableAudioRecorder() writes the minimum size in bytes here, and recordLoop()
	 * then halves it into a sample count.
	 */
	private int bufferSize;
    private AtomicDouble peakLevel = new AtomicDouble();
    private String address;
    private int port;
    private String secureToken;
    private boolean useSsl;
    private final Object lock = new Object();
    /**
     * running blocks a second start, and recording drives both loops. Both are changed under the
     * lock but read without it inside the loops.
     */
    private volatile boolean running = false, recording = false;
    private OnWidgetUpdateListener listener;

	public DLinkRecorder(String address, int port, String secureToken, boolean useSsl) {
		this.address = address;
		this.port = port;
		this.secureToken = secureToken;
		this.useSsl = useSsl;
	}
	
    public void startRecording() {
        assertListenerSet();

        synchronized (lock) {
            if (running) {
                return; // ignore, already running
            } else {
                running = true;
                recording = true;
            }
        }
        
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				recordLoop();
			}
		}).start();
    }
    
    public void stopRecording() {
    	assertListenerSet();
    	
        synchronized (lock) {
            running = false;
            recording = false;
        }
    }
    
    public boolean isRecording() {
    	synchronized (lock) {
    		return recording;
		}
    }
    
    private void recordLoop() {
    	AudioRecord recorder = (AudioRecord) getFirstAvailableAudioRecorder();
    	if (recorder == null) {
    		synchronized (lock) { running = false; recording = false; }
			notifyStopped();
    		return;
    	}
    	// getMinBufferSize reports bytes, so halving gives a count of 16-bit samples. G.711 yields
    	// one byte per sample, so 640 bytes become 320 samples and then 320 encoded bytes.
    	bufferSize = bufferSize / 2;
    	
		short[] samples = new short[bufferSize];
		byte[] data = new byte[bufferSize];
    	recorder.startRecording();	

    	CameraAudioStreamer streamer = new CameraAudioStreamer(address, port, secureToken, useSsl);
    	boolean connected = streamer.start();
    	// When the connection fails, the microphone is released, the flags are cleared so that a
    	// later start runs again, the listener still receives onStopped, and no level thread is started.
    	if (!connected) {
    		recorder.release();
    		synchronized (lock) { running = false; recording = false; }
			notifyStopped();
    		return;
    	}
    	
		Encoder encoder = new G711UCodec();
		
		startLevelThread();
    	while (recording) {
			// A read returning -3, AudioRecord's invalid-operation code, is skipped. Otherwise the
			// whole samples array is encoded and queued.
			if (-3 != recorder.read(samples, 0, bufferSize)) {
				encoder.encode(samples, samples.length, data, 0);
                for (byte aData : data) {
                    streamer.enqueue(aData);
                }
				updatePeak(data);
			}
    	}
    	// After the loop, the microphone is released before the streamer sends its stop frame and
    	// disconnects.
    	recorder.stop();
    	recorder.release();
    	streamer.stop();
    }

	private void updatePeak(byte[] data) {
		// Reads the first two encoded bytes as a 16-bit value and converts it to decibels against
		// 32768. For example, 0x40 then 0x00 gives 16384/32768 = 0.5, about -6 dB, and zero gives
		// negative infinity.
		double level = 20 * Math.log10(Math.abs((data[0] & 0xff) << 8 | data[1])/32768.0);
		// Keeps the maximum level seen since the level thread last reset it.
		if (peakLevel.get() < level)
			peakLevel.set(level);
	}
	
	private void startLevelThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				levelLoop();
			}
		}).start();
	}
	
	private void levelLoop() {
		try {
			while (recording) {
				Thread.sleep(100);
				// Reading and then resetting gives each report the peak of the last 100 ms window.
				final double get = peakLevel.get();
				peakLevel.set(0.);
				if (recording)
					notifyLevel(get, 100);
			}
			// Once recording is cleared, a normal stop is reported from here.
			notifyStopped();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void notifyStopped() {
		// Posting to the main looper makes the listener run on the main thread. Nothing is posted
		// when no listener is set.
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onStopped();
				}
			});
	}
	
	private void notifyLevel(final double get, final long pause) {
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onLevel(get, pause);
				}
			});
	}
	
	public Object getFirstAvailableAudioRecorder() {
		final int sampleRates[] = { 8000, 11025, 16000, 22050, 44100 };
		for (int rate : sampleRates) {
			try {
				// Rates are tried from the lowest, and the first one with a valid minimum size
				// wins; bufferSize keeps that value for recordLoop. A constructor exception moves
				// on to the next rate, and null means no rate worked.
				bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        		SahLog.debug("SAMPLE RATE", bufferSize + "-" + rate + "-" + AudioFormat.ENCODING_PCM_16BIT + "-" + AudioFormat.CHANNEL_IN_MONO);
				if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
					return new AudioRecord(
							MediaRecorder.AudioSource.VOICE_RECOGNITION,
							rate,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							bufferSize);
				   
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
    
    public void setOnWidgetUpdateListener(OnWidgetUpdateListener listener) {
    	this.listener = listener;
    }
    
    private void assertListenerSet() {
    	// This is a Java assert, so it is checked only when assertions are enabled.
    	assert listener != null;
    }
    
	public String getAddress() {
		return address;
	}
}
