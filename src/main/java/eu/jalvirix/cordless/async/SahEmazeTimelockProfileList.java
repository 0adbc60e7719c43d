/*
 * Parses the "permittedHoursByDay" array of a JSON object into a map from day index (0 to 6) to
 * that day's list of Boolean hour flags. parseObject walks the outer array and passes each index
 * from 0 to 6 to parseDayHours, which reads the inner array and stores it in weekMap. The map
 * starts empty and is only added to, so parsing a second time overwrites the days present in both.
 */
package eu.jalvirix.cordless.async;

import android.annotation.SuppressLint;

import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahEmazeTimelockProfileList extends JsonParser {

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, List<Boolean>> weekMap = new HashMap<Integer, List<Boolean>>(0);

	public SahEmazeTimelockProfileList() {
	}

	public SahEmazeTimelockProfileList(JSONObject json) {
		parseObject(json);
	}

	public HashMap<Integer, List<Boolean>> getWeekMap() {
		return weekMap;
	}

	public void setWeekMap(HashMap<Integer, List<Boolean>> weekMap) {
		this.weekMap = weekMap;
	}

	@Override
	protected void parseObject(JSONObject json) {
		int i;
		try {
			JSONArray arr = json.getJSONArray("permittedHoursByDay");
			int len = arr.length();
			if (len != 0) {
				for (i = 0; i < len; i++) {
					// Indexes 0 to 6 each call parseDayHours with the same index. Any index from 7
					// up matches no case and is ignored, so an 8-element array still yields at
					// most 7 days.
					switch (i) {
						case 0:
							parseDayHours(0, arr);
							break;
						case 1:
							parseDayHours(1, arr);
							break;
						case 2:
							parseDayHours(2, arr);
							break;
						case 3:
							parseDayHours(3, arr);
							break;
						case 4:
							parseDayHours(4, arr);
							break;
						case 5:
							parseDayHours(5, arr);
							break;
						case 6:
							parseDayHours(6, arr);
							break;
					}
				}
				// Set whenever the outer array is non-empty, even if some days failed to parse.
				enabled = true;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the JSon data from and array of boolean indicating the day hours in a week
	 * 
	 * @param day
	 *            0 = MON ... 6 = SUN
	 */
	private void parseDayHours(int day, JSONArray arr) {
		SahLog.debug("SahEmazeTimelockProfileList", "scanInternalArrays: day = " + day + " 0 = MON --- 6 = SUN");
		List<Boolean> dayHoursList = new ArrayList<Boolean>(0);
		try {
			JSONArray internArr = arr.getJSONArray(day);
			int len = internArr.length();
			// A day with an empty inner array gets no map entry.
			if (len != 0) {
				SahLog.debug("SahEmazeTimelockProfileList", "scanInternalArrays: day hours num=" + len);

				for (int l = 0; l < len; l++) {
					dayHoursList.add(Boolean.valueOf(internArr.getBoolean(l)));
				}
				// Stored only after every flag reads. A non-boolean entry throws before this line,
				// so that day is missing from the map rather than partly filled.
				weekMap.put(day, dayHoursList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
