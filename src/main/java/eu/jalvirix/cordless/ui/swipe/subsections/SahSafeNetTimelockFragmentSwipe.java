/*
 * Shows a device list for timelock settings and runs the chain of background requests that fill
 * it. onCreateView picks where to start: it fetches the default timelock template when the
 * application holds none, shows the cached device list when timelock is already on, or else asks
 * for the timelock status. Each request runs on a thread kept in a static field and registered
 * with CordlessApplication, and reports back through mHandler, which clears that field, acts on
 * the response and usually dismisses the loading UI. A template reply leads to a status request,
 * and a status reply goes through onTimelockToggled. When timelock is enabled and no devices are
 * cached, onTimelockToggled starts a device list request.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.apache.http.HttpStatus;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahEmazeDevice;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.smartathome.ui.SahParentalTimelockListAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Serves three callbacks: row clicks from the list, the switch and state queries from
 * SahParentalTimelockListAdapter, and user cancels from the progress dialog.
 */
public class SahSafeNetTimelockFragmentSwipe extends SwipePageFragment implements AdapterView.OnItemClickListener,
        SahParentalTimelockListAdapter.SahTimelockInterface,
        SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

    /**
     * The request threads are static, so they outlive any one instance. onCanceled interrupts
     * whichever are non-null, and each mHandler case sets its own field back to null when its
     * reply arrives.
     */
    private static Thread defaultTemplateThread = null;
    private static Thread deviceListThread = null;
    private static Thread timelockStatusThread = null;
    private static Thread setTimelockThread = null;
    private ListView timelockList;
    private SahParentalTimelockListAdapter timelockAdapter;
    private FragmentActivity activity;
    private OnSafeNetTimelockFragmentListener listener;
    private SahFragmentProgressDialogSwipe progressDialog;
    private SahSafeNetTopFragmentSwipe topFragment;
    private List<SahEmazeDevice> devices = null;
    /**
     * Public and static, so the switch state is shared by every instance and survives view
     * recreation. onCreateView shows the cached devices only when it is true, and the failed set
     * reply in mHandler reverts it.
     */
    public static Boolean timelockEnabled = false;
    /**
     * Filled from CordlessApplication and written back there after a successful template reply, so
     * the template is not fetched again while the application holds a non-empty map.
     */
    private HashMap<Integer, List<Boolean>> defaultTimelockMap;
    //	POPUP STATUS
    protected SahGenericFragmentDialogSwipe genericDialog;

    @Override
    public void onAttach(Activity activity) {

        // Kept as a FragmentActivity because the adapter, the progress dialog and every popup need
        // it or its support fragment manager.
        this.activity = (FragmentActivity) activity;
        // A host activity that does not implement OnSafeNetTimelockFragmentListener fails here, at
        // attach time, rather than at the first row click or slide.
        try {
            listener = (OnSafeNetTimelockFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    /**
     * Passing null installs an adapter with no list, which is how the list is emptied when
     * timelock is off. A non-null list is sorted in place before display by the combined
     * TIMELOCK_PROFILE_SORT comparator.
     */
    public void showDevices(List<SahEmazeDevice> devices) {
        if (devices != null) {
            Collections.sort(devices, SahUtils.SahEmazeDeviceComparator.combine(SahUtils.SahEmazeDeviceComparator.TIMELOCK_PROFILE_SORT));
        }
        timelockAdapter = new SahParentalTimelockListAdapter(activity, R.layout.sah_safenet_timelock_list_item, devices, this,
                getListStickyHeaderPlugin(), timelockList);
        timelockList.setAdapter(timelockAdapter);
        timelockList.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);

        // While the page is closing, no request starts and the view keeps only the empty list set
        // up by initViews.
        if (!getIsClosing()) {
            // When the main activity flag is set, the cached device list is dropped and the flag
            // is reset. The branch below therefore cannot reuse stale devices, and a fresh list is
            // requested once timelock turns out to be enabled.
            if (CordlessApplication.mainActivityVisible) {
                CordlessApplication.getInstance().setDevicesList(null);
                CordlessApplication.mainActivityVisible = false;
            }
            defaultTimelockMap = CordlessApplication.getInstance().getDefaultTimelockMap();
            // A null or empty map both count as missing. The template reply (case 427) then starts
            // the status request itself, so only one request is in flight at a time.
            if ((defaultTimelockMap == null) || defaultTimelockMap.isEmpty()) {
                SahLog.debug("SafeNetTimelockBotFrag", "onCreateView defaultTimelockMap is NULL or EMPTY: start thread to retrieve it");
                showLoading();
                defaultTemplateThread = SahRequestsClient.getInstance().newTimelockDefaultTemplateThread(mHandler);
                CordlessApplication.getInstance().addThread(defaultTemplateThread);
                defaultTemplateThread.start();
            } else if ((CordlessApplication.getInstance().getDevicesList() != null) && !CordlessApplication.getInstance().getDevicesList().isEmpty() && timelockEnabled) {
                SahLog.debug("SafeNetTimelockBotFrag", "onCreateView device list present and switch true");
                showDevices(CordlessApplication.getInstance().getDevicesList());
            } else {
                SahLog.debug("SafeNetTimelockBotFrag", "onCreateView get timelock status");
                showLoading();
                timelockStatusThread = SahRequestsClient.getInstance().newTimelockStatusThread(mHandler);
                CordlessApplication.getInstance().addThread(timelockStatusThread);
                timelockStatusThread.start();
            }
        }

        return view;
    }

    /**
     * This must run before any request starts, because showDevices and mHandler both use
     * timelockList. The empty adapter built here is replaced when devices arrive.
     */
    private void initViews(View view) {
        timelockList = (ListView) view.findViewById(R.id.timelock_list);
        showDevices(null);
        timelockList.setOnItemClickListener(this);
        attachSlidingList(timelockList, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose view carries a true PARENTAL_CONTROL_ITEM tag open a profile. Clicks on
        // any other row do nothing.
        Boolean isParentalItem = (Boolean) view.getTag(R.id.PARENTAL_CONTROL_ITEM);
        if (isParentalItem) {
            SahEmazeDevice item = timelockAdapter.getDeviceAt(position);
            // The host receives the profile type, MAC address and hostname of the device at the
            // clicked adapter position.
            listener.openTimelockProfile(item.getTimelockProfType(), item.getMacAddr(), item.getHostname());
        }
    }

    /**
     * Runs at the end of every mHandler path except the template paths that go on to the status
     * request. It hides the loading indicator and dismisses whatever dialog sits under
     * SAFE_TIMELOCK_DIALOG_TAG. Clearing progressDialog allows the next showProgressDialog call to
     * create a new dialog.
     */
    public void onEditRequested() {
        hideLoading();
        SahLog.debug("SafeNetTimelockBotFrag", "--------------- dismissDialog");
        if (activity != null) {
            final DialogFragment dia = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                    "SAFE_TIMELOCK_DIALOG_TAG");
            if (dia != null) {
                dia.dismiss();
            }
            progressDialog = null;
        }
    }

    private void showProgressDialog(boolean isCanclelable) {
        SahLog.debug("SafeNetTimelockBotFrag", "--------------- showProgressDialog");
        // While a dialog is held in progressDialog, further calls only log, so dialogs never
        // stack.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(isCanclelable);
            // Registering this fragment routes a user cancel to onCanceled, which stops every
            // pending request thread.
            progressDialog.setOnCancelListener(this);
            progressDialog.show(activity.getSupportFragmentManager(), "SAFE_TIMELOCK_DIALOG_TAG");
        }
    }

    @Override
    public void onCanceled() {
        SahLog.debug("SafeNetTimelockBotFrag", "onSahFragmentProgressDialogCanceled called");
        if (defaultTemplateThread != null) {
            defaultTemplateThread.interrupt();
            CordlessApplication.getInstance().removeThread(defaultTemplateThread);
            defaultTemplateThread = null;
        }
        if (deviceListThread != null) {
            deviceListThread.interrupt();
            CordlessApplication.getInstance().removeThread(deviceListThread);
            deviceListThread = null;
        }
        if (timelockStatusThread != null) {
            timelockStatusThread.interrupt();
            CordlessApplication.getInstance().removeThread(timelockStatusThread);
            timelockStatusThread = null;
        }
        if (setTimelockThread != null) {
            setTimelockThread.interrupt();
            CordlessApplication.getInstance().removeThread(setTimelockThread);
            setTimelockThread = null;
        }
        progressDialog = null;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment. msg.what selects the request type and msg.obj carries the WebServiceResponse.
     * HttpStatus.SC_CREATED counts as success for the read requests, SC_PARTIAL_CONTENT for the
     * set request, and status 432 opens generic dialog type 6.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WebServiceResponse wsRes;
            switch (msg.what) {
                case 409: {
                    SahLog.debug("SafeNetTimelockBotFrag", "MSG_GET_DEVICE_LIST");
                    // The thread has delivered its result, so it is deregistered and its field
                    // cleared before the response is read. A later onCanceled then no longer
                    // touches it.
                    CordlessApplication.getInstance().removeThread(deviceListThread);
                    deviceListThread = null;
                    wsRes = (WebServiceResponse) msg.obj;
                    if (wsRes.getStatus() == HttpStatus.SC_CREATED) {
                        devices = (List<SahEmazeDevice>) wsRes.getArrayList();
                        // A null list on success leaves the cache and the current adapter
                        // unchanged.
                        if (devices != null) {
                            CordlessApplication.getInstance().setDevicesList(devices);
                            SahLog.debug("SafeNetTimelockBotFrag", "list size " + devices.size());
                            showDevices(devices);
                        }
                    } else if (wsRes.getStatus() == 432) {
                        SahLog.debug("SafeNetTimelockBotFrag", "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                        genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                    } else {
                        SahLog.debug("SafeNetTimelockBotFrag", "MSG_GET_DEVICE_LIST ERROR = " + wsRes.getStatus());
                    }
                    // Runs for success, 432 and every other status alike, so the loading UI is
                    // always removed after this reply.
                    onEditRequested();
                    break;
                }
                case 425: {
                    CordlessApplication.getInstance().removeThread(timelockStatusThread);
                    timelockStatusThread = null;
                    wsRes = (WebServiceResponse) msg.obj;
                    if (wsRes.getStatus() == HttpStatus.SC_CREATED) {
                        SahLog.debug("SafeNetTimelockBotFrag", "MSG_GET_TIMELOCK_STATUS STATUS = OK");
                        // Enabled may start a device list request, whose own reply dismisses the
                        // loading UI again.
                        Boolean enabled = (Boolean) wsRes.getObject();
                        if (enabled) {
                            onTimelockToggled(true);
                        } else {
                            onTimelockToggled(false);
                        }
                    } else if (wsRes.getStatus() == 432) {
                        SahLog.debug("SafeNetTimelockBotFrag", "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                        genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                    } else {
                        SahLog.debug("SafeNetTimelockBotFrag", "MSG_GET_TIMELOCK_STATUS = null");
                    }
                    onEditRequested();
                    break;
                }
                case 427: {
                    CordlessApplication.getInstance().removeThread(defaultTemplateThread);
                    defaultTemplateThread = null;
                    wsRes = (WebServiceResponse) msg.obj;
                    if (wsRes.getStatus() == HttpStatus.SC_CREATED) {
                        SahLog.debug("SafeNetTimelockBotFrag", "MSG_GET_TIMELOCK_PROFILE_DEFAULT_TEMPLATE OK");
                        defaultTimelockMap = (HashMap<Integer, List<Boolean>>) wsRes.getObject();
                        if (defaultTimelockMap != null) {
                            // Caching the map in the application lets later onCreateView calls
                            // skip the template request.
                            CordlessApplication.getInstance().setDefaultTimelockMap(defaultTimelockMap);
                        } else {
                            SahLog.error("SafeNetTimelockBotFrag",
                                    "MSG_GET_TIMELOCK_PROFILE_DEFAULT_TEMPLATE: DEFAULT MAP IS NULL");
                        }
                    } else if (wsRes.getStatus() == 432) {
                        SahLog.debug("SafeNetTimelockBotFrag", "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                        genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                        // The 432 path is the only branch of this case that dismisses the loading
                        // UI and stops the chain. No status request follows it.
                        onEditRequested();
                        break;
                    } else {
                        SahLog.error("SafeNetTimelockBotFrag",
                                "MSG_GET_TIMELOCK_PROFILE_DEFAULT_TEMPLATE KO");
                    }
                    // Success, a null map and any other error all continue here. The status
                    // request starts regardless, and the loading indicator stays up until its
                    // reply.
                    SahLog.debug("SafeNetTimelockBotFrag",
                            "MSG_GET_TIMELOCK_PROFILE_DEFAULT_TEMPLATE get timelock status");
                    timelockStatusThread = SahRequestsClient.getInstance().newTimelockStatusThread(mHandler);
                    CordlessApplication.getInstance().addThread(timelockStatusThread);
                    timelockStatusThread.start();
                    break;
                }
                case 426: {
                    CordlessApplication.getInstance().removeThread(setTimelockThread);
                    setTimelockThread = null;
                    wsRes = (WebServiceResponse) msg.obj;
                    if (wsRes.getStatus() == HttpStatus.SC_PARTIAL_CONTENT) {
                        // On success timelockEnabled already holds the requested value, so nothing
                        // else changes.
                        SahLog.debug("SafeNetTimelockBotFrag", "MSG_SET_TIMELOCK_STATUS = OK");
                    } else if (wsRes.getStatus() == 432) {
                        SahLog.debug("SafeNetTimelockBotFrag", "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                        genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                    } else {
                        SahLog.debug("SafeNetTimelockBotFrag", "MSG_SET_TIMELOCK_STATUS failed");
                        // revert the switch to its previous state
                        if (timelockEnabled) {
                            // With timelockEnabled true this calls onTimelockToggled(false), which
                            // empties the list. With false it calls onTimelockToggled(true), which
                            // shows or fetches the devices.
                            onTimelockToggled(false);
                        } else {
                            onTimelockToggled(true);
                        }
                    }
                    onEditRequested();
                    break;
                }
                default:
                    // An unknown message still clears the loading UI and the dialog.
                    onEditRequested();
                    break;
            }
        }
    };

    @Override
    public String getTitle() {
        return getString(R.string.actionbar_title_safe_newtorks_timelock_string);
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
    public boolean canHandleActionButton() {
        // While loading is shown, the action button cancels every pending request, hides the
        // loading indicator and returns the inverse of the base class answer. Otherwise the base
        // class decides alone.
        if (isLoadingShown()) {
            hideLoading();
            onCanceled();
            return !super.canHandleActionButton();
        } else {
            return super.canHandleActionButton();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getFragmentTag() {
        return "SafeNetTimelockBotFrag";
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.sah_safenet_timelock_bottom_fragment;
    }

    @Override
    public Fragment createNotificationAreaFragment(Fragment createdFragment) {

        // A fragment passed in, such as one the fragment manager already holds, is reused. A new
        // one is built with the timelock description text only when none exists.
        if (createdFragment == null) {
            topFragment = SahSafeNetTopFragmentSwipe.newInstance(getString(R.string.safe_network_timelock_descrip_label));
        } else {
            topFragment = (SahSafeNetTopFragmentSwipe) createdFragment;
        }

        return topFragment;
    }

    @Override
    public boolean isNotificationAreaAvailable() {
        return true;
    }

    @Override
    public boolean isNotificationAreaSlideEnabled() {
        return true;
    }

    @Override
    protected boolean isNotificationAreaOpenByDefault() {
        return true;
    }

    @Override
    public void onSlideClose() {

    }

    @Override
    public void onSlideOpen() {
        // Opening the notification area slide is treated as a request to leave this page.
        listener.goBack();
    }

    @Override
    public String getSectionTitle() {
        return getString(R.string.wifi_section_settings_label);
    }

    @Override
    public void onTimelockToggled(boolean isEnabled) {
        // The new state is stored first, so getTimelockEnabledStatus and the revert logic in
        // mHandler see it. Enabling then shows the cached devices or starts a device list request,
        // and disabling empties the list.
        timelockEnabled = isEnabled;
        if (isEnabled) {
            if ((CordlessApplication.getInstance().getDevicesList() != null) && !CordlessApplication.getInstance().getDevicesList().isEmpty()) {
                showDevices(CordlessApplication.getInstance().getDevicesList());
            } else {
                showLoading();
                deviceListThread = SahRequestsClient.getInstance().newDevListThread(mHandler);
                CordlessApplication.getInstance().addThread(deviceListThread);
                deviceListThread.start();
            }
        } else {
            showDevices(null);
        }
    }

    @Override
    public void setTimelockStatusThread(boolean isEnabled) {
        // A cancelable progress dialog is shown before the set request starts. Its reply arrives
        // as case 426, where a failure flips timelockEnabled back.
        showProgressDialog(true);
        SahLog.debug("SafeNetTimelockBotFrag", "setTimelockStatusThread");
        setTimelockThread = SahRequestsClient.getInstance().newSetTimelockStatusThread(mHandler, isEnabled);
        CordlessApplication.getInstance().addThread(setTimelockThread);
        setTimelockThread.start();
    }

    @Override
    public boolean getTimelockEnabledStatus() {
        // Returns the static value, so every instance and adapter sees the same answer.
        return timelockEnabled;
    }

    /**
     * This is the host activity contract enforced in onAttach. openTimelockProfile is called from
     * onItemClick and goBack from onSlideOpen.
     */
    public interface OnSafeNetTimelockFragmentListener {
        void openTimelockProfile(String type, String macAddr, String deviceName);

        void goBack();
    }
}
