/*
 * Draws a network map page inside a swipe container and fills it from data held by the parent
 * SahMyNetworkMainFragment and the CordlessApplication singleton. On view creation, bindViews
 * looks up every view; then refreshContent runs if the parent already has settings, and otherwise
 * the loading placeholder is shown. While the page is resumed, a local broadcast receiver listens
 * for a data-ready action, plus device connect and disconnect actions on models below 3. A device
 * event makes the parent reload its hosts, and a data-ready action redraws the map. Clicks on
 * visible Wi-Fi, guest Wi-Fi, Ethernet and SIP client views are forwarded as section numbers to
 * the host activity.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahMyNetworkMainFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;
import eu.jalvirix.cordless.vox.VoxSettings;

public class SahNetworkMapFragmentSwipe extends SwipePageFragment implements View.OnClickListener {
    private SaHTextView wifiLeftConnDevices;
    private SaHTextView wifiGuestConnDevices;
    private SaHTextView sipClientsConnDevices;
    private SaHTextView usbConnDevices;
    private SaHTextView ethConnDevices;
    private SaHTextView ethNewText;
    private SaHTextView settopboxConnDevices;
    private SaHTextView vikInfoText;
    private SaHTextView adslInfoText;
    /**
     * The wifiRight* fields and wifiRightNew hold the guest Wi-Fi views, bound from the
     * wifi_guest_* ids and wifi_right_new. They are driven by updateGuestWifiSection and by
     * element 0 of the new-devices array.
     */
    private RelativeLayout wifiRightLine;
    private RelativeLayout vikLine;
    private RelativeLayout wifiLeftLine;
    private RelativeLayout ethLine;
    private RelativeLayout usbLine;
    private RelativeLayout sipClientsLine;
    private RelativeLayout sipClients;
    private SaHTextView sipClientsDescr;
    private RelativeLayout wifiLeftInfo;
    private RelativeLayout wifiRightInfo;
    private RelativeLayout sipClientsInfo;
    private RelativeLayout phoneInfo;
    private RelativeLayout usbInfo;
    private RelativeLayout vikInfo;
    private RelativeLayout adslInfo;

    private RelativeLayout ethInfo;
    private RelativeLayout ethNewLayout;
    private RelativeLayout ethDevices;

    private RelativeLayout wifiLeftDevices;
    private RelativeLayout wifiRightDevices;
    private RelativeLayout usbDevices;

    private SaHTextView wifiLeftNew;
    private SaHTextView wifiRightNew;
    private SaHTextView phoneLineNumber;
    private Activity activity;
    private RelativeLayout noDevicesLayout;
    private View rootView;
    private VoxPreferences voxPreferences;
    private ImageView phoneIcon;
    private ImageView voxImage=null;
    private RelativeLayout settopboxInfo;
    private SaHTextView settopboxNewText;
    private RelativeLayout settopboxNew;
    /**
     * Source of the settings, the full host list and the new-devices array used by refreshContent.
     * While it is null, onCreateView shows only the placeholder.
     */
    private SahMyNetworkMainFragment parentContainer;
    private RelativeLayout adslLine;
    private RelativeLayout phoneLine;
    private RelativeLayout phoneLine12;

    private RelativeLayout settopboxLine;
    private RelativeLayout settopboxDevices;

    /**
     * The attached activity, cast in onAttach; onClick sends section numbers to it.
     */
    private OnSahNetworkMapClicked listener;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Receives 1 for Wi-Fi, 2 for Ethernet, 3 for guest Wi-Fi and 4 for SIP clients, as dispatched
     * by onClick.
     */
    public interface OnSahNetworkMapClicked{
        public void onSectionSelected(int id);
    }

    /**
     * Needs to be called before onCreateView for the map to be drawn there, and before any
     * data-ready broadcast, because refreshContent dereferences this field without a check.
     */
    public void setParentContainer(SahMyNetworkMainFragment parent){
    	parentContainer = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onResume() or onPause() runs, since both use it to register and unregister
        // deviceReceiver.
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is stored before the cast so that applyVoxSettings and
        // updateNewDeviceLabels can read resources from it later.
        this.activity = activity;

        try{
            // If the activity does not implement OnSahNetworkMapClicked, the cast fails and is
            // rethrown with a message naming the activity, so attaching fails at once rather than
            // on the first click.
            listener = (OnSahNetworkMapClicked)this.activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implement missing listener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        // Any failure here is only logged, so clearContent() and super.onPause() still run.
        try{
            localBroadcastManager.unregisterReceiver(deviceReceiver);
        } catch (Exception e){
            SahLog.errorWithThrowable(TAG, "Not possible to unregister - ", e);
        }
        // Hides the loading indicator so it is not still showing when the page comes back.
        clearContent();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The registration here is paired with the unregister in onPause, so broadcasts are only
        // handled while the page is resumed.
        try{
            IntentFilter f = new IntentFilter();
            // Device connect and disconnect actions are added only when the model value is below
            // 3; otherwise only the data-ready action reaches the receiver.
            if(VoxDynamicObject.getInstance().getModel()<3){
                f.addAction("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED");
                f.addAction("eu.jalvirix.cordless.service.ACTION_DEVICE_DISCONNECTED");
            }
            f.addAction("eu.jalvirix.cordless.SahMyNetworkMainFragment.DATA_READY");
            localBroadcastManager.registerReceiver(deviceReceiver, f);
        } catch (Exception e){
            SahLog.errorWithThrowable(TAG, "Not possible to register receiver - ", e);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root returned by the superclass is kept in rootView because updateHostSections looks
        // up vox_layout from it on every refresh.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        rootView = v;
        // Needs to exist before bindViews, which reads the colour and the family tag from it.
        voxPreferences = new VoxPreferences(activity);
        bindViews(v);
        // Both the parent and its settings have to be present. With a parent but null settings,
        // the page would otherwise redraw with every settings-driven view hidden, so the loading
        // placeholder is shown until data arrives.
        if(parentContainer!=null && parentContainer.getVoxSettings()!=null){
            refreshContent();
        }else{
            showPlaceholder();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Each group of ids maps to one section number: the Wi-Fi views give 1, Ethernet gives 2,
        // guest Wi-Fi gives 3 and SIP clients give 4. Any other id is ignored.
        switch(v.getId()){
            case R.id.wifi_info:
            case R.id.wifi_left_devices:
            case R.id.wifi_left_info:
                if(listener!=null)
                    listener.onSectionSelected(1);
                break;
            case R.id.wifi_guest_devices:
            case R.id.wifi_guest_info:
                if(listener!=null)
                    listener.onSectionSelected(3);
                break;
            case R.id.eth_info:
            case R.id.eth_devices:
                if(listener!=null)
                    listener.onSectionSelected(2);
                break;
            case R.id.sip_clients_info:
            case R.id.sip_clients:
                if(listener!=null)
                    listener.onSectionSelected(4);
                break;
        }
    }

    /**
     * Actions are matched case-insensitively. A connect or disconnect event makes the parent
     * deselect the current page and fetch the hosts again. A data-ready action redraws the map
     * from the parent's current data.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equalsIgnoreCase("eu.jalvirix.cordless.service.ACTION_NEW_DEVICE_CONNECTED") ||
                    intent.getAction().equalsIgnoreCase("eu.jalvirix.cordless.service.ACTION_DEVICE_DISCONNECTED")){
                SahLog.debug(TAG, "device event received, updating map..");
                if(parentContainer!=null){
                    parentContainer.deselectCurrentPage();
                    parentContainer.getNetworkHosts();
                }
            } else {
                if(action.equalsIgnoreCase("eu.jalvirix.cordless.SahMyNetworkMainFragment.DATA_READY")){
                    refreshContent();
                }
            }
        }
    };

    private final static String TAG = "SahNetworkMapFragment";

    /**
     * Steps run in a fixed order: the loading indicator is hidden, settings-driven views are set,
     * the host sections are drawn, and then the new-device labels are applied. Because the labels
     * come last, their final visibility follows the new-devices array even where a host section
     * with zero hosts has just hidden them.
     */
    private void refreshContent(){
        clearContent();
        VoxSettings voxSettings = parentContainer.getVoxSettings();

        // Null settings take the branch that hides the connection type, phone and mobile-link
        // views.
        applyVoxSettings(voxSettings);

        // Only a null host list counts as empty here. A non-null but empty list still shows
        // vox_layout and hides the no-devices view.
        updateHostSections(parentContainer.getAllHostList()== null);

        /**
         * Call this to show the new devices count per section
         */
        updateNewDeviceLabels(parentContainer.getNewDevicesArray());
    }

    /**
     * Sets the access-line label, the phone-line views and the mobile-link views from the
     * settings. A null argument hides all three groups.
     */
    private void applyVoxSettings(VoxSettings voxSettings){
        if(voxSettings != null) {
            if(voxSettings.isShowAdslIntoMap()){
                String info = "";
                int wanMode = VoxDynamicObject.getInstance().getWanMode();
                // WAN mode 1 to 5 maps to ADSL, FTTC, LTE, VDSL and FTTH. Any other mode leaves
                // info empty, so the access views keep whatever visibility they already had.
                switch (wanMode){
                    case 1:
                        info = "ADSL";
                        break;
                    case 2:
                        info = "FTTC";
                        break;
                    case 3:
                        info = "LTE";
                        break;
                    case 4:
                        info = "VDSL";
                        break;
                    case 5:
                        info = "FTTH";
                        break;
                    default:
                        break;
                }

                if(!TextUtils.isEmpty(info)){
                    adslInfo.setVisibility(View.VISIBLE);
                    adslLine.setVisibility(View.VISIBLE);
                    adslInfoText.setVisibility(View.VISIBLE);
                    // FTTH and VDSL both show the fiber string resource; ADSL, FTTC and LTE are
                    // shown as literal text. For example, mode 4 gives "VDSL", which displays the
                    // fiber label.
                    if(info.equalsIgnoreCase("FTTH") ||
                            info.equalsIgnoreCase("VDSL")){
                        adslInfoText.setText(R.string.my_network_fiber_label);
                    }else {
                        adslInfoText.setText(info);
                    }
                }
            } else{
                adslInfo.setVisibility(View.INVISIBLE);
                adslLine.setVisibility(View.INVISIBLE);
                adslInfoText.setVisibility(View.INVISIBLE);
            }

            // The two-line icon is used only when both line statuses are "UP", the model is at
            // least 3, the market is 1 and a second directory number is set. Otherwise the three
            // phone views follow the first line's status alone. The first line status has to be
            // non-null, because equalsIgnoreCase is called on it.
            if(voxSettings.getLineStatus().equalsIgnoreCase("UP")
                    && voxSettings.getLine2Status().equalsIgnoreCase("UP") && VoxDynamicObject.getInstance().getModel()>=3
                    && VoxDynamicObject.getInstance().getMarket()==1
                    && !TextUtils.isEmpty(voxSettings.getDirectoryNumber2())){
                phoneLine.setVisibility(View.VISIBLE);
                phoneInfo.setVisibility(View.VISIBLE);
                phoneLine12.setVisibility(View.VISIBLE);
                phoneIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.network_map_phoneline_1_2));
            }else{
                phoneLine.setVisibility(voxSettings.getLineStatus().equalsIgnoreCase("UP") ? View.VISIBLE : View.INVISIBLE);
                phoneInfo.setVisibility(voxSettings.getLineStatus().equalsIgnoreCase("UP")? View.VISIBLE : View.INVISIBLE);
                phoneLine12.setVisibility(voxSettings.getLineStatus().equalsIgnoreCase("UP")? View.VISIBLE : View.INVISIBLE);
                phoneIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.network_map_phoneline));
            }

            // Visibility is first set from whether the mobile link is plugged. When it is plugged,
            // the connection type then narrows it: a null type or exactly "NoService"
            // (case-sensitive) hides both views.
            vikInfo.setVisibility(voxSettings.isVikPlugged() ? View.VISIBLE : View.INVISIBLE);
            vikLine.setVisibility(voxSettings.isVikPlugged() ? View.VISIBLE : View.INVISIBLE);


            if(voxSettings.isVikPlugged()) {
                String vikInfoString = voxSettings.getVikConnectionType();

                vikInfo.setVisibility(vikInfoString!=null && !vikInfoString.equals("NoService") ? View.VISIBLE : View.INVISIBLE);
                vikLine.setVisibility(vikInfoString==null || vikInfoString.equals("NoService") ? View.INVISIBLE : View.VISIBLE);

                // GSM or WCDMA shows "3G", any other non-empty type shows "LTE", and a null or
                // empty type shows "3G". For example, "NoService" sets the text to "LTE" while the
                // views stay hidden.
                if(!TextUtils.isEmpty(vikInfoString)){
                    if(vikInfoString.equalsIgnoreCase("GSM")
                            || vikInfoString.equalsIgnoreCase("WCDMA")){
                        vikInfoText.setText("3G");
                    }else{
                        vikInfoText.setText("LTE");
                    }
                }else {
                    vikInfoText.setText("3G");
                }
            }
        }else{
            adslInfo.setVisibility(View.INVISIBLE);
            adslLine.setVisibility(View.INVISIBLE);
            adslInfoText.setVisibility(View.INVISIBLE);

            phoneLine.setVisibility(View.INVISIBLE);
            phoneInfo.setVisibility(View.INVISIBLE);
            phoneLine12.setVisibility(View.INVISIBLE);

            vikInfo.setVisibility(View.INVISIBLE);
            vikLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The array needs at least three entries: index 0 is guest Wi-Fi, 1 is Wi-Fi and 2 is
     * Ethernet. A value of 1 shows "1 " followed by the singular label, and 4 shows "4 " followed
     * by the plural label. Zero sets the label to GONE. For Ethernet, zero hides only the
     * enclosing layout, and ethNewText keeps its own state.
     */
    private void updateNewDeviceLabels(int[] networkNewArray){
        if(networkNewArray[0]!=0){
            SahLog.debug(TAG, "guest_new: "+networkNewArray[0]);

            wifiRightNew.setText("" + networkNewArray[0] + " "
                    + (activity.getResources().getString((networkNewArray[0]==1) ?
                    R.string.my_network_section_one_new_label : R.string.my_network_section_new_label)));
            wifiRightNew.setVisibility(View.VISIBLE);
        }else{
            wifiRightNew.setVisibility(View.GONE);
        }
        if(networkNewArray[1]!=0){
            SahLog.debug(TAG, "wifi_new: "+networkNewArray[1]);
            wifiLeftNew.setText(""+networkNewArray[1]+" "
                    +(activity.getResources().getString((networkNewArray[1]==1)?
                    R.string.my_network_section_one_new_label:R.string.my_network_section_new_label)));
            wifiLeftNew.setVisibility(View.VISIBLE);
        }else{
            wifiLeftNew.setVisibility(View.GONE);
        }
        if(networkNewArray[2]!=0) {
            SahLog.debug(TAG, "eth_new: "+networkNewArray[2]);
            ethNewText.setText("" + networkNewArray[2] + " "
                    + (activity.getResources().getString((networkNewArray[2]==1)?
                    R.string.my_network_section_one_new_label:R.string.my_network_section_new_label)));
            ethNewText.setVisibility(View.VISIBLE);
            ethNewLayout.setVisibility(View.VISIBLE);
        } else{
            ethNewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The vox_layout and no-devices views swap on the flag. Each section is still drawn from the
     * counts kept in CordlessApplication, whatever the flag says.
     */
    private void updateHostSections(boolean isEmptyAllhosts){
        RelativeLayout vox_layout    =(RelativeLayout)rootView.findViewById(R.id.vox_layout);
        vox_layout.setVisibility(isEmptyAllhosts?View.INVISIBLE:View.VISIBLE);
        noDevicesLayout.setVisibility(isEmptyAllhosts?View.VISIBLE:View.INVISIBLE);

        updateWifiSection(CordlessApplication.getInstance().getNumberWifiHosts());
        updateGuestWifiSection(CordlessApplication.getInstance().getNumberGuestWifiHosts());
        updateEthernetSection(CordlessApplication.getInstance().getNumberEthernetHosts());
        updateSettopboxSection(CordlessApplication.getInstance().getNumberSettopboxHosts());
        updateUsbSection(CordlessApplication.getInstance().getNumberUsbHosts());
    }

    /**
     * All six set-top box views are hidden on every call; the count argument is not read.
     */
    private void updateSettopboxSection(int count){
        settopboxLine.setVisibility(View.INVISIBLE);
        settopboxInfo.setVisibility(View.INVISIBLE);
        settopboxDevices.setVisibility(View.INVISIBLE);
        settopboxConnDevices.setVisibility(View.INVISIBLE);
        settopboxNewText.setVisibility(View.INVISIBLE);
        settopboxNew.setVisibility(View.INVISIBLE);
    }

    /**
     * The count is always written as text, but the line, info and devices views show only when it
     * is positive. No click listener is attached here.
     */
    private void updateUsbSection(int count){
        usbConnDevices.setText(""+count);
        usbLine.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        usbInfo.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        usbDevices.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
    }
    private void updateEthernetSection(int count) {
        ethConnDevices.setText(""+count);
        if(count > 0) {
            ethLine.setVisibility(View.VISIBLE);
            ethInfo.setVisibility(View.VISIBLE);
            ethDevices.setVisibility(View.VISIBLE);
        } else {
            ethLine.setVisibility(View.INVISIBLE);
            ethInfo.setVisibility(View.INVISIBLE);
            ethDevices.setVisibility(View.INVISIBLE);
        }

        // This method only ever hides the new-device label: a visible label becomes INVISIBLE when
        // the count is 0, and a hidden label is left as it is.
        if(ethNewText.getVisibility() == View.VISIBLE) {
            ethNewText.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        }

        if(ethNewLayout.getVisibility() == View.VISIBLE) {
            ethNewLayout.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        }

        /* set onclick in case of a visible item */
        if(ethInfo.getVisibility() == View.VISIBLE)
            ethInfo.setOnClickListener(this);

        if(ethDevices.getVisibility() == View.VISIBLE)
            ethDevices.setOnClickListener(this);
    }

    /**
     * Same pattern as Ethernet. For example, a count of 0 shows "0" and hides the line, info,
     * devices and any visible new label, and no listener is attached on that call.
     */
    private void updateWifiSection(int count) {
        wifiLeftConnDevices.setText(""+count);

        wifiLeftLine.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        wifiLeftInfo.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        wifiLeftDevices.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);

        if(wifiLeftNew.getVisibility() == View.VISIBLE) {
            wifiLeftNew.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        }

        /* set onclick in case of a visible item */
        if(wifiLeftInfo.getVisibility() == View.VISIBLE)
            wifiLeftInfo.setOnClickListener(this);

        if(wifiLeftDevices.getVisibility() == View.VISIBLE)
            wifiLeftDevices.setOnClickListener(this);
    }

    /**
     * Guest counterpart of updateWifiSection, using the wifiRight* views bound from the wifi_guest
     * ids.
     */
    private void updateGuestWifiSection(int count) {
        wifiGuestConnDevices.setText(""+count);

        wifiRightLine.setVisibility(count>0 ? View.VISIBLE : View.INVISIBLE);
        wifiRightInfo.setVisibility(count>0 ? View.VISIBLE : View.INVISIBLE);
        wifiRightDevices.setVisibility(count>0 ? View.VISIBLE : View.INVISIBLE);

        if(wifiRightNew.getVisibility() == View.VISIBLE) {
            wifiRightNew.setVisibility(count>0?View.VISIBLE:View.INVISIBLE);
        }

        /* set onclick in case of a visible item */
        if(wifiRightInfo.getVisibility() == View.VISIBLE)
            wifiRightInfo.setOnClickListener(this);

        if(wifiRightDevices.getVisibility() == View.VISIBLE)
            wifiRightDevices.setOnClickListener(this);
    }

    private void bindViews(View v){
        voxImage = (ImageView)v.findViewById(R.id.vox_img);

        // Model 2 and model 3 get their own router image; any other model keeps the image set in
        // the layout.
        switch(VoxDynamicObject.getInstance().getModel()){
            case 2:
                SahLog.debug(TAG, "Setting Vox Image 1 5 in Network Map");
                voxImage.setImageResource(R.drawable.vox1_5);
                break;
            case 3:
                SahLog.debug(TAG, "Setting Vox Image 2 5 in Network Map");
                // A failure while setting the image is only logged, so binding continues and the
                // layout's default image stays.
                try{
                    if(voxPreferences.getVoxColor()==0){
                        voxImage.setImageResource(R.drawable.vox2_5_map_white);
                    }else{
                        voxImage.setImageResource(R.drawable.vox2_5_map_black);
                    }
                }catch (Exception es){
                    es.printStackTrace();
                    SahLog.error(TAG, "Probably not enough memory to change image\n" + es.getMessage());
                }
                break;
        }
        noDevicesLayout = (RelativeLayout)v.findViewById(R.id.no_devices_layout);
        wifiLeftLine = ((RelativeLayout) v.findViewById(R.id.wifi_left_line));
        wifiLeftInfo = ((RelativeLayout) v.findViewById(R.id.wifi_left_info));
        wifiLeftDevices = ((RelativeLayout) v.findViewById(R.id.wifi_left_devices));
        wifiLeftNew = ((SaHTextView) v.findViewById(R.id.wifi_left_new));
        wifiLeftConnDevices = ((SaHTextView) v.findViewById(R.id.wifi_left_conn_devices));

        // The guest Wi-Fi views are stored in the wifiRight* fields; later code refers to them by
        // those names.
        wifiRightLine = ((RelativeLayout) v.findViewById(R.id.wifi_guest_line));
        wifiRightInfo = ((RelativeLayout) v.findViewById(R.id.wifi_guest_info));
        wifiRightDevices = ((RelativeLayout) v.findViewById(R.id.wifi_guest_devices));
        wifiGuestConnDevices = ((SaHTextView) v.findViewById(R.id.wifi_guest_conn_devices));
        wifiRightNew = ((SaHTextView) v.findViewById(R.id.wifi_right_new));

        adslInfo =((RelativeLayout) v.findViewById(R.id.adsl_info));
        adslLine =((RelativeLayout) v.findViewById(R.id.adsl_line));
        adslInfoText =((SaHTextView) v.findViewById(R.id.adsl_info_txt));

        ethLine = ((RelativeLayout) v.findViewById(R.id.eth_line));
        ethInfo = ((RelativeLayout) v.findViewById(R.id.eth_info));
        ethDevices = ((RelativeLayout) v.findViewById(R.id.eth_devices));
        ethConnDevices = ((SaHTextView) v.findViewById(R.id.eth_conn_devices));
        ethNewText = ((SaHTextView) v.findViewById(R.id.eth_new_text));
        ethNewLayout = ((RelativeLayout) v.findViewById(R.id.eth_new));

        settopboxLine = ((RelativeLayout) v.findViewById(R.id.settopbox_line));
        settopboxInfo = ((RelativeLayout) v.findViewById(R.id.settopbox_info));
        settopboxDevices = ((RelativeLayout) v.findViewById(R.id.settopbox_devices));
        settopboxConnDevices = ((SaHTextView) v.findViewById(R.id.settopbox_conn_devices));
        settopboxNewText = ((SaHTextView) v.findViewById(R.id.settopbox_new_text));
        settopboxNew = ((RelativeLayout) v.findViewById(R.id.settopbox_new));

        phoneLine = ((RelativeLayout)v.findViewById(R.id.phone_line));
        phoneInfo = ((RelativeLayout)v.findViewById(R.id.phone_info));
        phoneLine12 = ((RelativeLayout)v.findViewById(R.id.phone_line_1_2));
        phoneIcon   = ((ImageView)v.findViewById(R.id.phone_icon));
        phoneLineNumber = ((SaHTextView)v.findViewById(R.id.phone_line_number));

        usbLine = ((RelativeLayout) v.findViewById(R.id.usb_line));
        usbInfo = ((RelativeLayout) v.findViewById(R.id.usb_info));
        usbDevices = ((RelativeLayout) v.findViewById(R.id.usb_devices));
        usbConnDevices = ((SaHTextView) v.findViewById(R.id.usb_conn_devices));

        sipClientsInfo = ((RelativeLayout) v.findViewById(R.id.sip_clients_info));
        sipClientsLine = ((RelativeLayout) v.findViewById(R.id.sip_clients_line));
        sipClients = ((RelativeLayout) v.findViewById(R.id.sip_clients));
        sipClientsDescr = ((SaHTextView) v.findViewById(R.id.sip_clients_descr));
        sipClientsConnDevices = ((SaHTextView) v.findViewById(R.id.sip_clients_conn_devices));

        vikInfo = ((RelativeLayout) v.findViewById(R.id.vik_info));
        vikLine = ((RelativeLayout) v.findViewById(R.id.vik_line));

        vikInfoText = ((SaHTextView) v.findViewById(R.id.vik_info_txt));

        ((SaHTextView)v.findViewById(R.id.wifi_left_text)).setText(getString(R.string.my_network_section_wifi_devices_label));
        ((SaHTextView)v.findViewById(R.id.sah_text_netmap_wifi_label)).setText(getString(R.string.my_network_section_wifi_devices_label));

        // The tag is compared case-insensitively to "family" and "business" to choose the guest
        // Wi-Fi label, and any other value gets the default label. The tag has to be non-null,
        // because equalsIgnoreCase is called on it.
        if(voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("family")){
            ((SaHTextView)v.findViewById(R.id.wifi_right_text)).setText(getString(R.string.my_network_section_guest_wifi_label_family));
        }else if(voxPreferences.getMyFamilyVoxTag().equalsIgnoreCase("business")){
            ((SaHTextView)v.findViewById(R.id.wifi_right_text)).setText(getString(R.string.my_network_section_guest_wifi_label_business));
        }else{
            ((SaHTextView)v.findViewById(R.id.wifi_right_text)).setText(getString(R.string.my_network_section_guest_wifi_label));
        }


    }

    /**
     * Asks the parent to select the current page; without a parent, only the log line runs.
     */
    public void onEditRequested() {
        SahLog.debug(TAG, "refresh called");
        if(parentContainer!=null){
            parentContainer.selectCurrentPage();
        }
    }

    /**
     * Only hides the loading indicator; it is the counterpart of showPlaceholder, which shows it.
     */
    public void clearContent(){
        hideLoading();
    }

    private void showPlaceholder(){
        showLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item shows the loading indicator first, then asks the parent to select the
        // page. Returning false lets normal menu handling continue.
        if (item.getItemId() == R.id.menu_item_my_network_refresh){
            this.showPlaceholder();
            onEditRequested();
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.my_network_section_network_map_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 0;
    }

    @Override
    public int getMenuResId() {
        return R.menu.in_my_network_menu;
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
        return R.layout.sah_network_map_layout;
    }

    @Override
    public Fragment createNotificationAreaFragment(Fragment currentFragment) {
        // This page has no notification area: it returns null here, and
        // isNotificationAreaAvailable returns false.
        return null;
    }

    @Override
    public boolean isNotificationAreaAvailable() {
        return false;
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
