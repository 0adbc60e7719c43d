package eu.jalvirix.cordless.smartathome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Screen of an active call. Only the SIP call path opens it, and this app keeps SIP switched off
 * (SipServiceConnection never connects, so placeCall takes its fallback): no call reaches it. It
 * holds what the main screen reads (the running instance, the stopping flag, the ids of the call
 * error dialogs) and the intents it sends back to the main screen.
 */
public class SahInCallActivity extends FragmentActivity {

	/** Request ids of the main screen's dialogs for a call that failed with SIP 408 or 480. */
	public static final int ERROR_408_DIALOG_ID = 408;
	public static final int ERROR_480_DIALOG_ID = 480;

	/** True while a call is being hung up; the main screen places no new call meanwhile. */
	public static boolean isCallStopping = false;

	private static SahInCallActivity instance = null;

	/**
	 * The running call screen, or null when there is none.
	 */
	public static SahInCallActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Opens the main screen's contact list to pick a second call. The main screen shows the
	 * "return to call" bar with the held call's name and finishes back here.
	 */
	public void pickOtherCall(String otherCallName) {
		Intent intent = new Intent(this, SahMainActSwipe.class);
		intent.putExtra(SahMainActSwipe.EXTRA_OTHER_CALL_NAME, otherCallName);
		intent.putExtra("open_mode", 1);
		startActivity(intent);
	}

	/**
	 * A call failed with SIP 408 or 480: the main screen offers to dial the number by GSM.
	 */
	public void showCallError(int errorCode, String number) {
		Intent intent = new Intent(this, SahMainActSwipe.class);
		intent.putExtra("CALL_ERROR", errorCode);
		intent.putExtra("LAST_NUMBER_CALLED", number);
		startActivity(intent);
		finish();
	}

	/**
	 * A call with a number that no contact holds ended: the main screen offers to add it.
	 */
	public void offerNumberToAdd(String number) {
		Intent intent = new Intent(this, SahMainActSwipe.class);
		intent.putExtra("NUMBER_TO_ADD", number);
		startActivity(intent);
		finish();
	}
}
