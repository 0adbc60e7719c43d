/*
 * Shows the report-a-problem screen: two texts rendered from HTML string resources and a continue
 * area that hands the activity to SahUtils.openVoxWebsite. The title comes from
 * report_a_problem_title, and the fragment offers no action button or menu.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahSendFeedbackReportProblemFragmentSwipe extends BaseFragment {

    public static String TAG = SahSendFeedbackReportProblemFragmentSwipe.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sah_send_feedback_report_problem, container, false);
        SaHTextView textView;

        textView = (SaHTextView) view.findViewById(R.id.report_problem_second_text);
        // Html.fromHtml turns the markup in the resource into styled text, so the formatting shows
        // instead of raw tags.
        textView.setText(Html.fromHtml(getResources().getString(R.string.report_a_problem_second_html)));

        textView = (SaHTextView) view.findViewById(R.id.report_problem_third_text);
        textView.setText(Html.fromHtml(getResources().getString(R.string.report_a_problem_third_html)));

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.continue_layout_button);
        // The whole layout acts as the button, so a tap anywhere inside it opens the site.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SahUtils.openVoxWebsite(getActivity());
            }
        });

        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.report_a_problem_title);
    }

    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }
}
