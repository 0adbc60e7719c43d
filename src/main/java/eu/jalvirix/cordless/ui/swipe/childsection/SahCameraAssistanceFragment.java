/*
 * Shows an assistance screen with three phone numbers and places a call to the number whose
 * container is tapped, while the menu opens SahCameraAssistanceInfoFragment. onCreateView locks
 * the host activity to portrait and wires each container to its own number label. At tap time the
 * label text is read, stripped of separators and sent as an ACTION_CALL intent.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

public class SahCameraAssistanceFragment extends BaseFragment {

	public final static String fragmentName = SahCameraAssistanceFragment.class.getName();

	private FragmentActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_camera_assistance_layout, container, false);
		// Sets the orientation on the host activity; nothing in this class sets it back when the
		// fragment is left.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		bindCallButton(view, R.id.first_number_container, R.id.first_number);
		bindCallButton(view, R.id.second_number_container, R.id.second_number);
		bindCallButton(view, R.id.third_number_container, R.id.third_number);
		return view;
	}

	private void bindCallButton(View view, int containerResId, int labelResId){

		// The label is looked up once and captured by the listener, and its text is read at click
		// time, so the number dialled is whatever the label shows then.
		final TextView numberView = (TextView) view.findViewById(labelResId);

		View buttonContainer = view.findViewById(containerResId);
		buttonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialNumber(numberView.getText().toString());
			}
		});
	}
	/**
	 * Removes spaces, dots and hyphens only: "01 23.45-67" becomes "01234567", while characters
	 * such as "+" or parentheses are kept.
	 */
	private void dialNumber(String number){
		//strip off numberseparators
		number = number.replace(" ","").replace(".","").replace("-","");

		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it
		// startActivity throws a SecurityException.
		startActivity(callIntent);
	}
	@Override
	public String getTitle() {
		return getResources().getString(R.string.homecamera_section_assistance);
	}
	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}
	@Override
	public int getMenuResId() {
		return R.menu.camera_assistence_menu;
	}
	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the info fragment, since the item id is not checked, and returning
		// true marks the item as handled.
		SahMainActSwipe.openFragment(getActivity(), SahCameraAssistanceInfoFragment.class.getName(), SahCameraAssistanceInfoFragment.fragmentName);
		return true;
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}


}
