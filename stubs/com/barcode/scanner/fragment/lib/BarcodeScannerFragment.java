// Stand-in for the barcode scanner fragment library's scanner fragment: a support Fragment that
// shows the camera preview, decodes its frames with zxing core (limited to the given formats)
// on a worker thread, and calls back on the main thread with the first code found. Decoding then
// pauses until restart().
package com.barcode.scanner.fragment.lib;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeScannerFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ScannerCallback callback;
	private Camera camera;
	private Camera.Size previewSize;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private volatile boolean decoding;
	private volatile boolean found;

	public void setScannerCallback(ScannerCallback callback) {
		this.callback = callback;
	}

	public void setDecodeFormats(Collection<BarcodeFormat> formats) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
	}

	/** Decodes frames again after a result was handed on. */
	public void restart() {
		found = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SurfaceView preview = new SurfaceView(inflater.getContext());
		preview.getHolder().addCallback(this);
		return preview;
	}

	@Override
	public void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("qr-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	public void onPause() {
		closeCamera();
		decodeThread.quit();
		decodeHandler = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			previewSize = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// No usable back camera: the preview stays empty and nothing is decoded.
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Frames arrive in the default NV21 format; one is decoded at a time, the rest dropped. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || found || decodeHandler == null) {
			return;
		}
		final Camera.Size size = previewSize;
		decoding = true;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
							0, 0, size.width, size.height, false);
					final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					found = true;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onScanResult(new ScanResult(result));
							}
						}
					});
				} catch (ReaderException e) {
					// No code in this frame.
				} finally {
					reader.reset();
					decoding = false;
				}
			}
		});
	}
}
