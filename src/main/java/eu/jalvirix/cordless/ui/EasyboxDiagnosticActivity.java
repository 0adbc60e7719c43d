/*
 * Runs a step-by-step check of the local station and shows the outcome as one of ten screen
 * states. onCreate binds the views, fills the error-code message map and starts
 * DiagnosticCheckTask. That task's background step checks wifi, network, reachability and firmware
 * in turn, and stops at the first failure, recording it in currentState. If every check passes,
 * the task starts AsyncLoadAlarms, which fetches the alarm list and picks the all-clear,
 * alarms-found or request-failed state. updateView draws whatever currentState holds, and onClick
 * maps the two buttons to either finishing the activity or switching between the alarm view and
 * the contact view.
 */
package eu.jalvirix.cordless.ui;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.utils.NetworkAvailability;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class EasyboxDiagnosticActivity extends Activity implements View.OnClickListener {

	/**
	 * The chain of +1 gives the states the values 1 to 10, each distinct; they are only ever
	 * compared with ==, so only their distinctness matters.
	 */
	private static int stateLoading = 1;
	private static int stateAllClear = stateLoading + 1;
	private static int stateAlarmsFound = stateAllClear + 1;
	private static int stateContactUs = stateAlarmsFound + 1;
	private static int stateRequestFailed = stateContactUs + 1;
	private static int stateWifiOff = stateRequestFailed + 1;
	private static int stateNoNetwork = stateWifiOff + 1;
	private static int stateNoEasyboxFound = stateNoNetwork + 1;
	private static int stateWrongFirmware = stateNoEasyboxFound + 1;
	private static int stateApiNotResponding = stateWrongFirmware + 1;
	/**
	 * Written by checkEasyboxAvailable on the background thread, and by the task callbacks and
	 * onClick on the UI thread; read by updateView and onClick.
	 */
	private int currentState;

	private View whiteButtonLayout;
	private View purpleButtonLayout;

	private SaHTextView whiteButtonText;
	private SaHTextView purpleButtonText;
	private SaHTextView descriptionText;
	
	private ImageView statusImage;
	
	private View loadingLayout;
	private View resultLayout;

	/**
	 * Shared client from VoxClient.getInstance(), used by both tasks for reachability, firmware
	 * and alarm requests.
	 */
	private VoxClient voxClient = null;
	/**
	 * Stays null until AsyncLoadAlarms returns; it keeps null when that fetch fails, and the alarm
	 * and contact views read it.
	 */
	private List<String> diagnosticAlarms = null;
	/**
	 * Maps a lowercase code such as "fc820" to a string resource id; filled once in onCreate.
	 */
	private HashMap<String, Integer> errorCodeMessages = null;

	/**
	 * Holds this activity, so that the inner tasks and onClick can call finish and getString, and
	 * pass it to NetworkAvailability as the Context.
	 */
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.easybox_diagnostic);
		activity = this;

		voxClient = VoxClient.getInstance();
		// Set before any view exists, so a click that arrives before the first updateView is
		// handled as loading, where the purple button finishes.
		currentState = stateLoading;

		bindViews();

		// The map must be filled before the alarms-found view can be drawn, because that view
		// reads it for every alarm.
		initErrorCodeMessages();

		// execute calls onPreExecute on this thread at once, so the loading layout is shown before
		// the checks start.
		new DiagnosticCheckTask().execute();
	}

	/**
	 * First stage. The availability checks need network calls, so they run in doInBackground; the
	 * outcome travels back both as the Boolean and as currentState.
	 */
	private class DiagnosticCheckTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			currentState = stateLoading;
			updateView();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean availabilityResult = checkEasyboxAvailable();

			return availabilityResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success it does not redraw; AsyncLoadAlarms.onPreExecute shows the loading state
			// again and keeps it while the alarms load.
			if (result) {
				new AsyncLoadAlarms().execute();
			}
			else {
				// On failure, checkEasyboxAvailable has already stored the failing state, so only
				// a redraw is needed.
				updateView();
			}
		}
	}

	/**
	 * This method checks that Wifi is enabled, the network is available,
	 * the Easybox is reachable and runs a supported firmware
	 * 
	 * @return boolean true if configuration is ok, false otherwise
	 */
	private boolean checkEasyboxAvailable() {
		
		// The checks run from the most local to the most remote and return at the first failure.
		// With wifi off and the station unreachable, for example, only the wifi-off state is
		// shown.
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		if (!wm.isWifiEnabled()) {
			currentState = stateWifiOff;
			return false;
		}

		// The value 2 is passed through unchanged to NetworkAvailability.isWifiAvailable.
		if (!NetworkAvailability.isWifiAvailable(activity, 2)) {
			currentState = stateNoNetwork;
			return false;
		}

		try {
			if (!voxClient.isStationReachable()) {
				currentState = stateNoEasyboxFound;
				return false;
			}

		} catch (HttpException e) {
			// Both HTTP failure paths end in the api-not-responding state; only the log text tells
			// the reachability step from the firmware step.
			SahLog.e("EasyboxDiagnosticActivity", "checkLocalVoxAvailability" + e.getMessage());
			currentState = stateApiNotResponding;
			return false;
		}

		try {
			String firmware = voxClient.getVoxFirmwareVersion();

			// The version string goes to SahUtils.isSupportedFirmware as received, with no null
			// check here.
			if (!SahUtils.isSupportedFirmware(firmware)) {
				currentState = stateWrongFirmware;
				return false;
			}

		} catch (HttpException e) {
			SahLog.e("EasyboxDiagnosticActivity", "getVoxFirmwareVersion" + e.getMessage());
			currentState = stateApiNotResponding;
			return false;
		}

		// Reached only when all four checks pass; currentState is left at loading until the alarms
		// arrive.
		return true;
	}

	/**
	 * Initialize view elements
	 */
	private void bindViews() {
		loadingLayout = findViewById(R.id.easyboxDiagnosticLoadingDataLayout);
		resultLayout = findViewById(R.id.diagnostic_result_layout);
		
		statusImage = (ImageView) findViewById(R.id.diagnostic_status_image);
		descriptionText = (SaHTextView) findViewById(R.id.diagnostic_description);
		
		purpleButtonLayout = findViewById(R.id.purpleButtonLayout);
		whiteButtonLayout = findViewById(R.id.whiteButtonLayout);

		whiteButtonText = (SaHTextView) findViewById(R.id.whiteButtonText);
		purpleButtonText = (SaHTextView) findViewById(R.id.purpleButtonText);

		// The activity listens to both button layouts, and onClick tells them apart by view id; a
		// layout missing from the inflated view gets no listener.
		if (purpleButtonLayout != null)
			purpleButtonLayout.setOnClickListener(this);

		if (whiteButtonLayout != null)
			whiteButtonLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View target) {
		// In every state except alarms-found and contact-us, only the purple button acts, and it
		// finishes the activity; updateView hides the white button in those states. In the two
		// alarm states, white finishes and purple switches to the other view.
		if (currentState == stateLoading) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}
		else if (currentState == stateAllClear) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}
		else if (currentState == stateAlarmsFound) {
			if (target.getId() == R.id.whiteButtonLayout) {
				activity.finish();
			}

			if (target.getId() == R.id.purpleButtonLayout) {
				// Switches to the contact view without fetching again; the list already held in
				// diagnosticAlarms is drawn once more.
				currentState = stateContactUs;
				updateView();
			}
		}
		else if (currentState == stateContactUs) {
			if (target.getId() == R.id.whiteButtonLayout) {
				activity.finish();
			}

			if (target.getId() == R.id.purpleButtonLayout) {
				currentState = stateAlarmsFound;
				updateView();
			}
		}
		else if (currentState == stateRequestFailed) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}
		else if (currentState == stateWifiOff) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}
		else if (currentState == stateNoNetwork) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}
		
		else if (currentState == stateNoEasyboxFound) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}
		
		else if (currentState == stateWrongFirmware) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}

		else if (currentState == stateApiNotResponding) {
			if (target.getId() == R.id.purpleButtonLayout) {
				activity.finish();
			}
		}
	}

	/**
	 * Each branch sets the loading and result visibility, the status image, the description and
	 * both buttons for one state. The loading branch leaves the image and description as they
	 * were, because resultLayout is hidden.
	 */
	private void updateView() {
		if (currentState == stateLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			// While loading, only the purple button remains, labelled cancel.
			whiteButtonLayout.setVisibility(View.GONE);
			
			purpleButtonText.setText(R.string.cancel);
		}
		else if (currentState == stateAllClear) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_succeeded);
			descriptionText.setText(R.string.diagnostic_description_easybox_ok);
			
			whiteButtonLayout.setVisibility(View.GONE);
			purpleButtonText.setText(R.string.label_ok);
		}
		else if (currentState == stateAlarmsFound) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);

			whiteButtonLayout.setVisibility(View.VISIBLE);
			purpleButtonText.setText(R.string.diagnostic_button_contact_us);

			// Example: the alarms ["FC820", "FC999"] give a leading newline, then the label with
			// "820" and the fc820 message, then a separator, then the label with "999" and no
			// message, then one final newline.
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			for (int i=0; i<diagnosticAlarms.size(); i++) {
				// Lowercasing lets codes in any letter case match the lowercase keys put in by
				// initErrorCodeMessages.
				String errorCode = diagnosticAlarms.get(i).toLowerCase();

				sb.append(activity.getString(R.string.diagnostic_description_failure_code));
				sb.append(" ");
				// replace removes every "fc" in the code, not only a leading one; "fc820" is shown
				// as "820".
				sb.append(errorCode.replace("fc", ""));
				sb.append("\n\n");
				// Each alarm, once lowercased, is looked up in errorCodeMessages. For any other
				// code get returns null, and no message is shown for it.
				Integer messageId = errorCodeMessages.get(errorCode);
				if (messageId != null) {
					sb.append(activity.getString(messageId));
				}

				// The separator goes only between entries, so a single alarm gets just the
				// trailing newline.
				if (i+1 < diagnosticAlarms.size()) {
					sb.append("\n\n____________\n\n");
				} else {
					sb.append("\n");
				}
			}

			descriptionText.setText(sb.toString());
		}
		else if (currentState == stateContactUs) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);

			whiteButtonLayout.setVisibility(View.VISIBLE);
			purpleButtonText.setText(R.string.diagnostic_button_check_error_message);

			// The contact view lists only the codes, one per line, and no messages. It then adds
			// the contact text and a phone number written directly in the code, not taken from
			// resources.
			StringBuilder sb = new StringBuilder();

			for (String errorCodeString : diagnosticAlarms) {
				String errorCode = errorCodeString.toLowerCase();

				sb.append(activity.getString(R.string.diagnostic_description_failure_code));
				sb.append(" ");
				sb.append(errorCode.replace("fc", ""));
				sb.append("\n");
			}
			sb.append("\n").append(activity.getString(R.string.diagnostic_description_contact_us)).append("\n0800/555 01 00");

			descriptionText.setText(sb.toString());
		}
		else if (currentState == stateRequestFailed) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);

			descriptionText.setText(R.string.diagnostic_description_easybox_bad_request);
			
			whiteButtonLayout.setVisibility(View.GONE);
			purpleButtonText.setText(R.string.cancel);
		}
		else if (currentState == stateWifiOff) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);
			descriptionText.setText(R.string.page_diagnostic_utility_popup_diagnosis_wifi_switched_off);

			whiteButtonLayout.setVisibility(View.GONE);
			purpleButtonText.setText(R.string.cancel);
		}
		else if (currentState == stateNoNetwork) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);
			descriptionText.setText(R.string.page_diagnostic_utility_popup_diagnosis_wifi_connected_no_network_connection);

			whiteButtonLayout.setVisibility(View.GONE);
			purpleButtonText.setText(R.string.cancel);
		}
		else if (currentState == stateNoEasyboxFound) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);
			descriptionText.setText(R.string.page_diagnostic_utility_popup_diagnosis_wifi_connected_no_easybox_found);

			whiteButtonLayout.setVisibility(View.GONE);
			purpleButtonText.setText(R.string.cancel);
		}
		else if (currentState == stateWrongFirmware) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);
			descriptionText.setText(R.string.page_diagnostic_utility_popup_diagnosis_wifi_connected_wrong_firmware);

			whiteButtonLayout.setVisibility(View.GONE);
			purpleButtonText.setText(R.string.cancel);
		}
		else if (currentState == stateApiNotResponding) {
			loadingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			statusImage.setImageResource(R.drawable.pairing_failed);
			descriptionText.setText(R.string.page_diagnostic_utility_popup_diagnosis_wifi_connected_api_is_not_responding);

			whiteButtonLayout.setVisibility(View.GONE);
			purpleButtonText.setText(R.string.cancel);
		}
	}

	/**
	 * 24 entries, each a lowercase "fc" code mapped to its string resource id. A code not listed
	 * here is shown in the alarm view without any message.
	 */
	private void initErrorCodeMessages() {
		errorCodeMessages = new HashMap<String, Integer>();
		
		errorCodeMessages.put("fc820", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc820);
		errorCodeMessages.put("fc822", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc822);
		errorCodeMessages.put("fc870", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc870);
		errorCodeMessages.put("fc871", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc871);
		errorCodeMessages.put("fc872", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc872);
		errorCodeMessages.put("fc873", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc873);
		errorCodeMessages.put("fc874", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc874);
		errorCodeMessages.put("fc819", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc819);
		errorCodeMessages.put("fc821", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc821);
		errorCodeMessages.put("fc830", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc830);
		errorCodeMessages.put("fc840", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc840);
		errorCodeMessages.put("fc860", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc860);
		errorCodeMessages.put("fc875", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc875);
		errorCodeMessages.put("fc876", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc876);
		errorCodeMessages.put("fc877", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc877);
		errorCodeMessages.put("fc811", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc811);
		errorCodeMessages.put("fc812", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc812);
		errorCodeMessages.put("fc813", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc813);
		errorCodeMessages.put("fc814", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc814);
		errorCodeMessages.put("fc815", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc815);
		errorCodeMessages.put("fc816", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc816);
		errorCodeMessages.put("fc817", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc817);
		errorCodeMessages.put("fc818", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc818);
		errorCodeMessages.put("fc851", R.string.page_diagnostic_utility_popup_diagnosis_error_code_fc851);
	}

	
	/**
	 * Second stage, started only after every availability check passes; it fetches the alarm list
	 * and chooses the final state from it.
	 */
	public class AsyncLoadAlarms extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			currentState = stateLoading;
			updateView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The result is stored in the field, not returned, and onPostExecute reads it after
			// the background step has finished.
			diagnosticAlarms = voxClient.getVoxDiagnosticAlarms();

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

			// null means the request failed, and an empty list means no alarms. For example, []
			// gives all-clear and ["FC811"] gives alarms-found.
			if (diagnosticAlarms == null) {
				currentState = stateRequestFailed;
			}
			else if (diagnosticAlarms.size() == 0) {
				currentState = stateAllClear;
			}
			else {
				currentState = stateAlarmsFound;
			}

			updateView();
		}
	}
}
