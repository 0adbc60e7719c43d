/*
 * Handles the end of a pairing attempt. On success it returns to the caller at once; on failure it
 * shows either a retry screen or a final reason-specific message. A persistent try-again counter
 * in VoxPreferences is raised on every failure and reset on the third. Every exit returns the
 * "ispairingok" extra to the caller. RESULT_OK means success or retry, and RESULT_CANCELED means
 * give up.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class PairingDEResultActivity extends Activity
{
	private static final String logTag = PairingDEResultActivity.class.getSimpleName();

	private VoxPreferences voxPreferences = null;
	private SaHTextView statusText = null;
	private SaHTextView secondButtonText = null;
	private LinearLayout secondButtonLayout = null;
	private ImageView pairingImage = null;

	/**
	 * Static, so the value read in onCreate is the one the click listeners later put back into the
	 * result intent.
	 */
	static boolean pairingOk = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		voxPreferences = new VoxPreferences(this);
		super.onCreate(savedInstanceState);
		if (!getResources().getBoolean(R.bool.isTablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The activity must be started with extras, since getExtras is used directly; a missing
		// key counts as a failed pairing.
		pairingOk = getIntent().getExtras().getBoolean("ispairingok", false);
		if (pairingOk == false)
		{
			/* PAIRING FAILED */

			setContentView(R.layout.de_pairing_ok); // it's good for the failure
			// too
			bindViews();
			// update & show actual retry tentative number:
			int tentatives = voxPreferences.getTryAgainTentative() + 1;
			// The counter is raised before it is tested. 0 becomes 1 and 1 becomes 2, both of
			// which show the retry state; 2 becomes 3, which is above 2, so the max-attempts state
			// is shown.
			voxPreferences.setTryAgainTentative(tentatives);
			SahLog.debug(logTag, "Tentatives: " + voxPreferences.getTryAgainTentative());
			if (voxPreferences.getTryAgainTentative() > 2)
			{
				SahLog.debug(logTag, "MAX_NUM_PAIRING_TENTATIVE reached:  2");
				showMaxAttemptsState();
			}
			else
			{
				// actually ask to retry
				showRetryState();

			}
		}
		else // PAIRING OK
		{
			// On success no view is shown and the try-again counter is left unchanged.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("ispairingok", pairingOk);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * Needs bindViews to have run first. It makes the first button visible as cancel and turns the
	 * second into retry.
	 */
	private void showRetryState()
	{
		statusText.setText(R.string.tutorial_pairing_failed_try_again);
		pairingImage.setImageResource(R.drawable.pairing_failed);
		// button1 (cancel):
		SaHTextView firstBtnText = (SaHTextView) findViewById(R.id.firstButton);
		LinearLayout firstBtnLayout = (LinearLayout) findViewById(R.id.firstButtonLayout);
		firstBtnLayout.setVisibility(View.VISIBLE);
		firstBtnText.setText(R.string.settings_section_cancel_label);
		/* button.1 onClicklistener */
		firstBtnLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ispairingok", pairingOk);
				setResult(RESULT_CANCELED, resultIntent);
				finish();
			}
		});

		// button2 (retry):
		secondButtonText.setText(R.string.tutorial_no_wifi_try_again);
		/* button.2 onClicklistener */
		secondButtonLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry returns RESULT_OK while ispairingok is still false, so the caller has to
				// read the extra to tell a retry from a success.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ispairingok", pairingOk);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	private void bindViews()
	{
		secondButtonText = (SaHTextView) findViewById(R.id.secondButton);
		secondButtonLayout = (LinearLayout) findViewById(R.id.secondButtonLayout);
		pairingImage = (ImageView) findViewById(R.id.pairingimage);
		statusText = (SaHTextView) findViewById(R.id.connectionStatusText);
	}

	/**
	 * The counter is reset to 0 first, so the next failure starts a new round of three attempts.
	 * Only the second button is set up here, as close; the first keeps the visibility it has in
	 * the layout.
	 */
	private void showMaxAttemptsState()
	{
		voxPreferences.setTryAgainTentative(0);

		pairingImage.setImageResource(R.drawable.offline_popup_info);
		secondButtonText.setText(R.string.close_txt);
		secondButtonLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ // close
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ispairingok", pairingOk);
				setResult(RESULT_CANCELED, resultIntent);
				finish();
			}
		});
		// The message depends on the stored failure reason. 502 and 510 share one two-line text,
		// 504 and 507 share another, 506, 508 and 509 each have their own, and any other value
		// gets the retry-later text.
		switch (voxPreferences.getPairingKoReason())
		{
			// status text is left unchanged
			case -2:
				break;

			case 502:
			case 510:
				statusText.setText(getString(R.string.authentication_failed_check_connectivity1)
						+ "\n" + getString(R.string.authentication_failed_check_connectivity2));
				break;

			case 504:
			case 507:
				statusText.setText(getString(R.string.authentication_failed_check_display1) + "\n"
						+ getString(R.string.authentication_failed_check_display2));
				break;
			case 506:
				statusText.setText(R.string.authentication_failed_check_display);
				break;

			/* refusal case */
			case 508:
				statusText.setText(R.string.authentication_failed_refused_by_user);
				break;

			/* not found case */
			case 509:
				statusText.setText(R.string.authentication_failed_dnsalias_not_found);
				break;

			/* general */
			default:
				statusText.setText(R.string.authentication_failed_retry_later);
				break;
		}

	}
}
