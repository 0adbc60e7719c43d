/*
 * Shows the details of one network device, taken from the fragment arguments, and lets the user go
 * on to beamforming, parental control, timelock or editing, or unblock a removed device. Taps on
 * the parental and timelock rows either open their main pages through the host callbacks or, with
 * safe network enabled, start a status request thread and show a cancelable progress dialog. Each
 * request thread is given messageHandler. Its cases may chain a device-list fetch, then look the
 * device up by MAC and pass its profile type to the host. Most argument, thread and dialog fields
 * are static, so every instance of this fragment shares them. The pending flags tie a list reply
 * to the lookup that asked for it, and onCanceled interrupts whatever is still running.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahEmazeDevice;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahGenericFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.BlockedDevice;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.List;

public class SahNetworkDeviceInfoFragmentSwipe extends BaseFragment
        implements View.OnClickListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled
{
    /**
     * Implemented by the host activity, which onAttach casts to this type. Every way out of this
     * screen goes through it: the profile-selected calls after a MAC lookup, the main-page calls
     * when no lookup is needed, beamforming on a row tap, and onEditDevice with a copy of the
     * arguments.
     */
    public interface OnNetworkDeviceInfoCallbacks
    {
        void onParentalProfileSelected(String webProfileType, String macAddress, String hostname,
                boolean userRegisteredToEmaze);

        void onTimelockProfileSelected(String timelockProfileTyp, String macAddress,
                String hostname, boolean userRegisteredToEmaze);

        void openParentalControlMainPage();

        void openBeamformingPage();
        
        void openTimelockControlMainPage();

        void onEditDevice(Bundle currentDeviceInfo);
    }

    private static final String LOG_TAG = "SahNetworkDevInfoFrag";

    /**
     * Static, so shared by every instance. It is written by resolveTimelockProfile just before
     * being passed to onTimelockProfileSelected.
     */
    private static String timelockProfileType;

    // thread handlers
    private Handler messageHandler = new Handler() {
        // A Handler built with no arguments runs on the looper of the thread that constructed it,
        // so the UI work in each branch happens there. Every case except the block-list one starts
        // by unregistering and clearing the thread field it answers for, so onCanceled will not
        // interrupt a request that has already replied.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            // Reply for deviceListThread, which only the 414 and 425 branches start. The pending
            // flags say which lookup asked for the list, and parental wins if both are set. The
            // list is stored in CordlessApplication only when a flag is set. After onCanceled
            // clears both flags, a late reply just updates devices and dismisses the dialog.
            case 409:
                SahLog.debug(LOG_TAG, "MSG_GET_DEVICE_LIST");
                CordlessApplication.getInstance().unregisterThread(deviceListThread);
                deviceListThread = null;
                WebServiceResponse serviceResponse = (WebServiceResponse) msg.obj;
                if (serviceResponse != null) {

                    // Only status 201 reads the list. A null list skips both lookups, but the
                    // dialog is still dismissed below.
                    if (serviceResponse.getStatus() == 201) {
                        devices = (List<SahEmazeDevice>) serviceResponse
                                .getArrayList();

                        if(devices !=null){
                            // The flag is cleared before the lookup so that a second list reply
                            // cannot run the same lookup again.
                            if (pendingParentalLoad){
                                pendingParentalLoad = false;

                                CordlessApplication.getInstance().setDevicesList(
                                        devices);

                                SahLog.debug(LOG_TAG, "list size "
                                        + devices.size());

                                resolveWebProfile();
                            }
                            else if(pendingTimelockLoad){
                                pendingTimelockLoad = false;

                                CordlessApplication.getInstance().setDevicesList(
                                        devices);

                                SahLog.debug(LOG_TAG, "list size "
                                        + devices.size());

                                resolveTimelockProfile();
                            }
                        }


                    }

                    else if (serviceResponse.getStatus() == 432) {
                        SahLog.debug(LOG_TAG,
                                "pop up to alert user a new app must be downloaded");
                        // Status 432 shows the generic dialog of type 6 with empty texts. The 414,
                        // 408 and 425 branches build the same dialog.
                        genericDialog = SahGenericFragmentDialogSwipe
                                .newInstance(
                                        6,
                                        "", "");
                        genericDialog.show(
                                hostActivity.getSupportFragmentManager(),
                                "TAG");
                    }

                    else {
                        SahLog.debug(LOG_TAG,
                                "MSG_GET_REG_STATUS ERROR = "
                                        + serviceResponse.getStatus());

                    }
                }
                else {
                    SahLog.debug(LOG_TAG, "serviceResponse = null");
                }
                // Reached after every outcome of this reply, including the one where a resolve
                // method has just called the host.
                dismissDialog();
                break;

            // Reply for parentalThread. With status 201 the payload is unboxed as a Boolean, so it
            // must be a non-null Boolean. True needs the device list: a cached non-empty list is
            // resolved at once; otherwise a list fetch starts and the progress dialog stays up
            // until the 409 case dismisses it. False, or status 208, skips the lookup and opens
            // the parental main page.
            case 414:
                CordlessApplication.getInstance().unregisterThread(parentalThread);
                parentalThread = null;
                serviceResponse = (WebServiceResponse) msg.obj;
                if (serviceResponse != null) {

                    if (serviceResponse.getStatus() == 201) {
                        SahLog.debug(LOG_TAG,
                                "MSG_GET_WEBFILTER_STATUS  = OK");

                        if ((Boolean) serviceResponse.getObject()) {
                            SahLog.debug(LOG_TAG,
                                    "MSG_GET_WEBFILTER_STATUS status true");
                            if (CordlessApplication.getInstance().getDevicesList() != null
                                    && !CordlessApplication.getInstance()
                                    .getDevicesList().isEmpty()) {
                                SahLog.debug(
                                        LOG_TAG,
                                        "MSG_GET_WEBFILTER_STATUS Device List NOT NULL: populate view");
                                devices = CordlessApplication.getInstance()
                                        .getDevicesList();
                                resolveWebProfile();
                                dismissDialog();

                            }
                            else {
                                SahLog.debug(LOG_TAG,
                                        "MSG_GET_WEBFILTER_STATUS Device List NULL: retrieve it");

                                // The new thread gets messageHandler, and the 409 case unregisters
                                // it and reads its reply. It is registered with the application
                                // before it starts.
                                deviceListThread = SahRequestsClient.getInstance().newDevListThread(
                                        messageHandler);

                                CordlessApplication.getInstance()
                                        .registerThread(deviceListThread);
                                deviceListThread.start();
                                // Setting the flag after start is enough, because the reply is
                                // queued on this same handler and can only be handled once this
                                // branch has returned to the looper.
                                pendingParentalLoad = true;
                            }

                        }
                        else {
                            SahLog.debug(LOG_TAG,
                                    "MSG_GET_WEBFILTER_STATUS status false");

                            dismissDialog();
                            openParentalControlPage();
                        }
                    }
                    else if (serviceResponse.getStatus() == 432) {
                        SahLog.debug(LOG_TAG,
                                "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialogSwipe
                                .newInstance(
                                        6,
                                        "", "");
                        genericDialog.show(
                                hostActivity.getSupportFragmentManager(),
                                "TAG");
                        dismissDialog();
                    }
                    else if(serviceResponse.getStatus() == 208)
                    {
                        SahLog.debug(LOG_TAG,
                                "MSG_GET_WEBFILTER_STATUS  = KO DEFAULT_PROFILE_NOT_EXISTING not handled here");
                        dismissDialog();
                        openParentalControlPage();
                    }

                    else {

                        SahLog.debug(LOG_TAG,
                                "MSG_GET_WEBFILTER_STATUS  = KO");
                        dismissDialog();
                        // Any status not matched above ends here, with the dialog dismissed and a
                        // connection-error toast.
                        Toast.makeText(hostActivity,
                                R.string.connection_error,
                                Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    SahLog.debug(LOG_TAG, "serviceResponse = null");
                    dismissDialog();
                }
                break;

            // Reply for getTokenThread. Only status 432 has a visible effect; the other statuses
            // are logged, and every path dismisses the dialog.
            case 408:
                CordlessApplication.getInstance().unregisterThread(getTokenThread);
                getTokenThread = null;
                serviceResponse = (WebServiceResponse) msg.obj;

                if (serviceResponse.getStatus() == 201) {

                    SahLog.debug(LOG_TAG, "MSG_GET_TOKEN OK");

                }
                else if (serviceResponse.getStatus() == 432) {
                    SahLog.debug(LOG_TAG,
                            "pop up to alert user a new app must be downloaded");
                    genericDialog = SahGenericFragmentDialogSwipe
                            .newInstance(
                                    6,
                                    "", "");
                    genericDialog.show(
                            hostActivity.getSupportFragmentManager(),
                            "TAG");
                }
                else {
                    SahLog.debug(LOG_TAG, "MSG_GET_TOKEN KO");
                }

                dismissDialog();
                break;
            // Reply for timelockThread. It mirrors the 414 case, using pendingTimelockLoad and
            // resolveTimelockProfile. There is no branch for status 208, so that status ends in
            // the connection-error toast.
            case 425:
                CordlessApplication.getInstance().unregisterThread(timelockThread);
                timelockThread = null;
                serviceResponse = (WebServiceResponse) msg.obj;
                if (serviceResponse != null) {
                    if (serviceResponse.getStatus() == 201)
                    {
                        SahLog.debug(LOG_TAG, "MSG_GET_TIMELOCK_STATUS  = OK");
                        if ((Boolean) serviceResponse.getObject())
                        {
                            SahLog.debug(LOG_TAG, "MSG_GET_TIMELOCK_STATUS status true");
                            if ((CordlessApplication.getInstance().getDevicesList() != null ) && 
                            (!CordlessApplication.getInstance().getDevicesList().isEmpty())   ) {
                                SahLog.debug( LOG_TAG,  "MSG_GET_TIMELOCK_STATUS Device List NOT NULL: populate view");
                                devices = CordlessApplication.getInstance().getDevicesList();
                                resolveTimelockProfile();

                                dismissDialog();
                            }
                            else {
                                SahLog.debug(LOG_TAG, "MSG_GET_TIMELOCK_STATUS Device List NULL: retrieve it");

                                deviceListThread = SahRequestsClient.getInstance().newDevListThread(
                                        messageHandler);
                                CordlessApplication.getInstance()
                                        .registerThread(deviceListThread);
                                deviceListThread.start();
                                // Set after start for the same reason as pendingParentalLoad in
                                // the parental branch.
                                pendingTimelockLoad = true;
                            }
                        }
                        else
                        {
                            SahLog.debug(LOG_TAG, "MSG_GET_TIMELOCK_STATUS status false");
                            dismissDialog();
                            openTimelockControlPage();
                        }
                    }
                    else if (serviceResponse.getStatus() == 432) {
                        SahLog.debug(LOG_TAG,
                                "pop up to alert user a new app must be downloaded");
                        genericDialog = SahGenericFragmentDialogSwipe
                                .newInstance(
                                        6,
                                        "", "");
                        genericDialog.show(
                                hostActivity.getSupportFragmentManager(),
                                "TAG");
                        dismissDialog();
                    }
                    else
                    {
                        SahLog.debug(LOG_TAG, "MSG_GET_TIMELOCK_STATUS  = KO");
                        dismissDialog();
                        Toast.makeText(hostActivity, R.string.connection_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {  
                    SahLog.debug(LOG_TAG, "serviceResponse = null");
                    dismissDialog();
                }
                break;
            // Reply for the block-list update started in onOptionsItemSelected. msg.obj is a
            // Boolean result, or null when no result came back. On true, the device's own icon
            // replaces the disconnected one and isRemoved is cleared, which changes the menu that
            // getMenuResId returns.
            case 452:

                if (msg.obj != null)
                {
                    // The cast unboxes the Boolean, so a true result is compared by value, not by
                    // reference.
                    if ((Boolean) msg.obj == true) {
                        SahLog.debug(LOG_TAG, "MSG_BLOCK_LIST_DONE returned true");
                        deviceImage.setImageResource(deviceImageRes);
                        isRemoved = false;

                    }
                    else {
                        SahLog.debug(LOG_TAG, "MSG_BLOCK_LIST_DONE returned false");
                    }
                }
                else
                {
                    SahLog.debug(LOG_TAG, "MSG_BLOCK_LIST_DONE didn't return");

                    // A one-button error dialog built with errorDialogId and LOG_TAG. Only a null
                    // result shows it; a false result is just logged.
                    SahCustomFragmentDialogSwipe rowId = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, errorDialogId,
                                                                                                  LOG_TAG ,null,
                                                                                                  R.string.error,
                                                                                                  R.string.call_sett_alert_onerror,
                                                                                                  R.string.ok, 0, 0);
                    rowId.show(hostActivity.getSupportFragmentManager(), "guest_top_UK_generic_error");    

                }
                // Runs for every outcome. After a successful unblock, getMenuResId now returns
                // in_device_info_menu instead of the removed-device menu.
                requestActionBarMenuResId();
                // Cleared whatever the result, so onPause() has nothing left to cancel once the reply
                // has arrived.
                blockListThread = null;
                dismissDialog();
                SahLog.debug(LOG_TAG, "Block list updated");

                break;
            }

        }
    };


    /**
     * Set in onAttach and not cleared in onDetach. It supplies the fragment manager for dialogs,
     * the context for toasts and the preferences.
     */
    private FragmentActivity hostActivity;
    /**
     * Null between onDetach and the next onAttach. The resolve and open methods check it before
     * calling the host, so replies arriving after detach go nowhere.
     */
    private OnNetworkDeviceInfoCallbacks callbacks;
    /**
     * The list the MAC lookups scan. It is filled either from CordlessApplication's cached list or
     * from a 201 reply in the 409 case. Being static, it outlives any single instance.
     */
    protected static List<SahEmazeDevice> devices;

    // arguments keys
    public static String hostnameKey = "hostname";
    /**
     * Keys of the arguments Bundle read in onCreateView. A copy of that same Bundle is what
     * onEditDevice receives.
     */
    public static String freqBandKey ="freq_band";
    public static String signalKey = "signal";
    public static String ipAddressKey = "ipaddress";

    public static String macKey = "mac";
    public static String typeKey = "type";
    
    public static String deviceTypeKey = "devicetype";


    public static String vendorKey = "vendor";
    public static String imageResKey = "imageres";
    public static String beamformingKey ="beamforming";
    public static String lastSeenKey ="lastseen";
    public static String isRemovedKey = "isremoved";
    public static String internalNumberKey = "internalNumber";
    public static String externalNumberKey = "externalNumber";
    public static String appNameKey = "appName";

    // views
    private SaHTextView deviceNameView = null;
    private SaHTextView freqBandLabel;
    private SaHTextView wifiSignalLabel;
    private SaHTextView ipAddressLabel;
    private SaHTextView macAddressLabel;
    private LinearLayout parentalLayout = null;
    private LinearLayout internalNumberLayout = null;
    private LinearLayout externalNumberLayout = null;
    private LinearLayout appNameLayout = null;
    private LinearLayout timelockLayout = null;
    private LinearLayout beamformingLayout = null;
    private SaHTextView bandText = null;
    private SaHTextView ipText = null;
    private SaHTextView macText = null;
    private SaHTextView vendorText = null;
    private SaHTextView lastSeenText = null;
    private SaHTextView internalNumberText = null;
    private SaHTextView externalNumberText = null;
    private SaHTextView appNameText = null;
    private ImageView signalImage = null;
    private ImageView deviceImage = null;

    // arguments
    private static String deviceName = null;
    /**
     * Static copies of the arguments, overwritten by each onCreateView and shared by all
     * instances. onDestroyView resets only some of them.
     */
    private static String freqBand = null;
    private static String ipAddress = null;
    private static String macAddress = null; // aka mac
    private static String vendor = null;
    private static String lastSeen = null;
    private static String internalNumber = null;
    private static String externalNumber = null;
    private static String appName = null;
    private static String webProfileType = null;
    private static int signalLevel = 0;
    private static int deviceTypeCode = 0;
    private static int deviceTypeId = 0;
    private static int deviceImageRes = 0;
    private static boolean beamformingSupported = false;
    /**
     * An instance field, unlike the other arguments. True selects the disconnected icon and the
     * removed-device menu, and makes the edit item unblock the device instead of editing it.
     */
    private boolean isRemoved = false;

    private LinearLayout freqBandLayout = null;
    private LinearLayout signalLayout = null;
    private LinearLayout ipAddressLayout = null;
    private LinearLayout lastSeenLayout = null;

    // threads
    private static Thread timelockThread = null;
    /**
     * Static so that onCanceled reaches whichever request is running. Each thread is registered
     * with CordlessApplication when it starts, and unregistered either when its reply arrives or
     * on cancel.
     */
    private static Thread getTokenThread = null;
    private static Thread deviceListThread = null;
    private static Thread parentalThread = null;
    /** Dialogue de progression */
    private static SahFragmentProgressDialogSwipe progressDialog = null;
    /** generic Dialogue */
    private SahGenericFragmentDialogSwipe genericDialog = null;
    /**
     * Returned by VoxClient.updateBlockList. It is cancelled in onPause and cleared when the 452
     * reply arrives.
     */
    private BaseThread blockListThread = null;
    /**
     * Set when a device-list fetch starts on behalf of the parental or timelock lookup. The 409
     * case consumes it to pick the resolve method, and onCanceled clears both flags.
     */
    private static boolean pendingParentalLoad=false;
    private static boolean pendingTimelockLoad=false;
    private static int  errorDialogId      = 406;


    /**
     * Keeps the activity for later use and requires it to implement OnNetworkDeviceInfoCallbacks.
     * If it does not, a ClassCastException naming the activity is thrown before super.onAttach
     * runs.
     */
    @Override
    public void onAttach(Activity activity)
    {
        this.hostActivity = (FragmentActivity) activity;

        try
        {
            callbacks = (OnNetworkDeviceInfoCallbacks) activity;

        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement" + " missing listener"
            );
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        // Cleared so that the handler's lookups and page openings cannot reach a host that is
        // gone.
        callbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.device_info, container, false);

        // bindViews must run first, because setupClickListeners and every step below use the
        // fields it fills.
        bindViews(rootView);
        setupClickListeners();

        // Retrieving arguments
        final Bundle bundle = getArguments();
        // Bundle getters give null for a missing string, 0 for a missing int and false for a
        // missing boolean. getArguments() must not be null here.
        deviceName = bundle.getString(hostnameKey);
        freqBand = bundle.getString(freqBandKey);
        signalLevel = bundle.getInt(signalKey);
        ipAddress = bundle.getString(ipAddressKey);
        macAddress = bundle.getString(macKey);
        deviceTypeCode = bundle.getInt(typeKey);
        deviceTypeId = bundle.getInt(deviceTypeKey);
        vendor = bundle.getString(vendorKey);
        deviceImageRes = bundle.getInt(imageResKey);
        beamformingSupported = bundle.getBoolean(beamformingKey);
        lastSeen = bundle.getString(lastSeenKey);
        isRemoved = bundle.getBoolean(isRemovedKey);
        internalNumber = bundle.getString(internalNumberKey);
        externalNumber = bundle.getString(externalNumberKey);
        appName = bundle.getString(appNameKey);

        // Each of the three optional rows is made visible only when its value was supplied.
        // Otherwise it keeps its inflated visibility.
        if (internalNumber != null )
        {
            internalNumberLayout.setVisibility(View.VISIBLE);
            internalNumberText.setText(internalNumber);
        }

        if (externalNumber != null )
        {
            externalNumberLayout.setVisibility(View.VISIBLE);
            externalNumberText.setText(externalNumber);
        }

        if (appName != null )
        {
            appNameLayout.setVisibility(View.VISIBLE);
            appNameText.setText(appName);
        }

        // Filtering out views that does not need to be there
        if (isRemoved)
        {
            // A removed device shows the disconnected icon. The 452 reply switches it back to
            // deviceImageRes after a successful unblock.
            deviceImage.setImageResource(R.drawable.network_list_iconbox_disconnected);
        }
        else
        {
            deviceImage.setImageResource(deviceImageRes);
        }

        deviceNameView.setText(deviceName);
        // The beamforming row needs both a model value of at least 3 and the beamforming argument.
        // For example, model 3 with beamforming false hides it, and model 2 with beamforming true
        // also hides it.
        if ((VoxDynamicObject.getInstance().getModel() >= 3) && beamformingSupported)
            beamformingLayout.setVisibility(View.VISIBLE);
        else
            beamformingLayout.setVisibility(View.GONE);


        if (deviceTypeId == 3)
        {
            // Later steps only hide rows or set texts, so these rows stay hidden whatever freqBand
            // or ipAddress hold.
            freqBandLayout.setVisibility(View.GONE);
            signalLayout.setVisibility(View.GONE);
        }

        // For devices not currently connected and known
        if (ipAddress == null)
        {
            // In place of its band, signal and IP rows, a device with a null address shows the
            // last-seen row. The freqBand check below still runs, but it can only write into or
            // hide the band row already hidden here.
            freqBandLayout.setVisibility(View.GONE);
            signalLayout.setVisibility(View.GONE);
            ipAddressLayout.setVisibility(View.GONE);
            lastSeenLayout.setVisibility(View.VISIBLE);
            lastSeenText.setText(lastSeen);
        }

        // Checked in order, so a value containing both tokens shows 2.4Ghz. A value such as "5G"
        // shows 5Ghz, and a value with neither token hides the row. freqBand must not be null at
        // this point.
        if (freqBand.contains("2G"))
        {
            bandText.setText("2.4Ghz");
        }

        else if (freqBand.contains("5G"))
        {
            bandText.setText("5Ghz");
        }

        else
            freqBandLayout.setVisibility(View.GONE);

        ipText.setText(ipAddress);
        macText.setText(macAddress);
        vendorText.setText(vendor);

        // Levels 3 and 4 give the good icon, and 1 and 2 the poor one. Every other value,
        // including the 0 a missing key yields, gives the full icon.
        switch (signalLevel)
        {
        case 3:
        case 4:
            signalImage.setImageResource(R.drawable.network_list_wifi_signal_good);
            break;

        case 1:
        case 2:
            signalImage.setImageResource(R.drawable.network_list_wifi_signal_poor);
            break;

        default:
            signalImage.setImageResource(R.drawable.network_list_wifi_signal_full);

        }
        
        // Opco 3 relabels the beamforming row. The text view is looked up here because bindViews
        // does not keep it in a field.
        if (VoxDynamicObject.getInstance().getOpco() == 3)
        {            
            SaHTextView beamformingText;
            beamformingText = (SaHTextView)rootView.findViewById(R.id.sah_text_beamforming);            
            beamformingText.setText(R.string.my_network_beamforming_wifi_label);
        }

        return rootView;

    }

    /**
     * Only the six string statics are reset. The int and boolean ones, the phone numbers, the app
     * name and the profile types keep their values until something overwrites them.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        deviceName = null;
        freqBand = null;
        ipAddress = null;
        macAddress = null;
        vendor = null;
        lastSeen = null;
    }

    /**
     * Looks up every view the fragment uses, sets the four row labels from resources, and hides
     * the parental and timelock rows. Nothing in this class makes those two rows visible again.
     */
    private void bindViews(View rootView)
    {
        deviceNameView = (SaHTextView) rootView.findViewById(R.id.device_name);
        parentalLayout = (LinearLayout) rootView.findViewById(R.id.parental_control);

        internalNumberLayout = (LinearLayout) rootView.findViewById(R.id.internal_number_layout);
        // The number and app-name texts are found inside their own rows, so each row layout must
        // contain its text id.
        internalNumberText = (SaHTextView) internalNumberLayout.findViewById(R.id.device_info_internal_number_text);
        externalNumberLayout = (LinearLayout) rootView.findViewById(R.id.external_number_layout);
        externalNumberText = (SaHTextView) externalNumberLayout.findViewById(R.id.device_info_external_number_text);
        appNameLayout = (LinearLayout) rootView.findViewById(R.id.app_name_layout);
        appNameText = (SaHTextView) appNameLayout.findViewById(R.id.device_info_app_name_text);


        timelockLayout = (LinearLayout) rootView.findViewById(R.id.timelock);

        freqBandLabel = (SaHTextView) rootView.findViewById(R.id.frequency_band_labelText);
        wifiSignalLabel = (SaHTextView) rootView.findViewById(R.id.wifi_signal_strenght_labelText);
        ipAddressLabel = (SaHTextView) rootView.findViewById(R.id.ip_address_labelText);
        macAddressLabel = (SaHTextView) rootView.findViewById(R.id.mac_address_labelText);
        freqBandLabel.setText(R.string.my_network_freq_band_label);
        wifiSignalLabel.setText(R.string.my_network_wifi_signal_strength_label);
        ipAddressLabel.setText(R.string.my_network_section_ip_addr_label);
        macAddressLabel.setText(R.string.my_network_section_mac_addr_label);

        parentalLayout.setVisibility(View.GONE);
        timelockLayout.setVisibility(View.GONE);

        beamformingLayout = (LinearLayout) rootView.findViewById(R.id.beamforming_wifi);
        bandText = (SaHTextView) rootView.findViewById(R.id.bandtext);
        ipText = (SaHTextView) rootView.findViewById(R.id.iptext);
        signalImage = (ImageView) rootView.findViewById(R.id.signalimage);
        deviceImage = (ImageView) rootView.findViewById(R.id.deviceimage);
        macText = (SaHTextView) rootView.findViewById(R.id.mac_adress);
        vendorText = (SaHTextView) rootView.findViewById(R.id.vendor);
        lastSeenText = (SaHTextView) rootView.findViewById(R.id.last_seen_text);

        freqBandLayout = (LinearLayout) rootView.findViewById(R.id.frequency_band);
        signalLayout = (LinearLayout) rootView.findViewById(R.id.wifi_signal_strenght);
        ipAddressLayout = (LinearLayout) rootView.findViewById(R.id.ip_address);
        lastSeenLayout = (LinearLayout) rootView.findViewById(R.id.last_seen);
    }

    /**
     * Cancels a block-list update still running when the fragment pauses. The static request
     * threads are left alone here and are stopped only through onCanceled.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (blockListThread != null)
        {
            blockListThread.cancel();
            blockListThread = null;
        }
    }

    private void setupClickListeners()
    {
        beamformingLayout.setOnClickListener(this);
        parentalLayout.setOnClickListener(this);
        timelockLayout.setOnClickListener(this);
    }

    /**
     * Scans devices for the first entry whose MAC equals macAddress, ignoring case; for example
     * "AA:BB:CC:00:11:22" matches "aa:bb:cc:00:11:22". It stores that entry's web profile type.
     * With no match it only logs, so no host callback happens and the caller's dismissDialog is
     * the only visible result.
     */
    private void resolveWebProfile()
    {
        final String LOG_METHOD = "getDeviceProfileType";
        SahLog.debug(LOG_TAG, LOG_METHOD + " looking for mac address " + macAddress);
        boolean isResolved = false;
        for (SahEmazeDevice currentDevice : devices)
        {
            if (currentDevice.getMacAddr().compareToIgnoreCase(macAddress) == 0)
            {
                SahLog.debug(LOG_TAG, "current mac = " + currentDevice.getMacAddr());
                SahLog.debug(LOG_TAG, "mac address : " + macAddress + " has profile type = "
                        + currentDevice.getWebProfileProfType());
                isResolved = true;
                webProfileType = currentDevice.getWebProfileProfType();
                break;
            }

        }
        if (!isResolved)
        {
            SahLog.e(LOG_TAG, " mac address not found in the device list");
        }
        else
        {
            VoxPreferences voxPreferences = new VoxPreferences(hostActivity);
            // The last argument is false only when safe network is enabled, both the registration
            // and PIN checks pass and callbacks is set. In every other case it is true, and the
            // call is then made only if callbacks is non-null.
            if (voxPreferences.isSafeNetworkEnabled() && SahRequestsClient.getRegStatus(hostActivity)
                    && SahRequestsClient.isSafeNetworkPinValid(hostActivity) && callbacks != null)
            {
                SahLog.debug(LOG_TAG, "user registered to emaze");
                callbacks.onParentalProfileSelected(webProfileType, macAddress, deviceName, false);
            }
            else
            {
                SahLog.debug(LOG_TAG, "user not registered to emaze");
                if (callbacks != null)
                {
                    callbacks.onParentalProfileSelected(webProfileType, macAddress, deviceName, true);
                }
            }
        }
    }

    /**
     * Same lookup as resolveWebProfile, but it reads the timelock profile type into the static
     * field. It reports through onTimelockProfileSelected, using the same rule for the last
     * argument.
     */
    private void resolveTimelockProfile()
    {
        final String LOG_METHOD = "getTimelockProfileType";

        SahLog.debug(LOG_TAG, LOG_METHOD + " looking for mac address " + macAddress);
        boolean isResolved = false;
        for (SahEmazeDevice currentDevice : devices)
        {
            if (currentDevice.getMacAddr().compareToIgnoreCase(macAddress) == 0)
            {
                SahLog.debug(LOG_TAG, "current mac = " + currentDevice.getMacAddr());
                SahLog.debug(LOG_TAG, "mac address : " + macAddress + " has profile type = "
                        + currentDevice.getTimelockProfType());
                isResolved = true;

                timelockProfileType = currentDevice.getTimelockProfType();
                break;
            }

        }
        if (!isResolved)
        {
            SahLog.e(LOG_TAG, " mac address not found in the device list");
        }
        else
        {
            VoxPreferences voxPreferences = new VoxPreferences(hostActivity);
            if (voxPreferences.isSafeNetworkEnabled() && SahRequestsClient.getRegStatus(hostActivity)
                    && SahRequestsClient.isSafeNetworkPinValid(hostActivity) && callbacks != null)
            {
                SahLog.debug(LOG_TAG, "user registered to emaze");
                callbacks.onTimelockProfileSelected(timelockProfileType, macAddress, deviceName, false);
            }
            else
            {
                SahLog.debug(LOG_TAG, "user not registered to emaze");
                if (callbacks != null)
                {
                    callbacks.onTimelockProfileSelected(timelockProfileType, macAddress, deviceName, true);
                }
            }
        }
    }


    /**
     * Starts the web-filter status request and shows a cancelable progress dialog. The reply is
     * handled in the 414 case, which may chain a device-list fetch before the lookup.
     */
    private void startParentalControlThread()
    {
        SahLog.debug(LOG_TAG, "startParentalControlThread");
        parentalThread = SahRequestsClient.getInstance().newWebfilterStatusThread(messageHandler);
        CordlessApplication.getInstance().registerThread(parentalThread);
        parentalThread.start();
        showProgressDialog(true);
    }

    /**
     * Timelock counterpart of startParentalControlThread. Its reply is handled in the 425 case.
     */
    private void startTimelockControlThread()
    {
        SahLog.debug(LOG_TAG, "startTimelockControlThread");
        timelockThread = SahRequestsClient.getInstance().newTimelockStatusThread(messageHandler);
        CordlessApplication.getInstance().registerThread(timelockThread);
        timelockThread.start();
        showProgressDialog(true);
    }


    /**
     * Used when no per-device profile is needed: safe network is off, the status payload is false,
     * or the status is 208.
     */
    private void openParentalControlPage()
    {
        SahLog.debug(LOG_TAG, "goToParentalControlMainPage");
        if (callbacks != null)
        {
            callbacks.openParentalControlMainPage();
        }
    }

    private void openTimelockControlPage()
    {
        SahLog.debug(LOG_TAG, "goToTimelockControlMainPage");
        if (callbacks != null)
        {
            callbacks.openTimelockControlMainPage();
        }
    }

    /**
     * Dismisses by fragment tag rather than through progressDialog, so it still finds the dialog
     * after the field was reset. Clearing the field lets the next showProgressDialog create a new
     * one. Without a host activity it does nothing, and the field is left as it is.
     */
    public void dismissDialog()
    {

        SahLog.debug(LOG_TAG, "--------------- dismissDialog");
        if (hostActivity != null) {
            Fragment frag =hostActivity.getSupportFragmentManager()
                    .findFragmentByTag("NETWORK_DEVICE_INFO_DIALOG_TAG");

            if (frag != null)
            {
                ((DialogFragment) frag).dismiss();
            }

            progressDialog = null;
        }
    }

    /**
     * This method is used to show progress dialog.
     *
     * @param cancelable whether the dialog can be cancelled
     */
    private void showProgressDialog(boolean cancelable)
    {

        // Only one dialog exists at a time: while progressDialog is set, further calls do nothing.
        // The tag used here is the one dismissDialog searches for, and this fragment is notified
        // through onCanceled when the user cancels.
        SahLog.debug(LOG_TAG, "--------------- showProgressDialog");

        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe
                    .newInstanceWithCancelable(cancelable);
            progressDialog.setOnCancelListener(this);

            progressDialog.show(
                    hostActivity.getSupportFragmentManager(),
                    "NETWORK_DEVICE_INFO_DIALOG_TAG");
        }
    }


    /**
     * Routes taps on the three rows. Parental and timelock go straight to their main pages when
     * safe network is disabled; otherwise they first start a status request.
     */
    @Override
    public void onClick(View v)
    {
        if ((beamformingLayout).equals(v))
        {
            callbacks.openBeamformingPage();
            
        }
        else if ((parentalLayout).equals(v))
        {
            SahLog.debug(LOG_TAG, "click on parentalcontrol");

            VoxPreferences voxPreferences = VoxPreferences
                    .getInstance(hostActivity);
            if (!voxPreferences.isSafeNetworkEnabled())
            {
                openParentalControlPage();
            }
            else
            {
                startParentalControlThread();
            }
        }
        else if ((timelockLayout).equals(v))
        {
            SahLog.debug(LOG_TAG, "click timelock");
            VoxPreferences voxPreferences = VoxPreferences
                    .getInstance(hostActivity);
            if (!voxPreferences.isSafeNetworkEnabled())
            {
                openTimelockControlPage();
            }
            else
            {
                startTimelockControlThread();
            }

        }

    }

    /**
     * Called when the user cancels the progress dialog. Interrupts and unregisters every request
     * thread still set, and clears the pending flags so a list reply that still arrives will not
     * run a lookup. Only the dialog field is reset here, so the next request can show a new
     * dialog.
     */
    @Override
    public void onCanceled()
    {
        SahLog.debug(LOG_TAG, "onSahFragmentProgressDialogCanceled called");
        // stop thread
        if (getTokenThread != null) {
            getTokenThread.interrupt();
            CordlessApplication.getInstance().unregisterThread(getTokenThread);
            getTokenThread = null;
        }
        if (parentalThread != null) {
            parentalThread.interrupt();
            CordlessApplication.getInstance().unregisterThread(parentalThread);
            parentalThread = null;
        }
        if (timelockThread != null) {
            timelockThread.interrupt();
            CordlessApplication.getInstance().unregisterThread(timelockThread);
            timelockThread = null;
        }
        if (deviceListThread != null) {
            deviceListThread.interrupt();
            CordlessApplication.getInstance().unregisterThread(deviceListThread);
            deviceListThread = null;
        }
        pendingParentalLoad = false;
        pendingTimelockLoad = false;
        progressDialog = null;

    }


    @Override
    public boolean isActionButtonEnabled()
    {
        return false;
    }


    /**
     * The edit item either unblocks a removed device or opens editing. Unblocking updates the
     * application's block list, shows the progress dialog and starts the update, whose reply
     * arrives in the 452 case. Editing passes a copy of the arguments, so entries the host adds or
     * replaces do not change this fragment's Bundle. Returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_item_edit_device)
        {
            if (isRemoved)
            {
                BlockedDevice toUnBlock = new BlockedDevice(macAddress);
                CordlessApplication.getInstance().unblockDevice(toUnBlock);

                VoxClient voxClient = VoxClient.getInstance();
                showProgressDialog(true);
                blockListThread = voxClient.updateBlockList(messageHandler);
            }
            else
            {
                Bundle arguments = new Bundle(getArguments());
                callbacks.onEditDevice(arguments);
            }
        }
        return false;
    }


    @Override
    public String getTitle()
    {
        return getString(R.string.my_network_section_device_info_label);
    }


    @Override
    public int getActionBarMenuBtnType()
    {
        return 1;
    }

    /**
     * Chosen from isRemoved each time it is asked for, so clearing isRemoved after an unblock
     * switches to in_device_info_menu.
     */
    @Override
    public int getMenuResId()
    {
        return isRemoved ? R.menu.in_device_removed_info_menu : R.menu.in_device_info_menu;

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Both menu resources must contain menu_item_edit_device, or findItem returns null and the
        // call below fails when opco is 2.
        MenuItem editAction = menu.findItem(R.id.menu_item_edit_device);
        if (VoxDynamicObject.getInstance().getOpco() == 2)
        {
            editAction.setVisible(false);
        }
    }


}
