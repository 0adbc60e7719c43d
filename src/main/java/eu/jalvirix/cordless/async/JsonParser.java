/*
 * Base for the JSON models here; subclasses override parseObject or parseArray, whose defaults
 * ignore input.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonParser {

	protected static boolean enabled = false;

	protected void parseObject(JSONObject responseJsonObj) {
	}

	protected void parseArray(JSONArray responseJsonArray) {
	}

}
