/*
 * Shows the activate_wifi_activity_layout screen and closes it when the doneButton view is tapped.
 * The activity keeps no other state and returns no result.
 */
package eu.jalvirix.cordless.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;

public class ActivateWiFiWarnActivity extends Activity implements View.OnClickListener {
	private SaHTextView doneButton;
	/**
	 * Set to this in onCreate. onClick finishes only once this is non-null.
	 */
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_wifi_activity_layout);

		activity = this;
		doneButton = (SaHTextView) findViewById(R.id.doneButton);
		// The listener is attached only if the layout has a doneButton view, so a layout without
		// one still loads, but the screen then has no way to close itself.
		if (doneButton != null) {
			doneButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.doneButton && activity != null) {
			// finish the activity
			activity.finish();
		}
	}
}
