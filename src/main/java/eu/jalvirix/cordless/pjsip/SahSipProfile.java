/*
 * Describes a SIP profile through an id that stays -1 until assigned, an active flag, and a list
 * of seven database column names.
 */
package eu.jalvirix.cordless.pjsip;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class SahSipProfile {
    public long profileId = -1;
    public boolean active = false;

    public static final String[] dbColumns = {"id", "acc_id", "active", "display_name", "wizard", "priority", "reg_uri"};


    /**
     * Parcel creation goes through parseParcel and newProfileArray, which both return null, so
     * createFromParcel and newArray also return null.
     */
    public static final Parcelable.Creator<SahSipProfile> CREATOR = new Parcelable.Creator<SahSipProfile>() {
        @Override
        public SahSipProfile createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SahSipProfile[] newArray(int size) {
            return newProfileArray(size);
        }

        public SahSipProfile parseParcel(Parcel in) {
            return null;
        }

        public SahSipProfile[] newProfileArray(int size) {
            return null;
        }
    };

    /**
     * Returns null instead of a filled ContentValues.
     */
    public ContentValues getDbContentValues() {
        return null;
    }
}
