/*
 * Holds a list of recurrence strings read from a JSON array; rrule, rdate and exdate are set only
 * through their setters.
 */
package eu.jalvirix.cordless.async;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SahCiscoWifiRecurrenceList extends JsonParser{
    
    private List<String> list;
    private String rrule;
    private String rdate;
    private String exdate;
    
    public List<String> getList() {
        return list;
    }
    public void setList(List<String> list) {
        this.list = list;
    }
    public String getRrule() {
        return rrule;
    }
    public void setRrule(String rrule) {
        this.rrule = rrule;
    }
    public String getRdate() {
        return rdate;
    }
    public void setRdate(String rdate) {
        this.rdate = rdate;
    }
    public String getExdate() {
        return exdate;
    }
    public void setExdate(String exdate) {
        this.exdate = exdate;
    }
    
    public SahCiscoWifiRecurrenceList(JSONArray ja){
	parseArray(ja);
    }
    
    public SahCiscoWifiRecurrenceList(){
	
    }
    
    /**
     * Replaces the list with a new empty one, then fills it in array order; if an element fails to
     * read, the entries before it stay. A null array throws before the list is created, so the old
     * list stays, which is null for a new object.
     */
    protected void parseArray(JSONArray ja){

	try {
	    int len = ja.length();
	    int i;
	    String newEl;
	    this.list = new ArrayList<String>(0);
	   
	    for(i=0;i<len;i++){
		newEl = ja.getString(i);
		this.list.add(newEl);
	    }
	    
	} catch (NullPointerException e) {
	    e.printStackTrace();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	
    }
    
    
}
