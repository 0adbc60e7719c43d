/*
 * Manages the outgoing line list of the SIP device taken from the preferred gateway. Entry 0 is
 * shown as the preferred line, and the rest appear as alternatives in a ListView. Taps report an
 * outgoing-list index to the host activity through OnSahDefaultLineFragmentDESwipeCallbacks. A
 * menu item toggles the adapter's edit mode. In that mode one alternative can be selected and
 * deleted: a pruned copy of the list is written to the gateway in the background, and only on
 * success are the device, the stored preference and the adapter updated. An "add" footer is shown
 * only while there are more voice profile lines than outgoing lines.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

public class SahDefaultLineFragmentDESwipe extends BaseFragment implements OnClickListener {

	private VoxClient voxClient = null;
	private SipDevice sipDevice = null;
	private VoxPreferences voxPreferences = null;
	private SaHTextView preferredNameText;
	private ListView numberList;
	private View preferredLayout;
	private SahAlternativeLinesAdapter adapter;
	private ImageView preferredIcon;
	private FragmentActivity activity;
	private OnSahDefaultLineFragmentDESwipeCallbacks callbacks;

	private SahFragmentProgressDialogSwipe progressDialog;
	private View addNumberFooter;
	/**
	 * Copy of the outgoing list with the deleted entry removed. It stays pending until the server
	 * write succeeds and is then installed on sipDevice.
	 */
	ArrayList<Integer> pendingLines;

	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;

		try {
			// A host that does not implement the callback interface fails here at attach time
			// rather than on the first tap.
			callbacks = (OnSahDefaultLineFragmentDESwipeCallbacks) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentLayout = inflater.inflate(R.layout.sah_default_line_layout_de, container, false);

		voxPreferences = new VoxPreferences(activity);
		voxClient = VoxClient.getInstance();
		sipDevice = CordlessApplication.getSipDeviceFromPreferredVox();

		initViews(fragmentLayout);
		// Must run before refreshAddFooter, because that method returns early while the footer is
		// still null.
		populateLines();
		refreshAddFooter();
		return fragmentLayout;
	}

	private void initViews(View fragmentLayout) {
		preferredLayout = fragmentLayout.findViewById(R.id.preferred_number_layout);
		preferredNameText = (SaHTextView) preferredLayout.findViewById(R.id.preferred_number_name_txt);
		numberList = (ListView) fragmentLayout.findViewById(R.id.numberList);
		preferredIcon = (ImageView) fragmentLayout.findViewById(R.id.preferred_number_icon);
	}

	private void populateLines() {
		ArrayList<VoiceProfileLine> fullLineList = CordlessApplication.getInstance().getVoiceProfileLines();
		ArrayList<Integer> correctOutgoingLineList = sipDevice.getOutgoingLineList();
		ArrayList<VoiceProfileLine> alternativeLineList = new ArrayList<VoiceProfileLine>();

		// With an empty outgoing list, no adapter, footer or preferred click listener is created.
		// In that case adapter stays null, and the menu handlers guard against that.
		if (!correctOutgoingLineList.isEmpty()) {
			// the first outgoing line is the preferred one, the others are alternatives
			for (int i = 0; i < correctOutgoingLineList.size(); i++) {
				for (VoiceProfileLine item : fullLineList) {
					if (i == 0) {
						if (item.getInstanceNumber() == correctOutgoingLineList.get(i)) {
							preferredNameText.setText(item.getName());
							// Stops at the first match for the preferred slot. Alternative slots
							// do not break, so every profile line with a matching instance number
							// is added.
							break;
						}
					} else if (item.getInstanceNumber() == correctOutgoingLineList.get(i)) {
						alternativeLineList.add(item);
					}
				}
			}
			adapter = new SahAlternativeLinesAdapter(activity, android.R.id.list, alternativeLineList, false, -1);
			numberList.setAdapter(adapter);
			preferredLayout.setOnClickListener(this);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			addNumberFooter = inflater.inflate(R.layout.sah_add_alternative_number_item_de, null, false);
			addNumberFooter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the current size as the index one past the last entry. With 3
					// outgoing lines this reports 3, the slot a new line would take.
					callbacks.onNumberSelected(sipDevice.getOutgoingLineList().size());
				}
			});
			numberList.addFooterView(addNumberFooter);
		}

	}

	public void refreshAddFooter() {
		if (addNumberFooter == null) {
			return;
		}
		// Removing before the conditional add keeps the footer attached at most once. For example,
		// 4 profile lines against 3 outgoing lines shows it, while 3 against 3 hides it.
		numberList.removeFooterView(addNumberFooter);
		if (CordlessApplication.getInstance().getVoiceProfileLines().size() > sipDevice.getOutgoingLineList().size()) {
			numberList.addFooterView(addNumberFooter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preferred_number_layout:
			// While editing, taps on the preferred row are ignored so only alternatives can be
			// acted on.
			if (!adapter.editMode) {
				callbacks.onNumberSelected(0);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_default_line_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return R.menu.voice_services_default_line_de_edit_menu;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_item_default_line_edit);
		// The title reads "done" while editing and "edit" otherwise, matching the toggle in
		// onOptionsItemSelected.
		if (adapter != null && adapter.editMode) {
			item.setTitle(R.string.menu_item_done);
		} else {
			item.setTitle(R.string.phone_section_edit_label);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_default_line_edit && adapter != null) {
			// Entering or leaving edit mode hides or shows the preferred row's icon. Any selected
			// alternative is then cleared.
			adapter.editMode = !adapter.editMode;
			if (adapter.editMode) {
				preferredIcon.setVisibility(View.INVISIBLE);
			} else {
				preferredIcon.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			adapter.selectedPosition = -1;
		}
		// Returns false even after handling the edit item.
		return false;
	}

	private class ViewHolder {
		public LinearLayout layout;
		public TextView descriptionText;
		public ImageView selectIcon;
		public View deleteButton;
		public TextView nameText;
	}

	/**
	 * Renders the alternatives only; adapter position p corresponds to outgoing-list index p + 1.
	 */
	public class SahAlternativeLinesAdapter extends ArrayAdapter<VoiceProfileLine> {

		private boolean editMode;
		private int selectedPosition;

		public SahAlternativeLinesAdapter(Context context, int textViewResourceId, List<VoiceProfileLine> objects, boolean editMode,
				int selectedPosition) {
			super(context, textViewResourceId, objects);
			this.editMode = editMode;
			this.selectedPosition = selectedPosition;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Keeps the add footer in step with every data change, including removals after a
			// successful delete.
			refreshAddFooter();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled through a ViewHolder stored as the tag, so the findViewById
			// lookups happen once per inflated row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sah_alternative_number_item_de, parent, false);
				holder = new ViewHolder();
				holder.layout = (LinearLayout) convertView.findViewById(R.id.alternative_number_layout);
				holder.descriptionText = (SaHTextView) convertView.findViewById(R.id.alternative_number_description_text);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.alternative_number_select_icon);
				holder.deleteButton = convertView.findViewById(R.id.alternative_number_delete);
				holder.nameText = (SaHTextView) convertView.findViewById(R.id.alternative_number_name_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Numbering is 1-based: adapter position 0 is labelled with suffix 1.
			holder.descriptionText.setText(getContext().getString(R.string.settings_section_default_line_add_alternative_number) + " "
					+ (position + 1));

			holder.nameText.setText(adapter.getItem(position).getName());
			if (editMode) {

				// Only the selected row shows its delete button; the other rows show the delete
				// icon and act as selectors.
				if (position == selectedPosition) {
					holder.selectIcon.setVisibility(View.GONE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.nameText.setVisibility(View.GONE);
					holder.deleteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// position 0 of the outgoing line list is the preferred line
							deleteAlternativeNumber(position + 1);

						}
					});
				} else {
					holder.selectIcon.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.GONE);
					holder.nameText.setVisibility(View.VISIBLE);
					holder.selectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_delete));
					holder.layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Selecting a row redraws the list so that it swaps its icon for the
							// delete button.
							selectedPosition = position;
							adapter.notifyDataSetChanged();

						}
					});
				}
			} else {
				holder.selectIcon.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.nameText.setVisibility(View.VISIBLE);
				holder.selectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.lists_more));
				holder.layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same +1 shift as for deletion: the host receives the outgoing-list
						// index, not the adapter position.
						callbacks.onNumberSelected(position + 1);

					}
				});
			}

			return convertView;
		}

	}

	/**
	 * The host activity must implement this interface. The index is 0 for the preferred line, 1
	 * and up for alternatives, and the list size for the add footer.
	 */
	public interface OnSahDefaultLineFragmentDESwipeCallbacks {

		public void onNumberSelected(int selectedNumberIndex);

	}

	private void deleteAlternativeNumber(int deletedPosition) {

		// Works on a clone so sipDevice keeps its current list if the server write fails.
		pendingLines = (ArrayList<Integer>) sipDevice.getOutgoingLineList().clone();
		// The int argument selects the remove-by-index overload. For example, [2,5,1] with
		// deletedPosition 1 becomes [2,1].
		pendingLines.remove(deletedPosition);

		String correctLines = VoiceProfileLine.joinLineList(pendingLines);
		new AsyncDeleteAlternativeNumber().execute(correctLines);

	}

	public class AsyncDeleteAlternativeNumber extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work starts.
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			return deleteOnServer(arg0);

		}

		protected Boolean deleteOnServer(String... argLines) {
			// The parameter path is built from the device's instance number so that only this
			// device's outgoing list is overwritten.
			String path = "InternetGatewayDevice.Services.VoiceService.1.X_JUNGO_COM_SIPProxy." + "Device." + sipDevice.getInstanceNumber()
					+ ".OutgoingLineList";
			boolean deleteSucceeded = false;

			deleteSucceeded = voxClient.setParameterWithRetry(path, argLines[0]);
			if (deleteSucceeded) {
				// Local state is updated only after the gateway accepts the new list.
				sipDevice.setOutgoingLineList(pendingLines);
				CordlessApplication.setSipDeviceInPreferredVox(sipDevice);
			}
			return deleteSucceeded;
		}

		protected void onPostExecute(Boolean deleteSucceeded) {
			onDeleteResult(deleteSucceeded);

		}

		protected void onDeleteResult(Boolean deleteSucceeded) {
			if (deleteSucceeded) {
				// Removes the row at the adapter's current selectedPosition, which is the row
				// whose delete button was shown. The notify then refreshes the footer against the
				// shortened outgoing list.
				adapter.remove(adapter.getItem(adapter.selectedPosition));
				adapter.selectedPosition = -1;
				adapter.notifyDataSetChanged();
			}

			// The dialog is dismissed whether or not the delete succeeded.
			dismissProgressDialog();
		}
	}

	public void dismissProgressDialog() {
		if (activity != null) {
			SahLog.debug("SahDefLineFragDESwipe", "--------------- dismissDialog");
			// Found by the tag used in showProgressDialog rather than through the field, so the
			// dialog can be closed from the fragment manager's own record.
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
			if (fragment != null) {
				((DialogFragment) fragment).dismiss();
			}
			// Clearing the field lets the next showProgressDialog create a fresh dialog.
			progressDialog = null;
		}
	}

	private void showProgressDialog() {
		SahLog.debug("SahDefLineFragDESwipe", "--------------- showProgressDialog");
		// Prevents stacking a second dialog while one from this fragment is already shown.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			FragmentManager fm = activity.getSupportFragmentManager();
			progressDialog.show(fm, "DIALOG");
		}
	}

}
