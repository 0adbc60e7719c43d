/*
 * Lets the user pick the days a schedule applies to, as a seven-bit mask with Sunday in bit 0 and
 * Monday to Saturday in bits 1 to 6, so Everyday is 0x7f, Weekdays 0x3e and Weekend 0x41. The
 * starting mask comes from the "days_key" argument or from saved state. onCreateView shows it on
 * three preset rows, using selected state, and seven day rows, using checked state. Each click
 * updates initialDays, which isActionButtonEnabled passes to the activity's OnDaysSelected.
 * decodeBitmask splits a mask into DayFlag values, and that split decides which preset row is
 * shown as selected.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.CheckableLinearLayout;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.EnumSet;

public class SahCameraScheduleDaysFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the hosting activity; used only by isActionButtonEnabled.
     */
    private OnDaysSelected listener;
    /**
     * Scratch result of recomputeBitmask; day clicks copy it into initialDays.
     */
    private int selectedDays = 0;
    /**
     * The working mask that is saved, restored and reported; -1 when no "days_key" argument was
     * given.
     */
    private int initialDays = -1;

    public static interface OnDaysSelected {
        public void onDaysSelected(int days);
    }

    /**
     * Declaration order matters to decodeBitmask: the composite flags come first, so their bits
     * are taken before single days are matched. For example, 0x7f yields {Everyday} rather than
     * seven days, and 0x43 yields {Weekend, Monday}.
     */
    private enum DayFlag {

        Everyday(0x7f),
        Weekend(0x41),
        Weekdays(0x3e),
        Monday(0x2),
        Tuesday(0x4),
        Wednesday(0x8),
        Thursday(0x10),
        Friday(0x20),
        Saturday(0x40),
        Sunday(0x1);

        private int bitValue;

        public int getBitValue() {
            return bitValue;
        }

        private DayFlag(int v) {
            bitValue = v;
        }

    }

    //My Widgets
    private LinearLayout everydayLayout;
    private LinearLayout weekdaysLayout;
    private LinearLayout weekendsLayout;

    private CheckableLinearLayout mondayLayout;
    private CheckableLinearLayout tuesdayLayout;
    private CheckableLinearLayout wednesdayLayout;
    private CheckableLinearLayout thursdayLayout;
    private CheckableLinearLayout fridayLayout;
    private CheckableLinearLayout saturdayLayout;
    private CheckableLinearLayout sundayLayout;

    /**
     * Bundle keys: bitmaskKey stores initialDays, and the other three store whether each preset
     * row was selected.
     */
    private String bitmaskKey = "BITMASK";
    private String everydayKey = "EVERYDAY";
    private String weekendsKey = "WEEKENDS";
    private String weekdaysKey = "WEEKDAYS";


    /**
     * The activity must implement OnDaysSelected; otherwise the cast fails and is rethrown with a
     * readable message.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            listener = (OnDaysSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a mask in saved state takes precedence over the
        // argument.
        initialDays = getArguments().getInt("days_key", -1);
        if (savedInstanceState != null) {
            initialDays = savedInstanceState.getInt(bitmaskKey, initialDays);
        }
        // The instance is not retained, so after a configuration change a new fragment is built
        // and restores from the saved bundle.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        try {
            rootView = inflater.inflate(R.layout.sah_wifi_schedule_days, container, false);
            bindViews(rootView);
            setClickListeners();

            // Restores whichever preset was selected first, then the saved day mask, so day rows
            // outside a preset are kept. At most one preset is saved as
            // selected, because each show method selects exactly one row.
            if (savedInstanceState != null) {
                SahLog.e("SahCameraScheduleDaysFragment", "onCreateView savedInstanceState not null");
                if (savedInstanceState.getBoolean(weekendsKey)) {
                    showWeekends();
                    setAllDays(false);
                    setWeekendChecked(true);
                }
                if (savedInstanceState.getBoolean(weekdaysKey)) {
                    showWeekdays();
                    setAllDays(false);
                    setWeekdaysChecked(true);
                }

                if (savedInstanceState.getBoolean(everydayKey)) {
                    showEveryday();
                    setAllDays(true);
                }
                // applyBitmask also recomputes the preset selection from the mask, so its choice
                // prevails. For example, a saved 0x3e decodes to {Weekdays} and reselects the
                // weekdays row. A missing key reads as 0, which leaves all preset rows deselected.
                applyBitmask(savedInstanceState.getInt(bitmaskKey));

            }
            else {
                SahLog.debug("SahCameraScheduleDaysFragment","onCreateView:savedInstanceState null");

                // Exact preset values are handled here because applyBitmask never expands Everyday
                // into day checks; 127 through applyBitmask would select the everyday row and
                // leave the day rows unchecked. Any other value, including 0, goes through
                // applyBitmask.
                switch (initialDays) {
                    case 127:
                        showEveryday();
                        setAllDays(true);
                        break;
                    case 65:
                        showWeekends();
                        setAllDays(false);
                        setWeekendChecked(true);
                        break;
                    case 62:
                        showWeekdays();
                        setAllDays(false);
                        setWeekdaysChecked(true);
                        break;
                    default:
                        applyBitmask(initialDays);
                        break;
                }
            }
        }
        catch (Exception e) {
            SahLog.e("SahCameraScheduleDaysFragment", "onCreateView exception e " + e.getMessage());
        }
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        try {
            // initialDays is stored first, so it is saved even when the view fields are null and
            // the following calls throw into the catch.
            outState.putInt(bitmaskKey, initialDays);

            outState.putBoolean(everydayKey, everydayLayout.isSelected());
            outState.putBoolean(weekendsKey, weekendsLayout.isSelected());
            outState.putBoolean(weekdaysKey, weekdaysLayout.isSelected());
        }
        catch (Exception e) {
            SahLog.e("SahCameraScheduleDaysFragment","onSaveInstanceState exception e " + e.getMessage());
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Each call reports the current initialDays to the listener before returning true, so the host
     * receives the mask whenever it checks the button state.
     */
    @Override
    public boolean isActionButtonEnabled() {
        listener.onDaysSelected(initialDays);
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.wifi_section_days);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 2;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        handleDayClick(v);
    }

    /**
     * Preset clicks set the mask to the preset's value. Day clicks flip one row and rebuild the
     * mask from all seven rows. For example, from Weekdays 0x3e, tapping Saturday gives 0x7e,
     * which decodes to {Weekdays, Saturday}, so no preset row stays selected.
     */
    private void handleDayClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.everyday:
                    showEveryday();
                    setAllDays(true);
                    initialDays = DayFlag.Everyday.getBitValue();
                    break;
                case R.id.weekdays:
                    showWeekdays();
                    setAllDays(false);
                    setWeekdaysChecked(true);
                    initialDays = DayFlag.Weekdays.getBitValue();
                    break;
                case R.id.weekends:
                    showWeekends();
                    setAllDays(false);
                    setWeekendChecked(true);
                    initialDays = DayFlag.Weekend.getBitValue();
                    break;
                case R.id.mon_layout:
                    toggleLayout(mondayLayout);
                    recomputeBitmask();
                    initialDays = selectedDays;
                    break;
                case R.id.tue_layout:
                    toggleLayout(tuesdayLayout);
                    recomputeBitmask();
                    initialDays = selectedDays;
                    break;
                case R.id.wed_layout:
                    toggleLayout(wednesdayLayout);
                    recomputeBitmask();
                    initialDays = selectedDays;
                    break;
                case R.id.thu_layout:
                    toggleLayout(thursdayLayout);
                    recomputeBitmask();
                    initialDays = selectedDays;
                    break;
                case R.id.fri_layout:
                    toggleLayout(fridayLayout);
                    recomputeBitmask();
                    initialDays = selectedDays;
                    break;
                case R.id.sat_layout:
                    toggleLayout(saturdayLayout);
                    recomputeBitmask();
                    initialDays = selectedDays;
                    break;
                case R.id.sun_layout:
                    toggleLayout(sundayLayout);
                    recomputeBitmask();
                    initialDays = selectedDays;
                    break;
            }
        }
        catch (Exception e) {
            SahLog.e("SahCameraScheduleDaysFragment", "handleCheckState exception e " + e.getMessage());
        }
    }


    private void showWeekdays() {
        everydayLayout.setSelected(false);
        weekendsLayout.setSelected(false);
        weekdaysLayout.setSelected(true);
    }

    private void showWeekends() {
        everydayLayout.setSelected(false);
        weekendsLayout.setSelected(true);
        weekdaysLayout.setSelected(false);
    }

    private void showEveryday() {
        everydayLayout.setSelected(true);
        weekendsLayout.setSelected(false);
        weekdaysLayout.setSelected(false);
    }

    /**
     * Flips the row's checked state; it does not touch the mask until recomputeBitmask runs.
     */
    private void toggleLayout(CheckableLinearLayout l) {
        if (l.isChecked()) {
            l.setChecked(false);
        }
        else {
            l.setChecked(true);
        }
    }

    /**
     * Adds the bit of each checked row; the bits are distinct, so the sum equals a bitwise OR and
     * never exceeds 0x7f. That keeps decodeBitmask from throwing in updatePresetButtons.
     */
    private void recomputeBitmask() {
        selectedDays = 0;
        if (mondayLayout.isChecked()) {
            selectedDays += DayFlag.Monday.getBitValue();
        }
        if (tuesdayLayout.isChecked()) {
            selectedDays += DayFlag.Tuesday.getBitValue();
        }
        if (wednesdayLayout.isChecked()) {
            selectedDays += DayFlag.Wednesday.getBitValue();
        }
        if (thursdayLayout.isChecked()) {
            selectedDays += DayFlag.Thursday.getBitValue();
        }
        if (fridayLayout.isChecked()) {
            selectedDays += DayFlag.Friday.getBitValue();
        }
        if (saturdayLayout.isChecked()) {
            selectedDays += DayFlag.Saturday.getBitValue();
        }
        if (sundayLayout.isChecked()) {
            selectedDays += DayFlag.Sunday.getBitValue();
        }
        updatePresetButtons(selectedDays);
    }

    /**
     * Besides choosing the preset row, this only ever checks day rows. Only the Weekend branch
     * clears them first, so other callers must clear any rows that should end up unchecked.
     */
    private void applyBitmask(int bitmap) {
        EnumSet<DayFlag> s = getDaySet(bitmap);
        // Weekend wins even alongside other days. For example, 0x43 decodes to {Weekend, Monday}:
        // the weekend row is selected, all rows are cleared, Saturday and Sunday are checked, and
        // Monday is checked further down.
        if (s.contains(DayFlag.Weekend)) {
            showWeekends();
            setAllDays(false);
            setWeekendChecked(true);
        }
        else if (s.contains(DayFlag.Weekdays) && s.size() == 1) {
            showWeekdays();
        }
        else if (s.contains(DayFlag.Everyday) && s.size() == 1) {
            showEveryday();
        }
        else {
            everydayLayout.setSelected(false);
            weekendsLayout.setSelected(false);
            weekdaysLayout.setSelected(false);
        }
        // Weekdays expands into Monday to Friday checks; the single-day checks below add any days
        // outside the composite.
        if (s.contains(DayFlag.Weekdays)) {
            setWeekdaysChecked(true);
        }
        if (s.contains(DayFlag.Monday)) {
            mondayLayout.setChecked(true);
        }
        if (s.contains(DayFlag.Tuesday)) {
            tuesdayLayout.setChecked(true);
        }
        if (s.contains(DayFlag.Wednesday)) {
            wednesdayLayout.setChecked(true);
        }
        if (s.contains(DayFlag.Thursday)) {
            thursdayLayout.setChecked(true);
        }
        if (s.contains(DayFlag.Friday)) {
            fridayLayout.setChecked(true);
        }
        if (s.contains(DayFlag.Saturday)) {
            saturdayLayout.setChecked(true);
        }
        if (s.contains(DayFlag.Sunday)) {
            sundayLayout.setChecked(true);
        }
    }

    /**
     * Uses the same preset rule as applyBitmask but leaves every day row as it is, because the
     * rows are already the source of the mask.
     */
    private void updatePresetButtons(int bitmap) {

        EnumSet<DayFlag> s = decodeBitmask(bitmap);

        if (s.contains(DayFlag.Weekend)) {
            showWeekends();
        }
        else if (s.contains(DayFlag.Weekdays) && s.size() == 1) {
            showWeekdays();
        }
        else if (s.contains(DayFlag.Everyday) && s.size() == 1) {
            showEveryday();
        }
        else {
            everydayLayout.setSelected(false);
            weekendsLayout.setSelected(false);
            weekdaysLayout.setSelected(false);
        }
    }

    private EnumSet<DayFlag> getDaySet(int mask) {
        return decodeBitmask(mask);
    }

    private void setAllDays(boolean t) {
        mondayLayout.setChecked(t);
        tuesdayLayout.setChecked(t);
        wednesdayLayout.setChecked(t);
        thursdayLayout.setChecked(t);
        fridayLayout.setChecked(t);
        saturdayLayout.setChecked(t);
        sundayLayout.setChecked(t);
    }

    private void setWeekdaysChecked(boolean t) {
        mondayLayout.setChecked(t);
        tuesdayLayout.setChecked(t);
        wednesdayLayout.setChecked(t);
        thursdayLayout.setChecked(t);
        fridayLayout.setChecked(t);
    }

    private void setWeekendChecked(boolean t) {
        saturdayLayout.setChecked(t);
        sundayLayout.setChecked(t);
    }

    /**
     * Rows missing from the layout are skipped rather than causing a NullPointerException.
     */
    private void setClickListeners() {
        if (everydayLayout != null) {
            everydayLayout.setOnClickListener(this);
        }
        if (weekdaysLayout != null) {
            weekdaysLayout.setOnClickListener(this);
        }
        if (weekendsLayout != null) {
            weekendsLayout.setOnClickListener(this);
        }
        if (mondayLayout != null) {
            mondayLayout.setOnClickListener(this);
        }
        if (tuesdayLayout != null) {
            tuesdayLayout.setOnClickListener(this);
        }
        if (wednesdayLayout != null) {
            wednesdayLayout.setOnClickListener(this);
        }
        if (thursdayLayout != null) {
            thursdayLayout.setOnClickListener(this);
        }
        if (fridayLayout != null) {
            fridayLayout.setOnClickListener(this);
        }
        if (saturdayLayout != null) {
            saturdayLayout.setOnClickListener(this);
        }
        if (sundayLayout != null) {
            sundayLayout.setOnClickListener(this);
        }
    }

    /**
     * The view ids must exist in the inflated layout with these view types, or the casts throw and
     * onCreateView's catch logs it.
     */
    private void bindViews(View v) {
        everydayLayout               = (LinearLayout) v.findViewById(R.id.everyday);
        weekdaysLayout               = (LinearLayout) v.findViewById(R.id.weekdays);
        weekendsLayout               = (LinearLayout) v.findViewById(R.id.weekends);

        mondayLayout                 = (CheckableLinearLayout) v.findViewById(R.id.mon_layout);
        tuesdayLayout                = (CheckableLinearLayout) v.findViewById(R.id.tue_layout);
        wednesdayLayout              = (CheckableLinearLayout) v.findViewById(R.id.wed_layout);
        thursdayLayout               = (CheckableLinearLayout) v.findViewById(R.id.thu_layout);
        fridayLayout                 = (CheckableLinearLayout) v.findViewById(R.id.fri_layout);
        saturdayLayout               = (CheckableLinearLayout) v.findViewById(R.id.sat_layout);
        sundayLayout                 = (CheckableLinearLayout) v.findViewById(R.id.sun_layout);
    }

    /**
     * Walks DayFlag in declaration order. Each flag whose bits are all still present is added, and
     * its bits are removed. Example: 0x3f misses Everyday and Weekend, takes Weekdays to leave
     * 0x01, then takes Sunday. An input of 0 returns an empty set.
     */
    public static EnumSet<DayFlag> decodeBitmask(int bitmask) {

        EnumSet<DayFlag> result = EnumSet.noneOf(DayFlag.class);
        int remaining = bitmask;

        for (DayFlag token : DayFlag.values()) {
            if ((remaining & token.bitValue) == token.bitValue) {
                remaining &= ~token.bitValue;
                result.add(token);
            }
        }

        // Bits left over lie outside 0x7f, as with any negative value such as -1, and cause an
        // IllegalArgumentException.
        if (remaining != 0) {
            throw new IllegalArgumentException(
                String.format("Bit mask value 0x%X(%d) has unsupported bits 0x%X.  Extracted values: %s",
                              bitmask, bitmask, remaining, result)
            );
        }
        return result;
    }
}
