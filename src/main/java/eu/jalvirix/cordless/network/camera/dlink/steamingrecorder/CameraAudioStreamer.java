/*
 * Streams encoded audio bytes to the camera over one DLinkCameraConnection. start() connects and
 * launches an upload thread that sends the HTTP headers and the keep-alive, packet and start
 * frames. Every 100 ms that thread then packs queued bytes into 1024-byte audio frames. enqueue()
 * feeds the queue from the recording thread, and stop() ends the thread before sending the stop
 * frame and disconnecting.
 */
package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CameraAudioStreamer {

    private static final String TAG = CameraAudioStreamer.class.getName();

	private DLinkCameraConnection connection;
	private Queue<Byte> queue = new ConcurrentLinkedQueue<>();
	private Thread uploadThread = null;
	private volatile boolean running = false;
	
	public CameraAudioStreamer(String host, int port, String secureToken, boolean useSsl) {
		connection = new DLinkCameraConnection(host, "/dev2/dgtalkie.cgi", port, secureToken, useSsl);
	}
	
	public boolean start() {
		running = true;
		// Each session gets a fresh queue, so bytes left over from a previous session are dropped.
		queue = new ConcurrentLinkedQueue<>();
		boolean connected = connection.connect();
		if (!connected)
			return false;
		uploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				connection.sendHeaders();
				connection.write(AudioPacketFactory.keepAliveBuffer().getByteBuffer());
				connection.write(AudioPacketFactory.packetBuffer().getByteBuffer());
				connection.write(AudioPacketFactory.startBuffer().getByteBuffer());
				while (running) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendPendingChunks();
				}
			}
		}, TAG + " Audio Upload Thread");
		uploadThread.start();
		return true;
	}

	public void enqueue(byte fromBuffer) {
		// Bytes offered while the streamer is not running are discarded.
		if (running)
			queue.offer(fromBuffer);
	}
	
	public void stop() {
		running = false;
		if (uploadThread != null) {
			try {
				// Joining first keeps the stop frame from being interleaved with an audio frame
				// that is still being written.
				uploadThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		connection.write(AudioPacketFactory.stopBuffer().getByteBuffer());
		connection.disconnect();
	}
	
	private void sendPendingChunks() {
		if (!running)
			return;
		// Only whole chunks are sent: with 2500 bytes queued, two frames go out and 452 bytes
		// wait. Only this thread polls, so every counted byte is still present.
		int numChunks = queue.size() / 1024;
		for (int i = 0; i < numChunks; i++) {
			UnsignedByteBuffer buffer = new UnsignedByteBuffer(1024);
			for (int j = 0; j < 1024; j++) {
				Byte entry = queue.poll();
				buffer.putByte(entry);
			}
			UnsignedByteBuffer sendBuffer = AudioPacketFactory.buildAudioPacket(buffer);
			connection.write(sendBuffer.getByteBuffer());
		}
	}
}
