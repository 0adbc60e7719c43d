/*
 * Shows the camera installation tips screen. onAttach requires the host activity to implement
 * SahHomeCameraLoader.HomeCameraLoaderListener. Tapping the done layout sets the static
 * SahHomeCameraLoader.showWizard flag to true and then calls onCamerasReady on that listener. The
 * screen handles no action button and has no menu.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahHomeCameraLoader;

/**
 * The type Sah camera installation guide fragment.
 */
public class SahCameraInstallationGuide extends BaseFragment implements View.OnClickListener
{

    //UI
    private LinearLayout wpsDoneLayout;
    private SahHomeCameraLoader.HomeCameraLoaderListener listener;
    private FragmentActivity fragmentActivity;


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.wpsCameraWizardDoneLayout:
                // Set before the callback, so the flag is already true when onCamerasReady runs.
                SahHomeCameraLoader.showWizard = true;
                listener.onCamerasReady();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        this.fragmentActivity = (FragmentActivity) activity;
        try
        {
            // A wrong host fails at attach time rather than at the first tap, and the rethrown
            // exception names the activity.
            listener = (SahHomeCameraLoader.HomeCameraLoaderListener) fragmentActivity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.sah_camera_tips_installation_layout, container, false);

        // The listener is set only after bindViews has filled the field.
        bindViews(rootView);
        setClickListeners();

        return rootView;
    }

    private void bindViews(View rootView)
    {
        wpsDoneLayout = (LinearLayout) rootView.findViewById(R.id.wpsCameraWizardDoneLayout);
    }

    private void setClickListeners()
    {
        // If the layout has no such view, nothing crashes, but the done tap then does nothing.
        if (wpsDoneLayout != null)
        {
            wpsDoneLayout.setOnClickListener(this);
        }
    }


    // ================= BaseFragment methods impl ================= //

    @Override
    public String getTitle()
    {
        return getString(R.string.main_menu_home_camera_label);
    }

    @Override
    public int getActionBarMenuBtnType()
    {
        // Returns 1, as the other screens here that do not save through the action button do.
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
        // Nothing is saved here, so the action button press is reported as not handled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    protected int getSubSectionIndex()
    {
        // Returns a drawable resource id, not a position.
        return R.drawable.homecame;
    }
}
