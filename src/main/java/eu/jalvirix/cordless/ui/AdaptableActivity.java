/*
 * Shows a screen whose content is described by the caller instead of a fixed layout. onCreate
 * reads a list of widget parameter maps from the "WIDGETS_ARRAY" intent extra, and
 * AdaptableLayoutUtils turns each map into views inside the scroll view's LinearLayout. Any bar
 * title found in that list is stored in barTitleContainer, which the custom action bar then reads.
 * While the screen is resumed, the SIP service is enabled and a local receiver listens for a
 * diagnostic refresh broadcast, which closes the screen. The service is disabled and the receiver
 * removed again in onPause.
 */
package eu.jalvirix.cordless.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SaHTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdaptableActivity extends Activity {
	private LinearLayout scrollViewLayout;
	/**
	 * Created in the constructor so it already exists when addWidgets writes a UI_STATUS_BAR_TITLE
	 * into it during onCreate.
	 */
	private AdaptableLayoutUtils.BarTitleContainer barTitleContainer;
	private LocalBroadcastManager localBroadcastManager;

	public AdaptableActivity() {
		barTitleContainer = new AdaptableLayoutUtils.BarTitleContainer();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adaptive_diagnostic_layout_info);

		localBroadcastManager = CordlessApplication.getInstance()
				.getLocalBroadcastManager();

		// scrollViewLayout must be looked up before addWidgets, which appends every generated view
		// to it.
		findScrollViewLayout();
		// The extra is cast unchecked to a list of string maps. A missing extra gives null, which
		// addWidgets treats as no widgets.
		AdaptableLayoutUtils.addWidgets(this, barTitleContainer,
				scrollViewLayout, (ArrayList<HashMap<String, String>>) getIntent()
						.getSerializableExtra("WIDGETS_ARRAY"));

		// Must run after addWidgets, because the action bar title is read from barTitleContainer,
		// which only the widget list fills.
		setUpActionBar();
	}

	@Override
	protected void onResume() {
		final CordlessApplication cordlessApplication = CordlessApplication
				.getInstance();
		// The SIP service is switched on only while this screen is in the foreground; onPause
		// switches it off.
		cordlessApplication.setSipServiceEnabled(true);

		localBroadcastManager.registerReceiver(diagnosticReceiver, new IntentFilter(
				"eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION"));

		// The popup broadcast is sent on every resume for as long as both application flags hold.
		// Clearing them is left to whatever handles SHOW_POPUP_ACTION.
		if (cordlessApplication.isVoxChangePopupToBeShown()
				&& cordlessApplication.isVoxLocallyAvailable()) {
			cordlessApplication.getLocalBroadcastManager().sendBroadcast(new Intent(
					"eu.jalvirix.cordless.SHOW_POPUP_ACTION"));
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		CordlessApplication.getInstance().setSipServiceEnabled(false);
		// Any IllegalArgumentException from unregistering is ignored, so onPause still reaches
		// super.onPause.
		try {
			localBroadcastManager.unregisterReceiver(diagnosticReceiver);
		} catch (IllegalArgumentException e) {

		}
		super.onPause();
	}

	private void findScrollViewLayout() {
		scrollViewLayout = (LinearLayout) findViewById(R.id.scroll_view_linear_layout);
	}

	/**
	 * Replaces the standard title and home icon with a custom view: a back icon, a title text and
	 * a status icon.
	 */
	private void setUpActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);

		// inflate the custom view layout and set it in customView of actionBar
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customActionBarView = inflater.inflate(
				R.layout.sah_action_bar_view, null);
		final LinearLayout actionBarLayout = (LinearLayout) customActionBarView
				.findViewById(R.id.actionbar_navigation);
		// A tap anywhere in the navigation area finishes the activity, acting as a back button.
		actionBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		final ImageButton actionBarImage = (ImageButton) customActionBarView
				.findViewById(R.id.actionbar_navigation_icon);
		actionBarImage.setImageResource(R.drawable.topbar_back);

		final SaHTextView title = (SaHTextView) customActionBarView
				.findViewById(R.id.actionbar_textView);
		// Uses the title set by the widget list. The default diagnostic label appears only when
		// that title is null. The container starts as an empty string, so with no title widget the
		// bar shows empty text.
		title.setText(barTitleContainer.getBarTitle() != null ? barTitleContainer
				.getBarTitle() : getResources().getString(
						R.string.my_line_diagnostic_label));

		final ImageView drawerIcon = (ImageView) customActionBarView
				.findViewById(R.id.ic_drawer);

		drawerIcon.setImageResource(R.drawable.title_status_info);

		actionBar.setCustomView(customActionBarView);
	}

	/**
	 * Created when the activity is constructed, so it already exists when onResume registers it. A
	 * refresh broadcast closes this screen.
	 */
	private BroadcastReceiver diagnosticReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION")) {
				finish();
			}
		}
	};
}
