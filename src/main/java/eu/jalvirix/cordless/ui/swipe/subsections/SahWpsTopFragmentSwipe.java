/*
 * Inflates the WPS header layout and, only when the operator code from VoxDynamicObject equals 3,
 * replaces the header text with the WPS label string.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class SahWpsTopFragmentSwipe extends Fragment {

	public SahWpsTopFragmentSwipe() {
	    // Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View view = inflater.inflate(R.layout.sah_wps_top_fragment, container,
		    false);
	    
	    int opco = VoxDynamicObject.getInstance().getOpco();
	    // Any other operator code leaves the text that the layout defines.
	    if (opco == 3) {
			SaHTextView titleTextView = (SaHTextView) view.findViewById(R.id.sah_text);
			titleTextView.setText(getString(R.string.wifi_section_wps_label));
		}
	    
	    return view;
	}
	

}
