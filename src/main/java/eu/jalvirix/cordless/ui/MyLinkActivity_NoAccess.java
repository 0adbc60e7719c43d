/*
 * Shows a static no-access screen with a custom action bar whose navigation row closes it. While
 * resumed, it keeps the SIP service enabled, listens for the local refresh broadcast that also
 * closes it, and may request a popup broadcast; onPause undoes the first two. startTest, which
 * takes a view, only finishes the activity.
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

public class MyLinkActivity_NoAccess extends Activity {

	private LocalBroadcastManager broadcastManager;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;

		this.broadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();


		setContentView(R.layout.diagnostic_layout_no_access);
		setupActionBar();

	}

	@Override
	protected void onResume() {

		CordlessApplication app = CordlessApplication.getInstance();
		app.setSipServiceEnabled(true);
		// Paired with the unregister in onPause, so the refresh broadcast closes this screen only
		// while it is in the foreground.
		broadcastManager.registerReceiver(refreshReceiver, new IntentFilter("eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION"));


        // The popup is requested only when both application flags allow it.
        if(app.isVoxChangePopupToBeShown() && app.isVoxLocallyAvailable()){
            app.getLocalBroadcastManager().sendBroadcast(new Intent("eu.jalvirix.cordless.SHOW_POPUP_ACTION"));
        }

		super.onResume();
	}

	@Override
	protected void onPause() {

		CordlessApplication.getInstance().setSipServiceEnabled(false);

		// Failures while unregistering are discarded, so super.onPause is still reached.
		try {
			broadcastManager.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		super.onPause();

	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("eu.jalvirix.cordless.REFRESH_DIAGNOSTIC_ACTION")) {

				finish();
			}
		}
	};

	// button click

	public void startTest (View view) {

		finish();
	}


	private void setupActionBar() {

		final ActionBar actionBar = getActionBar();

		// Hides the stock home icon and title and turns on custom view display, which
		// setCustomView below needs for the inflated bar to appear.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; setCustomView attaches it to the action bar.
		View actionBarView = inflater.inflate(R.layout.sah_action_bar_view,null);

		LinearLayout actionbarNavigation = (LinearLayout) actionBarView.findViewById(R.id.actionbar_navigation);
		// Tapping the navigation area closes the screen, acting as a back button.
		actionbarNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton actionbarNavigationIcon = (ImageButton) actionBarView.findViewById(R.id.actionbar_navigation_icon);
		actionbarNavigationIcon.setImageResource(R.drawable.topbar_back);

		SaHTextView navigationtext = (SaHTextView) actionBarView.findViewById(R.id.actionbar_textView);
		navigationtext.setText(R.string.my_line_diagnostic_label);

		ImageView ic_drawer = (ImageView) actionBarView.findViewById(R.id.ic_drawer);
		ic_drawer.setImageResource(R.drawable.title_status_info);

		actionBar.setCustomView(actionBarView);
	}
}
