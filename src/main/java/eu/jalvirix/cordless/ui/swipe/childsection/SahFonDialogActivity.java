/*
 * Shows a full-screen dialog layout with no title bar. Tapping the bottom layout saves a true flag
 * in a private preferences file and then closes the activity. On creation, it registers itself
 * with the application object. The click handling lives in the anonymous listener; the interface
 * onClick method is empty.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SahLog;

public class SahFonDialogActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = SahFonDialogActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstaceState)
	{
		super.onCreate(savedInstaceState);
		// requires to be called before setContentView
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sah_fon_abroad_map_dlg);
		
		// The window size is set after setContentView so that the dialog fills the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		LinearLayout button = (LinearLayout)findViewById(R.id.bottomLayout);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				markDialogShown();
				finish();
			}
		});
		// Gives the application object a reference to this activity on every creation.
		CordlessApplication.getInstance().setFonActivityReference(this);
	}
	
	@Override
	public void onClick(View v)
	{
		
	}
	
	private void markDialogShown()
	{
		// commit() writes synchronously and returns false on failure,
		// which is not logged.
		SharedPreferences prefs = getSharedPreferences("fon_shared_file", MODE_PRIVATE);
		Editor edit = prefs.edit();
		// The flag is written only when the bottom layout is tapped, so leaving any other way
		// records nothing.
		edit.putBoolean("key", true);
		if (edit.commit())
		{
			SahLog.debug(TAG, "commit ok");
		}
	}
	
}
