/*
 * Builds a list of SahEmazeCategoryLabels, either one per object in a JSON array through the
 * inherited parseArray hook, or one at a time through addLabel.
 */
package eu.jalvirix.cordless.async;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class represents the list of category labels
 */
public class SahEmazeCategoryLabelsList extends JsonParser {

	private ArrayList<SahEmazeCategoryLabels> labelsList = null;

	public SahEmazeCategoryLabelsList() {

	}

	public SahEmazeCategoryLabelsList(JSONArray array) {
		parseArray(array);
	}

	/**
	 * Creates the list lazily, so the no-argument constructor leaves it null until the first add.
	 */
	public void addLabel(SahEmazeCategoryLabels label) {
		if (labelsList == null) {
			labelsList = new ArrayList<SahEmazeCategoryLabels>(0);
		}

		labelsList.add(label);
	}

	public ArrayList<SahEmazeCategoryLabels> getCategoryLabelsList() {
		return this.labelsList;
	}

	@Override
	protected void parseArray(JSONArray json) {
		// Parsing starts from a fresh empty list and replaces any earlier contents.
		labelsList = new ArrayList<SahEmazeCategoryLabels>();
		try {

			json.length();
			int len = json.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					addLabel(new SahEmazeCategoryLabels(json.getJSONObject(i)));
				}
			}

			// The enabled flag is set even for an empty array. A null array or a bad element skips
			// it, and only the labels added before the failure are kept.
			enabled = true;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 while the list is null.
	 */
	public int getSize() {
		return labelsList != null ? labelsList.size() : 0;
	}
}
