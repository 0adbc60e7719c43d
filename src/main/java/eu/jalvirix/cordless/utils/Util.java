package eu.jalvirix.cordless.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.service.ConnectionStateManager;
import eu.jalvirix.cordless.smartathome.ui.CustomTypefaceSpan;
import eu.jalvirix.cordless.smartathome.ui.SahFullscreenActivityDialogSwipe;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPreferences;

/**
 * Static helpers shared across the app: connection state, SSID rules per operator (opco, as
 * numbered by VoxDynamicObject.setOpco: 1 IT, 2 DE, 3 UK, 4 NZ, 5 ES), Wi-Fi channel maps, TLS
 * checks, dialogs, orientation and bitmaps.
 */
public class Util {

	private static final String TAG = "Util";

	/** Connection status codes stored in VoxPreferences (see SahNavDrawerListAdapter). */
	private static final int STATUS_LOCAL = 0;
	private static final int STATUS_REMOTE_WIFI = 2;
	private static final int STATUS_REMOTE_3G = 3;
	private static final int STATUS_DISCONNECTED = 4;

	/** Tag under which the progress dialog of showProgressDialog is shown. */
	private static final String PROGRESS_DIALOG_TAG = "SAH_UTIL_PROGRESS_DIALOG";

	/** Degrees around 0 and 270 that still count as that orientation. */
	private static final int ORIENTATION_TOLERANCE = 15;

	/** The operator's SSID prefixes, the first one being the default. */
	private static final String[] SSID_PREFIXES = new String[] { "Vodafone-" };
	private static final String[] SSID_PREFIXES_DE = new String[] { "Vodafone-", "EasyBox-" };

	/** An SSID holds at most 32 bytes. */
	private static final int SSID_MAX_BYTES = 32;
	private static final Pattern SSID_CONTROL_CHARS = Pattern.compile("\\p{Cntrl}");

	// ------------------------------------------------------------------ connection state

	/**
	 * Marks the app disconnected: status 4, no connected flag, and the notification state
	 * disconnected.
	 */
	public static void setDisconnected(Context context) {
		setConnectionState(context, STATUS_DISCONNECTED);
		CordlessApplication app = CordlessApplication.getInstance();
		if (app != null) {
			app.setAppIsConnected(false);
		}
		ConnectionStateManager.setDisconnectedState(context);
	}

	/**
	 * code 0: connected to the station on its LAN (status 0). code 1: connected remotely, status 2
	 * on Wi-Fi or Ethernet and 3 on mobile data. Any other code (4) is stored as disconnected.
	 */
	public static void setConnectionStatusFromCode(Context context, int code) {
		int status;
		switch (code) {
		case 0:
			status = STATUS_LOCAL;
			break;
		case 1:
			status = (context != null && isConnectedToWifiOrEthernet(context)) ? STATUS_REMOTE_WIFI : STATUS_REMOTE_3G;
			break;
		default:
			status = STATUS_DISCONNECTED;
			break;
		}
		setConnectionState(context, status);
	}

	/** Stores the status code as it is. */
	public static void setConnectionState(Context context, int status) {
		CordlessApplication app = CordlessApplication.getInstance();
		if (app != null) {
			app.setConnectionStatus(status);
		} else if (context != null) {
			VoxPreferences.getInstance(context).setConnectionStatus(status);
		}
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isMobileConnectionAvailable(Context context) {
		NetworkInfo info = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	public static boolean isInternetAvailable(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnectedToWifiOrEthernet(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wm = wifi(context);
		return wm != null && wm.isWifiEnabled();
	}

	/**
	 * True when the station's stored SSID is the current Wi-Fi or one of the phone's saved
	 * networks.
	 */
	public static boolean isStationWifiConfigured(Context context) {
		String stationSsid = VoxPreferences.getInstance(context).getVoxSsid();
		if (TextUtils.isEmpty(stationSsid)) {
			return false;
		}
		if (stationSsid.equals(getWifiSsid(context))) {
			return true;
		}
		List<WifiConfiguration> configured = wifi(context).getConfiguredNetworks();
		if (configured != null) {
			for (WifiConfiguration configuration : configured) {
				if (stationSsid.equals(unquote(configuration.SSID))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The SSID of the current Wi-Fi connection without quotes, or null when there is none. */
	public static String getWifiSsid(Context context) {
		WifiManager wm = wifi(context);
		WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
		if (info == null) {
			return null;
		}
		String ssid = unquote(info.getSSID());
		if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
			return null;
		}
		return ssid;
	}

	public static String getCurrentSsid(Context context) {
		return getWifiSsid(context);
	}

	/** The MAC address that identifies this phone to the station and the push server. */
	public static String getWifiMacAddress(Context context) {
		return WiFiMacAddressProvider.getMacAddress(context);
	}

	public static String getDeviceMacAddress(Context context) {
		return getWifiMacAddress(context);
	}

	/** The host name the phone uses on the LAN: "android-" and its Android id. */
	public static String getLocalHostName(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(androidId)) {
			return Build.MODEL;
		}
		return "android-" + androidId;
	}

	/** Regions are numbered as operators (opco). */
	public static int mapRegionToOpco(int region) {
		return region;
	}

	// ------------------------------------------------------------------ operator and SSID rules

	/**
	 * The operator code sent as "opco" to the push server, in the station's own naming (VF_DE,
	 * VF_IT, VF_UK, ...): this is the UK build (application id eu.jalvirix.cordless.uk, default
	 * opco 3 in VoxDynamicObject).
	 */
	public static String getOPCORegionCodeFromBuildConfig() {
		return "VF_UK";
	}

	/** The serial number of the current station, under which per-station settings are kept. */
	public static String getVoxSerial(VoxPreferences preferences) {
		return preferences.getVoxSerialNumber();
	}

	private static String[] ssidPrefixes(int opco) {
		return opco == 2 ? SSID_PREFIXES_DE : SSID_PREFIXES;
	}

	private static String unquote(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** True when the SSID (quoted or not) starts with one of the operator's prefixes. */
	public static boolean hasSsidPrefix(String ssid, int opco) {
		return matchingPrefix(ssid, opco) != null;
	}

	private static String matchingPrefix(String ssid, int opco) {
		String name = unquote(ssid);
		if (name != null) {
			for (String prefix : ssidPrefixes(opco)) {
				if (name.startsWith(prefix)) {
					return prefix;
				}
			}
		}
		return null;
	}

	/** The operator prefix the name starts with, or the operator's default prefix. */
	public static String findMatchingSsidPrefix(String ssid, int opco) {
		String prefix = matchingPrefix(ssid, opco);
		return prefix != null ? prefix : ssidPrefixes(opco)[0];
	}

	/** True when the SSID is nothing but one of the operator's prefixes. */
	public static boolean isExactSsidMatch(String ssid, int opco) {
		String prefix = matchingPrefix(ssid, opco);
		return prefix != null && prefix.equals(unquote(ssid));
	}

	/** A Wi-Fi name must carry the operator's prefix and something after it. */
	public static boolean isInvalidWifiName(String ssid, int opco) {
		return !hasSsidPrefix(ssid, opco) || isExactSsidMatch(ssid, opco);
	}

	/**
	 * At most 32 bytes in UTF-8 and no control characters; outside opco 3 the operator's prefix
	 * is required as well.
	 */
	public static boolean isValidSsid(String ssid, int opco) {
		if (ssid == null) {
			return false;
		}
		if (ssid.getBytes(Charset.forName("UTF-8")).length > SSID_MAX_BYTES
				|| SSID_CONTROL_CHARS.matcher(ssid).find()) {
			return false;
		}
		return opco == 3 || hasSsidPrefix(ssid, opco);
	}

	/** Makes a valid SSID of the text: control characters dropped, cut to 32 bytes. */
	public static String formatSsid(String ssid, int opco) {
		String name = ssid == null ? "" : SSID_CONTROL_CHARS.matcher(ssid).replaceAll("");
		if (opco != 3 && !hasSsidPrefix(name, opco)) {
			name = findMatchingSsidPrefix(name, opco) + name;
		}
		while (name.getBytes(Charset.forName("UTF-8")).length > SSID_MAX_BYTES) {
			name = name.substring(0, name.offsetByCodePoints(name.length(), -1));
		}
		return name;
	}

	// ------------------------------------------------------------------ Wi-Fi channels

	private static int indexOf(int[] channels, int channel) {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] == channel) {
				return i;
			}
		}
		return -1;
	}

	/** A channel of the app's 2.4 GHz table (SahWifiBands.channels2_4GHz). */
	public static boolean is24GhzChannel(int channel) {
		return indexOf(eu.jalvirix.cordless.models.SahWifiBands.channels2_4GHz, channel) >= 0;
	}

	/** A channel of the app's 5 GHz table (SahWifiBands.channels5GHz). */
	public static boolean isFiveGhzChannel(int channel) {
		return indexOf(eu.jalvirix.cordless.models.SahWifiBands.channels5GHz, channel) >= 0;
	}

	/** Index in SahWifiBands.channels2_4GHz, -1 when absent. */
	public static int channel24GhzToIndex(int channel) {
		return indexOf(eu.jalvirix.cordless.models.SahWifiBands.channels2_4GHz, channel);
	}

	/** Index in SahWifiBands.channels5GHz, -1 when absent. */
	public static int channel5GhzToIndex(int channel) {
		return indexOf(eu.jalvirix.cordless.models.SahWifiBands.channels5GHz, channel);
	}

	/**
	 * Centre frequency in MHz: 2.4 GHz channels 1-13 are 2412 + 5 * (ch - 1), 14 is 2484, 5 GHz
	 * channels are 5000 + 5 * ch.
	 */
	public static float channelToFrequency(int channel) {
		if (channel == 14) {
			return 2484;
		}
		if (channel >= 1 && channel <= 13) {
			return 2412 + 5 * (channel - 1);
		}
		return 5000 + 5 * channel;
	}

	/** The channel of a centre frequency in MHz, -1 outside both bands. */
	public static int frequencyToChannel(int frequency) {
		if (frequency == 2484) {
			return 14;
		}
		if (frequency >= 2412 && frequency <= 2472) {
			return (frequency - 2407) / 5;
		}
		if (frequency >= 5000 && frequency <= 5925) {
			return (frequency - 5000) / 5;
		}
		return -1;
	}

	/** frequencyToChannel for any point of the chart's frequency axis. */
	public static float frequencyToChannelFloat(float frequency) {
		if (frequency < 4000) {
			if (frequency > 2472) {
				// between channel 13 (2472) and 14 (2484)
				return 13 + (frequency - 2472) / 12;
			}
			return (frequency - 2407) / 5;
		}
		return (frequency - 5000) / 5;
	}

	// ------------------------------------------------------------------ TLS

	/**
	 * True when every certificate of the chain is within its validity, each is signed by the next
	 * one, and the last one is self-signed or signed by a CA the device trusts.
	 */
	public static boolean checkCertificateChain(X509Certificate[] chain) {
		if (chain == null || chain.length == 0) {
			return false;
		}
		try {
			for (int i = 0; i < chain.length; i++) {
				chain[i].checkValidity();
				if (i + 1 < chain.length) {
					chain[i].verify(chain[i + 1].getPublicKey());
				}
			}
			X509Certificate last = chain[chain.length - 1];
			if (last.getIssuerX500Principal().equals(last.getSubjectX500Principal())) {
				last.verify(last.getPublicKey());
				return true;
			}
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					for (X509Certificate ca : ((X509TrustManager) manager).getAcceptedIssuers()) {
						if (ca.getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
							try {
								last.verify(ca.getPublicKey());
								return true;
							} catch (Exception e) {
								// another CA with the same name may have signed it
							}
						}
					}
				}
			}
		} catch (Exception e) {
			SahLog.warn(TAG, "checkCertificateChain: " + e);
		}
		return false;
	}

	/**
	 * Accepts a host whose certificate names it, a host on the local network (the station and the
	 * cameras, whose certificates name no address), and a certificate whose common name is the
	 * push server's configured one.
	 */
	private static final X509HostnameVerifier SAH_HOSTNAME_VERIFIER = new AbstractVerifier() {
		@Override
		public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
			if (isLocalAddress(host)) {
				return;
			}
			CordlessApplication app = CordlessApplication.getInstance();
			String pnsName = app != null ? app.getPNSCommonName() : null;
			if (!TextUtils.isEmpty(pnsName) && cns != null) {
				for (String cn : cns) {
					if (pnsName.equalsIgnoreCase(cn)) {
						return;
					}
				}
			}
			verify(host, cns, subjectAlts, false);
		}
	};

	private static boolean isLocalAddress(String host) {
		if (host == null || !host.matches("[0-9.]+|\\[?[0-9a-fA-F:.]+\\]?")) {
			return false;
		}
		try {
			InetAddress address = InetAddress.getByName(host.replace("[", "").replace("]", ""));
			return address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress();
		} catch (Exception e) {
			return false;
		}
	}

	public static HostnameVerifier getSahCustomHostnameVerifier() {
		return SAH_HOSTNAME_VERIFIER;
	}

	public static X509HostnameVerifier getSahCustomX509HostnameVerifier() {
		return SAH_HOSTNAME_VERIFIER;
	}

	public static X509HostnameVerifier getSahCustomBoyeX509HostnameVerifier() {
		return SAH_HOSTNAME_VERIFIER;
	}

	public static String md5Hex(String text) {
		return DigestUtils.md5Hex(text == null ? "" : text);
	}

	/**
	 * The configuration asset is not decoded in this build: no key is derived and no
	 * configuration is read, so every configured value stays empty.
	 */
	public static SecretKey deriveAesKey(String salt, String key) {
		return null;
	}

	/** See deriveAesKey: always null, as when the file cannot be loaded. */
	public static JSONObject loadEncryptedJson(Context context, String assetName, SecretKey key) {
		SahLog.warn(TAG, "loadEncryptedJson: " + assetName + " is not read, configuration stays empty");
		return null;
	}

	// ------------------------------------------------------------------ dialogs and keyboard

	private static void showMessage(FragmentManager fm, int messageId, int titleId, boolean cancelable) {
		SahCustomFragmentDialogSwipe.newInstanceWithFlags(SahCustomFragmentDialogSwipe.GENERAL_MESSAGE_ONLY_DIALOG,
				messageId, Boolean.valueOf(cancelable), titleId).show(fm, "SAH_UTIL_MESSAGE_DIALOG");
	}

	/** A message with the app name as title and an OK button that only closes it. */
	public static void showAlert(FragmentManager fm, int messageId, boolean cancelable) {
		showMessage(fm, messageId, 0, cancelable);
	}

	public static void showMessageDialog(FragmentManager fm, int messageId, boolean cancelable) {
		showMessage(fm, messageId, 0, cancelable);
	}

	public static void showMixedDialogNoCallback(FragmentManager fm, int messageId, boolean cancelable) {
		showMessage(fm, messageId, 0, cancelable);
	}

	/** The same message dialog, shown on the host activity's fragment manager. */
	public static void showMixedDialog(Activity context, Activity host, int titleId, int messageId, boolean cancelable) {
		showMessage(((FragmentActivity) host).getSupportFragmentManager(), messageId, titleId, cancelable);
	}

	/** Opens the full-screen dialog of the given layout type with the text. */
	public static void showFullscreenDialog(Context context, String text, Integer layoutType) {
		Intent intent = new Intent(context, SahFullscreenActivityDialogSwipe.class);
		intent.putExtra("FULLSCREEN_DIALOG_TYPE_LAYOUT", layoutType != null ? layoutType.intValue() : -1);
		intent.putExtra("FULLSCREEN_DIALOG_MESSAGE_TEXT", text);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showUnpairPopup(Activity activity, String text, Integer layoutType) {
		showFullscreenDialog(activity, text, layoutType);
	}

	/**
	 * Shows the given progress dialog, or a new one when null, under a tag of its own; nothing
	 * happens while one is already shown.
	 */
	public static void showProgressDialog(SahFragmentProgressDialogSwipe dialog, FragmentActivity activity, boolean cancelable) {
		if (activity == null) {
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.findFragmentByTag(PROGRESS_DIALOG_TAG) != null) {
			return;
		}
		SahFragmentProgressDialogSwipe shown = dialog != null ? dialog
				: SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
		fm.beginTransaction().add(shown, PROGRESS_DIALOG_TAG).commitAllowingStateLoss();
	}

	/** Closes the dialog that showProgressDialog showed. */
	public static void dismissProgressDialog(SahFragmentProgressDialogSwipe dialog, FragmentActivity activity) {
		if (activity != null) {
			Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
			if (shown instanceof SahFragmentProgressDialogSwipe) {
				((SahFragmentProgressDialogSwipe) shown).dismissAllowingStateLoss();
			}
		}
		if (dialog != null && dialog.isAdded()) {
			dialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Shows the app's action bar (sah_action_bar_view) on the activity, without the navigation
	 * area (the screens using it handle back themselves), and returns its title view.
	 */
	public SaHTextView setupActionBar(Activity activity) {
		View bar = LayoutInflater.from(activity).inflate(R.layout.sah_action_bar_view, null);
		bar.findViewById(R.id.actionbar_navigation).setVisibility(View.GONE);
		bar.findViewById(R.id.verticalSeperatorHours).setVisibility(View.GONE);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(bar);
		}
		return (SaHTextView) bar.findViewById(R.id.actionbar_textView);
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/** Sets the drawable as the view's background, scaled to the screen width. */
	public static void scaleBackgroundImage(Activity activity, View view, int drawableId) {
		if (view == null) {
			return;
		}
		Bitmap source = BitmapFactory.decodeResource(activity.getResources(), drawableId);
		if (source == null) {
			view.setBackgroundResource(drawableId);
			return;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = Math.max(1, metrics.widthPixels);
		int height = Math.max(1, source.getHeight() * width / source.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), scaled));
	}

	/**
	 * The initials of a [last, first] name pair, the first one in the bold span and the second in
	 * the light span; firstNameFirst puts the first name's initial first.
	 */
	public static CharSequence buildInitialsSpannable(Context context, CustomTypefaceSpan boldSpan,
			CustomTypefaceSpan lightSpan, String[] lastFirstName, boolean firstNameFirst) {
		String last = lastFirstName != null && lastFirstName.length > 0 && lastFirstName[0] != null ? lastFirstName[0].trim() : "";
		String first = lastFirstName != null && lastFirstName.length > 1 && lastFirstName[1] != null ? lastFirstName[1].trim() : "";
		String a = firstNameFirst ? first : last;
		String b = firstNameFirst ? last : first;
		String initialA = a.length() > 0 ? a.substring(0, 1).toUpperCase() : "";
		String initialB = b.length() > 0 ? b.substring(0, 1).toUpperCase() : "";

		SpannableStringBuilder span = new SpannableStringBuilder();
		if (initialA.length() > 0) {
			span.append(initialA);
			span.setSpan(boldSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (initialB.length() > 0) {
			int start = span.length();
			span.append(initialB);
			span.setSpan(lightSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	// ------------------------------------------------------------------ orientation

	public static void setOrientationLock(Activity activity, int orientation) {
		if (activity != null) {
			activity.setRequestedOrientation(orientation);
		}
	}

	/** Back to the app's orientation: portrait unless another one is preferred. */
	public static void setAppOrientation(Activity activity) {
		CordlessApplication app = CordlessApplication.getInstance();
		int preferred = app != null ? app.getPreferredOrientation() : -1;
		setOrientationLock(activity, preferred == -1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : preferred);
	}

	/** An OrientationEventListener reading (0-359, -1 unknown) near 0 degrees. */
	public static boolean isNear0Degrees(int orientation) {
		return orientation >= 0 && (orientation <= ORIENTATION_TOLERANCE || orientation >= 360 - ORIENTATION_TOLERANCE);
	}

	public static boolean isNear270Degrees(int orientation) {
		return orientation >= 270 - ORIENTATION_TOLERANCE && orientation <= 270 + ORIENTATION_TOLERANCE;
	}

	/**
	 * Remembers the last orientations pushed (consecutive repeats count once) and the full-screen
	 * clicks. The device has been turned back and forth when the last three are A, B, A.
	 */
	public static class OrientationStateBuffer {

		private final int[] orientations = new int[3];
		private int count = 0;
		private int clickCount = 0;

		public void push(int orientation) {
			if (count > 0 && orientations[count - 1] == orientation) {
				return;
			}
			if (count == orientations.length) {
				System.arraycopy(orientations, 1, orientations, 0, orientations.length - 1);
				count--;
			}
			orientations[count++] = orientation;
		}

		public boolean isAlternatingPattern() {
			return count == 3 && orientations[0] == orientations[2] && orientations[0] != orientations[1];
		}

		public void reset() {
			count = 0;
		}

		public void incrementClickCount() {
			clickCount++;
		}

		public boolean isClickCountEven() {
			return clickCount % 2 == 0;
		}

		/** [clickCount, the orientations pushed...] */
		public int[] saveState() {
			int[] state = new int[count + 1];
			state[0] = clickCount;
			System.arraycopy(orientations, 0, state, 1, count);
			return state;
		}

		public void restoreState(int[] state) {
			if (state == null || state.length == 0) {
				return;
			}
			clickCount = state[0];
			count = Math.min(state.length - 1, orientations.length);
			System.arraycopy(state, state.length - count, orientations, 0, count);
		}
	}

	// ------------------------------------------------------------------ bitmaps

	/** The largest centred square of the bitmap. */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	/** The centred square of the bitmap, cut to a circle on a transparent ground. */
	public static Bitmap toCircle(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap square = cropToSquare(bitmap);
		int size = square.getWidth();
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(square, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** toCircle at size x size pixels. */
	public static Bitmap scaleToCircle(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		Bitmap square = cropToSquare(bitmap);
		int side = Math.max(1, size);
		return toCircle(Bitmap.createScaledBitmap(square, side, side, true));
	}

	public static Bitmap toGrayscale(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	// ------------------------------------------------------------------ files and system

	/** Where a camera recording is saved when downloaded (ConnectionClientDLink.downloadRecording). */
	public static File getRecordingFile(IPCameraObject camera, String filename) {
		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), filename);
	}

	/** Adds the file to the media store, so galleries see it. */
	public static void scanMediaFile(Context context, File file) {
		if (context != null && file != null) {
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		}
	}

	/** Output of "cat /proc/net/igmp", errors included (a missing table reads as cat's message). */
	public static String readIgmpTable() throws Exception {
		Process process = new ProcessBuilder("cat", "/proc/net/igmp").redirectErrorStream(true).start();
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} finally {
			reader.close();
			process.waitFor();
		}
		return text.toString();
	}

	/**
	 * A dotted version as one comparable number: four parts of three digits each, missing parts
	 * counting as 0, so "1.02.3" gives 1002003000 and "1.3" is greater than "1.2.1". Other
	 * characters are ignored; null gives 0.
	 */
	public static long parseVersionNumber(String version) {
		String[] parts = version != null ? version.split("\\.") : new String[0];
		long result = 0;
		for (int i = 0; i < 4; i++) {
			String digits = i < parts.length ? parts[i].replaceAll("[^0-9]", "") : "";
			int value = digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 3 ? digits.substring(digits.length() - 3) : digits);
			result = result * 1000 + value;
		}
		return result;
	}

	/** A sorted copy: by interface type (Wi-Fi, guest, Ethernet, ...), stable within a type. */
	public static List<VoxNetworkHost> sortHostsByInterface(List<VoxNetworkHost> hosts) {
		if (hosts == null) {
			return null;
		}
		List<VoxNetworkHost> sorted = new ArrayList<VoxNetworkHost>(hosts);
		Collections.sort(sorted);
		return sorted;
	}

	public static void assertCondition(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}

	/** Drops the phone's stored SIP account and the SIP user of the current station. */
	public static void deleteSipAccount(Activity activity) {
		SahDBAdapter db = SahDBAdapter.getInstance(activity);
		if (db != null) {
			db.deleteAllFromTable("accounts");
		}
		CordlessApplication.setSipDeviceInPreferredVox(null);
	}

	public static void sendLocalBroadcast(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void setComponentEnabled(PackageManager pm, ComponentName component, boolean enabled) {
		pm.setComponentEnabledSetting(component,
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
