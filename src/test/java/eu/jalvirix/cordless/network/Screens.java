package eu.jalvirix.cordless.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;

import standin.StationServer;

/** What the network tests do on the screens as a user: touch a switch, answer a dialog, find a page's view. */
final class Screens {

	static final String WLAN = "InternetGatewayDevice.LANDevice.1.WLANConfiguration.";

	private Screens() {
	}

	static StationServer station() throws Exception {
		return StationServer.start();
	}

	/** A finger's tap on the view (down, then up), for the views that act on touches, then settles. */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppDriver.settle();
	}

	/** Waits for the dialog shown under that tag and taps its button (R.id.positiveButton ...). */
	static void answer(SahMainActSwipe main, String tag, int button) {
		if (!AppDriver.waitFor(() -> dialog(main, tag) != null && dialog(main, tag).getDialog() != null)) {
			throw new AssertionError("no dialog " + tag + "; screen shows " + AppDriver.visibleTexts(main));
		}
		AppDriver.click(dialog(main, tag).getDialog().findViewById(button));
	}

	/** The dialog shown under that tag, by the activity or by one of its fragments. */
	static DialogFragment dialog(SahMainActSwipe main, String tag) {
		return (DialogFragment) find(main.getSupportFragmentManager(), tag);
	}

	private static Fragment find(FragmentManager fm, String tag) {
		Fragment found = fm.findFragmentByTag(tag);
		for (int i = 0; found == null && fm.getFragments() != null && i < fm.getFragments().size(); i++) {
			Fragment f = fm.getFragments().get(i);
			found = f != null && f.isAdded() ? find(f.getChildFragmentManager(), tag) : null;
		}
		return found;
	}

	/** The view with that id on page n of the section shown under that fragment tag. */
	static View onPage(SahMainActSwipe main, String section, int n, int id) {
		Fragment page = ((SwipeMainFragment) main.getSupportFragmentManager().findFragmentByTag(section)).getPageAt(n);
		return page.getView().findViewById(id);
	}

	/** The row of the list that shows that text, once the list shows it. */
	static View row(ListView list, String text) {
		if (!AppDriver.waitFor(() -> rowOf(list, text) != null)) {
			throw new AssertionError("no row " + text);
		}
		return rowOf(list, text);
	}

	/** The shown row of the first item with that text, the list scrolled to it first. */
	private static View rowOf(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
					list.setSelection(i);
					list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				}
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
		for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = shows(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	/** The station's home_master document, once it matches the pattern (or the last one seen). */
	static boolean documentMatches(String path, String regex) {
		return AppDriver.waitFor(() -> {
			try {
				return station().document(path).matches(regex);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** A user's typing into a field: the tap that focuses it (Robolectric's activity is told), then the new text. */
	static void type(Activity a, View field, String text) {
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		((TextView) field).setText(text);
		AppDriver.settle();
	}

	/** The action bar's left button: menu, back or done. */
	static void actionButton(SahMainActSwipe main) {
		AppDriver.click(main.getActionBar().getCustomView().findViewById(R.id.actionbar_navigation));
	}

	/** Waits until the station holds that value. */
	static boolean stationHas(String name, String value) {
		return AppDriver.waitFor(() -> {
			try {
				return value.equals(station().get(name));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
