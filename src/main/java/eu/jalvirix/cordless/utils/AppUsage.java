/*
 * Collects one day of app usage as a JSON record and sends it or stores it. The record holds visit
 * counts and seconds per screen section, seconds spent connected locally or remotely, total
 * foreground seconds, a boost count, and device and setting fields. Tab and fragment changes close
 * the previous screen's timer and add its time to the matching entry in "sections". Connection
 * callbacks do the same for the "mode" object. checkDayRollover reloads the stored record from
 * preferences and saves a finished day before starting a new one. uploadPending sends a record
 * only when it is dated today and has a device token, vox id and MAC, and treats a result of 200
 * as success.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.service.PnsCommunicationService;
import eu.jalvirix.cordless.ui.swipe.childsection.SahMyLineHelpFAQFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.interfaces.AppConnectionListener;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUsage implements AppConnectionListener {
	/**
	 * Created lazily by the first call that passes a non-null context, then shared by every later
	 * caller.
	 */
	private static AppUsage sInstance = null;
	private VoxPreferences prefs;
	/**
	 * The current day's record. While it is null, the section recorders do nothing.
	 */
	private JSONObject usageData = null;
	/**
	 * currentScreen is -1 when no tab is being timed. boostCount is written as "device_boost" by
	 * populateUsage and zeroed by resetUsage.
	 */
	private int currentScreen,boostCount;
	/**
	 * Start times in milliseconds from System.currentTimeMillis. A value of 0 means no timer is
	 * running, and the recorders then count zero seconds.
	 */
	private long screenStartTime,sectionStartTime,modeStartTime;
	/**
	 * localConnected tells whether the running connected period counts as local. wasConnected is
	 * the last fully-connected state seen by onConnectionStateChanged.
	 */
	private boolean localConnected,wasConnected;
	private String currentSection;

    /**
     * Returns null for a null context. Once the instance exists, the context passed in later calls
     * is not used.
     */
    public static AppUsage getInstance(Context context) {
    	if (context == null) return null;
        if (sInstance == null) {
            sInstance = new AppUsage(context);
        }
        return sInstance;
    }

    private AppUsage(Context context) {
    	prefs = new VoxPreferences(context);
    	usageData = null;
    	currentScreen = -1;
    	screenStartTime = 0;
    	localConnected = wasConnected = false;
    	modeStartTime = 0;
    	currentSection = null;
    	sectionStartTime = 0;
    	boostCount = 0;
    }

    /**
     * Call when the app is being closed. Sends any collected data to the server if phone fully connected
     * or stores it locally if it is not connected.
     */
	public void appClosing(Context context, int lastScreen, boolean fullyConnected, PNSManager pnsManager) {
		// Record last section data
		recordSectionByName(currentSection);
		// The fragment timer, then the tab timer, then the connection period are closed first, so
		// their time is in the record before it is sent or stored.
		recordSection(lastScreen);
		// Passing false ends a running connected period and adds its seconds to "in_local" or
		// "in_remote".
		onConnectionStateChanged(false, prefs.getConnectionstatus());

		// When fully connected, PnsCommunicationService is started to send the data. Otherwise the
		// JSON is kept in preferences and the counters are zeroed, so the next session starts from
		// empty totals.
		if (fullyConnected) {
			Intent service = new Intent(context, PnsCommunicationService.class);
			service.setAction("eu.jalvirix.cordless.sah.PNS_ACTION_DATA_USAGE");
			context.startService(service);
		} else {

			SahLog.debug("AppUsage", "appClosing - User not connected");
			if (usageData != null) {
				SahLog.debug("AppUsage", "appClosing - storing app usage: "+usageData.toString());

				prefs.setAppUsageStored(usageData.toString());
				resetUsage();
			}
		}
	}

	/**
	 * Asks PnsCommunicationService to send the saved app usage if the app is connected.
	 */
	public void sendSavedUsage(Context context) {
		// When the application is not connected, nothing happens and the stored data stays in
		// preferences.
		if (CordlessApplication.getInstance().isAppConnected()) {
			Intent service = new Intent(context, PnsCommunicationService.class);
			service.setAction("eu.jalvirix.cordless.sah.PNS_ACTION_SAVED_DATA_USAGE");
			context.startService(service);
		}
	}

	/**
	 * Refreshes the device and setting fields. On a JSON or package-lookup error the record is
	 * dropped (usageData becomes null), so sendUsageData then sends nothing.
	 */
	private JSONObject loadUsage(Context context) {
		try {
			usageData = populateUsage(context, usageData);
		} catch (JSONException e) {
			e.printStackTrace();
			usageData = null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			usageData = null;
		}

		return usageData;
	}

	/**
	 * Fills the stored usage data with the device and settings info; the given object only
	 * receives the MAC address and is returned, or null if no MAC address is available.
	 */
	private JSONObject populateUsage(Context context, JSONObject usageData) throws PackageManager.NameNotFoundException, JSONException {
		VoxPreferences prefs = new VoxPreferences(context);
		// Today in year-month-day form. The same key decides day rollover and, with dashes changed
		// to underscores, the saved file name.
		String tstamp = (new SimpleDateFormat("yyyy-MM-dd")).format(Calendar.getInstance().getTime());
		if (this.usageData == null) this.usageData = new JSONObject();
		this.usageData.put("devToken", prefs.getRegistrationId());
		this.usageData.put("vox_id", prefs.getVoxSerialNumber());
		this.usageData.put("osType", "android");
		this.usageData.put("date", tstamp);

		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String appVersion = PNSManager.getAppVersionName(context);

		this.usageData.put("appVersion", "Android-"+appVersion);
		this.usageData.put("opco", Util.getOPCORegionCodeFromBuildConfig());
		this.usageData.put("mac", Util.getWifiMacAddress(context));
		String osVersion = Build.VERSION.RELEASE;

		String familyVoxTag = this.prefs.getMyFamilyVoxTag();
		// Apostrophes are removed and only the first letter is kept upper case. For example,
		// "dad's" becomes "DADS" and then "Dads". A one-character tag is just upper-cased, and an
		// empty tag stays empty.
		if (!familyVoxTag.isEmpty()) {
			familyVoxTag = familyVoxTag.replace("'", "").toUpperCase();
			if (familyVoxTag.length() > 1) {
				familyVoxTag = Character.toString(familyVoxTag.charAt(0)) + familyVoxTag.substring(1).toLowerCase();
			}
		}
		this.usageData.put("family_user", familyVoxTag);
		// Boolean settings are sent as 1 or 0. "usage_opt_out" is the inverse of the enabled flag,
		// so enabled gives 0.
		this.usageData.put("guest_wifi_notif_on", (this.prefs.getWifiNotification()) ? 1 : 0);
		this.usageData.put("conn_dev_notif_on", (this.prefs.getConnectedDevicesNotification()) ? 1 : 0);
		this.usageData.put("schedule_on", (this.prefs.getVoxHasSchedule()) ? 1 : 0);
		this.usageData.put("guest_wifi_on", (this.prefs.getVoxGuestWifiOn()) ? 1 : 0);
		this.usageData.put("osVersion", osVersion);
		this.usageData.put("device_boost", boostCount);
		this.usageData.put("usage_opt_out", (this.prefs.getAppUsageEnabled()) ? 0 : 1);
		String macAddress = Util.getWifiMacAddress(context);
		// With no MAC address the method returns null, and loadUsage then stores that null as
		// usageData.
		if (TextUtils.isEmpty(macAddress)) {
			usageData = null;
		} else {
			usageData.put("mac", macAddress);
		}

		return usageData;
	}

	/**
	 * @param tab position of a home tab
	 * @return the usage section name of that tab, or an empty string
	 */
	private String sectionName(int tab) {
		// Tab 9 and any unlisted position give an empty name, which recordSection ignores.
		String name = "";
		switch (tab) {
		case 1:
			name = "phone";
			break;
		case 2:
			name = "supervoce";
			break;
		case 3:
			name = "wifi";
			break;
		case 4:
			name = "vf_wifi";
			break;
		case 5:
			name = "conn_dev";
			break;
		case 6:
			name = "status_info";
			break;
		case 7:
			name = "safe_network";
			break;
		case 8:
			name = "ip_camera";
			break;
		case 10:
			name = "settings";
			break;
		case 11:
			name = "give_feedback";
			break;
		default:
			name = "";
			break;
		}
		return name;
	}

	/**
	 * The FAQ list and its detail fragment both count toward "vox_faq". Any other tag gives an
	 * empty name, so recordSectionByName skips it.
	 */
	private String sectionForFragment(String tag) {
		String name = "";
		if (TextUtils.equals(tag, SahMyLineHelpFAQFragmentSwipe.TAG)) {
			name = "vox_faq";
		} else if (TextUtils.equals(tag, "SahMyLineHelpFAQ_DetailFragmentSwipe")) {
			name = "vox_faq";
		} else if (TextUtils.equals(tag, "SahChatWithAdviserUkFragmentSwipe")) {
			name = "chat_operator";
		}
		return name;
	}

	/**
	 * Returns true only when a fresh record was started: none was stored, force was set, or the
	 * day changed while a tab was being timed. It returns false otherwise and after any caught
	 * exception. A non-empty stored string replaces the in-memory record on every call.
	 */
	private boolean checkDayRollover(Context context, boolean force, int newScreen) {
		boolean resetFile = false;
		try {
			String tstamp = (new SimpleDateFormat("yyyy-MM-dd")).format(Calendar.getInstance().getTime());
			String str_usageData = prefs.getAppUsageStored();
			if(!TextUtils.isEmpty(str_usageData)){
				usageData = new JSONObject(str_usageData);
			}

			if (usageData != null) {
				String oldDate = usageData.optString("date", null);
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String appVersion = PNSManager.getAppVersionName(context);
				usageData.put("appVersion", "Android-"+appVersion);
				// The rollover is acted on only when newScreen is not -1. With no tab timed, the
				// old record is kept until a later call.
				if (!tstamp.equals(oldDate) && (newScreen != -1)) {
					// the date has rolled over - update the old entry then reset
					populateUsage(context, usageData);
					recordSectionByName(currentSection);
					recordSection(newScreen);
					saveUsage(context, usageData);
					resetFile = true;
				}
			}
			// resetUsage gives the new object zeroed "mode" and "sections" entries and clears
			// every timer, so the caller must not record the old tab afterwards.
			if ((usageData == null) || force || resetFile) {
				usageData = new JSONObject();
				populateUsage(context, usageData);
				resetUsage();
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Passes true as honourOptOut, so data from a user who has opted out is reset rather than
	 * sent.
	 */
	public void sendUsage(Context context, PNSManager pnsManager) {
		sendUsageData(context, pnsManager, true);
	}

	/**
	 * Uploads the in-memory record with deleteFile false. On success the preference copy is
	 * cleared and the counters are reset.
	 */
	public void sendUsageData(Context context, PNSManager pnsManager, boolean force) {
		JSONObject appUsage = loadUsage(context);
		if (appUsage != null) {
			uploadPending(context, pnsManager, false, force, appUsage.toString());
		}
	}

	/**
	 * Called when a new tab is selected
	 * @param context
	 * @param tab position of the new active tab
	 */
	public void setCurrentScreen(Context context, int tab) {
		int oldTab = currentScreen;

		// Time for the old tab is recorded only when no fresh record was started, a tab was being
		// timed, and the tab actually changes. Selecting the same tab again just restarts its
		// timer.
		if (!checkDayRollover(context, false, oldTab) && (oldTab != -1)) {
			if (tab != oldTab) {
				// switching tabs, so record time spent on previous tab
				recordSection(oldTab);
				recordSectionByName(currentSection);
			}
		}
		currentScreen = tab;
		screenStartTime = System.currentTimeMillis();
	}

	/**
	 * Called directly to set a fragment as the active screen
	 * @param rtti tag of the fragment
	 */
	public void setCurrentSection(String rtti) {
		String oldTag = currentSection;

		// An empty or null old tag means no fragment was being timed, so nothing is recorded.
		if (!TextUtils.isEmpty(oldTag) && !TextUtils.equals(rtti, oldTag)) {
			recordSectionByName(oldTag);
		}
		currentSection = rtti;
		sectionStartTime = System.currentTimeMillis();
	}

	/**
	 * Rebuilds zeroed "mode" and "sections" inside usageData and clears every timer and the
	 * current screen and section. A JSONException is logged, and the reset may then be partial.
	 */
	private void resetUsage() {
		try {
			discardUsage(usageData);
			initModeStats(usageData);
			initSections(usageData);
			boostCount = 0;
			currentSection = null;
			sectionStartTime = screenStartTime = 0;
			currentScreen = -1;
		} catch (JSONException e) {
			LogSipUtils.logInfo( "AppUsage", "** Error resetting app usage data!", e);
			e.printStackTrace();
		}
	}

	private static void discardUsage(JSONObject usageData) {
	}

	/**
	 * Seconds connected locally and remotely, plus total foreground seconds summed over all
	 * recorded sections.
	 */
	private static void initModeStats(JSONObject usageData) throws JSONException {
		JSONObject mode = new JSONObject();
		mode.put("in_local", 0);
		mode.put("in_remote", 0);
		mode.put("foreground", 0);
		usageData.put("mode", mode);
	}

	/**
	 * Only these six names can ever be counted. A tab or fragment whose name has no entry here is
	 * matched by nothing in the recorders and adds no time.
	 */
	private void initSections(JSONObject usageData) throws JSONException {
		JSONArray sect;
		JSONObject section;
		sect = new JSONArray();
		section = new JSONObject();
		section.put("name", "settings");
		section.put("visit", 0);
		section.put("duration", 0);
		sect.put(section);
		section = new JSONObject();
		section.put("name", "my_wifi");
		section.put("visit", 0);
		section.put("duration", 0);
		sect.put(section);
		section = new JSONObject();
		section.put("name", "my_network");
		section.put("visit", 0);
		section.put("duration", 0);
		sect.put(section);
		section = new JSONObject();
		section.put("name", "info_and_supp");
		section.put("visit", 0);
		section.put("duration", 0);
		sect.put(section);
		section = new JSONObject();
		section.put("name", "vox_faq");
		section.put("visit", 0);
		section.put("duration", 0);
		sect.put(section);
		section = new JSONObject();
		section.put("name", "chat_operator");
		section.put("visit", 0);
		section.put("duration", 0);
		sect.put(section);
		usageData.put("sections", sect);
	}

	/**
	 * The file name is the record's date with dashes turned to underscores, which is the pattern
	 * uploadSavedFiles scans for. Write errors are only printed.
	 */
	private static void saveUsage(Context context, JSONObject usageData) {
		try {
			String date = usageData.optString("date");
			if (date != null) {
				FileOutputStream fos = context.openFileOutput(date.replace("-", "_"), Context.MODE_PRIVATE);
				try {
					fos.write(usageData.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each string is parsed as a whole record. deleteFile marks records read from saved files,
	 * whose files are deleted once handled. honourOptOut makes an opted-out user's data reset
	 * instead of sent. A parse error stops the loop for the remaining strings.
	 */
	private void uploadPending(Context context, PNSManager pnsManager, boolean deleteFile, boolean honourOptOut, String... savedFiles) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// The user has opted out, so the counters are zeroed and nothing is sent.
		if (honourOptOut && !prefs.getAppUsageEnabled()) {
			resetUsage();
		} else {
			String tstamp = formatter.format(Calendar.getInstance().getTime());
			try {
				JSONObject usageData;
				for(String sentFile : savedFiles) {
					int result = 0;
					usageData = new JSONObject(sentFile);
					// A record dated today and missing any of the three ids is not sent. Its
					// result stays 0, so it falls through to the store-back branch.
					if (tstamp.equals(usageData.optString("date"))) {
						if (!TextUtils.isEmpty(usageData.optString("devToken")) &&
								!TextUtils.isEmpty(usageData.optString("vox_id")) && !TextUtils.isEmpty(usageData.optString("mac"))) {
							result = pnsManager.sendUsage(usageData);
							LogSipUtils.logInfo("AppUsage", "sendCollectedData - result: " + result);
						}
					} else if (deleteFile) {
						result = 200;    // discard pending upload if previous day
					}
					// Any result other than 200 writes the current in-memory record back to
					// preferences, so it can be retried later.
					if (result == 200) {
						// Sent successfully
						if (deleteFile) {
							String date = usageData.optString("date", null);
							if (date != null) {
								context.deleteFile(date.replace("-", "_"));
							}
						} else {
							prefs.setAppUsageStored("");
							resetUsage();
						}
					} else {
						prefs.setAppUsageStored(this.usageData.toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads every private file whose whole name is four, two and two digits joined by underscores.
	 * All of them are then uploaded in one call that deletes each handled file and honours
	 * opt-out.
	 */
	public void uploadSavedFiles(Context context, PNSManager pnsManager) {
		String filenames_1[] = context.fileList();

		if ((filenames_1 != null) && (filenames_1.length > 0)) {
			Pattern pattern = Pattern.compile("(\\d{4}_\\d{2}_\\d{2})");
			FileInputStream fIS = null;
			String uploadedFiles[] =  null;
			for (String filename : filenames_1) {
				if (pattern.matcher(filename).matches()) {
					try {
						fIS = context.openFileInput(filename);

						StringBuffer fileContent = new StringBuffer("");

						byte[] buffer = new byte[1024];
						int n;
						// The file is read in 1024-byte chunks, and each chunk is decoded on its
						// own with the default charset.
						while ((n = fIS.read(buffer)) != -1) {
							fileContent.append(new String(buffer, 0, n));
						}

						// The array grows by one slot for each file read, keeping the contents in
						// listing order.
						if (uploadedFiles != null) {
							String[] prev = uploadedFiles;
							uploadedFiles = new String[uploadedFiles.length+1];
							System.arraycopy(prev, 0, uploadedFiles, 0, prev.length);
						} else {
							uploadedFiles = new String[1];
						}
						uploadedFiles[uploadedFiles.length-1] = fileContent.toString();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if(fIS != null) {
							try {
								fIS.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			if (uploadedFiles != null) {
				uploadPending(context, pnsManager, true, true, uploadedFiles);
			}
		}

	}

	/**
	 * Maps the tab to its stored name: "wifi" becomes "my_wifi", "conn_dev" becomes "my_network"
	 * and "status_info" becomes "info_and_supp". The whole seconds since screenStartTime are added
	 * to that section's duration and to the "foreground" total in "mode", and its visit count goes
	 * up by one. For example, a start at 10000 ms and a current time of 75500 ms give 65 seconds.
	 */
	private void recordSection(int tab) {
		if (usageData != null) {
			String name = sectionName(tab);
			if (!TextUtils.isEmpty(name)) {
				if (TextUtils.equals(name, "wifi")) {
					name = "my_wifi";
				} else if (TextUtils.equals(name, "conn_dev")) {
					name = "my_network";
				} else if (TextUtils.equals(name, "status_info")) {
					name = "info_and_supp";
				}
				try {
					long startTimeMillis = (screenStartTime != 0) ? screenStartTime : System.currentTimeMillis();
					long foregroundTime = (System.currentTimeMillis() - startTimeMillis) / 1000;
					JSONArray sectionArray = usageData.optJSONArray("sections");
					if (sectionArray == null) sectionArray = new JSONArray();
					for (int i = 0; i < sectionArray.length(); i++) {
						JSONObject section = sectionArray.getJSONObject(i);
						if (TextUtils.equals(section.optString("name", ""), name)) {
							JSONObject modeJSON = usageData.getJSONObject("mode");
							long totalForeground = modeJSON.optLong("foreground", 0) + foregroundTime;
							// A negative total, such as after the clock moved back, leaves the
							// record unchanged and only stops the timer.
							if (totalForeground < 0) {
								screenStartTime = 0;
								return;
							}
							modeJSON.put("foreground", totalForeground);
							usageData.put("mode", modeJSON);
							section.put("duration", (foregroundTime + section.optLong("duration", 0)));
							section.put("visit", section.optInt("visit", 0) + 1);
							sectionArray.put(i, section);
							usageData.put("sections", sectionArray);
							// Stops the tab timer, so a later call does not count the same
							// interval again.
							screenStartTime = 0;
							currentScreen = -1;
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works like recordSection, but for fragment tags timed by sectionStartTime. It clears
	 * currentSection once the time is recorded.
	 */
	public void recordSectionByName(String tag) {
		if (usageData != null) {
			String name = sectionForFragment(tag);
			if (!TextUtils.isEmpty(name)) {
				try {
					long startTimeMillis = (sectionStartTime != 0) ? sectionStartTime : System.currentTimeMillis();
					long foregroundTime = (System.currentTimeMillis() - startTimeMillis) / 1000;
					JSONArray sectionArray = usageData.optJSONArray("sections");
					if (sectionArray == null) sectionArray = new JSONArray();
					for (int i = 0; i < sectionArray.length(); i++) {
						JSONObject section = sectionArray.getJSONObject(i);
						if (TextUtils.equals(section.optString("name", ""), name)) {
							JSONObject modeJSON = usageData.getJSONObject("mode");
							long totalForeground = modeJSON.optLong("foreground", 0) + foregroundTime;
							if (totalForeground < 0) {
								sectionStartTime = 0;
								return;
							}
							modeJSON.put("foreground", totalForeground);
							usageData.put("mode", modeJSON);
							section.put("duration", (foregroundTime + section.optLong("duration", 0)));
							section.put("visit", section.optInt("visit", 0) + 1);
							sectionArray.put(i, section);
							usageData.put("sections", sectionArray);
							sectionStartTime = 0;
							currentSection = null;
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onConnectionFailed(int failReason) {
		// Status values 2 and 3 count as a local connection. When the local flag flips, the
		// running period is closed under the previous mode.
		boolean local = (failReason == 3 || failReason == 2);
		if (localConnected != local) {	// Check if current local connection status has changed
			recordModeTime(localConnected ? "in_local" : "in_remote");
			localConnected = local;
		}
	}

	@Override
	public void onConnectionStateChanged(boolean fullyConnected, int connectStatus) {
		boolean newLocal = ((connectStatus == 3) || (connectStatus == 2));
		if (!fullyConnected && wasConnected) {
			recordModeTime(localConnected ? "in_local" : "in_remote");
			wasConnected = false;
		} else if (fullyConnected && !wasConnected) {
			modeStartTime = System.currentTimeMillis();
			localConnected = newLocal;
			wasConnected = true;
		} else if (wasConnected) {
			onConnectionFailed(connectStatus);
		}
	}

	/**
	 * Adds the seconds since modeStartTime to the given key and restarts the period at the current
	 * time. The "foreground" total is left unchanged.
	 */
	private void recordModeTime(String mode) {
		try {
			long foregroundTime = (System.currentTimeMillis() - modeStartTime) / 1000;
			JSONObject modeJSON = usageData.getJSONObject("mode");
			modeJSON.put(mode, foregroundTime + modeJSON.optLong(mode, 0));
			modeStartTime = System.currentTimeMillis();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The count is written to "device_boost" by the next populateUsage and set back to zero by
	 * resetUsage.
	 */
	public void incrementBoost() {
		++boostCount;
	}

}
