package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahFonCopyrightMaps extends BaseFragment {
	
	private FragmentActivity parentActivity;
	
	public final static String TAG = SahFonCopyrightMaps.class.getSimpleName();
	
	@Override
	public void onAttach(Activity activity)
	{
		parentActivity = (FragmentActivity ) activity;
		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.copyright_fon_maps, container, false);
		
	    ((SaHTextView)v.findViewById(R.id.copyright)).setText(R.string.fon_copyright_open_source_licenses);
	    
		return v;
	}


	@Override
	public String getTitle() {
		return getString(R.string.title_fon_copyright);
	}
	
	
	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

}
