/*
 * Holds one stored message or communication and moves it between a database row and ContentValues.
 * Values come either from a Cursor read by column position or from string setters that turn raw
 * text into integer codes. Numeric fields start at -1 and text fields start empty. Setters that
 * fail to parse keep the previous value. Setting the combined date-time also fills the separate
 * date and time fields that the getters return.
 */
package eu.jalvirix.cordless.vox;

import android.content.ContentValues;
import android.database.Cursor;

import eu.jalvirix.cordless.db.IStorableItem;
import eu.jalvirix.cordless.utils.DateTimeUtils;

public class VoxCommunication implements IStorableItem {

	private int communicationKeyId;
	private int communicationId;
    private int communicationWlNumId;
    private int communicationIpLine;
    private int communicationType;
    private int communicationBackend;
    private String number;
    private Boolean replied;
    private String text;
    private String dateAndTime;
    private String date;
    private String time;

	public VoxCommunication() {
		reset();
	}
	
	/**
	 * Reads columns 0 to 4 as ids, line and type, column 5 as the text, column 6 as the replied
	 * flag and column 7 as the date-time. The backend and number are not read here, so they keep
	 * their reset values of -1 and "".
	 */
	public VoxCommunication(Cursor c) {
		reset();
		if (null != c){
			communicationKeyId = c.getInt(0);
			communicationId = c.getInt(1);
            communicationWlNumId = c.getInt(2);
            communicationIpLine = c.getInt(3);
            communicationType = c.getInt(4);
			// Any positive stored value counts as replied.
			replied = (c.getInt(6)>0) ? true : false;
			text = c.getString(5);
			dateAndTime = c.getString(7);
			// Splits with splitIsoDateTime, while setCommunicationDateAndTime uses
			// splitDateTimeToLocal.
			String timeArray[] = DateTimeUtils.splitIsoDateTime(dateAndTime);
			date = timeArray[0];
			time = timeArray[1];
		}
	}

	public void reset() {
		text = "";
		date = "";
		time = "";
		dateAndTime = "";
        number = "";
        communicationBackend = -1;
		replied = false;
        communicationKeyId = -1;
        communicationId = -1;
        communicationWlNumId = -1;
        communicationIpLine = -1;
        communicationType = -1;
	}

	/**
	 * The key id is not written; replied is stored as 1 or 0.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues communication = new ContentValues();
		if (null != communication){
			communication.put("vox_communication_id", communicationId);
			communication.put("vox_communication_wl_num_id", communicationWlNumId);
			communication.put("vox_communication_ipline", communicationIpLine);
			communication.put("vox_communication_type", communicationType);
			communication.put("vox_communication_replied", (replied) ? 1 : 0);
			communication.put("vox_communication_text", text);
			communication.put("vox_communication_datetime", dateAndTime);
            communication.put("vox_communication_backend", communicationBackend);
            communication.put("vox_communication_number", number);
		}
		return communication;
	}

	/**
	 * Text that does not parse keeps the previous id, which is -1 after reset.
	 */
	public void setCommunicationId(String sId) {
		try {
			communicationId = Integer.parseInt(sId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void setCommunicationText(String communicationText) {
		if (communicationText == null) {
			text = "";
		} else {
			text = communicationText;
		}
	}

	public void setCommunicationDateAndTime(String ComDateAndTime) {
		dateAndTime = ComDateAndTime;
		// split date time into date and time parts
		String[] dateTimeArray = DateTimeUtils.splitDateTimeToLocal(ComDateAndTime);
		date = dateTimeArray[0];
		time = dateTimeArray[1];
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any case, so null or any other text
	 * stores false.
	 */
	public void setCommunicationReplied(String ComReplied) {
		replied = Boolean.parseBoolean(ComReplied);
	}

    public void setCommunicationReplied(boolean comReplied) {
        replied = comReplied;
    }

	/**
	 * Matching ignores case: unread gives 0, inbox 1, outbox 2, sent 3, all 4 and replied 5. Null
	 * or any other text gives -1.
	 */
	public void setCommunicationType(String ComType) {
		if (ComType == null) {
            communicationType = -1;
		} else if (ComType.equalsIgnoreCase("unread")) {
            communicationType = 0;
		} else if (ComType.equalsIgnoreCase("inbox")) {
            communicationType = 1;
		} else if (ComType.equalsIgnoreCase("outbox")) {
            communicationType = 2;
		} else if (ComType.equalsIgnoreCase("sent")) {
            communicationType = 3;
		} else if (ComType.equalsIgnoreCase("all")) {
            communicationType = 4;
		} else if (ComType.equalsIgnoreCase("replied")) {
            communicationType = 5;
		} else {
            communicationType = -1;
		}
	}

    /**
     * Only codes 0 to 5 are stored; anything else, -1 included, leaves the current type unchanged.
     */
    public void setCommunicationType(int comType) {
        if ((comType >= 0) && (comType <= 5)) {
            communicationType = comType;
        }
    }

    /**
     * A value that does not parse is ignored, and the previous id stays. The line and backend
     * setters below work the same way.
     */
    public void setCommunicationWlNumId(String sCommunicationWlNumId) {
        try {
            communicationWlNumId = Integer.parseInt(sCommunicationWlNumId);
        } catch (NumberFormatException e) {

        }
    }

    public void setCommunicationIpLine(String sCommunicationIpLine) {
        try {
            communicationIpLine = Integer.parseInt(sCommunicationIpLine);
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Null is stored as an empty number, so getContentValues never writes null for it.
     */
    public void setCommunicationNumber(String communicationNumber) {
        if (communicationNumber == null) {
            number = "";
        } else {
            number = communicationNumber;
        }
    }

    public void setCommunicationBackend(String sCommunicationBackend) {
        try {
            communicationBackend = Integer.parseInt(sCommunicationBackend);
        } catch (NumberFormatException e) {

        }
    }

	public int getCommunicationKeyId(){
		return communicationKeyId;
	}
	
	public int getCommunicationId(){
		return communicationId;
	}

	public String getCommunicationDate() {
		return date;
	}
	public String getCommunicationTime() {
		return time;
	}
	public String getCommunicationDateAndTime() {
		return dateAndTime;
	}
    public int getCommunicationWlNumId() {return communicationWlNumId;}
    public int getCommunicationIpLine() {return communicationIpLine; }
    public int getCommunicationType() {return communicationType; }
	public String getCommunicationText(){
		return text;
	}
    public String getCommunicationNumber() { return number; }
    public int getCommunicationBackend() { return communicationBackend; }
}
