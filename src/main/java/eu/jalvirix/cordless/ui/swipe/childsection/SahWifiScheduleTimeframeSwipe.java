/*
 * Lets the user edit one wifi schedule timeframe (a start time, an end time and the days it
 * repeats) and sends the whole schedule list in a background put request. In basic mode, which
 * onCreateView always selects, a plain time picker sets hour and minute, and the days row hands
 * off to the host activity through OnDaysClickListener. The other mode uses a day-and-time slide
 * picker whose day values 1 to 7 are single days from Monday, and 8 to 10 are weekdays, weekends
 * and everyday. Edits land in two ScheduleTimePoint objects and in the text views, and some are
 * mirrored into CordlessApplication so they survive a trip to the days screen. Saving turns the
 * points into date-time strings and a recurrence rule and nests them into a schedule list; a
 * thread sends it and its reply reaches the static handler, which shares the static progress
 * dialog and host activity with every instance of this fragment.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.async.SahCiscoWifiRecurrenceList;
import eu.jalvirix.cordless.async.SahCiscoWifiRule;
import eu.jalvirix.cordless.async.SahCiscoWifiSchedule;
import eu.jalvirix.cordless.async.SahCiscoWifiScheduleList;
import eu.jalvirix.cordless.async.SahRequestsClient;
import eu.jalvirix.cordless.async.WebServiceResponse;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.DateTimeUtils;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialog;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.TimePickerDialogFragment;
import eu.jalvirix.cordless.utils.slidedaytimepicker.SlideDayTimeListener;
import eu.jalvirix.cordless.utils.slidedaytimepicker.SlideDayTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click, time-set and slide-picker listener, so every picker result comes back
 * into the methods below and is routed by the fragment tag under which the picker was shown.
 */
public class SahWifiScheduleTimeframeSwipe extends BaseFragment implements TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, SlideDayTimeListener {

    private static final String DEBUG_TAG = "SahWifiSchedTimeframe";

    /**
     * Implemented by the host activity, as onAttach enforces; onDaysSelected receives
     * "EVERYDAY_DAYS", "WEEKDAYS_DAYS", "WEEKEND_DAYS" or an empty string for any other days text.
     */
    public static interface OnDaysClickListener {
        public void onDaysSelected(String tag);
    }

    private boolean basicMode; // basic mode picks only times, the days are chosen through the days layout
    /**
     * Whether there is an edit worth saving; isActionButtonEnabled refuses to save while it is
     * false, and it starts false only when the fragment was opened with arguments.
     */
    private boolean changed;

    /**
     * Set in onAttach and read by the static handler and dialog helpers, so it refers to whichever
     * activity most recently attached an instance of this fragment.
     */
    private static FragmentActivity hostActivity = null;
    private static String progressDialogTag = "WIFI_SCHEDULE_TIMEFRAME_TAG";
    private static String timeAlertTag = "TIME_ALERT_TAG";

    /**
     * Only one progress dialog is tracked: showProgressDialog does nothing while this is non-null,
     * and dismissProgressDialog resets it.
     */
    private static SahFragmentProgressDialog progressDialog = null;

    private RelativeLayout startLayout = null;
    private RelativeLayout endLayout = null;
    private RelativeLayout daysLayout = null;

    private View daysSeparator = null;

    /**
     * Bound in bindViews; in basic mode the start and end texts are also the source of the times,
     * read back by syncPointsFromViews.
     */
    private SaHTextView startText = null;
    private SaHTextView endText = null;
    private SaHTextView daysText = null;

    private OnDaysClickListener daysListener;

    /**
     * Kept so showTimePicker can close the previous picker before showing a new one.
     */
    private TimePickerDialogFragment timePickerFragment = null;

    private static final String[] WEEK_DAY_CODES = { "MO", "TU", "WE", "TH", "FR", "SA", "SU" };

    /**
     * The running put request, kept so the handler can unregister it from CordlessApplication once
     * the reply arrives.
     */
    private static Thread scheduleThread;

    /**
     * Formatted by updateFormattedTimes and read by buildRule, so they must be refreshed before a
     * rule is built.
     */
    private String startDateTime = null;
    private String endDateTime = null;

    /**
     * The two ends of the timeframe; the views display them, but the save path reads these
     * objects.
     */
    private ScheduleTimePoint endPoint;
    private ScheduleTimePoint startPoint;
    /**
     * Index of the schedule being edited within the current schedule list, or -1 to append a new
     * one; only loadFromBundle sets it.
     */
    private int editPosition = -1;

    /**
     * Receives the reply posted by the thread started in sendScheduleRequest; being static, it
     * reaches the screen only through hostActivity.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case 435: // result of the put scheduler request
                        // The request is finished, so its thread is unregistered before the reply
                        // is examined; a retry below registers a new one.
                        CordlessApplication.getInstance().removeThread(scheduleThread);
                        scheduleThread = null;
                        WebServiceResponse response = (WebServiceResponse) msg.obj;
                        // status 206 is partial content
                        if (response.getStatus() == 206) {
                            SahLog.debug(DEBUG_TAG, "MSG_CISCO_PUT_SCHEDULER OK");
                            dismissProgressDialog();
                            // On success the progress dialog is closed and the screen is left as
                            // if Back were pressed.
                            hostActivity.onBackPressed();

                        } else if (response.getStatus() == 403) {
                            SahLog.debug(DEBUG_TAG, "MSG_CISCO_PUT_SCHEDULER RETRY");
                            // The same list is resent, and the break skips the dismiss below, so
                            // the progress dialog stays up while the retry runs; each 403 reply
                            // starts another attempt.
                            sendScheduleRequest((SahCiscoWifiScheduleList) (response.getObject())); // retry
                            break;
                        } else {
                            SahLog.error(DEBUG_TAG, "MSG_CISCO_PUT_SCHEDULER KO");
                            // Any other status keeps the user on this screen and shows an error
                            // dialog on the activity's support fragment manager.
                            SahCustomFragmentDialogSwipe alertDialog = SahCustomFragmentDialogSwipe.newInstance(
                                    SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, DEBUG_TAG, null,
                                    R.string.generic_error_title, R.string.wifi_sched_setting_error_msg, R.string.ok, 0,
                                    0);
                            alertDialog.show(hostActivity.getSupportFragmentManager(), "WIFI_SCHED_PUT_SCHEDULER_KO");
                        }
                        dismissProgressDialog();
                        break;
                    default:
                        // Any other message only closes the progress dialog.
                        dismissProgressDialog();
                        break;
                }
            } catch (NullPointerException e) {
                // A missing activity or response ends up here, and the progress dialog is closed
                // anyway.
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    };

    /**
     * Created lazily and reused, so repeated taps show the same alert instance.
     */
    private SahCustomAlertDialogSwipe noDaysAlert = null;
    private SahCustomAlertDialogSwipe timeRangeAlert = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so across a configuration change the state travels only through
        // onSaveInstanceState and the Bundle passed to onCreateView.
        setRetainInstance(false);
    }

    @Override
    public void onAttach(Activity activity) {

        try {
            // Both casts must succeed: an activity that is not a FragmentActivity or does not
            // implement OnDaysClickListener makes attach fail with a ClassCastException naming the
            // activity.
            hostActivity = (FragmentActivity) activity;
            daysListener = (OnDaysClickListener) activity;
        } catch (ClassCastException ce) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sah_wifi_schedule_timeframe, container, false);

        // Always basic mode, so bindViews shows the days row and initTimeframe, not
        // loadFromBundle, fills the fields.
        this.basicMode = true;
        // A fresh screen counts as changed so it can be saved at once; arguments below reset this
        // to false.
        this.changed = true;

        bindViews(rootView);
        bindClickListeners();

        // time process
        Bundle arg = getArguments();
        Bundle bundle = savedInstanceState;

        // Arguments take precedence over saved state: when present they are read instead, and the
        // screen counts as unchanged until the user edits something.
        if (arg != null) {
            this.changed = false;
            bundle = arg;
        }

        if (this.basicMode) {
            initTimeframe(bundle);
        } else {
            loadFromBundle(bundle);
        }

        return rootView;
    }

    /**
     * Creates both points and fills the three text views, then derives the points' hours and
     * minutes back from the texts and formats the date-time strings. With a Bundle the texts come
     * from it; without one they come from the values CordlessApplication holds, falling back to
     * 11:00 to 12:00 and the everyday rule. A NumberFormatException from parsing the texts is
     * caught and stops the parsing and formatting.
     */
    private void initTimeframe(Bundle savedInstanceState) {
        String recurrenceRuleForWifiSchedule;
        String startHour;
        String endHour;
        try {
            // create points
            this.endPoint = new ScheduleTimePoint();
            this.startPoint = new ScheduleTimePoint();

            // In this branch the times are taken from the saved texts; the points keep day 10.
            if (savedInstanceState != null) {
                SahLog.debug(DEBUG_TAG, "onCreateView:savedInstanceState not null");
                // The saved strings have the form produced by ScheduleTimePoint.toString, a day
                // label followed by ", 11:00" for example; timeText keeps only the part after the
                // last space.
                endText.setText(timeText(savedInstanceState.getString("END_TAG")));
                startText.setText(timeText(savedInstanceState.getString("START_TAG")));
                daysText.setText(savedInstanceState.getString("DAYS_TAG"));
                syncPointsFromViews();
                updateFormattedTimes(startPoint.getHour(), startPoint.getMinute(), endPoint.getHour(),
                        endPoint.getMinute());
            } else {
                SahLog.debug(DEBUG_TAG, "onCreateView:savedInstanceState null");
                recurrenceRuleForWifiSchedule = CordlessApplication.getInstance().getRecurrenceRuleForWifiSchedule();
                // A real rule sets the days text and, in basic mode, the start point's rule via
                // textForRule. The literal "empty" means no days were chosen, so the stored rule
                // is cleared and the days text blanked, which later triggers the no-days alert. A
                // null or empty rule installs the everyday default.
                if (recurrenceRuleForWifiSchedule != null && !recurrenceRuleForWifiSchedule.isEmpty()
                        && recurrenceRuleForWifiSchedule.compareTo("empty") != 0) {
                    SahLog.debug(DEBUG_TAG, "onCreateView:recRule set");
                    daysText.setText(textForRule(recurrenceRuleForWifiSchedule));
                } else if (recurrenceRuleForWifiSchedule != null && !recurrenceRuleForWifiSchedule.isEmpty()
                        && recurrenceRuleForWifiSchedule.compareTo("empty") == 0) {
                    CordlessApplication.getInstance().setRecurrenceRuleForWifiSchedule(null);
                    daysText.setText("");
                } else {
                    SahLog.debug(DEBUG_TAG, "onCreateView:recRule set default rule");
                    CordlessApplication.getInstance().setRecurrenceRuleForWifiSchedule("RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU");
                    daysText.setText(getString(R.string.wifi_everyday));
                }

                startHour = CordlessApplication.getInstance().getWifiScheduleTimeFrameStart();
                endHour = CordlessApplication.getInstance().getWifiScheduleTimeFrameEnd();

                // A stored time wins; otherwise a default is written only when the view has no
                // text yet. These strings use the H:MM form written by onTimeSet, which
                // syncPointsFromViews then splits on the colon.
                if (startHour != null) {
                    SahLog.debug(DEBUG_TAG, "onCreateView:startHour = " + startHour);
                    startText.setText(startHour);
                } else if (startText.getText() == null || startText.getText().toString().isEmpty()) {
                    startText.setText("11:00");
                }

                if (endHour != null) {
                    SahLog.debug(DEBUG_TAG, "onCreateView:endHour = " + endHour);
                    endText.setText(endHour);
                } else if (endText.getText() == null || endText.getText().toString().isEmpty()) {
                    endText.setText("12:00");
                }

                // The texts are the source here, so the points are re-read from them before the
                // date-time strings are formatted.
                syncPointsFromViews();
                updateFormattedTimes(startPoint.getHour(), startPoint.getMinute(), endPoint.getHour(),
                        endPoint.getMinute());
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds both points from "day, HH:MM" strings and takes the edit position, using Monday
     * 11:00, Friday 22:00 and -1 (append) for missing entries, then shows the points' string
     * forms. A string that does not match the pattern leaves that point at day 0 and 00:00, which
     * toString shows as the Monday label with 11:00.
     */
    private void loadFromBundle(Bundle savedInstanceState) {
        String startHour = null;
        String endHour = null;
        int position = -1;

        if (savedInstanceState != null) {
            SahLog.debug(DEBUG_TAG, "onCreateView:savedInstanceState not null");
            startHour = savedInstanceState.getString("START_TAG", null);
            endHour = savedInstanceState.getString("END_TAG", null);
            position = savedInstanceState.getInt("POSITION_TAG", -1);
        }

        if (startHour != null) {
            this.startPoint = new ScheduleTimePoint(startHour);
        } else {
            this.startPoint = new ScheduleTimePoint(getString(R.string.phone_section_monday_label) + ", " + "11:00");
        }

        if (endHour != null) {
            this.endPoint = new ScheduleTimePoint(endHour);
        } else {
            this.endPoint = new ScheduleTimePoint(getString(R.string.phone_section_friday_label) + ", " + "22:00");
        }

        this.editPosition = position;

        startText.setText(startPoint.toString());
        endText.setText(endPoint.toString());
    }

    @Override
    public void onSlideDayTimeSet(String tag, int day, int hour, int minute) {
        // Values outside day 1 to 10, hour 0 to 23 or minute 0 to 59 are refused with an error
        // dialog, and no point is changed.
        if (isInvalidTime(day, hour, minute)) {
            SahCustomFragmentDialogSwipe alertDialog = SahCustomFragmentDialogSwipe
                    .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, DEBUG_TAG, null, R.string.generic_error_title,
                            R.string.generic_error_msg, R.string.ok, 0, 0);
            alertDialog.show(getChildFragmentManager(), "WIFI_SCHED_BASIC_TIME_ERROR");

        } else {
            // The tag given to picker.show in onClick says which end was edited; the point is
            // replaced whole, so its rule returns to the everyday default.
            if ("START_TAG".equals(tag)) {
                startPoint = new ScheduleTimePoint(day, hour, minute);
            } else if ("END_TAG".equals(tag)) {
                endPoint = new ScheduleTimePoint(day, hour, minute);
            } else {
                SahCustomFragmentDialogSwipe alertDialog = SahCustomFragmentDialogSwipe
                        .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, DEBUG_TAG, null, R.string.generic_error_title,
                                R.string.generic_error_msg, R.string.ok, 0, 0);
                alertDialog.show(getChildFragmentManager(), "WIFI_SCHED_ERROR");
                return;
            }

            // Adjust start/end points to be same day if necessary
            if (needsDayAdjust(day)) {
                endPoint.setDay(day);
                startPoint.setDay(day);
            }

            startText.setText(startPoint.toString());
            endText.setText(endPoint.toString());

            // Only a completed slide pick counts as an edit; cancel and errors leave changed as it
            // was.
            changed = true;
        }
    }

    @Override
    public void onCancel() {
        // Ignore
    }

    /**
     * The reporting picker is recognized by which tag is present in the child fragment manager,
     * with the start tag checked first. The hour is not padded but the minute is, so 9 and 5 give
     * "9:05". The text is mirrored into CordlessApplication so initTimeframe can restore it later.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDayTag, int minuteTag) {
        SahLog.debug(DEBUG_TAG, "onTimeSet");
        String text;

        try {
            FragmentManager fm = getChildFragmentManager();
            if (fm.findFragmentByTag("START_TAG") != null) {
                changed = true;
                text = String.valueOf(hourOfDayTag) + ":" + String.format("%02d", minuteTag);
                startText.setText(text);
                CordlessApplication.getInstance().setWifiScheduleTimeFrameStart(String.valueOf(hourOfDayTag) + ":"
                        + String.format("%02d", minuteTag));
                // In basic mode the point must follow the text, because saveSchedule reads the
                // point, not the view.
                if (basicMode) {
                    startPoint.setHour(hourOfDayTag);
                    startPoint.setMinute(minuteTag);
                }

            } else if (fm.findFragmentByTag("END_TAG") != null) {
                changed = true;
                text = String.valueOf(hourOfDayTag) + ":" + String.format("%02d", minuteTag);

                endText.setText(text);
                CordlessApplication.getInstance().setWifiScheduleTimeFrameEnd(String.valueOf(hourOfDayTag) + ":"
                        + String.format("%02d", minuteTag));
                if (basicMode) {
                    endPoint.setHour(hourOfDayTag);
                    endPoint.setMinute(minuteTag);
                }

            }
        } catch (Exception e) {
            // Errors such as a missing view are logged, and the edit is dropped.
            SahLog.error(DEBUG_TAG, "onTimeSet exception + " + e.getMessage());
        }


    }

    /**
     * Determine if the start and end points have to be moved to the same day.
     * This is the case when the new day or one of the points is a day group
     * (weekdays, weekends or everyday), unless both points are already on the
     * new day.
     *
     * @param newDay
     *            The new day
     */
    private boolean needsDayAdjust(int newDay) {
        // Example: both points on weekdays (8) with newDay 8 gives false; a start on Monday (1)
        // with newDay 8 gives true.
        if (8 <= newDay && newDay <= 10) { // new day is a day group
            if (startPoint.getDay() == endPoint.getDay() && startPoint.getDay() == newDay) {
                return false; // OK to continue
            } else {
                return true; // Adjust the dates and continue
            }
        } else if (8 <= startPoint.getDay() && startPoint.getDay() <= 10) { // start point is a day group
            return true; // Adjust the dates and continue
        } else if (8 <= endPoint.getDay() && endPoint.getDay() <= 10) { // end point is a day group
            return true; // Adjust the dates and continue

        }

        return false; // Do not adjust the dates
    }

    /**
     * Check if the supplied day value is a day group (weekdays, weekends or everyday)
     *
     * @param hour A day value
     */
    private boolean isOvernightHour(int hour) {
        // Called with day values, not hours: it is true for 8, 9 and 10, the day groups, which
        // saveSchedule and updateFormattedTimes treat as ranges within one day.
        return 8 <= hour && hour <= 10;
    }

    /**
     * Check if the first time is after or equal to the second time
     *
     * @param hour1 The first time's hour
     * @param minute1 The first time's minute
     * @param hour2 The second time's hour
     * @param minute2 The second time's minute
     * @return True if the first time is after or equal to the second time
     */
    private boolean isTimeAfter(int hour1, int minute1, int hour2, int minute2) {
        // Equal times count as after, so 22:00 against 22:00 returns true, and a zero-length range
        // fails the check in saveSchedule.
        if (hour1 > hour2 || (hour1 == hour2 && minute1 >= minute2)) {
            return true;
        }

        return false;
    }

    /**
     * Check if the supplied time is invalid
     *
     * @param day The time's day
     * @param hour The time's hour
     * @param minute The time's minute
     * @return True if the time is invalid
     */
    private boolean isInvalidTime(int day, int hour, int minute) {
        // Day 0 is rejected as well, matching the 1 to 10 scale that ScheduleTimePoint parses and
        // prints.
        return (day < 1 || day > 10
                || hour < 0 || hour > 23
                || minute < 0 || minute > 59);
    }

    @Override
    public boolean isActionButtonEnabled() {
        // These checks apply only in basic mode, and a failed check shows an alert but still
        // returns true. Only a valid, unchanged screen returns false; a valid changed one starts
        // the save.
        if (TextUtils.isEmpty(daysText.getText()) && basicMode) {
            if(noDaysAlert == null){
                noDaysAlert = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_sched_no_days_selected);
            }
            noDaysAlert.show(getChildFragmentManager(), "DAYSALERTDLG");
        } else if (isEndBeforeStart() && basicMode) {
            if(timeRangeAlert == null){
                timeRangeAlert = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_sched_end_before_start);
            }
            timeRangeAlert.show(getChildFragmentManager(), "TIMEALERTDLG");
        } else {
            if (!this.changed) {
                return false;
            }

            saveSchedule();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_timeframe_done) {
            // Same checks as isActionButtonEnabled, except that the done item saves even when
            // nothing has changed.
            if (TextUtils.isEmpty(daysText.getText()) && basicMode) {
                if(noDaysAlert == null){
                    noDaysAlert = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_sched_no_days_selected);
                }
                noDaysAlert.show(getChildFragmentManager(), "DAYSALERTDLG");
            } else if (isEndBeforeStart() && basicMode) {
                if(timeRangeAlert == null){
                    timeRangeAlert = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_sched_end_before_start);
                }
                timeRangeAlert.show(getChildFragmentManager(), "TIMEALERTDLG");
            } else {
                saveSchedule();
            }
        } else if (id == R.id.menu_item_timeframe_cancel) {
            // Cancel drops the rule and times held by the application, so the next visit to this
            // screen starts from defaults.
            hostActivity.onBackPressed();
            CordlessApplication.getInstance().setRecurrenceRuleForWifiSchedule(null);
            CordlessApplication.getInstance().setWifiScheduleTimeFrameStart(null);
            CordlessApplication.getInstance().setWifiScheduleTimeFrameEnd(null);
        }

        // Returns false for every item, including the two handled here.
        return false;

    }

    @Override
    public String getTitle() {
        return getString(R.string.wifi_section_timeframe_schedule);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 2;
    }

    @Override
    public int getMenuResId() {
        return R.menu.wifi_timeframe_menu;
    }

    @Override
    public void onClick(View v) {
        String daysTag;
        switch (v.getId()) {
            case R.id.start_layout:
                // Both pickers are seeded from the point, not from the text, so the two must
                // agree.
                if (basicMode) {
                    showTimePicker("START_TAG", startPoint.getHour(), startPoint.getMinute());
                } else {
                    SlideDayTimePicker picker = new SlideDayTimePicker.Builder(getChildFragmentManager())
                            .setListener(this)
                            .setDay(startPoint.getDay())
                            .setHour(startPoint.getHour())
                            .setMinute(startPoint.getMinute())
                            .setCancelable(true)
                            .build();
                    picker.show("START_TAG");
                }
                break;
            case R.id.end_layout:
                if (basicMode) {
                    showTimePicker("END_TAG", endPoint.getHour(), endPoint.getMinute());
                } else {
                    SlideDayTimePicker picker = new SlideDayTimePicker.Builder(getChildFragmentManager())
                            .setListener(this)
                            .setDay(endPoint.getDay())
                            .setHour(endPoint.getHour())
                            .setMinute(endPoint.getMinute())
                            .setCancelable(true)
                            .build();
                    picker.show("END_TAG");
                }
                break;
            case R.id.days_layout:
                // The current texts are parked in CordlessApplication before the host activity
                // takes over, so the days screen and a later return here can read them.
                CordlessApplication.getInstance().setStartTimeforWifiSchedRule(startText.getText().toString());
                CordlessApplication.getInstance().setEndTimeforWifiSchedRule(endText.getText().toString());
                CordlessApplication.getInstance().setDaysForWifiSchedule(daysText.getText().toString());
                daysTag = "";
                // Only the three group labels map to a tag; a custom or blank days text passes an
                // empty tag.
                if (daysText.getText().equals(getString(R.string.wifi_everyday))) {
                    daysTag = "EVERYDAY_DAYS";
                } else if (daysText.getText().equals(getString(R.string.wifi_weekdays))) {
                    daysTag = "WEEKDAYS_DAYS";
                } else if (daysText.getText().equals(getString(R.string.wifi_weekends))) {
                    daysTag = "WEEKEND_DAYS";
                }

                daysListener.onDaysSelected(daysTag);
                break;
        }
    }

    private void showTimePicker(String tag, int hour, int minute) {
        try {
            // An open picker is closed before another is shown, because onTimeSet tells start from
            // end by which picker tag it finds in the child fragment manager.
            if (timePickerFragment != null) {
                timePickerFragment.dismiss();
                timePickerFragment = null;
            }

            Bundle args = new Bundle();
            args.putInt("HOUR_TAG", hour);
            args.putInt("MINUTE_TAG", minute);

            timePickerFragment = new TimePickerDialogFragment();
            timePickerFragment.setArguments(args);
            timePickerFragment.show(getChildFragmentManager(), tag);
        } catch (Exception e) {
            SahLog.error(DEBUG_TAG, "createTimePickerDlg exception + " + e.getMessage());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Points are saved in their "day, HH:MM" string form; initTimeframe strips the day
            // part when restoring, while loadFromBundle parses the whole string.
            outState.putString("START_TAG", startPoint.toString());
            outState.putString("END_TAG", endPoint.toString());
            outState.putString("DAYS_TAG", daysText.getText().toString());
        } catch (Exception e) {
            SahLog.error(DEBUG_TAG, "onSaveInstanceState exception + " + e.getMessage());
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean canHandleActionButton() {
        // Clears the rule and times held by the application before the base class handles the
        // button, the same reset that cancel performs.
        CordlessApplication.getInstance().setRecurrenceRuleForWifiSchedule(null);
        CordlessApplication.getInstance().setWifiScheduleTimeFrameStart(null);
        CordlessApplication.getInstance().setWifiScheduleTimeFrameEnd(null);
        return super.canHandleActionButton();
    }

    private void saveSchedule() {
        // Only the slide-picker mode is checked here. When either end is a day group the range
        // must fall within one day, so a start at or after the end is refused. Example: weekdays
        // 22:00 to 06:00 is rejected because hour 22 is after hour 6.
        if (!basicMode && (isOvernightHour(startPoint.getDay()) || isOvernightHour(endPoint.getDay()))
                && isTimeAfter(startPoint.getHour(), startPoint.getMinute(), endPoint.getHour(), endPoint.getMinute())) {
            SahCustomFragmentDialogSwipe alertDialog = SahCustomFragmentDialogSwipe
                    .newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, DEBUG_TAG, null, R.string.generic_error_title,
                            R.string.wifi_sched_end_before_start, R.string.ok, 0, 0);
            alertDialog.show(getChildFragmentManager(), "WIFI_SCHED_TIME_ERROR");

        } else {
            try {
                // The date-time strings are recomputed from the points first, because buildRule
                // reads them; the object is then built from the inside out: recurrence list, rule,
                // schedule, list.
                updateFormattedTimes(startPoint.getHour(), startPoint.getMinute(), endPoint.getHour(), endPoint.getMinute());
                SahCiscoWifiScheduleList scheduleToSend = buildScheduleList(buildSchedule(buildRule(buildRecurrenceList())));
                // An exception while building is caught before this line, so nothing is sent and
                // no progress dialog appears.
                showProgressDialog();
                sendScheduleRequest(scheduleToSend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the list to send: the current schedules plus the new one when adding,
     * otherwise the current schedules with the one at the edited position replaced.
     *
     * @param currentSchedule the schedule being added or edited
     * @return the schedule list to send
     */
    private SahCiscoWifiScheduleList buildScheduleList(SahCiscoWifiSchedule currentSchedule) {
        SahCiscoWifiScheduleList scheduleListToSend = new SahCiscoWifiScheduleList();
        List<SahCiscoWifiSchedule> schedules = new ArrayList<>();

        SahCiscoWifiScheduleList currentScheduleList = CordlessApplication.getInstance().getCurrentWifiSchedList();
        // Existing schedules are copied into a new list, so the replacement below only touches
        // that new list.
        if (currentScheduleList != null && currentScheduleList.getSchedList() != null && !currentScheduleList.getSchedList().isEmpty()) {
            for (SahCiscoWifiSchedule sched : currentScheduleList.getSchedList()) {
                schedules.add(sched);
            }
        }

        // For an edit, editPosition must be a valid index into the copied list; otherwise remove
        // throws, and the catch in saveSchedule ends the save.
        if (this.editPosition == -1) {
            schedules.add(currentSchedule);
        } else {
            schedules.remove(editPosition);
            schedules.add(editPosition, currentSchedule);
        }

        scheduleListToSend.setSchedList(schedules);

        scheduleListToSend.setState("schedules");

        return scheduleListToSend;
    }

    private SahCiscoWifiSchedule buildSchedule(SahCiscoWifiRule rule) {
        SahCiscoWifiSchedule schedule = new SahCiscoWifiSchedule();
        schedule.setRule(rule);
        // Every schedule built here is sent with state "disabled".
        schedule.setState("disabled");
        return schedule;
    }

    private SahCiscoWifiRule buildRule(SahCiscoWifiRecurrenceList recList) {
        SahCiscoWifiRule rule = new SahCiscoWifiRule();
        // Reads the fields set by updateFormattedTimes, so that call must come first.
        rule.setEnd(this.endDateTime);
        rule.setStart(this.startDateTime);
        rule.setRec(recList);
        return rule;
    }

    private SahCiscoWifiRecurrenceList buildRecurrenceList() {
        String recString = createRecurrenceRule();
        List<String> recList = new ArrayList<>();
        // The list always holds exactly one rule string, which is null if createRecurrenceRule
        // failed.
        recList.add(recString);
        SahCiscoWifiRecurrenceList cRecList = new SahCiscoWifiRecurrenceList();
        cRecList.setList(recList);
        return cRecList;
    }

    private String createRecurrenceRule() {
        String resultString = null;
        try {
            // Basic mode sends the rule stored in the start point by textForRule, or the everyday
            // default from its constructor. The other mode derives the rule from the start point's
            // day alone: 10, 9 and 8 map to the everyday, weekend and weekday rules, and single
            // days 1 to 7 give a weekly rule with no day list.
            if (this.basicMode) {
                resultString = this.startPoint.getRule();
            } else {
                if (this.startPoint.getDay() == 10) {
                    resultString = "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU";
                } else if (this.startPoint.getDay() == 9) {
                    resultString = "RRULE:FREQ=WEEKLY;BYDAY=SA,SU";
                } else if (this.startPoint.getDay() == 8) {
                    resultString = "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR";
                } else {
                    resultString = "RRULE:FREQ=WEEKLY";
                }
            }

            SahLog.debug(DEBUG_TAG, "createNewRecurrenceListFromText Rule generated by selection = " + resultString);
        } catch (Exception e) {
            SahLog.error(DEBUG_TAG, "createNewRecurrenceListFromText exception e " + e.getMessage());
        }
        return resultString;
    }

    /**
     * Put schedule
     */
    private static void sendScheduleRequest(SahCiscoWifiScheduleList sahWifiScheduleListObject) {
        // Static so the handler can call it for a retry; the thread is registered with
        // CordlessApplication before it starts, and the handler unregisters it when the reply
        // arrives.
        scheduleThread = SahRequestsClient.getInstance().newPutSchedulerThread(handler, sahWifiScheduleListObject);
        CordlessApplication.getInstance().addThread(scheduleThread);
        scheduleThread.start();
    }


    private void bindClickListeners() {
        // Guards against a layout id missing from the inflated view; a missing row just gets no
        // listener.
        if (startLayout != null) {
            startLayout.setOnClickListener(this);
        }

        if (endLayout != null) {
            endLayout.setOnClickListener(this);
        }

        if (daysLayout != null) {
            daysLayout.setOnClickListener(this);
        }
    }

    private void bindViews(View rootView) {
        startLayout = (RelativeLayout) rootView.findViewById(R.id.start_layout);
        endLayout = (RelativeLayout) rootView.findViewById(R.id.end_layout);
        daysLayout = (RelativeLayout) rootView.findViewById(R.id.days_layout);

        daysSeparator = rootView.findViewById(R.id.days_separator);
        // Basic mode makes the days row and its separator visible; the other mode leaves them as
        // the layout defines them.
        if (this.basicMode) {
            daysLayout.setVisibility(View.VISIBLE);
            daysSeparator.setVisibility(View.VISIBLE);
        }

        startText = (SaHTextView) rootView.findViewById(R.id.start_textview);
        endText = (SaHTextView) rootView.findViewById(R.id.end_textview);
        daysText = (SaHTextView) rootView.findViewById(R.id.days_textview);
    }

    private CharSequence textForRule(String rule) {
        String dayText = "";
        try {
            // Side effect: in basic mode the rule is stored in the start point, where
            // createRecurrenceRule picks it up for sending.
            if (this.basicMode) {
                startPoint.setRule(rule);
            }

            // Only exact matches of the three group rules get their labels; any other rule,
            // including one that lists the same days in another order, shows the custom label.
            if (rule.compareTo("RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU") == 0) {
                dayText = getString(R.string.wifi_everyday);
            } else if (rule.compareTo("RRULE:FREQ=WEEKLY;BYDAY=SA,SU") == 0) {
                dayText = getString(R.string.wifi_weekends);
            } else if (rule.compareTo("RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR") == 0) {
                dayText = getString(R.string.wifi_weekdays);
            } else if (rule.compareTo("empty") == 0) {
                dayText = "empty";
            } else {
                dayText = getString(R.string.wifi_custom);
            }
        } catch (Exception e) {
            SahLog.debug(DEBUG_TAG, "createTextFromRecurrenceRule exception : " + e.getMessage());
            dayText = "";
        }
        return dayText;
    }

    /**
     * Show Progress Dialog
     */
    private static void showProgressDialog() {
        SahLog.debug(DEBUG_TAG, "--------------- showProgressDialog");
        // The dialog goes on the framework fragment manager, so dismissProgressDialog must search
        // that same manager by tag.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialog.newInstance();
            progressDialog.show(hostActivity.getFragmentManager(), progressDialogTag);
        }
    }

    /**
     * Dismiss Progress Dialog
     */
    private static void dismissProgressDialog() {
        SahLog.debug(DEBUG_TAG, "--------------- dismissDialog");
        if (hostActivity != null) {
            // The dialog is found by tag rather than through the field, so one shown by an earlier
            // instance is closed too; the field is cleared only while an activity is attached.
            Fragment oldFragment = hostActivity.getFragmentManager().findFragmentByTag(progressDialogTag);
            if (oldFragment != null) {
                ((DialogFragment) oldFragment).dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Create and set the formatted start and end time
     */
    private void updateFormattedTimes(int startHour, int startMin, int endHour, int endMin) {
        // Both times are placed on dates before today. A day-group start puts start and end on
        // yesterday's date. Otherwise the end lands on the latest matching weekday up to
        // yesterday, and the start on the latest matching weekday up to that end date. Example:
        // yesterday was Wednesday, start Monday 11:00 and end Friday 22:00 give the end on the
        // previous Friday and the start on the Monday of that same week.
        Date prev;
        Date next;

        // prev = start, next = end
        Calendar reference = Calendar.getInstance();
        // Starting from yesterday and only ever stepping backward makes every result fall on or
        // before yesterday.
        reference.add(Calendar.DATE, -1);

        if (isOvernightHour(startPoint.getDay())) {
            // day group: start and end on the same day
            reference.set(Calendar.HOUR_OF_DAY, startHour);
            reference.set(Calendar.MINUTE, startMin);
            reference.set(Calendar.SECOND, 0);
            reference.set(Calendar.MILLISECOND, 0);
            prev = reference.getTime();
            reference.set(Calendar.HOUR_OF_DAY, endHour);
            reference.set(Calendar.MINUTE, endMin);
            reference.set(Calendar.SECOND, 0);
            reference.set(Calendar.MILLISECOND, 0);
            next = reference.getTime();

            startDateTime = DateTimeUtils.formatVoxDateTime(prev);
            endDateTime = DateTimeUtils.formatVoxDateTime(next);
        } else {
            // next: end time on the last end day up to yesterday
            reference.set(Calendar.HOUR_OF_DAY, endHour);
            reference.set(Calendar.MINUTE, endMin);
            reference.set(Calendar.SECOND, 0);
            reference.set(Calendar.MILLISECOND, 0);
            // schedule days start at Monday = 1, Calendar days at Sunday = 1
            int ref = endPoint.getDay();
            // Example: schedule day 1 (Monday) becomes Calendar.MONDAY, which is 2, and schedule
            // day 7 (Sunday) becomes Calendar.SUNDAY, which is 1.
            if (ref == Calendar.SATURDAY) {
                ref = Calendar.SUNDAY;
            } else {
                ref++;
            }
            boolean matched = false;
            int count = 0;
            // The count bound stops the walk after eight steps whether or not the weekday was
            // found.
            while (count < 8 && (!matched)) {
                if (reference.get(Calendar.DAY_OF_WEEK) != ref) {
                    reference.add(Calendar.DATE, -1);
                } else {
                    matched = true;
                }
                count++;
            }
            next = reference.getTime();

            // prev: start hour/minute
            reference.set(Calendar.HOUR_OF_DAY, startHour);
            reference.set(Calendar.MINUTE, startMin);
            reference.set(Calendar.SECOND, 0);
            reference.set(Calendar.MILLISECOND, 0);
            boolean backwardThenForward = false;
            // When start and end share a day and the start is strictly earlier, the start stays on
            // the end's date; otherwise it moves back at least one day. Example: Monday 08:00 to
            // Monday 17:00 stays on one Monday, while Monday 17:00 to Monday 08:00 puts the start
            // on the previous Monday.
            if (startPoint.getDay() == endPoint.getDay()) {
                if (startPoint.getHour() < endPoint.getHour()) {
                    backwardThenForward = true;
                } else if (startPoint.getHour() == endPoint.getHour()) {
                    if (startPoint.getMinute() < endPoint.getMinute()) {
                        backwardThenForward = true;
                    }
                }

            }

            if (!backwardThenForward) {
                reference.add(Calendar.DATE, -1);
            }

            // prev -> desired day, already reached when start is before end on the same day
            matched = backwardThenForward;
            count = 0;
            while (count < 8 && (!matched)) {
                // Schedule day plus one gives the Calendar weekday for Monday (1) to Saturday (6).
                if (reference.get(Calendar.DAY_OF_WEEK) != startPoint.getDay() + 1) {
                    reference.add(Calendar.DATE, -1);
                } else {
                    matched = true;
                }
                count++;
            }

            prev = reference.getTime();
            startDateTime = DateTimeUtils.formatVoxDateTime(prev);
            endDateTime = DateTimeUtils.formatVoxDateTime(next);

            SahLog.debug(DEBUG_TAG, "setFormattedStartEndTime = start: " + startDateTime + " end: " + endDateTime);
        }
    }

    private boolean isEndBeforeStart() {
        // The check is strict and ignores days: 11:00 to 11:00 passes, while 11:00 to 10:59 does
        // not.
        return (startPoint.getHour() > endPoint.getHour() || (startPoint.getHour() == endPoint.getHour() && startPoint
                .getMinute() > endPoint.getMinute()));
    }

    private void syncPointsFromViews() {
        // Each text must be H:MM with integers on both sides of the colon; a non-number throws
        // NumberFormatException, which initTimeframe catches.
        endPoint.setHour(Integer.valueOf(endText.getText().toString().split(":")[0]).intValue());
        endPoint.setMinute(Integer.valueOf(endText.getText().toString().split(":")[1]).intValue());
        startPoint.setHour(Integer.valueOf(startText.getText().toString().split(":")[0]).intValue());
        startPoint.setMinute(Integer.valueOf(startText.getText().toString().split(":")[1]).intValue());
    }

    /**
     * The time part of a saved "day, HH:MM" string, for example "11:00" from "Monday, 11:00".
     */
    private String timeText(String saved) {
        // Without a space, lastIndexOf gives -1, so the whole string is returned: "11:00" stays
        // "11:00".
        return saved == null ? null : saved.substring(saved.lastIndexOf(' ') + 1);
    }

    /**
     * Represents a point in time on the schedule
     */
    private class ScheduleTimePoint {
        /**
         * Day is 1 to 7 for Monday to Sunday and 8, 9, 10 for weekdays, weekends and everyday, as
         * parsed and printed below; as an inner class it reads labels through the fragment's
         * getString, so it needs an attached fragment.
         */
        private int day;
        private int hour;
        private int minute;
        /**
         * Read only in basic mode, where textForRule sets it; each constructor starts it at the
         * everyday rule.
         */
        private String rule;

        /**
         * Default constructor
         */
        public ScheduleTimePoint() {
            this.minute = 0;
            this.hour = 0;
            // The default point is everyday at 00:00, the state initTimeframe relies on before it
            // reads the times from the texts.
            this.day = 10;
            this.rule = "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU";
        }

        /**
         * Constructor
         */
        public ScheduleTimePoint(int day, int hour, int minute) {
            this.minute = minute;
            this.hour = hour;
            this.day = day;
            this.rule = "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU";
        }

        /**
         * Explicit string constructor Format: "[day], [hour]:[minute]"
         */
        public ScheduleTimePoint(String stringRep) {

            this.rule = "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU";

            // A null string gives day 1 at 00:00.
            if (stringRep == null) {
                minute = 0;
                hour = 0;
                day = 1;
            } else {
                // The day label must be word characters and spaces, and hour and minute exactly
                // two digits each, so a label followed by ", 9:05" does not match. A string that
                // fails leaves day, hour and minute at 0.
                Pattern pattern = Pattern.compile("^((\\w|\\s)+),\\s(\\d{2}):(\\d{2})$");
                Matcher matcher = pattern.matcher(stringRep);
                if (matcher.find()) {
                    // Labels are compared with the strings of the current configuration, so a
                    // string saved under another language falls back to day 1.
                    if (getString(R.string.phone_section_monday_label).equals(matcher.group(1))) {
                        day = 1;
                    } else if (getString(R.string.phone_section_tuesday_label).equals(matcher.group(1))) {
                        day = 2;
                    } else if (getString(R.string.phone_section_wednesday_label).equals(matcher.group(1))) {
                        day = 3;
                    } else if (getString(R.string.phone_section_thursday_label).equals(matcher.group(1))) {
                        day = 4;
                    } else if (getString(R.string.phone_section_friday_label).equals(matcher.group(1))) {
                        day = 5;
                    } else if (getString(R.string.phone_section_saturday_label).equals(matcher.group(1))) {
                        day = 6;
                    } else if (getString(R.string.phone_section_sunday_label).equals(matcher.group(1))) {
                        day = 7;
                    } else if (getString(R.string.wifi_weekdays).equals(matcher.group(1))) {
                        day = 8;
                    } else if (getString(R.string.wifi_weekends).equals(matcher.group(1))) {
                        day = 9;
                    } else if (getString(R.string.wifi_everyday).equals(matcher.group(1))) {
                        day = 10;
                    } else {
                        day = 1;
                    }

                    this.hour = Integer.parseInt(matcher.group(3));
                    this.minute = Integer.parseInt(matcher.group(4));

                    SahLog.info(DEBUG_TAG,
                            "WifiTime created day=" + day + " hour=" + hour + " minute=" + minute);
                }
            }
        }

        /**
         * @return the day
         */
        public int getDay() {
            return day;
        }

        /**
         * @param day the day to set
         */
        public void setDay(int day) {
            this.day = day;
        }

        /**
         * @return the hour
         */
        public int getHour() {
            return hour;
        }

        /**
         * @param hour the hour to set
         */
        public void setHour(int hour) {
            this.hour = hour;
        }

        /**
         * @return the minute
         */
        public int getMinute() {
            return minute;
        }

        /**
         * @param minute the minute to set
         */
        public void setMinute(int minute) {
            this.minute = minute;
        }

        /**
         * @return the rule
         */
        public String getRule() {
            return rule;
        }

        /**
         * @param rule the rule to set
         */
        public void setRule(String rule) {
            this.rule = rule;
        }

        @Override
        public String toString() {
            // Hour and minute are zero-padded to two digits, which the string constructor needs
            // when reading back. Example: day 5, hour 9, minute 5 gives the Friday label then ",
            // 09:05". A day outside 1 to 10 prints the Monday label with 11:00, whatever time is
            // stored.
            switch (day) {

                case 1:
                    return getString(R.string.phone_section_monday_label) + ", "
                            + (hour < 10 ? "0" : "") + hour + ":"
                            + (minute < 10 ? "0" : "")
                            + minute;
                case 2:
                    return getString(R.string.phone_section_tuesday_label) + ", "
                            + (hour < 10 ? "0" : "") + hour + ":"
                            + (minute < 10 ? "0" : "")
                            + minute;
                case 3:
                    return getString(R.string.phone_section_wednesday_label) + ", "
                            + (hour < 10 ? "0" : "") + hour + ":"
                            + (minute < 10 ? "0" : "")
                            + minute;
                case 4:
                    return getString(R.string.phone_section_thursday_label) + ", "
                            + (hour < 10 ? "0" : "") + hour + ":"
                            + (minute < 10 ? "0" : "")
                            + minute;
                case 5:
                    return getString(R.string.phone_section_friday_label) + ", "
                            + (hour < 10 ? "0" : "") + hour + ":"
                            + (minute < 10 ? "0" : "")
                            + minute;
                case 6:
                    return getString(R.string.phone_section_saturday_label) + ", "
                            + (hour < 10 ? "0" : "") + hour + ":"
                            + (minute < 10 ? "0" : "")
                            + minute;
                case 7:
                    return getString(R.string.phone_section_sunday_label) + ", "
                            + (hour < 10 ? "0" : "") + hour + ":"
                            + (minute < 10 ? "0" : "")
                            + minute;
                case 8:
                    return getString(R.string.wifi_weekdays) + ", " + (hour < 10 ? "0" : "") + hour
                            + ":" + (minute < 10 ? "0" : "") + minute;
                case 9:
                    return getString(R.string.wifi_weekends) + ", " + (hour < 10 ? "0" : "") + hour
                            + ":" + (minute < 10 ? "0" : "") + minute;
                case 10:
                    return getString(R.string.wifi_everyday) + ", " + (hour < 10 ? "0" : "") + hour
                            + ":" + (minute < 10 ? "0" : "") + minute;
                default:
                    return getString(R.string.phone_section_monday_label) + ", 11:00";
            }
        }
    }
}
