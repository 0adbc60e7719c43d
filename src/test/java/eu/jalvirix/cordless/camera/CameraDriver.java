package eu.jalvirix.cordless.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;
import android.view.View;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;

import standin.CameraServer;
import standin.StationServer;

/** The camera section's route in this build (the drawer hides it): the motion-detection notification. */
final class CameraDriver {

	private CameraDriver() {
	}

	static StationServer station() {
		try {
			return StationServer.start();
		} catch (Exception e) {
			throw new IllegalStateException("station stand-in", e);
		}
	}

	/** The camera stand-in, back in its seed state. */
	static CameraServer camera() {
		try {
			CameraServer camera = CameraServer.start();
			camera.reset();
			return camera;
		} catch (Exception e) {
			throw new IllegalStateException("camera stand-in", e);
		}
	}

	/** The app from its start, the first-run drawer closed, then the notification's tap; waits for the live page's checks. */
	static SahMainActSwipe openCamera(CameraServer camera) {
		SahMainActSwipe main = AppDriver.startPaired();
		main.getmDrawerLayout().closeDrawer(GravityCompat.START, false);
		tapDetectionNotification(main);
		AppDriver.waitFor(() -> camera.requests().contains("GET /config/sdcard.cgi"));
		AppDriver.settle();
		return main;
	}

	/** What tapping the camera's motion-detection notification hands the running main screen (GcmNotificationsService). */
	static void tapDetectionNotification(SahMainActSwipe main) {
		Intent tap = new Intent(main, SahMainActSwipe.class).setAction("eu.jalvirix.cordless.notification.action.ACTION_NOTIF_CAMERA_DET")
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("camera_id", "1").putExtra("IsNew", true);
		AppDriver.controller(main).newIntent(tap);
		AppDriver.waitFor(() -> false, 1000);
	}

	/** A finger down and up at (x, y) of the view. */
	static void touch(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.settle();
	}

	/** The action bar's left button (back, or done on the screens that save with it). */
	static void tapTopBar(SahMainActSwipe main) {
		AppDriver.click(main.findViewById(R.id.actionbar_navigation));
	}

	static void tapMenu(SahMainActSwipe main, int itemId) {
		shadowOf(main).clickMenuItem(itemId);
		AppDriver.settle();
	}
}
