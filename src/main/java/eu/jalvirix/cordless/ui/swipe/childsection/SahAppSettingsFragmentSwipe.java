/*
 * Settings screen with one autostart switch, whose state is saved to VoxPreferences. onAttach
 * keeps the activity. onCreateView binds the switch and its row, attaches the touch listener,
 * fetches the preferences instance and then hides the row. onTouch flips the switch and saves the
 * new value itself, so the switch's built-in toggling never runs.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahAppSettingsFragmentSwipe extends BaseFragment implements View.OnTouchListener
{
	public static final String TAG = SahAppSettingsFragmentSwipe.class.getSimpleName();

	private Switch autostartSwitch;

	private View autostartLayout;

	/**
	 * Set in onAttach before super is called; onCreateView needs it for
	 * VoxPreferences.getInstance.
	 */
	private FragmentActivity activity;

	private VoxPreferences preferences;

	@Override
	public void onAttach( Activity activity )
	{
		this.activity = (FragmentActivity) activity;

		super.onAttach( activity );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = inflater.inflate( R.layout.sah_app_settings_layout, container, false );

		bindViews( v );
		setupListeners();

		preferences = VoxPreferences.getInstance( activity );

		// The row is hidden, so the switch can't be reached on screen even though its listener is
		// set.
		autostartLayout.setVisibility( View.GONE );

		return v;
	}

	private void setupListeners()
	{
		autostartSwitch.setOnTouchListener( this );
	}

	private void bindViews( View v )
	{
		autostartSwitch = (Switch) v.findViewById( R.id.autostart_enable_switch );
		autostartLayout = v.findViewById( R.id.autostart_layout );
	}

	@Override
	public String getTitle()
	{
		return getString( R.string.settings_section_appsettings_title );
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

	// Toggles the switch manually on release and always consumes the touch event
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		// Only the release flips the switch; down and move events change nothing and are still
		// consumed below.
		if ( event.getAction() == MotionEvent.ACTION_UP )
		{
			switch ( v.getId() )
			{
			case R.id.autostart_enable_switch:
				boolean isChecked = autostartSwitch.isChecked();

				autostartSwitch.setChecked( !isChecked );

				// Read after setChecked, so the saved value matches what is shown: a switch that
				// was off becomes on, and true is saved.
				preferences.setAutostartEnabled( autostartSwitch.isChecked() );
				break;

			default:
				break;
			}
		}

		return true;
	}
}
