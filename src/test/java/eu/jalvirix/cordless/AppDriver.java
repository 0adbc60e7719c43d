package eu.jalvirix.cordless;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahNavDrawerListAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahSplashScreenActivity;
import eu.jalvirix.cordless.smartathome.ui.tutorial.PairingResultActivity;
import eu.jalvirix.cordless.smartathome.ui.tutorial.Vox25_WizardActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StationServer;

/**
 * Starts the app as a user does, for tests and the start command: the station stand-in first, then
 * the manifest's launcher, through the app's own first-run screens and pairing.
 */
public final class AppDriver {

	/** The activities the driver started, so that quit() can end them as leaving the app does. */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Told each step the driver takes as the user (the start command prints them). */
	public static Consumer<String> trace = step -> { };

	private AppDriver() {
	}

	/** The user's tap on v, told to trace with the screen's name and the tapped text. */
	private static void tap(Activity screen, View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts, false);
		trace.accept(screen.getClass().getSimpleName() + ": the user taps " + texts);
		click(v);
	}

	/**
	 * First run: launcher, first-run screens, pairing accepted on the station, Next. Returns the main
	 * screen on its starting section (Wi-Fi), its drawer open as the app opens it on a start
	 * (openSection closes it).
	 */
	public static SahMainActSwipe startPaired() {
		SahSplashScreenActivity splash = firstRunToSplash();
		PairingResultActivity result = pairOnStation(splash, "Accept");
		if (result.findViewById(R.id.firstButtonLayout).isShown()) {
			throw new AssertionError("a pairing that succeeded offers Cancel, a failed one's button");
		}
		tap(result, result.findViewById(R.id.secondButtonLayout));
		return returnToSplash(splash, result, SahMainActSwipe.class);
	}

	/**
	 * A later run: leaves the app (quit()), starts the launcher again with the app's stored state
	 * kept, and follows it through the splash (pairing known to the station) to the main screen.
	 */
	public static SahMainActSwipe relaunch() {
		quit();
		Activity launcher = launch();
		SahSplashScreenActivity splash = nextActivity(launcher, SahSplashScreenActivity.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return nextActivity(splash, SahMainActSwipe.class);
	}

	/** Opens the drawer, taps the row of that section id (SahMainActSwipe.DRAWER_MENU_*) and lets the section load (1 s). */
	public static void openSection(SahMainActSwipe main, int drawerId) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		ListView rows = (ListView) main.findViewById(R.id.list_slidermenu);
		if (drawer != null) {
			drawer.openDrawer(GravityCompat.START, false);
		}
		int pos = ((SahNavDrawerListAdapter) rows.getAdapter()).getPositionById(drawerId);
		if (pos < 0) {
			throw new AssertionError("no drawer row " + drawerId);
		}
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, rows.getAdapter().getItemId(pos));
		if (drawer != null) {
			// the app closes it animated, which never settles here
			drawer.closeDrawer(GravityCompat.START, false);
		}
		waitFor(() -> false, 1000);
	}

	/** The texts of the drawer's rows, in order. */
	public static List<String> drawerTexts(SahMainActSwipe main) {
		ListView rows = (ListView) main.findViewById(R.id.list_slidermenu);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			collect(rows.getAdapter().getView(i, null, rows), texts, false);
		}
		return texts;
	}

	/**
	 * Gives this phone the state a real one has: a device id (Robolectric leaves it empty) and a
	 * connection to the station's Wi-Fi (the SSID of the station stand-in's data); then starts the
	 * launcher of the manifest. Returns the launcher activity. Activities still up from an earlier
	 * start (a test without quit() in @After) are ended first.
	 */
	public static Activity launch() {
		if (!started.isEmpty()) {
			try {
				quit();
			} catch (RuntimeException e) {
				// activities of an earlier test: Exit has run, their teardown fails outside their test
				started.clear();
			}
		}
		StationServer station = station();
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0d2e71b846");
		String ssid = station.get("InternetGatewayDevice.LANDevice.1.WLANConfiguration.1.SSID");
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412, -40)));
		if (wifi.getConfiguredNetworks().isEmpty()) {
			WifiConfiguration known = new WifiConfiguration();
			known.SSID = "\"" + ssid + "\"";
			wifi.addNetwork(known);
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		try {
			return build(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * First run up to the pairing screen: the welcome screen's start, the advert's OK, the cards
	 * tutorial's button, the wizard's "already set up" and Done, and the station's network in the list.
	 */
	public static SahSplashScreenActivity firstRunToSplash() {
		Activity welcome = launch();
		View start = awaitView(welcome, R.id.start);
		tap(welcome, start);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		tap(welcome, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		tap(welcome, awaitView(welcome, R.id.bottomtutorial));
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		if (shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName().equals(SahSplashScreenActivity.class.getName())) {
			// an earlier test of this JVM left the station's certificate trusted: the station
			// answers at once, so the app skips the wizard and goes to pairing
			return nextActivity(welcome, SahSplashScreenActivity.class);
		}
		Vox25_WizardActivity wizard = nextActivity(welcome, Vox25_WizardActivity.class);
		tap(wizard, wizard.findViewById(R.id.line2_layout));
		tap(wizard, wizard.findViewById(R.id.bottomtutorial));
		ListView networks = (ListView) awaitView(wizard, R.id.scanlist);
		List<String> row = new ArrayList<String>();
		collect(networks.getAdapter().getView(0, null, networks), row, false);
		if (wizard.findViewById(R.id.emptyList).isShown()) {
			throw new AssertionError("the empty list's text shows beside the network " + row);
		}
		trace.accept("Vox25_WizardActivity: the user taps the network " + row);
		networks.performItemClick(networks.getChildAt(0), 0, 0);
		waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null);
		return nextActivity(wizard, SahSplashScreenActivity.class);
	}

	/** Waits for the splash's "press the button" view, gives the user's answer on the station, returns the result screen. */
	public static PairingResultActivity pairOnStation(SahSplashScreenActivity splash, String userAction) {
		awaitView(splash, R.id.pairing_layout);
		trace.accept("SahSplashScreenActivity asks " + visibleTexts(splash) + "; on the station the user presses " + userAction);
		station().set(StationServer.USER_ACTION, userAction);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return nextActivity(splash, PairingResultActivity.class);
	}

	/** Hands the finished screen's result back to the splash and waits for the activity it then starts. */
	public static <T extends Activity> T returnToSplash(SahSplashScreenActivity splash, Activity finished, Class<T> type) {
		ShadowActivity from = shadowOf(finished);
		if (!finished.isFinishing()) {
			throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(splash).receiveResult(finished.getIntent(), from.getResultCode(), from.getResultIntent());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return nextActivity(splash, type);
	}

	/**
	 * Leaves the app as a user does: the main screen's Exit (drawer menu) where it is up, then ends
	 * every activity the driver started. The app's stored state stays, and its static state, as in
	 * a process that keeps running (relaunch); the next test starts a fresh app (SandboxRunner).
	 * Call it after each test (@After).
	 */
	public static void quit() {
		for (ActivityController<?> c : started) {
			Activity a = c.get();
			if (a instanceof SahMainActSwipe && !a.isFinishing() && !a.isDestroyed()) {
				DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
				if (drawer != null) {
					drawer.openDrawer(GravityCompat.START, false);
				}
				shadowOf(a).clickMenuItem(R.id.menu_item_exit);
			}
		}
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> c = started.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		started.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		trace.accept("screen " + type.getSimpleName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Builds and resumes the activity an outside event opens (a push message, a notification's intent). */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return build(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
	}

	/** The controller of an activity the driver started: to hand it a new intent, or pause and resume it as another screen comes and goes. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T a) {
		for (ActivityController<?> c : started) {
			if (c.get() == a) {
				return (ActivityController<T>) c;
			}
		}
		throw new AssertionError(a + " was not started by the driver");
	}

	/** Another screen of the app covers the activity, as when it starts one: the user's leave hint, pause, stop. */
	public static void cover(Activity a) {
		try { // what Instrumentation.callActivityOnUserLeaving does
			java.lang.reflect.Method leaving = Activity.class.getDeclaredMethod("performUserLeaving");
			leaving.setAccessible(true);
			leaving.invoke(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		controller(a).pause().stop();
	}

	/** The view with that id in the dialog fragment shown under tag, once it shows. */
	public static View dialogView(android.support.v4.app.FragmentActivity a, String tag, int id) {
		if (!waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) instanceof android.support.v4.app.DialogFragment)) {
			throw new AssertionError("no dialog " + tag + "; it shows " + visibleTexts(a));
		}
		return ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
	}

	/** The last activity (e.g. a browser) that a started since the last call, or null. */
	public static Intent lastStarted(Activity a) {
		Intent last = null;
		for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
			last = i;
		}
		return last;
	}

	/** The user's finger down and up on v (switches the app drives from touch events), then settles. */
	public static void touch(View v) {
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
	}

	/** The covering screen closed: the activity restarts and resumes. */
	public static void uncover(Activity a) {
		controller(a).restart().resume();
		settle();
	}

	/** Waits until the activity shows the view with that id. */
	public static View awaitView(Activity a, int id) {
		if (!waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown())) {
			throw new AssertionError(a.getClass().getSimpleName() + " never showed " + a.getResources().getResourceEntryName(id) + "; it shows " + visibleTexts(a));
		}
		return a.findViewById(id);
	}

	/**
	 * Runs the main looper, its clock kept in step with the real one, and lets the app's worker
	 * threads post back, until cond holds (10 s at most).
	 */
	public static boolean waitFor(BooleanSupplier cond) {
		return waitFor(cond, 10000);
	}

	/** waitFor with another bound, in ms; waitFor(() -> false, ms) lets the app run for that long. */
	public static boolean waitFor(BooleanSupplier cond, long millis) {
		for (long n = 0; n < millis / 50; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Builds and resumes the activity that from started last. */
	public static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(from.getClass().getSimpleName() + " started " + intent + ", not " + type.getSimpleName() + "; it shows " + visibleTexts(from));
		}
		return build(type, intent);
	}

	/** The texts of the TextViews (and buttons) on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity a) {
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts, true);
		return texts;
	}

	/** onScreen: only views within the window (not pager pages beside it, not a closed drawer). */
	private static void collect(View v, List<String> texts, boolean onScreen) {
		if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts, onScreen);
			}
		}
	}

	/** The action bar's title: its custom view's title text where the screen sets one, else its title. */
	public static String actionBarTitle(Activity a) {
		ActionBar bar = a.getActionBar();
		if (bar == null || !bar.isShowing()) {
			return null;
		}
		View custom = (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0 ? bar.getCustomView() : null;
		View title = custom == null ? null : custom.findViewById(R.id.actionbar_textView);
		return title instanceof TextView ? ((TextView) title).getText().toString() : String.valueOf(bar.getTitle());
	}

	/** The shown view with that text, or null. */
	public static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view (or the nearest clickable parent) and settles. */
	public static void click(View v) {
		View target = v;
		while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		(target.hasOnClickListeners() ? target : v).performClick();
		settle();
	}

	/** Lets the main looper and the app's worker threads run for a moment (0.5 s). */
	public static void settle() {
		waitFor(() -> false, 500);
	}

	static StationServer station() {
		try {
			return StationServer.start();
		} catch (Exception e) {
			throw new IllegalStateException("station stand-in", e);
		}
	}
}
