/*
 * Shows a voice services settings screen with an anonymous-call switch and three rows that open
 * sub-screens through the host activity. onAttach stores the host and checks that it implements
 * OnVoiceServicesFragmentDECallbacks. onCreate then shows a non-cancelable progress dialog and
 * starts AsyncLoadLineList. That task loads the voice profile lines and the preferred device's
 * outgoing and answer line lists on three threads, and it dismisses the dialog once all three are
 * done. The switch state is kept in VoxPreferences under index 0.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.concurrent.CountDownLatch;

public class SahVoiceServicesFragmentDESwipe extends BaseFragment implements View.OnClickListener,
		SahFragmentProgressDialogSwipe.OnSahFragmentProgressDialogCanceled
{
	/**
	 * The host activity must implement this; each method is called when the matching row is
	 * tapped.
	 */
	public interface OnVoiceServicesFragmentDECallbacks
	{
		public void openDefaultLine();

		public void openCallWaiting();

		public void openRingNumbers();
	}

	/**
	 * Created in onCreate, which Android runs before onCreateView reads it.
	 */
	private VoxPreferences preferences = null;

	private Switch toggleSwitch;

	private OnVoiceServicesFragmentDECallbacks callbacks;
	private LinearLayout ringNumbersLayout;
	private LinearLayout defaultLineLayout;
	private LinearLayout callWaitingLayout;
	private LinearLayout anonymCallLayout;

	private VoxClient voxClient = null;
	/**
	 * AsyncLoadLineList fills this device's outgoing and answer lists and stores it back as the
	 * preferred device.
	 */
	private SipDevice sipDevice = null;

	/**
	 * Non-null while a dialog shown by this fragment is believed open; showProgressDialog skips
	 * when it is set, and dismissProgressDialog clears it.
	 */
	private SahFragmentProgressDialogSwipe progressDialog;

	private FragmentActivity hostActivity;

	@Override
	public String getTitle()
	{
		return getString(R.string.settings_section_voice_services_title);
	}

	@Override
	public int getMenuResId()
	{
		return 0;
	}

	@Override
	public int getActionBarMenuBtnType()
	{
		return 1;
	}

	@Override
	public boolean isActionButtonEnabled()
	{
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public void onPause()
	{
		// If the load finishes after the pause, dismissProgressDialog finds no fragment under
		// "DIALOG" and only clears the field.
		dismissProgressDialog();

		super.onPause();
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Stored before onCreate runs, which needs it for VoxPreferences and the dialog's fragment
		// manager.
		hostActivity = (FragmentActivity) activity;

		try
		{
			callbacks = (OnVoiceServicesFragmentDECallbacks) hostActivity;
		}

		catch (ClassCastException e)
		{
			// Rethrown with the activity's text, so the message names the host that lacks the
			// interface.
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.sah_voice_services_layout_de, container, false);

		bindViews(rootView);
		setupListeners();

		// Shows the stored anonymous-call flag for index 0, using the preferences built in
		// onCreate.
		toggleSwitch.setChecked(preferences.isAnonymousCallEnabled(0));

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		voxClient = VoxClient.getInstance();
		preferences = new VoxPreferences(hostActivity);
		// use the preferred vox
		sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();

		// Not cancelable. It is closed only by onLineListsLoaded or onPause().
		showProgressDialog(false);

		// The thread pool executor lets the task start without queuing behind other AsyncTasks on
		// the default serial executor.
		new AsyncLoadLineList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void onClick(View view)
	{
		// Only the three rows registered in setupListeners reach here; the switch uses a touch
		// listener instead.
		switch (view.getId())
		{
			case R.id.ring_numbers_layout:
				callbacks.openRingNumbers();
				break;

			case R.id.default_line:
				callbacks.openDefaultLine();
				break;

			case R.id.call_waiting_layout:
				callbacks.openCallWaiting();
				break;

			default:
				break;
		}
	}

	private void setupListeners()
	{
		if (toggleSwitch != null)
		{
			// Returning true consumes every touch, so the Switch never toggles itself; on
			// ACTION_UP it is flipped by hand and saved, e.g. unchecked becomes checked and
			// setAnonymousCallEnabled(true, 0) is stored.
			toggleSwitch.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_UP:
							boolean status = toggleSwitch.isChecked();
							toggleSwitch.setChecked(!status);

							if (preferences != null)
							{
								preferences.setAnonymousCallEnabled(!status, 0);
							}
							break;
						default:
							break;
					}
					return true;
				}
			});
		}
		if (ringNumbersLayout != null)
		{
			ringNumbersLayout.setOnClickListener(this);
		}
		if (defaultLineLayout != null)
		{
			defaultLineLayout.setOnClickListener(this);
		}
		if (callWaitingLayout != null)
		{
			callWaitingLayout.setOnClickListener(this);
		}
	}

	private void bindViews(View view)
	{
		toggleSwitch = (Switch) view.findViewById(R.id.switch2);

		ringNumbersLayout = (LinearLayout) view.findViewById(R.id.ring_numbers_layout);
		defaultLineLayout = (LinearLayout) view.findViewById(R.id.default_line);
		callWaitingLayout = (LinearLayout) view.findViewById(R.id.call_waiting_layout);
		anonymCallLayout = (LinearLayout) view.findViewById(R.id.anonym_call_layout);
	}

	public void dismissProgressDialog()
	{
		if (hostActivity != null)
		{
			SahLog.debug("SahVoiceServicesFragDES", "--------------- dismissDialog");
			// Looks up the tag rather than using the field, so a dialog shown under "DIALOG" is
			// found even when progressDialog is null.
			Fragment fragment = hostActivity.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (fragment != null)
			{
				((DialogFragment) fragment).dismiss();
			}
			progressDialog = null;
		}
	}

	private void showProgressDialog(boolean cancelable)
	{
		SahLog.debug("SahVoiceServicesFragDES", "--------------- showProgressDialog");
		if (progressDialog == null)
		{
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(cancelable);

			progressDialog.setOnCancelListener(this);
			// The "DIALOG" tag must match the lookup in dismissProgressDialog.
			progressDialog.show(hostActivity.getSupportFragmentManager(), "DIALOG");
		}
	}

	/**
	 * Nothing to do here; this fragment only ever shows the dialog as non-cancelable.
	 */
	@Override
	public void onCanceled()
	{
	}

	public class AsyncLoadLineList extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// The count of 3 matches the three threads below, and each thread counts down once.
			CountDownLatch latch = new CountDownLatch(3);

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// get line list
					CordlessApplication.getInstance().setVoiceProfileLines(voxClient.getVoiceProfileLines(false));
					if (latch != null)
					{
						latch.countDown();
					}
				}
			}).start();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// get outgoing line list for selected device
					sipDevice.setOutgoingLineList(voxClient.getOutgoingLineList(sipDevice.getInstanceNumber()));
					// Both device threads set their own list on the shared sipDevice and then
					// write it back as the preferred device.
					CordlessApplication.setSipDeviceInPreferredVox(sipDevice);
					if (latch != null)
					{
						latch.countDown();
					}
				}
			}).start();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// get answer line list for selected device
					sipDevice.setAnswerLineList(voxClient.getAnswerLineList(sipDevice.getInstanceNumber()));
					CordlessApplication.setSipDeviceInPreferredVox(sipDevice);
					if (latch != null)
					{
						latch.countDown();
					}
				}
			}).start();

			if (latch != null)
			{
				try
				{
					// Blocks this background thread until all three lists are set; an interrupt
					// only prints the trace and lets the task finish early.
					latch.await(); // wait until the countdown goes off (reaches
									// zero)
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread after doInBackground returns, so the dialog can be dismissed
			// there.
			onLineListsLoaded(result);
		}

		protected void onLineListsLoaded(Void result)
		{
			dismissProgressDialog();
		}
	}
	
	@Override
	public boolean canHandleActionButton() {
		return super.canHandleActionButton();
	}

}
