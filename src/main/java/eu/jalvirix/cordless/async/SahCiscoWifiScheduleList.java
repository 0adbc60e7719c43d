/*
 * Converts a Wi-Fi schedule document between JSON and a list of SahCiscoWifiSchedule entries.
 * parseObject reads the state, an enabled flag and each schedule. toJson rebuilds a document from
 * the list, writing each rule's start, end and recurrence strings.
 */
package eu.jalvirix.cordless.async;

import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahCiscoWifiScheduleList extends JsonParser{

    private String state;
    private List<SahCiscoWifiSchedule> schedList;
    /**
     * Static, so the last parse by any instance decides it: 0 when "enabled" is true, 1 when
     * false, and -1 when it is missing or not a boolean.
     */
    private static int schedEnabled=-1;
    
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }

    public SahCiscoWifiScheduleList(){
	
    }
    
    public SahCiscoWifiScheduleList(JSONObject jo){
	parseObject(jo);
    }
    
    protected void parseObject(JSONObject jo) {
	
	JSONObject entry;
	JSONArray ja;
	try {
	    // The list is created before any key is read. A missing "state" ends parsing with an empty
	    // list and schedEnabled unchanged, and a missing "schedules" array also leaves the list
	    // empty.
	    schedList = new ArrayList<SahCiscoWifiSchedule>();
	    setState(ResponseTranslatorUtils.castToString(jo.getString("state")));
	    try{
        	    if(jo.getBoolean("enabled")){
        		this.schedEnabled=0;
        	    }else{
        		this.schedEnabled=1;
        	    }
	    }catch(JSONException e){
		e.printStackTrace();
	    	this.schedEnabled=-1;
	    }
	    ja = jo.getJSONArray("schedules");
	    int len = ja.length();
	    int i;
	    if(len!=0){
		for(i=0;i<len;i++){
		    // A bad entry is skipped on its own; the entries around it are still added.
		    try{
			entry = ja.getJSONObject(i);
			schedList.add(new SahCiscoWifiSchedule(entry));
		    }catch(JSONException e){
			e.printStackTrace();
		    }
		}
	    }
	} catch (NullPointerException e) {
	    SahLog.error(SahCiscoWifiScheduleList.class.getSimpleName(), e.getMessage());
	} catch (JSONException e) {
	    SahLog.error(SahCiscoWifiScheduleList.class.getSimpleName(), e.getMessage());
	}

    }
    
    /**
     * The top-level state is always written as "schedule", not the parsed state. Every schedule
     * needs a rule with a recurrence list; if a put fails, the error is logged and the object is
     * returned as built so far.
     */
    public JSONObject toJson(){
    	JSONArray jaf = new JSONArray();
    	
    	JSONObject schedf = new JSONObject();
		
		try {
			int i=0;
			Iterator<SahCiscoWifiSchedule> sh = schedList.iterator();
			
			while(sh.hasNext()){
				SahCiscoWifiSchedule curr = sh.next();
				JSONObject jo = new JSONObject();
				JSONObject ruleo = new JSONObject();
				
				ruleo.put("start", curr.getRule().getStart());
				ruleo.put("end", curr.getRule().getEnd());
				
				JSONArray rec = new JSONArray();
				Iterator<String> recIt = curr.getRule().getRec().getList().iterator();
				
				int k=0;
				while(recIt.hasNext()){
					String currec = recIt.next();
					rec.put(k, currec);
					k++;
				}
				ruleo.put("recurrence", rec);
				
				jo.put("rule", ruleo);
				jo.put("wifi_state_during_rule", curr.getState());
				jaf.put(i, jo);
				i++;
			}
			schedf.put("state", "schedule");
			schedf.put("schedules", jaf);
	    } catch (JSONException e) {
	    	SahLog.error(SahCiscoWifiScheduleList.class.getSimpleName(), e.getMessage());
	    }
		return schedf;
    }

    public List<SahCiscoWifiSchedule> getSchedList() {
        return schedList;
    }

    public void setSchedList(List<SahCiscoWifiSchedule> schedList) {
        this.schedList = schedList;
    }

    public int getSchedEnabled() {
        return schedEnabled;
    }

    public void setSchedEnabled(int schedEnabled) {
        this.schedEnabled = schedEnabled;
    }
}
