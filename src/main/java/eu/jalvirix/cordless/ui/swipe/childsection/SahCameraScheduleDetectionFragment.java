/*
 * Lets the user switch sound and motion detection on or off independently and reports the
 * combination as a SahCameraSchedule.Type. onCreate reads the starting Type by name from the
 * "detection_key" argument and sets the two mode flags from it. Each click flips one flag, derives
 * detection again and recolors both labels. isActionButtonEnabled sends the current type to the
 * activity's OnStatusDone, reporting SOUND in place of INVALID.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahCameraScheduleDetectionFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SahCameraScheduleDetectionFragment.class.getName();

    private OnStatusDone listener;

    private Context context = null;
    /**
     * Label text colors: activeColor marks an enabled mode, and inactiveColor marks a disabled
     * one.
     */
    private int inactiveColor = Color.parseColor("#4a4d4e");
    private int activeColor = Color.parseColor("#00b0ca");
    /**
     * These two flags are the source of truth; detection is always derived from them through
     * currentDetection after a click.
     */
    private boolean isInSoundMode = false;
    private boolean isInMotionMode = false;

    private SahCameraSchedule.Type detection;

    //widgets
    private LinearLayout soundLayout;
    private LinearLayout motionLayout;
    private SaHTextView soundLabel;
    private SaHTextView motionLabel;

    public interface OnStatusDone {

        public void onStatusChanged(SahCameraSchedule.Type detection);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The activity must implement OnStatusDone, or the cast fails and is rethrown with a
            // message.
            context = activity;
            listener = (OnStatusDone) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type.valueOf throws IllegalArgumentException unless the argument holds the exact name of
        // a Type constant, and getArguments() must be non-null.
        detection = SahCameraSchedule.Type.valueOf(getArguments().getString("detection_key", ""));
        // INVALID matches no case in applyDetection, so both flags keep their false defaults.
        applyDetection(detection);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View previewView = inflater.inflate(R.layout.sah_camera_sched_detection_layout, container, false);
        bindViews(previewView);
        setClickListeners();
        // Colors the labels from the starting detection before any click.
        updateLabelColors();
        return previewView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    public boolean isActionButtonEnabled() {
        // INVALID means both modes are off; the listener is given SOUND instead in that case.
        if (detection == SahCameraSchedule.Type.INVALID) {
            listener.onStatusChanged(SahCameraSchedule.Type.SOUND);
        } else {
            listener.onStatusChanged(detection);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound_layout:
                isInSoundMode = !isInSoundMode;
                break;
            case R.id.motion_layout:
                isInMotionMode = !isInMotionMode;
                break;
        }
        // Runs for every click, so detection always matches the two flags afterwards.
        detection = currentDetection();
        updateLabelColors();
    }

    private void bindViews(View v) {
        soundLayout = (LinearLayout) v.findViewById(R.id.sound_layout);
        motionLayout = (LinearLayout) v.findViewById(R.id.motion_layout);
        soundLabel = (SaHTextView) v.findViewById(R.id.sound_label);
        motionLabel = (SaHTextView) v.findViewById(R.id.motion_label);
    }

    private void setClickListeners() {
        if (soundLayout != null) {
            soundLayout.setOnClickListener(this);
        }
        if (motionLayout != null) {
            motionLayout.setOnClickListener(this);
        }
    }

    private void updateLabelColors() {
        switch (detection) {
            case SOUND_MOTION:
                soundLabel.setTextColor(activeColor);
                motionLabel.setTextColor(activeColor);
                break;
            case SOUND:
                soundLabel.setTextColor(activeColor);
                motionLabel.setTextColor(inactiveColor);
                break;
            case MOTION:
                soundLabel.setTextColor(inactiveColor);
                motionLabel.setTextColor(activeColor);
                break;
            default:
                soundLabel.setTextColor(inactiveColor);
                motionLabel.setTextColor(inactiveColor);
                break;
        }
    }

    private void applyDetection(SahCameraSchedule.Type detection) {
        switch (detection) {
            case SOUND:
                isInSoundMode = true;
                isInMotionMode = false;
                break;
            case MOTION:
                isInSoundMode = false;
                isInMotionMode = true;
                break;
            case SOUND_MOTION:
                isInSoundMode = true;
                isInMotionMode = true;
                break;
            default:
                break;
        }
    }

    /**
     * Both flags give SOUND_MOTION, only motion gives MOTION, only sound gives SOUND, and neither
     * gives INVALID.
     */
    private SahCameraSchedule.Type currentDetection() {
        return isInSoundMode && isInMotionMode ?
            SahCameraSchedule.Type.SOUND_MOTION :
            (isInMotionMode ? SahCameraSchedule.Type.MOTION :
            (isInSoundMode ? SahCameraSchedule.Type.SOUND : SahCameraSchedule.Type.INVALID));
    }
}
