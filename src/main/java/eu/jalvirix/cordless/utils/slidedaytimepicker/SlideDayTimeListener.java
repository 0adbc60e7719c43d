package eu.jalvirix.cordless.utils.slidedaytimepicker;

/**
 * Hears the day and time picked in a SlideDayTimePicker. day is 1 (Monday) to 7 (Sunday), 8
 * weekdays, 9 weekends or 10 every day; hour is 0-23. onCancel follows a cancel or back press.
 */
public interface SlideDayTimeListener {

	void onSlideDayTimeSet(String tag, int day, int hour, int minute);

	void onCancel();
}
