/*
 * Concrete phone record for rows of the Android contacts phone table; it labels the type with the
 * platform's standard labels and adds a parcel creator.
 */
package eu.jalvirix.cordless.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

public class Phone extends BasePhone {

	/*
	 * 
	 * Constructors
	 */
	public Phone() {
		super();
	}

	public Phone(Context context, long contactId, Cursor cursor) {

		// Columns 0 to 3 are the id, number, type and custom label, the order of dataProjection in
		// SahContacts.
		super(context, cursor.getLong(0), contactId, cursor.getString(1), cursor.getInt(2), cursor.getString(3));
	}

	public String[] getPhoneAttributes() {
		// Returns the normalized number, a category word from this class's own normalizeNumber,
		// then the fixed values "false" and "-1".
		String phoneAttr[] = { normalizedNumber, normalizeNumber(), "false", "-1" };
		return phoneAttr;
	}

	/*
	 * Helpers
	 */

	@Override
	protected void setPhoneTypeLabel(Context context, String phoneTypeStr) {

		try {
			// getTypeLabel uses the custom label for custom types; with a null context the
			// exception is swallowed and the label stays unset.
			phoneTypeStr = null == phoneTypeStr ? "" : phoneTypeStr;
			this.phoneTypeStr = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
					context.getResources(), phoneType, phoneTypeStr);

		} catch (NullPointerException e1) {
		}
	}

	private String normalizeNumber() {

		String numberType = "private";

		// Example: TYPE_WORK_MOBILE gives "work"; home or any other type gives "private".
		switch (phoneType) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			numberType = "mobile";
			break;

		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
			numberType = "work";
			break;
		}

		return numberType;
	}

	/*
	 * 
	 * Parcelable interface
	 */

	/**
	 * implements {@link android.os.Parcelable}
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * implements {@link android.os.Parcelable}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		super.writeToParcel(dest, flags);

	}

	private Phone(Parcel in) {

		super(in);
	}

	/**
	 * implements {@link android.os.Parcelable}
	 */
	public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {

		@Override
		public Phone createFromParcel(Parcel in) {

			return new Phone(in);
		}

		@Override
		public Phone[] newArray(int size) {

			return new Phone[size];
		}
	};
}
