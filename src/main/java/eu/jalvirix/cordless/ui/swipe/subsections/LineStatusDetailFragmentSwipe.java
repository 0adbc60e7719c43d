/*
 * Shows the detailed status of a line: the internet and voice service states, the first directory
 * number, and optionally a second one. newInstance packs all values into the fragment's arguments,
 * and onCreateView reads them back to fill the layout. A state code is an index into stateTextIds
 * and also sets the colour: codes 0 and 1 are shown in red, higher codes in cyan. The second
 * line's views are shown or removed according to the hasSecondLine flag that newInstance decides.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class LineStatusDetailFragmentSwipe extends Fragment { 
	
	/**
	 * The position is the state code, so valid codes are 0 to 6. For example, dataState 3 shows
	 * state_service_active_adsl in cyan, while 1 shows state_service_not_active in red.
	 */
	private static final int[] stateTextIds = new int[]{R.string.state_service_not_available,
			R.string.state_service_not_active,
			R.string.state_service_active_vik,
			R.string.state_service_active_adsl,
			R.string.state_service_active_vdsl,
			R.string.state_service_active_ftth,
			R.string.state_service_active_fttc};

	
	/**
	 * Static, so it is shared by all instances: newInstance sets it on every call and copies it
	 * into the fragment's arguments, which onCreateView reads.
	 */
	private static boolean hasSecondLine = false;
	
	private Activity activity;
	
	private VoxPreferences voxPreferences;

	
	@Override
	public void onAttach(Activity activity) {
		// Stored so onCreateView can build VoxPreferences from it.
		this.activity = activity;
		super.onAttach(activity);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.sah_myline_status_detail_layout, container, false);
    	// Active states use vodafone_cyan, even though the variable is named greenColor. The
    	// internet check (<= 1 gives red) and the voice check (> 1 gives green) split the codes at
    	// the same point.
    	int greenColor = getResources().getColor(R.color.vodafone_cyan);
    	int redColor = getResources().getColor(R.color.vodafone_red);
    	
    	voxPreferences = new VoxPreferences(activity);

    	// INTERNET
    	((SaHTextView) v.findViewById(R.id.internet_status_value)).setText(stateTextIds[getArguments().getInt("dataState")]);
    	((SaHTextView) v.findViewById(R.id.internet_status_value)).setTextColor( (getArguments().getInt("dataState") <= 1)?redColor:greenColor);

    	// VOICE
    	((SaHTextView) v.findViewById(R.id.voice_status_value)).setText(stateTextIds[getArguments().getInt("voiceState")]);
    	((SaHTextView) v.findViewById(R.id.voice_status_value)).setTextColor((getArguments().getInt("voiceState") > 1)?greenColor:redColor);

	    	// 1st LINE (no display name is available, so the layout's title is kept)
	    	if (!TextUtils.isEmpty(null)) {
	    		((SaHTextView) v.findViewById(R.id.line1_title)).setText(null);
	    	}
    		// A missing key makes getString return null, which counts as empty just like "", so
    		// the not-available text is shown instead of a number.
    		String myDn = getArguments().getString("directoryNumber");
    		((SaHTextView) v.findViewById(R.id.line1_value)).setText( TextUtils.isEmpty(myDn) ? getResources().getString(R.string.state_service_not_available) : myDn);

    		// 2nd LINE
    		if (getArguments().getBoolean("hasSecondLine")){
    			if (!TextUtils.isEmpty(null)) {
    				((SaHTextView) v.findViewById(R.id.line2_title)).setText(null);
    			}
    			// make visible all components
    			((SaHTextView) v.findViewById(R.id.line2_title)).setVisibility(View.VISIBLE);
    			((SaHTextView) v.findViewById(R.id.line2_value)).setVisibility(View.VISIBLE);
        		// set line number
        		String myDn2 = getArguments().getString("directoryNumber2");
        		((SaHTextView) v.findViewById(R.id.line2_value)).setText( TextUtils.isEmpty(myDn2) ? getResources().getString(R.string.state_service_not_available) : myDn2);
    		}else{
    			((SaHTextView) v.findViewById(R.id.line2_title)).setVisibility(View.GONE);
    			((SaHTextView) v.findViewById(R.id.line2_value)).setVisibility(View.GONE);
    		}

        return v;
    }

	/**
	 * voiceState and dataState must lie in 0 to 6, or onCreateView fails when it indexes
	 * stateTextIds.
	 */
	public static LineStatusDetailFragmentSwipe newInstance(int voiceState, int dataState, String directoryNumber, String directoryNumber2, boolean isVoiceServiceAvailable, boolean isDataServiceAvailable, int iptvServiceStatus){
		
		LineStatusDetailFragmentSwipe swipe = new LineStatusDetailFragmentSwipe();
		
		Bundle args = new Bundle();
		args.putInt("voiceState", voiceState);
		args.putInt("dataState", dataState);
		args.putString("directoryNumber", directoryNumber);
		
		args.putBoolean("voiceServiceAvailable", isVoiceServiceAvailable);
		args.putBoolean("dataServiceAvailable", isDataServiceAvailable);
		args.putInt("ipTvServiceStatus", iptvServiceStatus);
		
		// A second line is offered only when all three hold: the model is 3 or higher, the line is
		// corporate, and directoryNumber2 is non-empty. For example, a corporate line on model 2
		// shows one line. Otherwise directoryNumber2 is not stored at all.
		if (VoxDynamicObject.getInstance().getModel() >= 3 && true == CordlessApplication.getInstance().isCorporateLine()  && !TextUtils.isEmpty(directoryNumber2)){
			hasSecondLine = true;
			args.putString("directoryNumber2", directoryNumber2);
		}else{
			// Reset on every call because the static flag would otherwise keep the previous call's
			// value.
			hasSecondLine = false;
		}

		// Copying the flag into the arguments ties each fragment to its own value, even after
		// later calls change the static field.
		args.putBoolean("hasSecondLine", hasSecondLine);
		swipe.setArguments(args);
		
		return swipe;
	}
}
