/*
 * Shows a single line-check result as a message with an image. newInstance stores the isKO flag in
 * the arguments, and onCreateView reads it to choose the text, colour and image. A failed result
 * is red with the error image, and a good result is green with the everything-ok image.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SaHTextView;

public class LineStatusVisualFragmentSwipe extends Fragment { 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.sah_myline_status_visual_layout, container, false);

		SaHTextView result_textView = (SaHTextView) v.findViewById(R.id.result_textView);
		ImageView result_image = (ImageView) v.findViewById(R.id.result_imageView);
		
		if(true == getArguments().getBoolean("isKO")) {
			// The plain problem label is used only for an ADSL WAN mode (compared ignoring case)
			// on a non-corporate line. For example, "adsl" on a private line gets
			// my_line_problem_label, while any other mode or any corporate line gets the no_diag
			// variant.
			if (CordlessApplication.getInstance().getWanMode().equalsIgnoreCase("ADSL") && !CordlessApplication.getInstance().isCorporateLine()){
				result_textView.setText(R.string.my_line_problem_label);
			}else{
				result_textView.setText(R.string.my_line_problem_label_no_diag);
			}
			result_textView.setTextColor(getResources().getColor(R.color.vodafone_red));
			// The image is set as the view's background, not as its source drawable.
			result_image.setBackgroundResource(R.drawable.info_error);
		} else {
			result_textView.setText(R.string.my_line_everything_ok_label);
			result_textView.setTextColor(getResources().getColor(R.color.vodafone_green));
			result_image.setBackgroundResource(R.drawable.info_everythingok);
		}

        return v;
    }

    /**
     * The flag goes into the arguments so onCreateView can read it back.
     */
    public static LineStatusVisualFragmentSwipe newInstance(boolean isKO){
		LineStatusVisualFragmentSwipe swipe = new LineStatusVisualFragmentSwipe();
		Bundle args = new Bundle();
		args.putBoolean("isKO", isKO);
		swipe.setArguments(args);
		
		return swipe;
	}
}
