/*
 * Shows a fixed page for chatting with an adviser. The page's text is rendered from an HTML string
 * resource, and tapping the button row opens the website through SahUtils.openVoxWebsite. When the
 * base class asks isActionButtonEnabled or canHandleActionButton, the page records a visit under
 * its own section name through AppUsage. Neither call changes the page's answer.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.AppUsage;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahChatWithAdviserUkFragmentSwipe extends BaseFragment {

	private Activity activity;
	private AppUsage usage;
	private LinearLayout chatButtonLayout;
	private SaHTextView chatTextView;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View fragmentLayout = inflater.inflate(R.layout.sah_chat_with_adviser, container, false);

		// Obtained here rather than in onAttach, so usage stays null until the view is first
		// created; the two recording methods below check for that.
		usage = AppUsage.getInstance(activity);
		initViews(fragmentLayout);
		setupChatButton();

		return fragmentLayout;
	}

	private void setupChatButton() {
		chatButtonLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openChat();
			}
		});
	}

	private void initViews(View fragmentLayout) {
		chatButtonLayout = (LinearLayout) fragmentLayout.findViewById(R.id.chat_button_layout);

		chatTextView = (SaHTextView) fragmentLayout.findViewById(R.id.chat_text);
		// The string resource holds HTML markup, so it is parsed into styled text instead of being
		// shown raw.
		chatTextView.setText(Html.fromHtml(getResources().getString(R.string.myvodafone_msg_chat_operator)));
		// Without a LinkMovementMethod, links inside the parsed HTML would render but would not
		// react to taps.
		chatTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void openChat() {
		// Passes the current host from getActivity() rather than the activity field cached in
		// onAttach.
		SahUtils.openVoxWebsite(getActivity());
	}

	@Override
	public boolean isActionButtonEnabled() {
		if (usage != null) {
			// Recording happens as a side effect of the base class polling this method; the
			// returned flag is still always false.
			usage.recordSectionByName("SahChatWithAdviserUkFragmentSwipe");
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.my_line_test_vodafone_tv_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		// Same menu button type value that the other child sections in this package return.
		return 1;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean canHandleActionButton() {
		if (usage != null) {
			// Records the section before delegating, so the decision is left entirely to
			// BaseFragment.
			usage.recordSectionByName("SahChatWithAdviserUkFragmentSwipe");
		}
		return super.canHandleActionButton();
	}
}
