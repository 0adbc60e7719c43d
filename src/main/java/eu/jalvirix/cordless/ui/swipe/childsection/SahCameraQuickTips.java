/*
 * Shows two quick-tip rows for the home camera and forwards taps on them to the host activity.
 * onAttach requires the activity to implement OnCameraQuickTipsItemClicked. A tap on the install
 * row calls onHowInstallClicked, and a tap on the buy row calls onWhereBuyClicked. The screen
 * handles no action button and has no menu.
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

/**
 * The type Sah camera quick tips layout.
 */
public class SahCameraQuickTips extends BaseFragment implements View.OnClickListener
{

    //UI
    private LinearLayout howInstallLayout;
    private LinearLayout whereBuyLayout;
    private OnCameraQuickTipsItemClicked listener;
    private FragmentActivity fragmentActivity;


    @Override
    public void onClick(View v)
    {
        // Only the two bound rows reach here, and any other id is ignored.
        switch (v.getId()) {
            case R.id.how_install_layout:
                listener.onHowInstallClicked();
                break;
            case R.id.where_buy_layout:
                listener.onWhereBuyClicked();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        fragmentActivity = (FragmentActivity) activity;
        try
        {
            // A wrong host fails at attach time with a message naming the activity, not at the
            // first tap.
            listener = (OnCameraQuickTipsItemClicked) fragmentActivity;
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
        Bundle args = getArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.sah_camera_quick_tips_layout, container, false);

        // bindViews must run first, because setClickListeners reads the fields it fills.
        bindViews(rootView);
        setClickListeners();

        return rootView;
    }

    private void bindViews(View rootView)
    {
        howInstallLayout = (LinearLayout) rootView.findViewById(R.id.how_install_layout);
        whereBuyLayout = (LinearLayout) rootView.findViewById(R.id.where_buy_layout);
    }

    private void setClickListeners()
    {
        // A layout without one of the rows leaves that row unbound instead of failing.
        if (howInstallLayout != null)
        {
            howInstallLayout.setOnClickListener(this);
        }

        if (whereBuyLayout != null)
        {
            whereBuyLayout.setOnClickListener(this);
        }
    }


    // ================= BaseFragment methods impl ================= //

    @Override
    public String getTitle()
    {
        return getString(R.string.homecamera_quick_tips_title);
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

    /**
     * Callbacks run on the main thread from onClick, one for each row.
     */
    public interface OnCameraQuickTipsItemClicked
    {
        void onHowInstallClicked();

        void onWhereBuyClicked();
    }
}
