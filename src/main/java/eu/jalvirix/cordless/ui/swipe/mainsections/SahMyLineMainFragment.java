/*
 * Builds a two-page swipe section with a status-info page and a help page, and can jump once to a
 * diagnostic section. readArguments sets a flag that openDiagnosticIfRequested clears before it
 * broadcasts a push request. createPages builds new pages only while the child fragment manager
 * reports no fragments. onPagesClosing marks every child swipe page as closing.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.SwipeMainFragment;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahMyLineHelpFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.subsections.SahMyLineStatusInfoFragmentSwipe;
import eu.jalvirix.cordless.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SahMyLineMainFragment extends SwipeMainFragment {

    public static final String TAG = SahMyLineMainFragment.class.getSimpleName();

    /**
     * A one-shot request: set from the arguments and cleared the first time it is acted on.
     */
    private boolean showDiagnostic = false;

    /**
     * Reads SHOW_DIAGNOSTIC from getArguments(); when the bundle or key is absent, the flag keeps
     * its current value.
     */
    public void readArguments(Bundle arguments) {
        if (getArguments() != null && getArguments().containsKey("SHOW_DIAGNOSTIC")) {
            this.showDiagnostic = getArguments().getBoolean("SHOW_DIAGNOSTIC");
        }
    }

    public void openDiagnosticIfRequested() {
        if (this.showDiagnostic) {
            // The flag is cleared before the broadcast, so repeated calls push the diagnostic
            // section at most once per request.
            this.showDiagnostic = false;

            // Goes to the diagnostic section
            Util.sendLocalBroadcast(this.getActivity(), SahMainActSwipe.ACTION_PUSH_DIAGNOSTIC_SECTION, (Bundle) null);
        }
    }

    @Override
    protected int[] getTabIds() {
        // Two tab buttons, one for each of the two pages in createPages.
        return new int[]{R.id.my_line_left_btn, R.id.my_line_right_btn};
    }

    @Override
    protected int getCentralButtonsLayoutRes() {
        return R.layout.sah_myline_btn_layout_swipe;
    }

    @Override
    public int getNumberOfPages() {
        return 2;
    }

    @Override
    protected List<SwipePageFragment> createPages() {
        // The list order sets the page order: status info first, then help.
        List<SwipePageFragment> fragmentList = new ArrayList<>(2);

        // Doesn't create the fragments if they are already added to the fragment manager.
        if (getChildFragmentManager().getFragments() == null) {
            SahMyLineStatusInfoFragmentSwipe myLineStatusInfoFragment = new SahMyLineStatusInfoFragmentSwipe();
            fragmentList.add(myLineStatusInfoFragment);

            SahMyLineHelpFragmentSwipe myLineHelpFragment = new SahMyLineHelpFragmentSwipe();
            fragmentList.add(myLineHelpFragment);
        } else {
            // Null tells the caller that fragments already exist, so no new pages are built.
            fragmentList = null;
        }

        return fragmentList;
    }

    @Override
    protected int getSubSectionIndex() {
        return R.drawable.title_status_info;
    }

    @Override
    public void onPagesClosing() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();

        // getFragments() can return null here, so the loop runs only on a real list.
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof SwipePageFragment) {
                    ((SwipePageFragment) fragment).setIsClosing(true);
                }
            }
        }
    }

}
