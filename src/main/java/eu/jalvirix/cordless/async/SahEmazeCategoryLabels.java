/*
 * Reads the "label", "description" and "placeholder" strings of one category entry from a JSON
 * object at construction. A missing key raises a JSONException that is caught and printed, so that
 * field and any after it stay null. The setters let callers replace values afterwards.
 */
package eu.jalvirix.cordless.async;

import org.json.JSONException;
import org.json.JSONObject;

public class SahEmazeCategoryLabels extends JsonParser {
	private String label;
	private String description;
	private String placeholder;

	public SahEmazeCategoryLabels(JSONObject json) {
		parseObject(json);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	@Override
	protected void parseObject(JSONObject json) {
		try {
			label = ResponseTranslatorUtils.castToString(json.getString("label"));
			description = ResponseTranslatorUtils.castToString(json.getString("description"));
			placeholder = ResponseTranslatorUtils.castToString(json.getString("placeholder"));

		}  catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
