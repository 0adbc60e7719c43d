/*
 * Fetches the WAN mode and downstream sync rate from VoxClient in a background AsyncTask and shows
 * the rate, in the low colour at 10 or below and in the normal colour above that. initViews must
 * run first to bind the views; it either restores the saved text or starts the task.
 * getSaveInstanceBundle supplies the text that this restore reads back.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxClient;

import org.apache.http.HttpException;

public class SyncSpeedHelper {

    private Context context;
    private LinearLayout speedLayout;
    private SaHTextView speedText;
    private SaHTextView speedLabel;
    
    private int normalColor;
    private int lowColor;

    public SyncSpeedHelper(Context context) {
	this.context = context;
	// Both colours are resolved once here and reused for every update.
	normalColor = context.getResources().getColor(R.color.vodafone_cyan);
	lowColor = context.getResources().getColor(R.color.vodafone_red);
    }

    public void initViews(View view, Bundle savedInstanceState) {
	speedLayout = (LinearLayout) view.findViewById(R.id.network_speed_layout);
	speedText = (SaHTextView) view.findViewById(R.id.network_speed);
	speedLabel = (SaHTextView) view.findViewById(R.id.network_speed_label);

	speedLayout.setVisibility(View.VISIBLE);
	// Restoring the saved text avoids a second network read after the view is recreated.
	if (savedInstanceState != null) {
	    restoreState(savedInstanceState);
	} else {
	    loadSpeed();
	}
    }

    public Bundle getSaveInstanceBundle() {
	Bundle bundle = new Bundle();
	bundle.putString("NETWORK_SPEED_VALUE", speedText.getText()
		.toString());
	return bundle;
    }

    private void restoreState(Bundle savedInstanceState) {
	String value = savedInstanceState.getString("NETWORK_SPEED_VALUE");
	speedText.setText(value);
	// Empty or non-numeric saved text fails to parse and keeps the current colours; for example,
	// "8.4" gets the low colour.
	if (value != null) {
	    try {
		int color = Float.parseFloat(value) <= 10 ? lowColor : normalColor;
		speedText.setTextColor(color);
		speedLabel.setTextColor(color);
	    } catch (NumberFormatException e) {
		// not a speed value, keep the current colours
	    }
	}
    }

    private void loadSpeed() {
	SyncSpeedTask task = new SyncSpeedTask();
	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SyncSpeedTask extends AsyncTask<Void, Void, Float> {

	@Override
	protected Float doInBackground(Void... params) {
	    String responseDownstream = "";
	    float value = 0;
	    Float result = null;
	    try {
		String modeResponse = VoxClient.getInstance()
			.getWanModeReply();
		String wanMode = extractValue(modeResponse, "Value");

		// A mode that is neither ADSL nor VDSL leaves responseDownstream empty, so speed becomes
		// "" and null is returned.
		if (wanMode.equals("ADSL")) {
		    responseDownstream = VoxClient.getInstance()
			    .getAdslDownstreamRateReply();
		}
		if (wanMode.equals("VDSL")) {
		    responseDownstream = VoxClient.getInstance()
			    .getVdslDownstreamRateReply();
		    
		}
		String speed = extractValue(responseDownstream, "Value");

		// Only plain digits are used: "25123" gives 251.23, which rounds to 251, giving 25.1.
		if (speed.matches("[0-9]+")) {
		    value = Float.parseFloat(speed);
		    result = value / 100;
		}
		if (result != null) {
		    result = ((float) Math.round(result)) / 10;
		}
	    } catch (HttpException e) {
		// On an HTTP failure, result stays null and the view is left unchanged.
		e.printStackTrace();
	    }
	    return result;
	}
	
	@Override
	protected void onPostExecute(Float result) {
	    updateSpeedView(result);
	}
	
	private String extractValue(String response, final String searchString) {
	    String result = "";
	    final String delimiter = "</";
	    final String startToken = "<";
	    final String endToken = ">";
	    try {
		// For example, "<Value>VDSL</Value>" becomes ">VDSL</Value>", then ">VDSL", then "VDSL"; a
		// null response or a missing tag throws and yields "".
		String[] split = response.split(startToken + searchString);
		split = split[1].split(delimiter + searchString);
		split = split[0].split(endToken);
		result = split[1];
	    } catch (Exception ex) {
		// simple gestion, result = ""
		result = "";
	    }
	    return result;
	}

	protected void updateSpeedView(Float result) {
	    // A null result leaves the previous text and colours in place.
	    if (result != null) {
		speedText.setText(String.valueOf(result));
		if (result <= 10) {
		    speedText.setTextColor(lowColor);
		    speedLabel.setTextColor(lowColor);
		} else {
		    speedText.setTextColor(normalColor);
		    speedLabel.setTextColor(normalColor);
		}
	    }
	}
    }

}
