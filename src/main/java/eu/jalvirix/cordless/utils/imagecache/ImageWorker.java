package eu.jalvirix.cordless.utils.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import eu.jalvirix.cordless.utils.SahLog;

/**
 * Loads images off the UI thread into ImageViews, through a memory cache. A view that is bound to
 * another image meanwhile drops the older result. The listener hears every result, null when
 * there is no image; without a listener the image is set on the view.
 */
public abstract class ImageWorker {

	public interface OnImageWorkerFinishLoadListener {
		void onImageLoaded(String id, BitmapDrawable image, ImageView imageView);
	}

	private static final String TAG = "ImageWorker";

	protected final Resources resources;
	private ImageCache imageCache;
	private boolean fadeInBitmap = true;
	private volatile boolean exitTasksEarly = false;
	private boolean pauseWork = false;
	private final Object pauseWorkLock = new Object();
	private OnImageWorkerFinishLoadListener listener;
	private final Map<ImageView, LoadTask> tasks = new WeakHashMap<ImageView, LoadTask>();

	protected ImageWorker(Context context) {
		resources = context.getResources();
	}

	/** Makes the bitmap for the data (e.g. an id), or null when there is none. Runs off the UI thread. */
	protected abstract Bitmap processBitmap(Object data);

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		imageCache = ImageCache.getInstance(fragmentManager, params);
	}

	public void setOnImageLoadListener(OnImageWorkerFinishLoadListener listener) {
		this.listener = listener;
	}

	public void setImageFadeIn(boolean fadeIn) {
		fadeInBitmap = fadeIn;
	}

	/** While true, running loads stop and deliver nothing (e.g. while the screen is paused). */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/** While true, loads wait (e.g. while a list is flung). */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				pauseWorkLock.notifyAll();
			}
		}
	}

	public void loadImage(Object data, ImageView imageView) {
		if (imageView == null || data == null) {
			return;
		}
		LoadTask previous = tasks.remove(imageView);
		if (previous != null) {
			previous.cancel(true);
		}
		String key = String.valueOf(data);
		BitmapDrawable cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
		if (cached != null) {
			deliver(key, cached, imageView);
			return;
		}
		LoadTask task = new LoadTask(data, key, imageView);
		tasks.put(imageView, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void deliver(String key, BitmapDrawable drawable, ImageView imageView) {
		if (listener != null) {
			listener.onImageLoaded(key, drawable, imageView);
		} else if (drawable != null) {
			imageView.setImageDrawable(drawable);
			if (fadeInBitmap) {
				imageView.setAlpha(0f);
				imageView.animate().alpha(1f).setDuration(200).start();
			}
		}
	}

	public void clearCache() {
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	/** The cache lives in memory only, so there is nothing to write out. */
	public void flushCache() {
	}

	public void closeCache() {
		clearCache();
	}

	private class LoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private final Object data;
		private final String key;
		private final ImageView imageView;

		LoadTask(Object data, String key, ImageView imageView) {
			this.data = data;
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			synchronized (pauseWorkLock) {
				while (pauseWork && !isCancelled()) {
					try {
						pauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			if (isCancelled() || exitTasksEarly) {
				return null;
			}
			Bitmap bitmap = null;
			try {
				bitmap = processBitmap(data);
			} catch (RuntimeException e) {
				SahLog.warn(TAG, "processBitmap " + key + ": " + e);
			}
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
			if (imageCache != null) {
				imageCache.addBitmapToCache(key, drawable);
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			if (isCancelled() || exitTasksEarly || tasks.get(imageView) != this) {
				return;
			}
			tasks.remove(imageView);
			deliver(key, drawable, imageView);
		}
	}
}
