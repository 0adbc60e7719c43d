/*
 * The content view is made in code as one FrameLayout, and the login fragment is added into it.
 * The fragment-host callbacks are accepted and ignored, so title, menu, icon or button changes
 * that the fragment reports have no effect on this screen.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonLoginFragment;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnBaseFragmentShownListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnOptionsMenuActionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnRequestActionBarUpdateListener;

/**
 * Hotspot login screen started by the main activity (after SahFonConnectionWarningAct) and by the
 * splash screen. It only hosts SahFonLoginFragment; back finishes it with RESULT_CANCELED.
 */
public class SahFonLoginActivity extends FragmentActivity implements
		OnBaseFragmentShownListener, OnRequestActionBarUpdateListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout frameMainContent = new FrameLayout(this);
		// The container needs this id so the fragment transaction below can place the fragment in
		// it.
		frameMainContent.setId(R.id.main_content);
		setContentView(frameMainContent);

		// Only on a fresh start: after a rotation the fragment manager restores the fragment
		// itself, and adding it again would stack a second login fragment over the first.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_content, new SahFonLoginFragment()).commit();
		}
	}

	/**
	 * The swipe fragments call these host methods. This screen has no custom action bar to update,
	 * so each one is left empty.
	 */
	@Override
	public void onBaseFragmentShown(OnActionBtnUserInteractionListener listener, String title,
			int buttonType, int menuResId, OnOptionsMenuActionListener optionsMenuActionListener,
			int pageIndex) {
	}

	@Override
	public void onActionBarUpdateRequested(int iconRes, int buttonVisibility, String title) {
	}

	@Override
	public void onActionBarMenuChanged(int menuRes) {
	}

	@Override
	public void onActionBarIconChanged(int newIconRes) {
	}

	@Override
	public void onActionBarTitleChanged(String newTitle) {
	}

	@Override
	public void onActionBarRefreshed() {
	}

	@Override
	public void onActionBarReset() {
	}
}
