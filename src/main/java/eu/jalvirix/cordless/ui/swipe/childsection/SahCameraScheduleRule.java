/*
 * Wraps one int day value as a Parcelable; SahCameraSchedule passes this CREATOR to
 * createTypedArrayList to rebuild its rule list, and the Parcel constructor reads the single int
 * that writeToParcel writes.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.os.Parcel;
import android.os.Parcelable;

public class SahCameraScheduleRule implements Parcelable {

    private int day;

    public SahCameraScheduleRule() {}

    public SahCameraScheduleRule(int day) {
        this.day = day;
    }

    public SahCameraScheduleRule(Parcel in) {
        day = in.readInt();
    }

    public int getDay() {
        return day;
    }

    public void setDay(int d) {
        day = d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SahCameraScheduleRule createFromParcel(Parcel source) {
            return new SahCameraScheduleRule(source);
        }

        @Override
        public SahCameraScheduleRule[] newArray(int size) {
            return new SahCameraScheduleRule[size];
        }
    };
}
