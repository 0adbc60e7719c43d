/*
 * Shows a one-button message dialog from a custom layout, using the support-library fragment API.
 * newInstance stores the message's string resource id in the arguments, and onCreateDialog removes
 * the window title. onCreateView then fills the layout: the title gets the app name and the
 * message gets the stored id. It also hides the positive button and turns the negative one into an
 * OK button that dismisses the dialog.
 */
package eu.jalvirix.cordless.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

public class SahCustomAlertDialogSwipe extends DialogFragment implements View.OnClickListener {

	private static final String KEY_MESSAGE = "message";

	/**
	 * The id goes into the arguments rather than a field, so the framework restores it when the
	 * fragment is recreated.
	 */
	public static SahCustomAlertDialogSwipe newInstance(final int resourceId) {
		final SahCustomAlertDialogSwipe dialog = new SahCustomAlertDialogSwipe();
		final Bundle bundle = new Bundle();
		bundle.putInt(KEY_MESSAGE, resourceId);
		dialog.setArguments(bundle);
		
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The lookups below expect this layout to contain title, message, positiveButton and
		// negativeButton views.
		final View rootView = inflater.inflate(R.layout.sah_custom_fragment_dialog, container, false);
		
		// set title
		((TextView) rootView.findViewById(R.id.title)).setText(getString(R.string.app_name));
		
		// set message
		final int message = getArguments().getInt(KEY_MESSAGE);
		((TextView) rootView.findViewById(R.id.message)).setText(message);

		// set buttons
		((Button) rootView.findViewById(R.id.positiveButton)).setVisibility(View.GONE);
		
		((Button) rootView.findViewById(R.id.negativeButton)).setText(getString(R.string.ok));
		((Button) rootView.findViewById(R.id.negativeButton)).setOnClickListener(this);

		return rootView;
	}

	
	@Override
	public void onDestroyView() {
		// The dismiss message is cleared only for a retained instance. That way the view teardown
		// of a configuration change does not also dismiss the dialog.
		if ((getDialog() != null) && (true == getRetainInstance())) {
			getDialog().setDismissMessage(null);
		}
		
		super.onDestroyView();
	}

	
	@Override
	public void onClick(View v) {
		// Only the negative button registers this listener, so any click that arrives here closes
		// the dialog.
		dismiss();
	}

	
}
