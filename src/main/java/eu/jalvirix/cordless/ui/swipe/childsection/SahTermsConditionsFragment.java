/*
 * Shows the terms screen with a legal disclaimer row and a licences row, and forwards taps on them
 * to the host activity through OnTermsConditionsListener. The host must implement that interface
 * or attaching throws; the reference is dropped on detach. The disclaimer row is hidden as soon as
 * the view is built.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

public class SahTermsConditionsFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = SahTermsConditionsFragment.class.getSimpleName();

	private View rootView;
	private FragmentActivity hostActivity;
	private RelativeLayout legalDisclaimerLayout;
	private RelativeLayout licencesInfoLayout;
	private OnTermsConditionsListener listener;

	public interface OnTermsConditionsListener {
		void onLegalDisclaimerClicked();
		void onLicencesInfoClicked();
	}

	@Override
	public void onClick(View v) {
		// Taps are told apart by view id, and each row calls its own listener method.
		switch(v.getId()){
		case R.id.terms_legal_disclaimer_layout:
			listener.onLegalDisclaimerClicked();
			break;
		case R.id.terms_licences_info_layout:
			listener.onLicencesInfoClicked();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sah_terms_conditions_layout, container, false);

		bindViews();
		setupClickListeners();
		// The visibility is set after the listeners, so the disclaimer row keeps its listener but
		// stays hidden until something shows it.
		legalDisclaimerLayout.setVisibility(View.GONE);

		return rootView;
	}

	private void bindViews(){
		legalDisclaimerLayout = (RelativeLayout) rootView.findViewById(R.id.terms_legal_disclaimer_layout);
		licencesInfoLayout = (RelativeLayout) rootView.findViewById(R.id.terms_licences_info_layout);
	}

	private void setupClickListeners(){
		legalDisclaimerLayout.setOnClickListener(this);
		licencesInfoLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		hostActivity = (FragmentActivity)activity;

		// The host is checked before the cast, so a host without the interface fails with a
		// RuntimeException at attach time.
		if (activity instanceof OnTermsConditionsListener)
			listener = (OnTermsConditionsListener)activity;
		else
			throw new RuntimeException(activity.toString() + " must implement mOnAboutAppListener");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The host reference is dropped when the fragment detaches.
		listener = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.my_line_terms_label);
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
}
