/*
 * Status and info page of a swipe section with rows for bill, line activation, diagnostic and
 * speed test. Row clicks go to the host activity through OnSahMyLineStatusInfoClicked. onAttach
 * must run first to store the activity and callbacks. onCreateView hides rows by line type and
 * then some unconditionally, so at most the bill row stays visible, and only on non-corporate
 * lines. onResume and onPause pass refresh and stop calls to topFragment when it is set.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;

public class SahMyLineStatusInfoFragmentSwipe extends SwipePageFragment implements View.OnClickListener
{

    public static interface OnSahMyLineStatusInfoClicked
    {
        public void onBillClicked();
        
        public void onLineActivationClicked();
        
        public void onDiagnosticClicked();
        
        public void onSpeedTestClicked();
    }

    /**
     * Kept as a FragmentActivity because onAttach casts to it.
     */
    private FragmentActivity activity;

    private OnSahMyLineStatusInfoClicked callbacks;

    private View rootView = null;
    
    private SahMyLineTopFragmentSwipe topFragment;
    
    @Override
    public void onClick(View v)
    {
        // Each row maps to exactly one callback, and other ids are ignored.
        switch (v.getId())
        {
	        case R.id.speedtestlayout:
	        	callbacks.onSpeedTestClicked();
	            break;
            case R.id.diagnostic_layout:
                callbacks.onDiagnosticClicked();
                break;
            case R.id.bill_layout:
                callbacks.onBillClicked();
                break;
            case R.id.line_activation_layout:
                callbacks.onLineActivationClicked();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // This cast sits outside the try. An activity that is not a FragmentActivity therefore
        // fails with a plain ClassCastException, without the message below.
        this.activity = (FragmentActivity) activity;
        try
        {
            // Fails for activities that don't implement OnSahMyLineStatusInfoClicked, and is
            // rethrown with the activity's toString().
            callbacks = (OnSahMyLineStatusInfoClicked) this.activity;
        }
        catch(ClassCastException ex) 
        {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Logs the current WAN mode at debug level before the rows are set up.
        SahLog.debug("MyLineStatusInfoFrag", "CordlessApplication WanMode is: " + CordlessApplication.getInstance().getWanMode());
        
        // On corporate lines these two checks together hide the diagnostic, bill and line
        // activation rows.
        if (CordlessApplication.getInstance().isCorporateLine())
        {
            rootView.findViewById(R.id.diagnostic_layout).setVisibility(View.GONE);
        }
        
        if (CordlessApplication.getInstance().isCorporateLine())
        {
            rootView.findViewById(R.id.bill_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_activation_layout).setVisibility(View.GONE);
        }
        
    	if (CordlessApplication.getInstance().getWanMode().equalsIgnoreCase("ADSL"))
        {
    	}
    	
        // These rows are hidden for every line type after the checks above, so the speed test row
        // never shows. The bill row is left to the corporate check alone.
        rootView.findViewById(R.id.speedtestlayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.diagnostic_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_activation_layout).setVisibility(View.GONE);
        ((SaHTextView) rootView.findViewById(R.id.line_label)).setText(getString(R.string.my_line_bill_label));

        closeNotificationArea();
        
        // Listeners go on all four rows, hidden ones included, so a row shown again is clickable
        // without more setup.
        setListeners(rootView);

        return rootView;
    }
    
    /**
     * Expects all four row views to exist. Unlike the help pages, a NullPointerException here is
     * not caught.
     */
    private void setListeners(View view) {
        view.findViewById(R.id.speedtestlayout).setOnClickListener(this);
        view.findViewById(R.id.diagnostic_layout).setOnClickListener(this);
        view.findViewById(R.id.bill_layout).setOnClickListener(this);
        view.findViewById(R.id.line_activation_layout).setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume(); 
        // topFragment is null-checked in both onResume() and onPause(). When it is set, onResume() refreshes it unless
        // the page is closing, and onPause() stops its updates.
        if (topFragment != null && !getIsClosing())
        {
            topFragment.refresh();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        if (topFragment != null)
        {
            topFragment.stopUpdates();
        }
    }

    @Override
    public String getFragmentTag()
    {
        return "MyLineStatusInfoFrag";
    }

    @Override
    public int getContentLayoutResId()
    {
        return R.layout.sah_my_line_status__info_fragment;
    }

    @Override
    public int getMenuResId()
    {
        return 0;
    }

    @Override
    public Fragment createNotificationAreaFragment(Fragment contentFrag)
    {
        return null;
    }

    @Override
    public boolean isNotificationAreaAvailable()
    {
        return false;
    }

    /**
     * Reports the slide as enabled, even though isNotificationAreaAvailable returns false and no
     * notification fragment is created.
     */
    @Override
    public boolean isNotificationAreaSlideEnabled()
    {
        return true;
    }

    @Override
    public void onSlideOpen()
    {

    }

    @Override
    public void onSlideClose()
    {

    }

    @Override
    public String getTitle()
    {
        return getString(R.string.my_line_status__info_label);
    }

    @Override
    public String getSectionTitle()

    {
        return getString(R.string.my_line_status_lists_label);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public int getActionBarMenuBtnType()
	{
		return 0;
	}

	@Override
	public boolean isActionButtonEnabled()
	{
		return false;
	}
}
