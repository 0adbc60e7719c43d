/*
 * Turns a web-filter JSON object into one flat, ordered list of SahEmazeWebFilterProfile rows.
 * First comes a "categoryGroups" section header with one row per category group. Then comes a
 * "blacklist" header, an add row and one row per blacklisted site, followed by the same three
 * parts for the whitelist. The add rows use a label read from string resources, which only the
 * JSON constructor loads. With the no-argument constructor the list stays null until addProfile or
 * setList is used.
 */
package eu.jalvirix.cordless.async;

import android.content.Context;

import eu.jalvirix.cordless.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahEmazeWebFilterProfileList extends JsonParser {
	private List<SahEmazeWebFilterProfile> profileList = null;
	private String addWebsiteLabel;

	public SahEmazeWebFilterProfileList() {

	}

	public SahEmazeWebFilterProfileList(JSONObject json, Context context) {
		addWebsiteLabel = context.getString(R.string.safe_network_add_website_label);
		parseObject(json);
	}
	
	
	public void addProfile(SahEmazeWebFilterProfile profile) {
		if (profileList == null) {
			profileList = new ArrayList<SahEmazeWebFilterProfile>(0);
		}

		profileList.add(profile);
	}

	public List<SahEmazeWebFilterProfile> getProfileList() {
		return this.profileList;
	}

	public void setList(List<SahEmazeWebFilterProfile> list) {
		profileList = list;
	}

	@Override
	protected void parseObject(JSONObject json) {
		SahEmazeWebFilterProfile webProfile = null;
		int i;

		try {
			JSONArray catGroupsArray = json.getJSONArray("categoryGroups");
			int len = catGroupsArray.length();
			// When the category group array is empty, nothing is built and enabled is not set.
			// Example: 2 groups, 1 blacklisted site and no whitelisted site give 1 + 2 + 2 + 1 + 2
			// = 8 rows.
			if (len != 0) {
				addProfile(new SahEmazeWebFilterProfile("categoryGroups", true, false, true, false, false, false));
				for (i = 0; i < len; i++) {
					// Each group is a two-element array of name and active state. optString and
					// optBoolean return "" and false when an element is absent.
					webProfile = new SahEmazeWebFilterProfile(catGroupsArray.getJSONArray(i).optString(0), true, catGroupsArray.getJSONArray(i).optBoolean(1), false, false, false, false);
					addProfile(webProfile);
				}

				webProfile = new SahEmazeWebFilterProfile("blacklist", false, false, true, false, false, false);
				addProfile(webProfile);
				// This add row is marked blackList and add, so it belongs to the black list
				// section; the whitelist add row below is marked whiteList and add instead.
				webProfile = new SahEmazeWebFilterProfile(addWebsiteLabel, false, false, false, false, true, true);
				addProfile(webProfile);
				// A missing "blacklist" or "whitelist" key throws after earlier rows were added,
				// leaving a partial list with enabled unset.
				JSONArray blackListWebsites = json.getJSONArray("blacklist");
				len = blackListWebsites.length();
				if (len != 0) {
					List<String> blacklist = new ArrayList<String>(0);
					for (i = 0; i < len; i++) {
						blacklist.add(blackListWebsites.getString(i));
					}
					for (i = 0; i < len; i++) {
						webProfile = new SahEmazeWebFilterProfile(blacklist.get(i), false, false, false, false, true, false);

						addProfile(webProfile);
					}
				}

				webProfile = new SahEmazeWebFilterProfile("whitelist", false, false, true, false, false, false);
				addProfile(webProfile);
				webProfile = new SahEmazeWebFilterProfile(addWebsiteLabel, false, false, false, true, false, true);
				addProfile(webProfile);
				JSONArray whiteListWebsites = json.getJSONArray("whitelist");
				len = whiteListWebsites.length();
				if (len != 0) {
					List<String> whitelist = new ArrayList<String>(0);
					for (i = 0; i < len; i++) {
						whitelist.add(whiteListWebsites.getString(i));
					}
					for (i = 0; i < len; i++) {
						webProfile = new SahEmazeWebFilterProfile(whitelist.get(i), false, false, false, true, false, false);
						addProfile(webProfile);
					}
				}

				enabled = true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getSize() {
		return profileList != null ? profileList.size() : 0;
	}
}
