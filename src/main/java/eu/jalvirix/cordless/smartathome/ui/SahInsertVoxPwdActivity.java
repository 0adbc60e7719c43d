/*
 * Asks for a password on a screen whose back button does nothing, so the user leaves only through
 * the two buttons. The second button returns result 1000 with the entered text under the VOXPWD
 * extra; the first returns 999 with no data. A static flag tracks whether the screen is in the
 * foreground, so other code can ask through isPwdScreenVisible.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;

public class SahInsertVoxPwdActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = SahInsertVoxPwdActivity.class.getSimpleName();
    private SaHEditText pwdField = null;
    private SaHTextView firstButton = null;
    private SaHTextView secondButton = null;
    private SaHTextView titleView = null;
    /**
     * One process-wide flag shared by all instances, set in onResume and cleared in onPause.
     */
    private static boolean pwdScreenVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SahLog.debug(TAG, "onCreateView");
        setContentView(R.layout.easybox_pwd_layout);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The title view comes from the action bar that Util sets up; its text is set only after
        // bindViews.
        titleView = new Util().setupActionBar(this);

        bindViews();
        titleView.setText(getString(R.string.easybox_login));
    }

    @Override
    protected void onResume() {
        super.onResume();
        markVisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        markHidden();
    }

    /**
     * Overrides back without calling super, so pressing back only logs and keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        SahLog.debug(TAG, "back pressed");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firstButton:
                finishWithResult(999);
                break;
            case R.id.secondButton:
                // An empty field does nothing here. The grey button colour is only a hint; this
                // check is what blocks an empty submit.
                if (!pwdField.getText().toString().isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("VOXPWD", pwdField.getText().toString());
                    finishWithResult(1000, intent);
                }
                break;

            default:
                break;
        }
    }

    public static boolean isPwdScreenVisible() {
        return pwdScreenVisible;
    }
    
    public static void markVisible() {
        pwdScreenVisible = true;
    }

    public static void markHidden() {
        pwdScreenVisible = false;
    }

    private void bindViews() {
        pwdField = (SaHEditText) findViewById(R.id.pwd);
        firstButton = (SaHTextView) findViewById(R.id.firstButton);
        secondButton = (SaHTextView) findViewById(R.id.secondButton);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        // Starts grey because the field begins empty. The watcher below switches it to white once
        // any text is present and back to grey when the field is cleared.
        secondButton.setTextColor(getResources().getColor(R.color.disabled_color));
        pwdField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    secondButton.setTextColor(Color.WHITE);
                } else {
                    secondButton.setTextColor(getResources().getColor(R.color.disabled_color));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Both overloads log and finish with the given code; the Intent form carries the password back
     * to the caller.
     */
    private void finishWithResult(int result) {
        SahLog.debug(TAG, "setActivityResult res= " + result);
        setResult(result);
        finish();
    }

    private void finishWithResult(int result, Intent intent) {
        SahLog.debug(TAG, "setActivityResult res= " + result);
        setResult(result, intent);
        finish();
    }

}
