package eu.jalvirix.cordless.utils.imagecache;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * Memory cache of loaded images, sized as a share of the app's memory. One cache per name is kept
 * in a retained fragment, so it survives configuration changes.
 */
public class ImageCache {

	private static final String TAG_PREFIX = "ImageCache_";

	/** The cache's name and its share (0.01 to 0.8) of the app's maximum memory. */
	public static class ImageCacheParams {
		final String uniqueName;
		int memCacheSizeKb = 4096;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final LruCache<String, BitmapDrawable> memoryCache;

	private ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, params.memCacheSizeKb)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/** The cache of that name kept by the fragment manager, or a new one that it keeps. */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		String tag = TAG_PREFIX + params.uniqueName;
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable) {
		if (key != null && drawable != null && drawable.getBitmap() != null) {
			memoryCache.put(key, drawable);
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return key != null ? memoryCache.get(key) : null;
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	/** Holds the cache across configuration changes. */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
