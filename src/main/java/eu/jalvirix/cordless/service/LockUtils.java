package eu.jalvirix.cordless.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import eu.jalvirix.cordless.utils.LogSipUtils;

import java.util.HashSet;

/**
 * A class for managing wakelocks.
 */
public class LockUtils {

    /**
     * The singleton is created lazily on the first getInstance call that passes a non-null
     * context.
     */
    private static LockUtils instance = null;

    //each object in this set represents an entity that has requested a wake lock
    //the list is used to avoid multiple request from the same entity and also keeping track
    //of the things that need the wake lock
    private HashSet<Object> holders = new HashSet<Object>();

    //used to keep the cpu awake (when the screen goes off for example)
    private PowerManager.WakeLock wakeLock = null;

    private PowerManager.WakeLock wakeLockSecondary = null;
    private PowerManager.WakeLock spareWakeLockE = null;
    private PowerManager.WakeLock spareWakeLockF = null;
    private PowerManager.WakeLock spareWakeLockG = null;
    private PowerManager.WakeLock spareWakeLockH = null;
    private PowerManager.WakeLock spareWakeLockJ = null;
    private PowerManager.WakeLock spareWakeLockK = null;
    private PowerManager.WakeLock spareWakeLockL = null;

    private WifiManager.WifiLock wifiLock = null;
    private WifiManager.WifiLock wifiLockSecondary = null;
    private Context appContext = null;

    private LockUtils(Context c) {
        // Only the application context is kept, so the process-wide singleton never holds on to an
        // Activity.
        appContext = c.getApplicationContext();

    }

    /**
     * Factory method used for getting a lock utils instance.
     */
    public static LockUtils getInstance(Context c) {
        // Until an instance exists, a null context returns null. After that, the context argument
        // is ignored.
        if (instance == null && c != null) {
            instance = new LockUtils(c);
        }

        return instance;
    }

    /**
     * Releases own request for the wake lock. If noone else is requesting the
     * lock then the lock will be released alltogether.
     *
     * @param who - object who wishes to release the lock
     */
    public synchronized void releaseHolder(Object who) {
        // Removing an object that never acquired changes nothing. The lock is released only once
        // the set is empty.
        holders.remove(who);
        // The isHeld check avoids releasing a lock that is not held, which the platform rejects
        // with an exception.
        if (wakeLock != null && holders.isEmpty() && wakeLock.isHeld()) {
            wakeLock.release();
        }
        LogSipUtils.logDebug("WakeLockUtils", "release wakelock: holder count=" + holders.size());
    }

    /**
     * Requests a wake lock. The lock allows the screen to go off while the CPU
     * is still running.
     *
     * @param who - object who wishes to hold the lock
     */
    public synchronized void acquireHolder(Object who) {
        // Holders are kept in a set, so repeated acquires by the same object count once and one
        // release undoes them all.
        holders.add(who);
        if (wakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. It is created
            // once and reused.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKELOCK_SIP_TAG");
        }

        // Guarding acquire with isHeld keeps the lock's reference count at one, so the single
        // release above frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        LogSipUtils.logDebug("WakeLockUtils", "acquire wakelock: holder count=" + holders.size());
    }

}
