package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;

/**
 * Shown after the wifi join gives up. The first button runs clearBackStack, then passes a back
 * stack name and 0 to the fragment manager; the second pops back to the password screen, or
 * runs clearBackStack where there is none.
 */
public class WlanNotReachableFragment extends Fragment {

	private FragmentActivity activity;
	private FragmentManager fragmentManager;
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a FragmentActivity, or this cast throws.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentManager = activity.getSupportFragmentManager();
		View view = inflater.inflate(R.layout.fragment_wlannotreachable, container,false);
		
		SaHTextView senSelectNewProductButton = (SaHTextView) view.findViewById(R.id.firstButton);
		senSelectNewProductButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				clearBackStack();
				fragmentManager.popBackStack("chooseproduct", 0);
			}
		});
		
		SaHTextView senEnterPasswordButton = (SaHTextView) view.findViewById(R.id.secondButton);
		senEnterPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Without a password screen on the stack (a network from a QR code), back to the root.
				if (!fragmentManager.popBackStackImmediate("enterpassword", 0)) {
					clearBackStack();
				}
			}
		});
		return view;
	}
	
	public void clearBackStack(){
		// The bound getBackStackEntryCount() is read again before every pass, not once.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}
	}
}
