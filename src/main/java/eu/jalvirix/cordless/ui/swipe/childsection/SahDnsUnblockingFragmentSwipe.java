/*
 * Shows a switch for a DNS blocking setting on the gateway. On view creation it shows a progress
 * dialog and asks VoxClient for the current status. Results arrive on the handler as message 459
 * for the status query and 460 for a setting change. The switch displays the inverse of the
 * reported flag. Touches are consumed, and the value read on finger-up is sent to the gateway. The
 * activity and progress dialog are static, so every instance shares them. The fragment is retained
 * across configuration changes.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class SahDnsUnblockingFragmentSwipe extends BaseFragment {
	/**
	 * Static so the static dialog helpers can reach the fragment manager. Each attach overwrites
	 * it.
	 */
	private static Activity activity;
	
	private VoxClient voxClient = null;
	private Switch dnsSwitch;
	private boolean dnsEnabled;
	private static SahFragmentProgressDialogSwipe progressDialog;
	
	/**
	 * Created with the no-argument constructor, so messages are delivered on the looper of the
	 * thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// result of the status query
				case 459:
					dismissProgressDialog();
					if (msg.obj != null) {
						// The status is inverted: a reported true leaves the switch unchecked. A
						// null object, such as when VoxClient is missing, only dismisses the
						// dialog.
						dnsEnabled = !(Boolean) msg.obj;
						dnsSwitch.setChecked(dnsEnabled);
					}
					break;
				// result of a setting change
				case 460:
					dismissProgressDialog();
					if (msg.obj != null) {
						// Example: if dnsEnabled was false, the switch is set checked and
						// dnsEnabled becomes true. Without a result object, the switch is left
						// unchanged but the flag still flips.
						dnsSwitch.setChecked(!dnsEnabled);
					}
					dnsEnabled = !dnsEnabled;
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the retained flag is set as the fragment is created.
		this.setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		// Closes the dialog when the page is paused, so it does not outlive the visible page.
		dismissProgressDialog();
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		SahDnsUnblockingFragmentSwipe.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View fragmentLayout = inflater.inflate(R.layout.sah_dns_unblocking_layout, container, false);
		// The dialog is shown before the status request, and the 459 reply dismisses it.
		showProgressDialog();
		dnsSwitch = (Switch) fragmentLayout.findViewById(R.id.switch1);
		
		int opcoId = VoxDynamicObject.getInstance().getOpco();
		// For this operator id, the default description is replaced with a different string
		// resource.
		if (opcoId == 3) {
			SaHTextView textView = (SaHTextView) fragmentLayout.findViewById(R.id.sah_dns_text);
			textView.setText(getString(R.string.settings_section_dns_unblock_descr_label));
		}
		
		setupSwitchListener();
		voxClient = VoxClient.getInstance();
		
		if (voxClient != null) {
			voxClient.requestDnsBlockingStatus(handler);
		} else {
			// Without a client, the empty 459 message still dismisses the dialog.
			handler.sendEmptyMessage(459);
		}
		
		return fragmentLayout;
	}
	
	private void setupSwitchListener() {
		if (dnsSwitch != null) {
			dnsSwitch.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							// Returning true consumes every touch, so the value read here is the
							// switch's current state from before any toggle.
							dnsEnabled = dnsSwitch.isChecked();
							// Sends "1" when the switch reads checked and "0" otherwise.
							sendDnsSetting(true == dnsEnabled ? "1" : "0");
							break;
					}
					return true;
				}
			});
		}
	}
	
	private void sendDnsSetting(String value) {
		showProgressDialog();
		if (voxClient != null) {
			
			voxClient.setDnsBlockingStatus(handler, value);
		} else {
			// Without a client, the 460 message has a null object, so only the dialog is dismissed
			// and the flag is flipped.
			handler.sendEmptyMessage(460);
		}
		
	}
	
	public static void dismissProgressDialog() {
		SahLog.debug("SahDnsUnblockingFrag", "--------------- dismissDialog");
		// With no activity attached yet, nothing is looked up and progressDialog keeps its value.
		if (activity != null) {
			Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager()
			        .findFragmentByTag("DIALOG_DNS_UNBLOCKING");
			if (fragment != null) {
				((DialogFragment) fragment).dismiss();
			}
			progressDialog = null;
		}
	}
	
	private static void showProgressDialog() {
		SahLog.debug("SahDnsUnblockingFrag", "--------------- showProgressDialog");
		// The null check limits the shared dialog to one at a time across all instances. It casts
		// activity to FragmentActivity to reach the support fragment manager.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
			progressDialog.show(fm, "DIALOG_DNS_UNBLOCKING");
		}
	}
	
	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.settings_section_dns_unblocking_label);
	}
	
	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}
	
	@Override
	public int getMenuResId() {
		return 0;
	}
}
