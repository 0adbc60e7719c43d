/*
 * Extends BasePhone with a database row key, a default flag and a speed-dial slot, and moves a
 * phone entry between a database cursor, ContentValues for storage, string attributes for export
 * and a Parcel. Phone types are 1 home, 2 mobile and 3 office or work, and the methods that read
 * the type treat -1 as 1. Every constructor except the parcel one starts from setDefaults.
 */
package eu.jalvirix.cordless.vox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.IStorableItem;
import eu.jalvirix.cordless.utils.FormatHelper;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.contacts.BasePhone;

public class VoxPhone extends BasePhone implements IStorableItem
{
	protected int keyId;
	protected int defaultFlag;
	protected int speedDial;

	/**
	 * Columns read: 0 key id, 1 phone id, 2 contact id, 3 number, 4 type, 5 default flag, 6 speed
	 * dial. A null cursor leaves the defaults.
	 */
	public VoxPhone(Context context, Cursor cursor)
	{
		setDefaults();
		if (cursor != null)
		{
			phoneNumber = cursor.getString(3);
			defaultFlag = cursor.getInt(5);
			keyId = cursor.getInt(0);
			phoneId = cursor.getInt(1);
			phoneType = cursor.getInt(4);
			contactId = cursor.getInt(2);
			speedDial = cursor.getInt(6);
			setPhoneTypeLabel(context, null);
		}
	}

	public VoxPhone(Context context, VoxPhone phone)
	{
		setDefaults();
		if (phone != null)
		{
			phoneNumber = phone.phoneNumber;
			keyId = phone.keyId;
			phoneId = phone.phoneId;
			phoneType = phone.phoneType;
			contactId = phone.contactId;
			speedDial = phone.speedDial;
			defaultFlag = phone.defaultFlag;
			setPhoneTypeLabel(context, null);
		}
	}

	public VoxPhone()
	{
		setDefaults();
	}

	/**
	 * Writes every stored field except keyId.
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		if (values != null)
		{
			values.put("vox_number_contact_id", Long.valueOf(contactId));
			values.put("vox_number_id", Long.valueOf(phoneId));
			values.put("vox_number_number", phoneNumber);
			values.put("vox_number_type", Integer.valueOf(phoneType));
			values.put("vox_number_default", Integer.valueOf(defaultFlag));
			values.put("vox_number_speeddial", Integer.valueOf(speedDial));
		}
		return values;
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Resets to an empty entry: no number, ids -1 and the home type.
	 */
	public void normalizeNumber()
	{
		phoneNumber = null;
		defaultFlag = 0;
		keyId = -1;
		phoneId = -1L;
		phoneType = 1;
		contactId = -1L;
		speedDial = -1;
		return;
	}

	public String[] getVoxPhoneAttributes()
	{
		if (phoneType == -1)
			phoneType = 1;
		// defaultFlag 0 is written as "true" and any other value as "false". This matches
		// setDefaultPhone, so "true" is stored as 0 and exported back as "true".
		String aStr[] = (new String[] {
						phoneNumber, VoxConstants.phoneTypes[phoneType],
						defaultFlag != 0 ? "false" : "true",
						String.valueOf(speedDial)
					});
		return aStr;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = FormatHelper.toDialableNumber(phoneNumber);
	}

	/**
	 * Only the text "false", in any case, stores 1. Null or any other text stores 0, which
	 * getVoxPhoneAttributes reports as "true".
	 */
	public void setDefaultPhone(String defaultFlag)
	{
		if (defaultFlag == null)
			this.defaultFlag = 0;
		else
		if ("false".equalsIgnoreCase(defaultFlag))
			this.defaultFlag = 1;
		else
			this.defaultFlag = 0;
	}

	public void setPhoneNumberId(String phoneId)
	{
		if (phoneId != null && phoneId.length() != 0)
			try
			{
				this.phoneId = Integer.parseInt(phoneId);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		return;
	}

	/**
	 * Maps mobile to 2, work to 3 and anything else to 1; null or empty text keeps the current
	 * type and label.
	 */
	public void setType(Context context, String type)
	{
		if (type == null || type.length() == 0)
			return;
		if (type.equalsIgnoreCase("mobile"))
			phoneType = 2;
		else
		if (type.equalsIgnoreCase("work"))
			phoneType = 3;
		else
			phoneType = 1;
		setPhoneTypeLabel(context, null);
	}

	public void setContactId(String contactId)
	{
		if (contactId != null && contactId.length() != 0)
			try
			{
				this.contactId = Long.parseLong(contactId);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		return;
	}

	public void setSpeedDial(String speedDial)
	{
		if (speedDial != null && speedDial.length() != 0)
			try
			{
				this.speedDial = Integer.parseInt(speedDial);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		return;
	}

	public int getPhoneNumberKeyId()
	{
		return keyId;
	}

	/**
	 * Index 0 of typeResIds, the fixed label, is reached only when phoneType is 0.
	 */
	public int getPhoneNumberTypeResId()
	{
		if (phoneType == -1)
			phoneType = 1;
		return typeResIds[phoneType];
	}

	/**
	 * Types 1 and 3 pass through; 2 and every other value, including 0, become 2.
	 */
	public int getPhoneNumberTypeForDevice()
	{
		switch (phoneType)
		{
		case 2:
		default:
			return 2;

		case 1:
			return 1;

		case 3:
			return 3;
		}
	}

	public int getSpeedDial()
	{
		return speedDial;
	}

	@Override
	protected void setPhoneTypeLabel(Context context, String s)
	{
		// A type of -1 leaves the previous label. A null context throws inside the try, and the
		// exception is only logged.
		int type = phoneType;
		try
		{
			if (type != -1) {
				switch (phoneType) {
					case 2:
						phoneTypeStr = context.getString(R.string.vox_phone_type_mobile);
						break;
					case 3:
						phoneTypeStr = context.getString(R.string.vox_phone_type_office);
						break;
					default:
						phoneTypeStr = context.getString(R.string.vox_phone_type_home);
				}
			}
		}
		catch (Exception e)
		{
			SahLog.e("VoxPhone", SahLog.getStackTraceString(e));
			e.printStackTrace();
		}
	}

	private void setDefaults()
	{
		defaultFlag = 0;
		keyId = -1;
		speedDial = -1;
		phoneType = 1;
	}

	/**
	 * Does not call setDefaults; all reading is left to the BasePhone parcel constructor.
	 */
	private VoxPhone(Parcel parcel)
	{
		super(parcel);
	}

	/**
	 * Adds nothing beyond BasePhone.writeToParcel.
	 */
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
	}

	public static final int typeResIds[] = {
				R.string.vox_phone_type_fixed, R.string.vox_phone_type_home, R.string.vox_phone_type_mobile, R.string.vox_phone_type_office
			};
	/**
	 * createFromParcel and newArray delegate to the typed helpers above.
	 */
	public static final Parcelable.Creator<VoxPhone> CREATOR = new Parcelable.Creator() {

		public VoxPhone fromParcel(Parcel parcel)
		{
			return new VoxPhone(parcel);
		}

		public VoxPhone[] newVoxPhoneArray(int size)
		{
			return new VoxPhone[size];
		}

		public Object createFromParcel(Parcel parcel)
		{
			return fromParcel(parcel);
		}

		public Object[] newArray(int size)
		{
			return newVoxPhoneArray(size);
		}

	}
;


}
