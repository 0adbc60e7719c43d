/*
 * Holds one call log entry and moves it between a database row and ContentValues for storage. The
 * Cursor constructor reads thirteen columns by fixed position. The string setters accept raw text
 * and map it to the integer codes kept here: the call type, displayed flag, line, billable
 * duration and source. Setting the combined date-time also fills the separate date and time fields
 * that the getters return. reset gives every field a default first, so a partly filled entry still
 * writes a complete row.
 */
package eu.jalvirix.cordless.vox;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import eu.jalvirix.cordless.db.IStorableItem;
import eu.jalvirix.cordless.utils.DateTimeUtils;

public class VoxCallLog  implements IStorableItem {
	private int callLogKeyId;
	private int callLogId;
	private int callType;
	private int callVoiceProfile;
	private int displayed;
	private int callLogLine;
    private int billableDuration;
    /**
     * 1 for phone, 2 for any other source.
     */
    private int source; // 1 for phone, 2 for any other source

	private String phoneType;
	private String dateAndTime;

	private String number;
	private String date;
	private String time;
	private String firstName;
	private String lastName;

	public VoxCallLog() {
		reset();
	}

	/**
	 * Column order is fixed: key id, log id, last name, first name, number, type, phone type,
	 * date-time, voice profile, displayed, line, billable duration and source, at positions 0 to
	 * 12. The query that fills the cursor must list the columns in this order. A null cursor
	 * leaves the reset defaults.
	 */
	public VoxCallLog(Cursor curs) {
		reset();
		if (curs != null) {
			callLogKeyId = curs.getInt(0);
			callLogId = curs.getInt(1);
			lastName = curs.getString(2);
			firstName = curs.getString(3);
			number = curs.getString(4);
			callType = curs.getInt(5);
			phoneType = curs.getString(6);
			dateAndTime = curs.getString(7);
			// split date time into date and time parts
			String[] dateTimeArray = DateTimeUtils.splitDateTimeToLocal(dateAndTime);
			date = dateTimeArray[0];
			time = dateTimeArray[1];
			callVoiceProfile = curs.getInt(8);
			displayed = curs.getInt(9);
			callLogLine = curs.getInt(10);
			billableDuration = curs.getInt(11);
			source = curs.getInt(12);
		}
	}

	public void reset() {
		callLogKeyId = -1;
		callLogId = -1;
		lastName = "";
		firstName = "";
		number = "";
		date = "";
		time = "";
		phoneType = "";
		// 4 is also the code setCallType gives to any type it does not recognize.
		callType = 4;
		dateAndTime = "";
		callVoiceProfile = 0;
		// 1 means displayed; the voicemail setter stores 0 here for an unread message.
		displayed = 1;
		callLogLine = 1;
		billableDuration = 0;
		source = 2;
	}

	/**
	 * callLogKeyId is not written, so the row's key column is not set from this object.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues contentvaluesVoxCallLog = new ContentValues();
		if (null != contentvaluesVoxCallLog) {
			contentvaluesVoxCallLog.put("vox_calllog_id", callLogId);
			contentvaluesVoxCallLog.put("vox_calllog_lastname", lastName);
			contentvaluesVoxCallLog.put("vox_calllog_firstname",firstName);
			contentvaluesVoxCallLog.put("vox_calllog_number", number);
			contentvaluesVoxCallLog.put("vox_calllog_type", callType);
			contentvaluesVoxCallLog.put("vox_calllog_phonetype", phoneType);
			contentvaluesVoxCallLog.put("vox_calllog_datetime", dateAndTime);
			contentvaluesVoxCallLog.put("vox_calllog_voiceprofile",callVoiceProfile);
			contentvaluesVoxCallLog.put("vox_calllog_displayed", displayed);
			contentvaluesVoxCallLog.put("vox_calllog_line", callLogLine);
			contentvaluesVoxCallLog.put("vox_calllog_billable_duration", billableDuration);
			contentvaluesVoxCallLog.put("vox_calllog_source", source);
		}

		return contentvaluesVoxCallLog;
	}

	public void setCallLogKeyId(String sCallLogKeyId) {
		if (sCallLogKeyId != null && sCallLogKeyId.length() != 0) {
			try {
				callLogKeyId = Integer.parseInt(sCallLogKeyId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public void setCallLogId(String sCallLogId) {
		if (sCallLogId != null && sCallLogId.length() != 0) {
			try {
				callLogId = Integer.parseInt(sCallLogId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public void setLastName(String calllogLastName) {
		if (calllogLastName != null) {
			lastName = calllogLastName;
		}
	}

	public void setFirstName(String calllogFirstName) {
		if (calllogFirstName != null) {
			firstName = calllogFirstName;
		}
	}

	public void setNumber(String callLogNumber) {
		if (callLogNumber != null) {
			number = callLogNumber;
		}
	}

	public void setDateAndTime(String caLogDateAndTime) {
		dateAndTime = caLogDateAndTime;
		// split date time into date and time parts
		String[] dateTimeArray = DateTimeUtils.splitDateTimeToLocal(caLogDateAndTime);
		date = dateTimeArray[0];
		time = dateTimeArray[1];
	}

	public void setPhoneType(String calLogPhoneType) {
		if (calLogPhoneType != null) {
			phoneType = calLogPhoneType;
		}
	}

	/**
	 * Matching ignores case: incoming gives 1, outgoing 2, missing 3, voicemail 5 and any other
	 * text 4. Null leaves the current type unchanged.
	 */
	public void setCallType(String calllogCallType) {
		if (calllogCallType != null) {
			if (calllogCallType.equalsIgnoreCase("incoming")) {
				callType = 1;
			} else if (calllogCallType.equalsIgnoreCase("outgoing")) {
				callType = 2;
			} else if (calllogCallType.equalsIgnoreCase("missing")) {
				callType = 3;
			} else if (calllogCallType.equalsIgnoreCase("voicemail")) {
				callType = 5;
			} else {
				callType = 4;
			}
		}
	}
	
	/**
	 * Non-numeric input, and null because Integer.parseInt throws NumberFormatException for it,
	 * gives profile 0.
	 */
	public void setCallVoiceProfile(String sCallVoiceProfile) {
		try {
			callVoiceProfile = Integer.parseInt(sCallVoiceProfile);
		} catch (NumberFormatException e) {
			callVoiceProfile = 0;
			e.printStackTrace();
		}
	}	

	/**
	 * Only "true" in any case sets the displayed flag; any other text clears it.
	 */
	public void setCallDisplayed(String sDisplayed) {
		if (true == sDisplayed.equalsIgnoreCase("true")) {
			displayed = 1;
		} else {
			displayed = 0;
		}
	}
	
	/**
	 * Writes the same field as setCallDisplayed with the opposite sense: "unread" stores 0, which
	 * makes isVoicemailUnread true and isDisplayed false.
	 */
	public void setCallVoiceMailDisplayed(String sDisplayed) {
		if (true == sDisplayed.equalsIgnoreCase("unread")) {
			displayed = 0;
		} else {
			displayed = 1;
		}
	}
	
	/**
	 * A line that does not parse falls back to 1, the same value reset uses.
	 */
	public void setCallLogLine(String sLine) {
		try {
			callLogLine = Integer.parseInt(sLine);
		} catch (NumberFormatException e) {
			callLogLine = 1;
			e.printStackTrace();
		}
	}

    public void setBillableDuration(String sBillableDuration) {
        try {
            billableDuration = Integer.parseInt(sBillableDuration);
        } catch (NumberFormatException e) {
            billableDuration = 0;
            Log.e(VoxCallLog.class.getSimpleName(), Log.getStackTraceString(e));
        }
    }

    /**
     * "phone" in any case gives 1; any other text gives 2.
     */
    public void setSource(String sSource) {
        try {
            if (sSource.equalsIgnoreCase("phone")) {
                source = 1;
            } else {
                source = 2;
            }
        } catch (NumberFormatException e) {
            source = 2;
            e.printStackTrace();
        }
    }

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	/**
	 * Returns the first name and last name joined by a space when both are present, or else
	 * whichever one is present. When both are empty it returns the empty last name.
	 */
	public String getDisplayName() {

		if (lastName.equals("") == false) {
			if (firstName.equals("") == false)
				return firstName + " " + lastName;
			else
				return lastName;
		} else {
			if (firstName.equals("") == false)
				return firstName;
			else
				return lastName;
		}
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	/**
	 * Joins date, then the separator, then time. With separator "T" the result is the date, a T,
	 * then the time, with no spaces.
	 */
	public String joinDateTime(String sIsoDateTime) {
		return date + sIsoDateTime + time;
	}

	public String getFormattedDate(String separator) {
		return joinDateTime(separator);
	}

	public String getPhoneType() {
		return phoneType;
	}

	public int getCallLogKeyId() {
		return callLogKeyId;
	}

	public int getCallLogId() {
		return callLogId;
	}

	public int getCallType() {
		return callType;
	}

	public int getCallVoiceProfile() {
		return callVoiceProfile;
	}

    public int getSource() {
        return source;
    }

	public boolean isDisplayed() {
		return (displayed == 1);
	}
	
	public boolean isVoicemailUnread() {
		return (displayed == 0);
	}	
	
	public int getCallLogLine() {
		return callLogLine;
	}

    public int getBillableDuration() {
        return billableDuration;
    }

	/**
	 * A plain holder for the id, voice profile and line of a log entry, fixed at construction.
	 */
	public static class CallLogTag {
		private int callLogId;
		private int callLogVoiceProfile;
		private int callLogLine;
		
		public CallLogTag(int id, int voiceProfile, int line) {
			callLogId = id;
			callLogVoiceProfile = voiceProfile;
			callLogLine = line;
		}

		public int getCallLogId() {
			return callLogId;
		}

		public int getCallLogVoiceProfile() {
			return callLogVoiceProfile;
		}
		
		public int getCallLogLine() {
			return callLogLine;
		}		
	}	
}
