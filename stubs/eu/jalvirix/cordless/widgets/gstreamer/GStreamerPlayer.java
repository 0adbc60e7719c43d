// Stand-in for the GStreamer-based video player view. The native RTSP renderer is not rebuilt:
// this plain view only keeps the stream URL, shows a dark video area while "playing", and tells
// its listener once playback has started.
package eu.jalvirix.cordless.widgets.gstreamer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class GStreamerPlayer extends View {

	public interface OnGStreamerListener {
		void onPlaying();
	}

	private OnGStreamerListener listener;
	private String url;
	private boolean playing;

	public GStreamerPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnGStreamerListener listener) {
		this.listener = listener;
	}

	/** Starts "playing" url; the listener hears of it on the UI thread. */
	public void playURL(String url) {
		this.url = url;
		playing = true;
		post(new Runnable() {
			@Override
			public void run() {
				invalidate();
				if (playing && listener != null) {
					listener.onPlaying();
				}
			}
		});
	}

	public void pausePlayback() {
		playing = false;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (playing) {
			canvas.drawColor(Color.rgb(0x20, 0x20, 0x20));
		}
	}
}
