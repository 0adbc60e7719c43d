/*
 * Shows a diagnostic screen whose message, checkbox rows and button label depend on two
 * service-state integers passed in the launching intent. onCreate reads those states, sets up the
 * views and picks one of four screen variants. onClick toggles the checkbox rows and enables the
 * start button only when every visible row is ticked. startTest opens MyLinkActivity with a type
 * code derived from the same states and closes this screen, while onInfoButton opens
 * AdaptableActivity with a list of widget maps chosen by the wan mode and the vox model. Between
 * onResume and onPause the activity turns the SIP service flag on and listens for a local refresh
 * broadcast that closes it.
 */
package eu.jalvirix.cordless.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as the click listener of both row layouts, so a single onClick serves both rows and
 * tells them apart by view id.
 */
public class DiagnosticActivity_Backup extends Activity implements OnClickListener {

	/**
	 * Set to this activity in onCreate before it is used to load the check drawable.
	 */
	private Context context;

	/**
	 * The row layouts are the click targets; the visibility of secondRadioLayout also decides
	 * whether the second box counts when onClick enables the start button.
	 */
	private RelativeLayout firstRadioLayout;
	private RelativeLayout secondRadioLayout;

	/**
	 * Button to move to the next screen. When the user has ticked all boxes, it
	 * turns clickable
	 */
	private TextView startTestButton;

	/**
	 * The selected state of each radio TextView is the tick itself; onClick flips it and shows or
	 * clears the check icon to match.
	 */
	private TextView firstRadioButton;
	private TextView firstRadioText;

	private TextView secondRadioButton;
	private TextView secondRadioText;

	/**
	 * diagnosticMessageLine3 is hidden in onCreate for every state combination.
	 */
	private TextView diagnosticMessage;
	private TextView diagnosticMessageLine3;

	/**
	 * Hidden in cases A.a and A.b and shown in case B.a; in case A.c and in unmatched states it
	 * keeps whatever visibility the layout gives it.
	 */
	private ImageButton infoButton2;
	
	/**
	 * Hidden only in case A.b, where the screen needs no ticks before the start button can be
	 * used.
	 */
	private LinearLayout optionsContainerLayout;

	/**
	 * Loaded once in onCreate; the same instance is set as the top compound drawable of whichever
	 * radio is ticked.
	 */
	private Drawable checkIconDrawable;

	/**
	 * Both states stay 0 when the intent carries no extras, so none of onCreate's four cases
	 * matches and the screen keeps its layout defaults with a disabled start button.
	 */
	private int voiceServiceState = 0;
	private int dataServiceState = 0;

	/**
	 * Taken from the application in onCreate; onResume and onPause use it to register and
	 * unregister refreshReceiver.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Finishes the activity when the refresh action arrives; it is registered only while the
	 * activity is resumed.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action finishes the screen; any other action delivered here is
			// ignored.
			if (intent.getAction().equals(
					"eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION")) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Must be assigned before getResources is called through it a few lines below.
		context = this;

		localBroadcastManager = CordlessApplication.getInstance()
				.getLocalBroadcastManager();

		// Extras can be null when the activity is started without them; getInt returns 0 for a
		// missing key, so an absent state reads as 0.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			voiceServiceState = extras
					.getInt("eu.jalvirix.cordless.StateActivity.VOICE_SERVICE_STATE");
			dataServiceState = extras
					.getInt("eu.jalvirix.cordless.StateActivity.DATA_SERVICE_STATE");
		}

		// The content view has to be set before initViews, because findViewById finds nothing
		// until the layout is inflated.
		setContentView(R.layout.diagnostic_layout_backup);
		setupActionBar();

		checkIconDrawable = context.getResources().getDrawable(
				R.drawable.list_iconbox_check);
		// initViews must run before setRadioListeners and before the text assignments below, since
		// those dereference the fields it fills.
		initViews();
		setRadioListeners();
		// The button starts disabled; case A.b is the only branch that enables it without any
		// tick.
		startTestButton.setEnabled(false);
		diagnosticMessageLine3.setVisibility(View.GONE);
		// Example: voice 2 and data 1 select case A.a, where both rows are visible and both must
		// be ticked before the start button enables.
		if (voiceServiceState == 2
				&& dataServiceState == 1) {
			// case A.a
			diagnosticMessage
					.setText(R.string.diagnostic_backup_message_txt);
			firstRadioText
					.setText(R.string.vocebackup_datiko_first_txt);
			secondRadioText
					.setText(R.string.vocebackup_datiko_second_txt);
			
			infoButton2.setVisibility(View.GONE);
			
		} else if (voiceServiceState == 1
				&& dataServiceState == 1) {
			// case B.a
			diagnosticMessage
					.setText(R.string.diagnostic_backup_message_txt);
			// In case B.a, a vox model below 3 picks a different first-row text from models 3 and
			// above.
			if (CordlessApplication.getInstance().getVoxModel() < 3)
				firstRadioText.setText(R.string.my_line_diagnostic_before_option2);
			else
				firstRadioText.setText(R.string.voceko_datiko_first_vs3_txt);
			secondRadioText
					.setText(R.string.voceko_datiko_second_txt);
			
			infoButton2.setVisibility(View.VISIBLE);
			
		} else if (voiceServiceState == 2
				&& dataServiceState >= 3
				&& dataServiceState <= 6) {
			// case A.b
			diagnosticMessage
					.setText(R.string.diagnostic_message_adsl_txt);
			// Example: voice 2 and data 4 fall in the 3 to 6 range of case A.b. The options are
			// hidden and the button is relabelled and enabled, so startTest can be reached at once
			// and sends type 2.
			optionsContainerLayout.setVisibility(View.GONE);
			
			infoButton2.setVisibility(View.GONE);
			
			startTestButton.setText(R.string.diagnostic_send_note_txt);
			startTestButton.setEnabled(true);
		} else if (voiceServiceState == 2
				&& dataServiceState == 2) {
			// case A.c
			diagnosticMessage
					.setText(R.string.diagnostic_backup_message_txt);
			firstRadioText
					.setText(R.string.voceko_datiko_second_txt);

			// In case A.c only one row is shown; because the second row is GONE, onClick's
			// first-row rule enables the start button once the first box alone is ticked.
			secondRadioLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// The SIP service flag is turned on for as long as the screen is in the foreground and
		// turned off again in onPause.
		CordlessApplication.getInstance().setSipServiceEnabled(true);

		// The receiver is registered on every resume and paired with the unregister call in
		// onPause, so it only receives while the screen is visible.
		localBroadcastManager.registerReceiver(refreshReceiver,
				new IntentFilter(
						"eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION"));

		// The popup broadcast is sent only when a vox change popup is pending and the vox is
		// locally available; it goes out after this screen's own receiver is registered.
		if (CordlessApplication.getInstance().isVoxChangePopupToBeShown()
				&& CordlessApplication.getInstance().isVoxLocallyAvailable())
			CordlessApplication
					.getInstance()
					.getLocalBroadcastManager()
					.sendBroadcast(
							new Intent(
									"eu.jalvirix.cordless.SHOW_POPUP_ACTION"));

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Mirrors onResume by clearing the SIP service flag before the activity leaves the
		// foreground.
		CordlessApplication.getInstance().setSipServiceEnabled(false);

		// Any IllegalArgumentException from unregistering is swallowed, so onPause still reaches
		// super.onPause.
		try {
			localBroadcastManager.unregisterReceiver(refreshReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		super.onPause();
	}

	/**
	 * Each cast must match the view type declared in the layout, or a ClassCastException is
	 * thrown; findViewById returns null for an id that the inflated layout lacks.
	 */
	private void initViews() {
		startTestButton = (TextView) findViewById(R.id.start_test);

		firstRadioLayout = (RelativeLayout) findViewById(R.id.first_radio_button_layout);
		secondRadioLayout = (RelativeLayout) findViewById(R.id.second_radio_button_layout);

		firstRadioButton = (TextView) findViewById(R.id.radio_button_1);
		secondRadioButton = (TextView) findViewById(R.id.radio_button_2);

		firstRadioText = (TextView) findViewById(R.id.text_radio_button_1);
		secondRadioText = (TextView) findViewById(R.id.text_radio_button_2);

		diagnosticMessage = (TextView) findViewById(R.id.diagnostic_message);
		
		diagnosticMessageLine3 = (TextView) findViewById(R.id.diagnostic_message_line3);
		
		infoButton2 = (ImageButton) findViewById(R.id.ButtonInfo2);
		
		optionsContainerLayout = (LinearLayout) findViewById(R.id.options_container_layout);
	}

	/**
	 * The null checks let a layout without the row layouts load without failing; clicks are then
	 * never wired for a missing row.
	 */
	private void setRadioListeners() {
		if (firstRadioLayout != null) {
			firstRadioLayout.setOnClickListener(this);
		}
		if (secondRadioLayout != null) {
			secondRadioLayout.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.first_radio_button_layout: {
			// Flipping the selected state is the tick toggle; the icon branch below keeps the
			// check drawable in step with that state.
			firstRadioButton.setSelected(!firstRadioButton.isSelected());
			if (firstRadioButton.isSelected()) {
				firstRadioButton.setCompoundDrawablesWithIntrinsicBounds(null,
						checkIconDrawable, null, null);
			} else {
				firstRadioButton.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			}
			// The start button is enabled when the first box is ticked and either the second box
			// is ticked on a visible second row, or the second row is not visible. Example: in
			// case A.c the second row is GONE, so ticking the first box alone enables the button.
			if ((firstRadioButton.isSelected() && ((secondRadioButton
					.isSelected() && secondRadioLayout.getVisibility() == View.VISIBLE) || secondRadioLayout
					.getVisibility() != View.VISIBLE))) {
				startTestButton.setEnabled(true);
				// Clickable is set alongside enabled so the two flags always change together in
				// both directions.
				startTestButton.setClickable(true);
			} else {
				startTestButton.setEnabled(false);
				startTestButton.setClickable(false);
			}
		}
			break;
		case R.id.second_radio_button_layout: {
			secondRadioButton.setSelected(!secondRadioButton.isSelected());
			if (secondRadioButton.isSelected()) {
				secondRadioButton.setCompoundDrawablesWithIntrinsicBounds(null,
						checkIconDrawable, null, null);
			} else {
				secondRadioButton.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			}
			// This branch needs both ticks with no visibility test, because a GONE second row
			// receives no clicks and so cannot reach this case.
			if (firstRadioButton.isSelected() && secondRadioButton.isSelected()) {
				startTestButton.setEnabled(true);
				startTestButton.setClickable(true);
			} else {
				startTestButton.setEnabled(false);
				startTestButton.setClickable(false);
			}
		}
			break;
		}
	}

	public void onInfoButton(View view) {

		// A single intent is built for either button; only the WIDGETS_ARRAY extra differs between
		// the branches.
		Intent intent = new Intent(DiagnosticActivity_Backup.this,
				AdaptableActivity.class);

		// For ButtonInfo, voice 2 with data 1 gets the cable list and voice 1 with data 1 gets the
		// DSL list; any other combination starts AdaptableActivity without a WIDGETS_ARRAY extra.
		switch (view.getId()) {
		case R.id.ButtonInfo:
			if (voiceServiceState == 2
					&& dataServiceState == 1) {
				// An ArrayList of HashMap is Serializable, so this call stores the list as a
				// Serializable extra; a null list from the builder is stored as a null extra.
				intent.putExtra("WIDGETS_ARRAY",
						buildCableWanWidgets());
			} else if (voiceServiceState == 1
					&& dataServiceState == 1) {
				intent.putExtra("WIDGETS_ARRAY",
						buildDslWanWidgets());
			}
			startActivity(intent);
			
			break;
		// ButtonInfo2 always sends the cable list, whatever the service states are; onCreate makes
		// it visible only in case B.a.
		case R.id.ButtonInfo2:
			intent.putExtra("WIDGETS_ARRAY",
					buildCableWanWidgets());
			startActivity(intent);
			break;
		}

	}

	public void startTest(View view) {
		Intent intent = new Intent(this, MyLinkActivity.class);
		// Type 2 is sent only for voice 2 with data between 3 and 6, which is case A.b; every
		// other state sends type 4. Example: voice 1 and data 1 give type 4.
		if ((voiceServiceState == 2 && dataServiceState >= 3)
				&& (voiceServiceState == 2 && dataServiceState <= 6)) {
			intent.putExtra("eu.jalvirix.cordless.MyLinkActivity.Type", 2);
		} else {
			intent.putExtra("eu.jalvirix.cordless.MyLinkActivity.Type", 4);
		}
		startActivity(intent);
		// The screen finishes after launching, so going back from MyLinkActivity does not return
		// here.
		finish();
	}

	private void setupActionBar() {
		// The theme must supply an action bar, because the result is used without a null check.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the root's own layout parameters from XML are not applied;
		// the view is handed to setCustomView at the end.
		View v = inflater.inflate(R.layout.sah_action_bar_view, null);

		// Back navigation button
		LinearLayout navigationButton = (LinearLayout) v
				.findViewById(R.id.actionbar_navigation);
		// The custom back area closes the activity, standing in for the hidden home button.
		navigationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton navigationIcon = (ImageButton) v
				.findViewById(R.id.actionbar_navigation_icon);
		navigationIcon.setImageResource(R.drawable.topbar_back);

		// Show actionbar title
		TextView actionBarTitle = (SaHTextView) v
				.findViewById(R.id.actionbar_textView);
		actionBarTitle.setText(R.string.my_line_diagnostic_label);
		ImageView drawer = (ImageView) v.findViewById(R.id.ic_drawer);
		drawer.setImageResource(R.drawable.title_status_info);
		// The custom view is displayed only because display of custom views was enabled at the top
		// of this method.
		actionBar.setCustomView(v);
	}

	/**
	 * Helper that builds the list of non-adaptable widgets for the info popup in
	 * the diagnostic screen, according to the WAN mode and the vox model
	 *
	 * @return returns the list of widgets for the info popup
	 */
	private ArrayList<HashMap<String, String>> buildDslWanWidgets() {
		// The list stays null when the wan mode is not 1, 4, 2 or 5, or when the wan mode is 2 and
		// the vox model is 3 or above. The three checks are separate ifs, but they test distinct
		// wan modes, so at most one of them assigns. Example: wan mode 4 with model 3 gives the
		// ADSL station 3 list.
		ArrayList<HashMap<String, String>> widgetsArray = null;

		// Show for ADSL
		if (VoxDynamicObject.getInstance().getWanMode() == 1
				|| VoxDynamicObject.getInstance().getWanMode() == 4) {
			// A vox model below 3 selects the station 2 list and any higher model selects station
			// 3.
			if (CordlessApplication.getInstance().getVoxModel() < 3) {
				// Adsl Station 2
				widgetsArray = buildAdslStation2Widgets();
			}
			else {
				// Adsl Station 3
				widgetsArray = buildAdslStation3Widgets();
			}

		}
		// Show for FTTC
		if (VoxDynamicObject.getInstance().getWanMode() == 2
				&& (CordlessApplication.getInstance().getVoxModel() < 3)) {
			// Fttc Station 2
			widgetsArray = buildFttcStation2Widgets();
		}
		// Show for FTTH
		if (VoxDynamicObject.getInstance().getWanMode() == 5) {
			if (CordlessApplication.getInstance().getVoxModel() < 3) {
				// Ftth Station 2
				widgetsArray = buildFtthStation2Widgets();
			}
			else {
				// Ftth Station 3
				widgetsArray = buildFtthStation3Widgets();
			}
		}

		return widgetsArray;
	}

	private ArrayList<HashMap<String, String>> buildAdslStation2Widgets() {
		// Builds six entries in a fixed order: status bar title, info header, text, image, text,
		// image. Each entry is a map from createWidgetParams holding a widget type, a value key
		// and a value.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();

		// Every builder in this class starts with the same status bar title entry, built from the
		// shared header string.
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
						.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_INFO_HEADER",
						"KEY_STRING_VALUE",
						DiagnosticActivity_Backup.this
								.getResources()
								.getString(
										R.string.diagnostic_info_station_adsl_st2_info)));
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_WIDGET_TEXT_VIEW",
				"KEY_STRING_VALUE",
				DiagnosticActivity_Backup.this
						.getResources()
						.getString(
								R.string.diagnostic_info_station_adsl_st2_first_text)));
		// Image entries pass their number as a String under KEY_INT_VALUE, because the maps hold
		// only String values.
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837765"));
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_WIDGET_TEXT_VIEW",
				"KEY_STRING_VALUE",
				DiagnosticActivity_Backup.this
						.getResources()
						.getString(
								R.string.diagnostic_info_station_adsl_st2_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837764"));

		return widgetsArray;
	}

	private ArrayList<HashMap<String, String>> buildAdslStation3Widgets() {
		// Has the same six-entry shape as the station 2 ADSL list and reuses its header and first
		// text strings; only the two image numbers and the second text differ.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();

		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
						.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_INFO_HEADER",
						"KEY_STRING_VALUE",
						DiagnosticActivity_Backup.this
								.getResources()
								.getString(
										R.string.diagnostic_info_station_adsl_st2_info)));
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_WIDGET_TEXT_VIEW",
				"KEY_STRING_VALUE",
				DiagnosticActivity_Backup.this
						.getResources()
						.getString(
								R.string.diagnostic_info_station_adsl_st2_first_text)));
		// This image number is the same one that opens the FTTH station 3 list below.
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837911"));
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_WIDGET_TEXT_VIEW",
				"KEY_STRING_VALUE",
				DiagnosticActivity_Backup.this
						.getResources()
						.getString(
								R.string.diagnostic_info_station_adsl_st3_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837514"));

		return widgetsArray;
	}

	private ArrayList<HashMap<String, String>> buildFtthStation2Widgets() {
		// Builds nine entries: title, header, then three text and image pairs, with a second image
		// appended after the last pair.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
						.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_INFO_HEADER",
						"KEY_STRING_VALUE",
						DiagnosticActivity_Backup.this
								.getResources()
								.getString(
										R.string.diagnostic_info_station_ftth_st2_ont_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_ftth_st2_ont_first_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837765"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_ftth_st2_ont_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837764"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_ftth_st2_ont_third_text)));
		// The last two image entries follow each other with no text between them, and the FTTH
		// station 3 list ends with the same two numbers.
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837684"));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837683"));

		return widgetsArray;
	}

	private ArrayList<HashMap<String, String>> buildFtthStation3Widgets() {
		// Has the same nine-entry shape as the FTTH station 2 list, with station 3 strings and
		// different images in the first two pairs.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
						.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_INFO_HEADER",
						"KEY_STRING_VALUE",
						DiagnosticActivity_Backup.this
								.getResources()
								.getString(
										R.string.diagnostic_info_station_ftth_st3_ont_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_ftth_st3_ont_first_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837911"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_ftth_st3_ont_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837514"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_ftth_st3_ont_third_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837684"));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837683"));

		return widgetsArray;
	}

	private ArrayList<HashMap<String, String>> buildFttcStation2Widgets() {
		// Builds nine entries with the same shape as the FTTH lists, using the FTTC premodem
		// strings and its own final pair of images.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
						.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_INFO_HEADER",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_fttc_st2_premodem_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_fttc_st2_premodem_first_text)));
		// The first two image numbers here match those of the ADSL and FTTH station 2 lists; only
		// the closing two images differ.
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837765"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_fttc_st2_premodem_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837764"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_station_fttc_st2_premodem_third_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837679"));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837680"));

		return widgetsArray;
	}
	
	private ArrayList<HashMap<String, String>> buildCableWanWidgets() {
		// Uses the same dispatch as buildDslWanWidgets but returns the cable variants. The list
		// stays null for unmatched wan modes and for wan mode 2 with a vox model of 3 or above.
		ArrayList<HashMap<String, String>> widgetsArray = null;

		// Show for ADSL
		if (VoxDynamicObject.getInstance().getWanMode() == 1
				|| VoxDynamicObject.getInstance().getWanMode() == 4) {
			if (CordlessApplication.getInstance().getVoxModel() < 3) {
				// Adsl Station 2
				widgetsArray = buildCableAdslStation2Widgets();
			}
			else {
				// Adsl Station 3
				widgetsArray = buildCableAdslStation2AltWidgets();
			}

		}
		// Show for FTTC
		if (VoxDynamicObject.getInstance().getWanMode() == 2
				&& (CordlessApplication.getInstance().getVoxModel() < 3)) {
			// Fttc Station 2
			widgetsArray = buildCableFttcStation2Widgets();
		}
		// Show for FTTH
		if (VoxDynamicObject.getInstance().getWanMode() == 5) {
			if (CordlessApplication.getInstance().getVoxModel() < 3) {
				// Ftth Station 2
				widgetsArray = buildCableFtthStation2Widgets();
			}
			else {
				// Ftth Station 3
				widgetsArray = buildCableFtthStation3Widgets();
			}
		}

		return widgetsArray;
	}
	
	private ArrayList<HashMap<String, String>> buildCableAdslStation2Widgets() {
		// Builds seven entries that end with a text rather than an image: title, header, text,
		// image, text, image, text.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
				.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_INFO_HEADER",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_first_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837763"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837766"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_third_text)));
		return widgetsArray;
	}
	
	private ArrayList<HashMap<String, String>> buildCableAdslStation2AltWidgets() {
		// Uses the same strings as buildCableAdslStation2Widgets and differs only in its two image
		// numbers; buildCableWanWidgets returns it for ADSL modes when the vox model is 3 or
		// above.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
				.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_INFO_HEADER",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_first_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837775"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_second_text)));
		// This image number is the same one that opens the cable FTTH station 3 list.
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130838017"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_adsl_st2_third_text)));
		return widgetsArray;
	}
	
	private ArrayList<HashMap<String, String>> buildCableFtthStation2Widgets() {
		// Builds seven entries: title, header, text, image, text, then two images in a row.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
				.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_INFO_HEADER",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_ftth_st2_ont_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_ftth_st2_ont_first_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837766"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_ftth_st2_ont_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837686"));
		// The closing two image numbers are identical in the cable FTTH station 2 and station 3
		// lists.
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837685"));

		return widgetsArray;
	}
	
	private ArrayList<HashMap<String, String>> buildCableFtthStation3Widgets() {
		// Has the same seven-entry shape as the cable FTTH station 2 list; it uses station 3
		// strings and a different first image.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
				.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_INFO_HEADER",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_ftth_st3_ont_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_ftth_st3_ont_first_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130838017"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_ftth_st3_ont_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837686"));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837685"));

		return widgetsArray;
	}
	
	private ArrayList<HashMap<String, String>> buildCableFttcStation2Widgets() {
		// Builds seven entries with the cable FTTC premodem strings; it shares its first image
		// number with the cable FTTH station 2 list and ends with its own pair of images.
		ArrayList<HashMap<String, String>> widgetsArray = new ArrayList<HashMap<String, String>>();
		widgetsArray.add(AdaptableLayoutUtils.createWidgetParams(
				"UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE", this
				.getResources().getString(R.string.diagnostic_info_header_txt)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_INFO_HEADER",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_fttc_st2_premodem_info)));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_fttc_st2_premodem_first_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837766"));
		widgetsArray
				.add(AdaptableLayoutUtils
						.createWidgetParams(
								"UI_WIDGET_TEXT_VIEW",
								"KEY_STRING_VALUE",
								DiagnosticActivity_Backup.this
										.getResources()
										.getString(
												R.string.diagnostic_info_cable_fttc_st2_premodem_second_text)));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837681"));
		widgetsArray.add(AdaptableLayoutUtils
				.createWidgetParams(
						"UI_WIDGET_IMAGE_VIEW",
						"KEY_INT_VALUE",
						"2130837682"));
		return widgetsArray;
	}
}
