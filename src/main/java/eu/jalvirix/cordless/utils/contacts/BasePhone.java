/*
 * Base for a parcelable phone record read from the contacts store. Setting the number also
 * refreshes a normalized copy that holds only dialable characters. Setting the type asks the
 * subclass to rebuild the display label. The parcel constructor restores all six fields in the
 * order writeToParcel writes them.
 */
package eu.jalvirix.cordless.utils.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

public abstract class BasePhone implements Parcelable {

	/**
	 * 
	 * Phones table fields.
	 */
	protected String phoneNumber = null;
	protected String normalizedNumber = null;
	/**
	 * -1 marks the type, the phone id and the contact id as unset, which is what the no-argument
	 * constructor stores.
	 */
	protected int phoneType = -1;
	protected String phoneTypeStr = null;
	protected long phoneId = -1;

	protected long contactId = -1;

	/*
	 * 
	 * Setters
	 */

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		normalizeNumber();
	}

	public void setPhoneType(Context context, int phoneType) {

		this.phoneType = phoneType;

		// Passing null tells the subclass to derive the label from phoneType alone.
		setPhoneTypeLabel(context, null);

	}

	public void setPhoneId(long phoneId) {
		this.phoneId = phoneId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	/*
	 * 
	 * Getters
	 */

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getNormalizedNumber() {
		return normalizedNumber;
	}

	public String getPhoneTypeStr() {
		return phoneTypeStr;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public long getPhoneId() {
		return phoneId;
	}

	public long getContactId() {
		return contactId;
	}

	/*
	 * 
	 * Constructors
	 */

	public BasePhone(Context context, final long phoneId, final long contactId, String phone, int phoneType,
			String phoneTypeStr) {

		this.phoneId = phoneId;
		this.contactId = contactId;
		phoneNumber = phone;
		normalizeNumber();
		this.phoneType = phoneType;
		setPhoneTypeLabel(context, phoneTypeStr);
	}

	public BasePhone() {
		// Passes a null context, so setPhoneTypeLabel must cope without one.
		this(null, -1, -1, null, -1, null);
	}

	/*
	 * 
	 * Helpers
	 */

	private void normalizeNumber() {

		// A null number leaves normalizedNumber at its previous value.
		if (null != phoneNumber) {

			StringBuilder sb = new StringBuilder();
			for (char c : phoneNumber.toCharArray()) {

				// Keeps only dialable characters; for example "+49 (30) 123-45" becomes
				// "+493012345".
				if (PhoneNumberUtils.isDialable(c)) {
					sb.append(c);
				}
			}

			normalizedNumber = sb.toString();
		}
	}

	protected abstract void setPhoneTypeLabel(Context context, String phoneTypeStr);

	/*
	 * 
	 * Parcelable interface
	 */

	/**
	 * implements {@link android.os.Parcelable}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(phoneType);
		dest.writeLong(phoneId);
		dest.writeLong(contactId);
		dest.writeString(phoneNumber);
		dest.writeString(normalizedNumber);
		dest.writeString(phoneTypeStr);
	}

	/**
	 * Must read in the same order writeToParcel writes; the saved label is restored directly,
	 * without calling setPhoneTypeLabel.
	 */
	protected BasePhone(Parcel in) {

		this.phoneType = in.readInt();
		this.phoneId = in.readLong();
		this.contactId = in.readLong();
		this.phoneNumber = in.readString();
		this.normalizedNumber = in.readString();
		this.phoneTypeStr = in.readString();
	}

}
