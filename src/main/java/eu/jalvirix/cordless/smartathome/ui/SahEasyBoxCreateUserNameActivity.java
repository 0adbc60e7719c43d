/*
 * Screen where the user picks a username for a new SIP account. On first creation a background
 * task fills the field with the local host name behind a cancelable progress dialog. Tapping the
 * second button sends the non-empty text to VoxClient.createSipAccount in a second task behind a
 * non-cancelable dialog. The returned string chooses the outcome: a fullscreen dialog for too many
 * accounts or a taken name, or finishing with result 1201. Both tasks share the single
 * progressDialog field through showProgressDialog and dismissProgressDialog.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;

public class SahEasyBoxCreateUserNameActivity extends FragmentActivity implements View.OnClickListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

    private SaHEditText usernameField = null;
    private SaHTextView cancelButton = null;
    private SaHTextView nextButton = null;

    private SaHTextView titleView = null;

    private SahFragmentProgressDialogSwipe progressDialog = null;

    /**
     * Static, so one value is shared by all instances; onResume and onPause set it through
     * markResumed and markPaused.
     */
    private static boolean resumed = false;

    private static final String TAG = SahEasyBoxCreateUserNameActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SahLog.debug(TAG, "onCreateView");

        // Phones are locked to portrait; devices whose isTablet resource is true keep the default
        // orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.easybox_create_username_layout);

        initViews();

        Util util = new Util();
        titleView = util.setupActionBar(this);
        titleView.setText(getString(R.string.easybox_sip_creation_username_title));

        // The default name is fetched only on first creation; when the activity is recreated with
        // saved state no task runs, so nothing overwrites the field.
        if(savedInstanceState == null){
            (new DefaultUsernameTask()).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        markResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        markPaused();
    }

    @Override
    public void onBackPressed() {
        // back navigation is ignored on this screen
        SahLog.debug(TAG, "back pressed");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.firstButton:
                // Cancel finishes with result 1200, the same code onActivityResult sets when the
                // too-many-accounts dialog returns 200.
                finishWithResult(1200);
                break;
            case R.id.secondButton:
                // The grey text colour does not disable the button, so this empty check is what
                // keeps an empty name from being sent; the text becomes the task's only parameter.
                if(!usernameField.getText().toString().isEmpty()){
                    new UsernameRegisterTask().execute(usernameField.getText().toString());
                }
                break;
        }
    }

    public static void markResumed() {
        resumed = true;
    }

    public static void markPaused() {
        resumed = false;
    }

    private void initViews() {

        usernameField = (SaHEditText)findViewById(R.id.easyboxSipUsername);
        cancelButton = (SaHTextView)findViewById(R.id.firstButton);
        nextButton = (SaHTextView)findViewById(R.id.secondButton);

        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Starts in the disabled colour because the field is empty until DefaultUsernameTask fills
        // it; that setText goes through the watcher below and turns the button white.
        nextButton.setTextColor(getResources().getColor(R.color.disabled_color));

        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only the colour follows the text: one or more characters gives white, zero gives
                // disabled_color.
                if(charSequence.length()>0){
                    nextButton.setTextColor(Color.WHITE);
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.disabled_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Sets a custom integer result code for the calling activity and closes this screen.
     */
    private void finishWithResult(int res){
        SahLog.debug(TAG, "setActivityResult res= " + res);
        setResult(res);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode) {
            // Request 100 is started only for the TooManySipAccount outcome; any result code other
            // than 200 leaves this screen open.
            case 100:
                if (resultCode == 200)
                {
                    finishWithResult(1200);
                }
                break;
        }
    }

    /**
     * Nothing happens on cancel, so a cancelled dialog does not stop the running task, and its
     * onPostExecute still runs.
     */
    @Override
    public void onCanceled() {
    }


    /*
    Progress Dialog
     */

    private void showProgressDialog(boolean isCancelable) {
        SahLog.debug(TAG, "--------------- showProgressDialog");
        // At most one progress dialog at a time: while progressDialog is set, further calls do
        // nothing until dismissProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(isCancelable);
            progressDialog.setOnCancelListener(this);
            progressDialog.show(getSupportFragmentManager(), "CREATEUSERNAME_DIALOG_TAG");
        }
    }

    public void dismissProgressDialog() {

        SahLog.debug(TAG, "--------------- dismissDialog");

        if(this != null){
            // The dialog is found by its tag in the fragment manager rather than through the
            // field, and the field is cleared either way so the next show creates a new dialog.
            Fragment viewMoreDialog = getSupportFragmentManager().findFragmentByTag("CREATEUSERNAME_DIALOG_TAG");
            if (viewMoreDialog != null) {
                ((DialogFragment) viewMoreDialog).dismiss();
            }
            progressDialog = null;
        }
    }

    /*
    AsyncTasks
     */

    private class DefaultUsernameTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(true);
        }

        /**
         * The host name is read off the UI thread; onPostExecute then dismisses the dialog and
         * writes the name into the field on the UI thread.
         */
        @Override
        protected String doInBackground(Void...params) {
            return fetchUsername(params);
        }

        @Override
        protected void onPostExecute(final String username) {
            showDefaultUsername(username);
        }

        protected String fetchUsername(Void...params) {
            return Util.getLocalHostName(SahEasyBoxCreateUserNameActivity.this);
        }

        protected void showDefaultUsername(final String username) {
            dismissProgressDialog();
            usernameField.setText(username);
        }
    }

    private class UsernameRegisterTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(false);
        }

        @Override
        protected String doInBackground(String ...params) {
            return createUsername(params);
        }

        @Override
        protected void onPostExecute(final String username) {
            showRegisterResult(username);
        }

        protected String createUsername(String ...params) {
            String username = VoxClient.getInstance().createSipAccount(params[0]);
            return username;
        }

        protected void showRegisterResult(final String username) {
            dismissProgressDialog();

            // The result is compared with fixed marker strings; a value matching none of them only
            // dismisses the dialog and leaves the user on this screen.
            if(username.equals("TooManySipAccount")) {

                Intent intent = new Intent(getApplicationContext(), SahFullscreenActivityDialogSwipe.class);

                Bundle data = new Bundle();
                data.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT", 5);

                data.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT", getString(R.string.easybox_sip_username_too_many_users));

                intent.putExtras(data);
                // Started for a result under request 100, so the dialog's answer reaches
                // onActivityResult.
                startActivityForResult(intent, 100);

            } else if(username.equals("UsernameAlreadyExist")) {

                Intent intent = new Intent(SahEasyBoxCreateUserNameActivity.this, SahFullscreenActivityDialogSwipe.class);

                Bundle data = new Bundle();
                data.putInt("FULLSCREEN_DIALOG_TYPE_LAYOUT", 4);

                data.putString("FULLSCREEN_DIALOG_MESSAGE_TEXT", getString(R.string.easybox_sip_username_already_exists1) + " " +
                        getString(R.string.easybox_sip_username_already_exists2));

                intent.putExtras(data);
                // Started without a result, so this screen stays open for the user to enter
                // another name.
                startActivity(intent);

            } else if(username.equals("UsernamePresent") || username.equals("0")){
                // UsernamePresent and 0 both count as success.
                finishWithResult(1201);
            }
        }
    }
}
