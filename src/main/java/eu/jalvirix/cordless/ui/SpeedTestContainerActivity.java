/*
 * Shows the speed-test screen inside a fragment-hosting activity and gives it a custom action bar
 * with a back icon and the speed-test heading. Tapping the bar's navigation area finishes the
 * activity. The fragment and action-bar callbacks it accepts through its listener interfaces leave
 * the activity unchanged.
 */
package eu.jalvirix.cordless.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnActionBtnUserInteractionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnBaseFragmentShownListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnOptionsMenuActionListener;
import eu.jalvirix.cordless.ui.swipe.interfaces.OnRequestActionBarUpdateListener;
import eu.jalvirix.cordless.utils.SahLog;

public class SpeedTestContainerActivity extends FragmentActivity implements OnBaseFragmentShownListener,
        OnRequestActionBarUpdateListener {

    /**
     * Simple class name, used as the tag on this activity's debug log lines.
     */
    private static String logTag = SpeedTestContainerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_test_container_activity);
        // The action bar is configured only after setContentView, once the window and its action
        // bar exist.
        setupActionBar();
    }

    /**
     * Hides the stock home icon and title, installs the shared custom bar layout, and then adapts
     * that layout for this screen: back arrow as navigation icon, drawer icon removed, speed-test
     * text as heading.
     */
    private void setupActionBar() {
        SahLog.debug(logTag, "setActionBar");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setCustomView(R.layout.sah_action_bar_view);
        // setCustomView(int) inflates the layout itself, so the inflated view is read back from
        // the action bar before its children can be looked up.
        View customView = getActionBar().getCustomView();
        final LinearLayout leftNavigation = (LinearLayout) customView.findViewById(R.id.actionbar_navigation);
        // The whole navigation area is the click target, not just the icon, and finishing returns
        // to whichever screen started this activity.
        leftNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpeedTestContainerActivity.this.finish();
            }
        });

        TextView headerTitle = (TextView) customView.findViewById(R.id.actionbar_textView);
        ImageView navigationBtn = ((ImageView) customView.findViewById(R.id.actionbar_navigation_icon));
        navigationBtn.setImageResource(R.drawable.topbar_back);
        ((ImageView) customView.findViewById(R.id.ic_drawer)).setVisibility(View.GONE);
        headerTitle.setText(getResources().getString(R.string.my_network_section_speed_test));
        actionBar.setCustomView(customView);
    }

    /**
     * Every callback from the fragment and action-bar listener interfaces has an empty body, so
     * fragments asking for bar changes leave the bar set up above as it is.
     */
    @Override
    public void onBaseFragmentShown(OnActionBtnUserInteractionListener callBack, String lastActionTitle,
            int lastActionIcon, int lastSelectedOptionMenuId, OnOptionsMenuActionListener handler, int fragmentCounter) {

    }

    @Override
    public void onActionBarUpdateRequested(int actionBarIcon, int actionBarText, String actionBarTitle) {

    }

    @Override
    public void onActionBarIconChanged(int actionIcon) {

    }

    @Override
    public void onActionBarRefreshed() {

    }

    @Override
    public void onActionBarTitleChanged(String actionBarTitle) {

    }

    @Override
    public void onActionBarMenuChanged(int newMenuRes) {

    }

    @Override
    public void onActionBarReset() {

    }

}
