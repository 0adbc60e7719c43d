/*
 * Supplies a list of SwipePageFragment pages to a ViewPager through FragmentPagerAdapter. The
 * constructor first adopts any SwipePageFragment the fragment manager already holds, and calls
 * getPages for new ones only when none is found. Every adopted or new page gets the given slide
 * listener. getCount comes from getNumberOfItems rather than the list size, and getItem falls back
 * to the first page for an index outside the list.
 */
package eu.jalvirix.cordless.ui.swipe;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipePageAdapter extends FragmentPagerAdapter {

    private static final String TAG = SwipePageAdapter.class.getSimpleName();

    private List<SwipePageFragment> pages;

    private FragmentManager fragmentManager;

    public abstract int getNumberOfItems();

    public abstract List<SwipePageFragment> getPages();

    /**
     * getPages runs inside this constructor, so a subclass's getPages must not depend on fields
     * that the subclass sets in its own constructor.
     */
    public SwipePageAdapter(final FragmentManager fm, final SwipePageFragment.OnNotificationAreaSlideListener listener) {
        super(fm);
        fragmentManager = fm;
        pages = new ArrayList<SwipePageFragment>(3);

        // When the manager already holds swipe pages, getPages() is never called, and page order
        // follows the manager's list.
        final List<Fragment> fragments = fragmentManager.getFragments();

        // reuse the fragments already known to the fragment manager
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof SwipePageFragment) {
                    pages.add((SwipePageFragment) fragment);
                    ((SwipePageFragment) fragment).setSlideListener(listener);
                }
            }
        }
        if (pages.isEmpty()) {
            final List<SwipePageFragment> pages2 = getPages();
            if (pages2 != null) {
                for (final SwipePageFragment fragment : pages2) {
                    // Retain this fragment across configuration changes.
                    fragment.setRetainInstance(true);
                    fragment.setSlideListener(listener);
                    // New pages start as not visible to the user; the pager sets the hint when it
                    // shows a page.
                    fragment.setUserVisibleHint(false);
                    pages.add(fragment);
                }
            }
        }
    }

    @Override
    public Fragment getItem(final int position) {
        // Example: with pages 0 to 2, position 5 logs the error and returns page 0.
        Fragment fragment;
        try {
            fragment = pages.get(position);
        } catch (final IndexOutOfBoundsException e) {
            SahLog.e(TAG, "getItem index out of bound exception e: " + e.getMessage());
            fragment = pages.get(0);
        }
        return fragment;
    }

    public Fragment getPage(final int position) {
        return getItem(position);
    }

    /**
     * Returns null for a null tag or when no page's tag matches; the first match in list order
     * wins.
     */
    public Fragment findPageByTag(final String tag) {
        SwipePageFragment fragment = null;
        for (final SwipePageFragment iter : pages) {
            fragment = iter;
            if (tag != null && tag.equals(fragment.getFragmentTag()))
                return fragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return getNumberOfItems();
    }

    /**
     * Walks the fragment manager's list rather than the adapter's own pages, so only fragments
     * known to the manager get the new listener.
     */
    public void setNotificationAreaSlideListener(final SwipePageFragment.OnNotificationAreaSlideListener globalListener) {
        final List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof SwipePageFragment) {
                    ((SwipePageFragment) fragment).setSlideListener(globalListener);
                }
            }
        }
    }
}
