/*
 * Screen for changing the router password. The user enters the current password, a new one and its
 * confirmation, and the new one is rated for strength as it is typed. On continue the input is
 * validated, and if it passes, a background task calls VoxClient's setRouterPassword while a
 * progress dialog shows. On success the task stores the new password in the application and
 * finishes the activity; on failure it shows a full-screen error. A static resumed flag, shared by
 * every instance, tracks whether the screen is in the foreground.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.slidedaytimepicker.PasswordStrenght;
import eu.jalvirix.cordless.utils.slidedaytimepicker.PasswordStrengthDE;
import eu.jalvirix.cordless.vox.VoxClient;

public class SahEasyBoxConectionInsertNewPWDActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static, so the flag reflects whichever instance was last resumed or paused, not one
     * particular object.
     */
    private static boolean resumed = false;

    private static final String TAG = SahEasyBoxConectionInsertNewPWDActivity.class.getSimpleName();

    private SaHTextView continueButton = null;
    private SaHTextView hintText = null;
    private SaHTextView strengthText;


    private SaHEditText newPwdEdit;
    private SaHEditText confirmPwdEdit;
    private SaHEditText actualPwdEdit;

    /**
     * Created with this activity as context, then given its patterns and colors in onCreate before
     * any text can be typed.
     */
    private PasswordStrengthDE pwStrengthCheck = new PasswordStrengthDE(this);
    private SahFragmentProgressDialogSwipe progressDialog = null;
    private Activity activityRef;

    private LinearLayout strengthLayout = null;
    private LinearLayout errorLayout = null;

    /**
     * Patterns handed to the strength checker: non-alphanumeric, lowercase, digits and uppercase.
     */
    private String[] pwStrengthPatternsArray = {"[^A-Za-z0-9]", "[a-z]+", "[0-9]+", "[A-Z]+"};
    private String[] pwStrengthColorsArray = {"#b5c023", "#fecb00", "#e60000"};
    /**
     * Set on every change to the new-password field. Submit validates only once that field is
     * non-empty, so the value exists by the time isStrengthInsufficient reads it.
     */
    private PasswordStrenght.Result strength = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SahLog.debug(TAG, "onCreateView");
        //Orientation settings - phones only portrait
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        pwStrengthCheck.setPatternArray(pwStrengthPatternsArray);
        pwStrengthCheck.setColorArray(pwStrengthColorsArray);
        setContentView(R.layout.easybox_pwd_connection_insert_new_pwd_layout);

        // The text view returned by setupActionBar carries the hint for this step.
        hintText = new Util().setupActionBar(this);
        hintText.setText(getString(R.string.easybox_password_hint_new_pwd));

        // Kept so that the inner task can finish the activity after a successful change.
        this.activityRef = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setPaused();
    }

    @Override
    public void onBackPressed() {
        SahLog.debug(TAG, "back pressed");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.continue_btn:
                submitNewPassword();
                break;

        }
    }

    /**
     * Static accessors over the shared flag, which onResume and onPause keep in step with the
     * lifecycle.
     */
    public static boolean isScreenResumed() {
        return resumed;
    }

    public static void setResumed() {
        resumed = true;
    }

    public static void setPaused() {
        resumed = false;
    }

    // UTILITY METHODS
    private void submitNewPassword() {
        // An empty new password does nothing. validateInput returns true when it showed an error,
        // so only a false result starts the change task.
        Util.hideKeyboard(this);
        if (!newPwdEdit.getText().toString().isEmpty()) {
            if (validateInput()) {
                Util.hideKeyboard(this);
            } else {
                new PasswordChangeTask(actualPwdEdit.getText().toString(), newPwdEdit.getText().toString()).execute();
            }
        }

    }

    /**
     * Checks run in a fixed order and only the first failure is reported: mismatch, same as the
     * old password, too weak, then empty current password. Example: new 'abc' with confirm 'abd'
     * stops at the mismatch and never reaches the strength check.
     */
    private boolean validateInput() {
        if (passwordsDoNotMatch()) {
            SahLog.e(TAG, "passwordDoNotMatch");
            showPasswordMismatchError();
        } else if (isSameAsOldPassword()) {
                SahLog.e(TAG, "NewPassword Equal To Old Password");
                showSameAsOldPasswordError();
        } else if (isStrengthInsufficient()) {
                    SahLog.e(TAG, "NewPassword invalid");
                    showInvalidPasswordError();
        } else if (isEmpty(actualPwdEdit)) {
            SahLog.e(TAG, "empty actual password");
            showActualPasswordEmptyError();
        } else
            return false;
        return true;
    }

    private boolean isStrengthInsufficient() {
        // Levels 0 and 1 are rejected, and level 2 and above pass.
        return strength.level < 2;
    }

    private void showInvalidPasswordError() {
        showFullscreenDialog(8, R.string.easybox_new_pwd_invalid);
    }

    private boolean isSameAsOldPassword() {
        // Exact string comparison, so a difference only in letter case counts as a new password.
        return actualPwdEdit.getText().toString().equals(newPwdEdit.getText().toString());
    }

    private void showActualPasswordEmptyError() {
        showFullscreenDialog(8, R.string.easybox_actual_password_empty);
    }

    private void showSameAsOldPasswordError() {
        showFullscreenDialog(8, R.string.easybox_new_pwd_equal_to_old_pwd);
    }

    /**
     * The layout type 8 and the resolved message text are passed as extras to the full-screen
     * dialog activity.
     */
    private void showFullscreenDialog(int type_message, int id) {
        Intent intent = new Intent(this, SahFullscreenActivityDialogSwipe.class);
        Bundle bundel = new Bundle();
        bundel.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT", type_message);
        bundel.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT", this.getString(id));
        intent.putExtras(bundel);
        this.startActivity(intent);
    }

    private void showPasswordMismatchError() {
        // A mismatch is shown inline by swapping the strength row for the error row. The next
        // keystroke in the new-password field swaps them back.
        strengthLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private boolean passwordsDoNotMatch() {
        // True when exactly one field has text, or when both have text and differ. Example: new
        // 'Ab1!' with an empty confirm is a mismatch, while two empty fields are not.
        return isEmpty(newPwdEdit) && hasText(confirmPwdEdit)
                || isEmpty(confirmPwdEdit) && hasText(newPwdEdit)
                || (bothFieldsFilled() && newPwdEdit.getText().toString().compareTo(confirmPwdEdit.getText().toString()) != 0);
    }

    private boolean hasText(SaHEditText editText) {
        // Null text counts as empty, the same as an empty string.
        return !(editText.getText() == null || TextUtils.isEmpty(editText.getText().toString()));
    }

    private boolean isEmpty(SaHEditText editText) {
        return editText.getText() == null || TextUtils.isEmpty(editText.getText().toString());
    }

    private boolean bothFieldsFilled() {
        return hasText(newPwdEdit) && hasText(confirmPwdEdit);
    }

    private void initViews() {
        continueButton = (SaHTextView) findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this);

        this.newPwdEdit = (SaHEditText) this.findViewById(R.id.pwd);
        this.confirmPwdEdit = (SaHEditText) this.findViewById(R.id.confirm_pwd);
        this.actualPwdEdit = (SaHEditText) this.findViewById(R.id.actual_pwd);
        this.strengthText = (SaHTextView) this.findViewById(R.id.strength);
        this.strengthLayout = (LinearLayout) this.findViewById(R.id.pwd_strength_layout);
        this.errorLayout = (LinearLayout) this.findViewById(R.id.pwd_error_layout);
        //show the continue button as disabled
        continueButton.setTextColor(getResources().getColor(R.color.disabled_color));
        newPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    continueButton.setTextColor(Color.WHITE);
                else
                    continueButton.setTextColor(getResources().getColor(R.color.disabled_color));
                strengthLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                // Evaluated on every change, so the label, color and stored level always match the
                // current text.
                strength = pwStrengthCheck.evaluate(s.toString());
                strengthText.setText(strength.label);
                strengthText.setTextColor(strength.color);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void showProgressDialog() {
        SahLog.debug(TAG, "--------------- showProgressDialog");
        // The null check skips a second show while a dialog from this activity is still up.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(false);
            progressDialog.show(getSupportFragmentManager(), "CHANGE_PASSWORD_DIALOG_TAG");
        }
    }

    public void dismissProgressDialog() {
        SahLog.debug(TAG, "--------------- dismissDialog");
        FragmentManager fm = getSupportFragmentManager();
        if (this != null) {
            // The dialog is found by tag in the fragment manager, not through the field. The field
            // is then cleared so that the next showProgressDialog creates a fresh dialog.
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("CHANGE_PASSWORD_DIALOG_TAG");
            if (fragment != null) {
                fragment.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Runs the password change off the main thread. Both passwords are captured as strings when
     * submit is pressed, so later edits do not change the request.
     */
    private class PasswordChangeTask extends AsyncTask<Void, Void, Boolean> {
        private String actualPassword;
        private String newPassword;

        public PasswordChangeTask(String actualPassword, String newPassword) {
            this.actualPassword = actualPassword;
            this.newPassword = newPassword;

        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return verifyPassword(params);

        }

        protected Boolean verifyPassword(Void[] params) {
            // Runs on the background thread, and its Boolean reaches handleResult on the main
            // thread through onPostExecute.
            return VoxClient.getInstance().setRouterPassword(actualPassword, newPassword);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /**
         * Perform the action based on result fetched
         *
         * @param pass
         */
        protected void handleResult(Boolean pass) {
            // The dialog is dismissed before either outcome, so neither finishing nor the error
            // screen leaves it showing.
            dismissProgressDialog();
            if (pass) {
                // The application's stored password changes only after setRouterPassword reports
                // success.
                CordlessApplication.getInstance().setVoxPwd(newPassword);
                activityRef.finish();
            } else {
                showFullscreenDialog(8, R.string.login_management_wrong_pwd);
            }
        }
    }

}
