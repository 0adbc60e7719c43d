/*
 * Network statistics header that inflates its layout. When VoxDynamicObject reports opco 3, it
 * replaces the wifi_info_textview text with the statistics top label.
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

public class SahNetStatisticTopFragmentSwipe extends Fragment
{

	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View rootView = inflater.inflate(R.layout.sah_network_statistic_top_fragment, container, false);
		
		// Any other opco value keeps the text set in the layout.
		if(VoxDynamicObject.getInstance().getOpco() == 3)
		{
			((SaHTextView) rootView.findViewById(R.id.wifi_info_textview)).setText(R.string.my_network_section_statistics_top_label);	
		}
		
		return rootView;
		
	}

	
}
