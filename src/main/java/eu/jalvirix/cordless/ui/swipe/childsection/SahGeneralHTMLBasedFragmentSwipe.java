/*
 * Shows an HTML string passed in the fragment arguments, in a light Roboto typeface, with an
 * optional contact button that sends a feedback email for a named section. The arguments are read
 * once in onCreate and then used by onCreateView and getTitle.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SendFeedbackUtils;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class SahGeneralHTMLBasedFragmentSwipe extends BaseFragment {

	public static String CLASS_NAME = SahGeneralHTMLBasedFragmentSwipe.class.getName();

	/**
	 * Argument keys. The value under RESOURCE_NAME_TAG is the HTML text itself, which is handed
	 * directly to the view.
	 */
	public static String RESOURCE_NAME_TAG = "RESOURCE_NAME_TAG";
	public static String SELECTED_SECTION_NAME_TAG = "SELECTED_SECTION_NAME_TAG";
	public static String TITLE_NAME_TAG = "TITLE_NAME_TAG";

	private String resourceName = null;
	private String selectedSectionName = null;
	private String title = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceName = null;
		selectedSectionName = null;
		title = null;
		// getArguments must be non-null, so this fragment has to be created with an argument
		// bundle; a missing key leaves the field null.
		resourceName = getArguments().getString(RESOURCE_NAME_TAG);
		selectedSectionName = getArguments().getString(SELECTED_SECTION_NAME_TAG);
		title = getArguments().getString(TITLE_NAME_TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_general_html_based_layout, container, false);

		HtmlTextView htmlTextView 	= (HtmlTextView) view.findViewById(R.id.help_text_view);
		// The typeface is loaded from the app's assets each time the view is created.
		htmlTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
		htmlTextView.setHtmlFromString(resourceName, true);

		LinearLayout buttonContactUs = (LinearLayout) view.findViewById(R.id.button_contact_us);
		// The button appears only when a section name was passed, and a click passes that name to
		// the feedback email.
		if (selectedSectionName != null) {
			buttonContactUs.setVisibility(View.VISIBLE);
			buttonContactUs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SendFeedbackUtils.sendFeedbackEmail(getActivity(), selectedSectionName);
				}
			});
		} else {
			buttonContactUs.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public String getTitle() {
		// Falls back to the report-a-problem title when no title argument was given.
		return title != null ? title : getString(R.string.report_a_problem_title);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
