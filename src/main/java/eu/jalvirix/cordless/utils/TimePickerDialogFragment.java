/*
 * Shows a time picker dialog forced into a 24-hour view and reports the chosen time through a
 * listener supplied by the host activity. onAttach stores the activity as
 * TimePickerDialogFragmentListener, onCreateDialog fetches its OnTimeSetListener, builds the
 * dialog and reaches its inner TimePicker by reflection, and onClick forwards the picked hour and
 * minute on the positive button. The listener must be attached before onCreateDialog runs, and
 * onDetach clears the time-set callback.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import eu.jalvirix.cordless.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Custom TimePickerDialog Fragment
 *
 */
public class TimePickerDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    private static final String TAG = "TimePickerDialogFrag";
    private TimePicker timePicker;
    private TimePickerDialog timePickerDialog;
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private TimePickerDialogFragmentListener listener;

    @Override
    public void onAttach(Activity activity) {
        // Make sure that the containing activity implements the callback interface
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here at attach time, not
            // later when the dialog is built.
            listener = (TimePickerDialogFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
    }

    @Override
    public void onDetach() {
        // reset OnTimeSetListener
        timeSetListener = null;
        // Clicks arriving after detach then log a message instead of calling into the former host.
        super.onDetach();
    };

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // get dynamic arguments
        Bundle bundleAgs = getArguments();
        // -1 marks a missing argument; hour and minute fall back to the current time
        // independently, so hour 9 with no minute gives 9 and the current minute.
        int hour = -1;
        int minute = -1;
        if (bundleAgs != null) {
            hour = bundleAgs.getInt("HOUR_TAG", -1);
            minute = bundleAgs.getInt("MINUTE_TAG", -1);
        }

        // default time
        Calendar defaultCal = Calendar.getInstance();
        if (hour == -1) {
            hour = defaultCal.get(Calendar.HOUR_OF_DAY);
        }
        if (minute == -1) {
            minute = defaultCal.get(Calendar.MINUTE);
        }

        // get OnTimeSetListener call back
        timeSetListener = listener.getTimePickerSetListener();

        // Create a new instance of TimePickerDialog and return it
        timePickerDialog = new TimePickerDialog(getActivity(), timeSetListener, hour, minute, false);
        // access the inner picker via reflection to force the 24-hour view
        try {
            // getDeclaredField only looks at fields declared on the runtime class itself; if
            // lookup or access fails, timePicker stays null and the positive button does nothing.
            Field fTimePicker = timePickerDialog.getClass().getDeclaredField("mTimePicker");
            fTimePicker.setAccessible(true);
            timePicker = (TimePicker)fTimePicker.get(timePickerDialog);
            timePicker.setIs24HourView(true);
        } catch (SecurityException e) {
            SahLog.error(TAG, "SecurityException for: mTimePicker");
        } catch (NoSuchFieldException e) {
            SahLog.error(TAG, "No such field exception for: mTimePicker");
        } catch (IllegalArgumentException e) {
            SahLog.error(TAG, "IllegalArgumentException for: mTimePicker");
        } catch (IllegalAccessException e) {
            SahLog.error(TAG, "IllegalArgumentException for: mTimePicker");
        }

        // route the button clicks to this fragment
        timePickerDialog.setButton(TimePickerDialog.BUTTON_POSITIVE,
                getString(R.string.wifi_schedule_timepicker_set_label), this);
        timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        return timePickerDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case TimePickerDialog.BUTTON_POSITIVE:
                if (timePicker != null) {
                    // Clearing focus first commits a value still being typed into the picker
                    // before it is read.
                    timePicker.clearFocus();
                    if (timeSetListener != null) {
                        timeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute());
                    } else {
                        LogSipUtils.logInfo(TAG, "TimeSetListener is null!!!");
                    }
                }
                break;
            // The negative button and any other button take no action here.
            default:
                break;
        }
    }

    /**
     * Custom TimePickerDialog Fragment Listener
     */
    public interface TimePickerDialogFragmentListener {
        public TimePickerDialog.OnTimeSetListener getTimePickerSetListener();
    }

}
