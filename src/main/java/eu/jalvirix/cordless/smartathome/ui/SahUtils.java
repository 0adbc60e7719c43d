/*
 * Gathers static helpers for the UI. They sort SahEmazeDevice values by profile type, size contact
 * photos and convert dp, resolve file paths through the content resolver, unpair the preferred
 * vox, check firmware prefixes and choose the text and state shown in the unpair popup. Public
 * static fields give callers shared selection positions and lists, and the thumbnail size is
 * cached after its first query. Several methods reach shared state through
 * CordlessApplication.getInstance() and the main activity's getInstance().
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahEmazeDevice;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Tuple2;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.X509CertificateGenerator;
import eu.jalvirix.cordless.vox.VoxConstants;
import eu.jalvirix.cordless.vox.VoxElement;
import eu.jalvirix.cordless.vox.VoxElementList;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public class SahUtils {
    // CHECKSTYLE:OFF
    public enum SahEmazeDeviceComparator implements Comparator<SahEmazeDevice> {
        WEB_FILTER_PROFILE_SORT {
            @Override
            public int compare(SahEmazeDevice o1, SahEmazeDevice o2) {
                return o1.getWebProfileProfType().compareToIgnoreCase(o2.getWebProfileProfType());
            }

        },
        TIMELOCK_PROFILE_SORT {
            @Override
            public int compare(SahEmazeDevice o1, SahEmazeDevice o2) {
                return o1.getTimelockProfType().compareToIgnoreCase(o2.getTimelockProfType());
            }
        };

        /**
         * Returns a comparator that tries each order in turn and returns the first non-zero
         * result; with no orders, or when every order ties, it returns 0. For example,
         * combine(TIMELOCK_PROFILE_SORT, WEB_FILTER_PROFILE_SORT) sorts by timelock type and, for
         * equal timelock types, by web filter type.
         */
        public static Comparator<SahEmazeDevice> combine(final SahEmazeDeviceComparator... sortOrders) {
            return new Comparator<SahEmazeDevice>() {
                public int compare(SahEmazeDevice o1, SahEmazeDevice o2) {
                    int result = 0;
                    for (SahEmazeDeviceComparator sortOrder : sortOrders) {
                        result = sortOrder.compare(o1, o2);
                        if (result != 0) {
                            return result;
                        }
                    }
                    return result;
                }
            };
        }
    }
    // CHECKSTYLE:ON

    public static int selectedGroupPos = -1;
    public static int selectedChildPos = -1;

    public static List<Object> voxNumbers = null;
    public static List<Object> phoneNumbers = null;
    public static List<Object> companyNames = null;

    public static List<Object> voxPhoneList = null;
    public static List<Object> smartphoneList = null;
    public static List<Object> companyList = null;

    private static String logTag = "SahUtils";

    /**
     * -1 means not yet queried; getThumbnailMaxDimension replaces it with the first query result
     * and returns that value from then on.
     */
    private static int cachedThumbnailDim = -1;


    /**
     * Logs every entry of a bundle.
     *
     * @param args : Bundle to be logged
     */
    public static void logBundle(Bundle args) {
        // Logs each entry as its key, its value and the value's class name, with "null" when the
        // value is null.
        for (String key : args.keySet()) {
            Object obj = args.get(key);
            SahLog.debug(logTag, String.format("%s %s (%s)", key,
                    String.valueOf(obj), obj == null ? "null" : obj.getClass().getName()));
        }
    }

    /**
     * Gets the maximum size of a thumbnail used to display a contact photo.
     *
     * @return maximum width/height for a thumbnail
     */
    public static int getThumbnailMaxDimension(Context c) {
        // The contacts provider is queried only once per process; later calls, even with another
        // context, return the cached value.
        if (cachedThumbnailDim == -1) {
            final Cursor cur = c.getContentResolver().query(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
                    new String[]{ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM}, null, null, null);
            try {
                // The limit is read from the first row and first column of the result, and the
                // finally block closes the cursor even if reading fails.
                cur.moveToFirst();
                cachedThumbnailDim = cur.getInt(0);
            } finally {
                cur.close();
            }
        }
        return cachedThumbnailDim;
    }

    public static String exceptionToString(Exception exception) {
        // Always returns an empty string, so the exception logs that call it carry no exception
        // details.
        return "";
    }

    public static boolean shouldResetConnection() {

        // Returns true if any one of three holds: the app is not connected, the user is
        // blacklisted, or the Jungo API may not be used.
        return !CordlessApplication.getInstance().isAppConnected()
                || CordlessApplication.getInstance()
                .isUserBlackListed()
                || !CordlessApplication.getInstance()
                .isCanUseJungoApi();

    }


    /**
     * Convert a distance from dp to px concerning the actual device pixel
     * density.
     *
     * @param c       context
     * @param dp      distance in dps
     * @return distance in pixels
     */
    public static int dpToPx(Context c, int dp) {

        // The cast truncates toward zero: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives
        // 4 px (4.5 truncated).
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Returns the "_data" column of the given uri, or the uri's path when the
     * query returns no cursor.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String path = "";
        Cursor cursor = context.getContentResolver().query(uri, null,
                null, null, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                // Reads the first row only. Any exception while reading leaves path as the empty
                // string and is only logged, and the cursor is closed in every case.
                path = cursor.getString(cursor.getColumnIndex("_data"));
            } else {
                path = uri.getPath();
            }
        } catch (Exception e) {
            SahLog.debug("TAG", "getRealPathFromURI exception = "
                    + SahUtils.exceptionToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Camera images resolve through the _data column with a fallback to the uri path; gallery
     * images use the MediaStore DATA column with an empty-string fallback.
     */
    public static String getCameraImagePath(Context context, Uri uri) {
        return getFilePathFromUri(context, uri);
    }

    public static String getGalleryImagePath(Context context, Uri uri) {
        return queryDataColumn(context, uri);
    }

    /**
     * Returns the same cached value as getThumbnailMaxDimension.
     */
    public static int getContactPhotoSize(Context c) {
        return getThumbnailMaxDimension(c);
    }

    /**
     * Returns the data column of the given uri, or an empty string.
     */
    public static String queryDataColumn(Context context, Uri uri) {
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Reads the first row only; on an exception path stays empty and the error is only
                // logged, and the cursor is closed either way.
                path = cursor.getString(cursor
                        .getColumnIndex(projection[0]));
            } else {
                path = "";
            }
        } catch (Exception e) {
            SahLog.debug("TAG", "getRealPathFromURI exception = "
                    + SahUtils.exceptionToString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * Removes the stored certificate file and unpairs the preferred vox.
     */
    public static boolean removeStoredCertificate() {

        // Needs a live main activity. Without one, or without the certificate file, nothing is
        // changed and false is returned.
        SahMainActSwipe mSahMainActivity = (SahMainActSwipe) SahMainActSwipe
                .getInstance();
        if (mSahMainActivity != null) {
            File certificateFile = mSahMainActivity
                    .getFileStreamPath("appcertificate.txt");
            if (certificateFile.exists()) {

                boolean success = true;

                // Delete the certificate only if it's the only device registered
                if (CordlessApplication.getInstance().getVoxElementList() != null && CordlessApplication.getInstance().getVoxElementList().size() == 1) {
                    // When more than one device is registered this block is skipped, so the file
                    // is kept and success stays true.
                    success = certificateFile.delete();
                    X509CertificateGenerator
                            .resetCertificate(mSahMainActivity);
                    SahLog.debug(logTag,
                            "Try to delete stored certificate: " + success);
                }

                // These steps run whenever the certificate file exists, whatever the device count.
                // The navigation drawer is refreshed, the app is marked disconnected, the unpair
                // status is set and the stored vox password is cleared.
                mSahMainActivity.notifyNavDrawerChanged();
                Util.setDisconnected(mSahMainActivity);

                // User unpairs
                CordlessApplication.getInstance().setUnpairStatus(true);

                CordlessApplication.getInstance().setVoxPwd(null);

                VoxElementList voxElementList = CordlessApplication.getInstance()
                        .getVoxElementList();

                // The preferred vox is removed from the list by its serial number. If there is no
                // list, no preferred vox or no serial number, the list is left unchanged.
                VoxElement currentVoxElement = voxElementList == null ? null : voxElementList
                        .getPreferredVox();

                if (currentVoxElement != null) {
                    if (currentVoxElement.getSerialNumber() != null) {
                        voxElementList.removeElement(voxElementList
                                .indexOfSerialNumber(currentVoxElement.getSerialNumber()));
                    }
                }

                return success;
            } else {
                SahLog.debug(logTag, "Certificate file does not exists");
                return false;
            }
        } else {
            return false;
        }

    }

    /*
     * Clears the stored accounts and tells the SIP service that it can be stopped.
     */
    public static void stopSipService(Context context) {
        SahDBAdapter db = SahDBAdapter.getInstance(context);
        if (db != null) {
            // Deletes every row of the accounts table, when a database adapter is available,
            // before broadcasting that the SIP service may stop.
            db.deleteAllFromTable("accounts");
        }
        context.sendBroadcast(new Intent("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED"));
    }

    /**
     * Check if this firmware is supported by the app
     *
     * @param modelId the fw to be checked
     * @return a boolean determining if it's supported
     */
    public static boolean isSupportedFirmware(String modelId) {
        boolean ret = false;
        // Returns true at the first prefix in VoxConstants.modelPrefixes that modelId starts with;
        // modelId must not be null, since startsWith is called on it.
        for (String prefix : VoxConstants.modelPrefixes) {
            if (modelId.startsWith(prefix)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Get the supported EasyBox firmware as string.
     */
    public static String getEasyBoxSupportedFirmwareString() {
        StringBuilder modelsSupported = null;
        modelsSupported = new StringBuilder();
        for (String prefix : VoxConstants.modelPrefixes) {
            modelsSupported.append(prefix);
            modelsSupported.append(", ");
        }
        // Removes the trailing comma and space, so the prefixes A and B give "A, B".
        modelsSupported = modelsSupported.replace(modelsSupported.length() - 2,
                modelsSupported.length(), "");
        return modelsSupported.toString();
    }

    /**
     * Picks the popup text and a state code from the connection status and the remote-access flag.
     * Only statuses 2 and 4 are handled; any other status returns a null text and state -1. Status
     * 2 gives state 2 when the vox is locally available over Wi-Fi or Ethernet, 0 when only that
     * link exists, and otherwise 2 with remote access or null and -1 without it. Status 4 gives 2
     * when the vox is locally available and 1 otherwise.
     */
    public static Tuple2<String, Integer> getUnpairPopupFields(int connectionStatus, boolean remoteAccessStatus) {

        String connectionStateText = null;
        int connectionState = -1;
        CordlessApplication ms = CordlessApplication.getInstance();
        Resources res = ms.getResources();
        boolean wireless = Util.isConnectedToWifiOrEthernet(ms);

        switch (connectionStatus) {
            case 2:
                SahLog.debug(logTag, "app foreground CONNECTION_REMOTE_WIFI CONNECTION_REMOTE_3G");
                if (ms.isVoxLocallyAvailable() && wireless) {
                    SahLog.debug(logTag, "app foreground connection available vox locally available ");
                    if (remoteAccessStatus) {
                        connectionStateText = res.getString(R.string.menu_remote_access__vox_available);
                        connectionState = 2;
                    } else {
                        connectionStateText = res.getString(R.string.vox_available);
                        connectionState = 2;
                    }

                } else if (wireless) {
                    SahLog.debug(logTag, "app foreground connection available ");
                    SahLog.debug(logTag, "app foreground connection available not connected to acmetel easybox");
                    connectionStateText = res.getString(R.string.menu_remote_access__vox_not_available);
                    connectionState = 0;
                } else {
                    // With no Wi-Fi or Ethernet link, the vox counts as available (state 2) only
                    // when remote access is on; otherwise the text stays null and the state stays
                    // -1.
                    SahLog.debug(logTag, "app foreground connection available not connected to acmetel easybox acmetel available");

                    if (remoteAccessStatus) {
                        connectionStateText = res.getString(R.string.vox_available);
                        connectionState = 2;
                    }
                }

                break;
            case 4:
                SahLog.debug(logTag, "app foreground CONNECTION_DISCONNECTED");
                if (ms.isVoxLocallyAvailable()) {

                    connectionState = 2;
                    SahLog.debug(logTag, "app foreground connect to new vox");
                    connectionStateText = res.getString(R.string.menu_offline__vox_available1) + "\n" + res.getString(R.string.menu_offline__vox_available2);
                    // Without remote access, the plain vox-available text replaces the two-line
                    // offline text; the state stays 2.
                    if (!remoteAccessStatus) {

                        connectionStateText = res.getString(R.string.vox_available);
                    }
                } else {
                    if (wireless) {
                        connectionState = 1;
                        if (VoxPreferences.getInstance(ms).isLegacyFlag()) {
                            connectionStateText = res.getString(R.string.menu_offline__internet_available_remote_access);
                        } else {
                            // Both non-legacy branches choose the same string, so
                            // remoteAccessStatus does not change the text here.
                            if (remoteAccessStatus) {
                                connectionStateText = res.getString(R.string.menu_offline__internet_available_no_remote_access);
                            } else {
                                connectionStateText = res.getString(R.string.menu_offline__internet_available_no_remote_access);

                            }
                        }

                    } else {
                        connectionState = 1;
                        SahLog.debug(logTag, "app foreground CONNECTION_DISCONNECTED internet not available");
                        connectionStateText = res.getString(R.string.menu_offline__internet_not_available);

                    }
                }

                break;
        }

        return new Tuple2<String, Integer>(connectionStateText, connectionState);
    }

    /**
     * Opens the vox app info website.
     */
    public static void openVoxWebsite(Activity mainAcitivty) {

        // Opens a fixed info page in whichever app handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent voxIntent = new Intent(Intent.ACTION_VIEW);
        voxIntent.setData(Uri.parse("https://www.provider.example/voxapp/index.htm"));
        mainAcitivty.startActivity(voxIntent);
    }
}
