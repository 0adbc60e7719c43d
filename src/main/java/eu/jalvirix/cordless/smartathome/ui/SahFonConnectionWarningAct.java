/*
 * Full-screen warning screen that shows a fixed connection-warning text with two buttons and
 * returns the user's choice to its caller through the result code: 101 for the first button and
 * 100 for the second. While it is created it also disables the SplashScreenBroadcastReceiver
 * component and keeps a static reference to the newest instance.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.SplashScreenBroadcastReceiver;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.Util;

public class SahFonConnectionWarningAct extends Activity implements View.OnClickListener
{

    private SaHTextView statusText;
    private View firstButton;
    private View secondButton;
    /**
     * Holds the most recently created instance; cleared when that instance is destroyed.
     */
    private static Activity activeInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before anything else and cleared in onDestroy only if it still points to this
        // instance, so a newer instance is not cleared by an older one being destroyed.
        activeInstance = this;
        // Disables the receiver at the package-manager level through Util, so it stays off after
        // this activity finishes.
        Util.setComponentEnabled(getPackageManager(), new ComponentName(this,
                SplashScreenBroadcastReceiver.class), false);

        // Phones are locked to portrait; tablets, per the isTablet resource, keep free rotation.
        if(!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.setContentView(R.layout.fullscreen_dialog_layout);

        findViews();

        setClickListeners();

        showWarning();
    }

    @Override
    protected void onDestroy()
    {
        if (activeInstance == this)
        {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The caller reads 101 or 100 in onActivityResult; any other click leaves the screen
            // open.
            case R.id.firstButton:
                setResult(101);
                finish();
                break;
            case R.id.secondButton:
                setResult(100);
                finish();
                break;
        }
    }

    /**
     * Sets A text type warning stored in strings.xml
     */
    private void showWarning()
    {
        // Only the first button is made visible here; the second keeps its visibility from the
        // layout.
        firstButton.setVisibility(View.VISIBLE);
        statusText.setText(R.string.fon_connection_warning_message);
    }

    private void setClickListeners()
    {
        if (firstButton != null)
        {
            firstButton.setOnClickListener(this);
        }
        if (secondButton != null)
        {
            secondButton.setOnClickListener(this);
        }
    }

    private void findViews()
    {
        statusText = (SaHTextView) findViewById(R.id.connectionStatusText);
        firstButton = findViewById(R.id.firstButton);
        secondButton = findViewById(R.id.secondButton);
    }
}
