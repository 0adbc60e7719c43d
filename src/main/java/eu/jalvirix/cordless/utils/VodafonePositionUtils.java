/*
 * Holds a lock object, public mutable latitude and longitude values, and an empty callback
 * interface.
 */
package eu.jalvirix.cordless.utils;

public class VodafonePositionUtils {
    private static final Object lock = new Object();

    public static double latitude = 45.447628;
    public static double longitude = 9.123612;

    public interface OnLastKnownPositionAvailable {
    }
}
