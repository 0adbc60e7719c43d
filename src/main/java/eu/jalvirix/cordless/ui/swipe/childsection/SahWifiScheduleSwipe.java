/*
 * Shows the Wi-Fi schedules read from the gateway, with a switch that turns scheduling on or off
 * and an edit mode for removing entries. Each request runs on a thread from SahRequestsClient, and
 * its reply comes back as a message to the handler, which fills the adapter, the switch and the
 * preferences. onResume starts a GET unless edit mode is on. A removal PUTs the list without the
 * chosen entry and drops that entry from the adapter only when the reply succeeds. pendingSchedule
 * and pendingEnabledState carry what was asked over to the reply, and every completed change
 * republishes the list to CordlessApplication.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahCiscoWifiSchedule;
import eu.jalvirix.cordless.async.SahCiscoWifiScheduleList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.smartathome.ui.SahWifiSchedulerListAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SahWifiScheduleSwipe extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, and replaced by a new instance on every onCreateView, so it always wraps the most
     * recent context.
     */
    private static VoxPreferences voxPreferences;

    /**
     * While true, the add and enable rows are hidden, the edit menu is shown, and onResume does
     * not reload the list.
     */
    private boolean editMode = false;
    private ImageView addButton;
    private ListView scheduleListView;
    private Switch enableSwitch;
    private SaHTextView emptyView;
    private TextView addScheduleText;
    private LinearLayout addScheduleLayout;
    private LinearLayout enableLayout;
    /**
     * The host activity; onAttach rejects a host that does not implement the interface.
     */
    private OnSahWifiAddScheduleListener listener;
    /**
     * Non-null while a dialog shown by this fragment is up, which stops showProgressDialog from
     * stacking a second one.
     */
    private SahFragmentProgressDialogSwipe progressDialog = null;
    private SahWifiSchedulerListAdapter adapter;
    /**
     * The host activity, cast to FragmentActivity whenever a dialog must be shown or found.
     */
    private Context context = null;

    /**
     * The schedule that a removal request leaves out; the PUT success reply removes this same
     * object from the adapter.
     */
    private static SahCiscoWifiSchedule pendingSchedule = null;
    /**
     * -1 until a GET reply arrives, then the server's value: 0 shows the switch checked and 1
     * unchecked. It is static, so it outlives this fragment instance.
     */
    private static int schedEnabled = -1;
    /**
     * The state requested from the server; a success reply copies it onto the switch and a failure
     * resets it to the switch's current state.
     */
    private static boolean pendingEnabledState = false;

    /**
     * Shared by GET and PUT requests, so interrupting it in onDestroy() also stops a pending removal.
     */
    private static Thread getSchedThread = null;
    /**
     * Kept apart from getSchedThread so an enable request and a list request can be tracked at the
     * same time.
     */
    private static Thread enableSchedThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is rebuilt on a configuration change, so a new instance starts with a null
        // adapter.
        setRetainInstance(false);
    }

    @Override
    public void onAttach(final Activity activity) {
        try {
            context = activity;
            listener = (OnSahWifiAddScheduleListener) activity;
        } catch (final ClassCastException e) {
            // Rethrown with the host's name so a host without the listener fails at attach rather
            // than at the first tap.
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        SahLog.debug("SahWifiScheduleSwipe", "onCreateView");
        final View mainView = inflater.inflate(R.layout.sah_wifi_add_schedule, container, false);

        voxPreferences = new VoxPreferences(context);

        try {
            bindViews(mainView);
            setClickListeners();
            if (savedInstanceState != null) {
                // Edit mode is restored only when this instance already holds an adapter, as when
                // only the view was rebuilt; a new instance starts outside edit mode, so onResume
                // fetches again.
                editMode = savedInstanceState.getBoolean("EDITMODE") && adapter != null;

                if (adapter != null) {
                    SahLog.debug("SahWifiScheduleSwipe", "onCreateView set list");
                    scheduleListView.setAdapter(adapter);
                    // Republishes the list kept in the adapter, so the application's copy matches
                    // what the rebuilt view shows.
                    CordlessApplication.getInstance().setCurrentWifiSchedList(buildCurrentScheduleList());
                    adapter.setEditMode(editMode);
                    adapter.notifyDataSetChanged();
                    refreshViews();
                }
            }
        } catch (final Exception e) {
            // A binding failure is only logged; the view is still returned, and refreshViews
            // checks emptyView for null.
            SahLog.error("SahWifiScheduleSwipe", "onCreateView exception e = " + e.getMessage());
        }

        refreshViews();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading in edit mode would replace the adapter while the user is deleting rows, so the
        // fetch waits until edit mode ends.
        if (!editMode) {
            showProgressDialog(this.context);
            startGetSchedules();
        }
    }


    private void refreshViews() {
        if (emptyView != null) {
            // The empty text shows only when nothing is listed and edit mode is off.
            if ((adapter == null || adapter.getCount() == 0) && !editMode) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // Asks the base class to re-read getMenuResId and getActionBarMenuBtnType, so the menu
        // follows the list and the mode.
        requestActionBarMenuResId();
        requestActionBarMenuType();
    }

    @Override
    public boolean isActionButtonEnabled() {
        // Returns true only when it consumed the action by leaving edit mode; outside edit mode it
        // does nothing and returns false.
        boolean actionHandled = false;
        if (editMode) {
            exitEditMode();
            refreshViews();
            if (adapter != null) {
                adapter.setEditMode(editMode);
                adapter.notifyDataSetChanged();
            }
            actionHandled = true;
        }
        return actionHandled;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("EDITMODE", editMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int item_id = item.getItemId();

        try {
            // Done is honoured only in edit mode and Edit only outside it, so a stale menu item
            // cannot switch the mode the wrong way.
            if (editMode) {
                if (item_id == R.id.menu_wifi_done) {
                    exitEditMode();
                }
            } else {
                if (item_id == R.id.menu_wifi_edit) {
                    enterEditMode();
                }
            }

            refreshViews();

            if (adapter != null) {
                adapter.setEditMode(editMode);
                adapter.notifyDataSetChanged();
            }
        } catch (final Exception e) {
            SahLog.error("SahWifiScheduleSwipe", "onMenuItemClicked exception e = " + e.getMessage());
        }

        // Always returns false, even after handling Edit or Done.
        return false;
    }

    private void enterEditMode() {
        editMode = true;

        // Hides the add and enable rows while rows are being deleted; exitEditMode shows them
        // again.
        addScheduleLayout.setVisibility(View.GONE);
        enableLayout.setVisibility(View.GONE);

        requestActionBarMenuResId();
        requestActionBarMenuType();
    }

    @Override
    public String getTitle() {
        return getString(R.string.wifi_section_schedule);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public int getMenuResId() {
        int menuId = 0;

        // No menu (0) while the adapter is null or empty; otherwise the edit or the normal menu,
        // by mode.
        if (adapter == null || adapter.isEmpty()) {
        } else if (editMode) {
            menuId = R.menu.in_wifi_sched_edit_menu;
        } else {
            menuId = R.menu.in_wifi_sched_normal_menu;
        }

        return menuId;
    }

    @Override
    public void onClick(final View v) {
        try {
            int id = v.getId();
            switch (id) {
                // The add row and its button both go to the host through the listener.
                case R.id.add_schedule_layout:
                case R.id.add_button:
                    listener.onAddScheduleClicked();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SahLog.error("SahWifiScheduleSwipe", "onClick exception = " + e.getMessage());
        }
    }

    @Override
    public boolean canHandleActionButton() {
        boolean shouldHandleActionButton = true;

        // In edit mode this leaves edit mode and returns the opposite of the base answer;
        // otherwise it returns the base answer unchanged.
        if (editMode) {
            exitEditMode();
            if (adapter != null) {
                adapter.setEditMode(editMode);
                adapter.notifyDataSetChanged();
                refreshViews();
            }
            shouldHandleActionButton = !super.canHandleActionButton();
        } else {
            shouldHandleActionButton = super.canHandleActionButton();
        }

        return shouldHandleActionButton;
    }

    private void exitEditMode() {
        editMode = false;

        addScheduleLayout.setVisibility(View.VISIBLE);

        // The enable row comes back only after a GET reply has set schedEnabled; before that it
        // stays hidden.
        if (schedEnabled != -1) {
            enableLayout.setVisibility(View.VISIBLE);
        }

        requestActionBarMenuResId();
        requestActionBarMenuType();
    }

    private void startGetSchedules() {
        SahLog.debug("SahWifiScheduleSwipe", "startGetWifiSchedThread");
        // The thread is registered with the application before it starts; its reply reaches the
        // handler under the GET message id.
        getSchedThread = SahRequestsClient.getInstance().newGetSchedulerThread(handler);
        CordlessApplication.getInstance().addThread(getSchedThread);
        getSchedThread.start();
    }

    private SahCiscoWifiScheduleList buildCurrentScheduleList() {
        // Copies the adapter's items in order into a new list, e.g. three items give indices 0, 1,
        // 2; an adapter must already be set.
        int size = adapter.getCount();

        SahCiscoWifiScheduleList scheduleList = new SahCiscoWifiScheduleList();
        List<SahCiscoWifiSchedule> newSchedList = new ArrayList<SahCiscoWifiSchedule>();

        int curCount = 0;
        while (size > 0) {
            newSchedList.add((SahCiscoWifiSchedule) adapter.getItem(curCount++));
            size--;
        }

        scheduleList.setSchedList(newSchedList);
        return scheduleList;
    }

    private SahCiscoWifiScheduleList buildListExcluding(int position) {
        int size = adapter.getCount();

        SahCiscoWifiScheduleList scheduleList = new SahCiscoWifiScheduleList();
        List<SahCiscoWifiSchedule> newSchedList = new ArrayList<SahCiscoWifiSchedule>();

        // Copies every item but the one at position, e.g. size 4 and position 1 give items 0, 2,
        // 3; a position out of range copies them all.
        for (int i = 0; i < size; i++) {
            if (i != position) {
                newSchedList.add((SahCiscoWifiSchedule) adapter.getItem(i));
            }
        }

        scheduleList.setSchedList(newSchedList);

        return scheduleList;
    }

    private void setClickListeners() {
        if (addScheduleLayout != null) {
            addScheduleLayout.setOnClickListener(this);
        }
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }
        if (enableSwitch != null) {
            // A touch listener, not a check listener, is used: onTouch consumes the switch's
            // touches, so it does not flip itself and changes only when the server confirms.
            enableSwitch.setOnTouchListener(this);
        }
    }

    private void bindViews(final View mainView) {
        addButton = (ImageView) mainView.findViewById(R.id.add_button);
        scheduleListView = (ListView) mainView.findViewById(R.id.scheduleList);
        enableLayout = (LinearLayout) mainView.findViewById(R.id.schedule_function_enable_layout);
        enableSwitch = (Switch) mainView.findViewById(R.id.schedule_function_enable_switch);
        emptyView = (SaHTextView) mainView.findViewById(R.id.scheduleListEmpty);

        addScheduleLayout = (LinearLayout) mainView.findViewById(R.id.add_schedule_layout);
        addScheduleText = (SaHTextView) mainView.findViewById(R.id.wifi_add_sched);
        addScheduleText.setText(R.string.wifi_add_schedule);
        // Hidden until a GET reply reports whether scheduling is on.
        enableLayout.setVisibility(View.GONE);
    }

    private void updateEnableSwitch(int enabled) {
        // -1 hides the row, 0 checks the switch, 1 unchecks it, and any other value shows the row
        // without changing the switch.
        if (enabled == -1) {
            enableLayout.setVisibility(View.GONE);
        } else {
            enableLayout.setVisibility(View.VISIBLE);
            if (enabled == 0) {
                enableSwitch.setChecked(true);
            } else if (enabled == 1) {
                enableSwitch.setChecked(false);
            }
        }
    }

    private void putSchedules(SahCiscoWifiScheduleList schedList) {
        // The reply arrives under the PUT message id; a 403 reply resends the list carried in its
        // response object.
        getSchedThread = SahRequestsClient.getInstance().newPutSchedulerThread(handler, schedList);
        CordlessApplication.getInstance().addThread(getSchedThread);
        getSchedThread.start();
    }

    private void setSchedulingEnabled(boolean enable) {
        // Recorded before the thread starts, so the reply handler knows which state was asked for.
        pendingEnabledState = enable;
        enableSchedThread = SahRequestsClient.getInstance().newEnableSchedulerThread(handler, enable);
        CordlessApplication.getInstance().addThread(enableSchedThread);
        enableSchedThread.start();
    }


    /**
     * Callbacks the host activity must implement; onAttach checks for them.
     */
    public interface OnSahWifiAddScheduleListener {
        public void onAddScheduleClicked();

        public void onScheduleEdited(final int index, final String startTime, final String endTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each running request is unregistered and interrupted, and the static field is cleared so
        // a later instance starts from nothing.
        if (getSchedThread != null) {
            CordlessApplication.getInstance().removeThread(getSchedThread);
            getSchedThread.interrupt();
            getSchedThread = null;
        }
        if (enableSchedThread != null) {
            CordlessApplication.getInstance().removeThread(enableSchedThread);
            enableSchedThread.interrupt();
            enableSchedThread = null;
        }
    }

    public void removeScheduling(final int index) {
        SahLog.debug("SahWifiScheduleSwipe", "removeScheduling at pos = " + index);

        try {
            // The item is read first, so a bad index throws here, before any dialog or request,
            // and is only logged.
            pendingSchedule = (SahCiscoWifiSchedule) adapter.getItem(index);
            showProgressDialog(context);
            putSchedules(buildListExcluding(index));
        } catch (final Exception e) {
            SahLog.debug("SahWifiScheduleSwipe", "removeScheduling exception removing item at position = " + index);
        }
    }

    private void updateAdapter(final List<SahCiscoWifiSchedule> scheduleList) {
        SahLog.debug("SahWifiScheduleSwipe", "updateAdapter");

        try {
            // If the last schedule's first recurrence string is the yearly rule, it is left out of
            // the display; an empty list throws on get(-1), which is caught and logged.
            String latestSchedStr = scheduleList.get(scheduleList.size() - 1).getRule().getRec().getList().get(0);

            if (latestSchedStr.compareTo("RRULE:FREQ=YEARLY") == 0) {
                // This changes the list passed in, so the caller's later size check no longer
                // counts the removed yearly rule.
                scheduleList.remove(scheduleList.size() - 1);
            }
        } catch (final Exception e) {
            SahLog.error("SahWifiScheduleSwipe", "exception while searching default rule e:" + e.getMessage());
        }

        // The items are copied into a new list, so the adapter owns its data apart from the
        // response object.
        adapter = new SahWifiSchedulerListAdapter(context, R.layout.sah_wifi_add_schedule_list_item,
                new ArrayList<SahCiscoWifiSchedule>(scheduleList));
        scheduleListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        CordlessApplication.getInstance().setCurrentWifiSchedList(buildCurrentScheduleList());
        refreshViews();
    }

    private void showProgressDialog(Context context) {
        SahLog.debug("SahWifiScheduleSwipe", "--------------- showProgressDialog");

        // Only one dialog is shown; if show fails, the field stays set, so later calls show
        // nothing until dismissProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstance();
            try {
                progressDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                        "WIFI_SCHEDULE_DIALOG_TAG");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissProgressDialog(Context context) {
        SahLog.debug("SahWifiScheduleSwipe", "--------------- dismissDialog");
        if (context != null) {
            // The lookup by tag finds the dialog even when another path has already replaced the
            // field.
            Fragment prev = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(
                    "WIFI_SCHEDULE_DIALOG_TAG");
            if (prev != null) {
                ((DialogFragment) prev).dismiss();
            }

            // Cleared only when a context exists; with a null context the field stays set, and
            // showProgressDialog will not show another dialog.
            progressDialog = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean switchEvent = false;
        if (v.getId() == R.id.schedule_function_enable_switch) {
            switchEvent = true;
            int action = event.getAction();
            switch (action) {
                // Only finger lift acts; the requested state is the opposite of what the switch
                // shows now.
                case MotionEvent.ACTION_UP:
                    SahLog.error("SahWifiScheduleSwipe", "SahWifiScheduleSwipe onTouch ACTION_UP");
                    boolean enabled = !enableSwitch.isChecked();
                    SahCiscoWifiScheduleList schedList = buildCurrentScheduleList();

                    if (enabled) {
                        schedList.setSchedEnabled(0);
                    } else {
                        schedList.setSchedEnabled(1);
                    }

                    showProgressDialog(context);
                    setSchedulingEnabled(enabled);
                    break;

                default:
                    break;
            }
        }

        // True for the switch consumes all of its touch events; touches on any other view pass on.
        return switchEvent;
    }

    /**
     * Created with the fragment on the main thread, so replies are handled there; messages that
     * arrive after the activity is gone are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case 452: // MSG_CISCO_ENABLE_SCHEDULER
                        // The finished thread is unregistered and forgotten, so onDestroy will not
                        // interrupt it.
                        CordlessApplication.getInstance().removeThread(enableSchedThread);
                        enableSchedThread = null;

                        WebServiceResponse wsResponse1 = (WebServiceResponse) msg.obj;
                        // The enable request counts HTTP_PARTIAL as success; on any other status
                        // the switch keeps its state and an error dialog appears.
                        if (wsResponse1.getStatus() == HttpURLConnection.HTTP_PARTIAL) {
                            SahLog.debug("SahWifiScheduleSwipe", "MSG_CISCO_ENABLE_SCHEDULER OK");
                            enableSwitch.setChecked(pendingEnabledState);
                        } else {
                            SahLog.error("SahWifiScheduleSwipe", "MSG_CISCO_ENABLE_SCHEDULER KO");
                            pendingEnabledState = enableSwitch.isChecked();
                            final SahCustomFragmentDialogSwipe dlg = SahCustomFragmentDialogSwipe
                                    .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0,
                                            "SahWifiScheduleSwipe", null,
                                            R.string.wifi_schedule_set_error_title,
                                            R.string.wifi_sched_error_msg,
                                            R.string.ok, 0, 0);

                            try {
                                dlg.show(((FragmentActivity) context)
                                        .getSupportFragmentManager(), "WIFI_SCHED_SET_SCHEDULER_KO");
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dismissProgressDialog(context);
                        break;

                    case 436: // MSG_CISCO_GET_SCHEDULER
                        CordlessApplication.getInstance().removeThread(getSchedThread);
                        getSchedThread = null;

                        WebServiceResponse wsResponse = (WebServiceResponse) msg.obj;
                        // The list request counts HTTP_CREATED as success.
                        if (wsResponse.getStatus() == HttpURLConnection.HTTP_CREATED) {
                            SahLog.debug("SahWifiScheduleSwipe", "MSG_CISCO_GET_SCHEDULER OK");
                            SahCiscoWifiScheduleList schedList = (SahCiscoWifiScheduleList) wsResponse.getObject();
                            // Stored before the switch is updated, so exitEditMode later knows
                            // whether to show the enable row.
                            schedEnabled = schedList.getSchedEnabled();

                            //updating enable switch
                            updateEnableSwitch(schedEnabled);

                            final List<SahCiscoWifiSchedule> scheduleList = schedList.getSchedList();
                            // updateAdapter may drop the yearly rule from this list, so the
                            // preference below counts only the schedules shown.
                            updateAdapter(scheduleList);


                            // record whether any schedule is present
                            if (scheduleList != null && scheduleList.size() > 0) {
                                SahLog.debug("SahWifiScheduleSwipe", "Updating VoxHasSchedule to true for AppUsage " );
                                voxPreferences.setVoxHasSchedule(true);
                            } else {
                                SahLog.debug("SahWifiScheduleSwipe", "Updating VoxHasSchedule to false for AppUsage "  );
                                voxPreferences.setVoxHasSchedule(false);
                            }
                        } else {
                            // A 403 starts a new GET; the request client stops after
                            // MAX_CISCO_WIFI_COUNTER 403s with an error reply. The break skips the
                            // dismiss, so the progress dialog stays up until a final reply.
                            if (wsResponse.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                                SahLog.error("SahWifiScheduleSwipe", "MSG_CISCO_GET_SCHEDULER 403 RETRY");
                                startGetSchedules();
                                break;
                            } else {
                                SahLog.error("SahWifiScheduleSwipe", "MSG_CISCO_GET_SCHEDULER KO");
                                final SahCustomFragmentDialogSwipe dlg = SahCustomFragmentDialogSwipe
                                        .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0,
                                                "SahWifiScheduleSwipe", null,
                                                R.string.wifi_schedule_get_error_title,
                                                R.string.wifi_sched_error_msg,
                                                R.string.ok, 0, 0);

                                try {
                                    dlg.show(((FragmentActivity) context)
                                            .getSupportFragmentManager(), "WIFI_SCHED_GET_SCHEDULER_KO");
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        dismissProgressDialog(context);
                        refreshViews();
                        break;

                    case 435: // MSG_CISCO_PUT_SCHEDULER
                        // PUT shares getSchedThread with GET, so this clears the same field.
                        CordlessApplication.getInstance().removeThread(getSchedThread);
                        getSchedThread = null;

                        WebServiceResponse wsResponse2 = (WebServiceResponse) msg.obj;
                        if (wsResponse2.getStatus() == HttpURLConnection.HTTP_PARTIAL) {
                            SahLog.debug("SahWifiScheduleSwipe", "MSG_CISCO_PUT_SCHEDULER OK");

                            // The entry leaves the adapter only after the server accepts the
                            // shorter list; the list is then republished to the application.
                            adapter.removeSchedule(pendingSchedule);
                            adapter.notifyDataSetChanged();

                            refreshViews();
                            SahCiscoWifiScheduleList schedList = buildCurrentScheduleList();
                            CordlessApplication.getInstance().setCurrentWifiSchedList(schedList);

                        } else if (wsResponse2.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                            SahLog.error("SahWifiScheduleSwipe", "MSG_CISCO_PUT_SCHEDULER 403 RETRY");
                            // The retry sends the list carried in the reply, and the break keeps
                            // the progress dialog up.
                            SahCiscoWifiScheduleList schedList = (SahCiscoWifiScheduleList) wsResponse2.getObject();
                            putSchedules(schedList);
                            break;
                        } else {
                            SahLog.error("SahWifiScheduleSwipe", "MSG_CISCO_PUT_SCHEDULER KO");
                            final SahCustomFragmentDialogSwipe dlg = SahCustomFragmentDialogSwipe
                                    .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0,
                                            "SahWifiScheduleSwipe", null,
                                            R.string.wifi_schedule_set_error_title,
                                            R.string.wifi_sched_error_msg,
                                            R.string.ok, 0, 0);

                            try {
                                dlg.show(((FragmentActivity) context)
                                        .getSupportFragmentManager(), "WIFI_SCHED_SET_SCHEDULER_KO");
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }

                        dismissProgressDialog(context);
                        break;
                    default:
                        // Any other message only closes the progress dialog.
                        dismissProgressDialog(context);
                        break;
                }
            } catch (NullPointerException npe) {
                // A null anywhere in handling, such as a missing response object, is logged and
                // the progress dialog is closed.
                SahLog.debug("SahWifiScheduleSwipe", "handler null pointer: " + npe.getMessage());
                dismissProgressDialog(context);
            }
        }
    };

}
