/*
 * Holds one calendar day: a day number and a list of per-hour booleans, which the adapter reads as
 * free (true) or taken (false), needing 24 values per day.
 */
package eu.jalvirix.cordless.smartathome.ui;

import java.util.List;

public class SahSafeNetTimelockCalendarItem {

    private int day;
    private List<Boolean> hourList;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public SahSafeNetTimelockCalendarItem(int day, List<Boolean> hourList) {
        this.day = day;
        this.hourList = hourList;
    }

    public List<Boolean> getHourList() {
        return hourList;
    }

    public void setHourList(List<Boolean> hourList) {
        this.hourList = hourList;
    }

}
