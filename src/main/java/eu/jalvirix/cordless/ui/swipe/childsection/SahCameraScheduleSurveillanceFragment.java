/*
 * Shows a camera's surveillance schedules in a list and lets the user arm motion detection and
 * add, open, enable, disable and delete schedules. onCreate reads the camera key and armed flag
 * from the fragment arguments and loads the camera row from the database. onCreateView binds the
 * views and, for DLINK cameras, starts a background fetch that fills the inner list adapter. Each
 * network call runs in an AsyncTask that shows one shared progress dialog and dismisses it in
 * onPostExecute. Edit mode is a fragment field that the adapter and the action bar handlers both
 * read, and navigation requests go to the host activity through
 * OnSahCameraScheduleOptionsListener.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialog;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.List;

/**
 * Acts as the click listener for the add and during-times rows, and as the listener for the
 * too-many-schedules dialog and for progress dialog cancellation.
 */
public class SahCameraScheduleSurveillanceFragment extends BaseFragment implements
                                                                        android.view.View.OnClickListener,
                                                                        SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener,
                                                                        SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

    public static final String TAG = SahCameraScheduleSurveillanceFragment.class.getName();

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type, so a
     * host without it fails at attach time.
     */
    public interface OnSahCameraScheduleOptionsListener {
        /**
         * The index passed is the lowest free entry id, computed in onClick before the call.
         */
        void onAddScheduleRequested(IPCameraObject cam,int index);
        void onDuringTimesRequested(IPCameraObject cam);

        void onScheduleSelected(IPCameraObject cam, SahCameraSchedule scheduler);
    }

    /**
     * Request code given to the too-many-schedules dialog and compared in
     * onCustomDialogButtonClicked.
     */
    private static int DIALOG_REQUEST_CODE = 1;

    private OnSahCameraScheduleOptionsListener optionsListener;
    private IPCameraObject camera;
    /**
     * Read from the arguments in onCreate and used by loadCamera as the database lookup key.
     */
    private String cameraMacAddress;
    /**
     * Hosting activity, set in onAttach; several methods cast it to SahMainActSwipe or
     * FragmentActivity to reach its fragment managers.
     */
    private Context context = null;
    private SahDBAdapter dbAdapter;

    private ListView scheduleListView;

    /**
     * Latest list returned by LoadScheduleListTask; the adapter holds the same instance, so a
     * removal here shows in the list after notifyDataSetChanged.
     */
    private List<SahCameraSchedule> schedules;

    private SahCameraSchedulerListAdapter listAdapter;

    /**
     * Non-null while a progress dialog is shown; showProgressDialog only creates one when this is
     * null, so overlapping tasks share a single dialog.
     */
    private SahFragmentProgressDialog progressDialog = null;

    private LinearLayout addScheduleLayout;
    private LinearLayout duringTimesLayout;
    private LinearLayout scheduleFunctionLayout;
    private LinearLayout containerLayout;
    private Switch enabledSwitch;
    /**
     * Seeded from the arguments, flipped by switch touches, then replaced by the result
     * ArmCameraTask reports.
     */
    private boolean armed;

    /**
     * Read by the adapter's getView and by the action bar methods, which pick their menu and back
     * behaviour from it.
     */
    private boolean editMode = false;

    /**
     * Applies an arm state reported by the camera: the switch follows it, and the container is
     * shown with a fresh schedule load when true or hidden when false. Since ArmCameraTask passes
     * its call result here, a call that returns false leaves the list hidden.
     */
    private void setArmed(boolean armed) {
        this.armed = armed;

        if (enabledSwitch != null) {
            enabledSwitch.setChecked(this.armed);
        }

        if (armed) {
            containerLayout.setVisibility(View.VISIBLE);
            loadSchedules();
        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * context is stored before the cast, so it is set even when the host lacks the listener and
     * the rethrown ClassCastException names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            context = activity;
            optionsListener = (OnSahCameraScheduleOptionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    /**
     * Order matters: loadCamera needs both cameraMacAddress and dbAdapter, so it runs only after
     * they are set from the arguments and context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        cameraMacAddress = args.getString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS");
        armed = args.getBoolean("eu.jalvirix.cordless.ARG_CAMERA_ARM");
        dbAdapter = SahDBAdapter.getInstance(context);

        loadCamera();

        setRetainInstance(false);
    }

    /**
     * Any exception while binding or wiring is logged and swallowed, so a partly wired view is
     * still returned. Schedules load here only for DLINK cameras; for other types they load when
     * setArmed(true) runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SahLog.debug(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.sah_camera_add_schedule, container, false);
        try {
            bindViews(rootView);

            if (camera.getCameraType() == IPCameraObject.CameraType.SERCOMM) {
            }
            setupListeners();
            if (camera.getCameraType() == IPCameraObject.CameraType.DLINK) {
                loadSchedules();
            }

            scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // In edit mode row taps are ignored, leaving clicks to the row's remove and
                    // confirm controls instead of opening the schedule.
                    if (!editMode) {
                        SahCameraSchedule scheduler = listAdapter.getSchedule(position);
                        optionsListener.onScheduleSelected(camera, scheduler);
                    }
                }
            });

        } catch (Exception e) {
            SahLog.error(TAG, "onCreateView exception e = " + e.getMessage());
        }
        return rootView;
    }

    /**
     * If there is no adapter or no cursor, camera stays null, and the calls on it in onCreateView
     * then throw into that method's catch block.
     */
    private void loadCamera() {
        Cursor cursor = null;

        if (dbAdapter != null) {
            cursor = dbAdapter.queryCameraByMac(cameraMacAddress);
        }
        if (cursor != null) {
            camera = new IPCameraObject(cursor);
            cursor.close();
        }
    }

    /**
     * The container is forced visible whatever the armed state, and scheduleFunctionLayout is
     * always hidden. Unlike containerLayout, scheduleFunctionLayout is dereferenced without a null
     * check, so the layout must contain it.
     */
    private void bindViews(View rootView) {
        scheduleListView = (ListView) rootView.findViewById(R.id.scheduleList);

        addScheduleLayout =
            (LinearLayout) rootView.findViewById(R.id.add_schedule_layout);
        duringTimesLayout =
            (LinearLayout) rootView.findViewById(R.id.during_times_layout);
        scheduleFunctionLayout =
            (LinearLayout) rootView.findViewById(R.id.schedule_function_layout);
        containerLayout =
            (LinearLayout) rootView.findViewById(R.id.container_layout);

        if (camera.getCameraType() == IPCameraObject.CameraType.SERCOMM) {
        }

        if (containerLayout != null) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        scheduleFunctionLayout.setVisibility(View.GONE);
    }


    /**
     * Each view is null-checked, so listeners are wired only for views present in the layout.
     */
    private void setupListeners() {
        if (addScheduleLayout != null) {
            addScheduleLayout.setOnClickListener(this);
        }
        if (duringTimesLayout != null) {
            duringTimesLayout.setOnClickListener(this);
        }
        if (enabledSwitch != null) {
            enabledSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // On finger up the switch flips locally and the container follows at once,
                    // before the camera answers; setArmed later replaces this with the reported
                    // state.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        boolean oldState = enabledSwitch.isChecked();
                        armed = !oldState;
                        enabledSwitch.setChecked(armed);

                        containerLayout.setVisibility(armed ? View.VISIBLE : View.GONE);

                        showProgressDialog();

                        new ArmCameraTask(!enabledSwitch.isChecked()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // Returning true consumes every touch event, so the switch never toggles
                    // itself on top of the manual setChecked above.
                    return true;
                }
            });
        }
    }

    /**
     * Calls setCameraMotionEnabled off the UI thread; onPostExecute hands the Boolean it returns
     * to setArmed, so the screen ends in whatever state the call reports.
     */
    private class ArmCameraTask extends AsyncTask<Void, Void, Boolean> {
        private boolean armed;

        ArmCameraTask(boolean armed) {
            this.armed = armed;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return IPCameraConnectionClient.setCameraMotionEnabled(camera, armed);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            setArmed(result);

            dismissProgressDialog();
        }
    }

    /**
     * Runs on the thread pool executor, so it can overlap other tasks that share the progress
     * dialog.
     */
    private void loadSchedules() {
        SahLog.debug(TAG, "startGetCamSchedThread");
        showProgressDialog();

        new LoadScheduleListTask(camera,2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadScheduleListTask extends AsyncTask<Void, Void, List<SahCameraSchedule>> {
        private IPCameraObject camera;
        private int scheduleType;

        LoadScheduleListTask(IPCameraObject camera, int scheduleType) {
            this.camera = camera;
            this.scheduleType = scheduleType;
        }

        @Override
        protected List<SahCameraSchedule> doInBackground(Void... params) {
            return IPCameraConnectionClient.getCameraSchedules(camera,scheduleType);
        }

        /**
         * The dialog is dismissed first in every case. A null result keeps the previous list and
         * adapter; a non-null one replaces both with a new adapter built on that list.
         */
        @Override
        protected void onPostExecute(final List<SahCameraSchedule> result) {
            dismissProgressDialog();

            if (result != null) {
                schedules = result;
                listAdapter = new SahCameraSchedulerListAdapter(context, R.layout.sah_camera_add_schedule_list_item, schedules, scheduleListView);
                scheduleListView.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Called from the adapter's confirm-remove click with the entry id of the row being deleted.
     */
    public void removeSchedule(int scheduleId) {
        SahLog.debug(TAG, "removeCamSchedule");
        showProgressDialog();

        new RemoveScheduleTask(camera, scheduleId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class RemoveScheduleTask extends AsyncTask<Void, Void, Boolean> {
        private IPCameraObject camera;
        private int entryId;

        RemoveScheduleTask(IPCameraObject camera, int entryId) {
            this.camera = camera;
            this.entryId = entryId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return IPCameraConnectionClient.applyCameraSchedule(camera, entryId);
        }

        /**
         * On success the schedule removed is the one at selectedPosition, which the remove tap set
         * before confirm could be shown. The selection is then reset to -1. On failure the list is
         * left unchanged.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            dismissProgressDialog();

            if (listAdapter != null && result) {
                if (schedules != null) {
                    schedules.remove(listAdapter.selectedPosition);
                }
                listAdapter.selectedPosition = -1;
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.homecamera_section_surveillance_label);
    }

    /**
     * The button type follows editMode; requestActionBarMenuType is called after each mode switch
     * so this is read again.
     */
    @Override
    public int getActionBarMenuBtnType() {
        return editMode ? 2 : 1;
    }

    /**
     * Edit mode shows the done menu, and normal mode shows the edit menu.
     */
    @Override
    public int getMenuResId() {
        return editMode ? R.menu.simple_done_menu : R.menu.simple_edit_menu;
    }


    /**
     * In edit mode the press leaves edit mode, refreshes the action bar and reports true as
     * handled; otherwise false.
     */
    @Override
    public boolean isActionButtonEnabled() {
        boolean result = false;
        if (editMode) {
            enterDoneMode();

            requestActionBarMenuType();
            requestActionBarMenuResId();
            result = true;
        }
        return result;
    }

    /**
     * Only the schedule edit item is retitled, to the done label in edit mode and the edit label
     * otherwise; menus without it are left alone.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu) {
        MenuItem editMenuItem = menu.findItem(R.id.menu_item_cam_sched_edit);

        if (editMenuItem != null) {
            if (editMode) {
                editMenuItem.setTitle(R.string.menu_item_done);
            } else {
                editMenuItem.setTitle(R.string.phone_section_edit_label);
            }
        }
    }

    /**
     * The edit item toggles the mode and returns true. The done item always leaves edit mode but
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_item_edit) {
            if (editMode) {
                enterDoneMode();
            } else {
                enterEditMode();
            }
            requestActionBarMenuType();
            requestActionBarMenuResId();
            result = true;
        } else if (itemId == R.id.menu_item_done) {
            enterDoneMode();

            requestActionBarMenuType();
            requestActionBarMenuResId();
        }
        return result;
    }

    /**
     * Outside edit mode the base class decides. In edit mode a first press only clears a pending
     * delete confirmation, and a second leaves edit mode; both return false. listAdapter is
     * non-null here because enterEditMode only sets editMode once an adapter exists.
     */
    @Override
    public boolean canHandleActionButton() {
        boolean result = false;
        if (!editMode) {
            result = super.canHandleActionButton();
        } else {
            if (listAdapter.selectedPosition != -1) {
                listAdapter.selectedPosition = -1;
                listAdapter.notifyDataSetChanged();
            } else {
                enterDoneMode();

                requestActionBarMenuType();
                requestActionBarMenuResId();
            }
        }
        return result;
    }

    /**
     * class <i>SahCameraSchedulerListAdapter</i>.
     */
    public class SahCameraSchedulerListAdapter extends ArrayAdapter implements View.OnClickListener {

        /**
         * Same list instance as the fragment's schedules field.
         */
        private List<SahCameraSchedule> schedules;
        /**
         * Row whose delete confirmation is shown, or -1 for none; a switch tap also sets it.
         */
        private int selectedPosition = -1;
        private Context context;
        /**
         * Found by TAG in the activity's support fragment manager; when it is null a
         * confirm-remove tap does nothing.
         */
        private SahCameraScheduleSurveillanceFragment fragment;
        private String everydayLabel;
        private String weekdaysLabel;
        private String weekendsLabel;

        /**
         * Returns the schedule itself rather than the base adapter's element.
         */
        @Override
        public Object getItem(int position) {
            return getSchedule(position);
        }

        public SahCameraSchedulerListAdapter(Context context, int resource, List<SahCameraSchedule> objects, ListView listView) {
            super(context, resource, objects);
            this.context = context;
            this.schedules = objects;
            fragment = (SahCameraScheduleSurveillanceFragment) ((SahMainActSwipe) this.context).getSupportFragmentManager().findFragmentByTag(TAG);

            everydayLabel = this.context.getResources().getString(R.string.wifi_everyday);
            weekdaysLabel = this.context.getResources().getString(R.string.wifi_weekdays);
            weekendsLabel = this.context.getResources().getString(R.string.wifi_weekends);
        }

        /**
         * A new row view is inflated only when none is recycled, and its three click targets are
         * wired to this adapter once. Each bind rewrites the text, switch, icon and position tags,
         * then sets visibility from editMode. In edit mode the icon and switch are hidden, and the
         * selected row shows confirm in place of remove. In normal mode the remove controls are
         * hidden, and the switch is made visible only for DLINK cameras.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.sah_camera_add_schedule_list_item, parent, false);
                convertView.findViewById(R.id.remove_layout_cam).setOnClickListener(this);
                convertView.findViewById(R.id.confirm_remove_layout).setOnClickListener(this);
                convertView.findViewById(R.id.switch1).setOnClickListener(this);
            }

            ImageView scheduleTypeImage = (ImageView) convertView.findViewById(R.id.schedule_type_image);
            LinearLayout removeLayoutCam = (LinearLayout) convertView.findViewById(R.id.remove_layout_cam);
            LinearLayout confirmRemoveLayout = (LinearLayout) convertView.findViewById(R.id.confirm_remove_layout);
            SaHTextView scheduleNameDays = (SaHTextView) convertView.findViewById(R.id.schedule_name_days);
            SaHTextView scheduleHours = (SaHTextView) convertView.findViewById(R.id.schedule_hours);
            Switch aSwitch = (Switch) convertView.findViewById(R.id.switch1);

            String daysStr = getScheduleDaysText(position);
            String hoursStr = getScheduleHours(position);
            boolean enabled = isScheduleEnabled(position);

            scheduleNameDays.setText(daysStr);
            scheduleHours.setText(hoursStr);
            aSwitch.setChecked(enabled);

            int imageRes = getScheduleIconRes(position);
            scheduleTypeImage.setImageResource(imageRes);

            // Every row shares one click listener, so the position stored in these tags is how
            // onClick finds the schedule.
            confirmRemoveLayout.setTag(position);
            removeLayoutCam.setTag(position);
            aSwitch.setTag(position);

            if (editMode) {
                scheduleTypeImage.setVisibility(View.GONE);
                removeLayoutCam.setVisibility(View.VISIBLE);
                if (position == selectedPosition) {
                    confirmRemoveLayout.setVisibility(View.VISIBLE);
                    removeLayoutCam.setVisibility(View.GONE);
                } else {
                    confirmRemoveLayout.setVisibility(View.GONE);
                    removeLayoutCam.setVisibility(View.VISIBLE);
                }

                if(aSwitch != null) {
                    aSwitch.setVisibility(View.GONE);
                }
            } else {
                scheduleTypeImage.setVisibility(View.VISIBLE);
                removeLayoutCam.setVisibility(View.GONE);
                confirmRemoveLayout.setVisibility(View.GONE);
                if(camera.getCameraType() == IPCameraObject.CameraType.DLINK) {
                    aSwitch.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * A first tap on remove marks the row and rebinds it to show confirm, and the confirm tap
         * asks the fragment to delete that entry. A switch tap sends the inverse of the stored
         * enabled flag; the model changes only when SetScheduleEnabledTask succeeds.
         */
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.confirm_remove_layout) {
                int position = (Integer) view.getTag();
                if (fragment != null) {
                    fragment.removeSchedule(getSchedule(position).getEntryId());
                }
            } else if (viewId == R.id.remove_layout_cam) {
                int position = (Integer) view.getTag();
                selectedPosition = position;
                notifyDataSetChanged();
            } else if (viewId == R.id.switch1) {
                int position = (Integer) view.getTag();
                selectedPosition = position;

                boolean enabled = !getSchedule(position).isScheduleEnabled();

                // Unlike the confirm branch, fragment is not null-checked here.
                fragment.toggleSchedule(enabled,getSchedule(position));
            }
        }

        public SahCameraSchedule getSchedule(int position) {
            return schedules.get(position);
        }

        /**
         * Writes the outer fragment's field, since editMode belongs to the fragment and not to the
         * adapter.
         */
        public void setEditMode(boolean editState) {
            editMode = editState;
        }

        /**
         * A NullPointerException from the schedule lookup or the call yields false.
         */
        private boolean isScheduleEnabled(int position) {
            boolean result = false;
            try {
                result = getSchedule(position).isScheduleEnabled();
            } catch (NullPointerException ex) {
                //do nothing
            }
            return result;
        }

        /**
         * Builds "start - end" from the schedule, or an empty string if a NullPointerException is
         * thrown.
         */
        private String getScheduleHours(int position) {
            String hours = "";

            try {
                hours = getSchedule(position).getStart() + " - " + getSchedule(position).getEnd();
            } catch (NullPointerException ex) {
                //do nothing
            }
            return hours;
        }

        /**
         * MOTION and SOUND get their own icons, and any other detection value gets the combined
         * icon.
         */
        private int getScheduleIconRes(int position) {
            int imgRes;
            switch(getSchedule(position).getDetection()) {
                case MOTION:
                    imgRes = R.drawable.iconbox_motion_grey;

                    break;
                case SOUND:
                    imgRes = R.drawable.iconbox_sound_event;
                    break;
                default:
                    imgRes = R.drawable.iconbox_motion_audio;
            }

            return imgRes;
        }

        /**
         * Day codes 1 to 7 append Sunday to Saturday, while 8, 9 and 10 replace everything built
         * so far with the weekdays, everyday or weekends label. For rules [2, 9] the string
         * becomes "Monday, " and is then replaced by the everyday label, with no comma after it
         * because it is the last rule. Any exception, such as a null rule list, gives an empty
         * string.
         */
        private String getScheduleDaysText(int position) {
            String daysStr = "";

            try {
                List<SahCameraScheduleRule> rules = getSchedule(position).getRuleList();

                for (int i = 0; i < rules.size(); i++) {
                    switch (rules.get(i).getDay()) {
                        case 1: {
                            daysStr += context.getResources().getString(R.string.homecamera_sched_sunday);
                            break;
                        }
                        case 2: {
                            daysStr += context.getResources().getString(R.string.homecamera_sched_monday);
                            break;
                        }
                        case 3: {
                            daysStr += context.getResources().getString(R.string.homecamera_sched_tuesday);
                            break;
                        }
                        case 4: {
                            daysStr += context.getResources().getString(R.string.homecamera_sched_wednesday);
                            break;
                        }
                        case 5: {
                            daysStr += context.getResources().getString(R.string.homecamera_sched_thursday);
                            break;
                        }
                        case 6: {
                            daysStr += context.getResources().getString(R.string.homecamera_sched_friday);
                            break;
                        }
                        case 7: {
                            daysStr += context.getResources().getString(R.string.homecamera_sched_saturday);
                            break;
                        }
                        case 8: {
                            daysStr = weekdaysLabel;
                            break;
                        }
                        case 9: {
                            daysStr = everydayLabel;
                            break;
                        }
                        case 10: {
                            daysStr = weekendsLabel;
                            break;
                        }
                        default:
                            break;
                    }
                    // The separator goes after every rule but the last, including codes that add
                    // no text, so rules [2, 0] give "Monday, ".
                    if (i < rules.size() - 1) {
                        daysStr += ", ";
                    }
                }
            } catch (Exception ex) {
                SahLog.error("SahCameraSchedulerListAdapter", "getNameDays exception " + ex.getMessage() + " position = " + position);
                daysStr = "";
            }
            return daysStr;
        }
    }

    /**
     * The during-times row forwards straight to the host. The add row caps schedules at 2 for
     * DLINK and 7 for SERCOMM; for any other type the cap is 0, so a loaded list, even an empty
     * one, always shows the limit dialog. When schedules is still null, no limit is checked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.during_times_layout: {
                optionsListener.onDuringTimesRequested(camera);
                break;
            }
            case R.id.add_schedule_layout: {
                int maxScheduleCount = 0;

                IPCameraObject.CameraType cameraType = camera.getCameraType();
                if (cameraType == IPCameraObject.CameraType.DLINK) {
                    maxScheduleCount = 2;
                } else if (cameraType == IPCameraObject.CameraType.SERCOMM) {
                    maxScheduleCount = 7;
                }

                // For example, a SERCOMM camera with 7 loaded schedules gets the dialog and no add
                // request.
                if(schedules != null && schedules.size() >= maxScheduleCount) {
                    SahCustomFragmentDialogSwipe dialogFragment = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, DIALOG_REQUEST_CODE,
                        TAG, null, R.string.homecamera_sched_too_much_sched_title, R.string.homecamera_sched_too_much_sched_message,
                            R.string.ok, 0, 0);
                    dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "TOO_MUCH_SCHEDULED_EVENT");
                } else {
                    // The index passed is the lowest free 1-based entry id (the list is sorted by
                    // entry id): with only entry 2 left it is 1. With two schedules the limit
                    // dialog is shown instead.
                    int entryId = 1;
                    for (int i = 0; schedules != null && i < schedules.size() && schedules.get(i).getEntryId() == entryId; i++) entryId++;
                    optionsListener.onAddScheduleRequested(camera, entryId);
                }
                break;
            }
        }
    }

    /**
     * Unlike the other tasks, this uses execute(), so it runs on AsyncTask's default serial
     * executor.
     */
    private void toggleSchedule(boolean enabled, SahCameraSchedule scheduler) {
        new SetScheduleEnabledTask(enabled,scheduler,camera).execute();
    }

    /**
     * Shows the shared progress dialog before the call. On success it stores the new flag in the
     * schedule and invalidates the list so the rows redraw; on failure the model keeps its old
     * flag.
     */
    private class SetScheduleEnabledTask extends AsyncTask<Void, Void, Boolean> {
        private boolean enabled;
        private SahCameraSchedule schedule;
        private IPCameraObject camera;

        SetScheduleEnabledTask(boolean enabled, SahCameraSchedule schedule, IPCameraObject cam) {
            this.enabled = enabled;
            this.schedule = schedule;
            this.camera = cam;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return IPCameraConnectionClient.changeCameraScheduleStatus(camera, schedule.getEntryId(),enabled);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            dismissProgressDialog();

            if (result) {
                schedule.setIsScheduleEnabled(enabled);
                listAdapter.notifyDataSetInvalidated();
            }

        }
    }

    @Override
    public void onCustomDialogButtonClicked(int dialogFragmentId, int resultCode, Bundle args) {
        if (DIALOG_REQUEST_CODE == dialogFragmentId) {
        }
    }

    /**
     * With no adapter this does nothing, and editMode keeps its value. Otherwise it clears any
     * pending delete confirmation before leaving edit mode.
     */
    public void enterDoneMode() {
        SahLog.info(TAG, "done mode");
        if (listAdapter != null) {
            listAdapter.selectedPosition = -1;
            editMode = false;
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCanceled() {

    }

    /**
     * Edit mode is entered only when an adapter exists, which canHandleActionButton relies on when
     * it reads listAdapter.
     */
    public void enterEditMode() {
        SahLog.info(TAG, "edit mode");
        if (listAdapter != null) {
            editMode = true;
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shown through the platform fragment manager under a fixed tag, which dismissProgressDialog
     * uses to find it.
     */
    private void showProgressDialog() {
        SahLog.debug(TAG, "--------------- showProgressDialog");
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialog.newInstance();
            progressDialog.show(((SahMainActSwipe) context).getFragmentManager(), "CAMERA_SCHEDULE_DIALOG_TAG");
        }
    }

    /**
     * The dialog is found by its tag, not through the field, and the field is cleared, so the next
     * show creates a new one. Because tasks share the dialog, the first task to finish dismisses
     * it for all of them.
     */
    private void dismissProgressDialog() {
        SahLog.debug(TAG, "--------------- dismissDialog");
        if (context != null) {
            Fragment frag = ((SahMainActSwipe)context).getFragmentManager().findFragmentByTag("CAMERA_SCHEDULE_DIALOG_TAG");
            if (frag != null) {
                ((DialogFragment) frag).dismiss();
            }
            progressDialog = null;
        }
    }

}
