/*
 * Shows the result of a pairing attempt with an image, a status text and one or two buttons, and
 * hands the outcome back through setResult with the "ispairingok" extra. Success resets the
 * persistent try-again counter and offers a next button. Failure raises the counter: the first two
 * failures offer cancel and retry, and the third shows a reason-specific message with a single
 * button and resets the counter. The views are looked up once and used as final locals.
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

public class PairingResultActivity extends Activity {
	
	/**
	 * Static, so the value read in onCreate is what every click listener writes back into the
	 * result.
	 */
	static boolean pairingOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		final VoxPreferences voxPreferences = new VoxPreferences(this);
	    super.onCreate(savedInstanceState);
	    if(!getResources().getBoolean(R.bool.isTablet))
	    {
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    setContentView(R.layout.pairing_ok);

		final SaHTextView secondButtonText = (SaHTextView) findViewById(R.id.secondButton);
		final LinearLayout secondButtonLayout = (LinearLayout) findViewById(R.id.secondButtonLayout);
	    final ImageView pairingImage = (ImageView) findViewById(R.id.pairingimage);

		// The activity must be started with extras, since getExtras is used directly; a missing
		// key is treated as failure.
		pairingOk = getIntent().getExtras().getBoolean("ispairingok", false);

	    final SaHTextView statusText = (SaHTextView) findViewById(R.id.connectionStatusText);

		if (pairingOk == false)
		{
			// Raised before the test. The third consecutive failure takes the counter from 2 to 3,
			// which is above 2, and shows the final message; the first two failures show the retry
			// state.
			int tentatives = voxPreferences.getTryAgainTentative();
			tentatives++;
			voxPreferences.setTryAgainTentative(tentatives);
			SahLog.debug("SplashScreen", "Tentatives: " + voxPreferences.getTryAgainTentative());
			
			if(voxPreferences.getTryAgainTentative() > 2)
			{
				// Reset tentatives
				voxPreferences.setTryAgainTentative(0);
				
				pairingImage.setImageResource(R.drawable.offline_popup_info);
				// The button label here is a literal string, not a string resource.
				secondButtonText.setText("Ok");
				// Second button
			    secondButtonLayout.setOnClickListener(new View.OnClickListener()
			    {
			      public void onClick(View v)
			      { //close
				    Intent resultIntent = new Intent();
				    resultIntent.putExtra("ispairingok", pairingOk);
				    setResult(RESULT_CANCELED, resultIntent);
				    finish();
			      }
			    });
				// Unlike the DE variant, this switch has no case for -2, so -2 falls through to
				// the retry-later text.
				switch (voxPreferences.getPairingKoReason())
				{	
					case 502:
					case 510:
						statusText.setText(getString(R.string.authentication_failed_check_connectivity1)
								+"\n" +
								getString(R.string.authentication_failed_check_connectivity2));
						break;
					case 504:
					case 507:
						statusText.setText(getString(R.string.authentication_failed_check_display1)
								+"\n" +
								getString(R.string.authentication_failed_check_display2));
						break;
					case 506:
						statusText.setText(R.string.authentication_failed_check_display);
						break;
					case 508:
						statusText.setText(R.string.authentication_failed_refused_by_user);
						break;
					case 509:
						statusText.setText(R.string.authentication_failed_dnsalias_not_found);
						break;
					default:
						statusText.setText(R.string.authentication_failed_retry_later);
						break;
				}
			}
			else
			{
				// Retry state: both buttons are shown, cancel returning RESULT_CANCELED and retry
				// returning RESULT_OK.
				statusText.setText(getString(R.string.tutorial_pairing_failed) + "\n" + getString(R.string.tutorial_pairing_please_try_again));
				pairingImage.setImageResource(R.drawable.pairing_failed);
				SaHTextView firstButton = (SaHTextView) findViewById(R.id.firstButton);
				LinearLayout firstButtonLayout = (LinearLayout) findViewById(R.id.firstButtonLayout);
				firstButtonLayout.setVisibility(View.VISIBLE);
				firstButton.setText(R.string.settings_section_cancel_label);
		    	// First button
				firstButtonLayout.setOnClickListener(new View.OnClickListener()
			    {
			      public void onClick(View v)
			      {
			        Intent resultIntent = new Intent();
			        resultIntent.putExtra("ispairingok", pairingOk);
			        setResult(RESULT_CANCELED, resultIntent);
			        finish();
			      }
			    });

				secondButtonText.setText(R.string.tutorial_no_wifi_try_again);
		    	// Second button
				secondButtonLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        // Retry returns RESULT_OK with ispairingok false, the same result code as
				        // success, so the caller tells them apart by the extra.
				        Intent resultIntent = new Intent();
				        resultIntent.putExtra("ispairingok", pairingOk);
				        setResult(RESULT_OK, resultIntent);
				        finish();
					}
				});
				
			}
		}
		else
		{
			
			// Success clears the try-again counter, so a later failure starts counting from zero.
			voxPreferences.setTryAgainTentative(0);
			
			statusText.setText(R.string.tutorial_pairing_ok);
			pairingImage.setImageResource(R.drawable.pairing_succeeded);
			
			secondButtonText.setText(R.string.subscription_next_btn_text_string);
	    	// Second button
			secondButtonLayout.setOnClickListener(new View.OnClickListener()
		    {
		      public void onClick(View v)
		      {
		        Intent resultIntent = new Intent();
		        resultIntent.putExtra("ispairingok", pairingOk);
		        setResult(RESULT_OK, resultIntent);
		        finish();
		      }
		    });
		}
	}
}
