/*
 * Hosts a single fragment in a full-screen FrameLayout built in code, under a custom action bar
 * with a back button and a fixed title. onCreate locks phones to portrait and requests the action
 * bar feature before setContentView. It then wires the bar's navigation view to onClick, which
 * finishes the activity, and adds the fragment from newInstance(1) to the frame. The fragment-side
 * listener callbacks are accepted but do nothing, so the action bar stays as onCreate set it.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.childsection.MyVodafoneFragment;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnBaseFragmentShownListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnOptionsMenuActionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnRequestActionBarUpdateListener;
import eu.jalvirix.cordless.utils.SaHTextView;

public class CheckMyVodafoneActivity extends FragmentActivity implements
		View.OnClickListener, MyVodafoneFragment.MyVodafoneFragmentListener,
		OnBaseFragmentShownListener, OnRequestActionBarUpdateListener {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The home item acts as back; any other item goes to the superclass, and its result is
		// returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 for both animations suppresses the exit transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only devices whose isTablet resource is false are locked to portrait.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// requestFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		FrameLayout frameMainContent = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameMainContent.setLayoutParams(params);
		// The frame gets the main_content id so the fragment transaction below can target it.
		frameMainContent.setId(R.id.main_content);

		this.setContentView(frameMainContent);

		ActionBar actionBar = getActionBar();

		// getActionBar can return null, depending on the theme, so the bar is set up only if one
		// exists.
		if (actionBar != null) {

			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setCustomView(R.layout.sah_action_bar_view);

			// setCustomView just inflated the layout, so the custom view exists here.
			View customActionBar = this.getActionBar().getCustomView();

			customActionBar.findViewById(R.id.actionbar_navigation)
					.setOnClickListener(this);
			((ImageButton) customActionBar
					.findViewById(R.id.actionbar_navigation_icon))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.topbar_back));
			((SaHTextView) customActionBar.findViewById(R.id.actionbar_textView))
					.setText(R.string.myvodafone_title_line_activation);
			// Hidden, so only the back navigation and the title show in the bar.
			customActionBar.findViewById(R.id.ic_drawer).setVisibility(
					View.GONE);
		}

		MyVodafoneFragment fragment = MyVodafoneFragment.newInstance(1);
		// commit only schedules the add; the fragment manager runs it later on the main thread.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Only the action bar navigation view registers this listener, so this click closes the
		// screen.
		this.finish();
	}

	@Override
	public void onActionBarRefreshed() {

	}

	@Override
	public void onActionBarUpdateRequested(int navigationImageBtnResId,
			int actionBarTitleResId, String actionBarTitle) {

	}

	@Override
	public void onActionBarReset() {

	}

	@Override
	public void onBaseFragmentShown(
			OnActionBtnUserInteractionListener actionBtnListener,
			String actionBarTitle, int actionBtnBgResId,
			int actionBtnIconResId,
			OnOptionsMenuActionListener menuActionListener, int menuResId) {

	}

	@Override
	public void onActionBarTitleChanged(String actionBarTitle) {

	}

	@Override
	public void onActionBarMenuChanged(int menuResId) {

	}

	@Override
	public void onActionBarIconChanged(int navigationImageBtnResId) {

	}

}
