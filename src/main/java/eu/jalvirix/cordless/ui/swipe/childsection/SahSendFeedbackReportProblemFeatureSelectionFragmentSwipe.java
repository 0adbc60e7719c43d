/*
 * Lists report-a-problem topics and opens the help page that belongs to the tapped topic. onCreate
 * fills parallel arrays of titles and section resource names from string resources, then copies
 * into topics every title that differs from the diagnostic label. A tap builds a Bundle with
 * sections[position] and the tapped topic, and asks SahMainActSwipe.showChildContent to open
 * SahGeneralHTMLBasedFragmentSwipe with it. SimpleSelectionArrayAdapter draws each row through a
 * cached holder, with an optional light font.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;

import java.util.ArrayList;

public class SahSendFeedbackReportProblemFeatureSelectionFragmentSwipe extends BaseFragment {

    public static String TAG = SahSendFeedbackReportProblemFeatureSelectionFragmentSwipe.class.getName();

    private String [] titles;
    private String [] sections;
    /**
     * Filled in onCreate and used both as the adapter's data and to look up the tapped title.
     */
    ArrayList<String> topics = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        titles = new String [] {
                getString(R.string.report_table_remote_pairing),
                getString(R.string.report_table_remote_wifi),
                getString(R.string.report_table_remote_mynetwork),
                getString(R.string.report_table_remote_info),
                getString(R.string.label_settings)
        };

        // Parallel to titles: index i of one array belongs with index i of the other.
        sections = new String [] {
                getString(R.string.report_table_section_remote_pairing),
                getString(R.string.report_table_section_remote_wifi),
                getString(R.string.report_table_section_remote_mynetwork),
                getString(R.string.report_table_section_remote_info),
                getString(R.string.report_table_section_remote_settings)
        };

        // The list position is later used as an index into sections, so rows line up only while
        // this filter drops nothing. A dropped title would shift every later row onto the next
        // section.
        for (String title : titles) {

            /* The diagnostic entry is not listed */
            if (!TextUtils.equals(title, getString(R.string.report_table_remote_diagnostic))) {
                topics.add(title);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sah_send_feedback_report_problem_feature_selection, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_help_topics);
        listView.setAdapter(new SimpleSelectionArrayAdapter(getActivity(), android.R.id.list, topics, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Bundle bundle = new Bundle();
                // The section resource name tells the child fragment which content to load, and
                // the topic is passed as the selected section name.
                bundle.putString(SahGeneralHTMLBasedFragmentSwipe.RESOURCE_NAME_TAG, sections[position]);
                bundle.putString(SahGeneralHTMLBasedFragmentSwipe.SELECTED_SECTION_NAME_TAG, topics.get(position));

                SahMainActSwipe.showChildContent(getActivity(),
                        SahGeneralHTMLBasedFragmentSwipe.class.getName(),
                        SahGeneralHTMLBasedFragmentSwipe.CLASS_NAME,
                        bundle);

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

    /**
     * Stored as the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        public SaHTextView textView;
    }

    public static class SimpleSelectionArrayAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        private Context context;
        private boolean useCustomFont = false;

        /**
         * Keeps its own reference to items, the same list passed to ArrayAdapter, and getView
         * reads rows from it.
         */
        public SimpleSelectionArrayAdapter(Context context, int viewResId, ArrayList<String> items, boolean useCustomFont) {
            super(context, viewResId, items);
            this.context = context;
            this.items = items;
            this.useCustomFont = useCustomFont;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.sah_simple_selection_cell, parent, false);

                holder = new ViewHolder();
                holder.textView = (SaHTextView) row.findViewById(R.id.cell_text);

                try {
                    // The font is loaded from assets only when a row is first inflated. If loading
                    // fails, the error is printed and the row keeps its default typeface.
                    if(useCustomFont) {
                        holder.textView.setTypeface(
                                Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Runs for new and recycled rows alike, so a reused row always shows the text for its
            // current position.
            holder.textView.setText(items.get(position));

            return row;
        }
    }
}
