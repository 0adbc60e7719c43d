/*
 * Shows a speed-test page inside a swipe container, with a single clickable layout that reports to
 * the host activity through onDialogDismissed. While the page is resumed, a local broadcast
 * receiver waits for a Wi-Fi-connected action, and that action dismisses any fragment tagged
 * "DIALOG". The page also supplies a notification-area fragment of type
 * SahNetStatisticTopFragmentSwipe and reuses the one the container passes back.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

public class SahNetworkStatisticFragmentSwipe extends SwipePageFragment implements View.OnClickListener {
    private static final String TAG = "SahNetworkStatisticFrag";

    private Activity activity = null;
    private View rootView = null;
    private RelativeLayout speedTestLayout;
    private OnSahNetworkStatisticFragmentListener listener;
    private LocalBroadcastManager localBroadcastManager;


    private SahFragmentProgressDialogSwipe progressDialog;

    @Override
    public void onClick(View v) {
        // The listener is set in onAttach, and a failed cast there throws, so it is non-null once
        // the fragment is attached.
        int id = v.getId();
        switch(id){
        case R.id.speedtestlayout:
            listener.onDialogDismissed();
            break;
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;

        try{
            listener = (OnSahNetworkStatisticFragmentListener)this.activity;
        }catch(Exception e){
            throw new ClassCastException(activity.toString()+" must implement missing listener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        // Register failures are ignored without logging. The paired unregister is in onPause().
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("eu.jalvirix.cordless.WIFI_CONNECTED");
            localBroadcastManager.registerReceiver(wifiReceiver, filter);
        }catch(Exception es1){

        }


        super.onResume();
    }

    @Override
    public void onPause() {
        try{
            localBroadcastManager.unregisterReceiver(wifiReceiver);
        }catch(Exception es2){

        }

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is looked up again from the existing rootView; the click listener is not
        // attached again here.
        super.onConfigurationChanged(newConfig);
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        bindViews();
        attachClickListener();

        return rootView;
    }

    private void attachClickListener(){
        // The lookup can return null if the layout lacks the id, so no listener is set in that
        // case.
        if(speedTestLayout!=null){
            speedTestLayout.setOnClickListener(this);
        }
    }

    private void bindViews(){
        speedTestLayout =(RelativeLayout)rootView.findViewById(R.id.speedtestlayout);
    }

    /**
     * Without an attached activity, nothing happens. Otherwise, a fragment tagged "DIALOG" is
     * dismissed if one exists; it has to be a DialogFragment for the cast to succeed. The
     * progressDialog field is cleared either way.
     */
    public void onEditRequested() {
        SahLog.debug(TAG, "--------------- dismissDialog");
        if(getActivity() != null) {
            final android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            Fragment dialog = fragmentManager.findFragmentByTag("DIALOG");
            if(dialog != null){
                ((DialogFragment)dialog).dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so the Wi-Fi-connected action only
     * dismisses the dialog while the page is resumed.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("eu.jalvirix.cordless.WIFI_CONNECTED")) {
                onEditRequested();
            }
        }
    };

    public interface OnSahNetworkStatisticFragmentListener{
        public void onDialogDismissed();
    }

    protected String label = "";


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.my_network_section_speed_test);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 0;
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
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.sah_network_statistics_fragment;
    }

    private SahNetStatisticTopFragmentSwipe topFragment;

    @Override
    public Fragment createNotificationAreaFragment(Fragment currentFragment) {
        // With no current fragment, a new top fragment is created; otherwise the given one is cast
        // and reused. The given fragment has to be a SahNetStatisticTopFragmentSwipe.
        if (currentFragment == null){
            topFragment = new SahNetStatisticTopFragmentSwipe();
        }else{
            topFragment = (SahNetStatisticTopFragmentSwipe)currentFragment;
        }

        return topFragment;
    }
    @Override
    public boolean isNotificationAreaAvailable() {
        // The notification area is shown for this page, but sliding it is disabled, so onSlideOpen
        // and onSlideClose do nothing.
        return true;
    }
    @Override
    public boolean isNotificationAreaSlideEnabled() {
        return false;
    }
    @Override
    public void onSlideOpen() {

    }

    @Override
    public void onSlideClose() {

    }

    @Override
    public String getSectionTitle() {
        return null;
    }

}
