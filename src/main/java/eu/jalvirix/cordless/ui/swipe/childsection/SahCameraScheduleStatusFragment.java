/*
 * Shows the armed and disarmed status screen for one camera. onCreate reads the camera's MAC
 * address from the "eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS" argument, fetches the VoxClient
 * and SahDBAdapter instances and loads the matching database row into an IPCameraObject.
 * onCreateView inflates the layout, binds the two rows and their labels, and routes row clicks to
 * onClick. The action button reports as disabled, and no listener is called.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxClient;

public class SahCameraScheduleStatusFragment extends BaseFragment implements View.OnClickListener {

    private Context context = null;
    private int inactiveColor = Color.parseColor("#4a4d4e");
    private int activeColor = Color.parseColor("#00b0ca");
    private int disabledColor = R.color.disabled_color;

    //Manager
    private IPCameraObject camera;
    private VoxClient voxClient;
    private SahDBAdapter dbAdapter;

    //My widgets
    private LinearLayout armedLayout;
    private LinearLayout disarmedLayout;
    private SaHTextView armedLabel;
    private SaHTextView disarmedLabel;

    private String cameraMac;


    @Override
    public void onAttach(Activity activity) {
        try {
            // The activity is stored for SahDBAdapter.getInstance in onCreate, which the lifecycle
            // runs after onAttach.
            context            = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                         + " must implement missing listener");
        }
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voxClient          = VoxClient.getInstance();
        cameraMac          = getArguments().getString("eu.jalvirix.cordless.ARG_CAMERA_MACADDRESS");
        // Depends on context having been set in onAttach.
        dbAdapter          = SahDBAdapter.getInstance(context);
        // Must run after cameraMac and dbAdapter are assigned, because loadCamera queries by that
        // address.
        loadCamera();
        setRetainInstance(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
            R.layout.sah_camera_sched_status_layout, container, false);
        bindViews(rootView);
        setClickListeners();
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean isActionButtonEnabled() {
        // Returns false without calling any listener.
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.homecamera_sched_cam_status_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 2;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.armed_layout:
                break;
            case R.id.disarmed_layout:
                break;
        }
    }

    private void bindViews(View v) {
        armedLayout      = (LinearLayout) v.findViewById(R.id.armed_layout);
        disarmedLayout   = (LinearLayout) v.findViewById(R.id.disarmed_layout);
        armedLabel       = (SaHTextView) v.findViewById(R.id.armed_label);
        disarmedLabel    = (SaHTextView) v.findViewById(R.id.disarmed_label);
    }

    /**
     * Rows missing from the layout are skipped.
     */
    private void setClickListeners() {
        if (armedLayout != null) {
            armedLayout.setOnClickListener(this);
        }
        if (disarmedLayout != null) {
            disarmedLayout.setOnClickListener(this);
        }
    }

    /**
     * The camera is left null when there is no adapter or the query returns no cursor. The cursor
     * is closed right after IPCameraObject is built, so the object cannot read from it later.
     */
    private void loadCamera() {
        Cursor cursor = null;
        if (dbAdapter != null) {
            cursor = dbAdapter.queryCameraByMac(cameraMac);
        }
        if (cursor != null) {
            camera = new IPCameraObject(cursor);
            cursor.close();
        }

    }
}
