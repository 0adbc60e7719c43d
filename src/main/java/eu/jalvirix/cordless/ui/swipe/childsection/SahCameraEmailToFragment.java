/*
 * Edits the intrusion email address of one camera. onAttach keeps the host activity. onCreate
 * reads the current address and the camera's MAC address from the arguments and loads the camera
 * row from the database. The address fills the edit text once the view exists. Pressing the action
 * button shows a cancelable progress dialog and runs SaveEmailTask on the thread pool; its result
 * dismisses the dialog and either leaves the screen or shows an error toast, and cancelling the
 * dialog cancels the task through onCanceled.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

/**
 * The type Sah camera email to fragment.
 */
public class SahCameraEmailToFragment extends BaseFragment implements View.OnClickListener,
        SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled
{

    //UI
    /**
     * The Progress dialog.
     */
    private SahFragmentProgressDialogSwipe progressDialog = null;
    /**
     * The Email to edit text.
     */
    private SaHEditText emailToEditText;
    /**
     * The Clear icon.
     */
    private ImageView clearIcon;

    /**
     * Set in onAttach before super runs, so onCreate can use it for the database adapter; later it
     * serves dialogs, toasts and back navigation.
     */
    private FragmentActivity fragmentActivity;

    /**
     * Stays null when the query returns no cursor; the save task receives whatever this field
     * holds at the time of the press.
     */
    private IPCameraObject camera;
    private String macAddress;

    private SahDBAdapter dbAdapter;

    private BaseThread thread = null;

    /**
     * Kept so onCanceled can cancel the save that is running; each action-button press replaces it
     * with a new task.
     */
    private SaveEmailTask saveTask = null;

    /**
     * Address handed in by the caller, put into the edit text each time the view is created.
     */
    private String intrusionEmail;

    @Override
    public void onAttach(Activity activity)
    {
        this.fragmentActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        // Both keys are read from the arguments bundle; getArguments returns null when no bundle
        // was set, and these reads then throw.
        intrusionEmail = arguments.getString("ARG_CAMERA_INTRUSION_EMAIL");
        macAddress = arguments.getString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS");

        // Uses fragmentActivity, so this relies on onAttach having run before onCreate.
        dbAdapter = SahDBAdapter.getInstance(fragmentActivity);
        loadCamera();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.sah_camera_edit_name_layout, container, false);
        emailToEditText = (SaHEditText) rootView.findViewById(R.id.camera_name_edit_text);
        clearIcon = (ImageView) rootView.findViewById(R.id.clear_icon);
        // Bound here because the icon only exists once the layout is inflated.
        bindClearIcon();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (emailToEditText != null)
        {
            // Runs on every view creation, so a recreated view shows the argument value again
            // rather than the last typed text.
            emailToEditText.setText(intrusionEmail);
        }
    }

    private void loadCamera()
    {
        // The cursor is handed to the IPCameraObject constructor and closed right after, so the
        // fragment keeps no open cursor.
        Cursor cameraCursor = null;
        if (dbAdapter != null)
        {
            cameraCursor = dbAdapter.queryCameraByMac(macAddress);
        }

        if (cameraCursor != null)
        {
            camera = new IPCameraObject(cameraCursor);
            cameraCursor.close();
        }
    }

    // ================= BaseFragment methods impl ================= //

    @Override
    public String getTitle()
    {
        return getString(R.string.homecamera_section_settings_intrusion_email_label);
    }

    @Override
    public int getActionBarMenuBtnType()
    {
        // Returns 2, as the intrusion screen does; the fragments here whose isActionButtonEnabled
        // starts a save return 2, and the others return 1.
        return 2;
    }

    @Override
    public int getMenuResId()
    {
        return 0;
    }

    @Override
    public boolean isActionButtonEnabled()
    {
        // Despite its name, this starts the save. It returns true once the task is started and
        // false only while the edit text does not exist yet.
        if (emailToEditText != null)
        {
            // The dialog is on screen while the request runs; handleSaveResult dismisses it.
            showProgressDialog(true);
            // The address is trimmed, so " x@y " is sent as "x@y", and an empty field sends an
            // empty string.
            saveTask = new SaveEmailTask(camera, emailToEditText.getText().toString().trim(), false);
            // The thread pool executor runs this alongside other AsyncTasks instead of queueing it
            // on the default serial executor.
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    /**
     * The camera and the address are captured at construction, so edits made to the field after
     * the press do not change what is sent.
     */
    private class SaveEmailTask extends AsyncTask<Void, Void, Boolean>
    {
        private IPCameraObject camera;
        private String email;
        private boolean flag;

        SaveEmailTask(IPCameraObject camera, String email, boolean flag)
        {
            this.camera = camera;
            this.email = email;
            this.flag = flag;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs off the main thread, which is where both camera calls in performSave take
            // place.
            return performSave(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Runs on the main thread, so views can be touched. AsyncTask skips it after cancel,
            // so a cancelled save neither navigates nor toasts.
            handleSaveResult(result);
        }

        protected Boolean performSave(Void... params)
        {
            // The camera's push state is read back and sent unchanged, so saving an address does not
            // switch push notifications off.
            return IPCameraConnectionClient.setIntrusionSettings(camera, false, email, IPCameraConnectionClient.getIntrusionSettings(camera).alarmActive);
        }

        protected void handleSaveResult(Boolean result)
        {
            // The dialog is dismissed before either outcome, so it does not outlive the screen on
            // success.
            dismissProgressDialog();

            if (result)
            {
                // On success the screen is left just as a back press would leave it.
                fragmentActivity.onBackPressed();
            } else
            {
                Toast.makeText(fragmentActivity, getText(R.string.homecamera_section_settings_generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Only the clear icon is registered with this listener.
        switch (v.getId())
        {
            case R.id.clear_icon:
                if (emailToEditText != null)
                {
                    emailToEditText.setText("");
                }
                break;
        }
    }

    private void bindClearIcon()
    {
        if (clearIcon != null)
        {
            clearIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onCanceled()
    {

        if (thread != null)
        {
            thread.stopRunnable();
        }
        thread = null;
        if (saveTask != null)
        {
            // cancel(true) may interrupt the background thread, and onPostExecute then does not
            // run.
            saveTask.cancel(true);
        }
        saveTask = null;
        // Cleared so the next showProgressDialog builds a new dialog instead of skipping.
        progressDialog = null;
    }


    // ================= Progress dialog methods ================= //

    /**
     * Show progress dialog.
     *
     * @param cancelableByUser the cancelable by user
     */
    private void showProgressDialog(boolean cancelableByUser)
    {
        SahLog.debug("SahCamEmailToFragm", "--------------- showProgressDialog");
        // This guard keeps one dialog at a time; dismissProgressDialog and onCanceled clear the
        // field.
        if (progressDialog == null)
        {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelableByUser);
            // Registers this fragment so a user cancel reaches onCanceled.
            progressDialog.setOnCancelListener(SahCameraEmailToFragment.this);
            // dismissProgressDialog finds the dialog again by this tag.
            progressDialog.show((fragmentActivity).getSupportFragmentManager(),
                    "CAMERA_EMAIL_DIALOG_TAG");
        }
    }

    /**
     * Dismiss dialog.
     */
    public void dismissProgressDialog()
    {
        SahLog.debug("SahCamEmailToFragm", "--------------- dismissDialog");
        if (fragmentActivity != null)
        {
            // Looks the dialog up by tag in the fragment manager instead of using the field.
            Fragment f = fragmentActivity.getSupportFragmentManager()
                    .findFragmentByTag("CAMERA_EMAIL_DIALOG_TAG");
            if (f != null)
            {
                ((DialogFragment) f).dismiss();
            }
            // Cleared only while attached; with no activity, the field is left as it is.
            progressDialog = null;
        }
    }
}
