/*
 * Pairs a Wi-Fi state string with a SahCiscoWifiRule, both read from the "wifi_state_during_rule"
 * and "rule" keys of a JSON object.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONException;
import org.json.JSONObject;

public class SahCiscoWifiSchedule extends JsonParser{

    private String state;
    private SahCiscoWifiRule rule;
    
    public SahCiscoWifiSchedule(){
	
    }
    
    public SahCiscoWifiSchedule(JSONObject jo){
	parseObject(jo);
    }
    
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public SahCiscoWifiRule getRule() {
        return rule;
    }
    public void setRule(SahCiscoWifiRule rule) {
        this.rule = rule;
    }
    
    protected void parseObject(JSONObject jo) {
	try {
	    setState(ResponseTranslatorUtils.castToString(jo.getString("wifi_state_during_rule")));
	    JSONObject ruleJson = jo.getJSONObject("rule");
	    setRule(new SahCiscoWifiRule(ruleJson));
	} catch (NullPointerException e) {
	    e.printStackTrace();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    
    /**
     * Both delegate to the rule, so a rule must be set; rule stays null when parsing failed or the
     * no-argument constructor was used.
     */
    public String getRuleStart(){
    	return this.rule.getStart();
    }
    
    public String getRuleEnd(){
    	return this.rule.getEnd();
    }
}
