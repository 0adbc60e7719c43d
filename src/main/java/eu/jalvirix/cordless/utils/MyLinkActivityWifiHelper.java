/*
 * Holds only private static fields: a tag, an enabled flag that starts true, and four channel
 * strings.
 */
package eu.jalvirix.cordless.utils;

public class MyLinkActivityWifiHelper {

    private final static String tag = MyLinkActivityWifiHelper.class.getSimpleName();

    private static boolean enabled = true;

    private static String[] channels = {"36", "40", "44", "48"};

}
