/*
 * Shows a camera's web-access user name and password plus a mnemonic name, and lets the user edit
 * and save them. When the view is created, a background task reads the credentials of the camera
 * passed in the arguments. If a user name comes back, the PNS manager is asked for the mnemonic
 * name, and its reply arrives in resultHandler as message 0. Saving first writes the credentials
 * to the camera in the background, then on success sends the mnemonic name, whose reply arrives as
 * message 1. The editing flag decides the menu, hints, enabled fields and typefaces. One progress
 * dialog tagged "WEB_ACCESS_PROG" covers both operations, and cancelling it stops the connection
 * thread and drops queued replies.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.Tuple2;
import eu.jalvirix.cordless.vox.VoxClient;

import java.io.UnsupportedEncodingException;

public class SahCameraWebAccess extends BaseFragment implements View.OnClickListener, SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled {

    private TextView userNameField;
    private TextView passwordField;
    private TextView mnemonicField;

    /**
     * Last loaded or saved values, kept apart from what the fields show while editing;
     * enterViewMode refills the fields from these, so leaving edit mode discards unsaved text.
     */
    private String userName;
    private String password;
    private String mnemonicName;

    private TextView mnemoLinkView;

    private ImageView usernameClearIcon;
    private ImageView passwordClearIcon;
    private ImageView mnemonicClearIcon;

    private Typeface italicTypeface;
    private Typeface lightTypeface;

    /**
     * True while the fields are editable; it selects the menu resource, the action bar button type
     * (2 editing, 1 otherwise) and the password typeface.
     */
    private boolean editing;

    private IPCameraObject cameraObject;
    private VoxClient voxClient;
    private PNSManager pnsManager;

    /**
     * Set from the PNS manager calls, cleared by resultHandler when a reply arrives, and stopped
     * by cancelPending if still set.
     */
    private BaseThread connectionThread;
    private AsyncTask<?, ?, ?> loadTask;
    private AsyncTask<?, ?, ?> saveTask;
    /**
     * Receives replies from the PNS manager; msg.what 1 is the result of saving the mnemonic name
     * and 0 the result of reading it.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A message without a payload is ignored entirely, so connectionThread keeps its
            // reference in that case.
            if (msg == null || msg.obj == null) {
                return;
            }

            // A reply means the thread's work is over, so the reference is dropped and
            // cancelPending will not stop a finished thread.
            if (connectionThread != null) {
                connectionThread = null;
            }

            switch (msg.what) {
                // result of saving the mnemonic name
                case 1:
                    hideProgressDialog();

                    int resultSet = (int) msg.obj;

                    // 1000 counts as success, and refreshMode then shows view mode because
                    // saveSettings already stored a non-empty user name. 409 means the alias is
                    // taken, and any other code gets the generic error. In both failure cases the
                    // screen stays in edit mode.
                    if (resultSet == 1000) {
                        refreshMode();
                    } else if (resultSet == 409) {

                        SahCustomFragmentDialogSwipe serverWarningDlg = SahCustomFragmentDialogSwipe.newInstance(
                                SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, "SahCameraWebAccess",
                                null,
                                R.string.warning,
                                R.string.camera_web_alias_used, R.string.ok, 0, 0);
                        serverWarningDlg.show(getChildFragmentManager(), "ServerWarning_D");
                    } else {
                        SahCustomFragmentDialogSwipe serverErrorDlg = SahCustomFragmentDialogSwipe.newInstance(
                                SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, "SahCameraWebAccess", null,
                                R.string.server_generic_error,
                                R.string.server_generic_error_msg, R.string.ok, 0, 0);
                        serverErrorDlg.show(getChildFragmentManager(), "ServerError_D");
                    }
                    break;
                // result of reading the mnemonic name
                case 0:
                    hideProgressDialog();

                    // An Integer payload is a failure code and a String is the name. Either way
                    // refreshMode runs afterwards, so the screen always leaves the progress state.
                    if (msg.obj instanceof Integer) {
                        SahCustomFragmentDialogSwipe serverErrorDlg = SahCustomFragmentDialogSwipe.newInstance(
                                SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, "SahCameraWebAccess", null,
                                R.string.server_generic_error,
                                R.string.server_generic_error_msg, R.string.ok, 0, 0);
                        serverErrorDlg.show(getChildFragmentManager(), "ServerError_D");
                    } else if (msg.obj instanceof String) {
                        mnemonicName = (String) msg.obj;

                        // Quotes around the returned name are stripped, so a reply of "\"home\""
                        // is stored as home.
                        mnemonicName = mnemonicName.replace("\"", "");
                    }
                    refreshMode();
                    break;
            }
        }
    };

    /**
     * One watcher is shared by all three fields. The field to restyle is the one whose text
     * changed. When the change is in neither the user name nor the password field, the
     * mnemonic field and its icon are updated.
     */
    private TextWatcher credentialsWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == userNameField.getText()) {
                updateFieldState(s, usernameClearIcon, userNameField);
            } else if (s == passwordField.getText()) {
                updateFieldState(s, passwordClearIcon, passwordField);
            } else {
                updateFieldState(s, mnemonicClearIcon, mnemonicField);
            }
        }

        @Override public void afterTextChanged(Editable s) { }

        // Any non-empty text gets the light typeface and a visible clear icon. Empty text gets
        // italic, and the icon is hidden with INVISIBLE, so it keeps its layout space.
        private void updateFieldState(CharSequence s, View clearView, TextView textField) {
            if (s.length() >= 1) {
                textField.setTypeface(lightTypeface);
                clearView.setVisibility(View.VISIBLE);
            } else {
                textField.setTypeface(italicTypeface);
                clearView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The camera is stored under the key "mac", and fetchCredentials reads it back under that same
     * key.
     */
    public static SahCameraWebAccess newInstance(IPCameraObject ipCameraObject) {
        SahCameraWebAccess webAccess = new SahCameraWebAccess();
        Bundle args = new Bundle();
        args.putParcelable("mac", ipCameraObject);
        webAccess.setArguments(args);
        return webAccess;
    }

    @Override
    public String getTitle() {
        return getString(R.string.homecamera_section_settings_webaccess_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return editing ? 2 : 1;
    }

    @Override public int getMenuResId() {
        return editing ? R.menu.save_cancel_menu : R.menu.simple_edit_menu;
    }

    /**
     * Has a side effect: while editing, calling this starts saveSettings and reports true; outside
     * edit mode it does nothing and reports false.
     */
    @Override
    public boolean isActionButtonEnabled() {
        if (editing) {
            saveSettings();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Cancel with no stored user name leaves the screen, since view mode would have nothing to
        // show. Otherwise it returns to view mode, which restores the stored values. Unknown ids
        // return false, so other handlers can take them.
        if (id == R.id.menu_item_edit) {
            enterEditMode();
        } else if (id == R.id.menu_item_cancel) {
            if (TextUtils.isEmpty(userName)) {
                getActivity().onBackPressed();
            } else {
                enterViewMode();
            }
        } else if (id == R.id.menu_item_save) {
            saveSettings();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean canHandleActionButton() {
        // While editing an already saved configuration, the action button first leaves edit mode
        // and then returns the negation of the base result. In every other case the base class
        // decides.
        if (editing && !TextUtils.isEmpty(userName)) {
            enterViewMode();
            return !super.canHandleActionButton();
        }
        return super.canHandleActionButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Typefaces are created once and recreated only after onDestroy() has cleared them.
        if (lightTypeface == null) {
            italicTypeface = Typeface.defaultFromStyle(Typeface.ITALIC);
            lightTypeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        }
    }

    /**
     * Clearing the typefaces makes the next onCreate build them again.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        italicTypeface = null;
        lightTypeface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.camera_web_access, container, false);

        userNameField = (TextView) layout.findViewById(R.id.userName);
        passwordField = (TextView) layout.findViewById(R.id.password);
        mnemonicField = (TextView) layout.findViewById(R.id.mnemonicName);
        mnemoLinkView = (TextView) layout.findViewById(R.id.mnemoLink);
        usernameClearIcon = (ImageView) layout.findViewById(R.id.clear_icon_username);
        passwordClearIcon = (ImageView) layout.findViewById(R.id.clear_icon_pwd);
        mnemonicClearIcon = (ImageView) layout.findViewById(R.id.clear_icon_mnemo);

        // The same watcher instance serves all three fields and tells them apart by the text it is
        // given.
        userNameField.addTextChangedListener(credentialsWatcher);
        passwordField.addTextChangedListener(credentialsWatcher);
        mnemonicField.addTextChangedListener(credentialsWatcher);

        usernameClearIcon.setOnClickListener(this);
        passwordClearIcon.setOnClickListener(this);
        mnemonicClearIcon.setOnClickListener(this);

        voxClient = VoxClient.getInstance();
        // Created once per fragment instance and kept when the view is recreated.
        if (pnsManager == null) {
            pnsManager = new PNSManager(getActivity());
        }

        // The load task shows the progress dialog in onPreExecute before refreshMode runs. On
        // first creation userName is still null, so refreshMode opens edit mode until
        // applyCredentials fills the fields.
        loadTask = new LoadCredentialsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        refreshMode();

        return layout;
    }

    /**
     * cancel(false) lets a running doInBackground finish but stops onPostExecute from being
     * called. cancelPending then stops the PNS thread and discards its queued replies.
     */
    @Override public void onDetach() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        if (saveTask != null) {
            saveTask.cancel(false);
        }
        cancelPending();
        super.onDetach();
    }

    /**
     * Edit mode is used whenever no user name is stored, so a camera without credentials opens
     * ready for input.
     */
    private void refreshMode() {
        updateMnemonicLink();

        if (TextUtils.isEmpty(userName)) {
            enterEditMode();
        } else {
            enterViewMode();
        }
    }

    /**
     * All three fields must be non-empty and the camera must have been loaded, otherwise a warning
     * is shown and nothing is sent. The stored values are replaced before the request runs, so any
     * later refreshMode shows the entered text whatever the outcome.
     */
    private void saveSettings() {

        String user = userNameField.getText().toString();
        String password = passwordField.getText().toString();
        String mnemonic = mnemonicField.getText().toString();

        if (cameraObject == null || TextUtils.isEmpty(user)|| TextUtils.isEmpty(password)
                || TextUtils.isEmpty(mnemonic)) {
            SahCustomFragmentDialogSwipe warnDlg = SahCustomFragmentDialogSwipe.newInstance(
                    SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 0, "SahCameraWebAccess", null,
                    R.string.warning,
                    R.string.homecamera_warning_fill_fields, R.string.ok, 0, 0);
            warnDlg.show(getFragmentManager(), "DIALOG");
        } else {

            userName = user;
            this.password = password;
            mnemonicName = mnemonic;

            showProgressDialog();

            // The task gets the user name and password directly; the mnemonic name is read from
            // the outer field later, in onSaveResult.
            saveTask = new SaveCredentialsTask(cameraObject, userName, this.password).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Disables the fields and refills them from the stored values. The real password is never
     * shown here.
     */
    private void enterViewMode() {
        editing = false;

        hideProgressDialog();
        updateTypefaces();

        userNameField.setEnabled(false);
        userNameField.setText(userName);
        passwordField.setEnabled(false);

        // A fixed eight-character placeholder stands in for the password when a user name exists;
        // with no user name the field is left empty.
        String passField = TextUtils.isEmpty(userName) ? "" : "pppppppp";
        passwordField.setText(passField);

        mnemonicField.setEnabled(false);
        mnemonicField.setText(mnemonicName);

        usernameClearIcon.setVisibility(View.INVISIBLE);
        passwordClearIcon.setVisibility(View.INVISIBLE);
        mnemonicClearIcon.setVisibility(View.INVISIBLE);

        userNameField.setHint(R.string.homecamera_webaccess_username_hint);
        passwordField.setHint(R.string.homecamera_webaccess_pwd_hint);
        mnemonicField.setHint(R.string.homecamera_webaccess_mnemonic_hint);

        updateMnemonicLink();
        updateTypefaces();
    }

    /**
     * The password field is always emptied, so every save needs the password typed again. The user
     * name and mnemonic keep their current text, and their clear icons show only when that text is
     * non-empty.
     */
    private void enterEditMode() {
        editing = true;

        hideProgressDialog();
        updateTypefaces();

        userNameField.setEnabled(true);
        passwordField.setEnabled(true);
        mnemonicField.setEnabled(true);
        passwordField.setText("");

        userNameField.setHint(R.string.homecamera_webaccess_username_hint_ed);
        passwordField.setHint(R.string.homecamera_webaccess_pwd_hint_ed);
        mnemonicField.setHint(R.string.homecamera_webaccess_mnemonic_hint_ed);

        updateTypefaces();

        usernameClearIcon.setVisibility(TextUtils.isEmpty(userNameField.getText())
                ? View.INVISIBLE : View.VISIBLE);
        passwordClearIcon.setVisibility(TextUtils.isEmpty(passwordField.getText())
                ? View.INVISIBLE : View.VISIBLE);
        mnemonicClearIcon.setVisibility(TextUtils.isEmpty(mnemonicField.getText())
                ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The link is the PNS server URL plus "/camera/" plus the name. With no name, the literal
     * "<mnemonic_name>" is inserted and auto-linking is turned off, so nothing is clickable.
     */
    private void updateMnemonicLink() {
        if (!TextUtils.isEmpty(mnemonicName)) {
            mnemoLinkView.setLinksClickable(true);
            mnemoLinkView.setAutoLinkMask(Linkify.WEB_URLS);
            mnemoLinkView.setText(getString(R.string.homecamera_webaccess_mnemonic_link,
                    CordlessApplication.getInstance().getPNSServerUrl() + "/camera/",
                    mnemonicName));
        } else {
            mnemoLinkView.setLinksClickable(false);
            mnemoLinkView.setAutoLinkMask(0);
            mnemoLinkView.setText(getString(R.string.homecamera_webaccess_mnemonic_link,
                    CordlessApplication.getInstance().getPNSServerUrl() + "/camera/",
                    "<mnemonic_name>"));
        }
    }

    /**
     * Typefaces follow the stored values, not the field text. The password stays italic while
     * editing because enterEditMode empties that field.
     */
    private void updateTypefaces() {
        if (TextUtils.isEmpty(userName)) {
            userNameField.setTypeface(italicTypeface);
        } else {
            userNameField.setTypeface(lightTypeface);
        }

        if (TextUtils.isEmpty(userName) || editing) {
            passwordField.setTypeface(italicTypeface);
        } else {
            passwordField.setTypeface(lightTypeface);
        }

        if (TextUtils.isEmpty(mnemonicName)) {
            mnemonicField.setTypeface(italicTypeface);
        } else {
            mnemonicField.setTypeface(lightTypeface);
        }
    }

    /**
     * The tag lookup keeps at most one dialog in the activity's support fragment manager. The
     * dialog is cancelable, and cancelling it calls onCanceled.
     */
    private void showProgressDialog() {
        SahFragmentProgressDialogSwipe progress =
                (SahFragmentProgressDialogSwipe) getActivity().getSupportFragmentManager().findFragmentByTag(
                        "WEB_ACCESS_PROG");

        if (progress == null && !isDetached()) {
            progress = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(true);
            progress.setOnCancelListener(this);
            progress.show(getActivity().getSupportFragmentManager(), "WEB_ACCESS_PROG");
        }
    }

    /**
     * Does nothing once the fragment has no activity, or when no dialog with the tag is showing.
     */
    public void hideProgressDialog() {
        if (getActivity() != null) {
            SahFragmentProgressDialogSwipe progress =
                    (SahFragmentProgressDialogSwipe) getActivity().getSupportFragmentManager().findFragmentByTag(
                            "WEB_ACCESS_PROG");

            if(progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Removing callbacks and messages with a null token drops every queued reply, so results that
     * arrive late are never handled.
     */
    private void cancelPending() {

        hideProgressDialog();

        if (connectionThread != null) {
            connectionThread.stopRunnable();
        }

        resultHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Any view other than the user name and password icons clears the mnemonic field; only the
     * three clear icons are registered with this listener.
     */
    @Override
    public void onClick(View clickedView) {

        if (clickedView.equals(usernameClearIcon)) {
            userNameField.setText("");
            usernameClearIcon.setVisibility(View.INVISIBLE);
        } else if (clickedView.equals(passwordClearIcon)) {
            passwordField.setText("");
            passwordClearIcon.setVisibility(View.INVISIBLE);
        } else {
            mnemonicField.setText("");
            mnemonicClearIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onCanceled() {
        cancelPending();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread; only the credentials read runs in the
     * background.
     */
    private class LoadCredentialsTask
            extends AsyncTask<Void, Void, Tuple2<String, String>> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Tuple2<String, String> doInBackground(Void... params) {
            return fetchCredentials(params);
        }

        @Override
        protected void onPostExecute(Tuple2<String, String> result) {
            applyCredentials(result);
        }

        /**
         * Runs on the background thread and sets the outer cameraObject from the arguments. When
         * there is no camera, it returns a pair of empty strings.
         */
        protected Tuple2<String, String> fetchCredentials(Void... params) {

            Tuple2<String, String> credTuple =
                    new Tuple2<>("", "");

            cameraObject = getArguments().getParcelable("mac");

            if (cameraObject != null) {
                credTuple = IPCameraConnectionClient.getCameraCredentialsPair(cameraObject);
            }

            return credTuple;
        }

        /**
         * SERCOMM cameras supply only the user name. DLINK cameras supply a user name and a Base64
         * password. For any other type the stored values stay as they were. A mnemonic lookup by
         * MAC address starts only when a user name is known.
         */
        protected void applyCredentials(Tuple2<String, String> credentials) {
            if (cameraObject.getCameraType() == IPCameraObject.CameraType.SERCOMM) {
                userName = credentials.a;
            }

            if (cameraObject.getCameraType() == IPCameraObject.CameraType.DLINK) {
                userName = credentials.a;
                try {
                    // The password arrives Base64-encoded and is decoded as UTF-8; for example
                    // "c2VjcmV0" becomes "secret".
                    password = new String(org.apache.commons.codec.binary.Base64.decodeBase64(credentials.b.getBytes()),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            userNameField.setText(userName);
            passwordField.setText(password);

            hideProgressDialog();

            if (!TextUtils.isEmpty(userName)) {

                connectionThread = pnsManager.getMnemonicName(resultHandler,
                        cameraObject.getMacAddress());
            }
        }
    }

    /**
     * Holds its own copies of the camera and credentials, which shadow the outer fields of the
     * same names.
     */
    private class SaveCredentialsTask extends AsyncTask<Void, Void, Boolean> {

        private IPCameraObject cameraObject;

        private String userName;
        private String password;

        SaveCredentialsTask(IPCameraObject cameraObject, String userName, String password) {
            this.cameraObject = cameraObject;
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return authenticate(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveResult(result);
        }

        protected Boolean authenticate(Void... params) {

            return IPCameraConnectionClient.setCameraCredentials(cameraObject, userName,
                    password);
        }

        /**
         * On success the mnemonic name is sent by MAC address, and the progress dialog stays up
         * until resultHandler gets message 1. On failure the dialog is hidden and the mode is
         * refreshed from the stored values.
         */
        protected void onSaveResult(Boolean result) {
            if (result) {
                connectionThread = pnsManager.setMnemonicName(resultHandler,
                        SahCameraWebAccess.this.cameraObject.getMacAddress(), mnemonicName);
            } else {
                hideProgressDialog();
                refreshMode();
            }
        }
    }
}
