/*
 * onAttach casts the host activity to the callbacks interface, and the three rows send their
 * clicks to it. onSlideOpen reads the 190 credentials from CordlessApplication each time the page
 * opens. With no user name, the page either starts the login or, once loginRequested was set by a
 * cancelled login, clears the flag and asks the host for the info page. Otherwise it fills the
 * three value fields. The static flag is shared with the login screen, so the order of calls is:
 * open, login cancelled, open again.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.SahFon190LoginActivity;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.AsteriskPasswordTransformationMethod;

/**
 * Page 3 of the hotspot section: the 190 account's secret code, phone number and e-mail. Each row
 * opens its edit screen through the host. Without stored credentials the page opens
 * SahFon190LoginActivity once; a cancelled login sets loginRequested and the host then shows the
 * hotspot page instead.
 */
public class SahPinManagement extends SwipePageFragment implements View.OnClickListener {

	public final static String logTag = SahPinManagement.class.getSimpleName();

	/**
	 * Set by SahFon190LoginActivity when the login is cancelled, so the login is not reopened.
	 */
	public static boolean loginRequested = false;

	public interface SahPinManagementCallbacks {
		void onFonShowInfoPage();

		void onFonSecretCodeClicked();

		void onFonPhoneNumberClicked();

		void onFonEmailClicked();
	}

	private SahPinManagementCallbacks listener;
	private TextView secretCodeValue, phoneNumberValue, emailValue;

	@Override
	public void onAttach(Activity activity) {
		// A host that does not implement the callbacks fails here at attach, with a message naming
		// the host, not later at the first click.
		try {
			listener = (SahPinManagementCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view comes from the base class. The row and value ids below must exist in it, or
		// findViewById returns null and these calls fail.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.fon_secret_code_layout).setOnClickListener(this);
		view.findViewById(R.id.fon_phone_number_layout).setOnClickListener(this);
		view.findViewById(R.id.fon_email_layout).setOnClickListener(this);
		secretCodeValue = (TextView) view.findViewById(R.id.fon_secret_code_value);
		// The field holds the real code, but it is drawn as asterisks through the transformation
		// method.
		secretCodeValue.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		phoneNumberValue = (TextView) view.findViewById(R.id.fon_phone_number_value);
		emailValue = (TextView) view.findViewById(R.id.fon_email_value);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the three row layouts register this listener, so any other id does nothing.
		switch (v.getId()) {
		case R.id.fon_secret_code_layout:
			listener.onFonSecretCodeClicked();
			break;
		case R.id.fon_phone_number_layout:
			listener.onFonPhoneNumberClicked();
			break;
		case R.id.fon_email_layout:
			listener.onFonEmailClicked();
			break;
		}
	}

	/**
	 * Runs each time the page is selected or resumed while selected, e.g. after the login closes.
	 */
	@Override
	public void onSlideOpen() {
		CordlessApplication app = CordlessApplication.getInstance();
		// A null 190 user name means no stored credentials. The value fields are then left
		// untouched.
		if (app.getUsername190() == null) {
			// Example: on the first open with no user the flag is false, so the login starts. If
			// it is cancelled, the flag is true when the page opens again, so it is reset and the
			// host shows the info page. Without the reset, the next visit would skip the login.
			if (!loginRequested) {
				startActivity(new Intent(getActivity(), SahFon190LoginActivity.class));
			} else {
				loginRequested = false;
				listener.onFonShowInfoPage();
			}
		} else {
			// The values are read again on every open, so changes made on the edit screens show
			// when the user returns.
			secretCodeValue.setText(app.getFonSecretCode());
			phoneNumberValue.setText(app.getFonPhoneNumber());
			emailValue.setText(app.getFonEmail());
		}
	}

	@Override
	public void onSlideClose() {
	}

	@Override
	public String getFragmentTag() {
		return logTag;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.sah_fon_pin_management;
	}

	/**
	 * This page has no notification area, so no slide is enabled and no area fragment is created.
	 */
	@Override
	public boolean isNotificationAreaAvailable() {
		return false;
	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment fragment) {
		return null;
	}

	@Override
	public String getSectionTitle() {
		// The section title is a single space, so the section shows blank.
		return " ";
	}

	@Override
	public String getTitle() {
		return getString(R.string.fon_pin_management_title);
	}

	/**
	 * 0 here means no action-bar button type and no menu resource.
	 */
	@Override
	public int getActionBarMenuBtnType() {
		return 0;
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
