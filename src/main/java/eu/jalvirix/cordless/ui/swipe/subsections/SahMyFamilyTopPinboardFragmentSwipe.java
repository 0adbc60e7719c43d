/*
 * Inflates the pinboard page's top notification area from its layout without attaching it to the
 * container. SahMyFamilyPinboardFragmentSwipe creates or reuses it, opens it after adding messages
 * and closes it after clearing them.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;

public class SahMyFamilyTopPinboardFragmentSwipe extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set up the user interface for this fragment
		 View view = inflater.inflate(R.layout.fragment_sah_my_family_top_pinboard_fragment_swipe, container, false);
		
		return view;
	}
	
}
