/*
 * Lets the user pick the stream of a camera passed in the arguments as a parcelable, where stream
 * 1 is the highest resolution and stream 3 the lowest. onCreate derives resolutionLimit, the
 * lowest stream number allowed, from the application's connection state. setClickListeners binds
 * only the allowed rows, and highlightResolution greys out the others. Each tap writes the chosen
 * stream to the database at once and repaints the labels, so nothing waits for the action button.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;

/**
 * The type Sah camera resolution fragment.
 */
public class SahCameraResolutionFragment extends BaseFragment implements View.OnClickListener
{

    //Constants
    /**
     * The constant TAG.
     */
    public static final String TAG = SahCameraResolutionFragment.class.getName();

    /**
     * A color resource id, resolved through getResources each time it is applied.
     */
    private static int disabledColorRes = R.color.disabled_color;

    //Data
    private SahDBAdapter dbAdapter;
    private FragmentActivity fragmentActivity;

    //UI
    private SaHTextView lowLabel;
    private SaHTextView mediumLabel;
    private SaHTextView highLabel;
    private LinearLayout lowLayout;
    private LinearLayout mediumLayout;
    private LinearLayout highLayout;
    private IPCameraObject camera;
    /**
     * Fixed text colors for the chosen label and the unchosen ones.
     */
    private int inactiveColor = Color.parseColor("#4a4d4e");
    private int activeColor = Color.parseColor("#00b0ca");

    /**
     * Lowest stream number that may be picked: 1 allows all three, 2 allows medium and low, and 3
     * allows only low. It stays 3 unless onCreate lowers it.
     */
    private int resolutionLimit = 3;

    @Override
    public void onClick(View v)
    {
        // Stream 1 is the highest resolution, stream 3 the lowest
        switch (v.getId()) {
            case R.id.resolution_low_layout:
                camera.setCurrentStream(3);
                break;
            case R.id.resolution_medium_layout:
                camera.setCurrentStream(2);
                break;
            case R.id.resolution_high_layout:
                camera.setCurrentStream(1);
                break;
        }

        // The stream is saved on every tap with no confirm step; only allowed rows have this
        // listener, so the limit is not checked again here.
        dbAdapter.updateCamera(fragmentActivity, camera);
        // Repaints from the value now stored on the object.
        highlightResolution(camera.getCurrentStream());
    }

    @Override
    public void onAttach(Activity activity)
    {
        this.fragmentActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.sah_camera_resolution_layout, container, false);

        bindViews(rootView);
        // Needs the labels from bindViews, plus camera and resolutionLimit from onCreate, which
        // runs before this.
        highlightResolution(camera.getCurrentStream());
        setClickListeners();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle instanceArguments = getArguments();
        // The camera comes from the arguments rather than a database read; onClick writes each
        // change back through dbAdapter.
        this.camera = instanceArguments.getParcelable("ARG_CAMERA_OBJECT");

        // Uses fragmentActivity, set in onAttach.
        dbAdapter = SahDBAdapter.getInstance(fragmentActivity);

        // A disconnected (local) state unlocks all three resolutions. Remotely, status 2 allows up
        // to medium and status 3 only low, as the live view's stream choice does.
        if (CordlessApplication.getInstance().isDisconnected())
        {
            resolutionLimit = 1;
        }
        else if (CordlessApplication.getInstance().isConnectionStatusPending())
        {
            // Example: pending and not connected gives 2, so low and medium are clickable and high
            // is greyed; pending and connected gives 3. When the state is neither disconnected nor
            // pending, the default of 3 stays.
            if (!CordlessApplication.getInstance().isConnected())
            {
                resolutionLimit = 2;
            }
            else
            {
                resolutionLimit = 3;
            }
        }

        super.onCreate(savedInstanceState);
    }

    private void bindViews(View rootView)
    {
        lowLayout = (LinearLayout) rootView.findViewById(R.id.resolution_low_layout);
        lowLabel = (SaHTextView) rootView.findViewById(R.id.resolution_low_label);

        mediumLayout = (LinearLayout) rootView.findViewById(R.id.resolution_medium_layout);
        mediumLabel = (SaHTextView) rootView.findViewById(R.id.resolution_medium_label);

        // DLINK cameras get their own medium label text.
        if (camera.getCameraType() == IPCameraObject.CameraType.DLINK)
        {
            mediumLabel.setText(getString(R.string.homecamera_section_settings_resolution_medium_fps_dlink));
        }

        highLabel = (SaHTextView) rootView.findViewById(R.id.resolution_high_label);
        highLayout = (LinearLayout) rootView.findViewById(R.id.resolution_high_layout);
    }

    private void highlightResolution(int streamIndex)
    {
        // Example: stream 1 with limit 3 first paints high as active, then the checks below
        // repaint medium and high in the disabled color, so only low keeps the inactive color.
        switch (streamIndex)
        {
            case 1:
                lowLabel.setTextColor(inactiveColor);
                mediumLabel.setTextColor(inactiveColor);
                highLabel.setTextColor(activeColor);
                break;
            case 2:
                lowLabel.setTextColor(inactiveColor);
                mediumLabel.setTextColor(activeColor);
                highLabel.setTextColor(inactiveColor);
                break;
            case 3:
                lowLabel.setTextColor(activeColor);
                mediumLabel.setTextColor(inactiveColor);
                highLabel.setTextColor(inactiveColor);
                break;
            default:
                break;
        }

        // Applied after the switch so the disabled color overrides an active one.
        if (resolutionLimit > 2)
        {
            mediumLabel.setTextColor(getResources().getColor(disabledColorRes));
        }

        if (resolutionLimit > 1)
        {
            highLabel.setTextColor(getResources().getColor(disabledColorRes));
        }
    }

    private void setClickListeners()
    {
        if (lowLayout != null)
        {
            lowLayout.setOnClickListener(this);
        }

        // Rows above the limit get no listener, so taps on them do nothing.
        if (resolutionLimit <= 2)
        {
            if (mediumLayout != null)
            {
                mediumLayout.setOnClickListener(this);
            }
        }

        if (resolutionLimit <= 1)
        {
            if (highLayout != null)
            {
                highLayout.setOnClickListener(this);
            }
        }
    }


    // ================= BaseFragment methods impl ================= //

    @Override
    public String getTitle()
    {
        return getString(R.string.homecamera_section_settings_resolution_label);
    }

    @Override
    public int getActionBarMenuBtnType()
    {
        // Returns 1, as the screens here that do not save through the action button do.
        return 1;
    }

    @Override
    public int getMenuResId()
    {
        return 0;
    }

    @Override
    public boolean isActionButtonEnabled()
    {
        // Changes are saved on tap, so the action button press is reported as not handled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public boolean canHandleActionButton()
    {
        return super.canHandleActionButton();
    }

}
