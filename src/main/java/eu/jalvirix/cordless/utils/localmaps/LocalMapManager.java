/*
 * Keeps one map manager per fragment manager across configuration changes by storing it in a
 * retained headless fragment, and owns the map storage directories and an in-memory bitmap cache.
 * getInstance looks up or adds the fragment tagged "LocalMapManager" and builds a manager only
 * when that fragment holds none; initialize then sets up the caches and directories. Bitmaps
 * leaving the LRU cache move into a set of soft references. Saved map infos are loaded lazily from
 * the info directory, and deleteMap and deleteAllMaps update that cached list as well as the
 * files.
 */
package eu.jalvirix.cordless.utils.localmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import eu.jalvirix.cordless.utils.SavedMapInfoHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalMapManager {

    private static String mapInfoDirName = "MapInfo";
    /**
     * Static, so it is shared by every instance; initialize can lower it when free space is short,
     * and the new value persists.
     */
    private static long storageSize = 10;
	private static int tileCount = 256;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Capacity is in KB units because sizeOf reports KB, so 3 * 1024 = 3072 KB.
     */
    private int cacheSizeKb = 3 * 1024; //3 MB bitmap cache
    /**
     * Synchronized because entryRemoved runs on whichever thread touches the cache.
     */
    private Set<SoftReference<Bitmap>> softBitmapRefs;
    private File mapsDir;
    private File offlineMapsDir;
    private SavedMapInfoHelper offlineMapToLoad;
    /**
     * Stays null until getSavedMapInfos first loads it, which is why the delete methods check for
     * null.
     */
    private List<SavedMapInfoHelper> savedMapInfos;

    private LocalMapManager(Context context) {
        initialize(context);
    }

    /**
     * The context is used only when the retained fragment holds no manager yet; later calls return
     * the stored instance and ignore it.
     */
    public static LocalMapManager getInstance(final Context context,
            final FragmentManager fragmentManager) {
        RetainFragment mRetainFragment = getRetainFragment(fragmentManager);
        LocalMapManager manager = (LocalMapManager) mRetainFragment.getObject();
        if (manager == null) {
            manager = new LocalMapManager(context);
            mRetainFragment.setObject(manager);
        }
        return manager;
    }

    private void initialize(Context context) {
        // Must be created before the cache, since the cache's entryRemoved adds to this set.
        softBitmapRefs = Collections
                .synchronizedSet(new HashSet<SoftReference<Bitmap>>());
        /*
         * when an entry leaves the hard cache its bitmap is kept as a soft
         * reference
         */
        bitmapCache = new LruCache<String, Bitmap>(cacheSizeKb) {

            // LruCache calls this on eviction and also when an entry is replaced or removed, so
            // every displaced bitmap is kept softly and the garbage collector may still reclaim
            // it.
            @Override
            protected void entryRemoved(boolean evicted, String key,
                    Bitmap oldValue, Bitmap newValue) {
                softBitmapRefs.add(new SoftReference<Bitmap>(oldValue));
            }

            // For example, a 100x100 ARGB_8888 bitmap is 40,000 bytes, which gives 39 KB; a
            // 500-byte bitmap would give 0, which is raised to 1 so each entry counts against the
            // limit.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                /* return size in Kb */
                int sizeInKb = value.getByteCount() / 1024;
                /* we don't want a zero size bitmap */
                return sizeInKb == 0 ? 1 : sizeInKb;
            }
        };

		// The tile directory is created here if missing, but the info directory below is only
		// resolved, not created.
		mapsDir = getMapDirectory(context, "SAH_MAPS");
        if (!mapsDir.exists()) {
            mapsDir.mkdirs();
        }
		long freeSpace = mapsDir.getFreeSpace();
		// Below 10 MiB free, storageSize becomes the free byte count rounded down to a multiple of
		// 1024, e.g. 5,000,000 gives 4,999,168.
		if (freeSpace < 10 * 1024 * 1024) {
			storageSize = freeSpace / 1024 * 1024;
		}

        offlineMapsDir = getMapDirectory(context, mapInfoDirName);
    }

    /**
     * Empties the info directory one level deep, clears the cached list, then deletes each entry
     * of the tile directory, emptying subdirectories one level before deleting them.
     */
    public void deleteAllMaps() {
        if (offlineMapsDir.exists()) {
            deleteChildFiles(offlineMapsDir);
        }
        if (savedMapInfos != null) {
            savedMapInfos.clear();
        }
        if (mapsDir.exists()) {
            File[] files = mapsDir.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteChildFiles(f);
                    f.delete();
                } else {
                    f.delete();
                }
            }
        }
    }

    /**
     * Deletes only direct children; a parent that is not a directory is left untouched.
     */
    private void deleteChildFiles(File parent) {
        if (parent.isDirectory()) {
            for (File f : parent.listFiles()) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Empties and removes the map's tile directory, then its info files, then drops it from the
     * cached list by equals; any exception is printed and swallowed, skipping the remaining steps.
     */
    public void deleteMap(SavedMapInfoHelper map) {
        try {
            File f = new File(map.getMapDirPath());
            if (f.exists()) {
                for (File tile : f.listFiles()) {
                    if (tile.exists()) {
                        tile.delete();
                    }
                }
                f.delete();
            }
            SavedMapInfoHelper.deleteMapFiles(offlineMapsDir, map);
            if (savedMapInfos != null) {
                savedMapInfos.remove(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getNumberOfflinesMaps() {
        if (offlineMapsDir != null) {
            // listFiles returns null when the directory is missing, which falls through to 0.
            File[] listFiles = offlineMapsDir.listFiles();
            if (listFiles != null) {
                return listFiles.length;
            }
        }
        return 0;
    }

    public List<SavedMapInfoHelper> getSavedMapInfos() {
        // Loaded once; later calls return the same list, so it reflects disk changes only through
        // the delete methods here.
        if (savedMapInfos == null) {
            savedMapInfos = SavedMapInfoHelper.loadMaps(offlineMapsDir);
        }
        return savedMapInfos;
    }

    public void setOfflineMapToLoad(SavedMapInfoHelper mapToLoad) {
        offlineMapToLoad = mapToLoad;
    }

    public static File getMapDirectory(Context context, String name) {
        // Uses the app's external files directory when external storage is mounted or not
        // removable, otherwise internal storage; e.g. name "SAH_MAPS" gives <files dir>/SAH_MAPS,
        // not created here.
        String dirPath = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable() ? context
                .getExternalFilesDir(null).getPath() : context.getFilesDir()
                .getPath();
        File mapDir = new File(dirPath + File.separator + name);

        return mapDir;
    }

	public static long getStorageSize() {
		return storageSize;
	}

	private static RetainFragment getRetainFragment(final FragmentManager fragmentManager) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager
                .findFragmentByTag("LocalMapManager");
		if (retainFragment == null) {
            retainFragment = new RetainFragment();
			// The add is committed asynchronously and allows state loss, so it can run even after
			// the activity saved its state; the new fragment is returned at once.
			fragmentManager.beginTransaction()
                    .add(retainFragment, "LocalMapManager")
					.commitAllowingStateLoss();
        }
        return retainFragment;
    }

    public static class RetainFragment extends Fragment {
        /**
         * Object kept across configuration changes by the retained fragment.
         */
        private Object object;

        /**
         * Empty constructor as per the Fragment documentation
         */
        public RetainFragment() {
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps this fragment, and so the stored object, alive when the
            // activity is recreated.
            setRetainInstance(true);
        }

        public void setObject(final Object aObject) {
            object = aObject;
        }

        public Object getObject() {
            return object;
        }
    }

}
