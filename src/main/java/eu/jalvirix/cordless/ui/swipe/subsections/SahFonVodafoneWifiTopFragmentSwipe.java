/*
 * Inflates the top notification-area view for the Fon Wi-Fi page and logs each view creation.
 * SahFonVodafoneWifiFragmentSwipe creates or reuses it, opening it while the hotspot switch is on
 * and closing it when the switch is off.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahLog;

public class SahFonVodafoneWifiTopFragmentSwipe extends Fragment {
	
	private static final String logTag = SahFonVodafoneWifiTopFragmentSwipe.class.getSimpleName();



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SahLog.i(logTag, "onCreateView");
		
		// Set up the user interface for this fragment
		 View view = inflater.inflate(R.layout.sah_fon_wifi_top_fragment, container, false);
		
		return view;
	}
	
}
