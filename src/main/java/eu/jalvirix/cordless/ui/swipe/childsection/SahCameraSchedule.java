/*
 * Holds one camera schedule entry (an id, an int type, a detection mode, a list of day rules,
 * start and end strings and an enabled flag) and carries it between Android components as a
 * Parcelable. CREATOR rebuilds an entry through the protected Parcel constructor. Rules travel as
 * a typed list of SahCameraScheduleRule. The detection mode travels by its enum name, so it must
 * be set before the entry is written.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable schedule entry. The parcel holds entryId, type, detection, rules, start, end and
 * scheduleEnabled in that order, so the Parcel constructor and writeToParcel must stay in step.
 */
public class SahCameraSchedule implements Parcelable {

    private int type = 0;

    private int entryId;

    private String start;

    private String end;

    /**
     * Starts as an empty list, so addRule works on a new instance; the Parcel constructor replaces
     * it with the list read from the parcel.
     */
    private List<SahCameraScheduleRule> rules = new ArrayList<>();

    private boolean scheduleEnabled;

    /**
     * Starts null; writeToParcel calls detection.name(), so a value must be set before parceling.
     */
    private Type detection;

    public static enum Type {
        MOTION,
        SOUND,
        SOUND_MOTION,
        /**
         * The detection fragment uses INVALID when neither sound nor motion is selected.
         */
        INVALID,
    }

    public SahCameraSchedule() {}

    protected SahCameraSchedule(Parcel in) {
        entryId = in.readInt();
        type = in.readInt();
        // Enum.valueOf throws IllegalArgumentException if the string does not name a Type
        // constant.
        detection = Type.valueOf(in.readString());
        rules = in.createTypedArrayList(SahCameraScheduleRule.CREATOR);
        start = in.readString();
        end = in.readString();
        // Read back from the 1 or 0 that writeToParcel writes; any nonzero int counts as true.
        scheduleEnabled = in.readInt() != 0;
    }

    public Type getDetection() {
        return detection;
    }

    public void setDetection(Type d) {
        detection = d;
    }

    public int getEntryId() {
        return entryId;
    }

    public void setEntryId(int id) {
        entryId = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int v) {
        type = v;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String s) {
        start = s;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String e) {
        end = e;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers change this entry.
     */
    public List<SahCameraScheduleRule> getRuleList() {
        return rules;
    }

    public void addRule(SahCameraScheduleRule rule) {
        rules.add(rule);
    }

    public boolean isScheduleEnabled() {
        return scheduleEnabled;
    }

    public void setIsScheduleEnabled(boolean b) {
        scheduleEnabled = b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entryId);
        dest.writeInt(type);
        dest.writeString(detection.name());
        dest.writeTypedList(rules);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeInt(scheduleEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<SahCameraSchedule> CREATOR = new Parcelable.Creator<SahCameraSchedule>() {
        @Override
        public SahCameraSchedule createFromParcel(Parcel source) {
            return new SahCameraSchedule(source);
        }

        @Override
        public SahCameraSchedule[] newArray(int size) {
            return new SahCameraSchedule[size];
        }
    };
}
