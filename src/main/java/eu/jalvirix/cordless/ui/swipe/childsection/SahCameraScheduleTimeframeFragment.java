/*
 * Edits one camera detection schedule: which detection type it uses, its start and end times and
 * which weekdays it runs on, then sends it to the camera on a background task. The schedule and
 * camera come in through the fragment arguments. The days are held as a 7-bit mask: Sunday is 0x01
 * and each later day doubles up to Saturday at 0x40. onCreate turns the stored rules into that
 * mask, and buildRules turns the mask back into rules when saving. Detection type and days are
 * picked through the host activity's listener. Times come from a time-picker dialog, and which
 * field it fills depends on the dialog's fragment tag.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialog;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.TimePickerDialogFragment;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The host activity must implement OnCamSchedClickListener, and hostActivity is also cast to
 * SahMainActSwipe to reach its fragment managers.
 */
public class SahCameraScheduleTimeframeFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Listener interface invoked when the user selects this cards actions
     */
    public interface OnCamSchedClickListener {

        /**
         * Receives the detection type currently held, so the host can start its picker from it;
         * setDetection stores a new choice.
         */
        public void onDetectionClick(SahCameraSchedule.Type detectionType);

        /**
         * Receives the current day mask, for example 0x41 for Saturday and Sunday; setDays stores
         * a new mask.
         */
        public void onDaysClick(int dayMask);
    }

    private RelativeLayout detectionLayout;
    private RelativeLayout addDaysLayout;
    /**
     * Only one picker is kept; showTimePicker dismisses the previous one before opening another.
     */
    private TimePickerDialogFragment timePickerDialog = null;
    private RelativeLayout startsLayout = null;
    private RelativeLayout endsLayout = null;
    private SaHTextView startsValue = null;
    private SaHTextView endsValue = null;
    private SaHTextView daysValue = null;
    private SaHTextView detectionValue = null;
    /**
     * These four keys are the saved-state bundle keys for the row texts; startKey and endKey are
     * also the fragment tags of the time picker.
     */
    private String startKey = "start";
    private String endKey = "end";
    private String daysKey = "days";
    private String detectionKey = "detection";

    /**
     * Created on first use by validateAndSave and then reused on later failed saves.
     */
    private SahCustomAlertDialogSwipe noDaysDialog = null;
    private SahCustomAlertDialogSwipe endBeforeStartDialog = null;
    private OnCamSchedClickListener listener;
    /**
     * Static, so it is shared with every instance and with the static progress-dialog methods;
     * each onAttach overwrites it.
     */
    private static Activity hostActivity;
    /**
     * Non-null while the save progress dialog is shown; showProgressDialog does nothing while it
     * is set, and dismissProgressDialog clears it.
     */
    private static SahFragmentProgressDialog progressDialog = null;
    private SahCameraSchedule schedule;
    private String startTime;
    private String endTime;
    /**
     * Bit mask of the chosen days; 0x7F means every day, and 0 or less makes validateAndSave
     * refuse to save.
     */
    private int dayMask;
    /**
     * Stays SOUND unless onCreate reads a type from the schedule or the saved state, or
     * setDetection is called.
     */
    private SahCameraSchedule.Type detectionType = SahCameraSchedule.Type.SOUND;

    private List<SahCameraScheduleRule> ruleList;
    /**
     * Read from resources in onAttach; only everydayLabel is used, as the days text when that text
     * is empty.
     */
    private static String everydayLabel;
    private static String weekdaysLabel;
    private static String weekendsLabel;
    private static String customLabel;
    private IPCameraObject camera;

    /**
     * Caches resources and the listener before super.onAttach; an activity that is not an
     * OnCamSchedClickListener makes this throw, and a null activity is only logged.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            hostActivity = activity;

            everydayLabel = hostActivity.getResources().getString(R.string.wifi_everyday);
            weekdaysLabel = hostActivity.getResources().getString(R.string.wifi_weekdays);
            weekendsLabel = hostActivity.getResources().getString(R.string.wifi_weekends);
            customLabel = hostActivity.getResources().getString(R.string.wifi_custom);

            // The cast comes after the label lookups, so the labels are already stored when the
            // ClassCastException is rethrown.
            listener = (OnCamSchedClickListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        } catch (NullPointerException npe) {
            SahLog.error("SahWifiSchedTimeframe", "NullPointerException: " + npe.getLocalizedMessage());
        }
        super.onAttach(activity);
    }

    /**
     * Fills the fields in three layers: the schedule from the arguments (or a new one), then the
     * saved state, which wins for dayMask and detectionType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b= getArguments();
        camera = b.getParcelable("ARG_SCHEDULE_CAMERA");
        schedule = b.getParcelable("ARG_SCHEDULE_CAMERA_SCHEDULE");
        // Both branches need the arguments bundle; getArguments() is dereferenced without a null
        // check.
        if (schedule!=null){

            // A disabled schedule is reset to SOUND, 08:00 to 12:00 before its fields are copied
            // below, so editing it starts from these values.
            if (!schedule.isScheduleEnabled())
                initDefaults();

            detectionType = schedule.getDetection();
            startTime = schedule.getStart();
            endTime = schedule.getEnd();

            ruleList = schedule.getRuleList();
            // Rules are only read here, so on a fresh instance computeDayMask starts adding from
            // dayMask's initial 0; a schedule with no rules counts as every day (0x7F).
            if (ruleList != null && !ruleList.isEmpty()) {
                dayMask = computeDayMask(ruleList);
            } else {
                dayMask = 0x7f;
            }
        }else {
            // A new schedule leaves dayMask at 0. Until setDays supplies a mask, the days row
            // shows the custom label and saving shows the no-days alert.
            ruleList = new LinkedList<SahCameraScheduleRule>();
            schedule = new SahCameraSchedule();
            // Bundle.getInt gives 0 when the key is missing, so that becomes the entry id in that
            // case.
            int newScheduleNumber=b.getInt("newScheduleNumber");
            schedule.setEntryId(newScheduleNumber);
            initDefaults();
        }
        // Restores what onSaveInstanceState stored, for example after a rotation.
        if (savedInstanceState != null) {
            dayMask = savedInstanceState.getInt("dayMask", dayMask);
            SahCameraSchedule.Type savedType = (SahCameraSchedule.Type) savedInstanceState.getSerializable("detectionType");
            if (savedType != null)
                detectionType = savedType;
        }
        // The fragment is rebuilt rather than retained, so the values must come back through the
        // bundle above.
        setRetainInstance(false);
    }

    /**
     * Writes only to the schedule, not to the fields; onCreate copies startTime, endTime and
     * detectionType from the schedule after this call.
     */
    private void initDefaults() {
        schedule.setDetection(SahCameraSchedule.Type.SOUND);
        schedule.setStart("08:00");
        schedule.setEnd("12:00");

    }

    /**
     * Converts stored rules into a mask. Rule days 1 to 7 are the Calendar constants (SUNDAY is 1,
     * SATURDAY is 7), and each one adds its bit to the current dayMask. Code 8 adds the 0x3E bits
     * to the mask; codes 9 and 10 replace the whole mask with 0x7F and 0x41. Any other code is
     * ignored.
     */
    private int computeDayMask(List<SahCameraScheduleRule> ruleList) {

        // Example: rules SUNDAY and 8 give 0 + 0x01 = 0x01, then 0x01 | 0x3E = 0x3F. Rules MONDAY
        // and FRIDAY give 0x02 + 0x20 = 0x22. A repeated day adds its bit twice, and a 9 or 10
        // placed earlier is overwritten or added to by later rules.
        for (SahCameraScheduleRule rule: ruleList) {
            switch (rule.getDay()) {
                case Calendar.MONDAY:
                    dayMask += CameraScheduleDay.Monday.getBitValue();
                    break;
                case Calendar.TUESDAY:
                    dayMask += CameraScheduleDay.Tuesday.getBitValue();
                    break;
                case Calendar.WEDNESDAY:
                    dayMask += CameraScheduleDay.Wednesday.getBitValue();
                    break;
                case Calendar.THURSDAY:
                    dayMask += CameraScheduleDay.Thursday.getBitValue();
                    break;
                case Calendar.FRIDAY:
                    dayMask += CameraScheduleDay.Friday.getBitValue();
                    break;
                case Calendar.SATURDAY:
                    dayMask += CameraScheduleDay.Saturday.getBitValue();
                    break;
                case Calendar.SUNDAY:
                    dayMask += CameraScheduleDay.Sunday.getBitValue();
                    break;
                case 8:
                    // weekdays  mask = 00111110
                    dayMask |= 0x3E;
                    break;
                case 10:
                    // weekend mask = 01000001
                    dayMask = 0x41;
                    break;
                case 9:
                    // All days mask = all seven digits one
                    dayMask = 0x7F;
                    break;
                default:
                    break;

            }
        }
        return dayMask;
    }

    /**
     * Inflates and wires the rows, then fills their text either from the saved bundle or from the
     * fields set in onCreate.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.sah_camera_schedule_timeframe, container, false);
        bindViews(v);
        setClickListeners();
        try {
            // After recreation the saved row texts are shown as they were; the update methods are
            // skipped, so schedule.setDetection is not called on this path.
            if (savedInstanceState != null) {
                SahLog.debug("SahWifiSchedTimeframe", "onCreateView:savedInstanceState not null");
                detectionValue.setText(savedInstanceState.getString(detectionKey));
                endsValue.setText(savedInstanceState.getString(endKey));
                startsValue.setText(savedInstanceState.getString(startKey));
                daysValue.setText(savedInstanceState.getString(daysKey));

            } else {
                SahLog.debug("SahWifiSchedTimeframe", "onCreateView:savedInstanceState null");
                // updateDetectionText also copies detectionType into the schedule, and
                // updateDaysText always sets some label, so the empty-days fallback below is not
                // reached.
                updateDetectionText();
                updateDaysText();

                // A missing start time falls back to the same 08:00 that initDefaults uses; the
                // end fallback does the same with 12:00.
                if (TextUtils.isEmpty(startTime)) {
                    if (startsValue.getText() == null || startsValue.getText().toString().isEmpty())
                        startsValue.setText("08:00");
                }
                else
                    startsValue.setText(startTime);

                if (TextUtils.isEmpty(endTime)) {
                    if (endsValue.getText() == null || endsValue.getText().toString().isEmpty())
                        endsValue.setText("12:00");
                }
                else
                    endsValue.setText(endTime);

                if (daysValue.getText() == null || daysValue.getText().toString().isEmpty())
                    daysValue.setText(everydayLabel);
            }
        } catch (NumberFormatException e) {
            SahLog.error("SahWifiSchedTimeframe", "onCreateView exception = " + e.getMessage());
        }

        return v;

    }

    /**
     * Each lookup gives null if the layout lacks that id; setClickListeners skips null rows.
     */
    private void bindViews(View v) {
        detectionLayout = (RelativeLayout) v.findViewById(R.id.cam_detection_layout);
        addDaysLayout = (RelativeLayout) v.findViewById(R.id.cam_add_days_layout);

        detectionValue = (SaHTextView) v.findViewById(R.id.detection_value);
        daysValue = (SaHTextView) v.findViewById(R.id.choosen_days);
        startsLayout = (RelativeLayout) v.findViewById(R.id.cam_add_starts_layout);
        endsLayout = (RelativeLayout) v.findViewById(R.id.cam_add_ends_layout);
        startsValue = (SaHTextView) v.findViewById(R.id.choosen_starts);
        endsValue = (SaHTextView) v.findViewById(R.id.choosen_ends);
    }

    /**
     * All four rows share this fragment's onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        if (detectionLayout != null)
            detectionLayout.setOnClickListener(this);
        if (addDaysLayout != null)
            addDaysLayout.setOnClickListener(this);
        if (startsLayout != null)
            startsLayout.setOnClickListener(this);
        if (endsLayout != null)
            endsLayout.setOnClickListener(this);
    }


    /**
     * Runs when the picker reports a time, and finds the target field from the picker's tag.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
        SahLog.debug("SahWifiSchedTimeframe", "onTimeSet");
        try {
            // The start tag is checked first; if neither tag is present the time is dropped.
            if ((((SahMainActSwipe) hostActivity).getSupportFragmentManager()).findFragmentByTag(startKey) != null) {
                // Hours are not zero-padded and minutes are: 8 and 5 give "8:05", which
                // isEndBeforeStart still parses as 8 and 5.
                startTime = String.valueOf(hourOfDay) + ":" + String.format("%02d", minutes);
                startsValue.setText(startTime);
                schedule.setStart(startTime);

            } else if ((((SahMainActSwipe) hostActivity).getSupportFragmentManager()).findFragmentByTag(endKey) != null) {
                endTime = String.valueOf(hourOfDay) + ":" + String.format("%02d", minutes);
                endsValue.setText(endTime);
                schedule.setEnd(endTime);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the action button validates and, if valid, saves; it always reports true, whatever
     * the outcome.
     */
    @Override
    public boolean isActionButtonEnabled() {
        validateAndSave();
        return true;
    }

    /**
     * Done runs the same validation as the action button, Cancel pops the back stack without
     * saving, and false is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_timeframe_done) {
            validateAndSave();
        } else if (id == R.id.menu_item_timeframe_cancel) {
            getFragmentManager().popBackStackImmediate();
        }
        return false;
    }

    /**
     * Checks run in order: days first, then times, and only if both pass does saveSchedule run. A
     * failed check shows an alert and keeps the user on the screen.
     */
    private void validateAndSave() {
        if (dayMask <= 0) {

            if (noDaysDialog == null) {
                noDaysDialog = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_sched_no_days_selected);
            }
            noDaysDialog.show(getFragmentManager(), "DAYSALERTDLG");

        } else if (isEndBeforeStart()) {
            // End before start
            if (endBeforeStartDialog == null) {
                endBeforeStartDialog = SahCustomAlertDialogSwipe.newInstance(R.string.wifi_sched_end_before_start);
            }
            endBeforeStartDialog.show(getFragmentManager(), "TIMEALERTDLG");
        } else {
            saveSchedule();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.homecamera_sched_add_schedule);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 2;
    }

    @Override
    public int getMenuResId() {
        return R.menu.wifi_timeframe_menu;
    }

    /**
     * Detection and days are handed to the listener with their current values; start and end open
     * a time picker tagged with the key that onTimeSet checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cam_detection_layout: {
                listener.onDetectionClick(detectionType);
            }
            break;

            case R.id.cam_add_days_layout: {
                listener.onDaysClick(dayMask);
            }
            break;

            case R.id.cam_add_starts_layout: {
                showTimePicker(startKey);
            }
            break;

            case R.id.cam_add_ends_layout: {
                showTimePicker(endKey);
            }
            break;
            default: {
                break;
            }
        }
    }

    /**
     * Saves the visible texts for onCreateView, and the mask and type for onCreate, so both the
     * labels and the values survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            String ends = endsValue.getText().toString();
            String starts = startsValue.getText().toString();
            String days = daysValue.getText().toString();
            String detection = detectionValue.getText().toString();

            outState.putString(startKey, (starts == null) ? "" : starts);
            outState.putString(endKey, (ends == null) ? "" : ends);
            outState.putString(daysKey, (days  == null) ? "" : days);
            outState.putString(detectionKey, (detection == null) ? "" : detection);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // These are stored outside the try, so they are saved even if reading a text view throws.
        outState.putInt("dayMask", dayMask);
        outState.putSerializable("detectionType", detectionType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean canHandleActionButton() {
        return super.canHandleActionButton();
    }

    /**
     * Any exception while showing the picker is printed and otherwise ignored.
     */
    private void showTimePicker(String timeKey) {
        try {
            if (timePickerDialog != null) {
                timePickerDialog.dismiss();
                timePickerDialog = null;
            }
            timePickerDialog = new TimePickerDialogFragment();
            // The tag given here is what onTimeSet looks up to know whether start or end was being
            // picked.
            timePickerDialog.show(((SahMainActSwipe) hostActivity).getSupportFragmentManager(), timeKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the field; the detection text and the schedule are refreshed by
     * updateDetectionText, which runs only from onCreateView, and saveSchedule copies the field
     * into the schedule.
     */
    public void setDetection(SahCameraSchedule.Type detection) {
        detectionType = detection;
    }

    /**
     * Updates only the mask; the days text changes only when onCreateView runs updateDaysText, but
     * validateAndSave and buildRules use the new value at once.
     */
    public void setDays(int days) {
        dayMask = days;
    }

    /**
     * Also writes the type into the schedule, so showing it and storing it stay in step.
     */
    private void updateDetectionText() {
        switch (detectionType) {
            case MOTION:
                detectionValue.setText(R.string.homecamera_sched_detection_motion);
                break;
            case SOUND:
                detectionValue.setText(R.string.homecamera_sched_detection_sound);
                break;
            case SOUND_MOTION:
                detectionValue.setText(R.string.homecamera_sched_detection_both);
                break;
        }

        schedule.setDetection(detectionType);

    }

    /**
     * Only the three exact masks get their own label; any other value, including 0, shows the
     * custom label.
     */
    private void updateDaysText() {
        switch (dayMask) {
            case 0x7F: {
                daysValue.setText(R.string.homecamera_sched_everyday);
            }
            break;
            case 0x41: {
                daysValue.setText(R.string.homecamera_sched_weekend);
            }
            break;
            case 0x3E: {
                daysValue.setText(R.string.homecamera_sched_weekday);
            }
            break;
            default: {
                daysValue.setText(R.string.wifi_custom);
            }
            break;
        }
    }

    /**
     * Copies the screen state into the schedule and starts the upload; the progress dialog stays
     * up until the task's result arrives.
     */
    private void saveSchedule() {
        showProgressDialog();
        schedule.setDetection(detectionType);
        startTime = startsValue.getText().toString();
        endTime = endsValue.getText().toString();
        schedule.setStart(startTime);
        schedule.setEnd(endTime);
        // The times are taken from the visible text, so they are the values that isEndBeforeStart
        // has just accepted.
        buildRules(dayMask);

        // The thread-pool executor lets this upload run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        new SaveScheduleTask(camera, schedule).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Rebuilds the rule list from scratch. Every day is written as code 9 and Monday to Friday as
     * code 8. Saturday plus Sunday is written as two day rules, so code 10 is never written, and
     * computeDayMask reads each of these back to the same mask.
     */
    private void buildRules(int dayMask) {

        try {
            // A mask with bits above 0x7F makes decodeDays throw before any rule is added, and the
            // catch below leaves the list empty.
            schedule.getRuleList().clear();
            switch (dayMask) {
                case 0x41: {
                    schedule.addRule(createRule(Calendar.SATURDAY));
                    schedule.addRule(createRule(Calendar.SUNDAY));
                }
                    break;
                case 0x3E: {
                    schedule.addRule(createRule(8));

                }
                    break;
                case 0x7F: {
                    schedule.addRule(createRule(9));
                }
                    break;
                default: {
                    // Example: 0x43 decodes to Weekend and Monday, giving rules MONDAY, SATURDAY,
                    // SUNDAY. 0x3F decodes to Weekdays and Sunday, giving SUNDAY then 8.
                    EnumSet<CameraScheduleDay> days = daysFromMask(dayMask);
                    if (days.contains(CameraScheduleDay.Monday))
                        schedule.addRule(createRule(Calendar.MONDAY));
                    if (days.contains(CameraScheduleDay.Tuesday))
                        schedule.addRule(createRule(Calendar.TUESDAY));
                    if (days.contains(CameraScheduleDay.Wednesday))
                        schedule.addRule(createRule(Calendar.WEDNESDAY));
                    if (days.contains(CameraScheduleDay.Thursday))
                        schedule.addRule(createRule(Calendar.THURSDAY));
                    if (days.contains(CameraScheduleDay.Friday))
                        schedule.addRule(createRule(Calendar.FRIDAY));
                    if (days.contains(CameraScheduleDay.Saturday))
                        schedule.addRule(createRule(Calendar.SATURDAY));
                    if (days.contains(CameraScheduleDay.Sunday))
                        schedule.addRule(createRule(Calendar.SUNDAY));
                    // Weekend shows up here only together with other days, because 0x41 alone is
                    // handled by its own case.
                    if (days.contains(CameraScheduleDay.Weekend)) {
                        schedule.addRule(createRule(Calendar.SATURDAY));
                        schedule.addRule(createRule(Calendar.SUNDAY));
                    }
                    if (days.contains(CameraScheduleDay.Weekdays))
                        schedule.addRule(createRule(8));
                }
                break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the day code; any other rule fields keep SahCameraScheduleRule's defaults.
     */
    private SahCameraScheduleRule createRule(int dayId) {
        SahCameraScheduleRule rule = new SahCameraScheduleRule();
        rule.setDay(dayId);
        return rule;
    }

    private EnumSet<CameraScheduleDay> daysFromMask(int dayMask) {
        return decodeDays(dayMask);
    }

    /**
     * The groups come before the single days so that decodeDays, walking values() in this order,
     * matches a whole group first.
     */
    private enum CameraScheduleDay {

        //@formatter:off
        Everyday(0x7F),
        /**
         * 0x41 is Sunday 0x01 plus Saturday 0x40, and the 0x3E below is Monday to Friday: 0x02 +
         * 0x04 + 0x08 + 0x10 + 0x20.
         */
        Weekend(0x41),
        Weekdays(0x3E),
        Monday(0x02),
        Tuesday(0x04),
        Wednesday(0x08),
        Thursday(0x10),
        Friday(0x20),
        Saturday(0x40),
        /**
         * Sunday has the lowest bit, so each day's bit is 1 shifted left by its Calendar constant
         * minus one; for example, Saturday is 7, giving 0x40.
         */
        Sunday(0x01);
        //@formatter:on

        private CameraScheduleDay(int bitValue) {
            this.bitValue = bitValue;
        }

        private int bitValue;

        public int getBitValue() {
            return bitValue;
        }


    }

    /**
     * Splits a mask into groups and days, using each bit at most once. 0x7F gives only Everyday,
     * 0x3F gives Weekdays and Sunday, and 0 gives an empty set.
     */
    public static EnumSet<CameraScheduleDay> decodeDays(int dayMask) {
        final EnumSet<CameraScheduleDay> days = EnumSet.noneOf(CameraScheduleDay.class);
        int remainingBits = dayMask;
        // A value is taken only when all its bits are still left, and then its bits are removed,
        // so later single days cannot match them again.
        for (final CameraScheduleDay day : CameraScheduleDay.values()) {
            if ((remainingBits & day.bitValue) == day.bitValue) {
                remainingBits &= ~day.bitValue;
                days.add(day);
            }
        }

        // Any bit outside 0x7F, including the sign bit of a negative mask, is left over and
        // rejected.
        if (remainingBits != 0x00) {
            throw new IllegalArgumentException(String.format("Bit mask value 0x%X(%d) has unsupported bits 0x%X.  Extracted values: %s",
                    dayMask, dayMask, remainingBits, days));
        }

        return days;
    }

    /**
     * Shown on the platform fragment manager under a fixed tag, which dismissProgressDialog looks
     * up again.
     */
    private static void showProgressDialog() {
        SahLog.debug("SahWifiSchedTimeframe", "--------------- showProgressDialog");
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialog.newInstance();
            progressDialog.show(((SahMainActSwipe) hostActivity).getFragmentManager(), "SAFE_PARENTAL_DIALOG_TAG");
        }
    }

    /**
     * Public and static, so it can run with no instance. It does nothing before any onAttach has
     * set hostActivity.
     */
    public static void dismissProgressDialog() {
        SahLog.debug("SahWifiSchedTimeframe", "--------------- dismissDialog");
        if (hostActivity != null) {
            Fragment p = (((SahMainActSwipe) hostActivity).getFragmentManager()).findFragmentByTag("SAFE_PARENTAL_DIALOG_TAG");
            if (p != null)
                ((DialogFragment) p).dismiss();
            progressDialog = null;
        }
    }

    /**
     * Holds its own camera and schedule, so the upload uses the values passed in at start.
     */
    private class SaveScheduleTask extends AsyncTask<Void, Void, Boolean> {
        private IPCameraObject camera;
        private SahCameraSchedule schedule;

        SaveScheduleTask(IPCameraObject camera, SahCameraSchedule schedule) {
            this.camera = camera;
            this.schedule = schedule;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveToCamera(params);
        }

        protected Boolean saveToCamera(Void... params) {
            return IPCameraConnectionClient.addCameraSchedule(camera, schedule);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        /**
         * The progress dialog is closed in both cases before either leaving the screen or showing
         * the error toast.
         */
        protected void showResult(Boolean result) {
            dismissProgressDialog();
            if (result) {
                // On success the user leaves via the activity's back handling; on failure they
                // stay, with their edits still in place.
                hostActivity.onBackPressed();
            } else {
                Toast.makeText(hostActivity, hostActivity.getString(R.string.call_sett_alert_onerror), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Splits both texts at ':' into hour and minute. Example: start 12:30 and end 12:15 give true,
     * while equal times give false and so are allowed.
     */
    private boolean isEndBeforeStart() {
        String[] strings = endsValue.getText().toString().split(":");
        int endhours = Integer.valueOf(strings[0]);
        int endminutes = Integer.valueOf(strings[1]);

        strings = startsValue.getText().toString().split(":");
        int startHours = Integer.valueOf(strings[0]);
        int startminutes = Integer.valueOf(strings[1]);

        // Hours are compared first and minutes only on equal hours, which orders times within a
        // single day.
        if ((startHours > endhours) || ((startHours == endhours) && (startminutes > endminutes))) {
            return true;
        }
        return false;
    }


}
