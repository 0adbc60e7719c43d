/*
 * Holds a version range read from JSON. parseObject fills min and max but leaves current to its
 * setter, and the no-argument constructor parses nothing.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONException;
import org.json.JSONObject;

public class SahCiscoVersion extends JsonParser{

    private String current;
    private String min;
    private String max;
    
    public SahCiscoVersion(){
	
    }
    
    
    
    protected void parseObject(JSONObject jo) {
	try {
	    // get throws on a missing key, which also skips max; a value that is not a String, such as
	    // a number, becomes null through castToString.
	    setMin(ResponseTranslatorUtils.castToString(jo.get("min")));
	    setMax(ResponseTranslatorUtils.castToString(jo.get("max")));
	} catch (NullPointerException e) {
	    e.printStackTrace();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }
    
    public String getCurrent() {
        return current;
    }
    public void setCurrent(String current) {
        this.current = current;
    }
    public String getMin() {
        return min;
    }
    public void setMin(String min) {
        this.min = min;
    }
    public String getMax() {
        return max;
    }
    public void setMax(String max) {
        this.max = max;
    }
}
