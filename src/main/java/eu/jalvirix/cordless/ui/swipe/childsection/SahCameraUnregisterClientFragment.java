/*
 * Lists the client hosts registered on one IP camera and lets the user remove one of them.
 * onCreate reads the camera's MAC address from the fragment arguments and loads that camera from
 * the database. onCreateView then calls refresh, which shows a cancelable progress dialog and
 * fetches the hosts on a background task. In edit mode each row shows a remove icon, and tapping
 * it swaps in a confirm button that opens a three-button dialog. Choosing the dialog's first
 * button leads back through onCustomDialogButtonClicked to startUnregister. A successful result
 * drops the matching host from the hosts list, which the fragment and adapter share; editMode and
 * the adapter's selectedPosition decide what each row shows.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxNetworkHost;

import java.util.List;

public class SahCameraUnregisterClientFragment extends BaseFragment implements SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {
    /**
     * onCustomDialogButtonClicked ignores any dialog result whose request code differs from this one.
     */
    private static int dialogRequestCode = 0;
    /**
     * Bundle keys that carry the chosen host's MAC address and user position into the dialog and
     * back to onCustomDialogButtonClicked.
     */
    private static String userMacAddressKey = "BUNDLE_USER_MAC_ADDRESS_KEY";
    private static String userPositionKey = "BUNDLE_USER_POSITION_KEY";
    private SahCameraUnregisterClientAdapter adapter = null;
    private FrameLayout notificationFrame = null;
    private SahFragmentProgressDialogSwipe progressDialog = null;
    private FragmentActivity hostActivity;
    private boolean isPhone;
    private SahDBAdapter dbAdapter;
    private String cameraMacAddress;
    private BaseThread thread = null;
    private IPCameraObject camera;
    /**
     * FetchClientsTask replaces this list and hands the same instance to the adapter, so a removal
     * made by UnregisterTask shows up after notifyDataSetChanged.
     */
    public List<VoxNetworkHost> hosts;
    public ListView listView;
    private boolean editMode = false;

    public class SahCameraUnregisterClientAdapter extends ArrayAdapter<VoxNetworkHost> implements View.OnClickListener {
        private Context context;
        private List<VoxNetworkHost> hosts;
        private String localMacAddress;
        // Row whose remove confirmation is shown, -1 for none
        private int selectedPosition = -1;
        private String tag = "SahCameraUnregisterClientAdapter";

        /**
         * Also sets the fragment's isPhone flag from the isTablet resource, so that flag is set
         * only once hosts have loaded and an adapter exists; getView is its only reader.
         */
        public SahCameraUnregisterClientAdapter(Context context, int resource, List<VoxNetworkHost> hosts, ListView listView) {
            super(context, resource, hosts);
            this.context = context;
            this.hosts = hosts;
            // Read once per adapter; getView compares each host's MAC address to it, ignoring
            // case, to mark the row belonging to this device.
            this.localMacAddress = Util.getWifiMacAddress(context);
            SahCameraUnregisterClientFragment.this.isPhone = !SahCameraUnregisterClientFragment.this.getResources().getBoolean(R.bool.isTablet);
        }

        @Override
        public void onClick(View view) {
            // Both buttons carry their row position as a tag, set in getView. The remove icon only
            // records a position, so at most one row shows its confirm button at a time.
            int id = view.getId();
            if (id == R.id.remove_image_cam) {
                this.selectedPosition = ((Integer) view.getTag()).intValue();
                notifyDataSetChanged();
            } else if (id == R.id.confirm_remove_button) {
                // The host's user position and MAC address travel in the bundle, and the dialog
                // gets dialogRequestCode so that onCustomDialogButtonClicked accepts its result.
                VoxNetworkHost clickedHost = this.hosts.get(((Integer) view.getTag()).intValue());
                Bundle bundle = new Bundle();
                bundle.putInt(SahCameraUnregisterClientFragment.userPositionKey, clickedHost.getCameraUserPosition());
                bundle.putString(SahCameraUnregisterClientFragment.userMacAddressKey, clickedHost.getMacAddress());
                SahCustomFragmentDialogSwipe.newInstanceWithTexts(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_3_BTN, SahCameraUnregisterClientFragment.dialogRequestCode, "CamUnregistClientFrag", bundle, SahCameraUnregisterClientFragment.this.getString(R.string.homecamera_section_settings_unregister_dialog_title), SahCameraUnregisterClientFragment.this.getString(R.string.homecamera_section_settings_unregister_current_user_message, new Object[]{clickedHost.getHostname()}), R.string.homecamera_section_setting_unregister_dialog_unregister, R.string.label_cancel, 0).show(SahCameraUnregisterClientFragment.this.hostActivity.getSupportFragmentManager(), "REMOVE");
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoxNetworkHost host = this.hosts.get(position);
            if (convertView == null) {
                // Listeners are attached only when a view is inflated. A recycled view keeps them,
                // and the row is read from the tag at click time.
                convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.sah_camera_client_host_item, parent, false);
                convertView.findViewById(R.id.remove_image_cam).setOnClickListener(this);
                convertView.findViewById(R.id.confirm_remove_button).setOnClickListener(this);
            }
            RelativeLayout iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout_cam);
            SaHTextView youLayout = (SaHTextView) convertView.findViewById(R.id.you_layout_cam);
            SaHTextView name = (SaHTextView) convertView.findViewById(R.id.host_name_textView_cam);
            LinearLayout removeLayout = (LinearLayout) convertView.findViewById(R.id.remove_layout_cam);
            ImageView removeImage = (ImageView) removeLayout.findViewById(R.id.remove_image_cam);
            LinearLayout confirmLayout = (LinearLayout) convertView.findViewById(R.id.confirm_remove_layout);
            ((SaHTextView) confirmLayout.findViewById(R.id.confirm_remove_button)).setTag(Integer.valueOf(position));
            removeImage.setTag(Integer.valueOf(position));
            SaHTextView macAddressTextView = (SaHTextView) convertView.findViewById(R.id.mac_add_text_view);
            name.setText(host.getHostname());
            macAddressTextView.setText(host.getMacAddress());
            // Each branch sets every visibility explicitly, because a recycled view still carries
            // the state of its previous row.
            if (SahCameraUnregisterClientFragment.this.editMode) {
                // Only phones hide the icon layout in edit mode; on tablets the icon stays as it
                // was.
                if (SahCameraUnregisterClientFragment.this.isPhone) {
                    iconLayout.setVisibility(View.GONE);
                }
                removeLayout.setVisibility(View.VISIBLE);
                if (position == this.selectedPosition) {
                    confirmLayout.setVisibility(View.VISIBLE);
                    removeLayout.setVisibility(View.GONE);
                } else {
                    confirmLayout.setVisibility(View.GONE);
                    removeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                removeLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
                iconLayout.setVisibility(View.VISIBLE);
                // Mark the entry belonging to this device
                if (host.getMacAddress().equalsIgnoreCase(this.localMacAddress)) {
                    youLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the label's space, so names line up with the row marked
                    // as this device.
                    youLayout.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Fetches the camera's hosts on a pool thread and applies them on the UI thread in
     * onPostExecute.
     */
    private class FetchClientsTask extends AsyncTask<Void, Void, List<VoxNetworkHost>> {
        private IPCameraObject camera;

        FetchClientsTask(IPCameraObject camera) {
            this.camera = camera;
        }

        @Override
        protected List<VoxNetworkHost> doInBackground(Void... voids) {
            return IPCameraConnectionClient.getCameraHosts(SahCameraUnregisterClientFragment.this.getActivity(), this.camera);
        }

        @Override
        protected void onPostExecute(List<VoxNetworkHost> result) {
            onHostsLoaded(result);
        }

        protected void onHostsLoaded(List<VoxNetworkHost> hosts) {
            // A result that arrives after the fragment is detached is dropped. Otherwise the
            // progress dialog closes and a new adapter is built, which resets selectedPosition to
            // -1 while editMode keeps its value.
            if (!SahCameraUnregisterClientFragment.this.isDetached()) {
                SahCameraUnregisterClientFragment.this.dismissDialog();
                SahCameraUnregisterClientFragment.this.hosts = hosts;
                SahCameraUnregisterClientFragment.this.adapter = new SahCameraUnregisterClientAdapter(SahCameraUnregisterClientFragment.this.hostActivity, R.layout.sah_camera_client_host_item, SahCameraUnregisterClientFragment.this.hosts, SahCameraUnregisterClientFragment.this.listView);
                SahCameraUnregisterClientFragment.this.listView.setAdapter(SahCameraUnregisterClientFragment.this.adapter);
            }
        }
    }

    /**
     * Sends one host's user position and MAC address to the camera through renameCamera and
     * reports success as a Boolean.
     */
    private class UnregisterTask extends AsyncTask<Void, Void, Boolean> {
        private IPCameraObject camera;
        private String macAddress;
        private int userPosition;

        UnregisterTask(IPCameraObject camera, int userPosition, String macAddress) {
            this.camera = camera;
            this.userPosition = userPosition;
            this.macAddress = macAddress;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return IPCameraConnectionClient.renameCamera(this.camera, this.userPosition, this.macAddress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUnregistered(result);
        }

        protected void onUnregistered(Boolean unregistered) {
            if (!SahCameraUnregisterClientFragment.this.isDetached()) {
                SahCameraUnregisterClientFragment.this.dismissDialog();
                if (unregistered.booleanValue()) {
                    // The row removed is the one whose MAC address was sent to the camera, not the
                    // row selected now. The selection is cleared afterwards.
                    List<VoxNetworkHost> list = SahCameraUnregisterClientFragment.this.hosts;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getMacAddress().equalsIgnoreCase(this.macAddress)) {
                            list.remove(i);
                            break;
                        }
                    }
                    // The adapter exists here, since the confirm button that starts this task is
                    // drawn only by the adapter.
                    adapter.selectedPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Both tasks run on THREAD_POOL_EXECUTOR rather than the default serial executor, so a fetch
     * and an unregister can overlap.
     */
    private void startUnregister(int userPositionToRemove, String macAddress) {
        showProgressDialog(true);
        new UnregisterTask(this.camera, userPositionToRemove, macAddress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept before onCreate runs; onCreate needs it for the database adapter, and both dialogs
        // use its support fragment manager.
        this.hostActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCustomDialogButtonClicked(int requestCode, int buttonPress, Bundle extrasBundle) {
        // Only the first button, labelled unregister, acts. Cancel and any other button fall
        // through with no effect.
        if (dialogRequestCode == requestCode) {
            switch (buttonPress) {
                case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
                    startUnregister(extrasBundle.getInt(userPositionKey), extrasBundle.getString(userMacAddressKey));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refresh runs on every view creation, so each time the view is rebuilt the host list is
        // fetched again.
        View rootView = inflater.inflate(R.layout.sah_network_list_layout, container, false);
        bindViews(rootView);
        refresh();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadCamera depends on dbAdapter, so the database adapter has to be obtained first.
        this.cameraMacAddress = getArguments().getString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS");
        this.dbAdapter = SahDBAdapter.getInstance(this.hostActivity);
        loadCamera();
        super.onCreate(savedInstanceState);
    }

    private void loadCamera() {
        Cursor cursor = null;
        // If there is no database adapter or the query returns no cursor, camera stays null and
        // both tasks are given null.
        if (this.dbAdapter != null) {
            cursor = this.dbAdapter.queryCameraByMac(this.cameraMacAddress);
        }
        if (cursor != null) {
            this.camera = new IPCameraObject(cursor);
            cursor.close();
        }
    }

    private void bindViews(View rootView) {
        // Looked up in the host activity, not in this fragment's own layout.
        this.notificationFrame = (FrameLayout) this.hostActivity.findViewById(R.id.notification_frame);
        this.listView = (ListView) rootView.findViewById(R.id.network_list);
    }

    @Override
    public String getTitle() {
        return getString(R.string.homecamera_section_settings_unregister_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        // Both the menu type and the menu resource follow editMode, so every mode change below is
        // followed by requestActionBarMenuType and requestActionBarMenuResId.
        return this.editMode ? 2 : 1;
    }

    @Override
    public int getMenuResId() {
        return this.editMode ? R.menu.simple_done_menu : R.menu.simple_edit_menu;
    }

    @Override
    public boolean isActionButtonEnabled() {
        // Outside edit mode it only returns false. In edit mode the call itself leaves edit mode
        // and refreshes the menu before returning true.
        if (!this.editMode) {
            return false;
        }
        setDoneMode();
        requestActionBarMenuType();
        requestActionBarMenuResId();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit item returns true; the done item switches to done mode but leaves retValue
        // false.
        boolean retValue = false;
        switch (item.getItemId()) {
            case R.id.menu_item_edit:
                if (this.editMode) {
                    setDoneMode();
                } else {
                    setEditMode();
                }
                requestActionBarMenuType();
                requestActionBarMenuResId();
                retValue = true;
                break;
            case R.id.menu_item_done:
                setDoneMode();
                requestActionBarMenuType();
                requestActionBarMenuResId();
                break;
        }
        return retValue;
    }

    @Override
    public boolean canHandleActionButton() {
        // Back handling takes three steps. Example: in edit mode with row 2 confirming, the first
        // press hides the confirm button, the second leaves edit mode, and the third reaches the
        // base class. The adapter is non-null whenever editMode is true, because setEditMode sets
        // the flag only when an adapter exists.
        if (!this.editMode) {
            // Stops any running thread before the action button is handed back to the base class.
            if (this.thread != null) {
                this.thread.stopRunnable();
            }
            this.thread = null;
            return super.canHandleActionButton();
        } else if (this.adapter.selectedPosition != -1) {
            this.adapter.selectedPosition = -1;
            this.adapter.notifyDataSetChanged();
            return false;
        } else {
            setDoneMode();
            requestActionBarMenuType();
            requestActionBarMenuResId();
            return false;
        }
    }

    @Override
    public void onCanceled() {
        // Cancelling the progress dialog stops only the thread. A fetch or unregister task already
        // started still calls dismissDialog and applies its result when it finishes.
        if (this.thread != null) {
            this.thread.stopRunnable();
        }
        this.thread = null;
    }

    private void showProgressDialog(boolean cancelable) {
        SahLog.debug("CamUnregistClientFrag", "--------------- showProgressDialog");
        // At most one progress dialog at a time: while the field is set, a second call shows
        // nothing, for example refresh during an unregister. dismissDialog clears the field.
        if (this.progressDialog == null) {
            this.progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);
            this.progressDialog.setOnCancelListener(this);
            this.progressDialog.show(this.hostActivity.getSupportFragmentManager(), "CAMERA_UNREGISTER_CLIENT_DIALOG_TAG");
        }
    }

    public void dismissDialog() {
        SahLog.debug("CamUnregistClientFrag", "--------------- dismissDialog");
        if (this.hostActivity != null) {
            // Looks up the dialog by its tag rather than through the field, so any dialog shown
            // under that tag is dismissed.
            DialogFragment dialog = (DialogFragment) this.hostActivity.getSupportFragmentManager().findFragmentByTag("CAMERA_UNREGISTER_CLIENT_DIALOG_TAG");
            if (dialog != null) {
                dialog.dismiss();
            }
            // The field is cleared only when an activity is attached; otherwise later
            // showProgressDialog calls show nothing.
            this.progressDialog = null;
        }
    }

    public void refresh() {
        SahLog.debug("CamUnregistClientFrag", "refresh called");
        showProgressDialog(true);
        new FetchClientsTask(this.camera).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void setDoneMode() {
        SahLog.info("CamUnregistClientFrag", "done mode");
        // Both mode setters do nothing until the first fetch has built an adapter, so edit mode
        // cannot start before the hosts load.
        if (this.adapter != null) {
            this.adapter.selectedPosition = -1;
            this.editMode = false;
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setEditMode() {
        SahLog.info("CamUnregistClientFrag", "edit mode");
        if (this.adapter != null) {
            this.editMode = true;
            this.adapter.notifyDataSetChanged();
        }
    }
}
