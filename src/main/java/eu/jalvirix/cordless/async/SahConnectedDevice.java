/*
 * Holds one connected device record (type, id, connection time, new flag and hostname), built
 * either from a database cursor row or from a JSON object through the inherited parseObject hook.
 * The connection time stays a raw string. getFormattedDateTime and getConnectedDate parse it on
 * demand with two formatters shared by every instance: first as an ISO UTC timestamp, then with
 * the display pattern. Because the formatters are static, a time zone set by one call stays in
 * effect for later calls on any instance.
 */
package eu.jalvirix.cordless.async;

import android.database.Cursor;

import eu.jalvirix.cordless.utils.SahLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SahConnectedDevice extends JsonParser {

	private static String ethType = "eth";
	private static String wifiType = "wifi";
	private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private boolean isNew = false;
	/**
	 * can be wifi, eth,
	 */
	private String devType = null;
	private String devId = null;
	private String connTime = null;

	/**
	 * Reads columns 1 to 4 by position, so the cursor's column order must match. Column 0 is
	 * skipped, hostname is not read, and isNew is true only when column 4 holds exactly 1.
	 */
	public SahConnectedDevice(Cursor cursor){
		devId = cursor.getString(1);
		connTime = cursor.getString(2);
		devType = cursor.getString(3);
		isNew = cursor.getInt(4)==1;
	}
	
	private String hostname = null;

	public SahConnectedDevice(JSONObject json) {
		parseObject(json);
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getConnTime() {
		return connTime;
	}
	
	/**
	 * Tries the ISO pattern first, on the first 24 characters only (the length of a
	 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" value), read as UTC. If that fails, it tries the display
	 * pattern. Returns "" if neither matches.
	 */
	public String getFormattedDateTime(){
		
		String date = "";
		
		try{
			isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Characters after the 24th are dropped. A shorter string throws
			// StringIndexOutOfBoundsException, which is caught so the display-pattern attempt runs
			// next. Only parse and index errors are caught, so connTime must not be null.
			Date d = isoFormat.parse(connTime.substring(0,24));
			date =  displayFormat.format(d);
		}catch (ParseException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// An empty result is the only sign that the ISO attempt failed.
		if(date.isEmpty()){
			try{
				displayFormat.setTimeZone(TimeZone.getDefault());
				// Parsing and then formatting with the same pattern gives back a value already in
				// display form in that same layout.
				Date d = displayFormat.parse(connTime);
				date =  displayFormat.format(d);
			}catch (ParseException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}		
	
		return date;		
	}

	public void setConnTime(String connTime) {
		this.connTime = connTime;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	/**
	 * Returns null if neither pattern parses. The ISO parse here uses the whole string, not the
	 * first 24 characters. It uses whatever zone the shared ISO formatter last had, which is UTC
	 * once getFormattedDateTime has run.
	 */
	public Date getConnectedDate() {
		Date connTimeDate = null;
		try {
			connTimeDate = isoFormat.parse(connTime);
		}catch (ParseException e) {
			try{
				connTimeDate = displayFormat.parse(connTime);
			}catch (ParseException e1) {
				SahLog.error(SahConnectedDevice.class.getSimpleName(), SahLog.getStackTraceString(e1));
			}
		}
		return connTimeDate;
	}

	@Override
	protected void parseObject(JSONObject json) {
		try {
			setDevType(ResponseTranslatorUtils.castToString(json.getString("dev_type")));
			setDevId(ResponseTranslatorUtils.castToString(json.getString("dev_id")));
			setConnTime(ResponseTranslatorUtils.castToString(json.getString("connected")));
			setIsNew(ResponseTranslatorUtils.parseInteger(json.getString("isNew")) == 1);
			// Hostname is read only for "eth" or "wifi" devices, so any other type keeps hostname
			// null. A JSONException from a missing key stops parsing there, and later fields keep
			// their earlier values.
			if (devType.compareTo(ethType) == 0 || devType.compareTo(wifiType) == 0) {
				setHostname(ResponseTranslatorUtils.castToString(json.getString("hostname")));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
