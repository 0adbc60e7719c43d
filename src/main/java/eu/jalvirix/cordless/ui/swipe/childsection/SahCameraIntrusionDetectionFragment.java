/*
 * Shows and saves the intrusion settings of one camera, found by the MAC address in the arguments.
 * On view creation, LoadIntrusionTask reads the settings from the camera behind a progress dialog
 * and sets both switches and the email text. The email row is visible only while the intrusion
 * switch is on, and tapping it hands the camera and the shown text to the host activity, which
 * must implement OnCameraIntrusionEmailClicked. The action button checks that an address exists
 * when intrusion is on, then runs SaveIntrusionTask, which goes back on success or shows an error
 * toast.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraConnectionClient;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

/**
 * The type Sah camera intrusion detection fragment.
 */
public class SahCameraIntrusionDetectionFragment extends BaseFragment implements View.OnClickListener,
        SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled
{

    //UI
    /**
     * The Progress dialog.
     */
    private SahFragmentProgressDialogSwipe progressDialog = null;
    /**
     * Filled from the loaded object's detected field and sent as the second setIntrusionSettings
     * argument.
     */
    private Switch intrusionSwitch;
    /**
     * Filled from alarmActive and sent as the last setIntrusionSettings argument, the same
     * position the email screen fills by reading alarmActive back.
     */
    private Switch secondarySwitch;
    private LinearLayout emailLayout;
    /**
     * Shows the loaded address; it is read when the row is tapped and when the action button
     * validates.
     */
    private SaHTextView emailText;

    //Data
    private VoxClient voxClient;
    private String macAddress;

    private SahDBAdapter dbAdapter;
    /**
     * Null when the query returns no cursor; both tasks receive this value as it is.
     */
    private IPCameraObject camera;

    /**
     * The Thread.
     */
    private BaseThread thread = null;

    private FragmentActivity fragmentActivity;
    /**
     * Set in onAttach; if the activity does not implement the interface, attaching throws.
     */
    private OnCameraIntrusionEmailClicked emailListener;

    @Override
    public void onAttach(Activity activity)
    {
        this.fragmentActivity = (FragmentActivity) activity;
        try
        {
            emailListener = (OnCameraIntrusionEmailClicked) fragmentActivity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        Bundle arguments = getArguments();

        //setup helpers
        voxClient = VoxClient.getInstance();

        // Throws if no arguments bundle was set.
        macAddress = arguments.getString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS");

        // Needs fragmentActivity from onAttach, which runs before onCreate.
        dbAdapter = SahDBAdapter.getInstance(fragmentActivity);
        loadCamera();
        super.onCreate(savedInstanceState);
    }

    private void loadCamera()
    {
        // The cursor goes to the IPCameraObject constructor and is closed right after.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.sah_camera_intrusion_layout, container, false);

        bindViews(rootView);
        setupListeners();
        // Loading starts on every view creation, so returning to this screen reads the settings
        // from the camera again.
        loadIntrusionData();

        return rootView;
    }

    private void loadIntrusionData()
    {
        SahLog.debug("CameraIntrDetectFrag", "getData called");
        showProgressDialog(true);
        // The dialog is shown first, and applyIntrusionState dismisses it when the read finishes.
        new LoadIntrusionTask(camera).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.email_to_layout:
                // Passes the text as currently shown, which is the loaded address.
                emailListener.onEmailClicked(camera, emailText.getText().toString());
                break;
            default:
                break;
        }
    }

    private void bindViews(View rootView)
    {
        intrusionSwitch = (Switch) rootView.findViewById(R.id.switch1);
        intrusionSwitch.setEnabled(false);

        secondarySwitch = (Switch) rootView.findViewById(R.id.switch2);
        emailLayout = (LinearLayout) rootView.findViewById(R.id.email_to_layout);
        // Before the data arrives the switch holds its layout default, and the row matches that
        // state.
        emailLayout.setVisibility(intrusionSwitch.isChecked() ? View.VISIBLE : View.GONE);
        emailText = (SaHTextView) rootView.findViewById(R.id.email_txt);
    }

    private void setupListeners()
    {
        if (intrusionSwitch != null)
        {
            // The handler returns true for every event, so the Switch never runs its own tap or
            // drag handling, and the state flips once per ACTION_UP.
            intrusionSwitch.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_UP:
                            intrusionSwitch.setChecked(!intrusionSwitch.isChecked());
                            // Row visibility follows the new state at once, so turning intrusion
                            // off hides the address row.
                            emailLayout.setVisibility(intrusionSwitch.isChecked() ? View.VISIBLE : View.GONE);
                            break;
                    }
                    return true;
                }
            });
        }

        if (secondarySwitch != null)
        {
            // Same consume-all handling as above, with no row to update.
            secondarySwitch.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_UP:
                            secondarySwitch.setChecked(!secondarySwitch.isChecked());
                            break;
                    }
                    return true;
                }
            });
        }

        if (emailLayout != null)
        {
            // The whole row is the click target.
            emailLayout.setOnClickListener(this);
        }
    }

    /**
     * Reads the settings off the main thread and applies them in onPostExecute on the main thread.
     */
    private class LoadIntrusionTask extends AsyncTask<Void, Void, VoxClient.CameraIntrusionObject>
    {
        private IPCameraObject camera;

        LoadIntrusionTask(IPCameraObject camera)
        {
            this.camera = camera;
        }

        @Override
        protected VoxClient.CameraIntrusionObject doInBackground(Void... params)
        {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(VoxClient.CameraIntrusionObject result)
        {
            applyIntrusionState(result);
        }

        protected VoxClient.CameraIntrusionObject loadInBackground(Void... params)
        {
            return IPCameraConnectionClient.getIntrusionSettings(camera);
        }

        protected void applyIntrusionState(VoxClient.CameraIntrusionObject object)
        {
            // The dialog is dismissed before the views change.
            dismissProgressDialog();

            // Visibility is recomputed here because setChecked does not go through the touch
            // handler that normally updates the row.
            intrusionSwitch.setChecked(object.detected);
            emailLayout.setVisibility(intrusionSwitch.isChecked() ? View.VISIBLE : View.GONE);
            // The object's cameraName field supplies the address shown on this screen.
            emailText.setText(object.cameraName);
            secondarySwitch.setChecked(object.alarmActive);
        }
    }

    // ================= BaseFragment methods impl ================= //

    @Override
    public String getTitle()
    {
        return getString(R.string.homecamera_section_settings_intrusion_label);
    }

    @Override
    public int getActionBarMenuBtnType()
    {
        return 2;
    }

    @Override
    public int getMenuResId()
    {
        return 0;
    }

    /**
     * Once the view exists this returns true whether the save starts or the check below stops it,
     * so the press counts as handled either way.
     */
    @Override
    public boolean isActionButtonEnabled()
    {
        if (emailText == null)
        {
             return false;
        }

        // Example: with the switch on, "  " trims to empty, so only the toast shows and nothing is
        // sent. With the switch off, an empty address still saves.
        if (TextUtils.isEmpty(emailText.getText().toString().trim()) && intrusionSwitch.isChecked())
        {
            Toast.makeText(fragmentActivity, getText(R.string.homecamera_error_camera_email_empty), Toast.LENGTH_SHORT).show();
            return true;
        }

        showProgressDialog(true);
        // Both switch states are read here on the main thread and fixed in the task before it
        // starts.
        new SaveIntrusionTask(camera, intrusionSwitch.isChecked(), null, secondarySwitch.isChecked()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Sends the captured settings to the camera in the background and reports whether the call
     * succeeded.
     */
    private class SaveIntrusionTask extends AsyncTask<Void, Void, Boolean>
    {
        private IPCameraObject camera;
        private boolean intrusionEnabled;
        private String intrusionEmail;
        private boolean secondaryEnabled;

        SaveIntrusionTask(IPCameraObject camera, boolean intrusionEnabled, String intrusionEmail, boolean secondaryEnabled)
        {
            this.camera = camera;
            this.intrusionEnabled = intrusionEnabled;
            this.intrusionEmail = intrusionEmail;
            this.secondaryEnabled = secondaryEnabled;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            handleSaveResult(result);
        }

        protected Boolean saveInBackground(Void... params)
        {
            return IPCameraConnectionClient.setIntrusionSettings(camera, intrusionEnabled, intrusionEmail, secondaryEnabled);
        }

        protected void handleSaveResult(Boolean result)
        {
            // The dialog is dismissed before either outcome.
            dismissProgressDialog();

            if (result)
            {
                // On success the screen is left as a back press would leave it.
                fragmentActivity.onBackPressed();
            }
            else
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
    public void onCanceled()
    {

        // Only the thread is stopped. LoadIntrusionTask and SaveIntrusionTask keep running, and
        // when they finish, dismissProgressDialog clears the dialog field.
        if (thread != null)
        {
            thread.stopRunnable();
        }
        thread = null;
    }


    /**
     * Implemented by the host activity, which is called with the camera and the shown address when
     * the email row is tapped.
     */
    public interface OnCameraIntrusionEmailClicked
    {
        void onEmailClicked(IPCameraObject cameraObject, String email);
    }

    // ================= Progress dialog methods ================= //

    /**
     * Show progress dialog.
     *
     * @param cancelableByUser the cancelable by user
     */
    private void showProgressDialog(boolean cancelableByUser)
    {
        SahLog.debug("CameraIntrDetectFrag", "--------------- showProgressDialog");
        // This guard keeps one dialog at a time; dismissProgressDialog clears the field.
        if (progressDialog == null)
        {
            progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelableByUser);
            progressDialog.setOnCancelListener(SahCameraIntrusionDetectionFragment.this);
            // dismissProgressDialog finds the dialog again by this tag.
            progressDialog.show((fragmentActivity).getSupportFragmentManager(),
                    "CAMERA_INTRUSION_DIALOG_TAG");
        }
    }

    /**
     * Dismiss dialog.
     */
    public void dismissProgressDialog()
    {
        SahLog.debug("CameraIntrDetectFrag", "--------------- dismissDialog");
        if (fragmentActivity != null)
        {
            // Looks the dialog up by tag in the fragment manager instead of using the field.
            Fragment f = fragmentActivity.getSupportFragmentManager()
                    .findFragmentByTag("CAMERA_INTRUSION_DIALOG_TAG");
            if (f != null)
            {
                ((DialogFragment) f).dismiss();
            }
            // Cleared only while attached; with no activity, the field is left as it is.
            progressDialog = null;
        }
    }
}
