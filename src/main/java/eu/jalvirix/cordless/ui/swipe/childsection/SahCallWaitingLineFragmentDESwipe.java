/*
 * Shows a list of voice profile lines, each with a call-waiting switch, and flips a line's
 * call-waiting setting on the gateway when its switch is tapped. onCreateView takes the line list
 * from the application object and binds it through VoiceProfileLineAdapter. A tap opens a progress
 * dialog and starts SetCallWaitingTask, which writes the opposite of the line's cached flag
 * through VoxClient and flips that flag only if the write succeeds. onPostExecute closes the
 * dialog by its "DIALOG" tag and invalidates the adapter, so each switch is redrawn from the
 * cached flag. The activity set in onAttach must be present before onCreateView and the dialog
 * helpers run.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoiceProfileLine;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;

public class SahCallWaitingLineFragmentDESwipe extends BaseFragment {
	public static String logTag = "SahCallWaitingLineFragmentDESwipe";
	public static String TAG = logTag;

	private VoxClient voxClient = null;
	private SipDevice sipDevice = null;
	private FragmentActivity activity;
	private VoxPreferences voxPreferences = null;
	private ArrayList<VoiceProfileLine> voiceProfileLines;
	private ListView listView = null;
	private VoiceProfileLineAdapter adapter;
	private SahFragmentProgressDialogSwipe progressDialog;
	@Override
	public void onAttach(Activity activity) {
		// The cast needs a FragmentActivity host, or it throws ClassCastException; the reference
		// is kept for the preferences, the adapter and the fragment manager used by both dialog
		// helpers.
		this.activity = (FragmentActivity) activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_call_waiting_line_layout_de, container, false);

		voxPreferences = new VoxPreferences(activity);
		voxClient = VoxClient.getInstance();
		sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();
		// The adapter is built on this list, and SetCallWaitingTask updates flags on the same
		// VoiceProfileLine objects it hands out.
		voiceProfileLines = CordlessApplication.getInstance().getVoiceProfileLines();

		initListView(view);

		adapter = new VoiceProfileLineAdapter(activity, android.R.id.list, voiceProfileLines);
		listView.setAdapter(adapter);

		return view;
	}

	private void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.call_waiting_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public String getTitle() {
		return getString(R.string.settings_section_call_waiting_title);
	}
	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}
	@Override
	public int getMenuResId() {
		return 0;
	}
	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	private class VoiceProfileLineAdapter extends ArrayAdapter<VoiceProfileLine> {

		private Context context;
		private ArrayList<VoiceProfileLine> lines;

		public VoiceProfileLineAdapter(Context context, int textViewResourceId, ArrayList<VoiceProfileLine> lines) {
			super(context, textViewResourceId, lines);
			this.context = context;
			this.lines = lines;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Final so the click listener below captures the line for this position.
			final VoiceProfileLine line = getItem(position);
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.sah_call_waiting_line_item, parent, false);
				holder = new ViewHolder();

				holder.text = (SaHTextView) convertView.findViewById(R.id.call_waiting_line_text);
				holder.switchView = (Switch) convertView.findViewById(R.id.call_waiting_line_switch);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is replaced on every bind, so a recycled row sends its tap to the line
			// it currently shows, not to the line it was first inflated for.
			holder.switchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog();
					new SetCallWaitingTask().execute(line);
				}
			});


			// The checked state comes from the cached flag, not from the switch; after a tap the
			// switch keeps its toggled look until onPostExecute invalidates the list and it is set
			// from the flag again.
			holder.switchView.setChecked(line.getCallWaitingEnable());
			holder.text.setText(line.getName());

			return convertView;
		}

	}

	private class ViewHolder {
		public SaHTextView text;
		public Switch switchView;
	}

	private class SetCallWaitingTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {

			VoiceProfileLine line = (VoiceProfileLine) params[0];

			// Sends the inverse of the cached flag as text: a line cached as enabled (true) is
			// sent "0", a disabled one "1".
			String newState = line.getCallWaitingEnable() ? "0" : "1";
			// For a line with instance number 2 this gives
			// "...VoiceProfile.2.Line.1.CallingFeatures.CallWaitingEnable"; the Line index is
			// always 1.
			String param = "InternetGatewayDevice.Services.VoiceService.1.VoiceProfile." + line.getInstanceNumber() + ".Line.1.CallingFeatures.CallWaitingEnable";

			// The cached flag changes only when the write reports success, so after a failure the
			// redrawn switch returns to its old state.
			if (voxClient.setParameterWithRetry(param, newState)) {
				line.setCallWaitingEnable(!line.getCallWaitingEnable());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			dismissProgressDialog();
			// Sends every visible row through getView again, which resets each switch from its
			// line's flag.
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Finds the dialog through the fragment manager by the same "DIALOG" tag used in
	 * showProgressDialog, then clears the field so a later tap can show a new one; nothing happens
	 * without an activity.
	 */
	private void dismissProgressDialog() {
		if (activity!=null) {
			SahLog.debug(logTag, "--------------- dismissDialog");

			Fragment progress = activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (progress != null) {
				((DialogFragment) progress).dismiss();
			}
			progressDialog = null;
		}
	}

	private void showProgressDialog() {
		SahLog.debug(logTag, "--------------- showProgressDialog");
		// Only the dialog is guarded here; each tap still starts its own SetCallWaitingTask.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.show(activity.getSupportFragmentManager(), "DIALOG");
		}
	}
}
