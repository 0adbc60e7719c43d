/*
 * Shows the devices on the parental control page with their web filter restrictions, and lets the
 * user toggle the filter or open a device. Creating the view starts a web filter status request,
 * and the single handler below receives every request result by its message code. Each result can
 * chain the next request: status leads to the device list (only when no cached list exists), the
 * device list leads to the profile list, and a 208 status leads to the default template. Each
 * running request thread is kept in a field and registered with the application until its result
 * arrives or the progress dialog is cancelled. The host activity must implement
 * OnSahParentalControlListener.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahEmazeDevice;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.smartathome.ui.SahParentalControlRestrictionListAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bottom section of the Safe Network parental control page: the list of devices with their web filter restrictions.
 */
public class SahSafeNetParentalFragmentSwipe extends SwipePageFragment implements AdapterView.OnItemClickListener,SahParentalControlRestrictionListAdapter.SahParentalControlAdapterInterface,SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The host is stored before super.onAttach and cast to the listener interface. A host that
     * does not implement the interface fails here with a ClassCastException carrying its own
     * description.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        try {
            listener = (OnSahParentalControlListener) this.activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the page layout, so the restriction list can be looked up in the
        // returned view.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setupListView(v);
        // When the page is closing, no request is started and no loading UI is shown. Otherwise
        // the status result comes back to the handler under code 414.
        if (!getIsClosing()) {
            showLoading();
            webFilterStatusThread = SahRequestsClient.getInstance().newWebfilterStatusThread(handler);
            CordlessApplication.getInstance().addThread(webFilterStatusThread);
            webFilterStatusThread.start();
        }
        return v;
    }

    /**
     * The list is wired to this fragment for clicks and registered with the base class's sliding
     * behaviour before any adapter exists.
     */
    private void setupListView(View root) {
        restrictionList = (ListView) root.findViewById(R.id.restriction_list);
        restrictionList.setOnItemClickListener(this);
        attachSlidingList(restrictionList, true);
    }

    /**
     * onDeviceSelected receives a device's web profile type, MAC address and hostname.
     * onEditRequested calls it with all three set to null.
     */
    public interface OnSahParentalControlListener {
        void onDeviceSelected(String profileId, String macAddress, String hostname);

        void dismissDialog();
    }

    /**
     * The application-wide list is copied into a new ArrayList, so the sort below reorders only
     * this fragment's copy. If the application list is null, devices keeps its previous value,
     * which may still be null. The adapter is then built with that null list.
     */
    protected void populateDeviceList() {
        if (CordlessApplication.getInstance().getDevicesList() != null) {
            devices = new ArrayList<SahEmazeDevice>(CordlessApplication.getInstance().getDevicesList());
        }
        if (devices != null) {
            Collections.sort(devices, SahUtils.SahEmazeDeviceComparator.combine(SahUtils.SahEmazeDeviceComparator.WEB_FILTER_PROFILE_SORT));
        }
        // A new adapter replaces any previous one, so callers do not need to clear the list first.
        adapter = new SahParentalControlRestrictionListAdapter(activity, R.layout.sah_safenet_parental_restrictions_list_item,
                devices, this, getListStickyHeaderPlugin(), restrictionList);
        restrictionList.setAdapter(adapter);
        restrictionList.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike populateDeviceList, the given list is sorted in place and the devices field is left
     * untouched. It is passed null when the filter is switched off, which gives the adapter a null
     * list.
     */
    private void showDeviceList(List<SahEmazeDevice> list_devices) {
        if (list_devices != null) {
            Collections.sort(list_devices, SahUtils.SahEmazeDeviceComparator.combine(SahUtils.SahEmazeDeviceComparator.WEB_FILTER_PROFILE_SORT));
        }
        adapter = new SahParentalControlRestrictionListAdapter(activity,
                R.layout.sah_safenet_parental_restrictions_list_item,
                list_devices,this,getListStickyHeaderPlugin(), restrictionList);
        restrictionList.setAdapter(adapter);
        restrictionList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Rows without the parental tag, or with it set to false, are ignored. Only tagged
        // parental rows notify the host.
        boolean parentalItem = (view.getTag(R.id.PARENTAL_CONTROL_ITEM) != null) ? (Boolean) view.getTag(R.id.PARENTAL_CONTROL_ITEM) : false;
        if (parentalItem) {
            SahEmazeDevice rowItem = adapter.getDevice(i);
            listener.onDeviceSelected(rowItem.getWebProfileProfType(), rowItem.getMacAddr(), rowItem.getHostname());
        }
    }

    /**
     * The handler is bound to the looper of the thread that builds this fragment. Each case first
     * deregisters its request thread and clears the field, so a later call of onCanceled skips
     * requests that have already finished.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WebServiceResponse serviceResponse = null;
            switch (msg.what) {
                case 414: // MSG_GET_WEBFILTER_STATUS
                    CordlessApplication.getInstance().removeThread(webFilterStatusThread);
                    webFilterStatusThread = null;
                    serviceResponse = (WebServiceResponse) msg.obj;
                    if (serviceResponse != null) {
                        // For the status request, 201 means success, and the payload object is a
                        // Boolean giving the filter state.
                        if (serviceResponse.getStatus() == 201) {
                            SahLog.debug(TAG, "MSG_GET_WEBFILTER_STATUS  = OK");
                            if ((Boolean) serviceResponse.getObject()) {
                                SahLog.debug(TAG, "MSG_GET_WEBFILTER_STATUS status true");
                                webFilterEnabled = true;
                                // If a non-empty device list is cached, the list is shown and the
                                // loading UI is closed at once. Otherwise the device list is
                                // fetched (result code 409), and the loading UI stays open until
                                // that result arrives.
                                if (CordlessApplication.getInstance().getDevicesList() != null && !CordlessApplication.getInstance()
                                        .getDevicesList().isEmpty()) {
                                    SahLog.debug(TAG, "MSG_GET_WEBFILTER_STATUS Device List NOT NULL: populate view");
                                    populateDeviceList();
                                    dismissDialog();
                                } else {
                                    SahLog.debug(TAG, "MSG_GET_WEBFILTER_STATUS Device List NULL: retrieve it");
                                    deviceListThread = SahRequestsClient.getInstance().newDevListThread(handler);
                                    CordlessApplication.getInstance().addThread(deviceListThread);
                                    deviceListThread.start();
                                }
                            } else {
                                SahLog.debug(TAG, "MSG_GET_WEBFILTER_STATUS status false");
                                webFilterEnabled = false;
                                // With the filter off, the adapter gets a null list and no device
                                // rows are shown.
                                showDeviceList(null);
                                dismissDialog();
                            }
                        }
                        else if (serviceResponse.getStatus() == 432) {
                            SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
                            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                            genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                            dismissDialog();
                        }else if (serviceResponse.getStatus() == 208) {
                            SahLog.debug(TAG, "DEFAULT PROFILE NOT EXISTING");
                            defaultTemplateThread = SahRequestsClient.getInstance().newWebfilterDefaultTemplateThread(handler,activity);
                            CordlessApplication.getInstance().addThread(defaultTemplateThread);
                            defaultTemplateThread.start();
                        }else {
                            SahLog.debug(TAG, "MSG_GET_WEBFILTER_PROFILE_DEFAULT STATUS = KO");
                            dismissDialog();
                        }
                    } else {
                        SahLog.debug(TAG, "serviceResponse = null");
                        dismissDialog();
                    }
                    break;
                // Any outcome except 432 still goes on to request the profile list (result code
                // 416), even when the device list failed or was null.
                case 409: // MSG_GET_DEVICE_LIST
                    SahLog.debug(TAG, "MSG_GET_DEVICE_LIST");
                    CordlessApplication.getInstance().removeThread(deviceListThread);
                    deviceListThread = null;
                    serviceResponse = (WebServiceResponse) msg.obj;
                    if (serviceResponse != null) {
                        if (serviceResponse.getStatus() == 201) {
                            // This is an unchecked cast. The response is assumed to carry
                            // SahEmazeDevice items for this request.
                            List<SahEmazeDevice> list = (List<SahEmazeDevice>) serviceResponse.getArrayList();
                            if (list != null) {
                                // The list is stored application-wide first, because
                                // populateDeviceList reads it from there rather than from this
                                // local variable.
                                CordlessApplication.getInstance().setDevicesList(list);
                                SahLog.debug(TAG, "list size " + list.size());
                                populateDeviceList();
                            }
                        }
                        else if (serviceResponse.getStatus() == 432) {
                            SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
                            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                            genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                            // This break skips the profile-list request below, so a 432 ends the
                            // chain once the loading UI is dismissed.
                            dismissDialog();
                            break;
                        }else {
                            SahLog.debug(TAG, "MSG_GET_DEVICE_LIST ERROR = " + serviceResponse.getStatus());
                        }
                    } else {
                        SahLog.debug(TAG, "serviceResponse = null");
                    }

                    defaultProfileThread = SahRequestsClient.getInstance().newWebfilterProfileListThread(handler,activity);
                    CordlessApplication.getInstance().addThread(defaultProfileThread);
                    defaultProfileThread.start();
                    // The loading UI closes before the profile list result arrives, so case 416
                    // does not dismiss it.
                    dismissDialog();
                    break;
                // On success, one response list is used twice: once as the default profile and
                // once to build the empty profile. A 208 status falls back to the default template
                // request, as in case 414.
                case 416: // MSG_GET_WEBFILTER_PROFILE_DEFAULT
                    CordlessApplication.getInstance().removeThread(defaultProfileThread);
                    defaultProfileThread = null;
                    serviceResponse = (WebServiceResponse) msg.obj;
                    if (serviceResponse != null) {
                        if (serviceResponse.getStatus() == 201) {
                            SahLog.debug(TAG, "MSG_GET_WEBFILTER_PROFILE_DEFAULT STATUS = OK");
                            CordlessApplication.getInstance().setDefaultProfile((List) serviceResponse.getArrayList());
                            CordlessApplication.getInstance().createEmptyProfile((List) serviceResponse.getArrayList());
                        }
                        else if (serviceResponse.getStatus() == 432) {
                            SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
                            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                            genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                        }else if (serviceResponse.getStatus() == 208) {
                            SahLog.debug(TAG, "DEFAULT PROFILE NOT EXISTING");
                            defaultTemplateThread = SahRequestsClient.getInstance().newWebfilterDefaultTemplateThread(handler,activity);
                            CordlessApplication.getInstance().addThread(defaultTemplateThread);
                            defaultTemplateThread.start();
                        }else {
                            SahLog.debug(TAG, "MSG_GET_WEBFILTER_PROFILE_DEFAULT STATUS = KO");
                        }
                    } else {
                        SahLog.debug(TAG, "serviceResponse = null");
                    }
                    break;
                // The template response only sets the default profile. The loading UI is dismissed
                // in every branch, including a null response.
                case 419: // MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE
                    CordlessApplication.getInstance().removeThread(defaultTemplateThread);
                    defaultTemplateThread = null;
                    serviceResponse = (WebServiceResponse) msg.obj;
                    if (serviceResponse != null) {
                        if (serviceResponse.getStatus() == 201) {
                            SahLog.debug(TAG, "MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE STATUS = OK");
                            CordlessApplication.getInstance().setDefaultProfile((List) serviceResponse.getArrayList());
                        }
                        else if (serviceResponse.getStatus() == 432) {
                            SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
                            genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                            genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                        }else {
                            SahLog.e(TAG, "MSG_GET_WEBFILTER_PROFILE_DEFAULT_TEMPLATE STATUS = KO");
                        }
                    } else {
                        SahLog.debug(TAG, "serviceResponse = null");
                    }
                    dismissDialog();
                    break;

                // For the set request, success is 206 rather than 201, and it is only logged. The
                // list is not changed here, because onParentalSwitchChanged has already updated
                // it.
                case 415: // MSG_SET_WEBFILTER_STATUS
                    CordlessApplication.getInstance().removeThread(setWebFilterThread);
                    setWebFilterThread = null;
                    serviceResponse = (WebServiceResponse) msg.obj;
                    if (serviceResponse != null && serviceResponse.getStatus() == 206) {
                        SahLog.debug(TAG, "MSG_SET_WEBFILTER_STATUS STATUS = OK");
                    }
                    else if (serviceResponse != null && serviceResponse.getStatus() == 432) {
                        SahLog.debug(TAG, "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialogSwipe.newInstance(6, "", "");
                        genericDialog.show(activity.getSupportFragmentManager(), "TAG");
                    } else {
                        SahLog.debug(TAG, "MSG_SET_WEBFILTER_STATUS STATUS = KO");
                    }
                    dismissDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Hides the base class's loading UI and closes the progress dialog, found by its tag. Clearing
     * progressDialog lets showProgressDialog create a new one, but this happens only when an
     * activity is attached.
     */
    public void dismissDialog() {
        hideLoading();
        SahLog.debug(TAG, "--------------- dismissDialog");
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(SAFE_PARENTAL_DIALOG_TAG);
            if (fragment != null) {
                ((DialogFragment) fragment).dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * The null check allows one progress dialog at a time. Registering this fragment as the cancel
     * listener makes cancelling the dialog call onCanceled.
     */
    private void showProgressDialog(boolean cancelable) {
        SahLog.debug(TAG, "--------------- showProgressDialog");
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
            progressDialog.setOnCancelListener(this);
            progressDialog.show(activity.getSupportFragmentManager(), SAFE_PARENTAL_DIALOG_TAG);
        }
    }

    /**
     * Interrupts and deregisters each pending read request: status, profile list, template and
     * device list. The set-status request is left running.
     */
    @Override
    public void onCanceled() {
        SahLog.debug(TAG, "onSahFragmentProgressDialogCanceled called");
        if (webFilterStatusThread != null) {
            webFilterStatusThread.interrupt();
            CordlessApplication.getInstance().removeThread(webFilterStatusThread);
            webFilterStatusThread = null;
        }
        if (defaultProfileThread != null) {
            defaultProfileThread.interrupt();
            CordlessApplication.getInstance().removeThread(defaultProfileThread);
            defaultProfileThread = null;
        }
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
        progressDialog = null;
    }

    /**
     * While the loading UI is shown, hides it and cancels the pending requests.
     */
    @Override
    public boolean canHandleActionButton() {
        boolean handled = false;
        if (isLoadingShown()) {
            hideLoading();
            onCanceled();
            // While loading is shown, the base class's answer is inverted. For example, super
            // returning false yields true, so the press counts as handled after the requests are
            // cancelled.
            handled = !super.canHandleActionButton();
        }else {
            handled = super.canHandleActionButton();
        }
        return handled;
    }

    private OnSahParentalControlListener listener;
    private FragmentActivity activity;
    private ListView restrictionList;
    private SahParentalControlRestrictionListAdapter adapter;
    private SahFragmentProgressDialogSwipe progressDialog = null;

    private List<SahEmazeDevice> devices = null;

    /**
     * These request fields are static, so all instances of this fragment share them.
     * deviceListThread below belongs to each instance.
     */
    private static Thread defaultProfileThread = null;
    private static Thread webFilterStatusThread;
    private static Thread defaultTemplateThread = null;
    private static Thread setWebFilterThread = null;

    /**
     * The shared filter state is returned by getParentalSwitch. It is set by the status result and
     * by the switch callback.
     */
    public static Boolean webFilterEnabled = false;

    private Thread deviceListThread = null;

    protected SahGenericFragmentDialogSwipe genericDialog;

    private SahSafeNetTopFragmentSwipe topFragment;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.safe_network_parental_control_label);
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
        return FRAGMENT_TAG;
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.sah_safenet_parental_bottom_fragment;
    }

    /**
     * After a restore, the saved top fragment is reused instead of creating a second one with the
     * description text.
     */
    @Override
    public Fragment createNotificationAreaFragment(Fragment savedFragment) {
        if (savedFragment == null) {
            topFragment = SahSafeNetTopFragmentSwipe
                    .newInstance(getString(R.string.safe_network_parental_control_descrip_label));
        } else {
            topFragment = (SahSafeNetTopFragmentSwipe) savedFragment;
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

    /**
     * Opening the notification area asks the host, not this fragment, to close its dialog.
     */
    @Override
    public void onSlideOpen() {
        listener.dismissDialog();
    }

    @Override
    public String getSectionTitle() {
        return getString(R.string.wifi_section_settings_label);
    }

    /**
     * FRAGMENT_TAG and TAG hold the same text. SAFE_PARENTAL_DIALOG_TAG must match between
     * showProgressDialog and dismissDialog's lookup.
     */
    private static final String FRAGMENT_TAG = "SafeNetParentBottomFrag";
    private static final String TAG = "SafeNetParentBottomFrag";
    private static final String SAFE_PARENTAL_DIALOG_TAG = "SAFE_PARENTAL_DIALOG_TAG";

    /**
     * Turning the filter on with no local devices shows a cancelable progress dialog and fetches
     * the list (code 409, then 416). Turning it on with local devices only rebuilds the adapter.
     * Turning it off empties the list. In all three cases the new state is then sent, and its
     * result comes back as code 415.
     */
    @Override
    public void onParentalSwitchChanged(boolean switched) {
        SahLog.debug(TAG, "onSahSahBlockedContentSwitchClicked switched =  " + switched);
        try {
            if (switched) {
                    webFilterEnabled = true;
                    if (devices == null) {
                        // no devices
                        showProgressDialog(true);
                        deviceListThread = SahRequestsClient.getInstance().newDevListThread(handler);
                        CordlessApplication.getInstance().addThread(deviceListThread);
                        deviceListThread.start();
                    } else {
                        // here we have devices
                        populateDeviceList();
                        // This notifies the adapter that populateDeviceList has just created.
                        adapter.notifyDataSetChanged();
                    }
            } else {
                webFilterEnabled = false;
                showDeviceList(null);
                adapter.notifyDataSetChanged();
            }
            // If a NullPointerException occurs earlier in the block, it is caught below and only
            // logged, and the set request is not sent.
            setWebFilterThread = SahRequestsClient.getInstance().newSetWebfilterStatusThread(handler, webFilterEnabled);
            CordlessApplication.getInstance().addThread(setWebFilterThread);
            setWebFilterThread.start();
        } catch (NullPointerException e) {
            SahLog.e(TAG, "onSahSahBlockedContentSwitchClicked nul pointer " + e.getMessage());
        }
    }

    /**
     * Edit requests open the host's selection with no profile, MAC address or hostname.
     */
    @Override
    public void onEditRequested() {
        listener.onDeviceSelected(null, null, null);
    }

    /**
     * The adapter reads the switch position from the shared static flag.
     */
    @Override
    public boolean getParentalSwitch() {
        return webFilterEnabled;
    }
}
