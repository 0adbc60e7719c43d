/*
 * Shows a feedback prompt where the user taps a sad or a happy face; the choice is kept in
 * selection and decides which action button appears. A sad choice reveals the report button and a
 * happy choice the feedback button, while the OK button stays hidden in every state set here. Taps
 * on the buttons are passed to the host activity, which must implement OnSendFeedbackListener,
 * whereas face taps are handled inside the fragment. The selection survives recreation through the
 * saved instance state and is reapplied in onCreateView after the views are bound.
 */
package eu.jalvirix.cordless.ui.swipe.mainsections;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahSendFeedbackMainFragment extends BaseFragment implements View.OnClickListener {
	
	private OnSendFeedbackListener listener;

	public interface OnSendFeedbackListener {
		public void onFeedbackClicked();
		public void onReportClicked();
		public void onOkClicked();
	}
	
	//views
	private LinearLayout feedbackButtonLayout;
	private LinearLayout reportButtonLayout;
	private LinearLayout okButtonLayout;
	private SaHTextView mainTextView;
	private ImageView sadImage;
	private ImageView happyImage;
	
	private String selectedImageKey = "IMG_SELECTED";
	/**
	 * -1 means nothing chosen yet, 0 the sad face and 2 the happy face; no other value is assigned
	 * in this class.
	 */
	private int selection = -1;
	
	@Override
	public void onAttach(Activity activity) {
		// A host that does not implement the listener fails at attach time with a
		// ClassCastException naming the activity, rather than later on the first button tap.
		try {
			listener = (OnSendFeedbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	private void showHappyState() {
		reportButtonLayout.setVisibility(View.GONE);

		setSelectedIcon(happyImage, R.drawable.happy_selected);
		setUnselectedIcon(sadImage, R.drawable.sad);

		okButtonLayout.setVisibility(View.GONE);
		feedbackButtonLayout.setVisibility(View.VISIBLE);
	}
	
	private void showSadState() {
		reportButtonLayout.setVisibility(View.VISIBLE);

		setSelectedIcon(sadImage, R.drawable.sad_selected);
		setUnselectedIcon(happyImage, R.drawable.happy);

		feedbackButtonLayout.setVisibility(View.GONE);
		okButtonLayout.setVisibility(View.GONE);
	}
	
	private void setSelectedIcon(ImageView imageView, int id) {
		imageView.setImageDrawable(getResources().getDrawable(id));
	}
	
	private void setUnselectedIcon(ImageView imageView, int id) {
		imageView.setImageDrawable(getResources().getDrawable(id));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing a null parent means the layout's root parameters are not taken from container.
		View rootView = inflater.inflate(R.layout.sah_send_feedback_layout, null, false);

		bindViews(rootView);
		bindClickListeners();
		
		// All three buttons start hidden, so with no saved selection (-1) only the faces are
		// usable until one is tapped.
		reportButtonLayout.setVisibility(View.GONE);
		feedbackButtonLayout.setVisibility(View.GONE);
		okButtonLayout.setVisibility(View.GONE);
		
		// Must run before the switch below, since it replaces the default -1 with the saved value;
		// for example a saved 2 restores the happy state.
		restoreState(savedInstanceState);

		switch (selection) {
		case 0:
			showSadState();
			break;
		case 2:
			showHappyState();
			break;
		}
				
		return rootView;
	}	

	/**
	 * Each view is wired only if the layout contains it, so a missing button is silently skipped.
	 */
	private void bindClickListeners() {
		if(feedbackButtonLayout != null) 
			feedbackButtonLayout.setOnClickListener(this);
		if(okButtonLayout != null)
			okButtonLayout.setOnClickListener(this);
		if(reportButtonLayout != null)
			reportButtonLayout.setOnClickListener(this);
		
		//image buttons
		if(sadImage != null)
			sadImage.setOnClickListener(this);
		if(happyImage != null) 
			happyImage.setOnClickListener(this);
	}

	private void bindViews(View rootView) {
		feedbackButtonLayout = (LinearLayout) rootView.findViewById(R.id.feedbackButtonLayout);
		
		reportButtonLayout = (LinearLayout) rootView.findViewById(R.id.reportButtonLayout);
		
		okButtonLayout = (LinearLayout) rootView.findViewById(R.id.okButtonLayout);
		
		//main text view
		mainTextView = (SaHTextView) rootView.findViewById(R.id.mainTextView);
		mainTextView.setText(R.string.feedback_what_do_u_think);
		
		//image views
		sadImage = (ImageView) rootView.findViewById(R.id.sad_image);
		happyImage = (ImageView) rootView.findViewById(R.id.happy_image);
	}
	
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			selection = savedInstanceState.getInt(selectedImageKey);
		}
	}
	
	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.feedbackButtonLayout:
			listener.onFeedbackClicked();
			break;

		case R.id.reportButtonLayout:
			listener.onReportClicked();
			break;
			
		case R.id.okButtonLayout:
			listener.onOkClicked();
			break;
			
			
		case R.id.sad_image:
			selection = 0;
			showSadState();
			break;
		case R.id.happy_image:
			selection = 2;
			showHappyState();
			break;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.main_menu_send_feedback_label);
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}
	
	@Override
	protected int getSubSectionIndex() {
		return R.drawable.title_star_red;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt(selectedImageKey, selection);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
}
