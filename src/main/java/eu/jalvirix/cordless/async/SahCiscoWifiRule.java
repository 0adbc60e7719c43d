/*
 * Models a rule with start, end and a recurrence list, built from a JSON object by the
 * one-argument constructor.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahCiscoWifiRule extends JsonParser{

    private String start;
    private String end;
    private SahCiscoWifiRecurrenceList rec;
    
    public SahCiscoWifiRule(){
	
    }
    
    public SahCiscoWifiRule(JSONObject jo){
	parseObject(jo);
    }
    
    public String getStart() {
        return start;
    }
    public void setStart(String start) {
        this.start = start;
    }
    public String getEnd() {
        return end;
    }
    public void setEnd(String end) {
        this.end = end;
    }
    
    /**
     * start and end are required, and a missing one throws and skips everything after it. If
     * "recurrence" is missing or is not an array, start and end are kept and rec stays null.
     */
    protected void parseObject(JSONObject jo) {
	JSONArray ja;
	try {
	    setStart(ResponseTranslatorUtils.castToString(jo.getString("start")));
	    setEnd(ResponseTranslatorUtils.castToString(jo.getString("end")));
	    ja = jo.getJSONArray("recurrence");
	    setRec(new SahCiscoWifiRecurrenceList(ja));
	} catch (NullPointerException e) {
	    e.printStackTrace();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    public SahCiscoWifiRecurrenceList getRec() {
        return rec;
    }

    public void setRec(SahCiscoWifiRecurrenceList rec) {
        this.rec = rec;
    }
}
