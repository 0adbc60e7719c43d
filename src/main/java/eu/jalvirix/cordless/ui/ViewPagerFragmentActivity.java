/*
 * Shows a swipeable series of information pages, one for each int in the INDEXES intent extra,
 * with a circle indicator under the pager and a Done/Skip button that closes the activity. Each
 * page is built on demand by InfoPagerAdapter from the items that FonCommunityInfosFactory returns
 * for its index, laid out by AdaptableLayoutUtils. The title in the custom action bar follows the
 * selected page. onCreate needs setupActionBar to run before the first updateTitle call, because
 * that is where titleView is assigned.
 */
package eu.jalvirix.cordless.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.subsections.FonCommunityInfosFactory;
import eu.jalvirix.cordless.utils.SaHTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPagerFragmentActivity extends FragmentActivity {

    /**
     * Intent extra key for the int array that lists the pages to show; its length is the page
     * count.
     */
    public static String EXTRA_INDEXES = "INDEXES";
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Holds this activity so the anonymous click listener can finish it.
     */
    private FragmentActivity activity;
    private SaHTextView doneSkipButton;
    private CirclePageIndicator pageIndicator;
    /**
     * One container shared by every page, handed to AdaptableLayoutUtils.addWidgets each time a
     * page is built.
     */
    private AdaptableLayoutUtils.BarTitleContainer barTitleContainer = new AdaptableLayoutUtils.BarTitleContainer();
    private SaHTextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_fragment);
        // Each value is later passed as-is to FonCommunityInfosFactory.createInfoItems to build
        // the page at that position.
        int[] indexes = getIntent().getIntArrayExtra(EXTRA_INDEXES);
        activity = this;

        viewPager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.view_pager_indicator);
        doneSkipButton = (SaHTextView) findViewById(R.id.done_skip_button);
        // Done and Skip differ only in label; both close the activity at once.
        doneSkipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        pagerAdapter = new InfoPagerAdapter(this, indexes, barTitleContainer);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator.setViewPager(viewPager);
        // The indicator installs itself as the pager's page-change listener in setViewPager and
        // forwards events, so the listener is set on the indicator, after setViewPager, rather
        // than on the pager.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
                // With three pages, only position 2 shows Done, and swiping back to 0 or 1 turns
                // the label back to Skip.
                if (position == (pagerAdapter.getCount() - 1)) {
                    doneSkipButton.setText(R.string.generic_view_pager_done);
                } else {
                    doneSkipButton.setText(R.string.generic_view_pager_skip);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pageIndicator.setStrokeColor(getResources().getColor(R.color.red));
        pageIndicator.setFillColor(getResources().getColor(R.color.red));
        setupActionBar();
        // onPageSelected does not fire for the page shown first, so the first title is set by hand
        // here, after setupActionBar has assigned titleView.
        updateTitle(0);
    }

    /**
     * Takes the resource name at the page position in titleResourceNames, resolves it by name to a
     * string id in this app's package, then loads the text. The array is indexed by pager
     * position, not by the value in the indexes array.
     */
    private void updateTitle(int position) {
        titleView.setText(getResources().getString(
                getResources().getIdentifier(FonCommunityInfosFactory.titleResourceNames[position], "string",
                        getPackageName())));
    }

    /**
     * Inflates the shared action-bar layout without a parent and strips it down to a title-only
     * bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.sah_action_bar_view, null);
        ((LinearLayout) v.findViewById(R.id.actionbar_navigation)).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.verticalSeperatorHours).setVisibility(View.GONE);
        ((ImageButton) v.findViewById(R.id.actionbar_navigation_icon)).setVisibility(View.GONE);
        // Kept in a field so updateTitle can change the text on every page change.
        titleView = (SaHTextView) v.findViewById(R.id.actionbar_textView);
        ((ImageView) v.findViewById(R.id.ic_drawer)).setVisibility(View.GONE);
        actionBar.setCustomView(v);
    }

    /**
     * Builds each page fresh when the pager asks for it and removes it on destroy. The page's root
     * view is also the key object returned to the pager, so isViewFromObject is a plain identity
     * check.
     */
    private class InfoPagerAdapter extends PagerAdapter {
        private int[] indexes;
        private Context context;
        private AdaptableLayoutUtils.BarTitleContainer barTitleContainer;

        public InfoPagerAdapter(Context context, int[] indexes, AdaptableLayoutUtils.BarTitleContainer barTitleContainer) {
            this.indexes = indexes;
            this.context = context;
            this.barTitleContainer = barTitleContainer;
        }

        @Override
        public int getCount() {
            return indexes.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setLayoutParams(params);
            LinearLayout layout = new LinearLayout(context);
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            ArrayList<HashMap<String, String>> createInfoItems = FonCommunityInfosFactory
                    .createInfoItems(context, indexes[position]);
            AdaptableLayoutUtils.addWidgets(context, barTitleContainer, layout, createInfoItems);
            scrollView.addView(layout);
            // The ScrollView returned here is the same object that destroyItem later receives and
            // removes from the container.
            container.addView(scrollView, 0);
            return scrollView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    }
}
