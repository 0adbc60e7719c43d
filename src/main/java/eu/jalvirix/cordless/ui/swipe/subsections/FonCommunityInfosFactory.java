/*
 * Builds the widget rows for one of four info screens, in the list shape that
 * AdaptiveFragmentSwipe.rows takes. The index picks the same position in four parallel arrays:
 * title, icon, heading and text. The string names are resolved to resource ids at run time with
 * getIdentifier in the app's own package. Each piece then becomes one row through
 * AdaptableLayoutUtils.createWidgetParams.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.content.Context;
import android.content.res.Resources;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.AdaptableLayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FonCommunityInfosFactory {

	// Titles
	public static String[] titleResourceNames = new String[]{
		"fon_title_my_vodafone_wifi",
		"fon_title_how_it_works",	
		"fon_title_community",
		"fon_title_connection"};
	
	// Icon for every screen
	public static int[] iconResIds = new int[]{ 
		R.drawable.who_is_it_for,
		R.drawable.how_it_works,
		R.drawable.community,
		R.drawable.connection};

	// Headings
	public static String[] headingResourceNames = new String[]{
		"fon_who_is_my_vodafone_wifi_for",
		"fon_how_does_it_work",	
		"fon_how_do_i_get_into_the_community",
		"fon_how_do_i_connect_to_a_vodafone_wifi_access_point"};

	// Texts
	public static String[] textResourceNames = new String[]{
		"fon_who_is_my_vodafone_wifi_for_text",
		"fon_how_does_it_work_text",	
		"fon_how_do_i_get_into_the_community_text",
		"fon_how_do_i_connect_to_a_vodafone_wifi_access_point_text"};

	
	/**
	 * index must be 0 to 3, since every array has four entries; any other value throws
	 * ArrayIndexOutOfBoundsException. If a name has no matching string resource, getIdentifier
	 * gives 0 and getString throws Resources.NotFoundException.
	 */
	public static ArrayList<HashMap<String,String>> createInfoItems(Context parent, int index){
		
		ArrayList<HashMap<String,String>> returnValue = new ArrayList<HashMap<String,String>>();
		
		// status bar title
		Resources res = parent.getResources(); 
		String items = res.getString(res.getIdentifier(titleResourceNames[index], "string", parent.getPackageName()));
		returnValue.add(AdaptableLayoutUtils.createWidgetParams("UI_STATUS_BAR_TITLE", "KEY_STRING_VALUE", items));
		
		// icon 
		returnValue.add(AdaptableLayoutUtils.createWidgetParams("UI_WIDGET_IMAGE_VIEW", "KEY_INT_VALUE", "" + iconResIds[index]));
		
		// heading
		res = parent.getResources(); 
		String title = res.getString(res.getIdentifier(headingResourceNames[index], "string", parent.getPackageName()));
		returnValue.add(AdaptableLayoutUtils.createWidgetParams("UI_WIDGET_BOLD_CENTERED_TEXT_VIEW", "KEY_STRING_VALUE", title));

		// text
		res = parent.getResources(); 
		String text = res.getString(res.getIdentifier(textResourceNames[index], "string", parent.getPackageName()));
		// The body text is tagged for the HTML text widget, so the resource may contain markup.
		returnValue.add(AdaptableLayoutUtils.createWidgetParams("UI_WIDGET_CENTERED_HTML_TEXT_VIEW", "KEY_STRING_VALUE", text));
		
		// Rows come in a fixed order: status bar title, icon, heading, text. The icon id is stored
		// as a decimal string because the maps hold only strings; for example, index 1 stores the
		// how_it_works drawable id.
		return returnValue;
		
	}
	
}
