/*
 * Shows tutorial card images, read from the tutorial_cards_white array, in a ViewPager with a
 * circle indicator. One action bar tab is added per card and tagged with this fragment so
 * onDestroyView can remove exactly those tabs. Selecting a tab moves the pager, and a page change
 * updates the title view found in the activity. The fourth page also makes the bottom view
 * visible. That view starts the follow-up screen through TutorialUtils unless the
 * DONT_SHOW_START_APP argument is true.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.TutorialUtils;

public class SahCardsTutorialSwipe extends BaseFragment implements ActionBar.TabListener {

    public static final String TAG = SahCardsTutorialSwipe.class.getSimpleName();

    /**
     * Static, so the value is shared by all instances; readArguments overwrites it each time a
     * view is created.
     */
    private static boolean dontShowStartApp = false;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_cardtutorial, container, false);
        // Must run before dontShowStartApp is checked below.
        readArguments();
        final ActionBar actionBar = activity.getActionBar();

        SaHTextView bottomTutorial = (SaHTextView) view.findViewById(R.id.bottomtutorial);

        if (dontShowStartApp) {
            bottomTutorial.setVisibility(View.INVISIBLE);
        } else {
            bottomTutorial.setEnabled(true);
            bottomTutorial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TutorialUtils.startAppropriateScreen(getActivity());

                }
            });
        }
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        CardsPagerAdapter adapter = new CardsPagerAdapter();
        viewPager.setAdapter(adapter);

        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setStrokeColor(getResources().getColor(R.color.red));
        pageIndicator.setFillColor(getResources().getColor(R.color.red));
        // Registered on the indicator rather than the pager, because the indicator passes on the
        // page changes it receives from the pager.
        pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // updates the title for the shown page
            @Override
            public void onPageSelected(int arg0) {
                // These views are looked up in the activity's hierarchy, so they must be attached
                // when a page is selected.
                SaHTextView tutorialTitle = (SaHTextView) activity.findViewById(R.id.mainfunctionalities);
                SaHTextView bottomTutorial = (SaHTextView) activity.findViewById(R.id.bottomtutorial);
                showTitleForPage(activity, arg0, tutorialTitle, bottomTutorial);
            }
        });

        // Each tab is tagged with this fragment so onDestroyView can tell these tabs apart from
        // ones added by others.
        for (int i = 0; i < adapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i))
                    .setTabListener(this).setTag(this));
        }

        return view;
    }

    /**
     * Maps pages 0 to 3 to their titles; page 2 gets title5 and page 3 gets title4. Any other
     * index leaves the title unchanged. Page 3 also makes the bottom view visible.
     */
    public static void showTitleForPage(Activity activity, int i,
            SaHTextView tutorialTitle, SaHTextView bottomTutorial) {
        switch (i) {
            case 0:
                tutorialTitle.setText(R.string.tutorial_title2);
                break;
            case 1:
                tutorialTitle.setText(R.string.tutorial_title3);
                break;
            case 2:
                tutorialTitle.setText(R.string.tutorial_title5);
                break;
            case 3:
                tutorialTitle.setText(R.string.tutorial_title4);
                bottomTutorial.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // With no arguments, getArguments returns null, the lookup throws, and the flag falls back
        // to false.
        try {
            dontShowStartApp = arguments.getBoolean("DONT_SHOW_START_APP", false);
        } catch (NullPointerException e) {
            dontShowStartApp = false;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab positions match page indexes one to one because the tabs were added in page order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onDestroyView() {
        ActionBar actionBar = activity.getActionBar();
        // The loop runs backwards so each removal only shifts tabs already checked. With tabs 0 to
        // 3, removing 3 and then 2 never changes the index of a tab still to be visited.
        for (int i = actionBar.getTabCount() - 1; i >= 0; i--) {
            if (actionBar.getTabAt(i).getTag() == this) {
                actionBar.removeTabAt(i);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.my_line_help_tutorial_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    private class CardsPagerAdapter extends PagerAdapter {

        /**
         * One drawable id per card; an array entry that is not a resource becomes 0.
         */
        private int[] cardImageIds;

        public CardsPagerAdapter() {
            TypedArray cardIds = getResources().obtainTypedArray(R.array.tutorial_cards_white);
            final int cardCount = cardIds.length();

            cardImageIds = new int[cardCount];

            for (int i = 0; i < cardCount; i++) {
                cardImageIds[i] = cardIds.getResourceId(i, 0);
            }

            cardIds.recycle();
        }

        @Override
        public int getCount() {
            return cardImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the view and key match only when they
            // are the same instance.
            return view == (ImageView) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The images use the application context and the standard padding, scaled to fit
            // inside the page.
            Context context = activity.getApplicationContext();
            ImageView imageView = new ImageView(context);
            final int padding = context.getResources()
                    .getDimensionPixelSize(R.dimen.standard_padding);

            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(cardImageIds[position]);

            container.addView(imageView, 0);

            return imageView;
        }

        // removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }
}
