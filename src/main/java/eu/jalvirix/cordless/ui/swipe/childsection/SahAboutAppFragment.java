/*
 * Shows device and app information: model, serial number, app version, firmware version and
 * external IP address. onAttach keeps the host activity. onCreateView builds the views and, unless
 * the connection status is 4, starts two asynchronous VoxClient requests whose results come back
 * to one shared Handler as messages 428 and 429. A counter of pending requests keeps a loading
 * overlay on screen until both answers have arrived, and onDestroyView stops any request thread
 * still held. Each onResume fills the app version from the package info and the model and serial
 * number from stored preferences.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.communication.BaseThread;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.LoadingView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahAboutAppFragment extends BaseFragment
{
	public static final String TAG = SahAboutAppFragment.class.getSimpleName();

	private LoadingView loadingView;

	private VoxClient client;

	private LinearLayout rootLayout;

	private TextView modelText;

	private TextView appVersionText;

	private TextView releaseDateText;

	private TextView firmwareText;

	private TextView serialNumberText;

	private TextView ipAddressText;

	private String firmwareVersion;

	private VoxPreferences preferences;

	private OnAboutAppListener listener;

	/**
	 * Set in onAttach and used to build the preferences and the LoadingView, so onCreateView
	 * depends on onAttach having run first.
	 */
	private FragmentActivity hostActivity;

	private BaseThread requestThread = null;

	/**
	 * Held so onDestroyView can stop the firmware request; it is null before a request and after
	 * teardown.
	 */
	private BaseThread firmwareThread = null;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		rootLayout = (LinearLayout) inflater.inflate( R.layout.sah_about_app_layout, container, false );

		preferences = new VoxPreferences( hostActivity );
		
		// Reset for each new view, so a recreated view starts counting from zero.
		loadingCount = 0;
		
		initViews();

		client = VoxClient.getInstance();

		// With status 4 no request is made, no overlay appears, and the firmware and IP fields
		// keep their layout text.
		if ( CordlessApplication.getInstance().getConnectionStatus() != 4 )
		{
			requestFirmwareVersion();
			requestExternalIpAddress();
		}

		return rootLayout;
	}

	private void requestFirmwareVersion()
	{
		// Cleared first, so any non-empty reply is written to the field, even one equal to the
		// previous run's value.
		firmwareVersion = "";

		firmwareText.setText( firmwareVersion );

		showLoading();

		if ( client != null )
		{
			firmwareThread = client.requestVoxFirmwareVersion( handler );
		}
		else
		{
			// Without a client the handler still gets message 428 with no obj, so hideLoading
			// balances the showLoading call above.
			handler.sendEmptyMessage( 428 );
		}
	}

	private void requestExternalIpAddress()
	{
		// Placeholder shown until the reply arrives; an empty reply leaves it in place.
		ipAddressText.setText( "0.0.0.0" );

		showLoading();

		if ( client != null )
		{
			requestThread = client.requestVoxExternalIpAddress( handler );
		}
		else
		{
			handler.sendEmptyMessage( 429 );
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Each thread is stopped and its reference dropped, so a later view starts with no request
		// threads held.
		if ( firmwareThread != null )
		{
			firmwareThread.stopRunnable();
			firmwareThread = null;
		}

		if ( requestThread != null )
		{
			requestThread.stopRunnable();
			requestThread = null;
		}
	}

	private void initViews()
	{
		modelText = (TextView) rootLayout.findViewById( R.id.about_vox_model_text );
		appVersionText = (TextView) rootLayout.findViewById( R.id.about_app_version_text );
		releaseDateText = (TextView) rootLayout.findViewById( R.id.about_app_release_date_text );
		firmwareText = (TextView) rootLayout.findViewById( R.id.about_vox_firmware_text );
		serialNumberText = (TextView) rootLayout.findViewById( R.id.about_vox_serial_number_text );
		ipAddressText = (TextView) rootLayout.findViewById( R.id.about_vox_ip_address_text );
	}

	@Override
	public void onResume()
	{
		super.onResume();

		String versionName = "N.A.";

		try
		{
			// Any failure keeps the N.A. placeholder; the exception is only printed.
			versionName = PNSManager.getAppVersionName( hostActivity );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		appVersionText.setText( versionName );
		releaseDateText.setText( "02/2017" );

		if ( CordlessApplication.getInstance().getConnectionStatus() != 4 )
		{
			String modelName = getString( R.string.my_line_about_vox_model_3 );
	
			// A stored model of 2 gets its own label; every other value shows the model 3 label.
			if ( preferences.getVoxModel() == 2 )
			{
				modelName = getString( R.string.my_line_about_vox_model_2 );
			}
	
			modelText.setText( modelName );
			serialNumberText.setText( preferences.getVoxSerialNumber() );
		}
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );

		// Stored before the listener check, so hostActivity is set even when attaching then fails.
		hostActivity = (FragmentActivity) activity;

		// The check uses instanceof and throws a RuntimeException, so a host without the interface
		// cannot attach.
		if ( !(activity instanceof OnAboutAppListener) )
		{
			throw new RuntimeException( activity.toString() + " must implement mOnAboutAppListener" );
		}

		listener = (OnAboutAppListener) activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public String getTitle()
	{
		return getString( R.string.my_line_about_label );
	}

	@Override
	public int getActionBarMenuBtnType()
	{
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
		return false;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		return false;
	}

	public interface OnAboutAppListener
	{
	}

	// Number of pending requests that keep the loading overlay visible
	private int loadingCount = 0;
	
	/**
	 * Called once for each request. With two requests the count reaches 2, but the overlay is
	 * added only once, because getParent is checked before addView.
	 */
	protected void showLoading()
	{
		loadingCount ++;
		
		if ( loadingView == null )
		{
			loadingView = new LoadingView( hostActivity );

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
			loadingView.setLayoutParams( params );
		}

		if ( loadingView.getParent() == null ) 
		{
			rootLayout.addView( loadingView );
		}
	}
	
	public void hideLoading()
	{
		// The overlay is removed only when the count reaches exactly 0. For example, with two
		// pending requests the first reply leaves 1 and the second removes the overlay.
		loadingCount -- ;
		
		if ( loadingView != null 
				&& loadingCount == 0 )
		{
			if ( loadingView.getParent() != null )
			{
				rootLayout.removeView( loadingView );
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, and
	 * every case below updates views from there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
			case 428:
			{
				SahLog.debug( TAG , "Received MSG_INFO_GET_VOX_FIRMWARE_VERSION" );
			
				String text = (String) msg.obj;
				
				// A non-empty reply replaces the stored version. An empty or null reply keeps the
				// old value, which after requestFirmwareVersion is empty, so the field stays
				// blank.
				if ( ( !TextUtils.isEmpty( text ) ) 
						&& ( !TextUtils.equals( text , firmwareVersion ) ) )
				{
					firmwareVersion = text;
				}
				
				if ( !TextUtils.isEmpty( firmwareVersion ) )
					firmwareText.setText( firmwareVersion );

				hideLoading();
			}
				break;
		
			case 429:
			{
				SahLog.debug( TAG , "Received MSG_INFO_GET_VOX_EXTERNAL_IP_ADDRESS" );
				
				String text = (String) msg.obj;
				
				if ( !TextUtils.isEmpty( text ) )
					ipAddressText.setText( text );

				// Each case calls hideLoading exactly once, matching the single showLoading made
				// for its request.
				hideLoading();
			}
				break;

			default:
				break;
			}
		}
	};
}
