/*
 * Line status header that shows two pages in a ViewPager with a circle indicator. The visual page
 * gets a line-down flag, and the detail page gets the service states and directory numbers.
 * refresh() shows a progress dialog and asks VoxClient for a registration check. The result
 * returns on handler as message 413, and applySettings stores it, builds or updates the pager
 * adapter and installs it. The flags started, viewCreated, activityCreated and refreshPending hold
 * back loading and installation until the view and activity exist. Pause and stop close the
 * dialog, and pause also removes the queued adapter update.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxSettings;

import java.util.ArrayList;
import java.util.List;

public class SahMyLineTopFragmentSwipe extends Fragment
{

	/**
	 * Static, so it is shared by every instance. A result is applied only while it is true, and
	 * the handler sets it back to true when it drops a result.
	 */
	public static boolean isReady = true;

	/**
	 * True when the voice or data state of the last applied settings is below 2. It is passed to
	 * the visual page, and stored in its arguments as "isKO".
	 */
	private boolean lineDown = false;

	/**
	 * The latest installation built by setPagerAdapter. It is kept so onActivityCreated can post
	 * it late and stopUpdates can remove it.
	 */
	private Runnable pendingAdapterUpdate;

	private VoxClient voxClient = null;

	private int voiceServiceState;

	private int dataServiceState;

	private String directoryNumber;

	private String directoryNumber2;

	private boolean isVoiceSupported;

	private boolean isDataSupported;

	private int ipTvServiceState;

	private SwipePagerAdapter pagerAdapter = null;

	private FragmentActivity activity;

	/**
	 * True between onResume and onPause, and results arriving outside that window are dropped.
	 */
	private boolean started;

	private boolean activityCreated = false;

	/**
	 * Gates refresh(). It is set in onCreateView, recomputed from getView() in onResume, and
	 * cleared in onPause.
	 */
	private boolean viewCreated;
    
    /**
     * Set when refresh() is called too early, and replayed once by onActivityCreated or onResume.
     */
    private boolean refreshPending;
    
	private ViewPager viewPager;

	private CirclePageIndicator pageIndicator;

    /**
     * Non-null while a dialog shown here is not yet dismissed, which keeps a second one from
     * opening.
     */
    private SahFragmentProgressDialogSwipe progressDialog;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				case 413:
					// msg.obj is a VoxSettings or null. Null comes from the fallback in
					// loadSettings and becomes default settings in applySettings. A paused
					// fragment drops the result.
					if (isReady && started)
					{
						applySettings((VoxSettings) msg.obj);
					}
					else
					{
						SahLog.debug("SahMyLineTopFrag", "MyLineTopFragment -> ILLEGAL STATE");
                        isReady = true;
					}
					// Runs whether or not the result was applied, so the dialog opened by
					// loadSettings is closed in both cases.
					dismissProgressDialog();
					break;
			}
		}

	};
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	/*
	 * Runs the pending adapter update and any refresh requested before the activity was created
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (pendingAdapterUpdate != null)
		{
			handler.post(pendingAdapterUpdate);
		}
		
		// Set after posting, so later setPagerAdapter calls post their runnable at once instead of
		// storing it.
		activityCreated = true;
        
        if (refreshPending) {
            refreshPending = false;
		    refresh();
        }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		started = true;
		// Recomputed because onPause cleared it. With an existing view, a refresh held back while
		// paused runs now.
		viewCreated = getView() != null;
		if (refreshPending) {
			refreshPending = false;
			refresh();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		started = false;
		// Clearing viewCreated makes any refresh() from here on wait in refreshPending, which is
		// replayed in onActivityCreated() or onResume().
		viewCreated = false;
		stopUpdates();
	}

    @Override
    public void onStop()
    {
        super.onStop();
        dismissProgressDialog();
		handler.removeCallbacks(null);	
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.sah_myline_top_fragment, container, false);
		// voxClient is also fetched only here, so loadSettings never runs before the view exists.
		viewCreated = true;
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		pageIndicator.setStrokeColor(Color.parseColor("#4a4d4e"));
		pageIndicator.setFillColor(getResources().getColor(R.color.black));
		voxClient = VoxClient.getInstance();
		return rootView;
	}

	/**
	 * Loads only when attached and the view exists, and otherwise remembers the request. For
	 * example, a call while paused sets refreshPending, and the next onResume clears it and calls
	 * loadSettings.
	 */
	public void refresh()
	{
		if (activity != null && viewCreated)
		{
			loadSettings();
		}
		else
		{
			refreshPending = true;	
		}
	}

	/**
	 * Closes the dialog and removes the latest adapter update if it is still queued. A result
	 * message already queued is still delivered, but the handler drops it while started is false.
	 */
	public void stopUpdates()
	{
		dismissProgressDialog();
		handler.removeCallbacks(pendingAdapterUpdate);
	}

	public void dismissProgressDialog()
	{
		SahLog.debug("SahMyLineTopFrag", "--------------- dismissDialog");
		if (activity != null)
		{
			// Looked up by tag instead of through progressDialog, so the dialog shown under
			// "MYLINE_TOPFRAGMENT_PROGDIALOG" is found even when the field no longer refers to it.
			Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("MYLINE_TOPFRAGMENT_PROGDIALOG");
			if (frag != null)
			{
				((DialogFragment) frag).dismiss();
			}
			// Cleared so the next showProgressDialog creates a new dialog. Nothing at all happens
			// while activity is null.
			progressDialog = null;
		}
	}
	
	private void showProgressDialog()
	{
	    SahLog.debug("SahMyLineTopFrag", "--------------- showProgressDialog");
        // A second call before dismissal does nothing, so only one dialog is open at a time.
        if (progressDialog == null)
        {
            progressDialog = SahFragmentProgressDialogSwipe.newInstance();
            progressDialog.setCancelable(true);
            progressDialog.show(activity.getSupportFragmentManager(), "MYLINE_TOPFRAGMENT_PROGDIALOG");
        }
	}

	private void loadSettings()
	{
		showProgressDialog();
		// Without a client, an empty 413 message is sent, so the handler still dismisses the
		// dialog and applies default settings.
		if (voxClient != null)
		{
			voxClient.startRegistrationCheck(handler);
		}
		else
		{
			handler.sendEmptyMessage(413);
		}
	}

	private class SwipePagerAdapter extends FragmentPagerAdapter
	{

		/**
		 * Holds at least two pages once the constructor finishes.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>(2);

		public SwipePagerAdapter(FragmentManager fm)
		{
			super(fm);
			// Reuses visual pages that the child fragment manager already holds. If none are
			// found, a new visual page and a new detail page are added. If one is found, a detail
			// page is added. If two or more are found, nothing is added, so there is no detail
			// page.
			List<Fragment> fms = fm.getFragments();
			if (fms != null)
			{
				for (Fragment frag : fms)
				{
					if (frag instanceof LineStatusVisualFragmentSwipe)
					{
						fragments.add(frag);
					}
				}
			}

			if (fragments.size() == 0)
			{
				fragments.add(LineStatusVisualFragmentSwipe.newInstance(lineDown));
			}

			if (fragments.size() == 1)
			{
				fragments.add(LineStatusDetailFragmentSwipe.newInstance(voiceServiceState, dataServiceState, directoryNumber, directoryNumber2, isVoiceSupported, isDataSupported, ipTvServiceState));
			}
		}

		@Override
		public Fragment getItem(int i)
		{
			// Clamps the index into range, so -1 returns page 0 and 5 returns the last page. The
			// list is never empty here.
			if (i < 0)
			{
				i = 0;
			}
			else if (i >= fragments.size())
			{
				i = fragments.size() - 1;
			}
			return fragments.get(i);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}
	}

	private void applySettings(VoxSettings settings)
	{

		if (settings == null)
		{
			settings = new VoxSettings();
		}

		voiceServiceState = settings.getVoiceServiceState();
		dataServiceState = settings.getDataServiceState();
		directoryNumber = settings.getDirectoryNumber();
		directoryNumber2 = settings.getDirectoryNumber2();
		isVoiceSupported = settings.isVoiceServiceAvailable();
		isDataSupported = settings.isDataServiceAvailable();
		ipTvServiceState = settings.getmIpTvServiceStatus();

		// Example: voice state 3 and data state 1 give lineDown true, while both at 2 or above
		// give false.
		if ((voiceServiceState < 2) || (dataServiceState < 2))
		{
			lineDown = true;
		}
		else
		{
			lineDown = false;
		}

		// The adapter is created only once. Later settings are written into the arguments of the
		// pages it built, which read them again when setPagerAdapter below re-creates their views.
		if(pagerAdapter == null)
		    pagerAdapter = new SwipePagerAdapter(getChildFragmentManager());
		else
		{
		    pagerAdapter.getItem(0).getArguments().putBoolean("isKO", lineDown);
		    // A detail fragment is built only for its arguments, which are copied into page 1.
		    // This expects page 1 to be a detail page.
		    pagerAdapter.getItem(1).getArguments().putAll(LineStatusDetailFragmentSwipe.newInstance(voiceServiceState, dataServiceState, directoryNumber, directoryNumber2, isVoiceSupported, isDataSupported, ipTvServiceState).getArguments());
		}

		// When the pager, adapter or created activity is missing, nothing is installed now. The
		// stored fields and updated arguments are used by the next applySettings.
		if (viewPager != null && pagerAdapter != null && activityCreated)
		{
			setPagerAdapter(pagerAdapter);
		}
	}

	private void setPagerAdapter(final FragmentPagerAdapter adapter)
	{
		// Nothing happens while isDetached() returns true.
		if (!isDetached())
		{
		    pagerAdapter = (SwipePagerAdapter) adapter;
			pendingAdapterUpdate = new Runnable()
			{
				@Override
				public void run()
				{
				    try {
    					// An IllegalStateException from either call is printed and otherwise
    					// ignored.
    					viewPager.setAdapter(pagerAdapter);
    					if (pageIndicator != null)
    					{
    						pageIndicator.setViewPager(viewPager);
    					}
    				}catch (IllegalStateException e) {
    				    e.printStackTrace();
    				}
				}
			};
			// Before the activity is created, the runnable is kept and posted later by onActivityCreated().
			if (activityCreated)
			{
				handler.post(pendingAdapterUpdate);
			}
		}
	}
	
	@Override
	public void onDetach()
	{
		handler.removeCallbacks(null);
		super.onDetach();
	}

}
