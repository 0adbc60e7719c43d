/*
 * Lists the vox stations held in the application's VoxElementList and lets the user delete a
 * station or switch to another one. StationAdapter reads rows straight from that shared list and
 * redraws them through notifyDataSetChanged when edit mode, the row marked for deletion or the
 * list itself changes. Tapping a non-preferred row outside edit mode records selectedIndex and
 * opens a confirmation dialog. Once the change is confirmed, confirmOperation copies that station
 * into VoxPreferences and then either restarts authentication on the current device or
 * disconnects. Edit mode is switched on and off from the action bar menu, and the action button
 * also leaves it.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.LoadingView;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxElement;
import eu.jalvirix.cordless.vox.VoxElementList;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahManageStationFragmentSwipe extends BaseFragment {

	public static final String TAG = SahManageStationFragmentSwipe.class
			.getSimpleName();

	private ListView stationList = null;
	private StationAdapter adapter = null;
	/**
	 * Edit mode reveals the delete controls and swaps the menu between edit and done.
	 */
	private boolean editMode = false;
	private VoxPreferences prefs = null;
	/**
	 * Row tapped to switch station, held until confirmOperation uses it; -1 means no row is
	 * pending.
	 */
	private int selectedIndex = -1;
	private VoxElementList elementList = null;
	/**
	 * The inflated root view, which hosts the loading indicator.
	 */
	private LinearLayout rootLayout;
	private LoadingView loadingView;
	private FragmentActivity hostActivity;

	@Override
	public void onAttach(Activity activity) {
		SahLog.info(TAG, "onAttach");
		hostActivity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.sah_manage_stations, container,
				false);

		bindViews(layout); // bind the views to their aliases

		// get the element list from the application
		CordlessApplication application = CordlessApplication.getInstance();
		elementList = application.getVoxElementList();
		// Built after elementList is fetched, because the adapter's getCount and getView read that
		// field.
		adapter = new StationAdapter(hostActivity, this);
		stationList.setAdapter(adapter);
		prefs = new VoxPreferences(hostActivity);

		// Kept as a LinearLayout so showLoading can add the full-size loading view to it.
		rootLayout = (LinearLayout) layout;

		return layout;
	}

	/**
	 * Binds views to their aliases
	 */
	private void bindViews(View layout) {
		stationList = (ListView) layout.findViewById(R.id.station_list);
	}

	@Override
	public String getTitle() {
		return getString(R.string.settings_section_manage_stations);
	}

	/**
	 * Used as the action button handler: in edit mode it leaves edit mode, otherwise it runs the
	 * activity's back behaviour; it returns true in both cases.
	 */
	@Override
	public boolean isActionButtonEnabled() {
		// leaves the edit mode if active, otherwise goes back
		if (editMode) {
			editMode = false;
			setEditMode(false);
		} else {
			hostActivity.onBackPressed();
		}
		return true;
	}

	@Override
	public int getActionBarMenuBtnType() {
		// manages display of appropriate menu item in action bar depending on
		// edit mode
		SahLog.debug(TAG, "getActionBarMenuBtnType");
		return editMode ? 2 : 1;
	}

	@Override
	public int getMenuResId() {
		// returns the menu to be displayed in the form of simple edit
		// menu/simple done menu depending on edit mode
		return editMode ? R.menu.simple_done_menu : R.menu.simple_edit_menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SahLog.debug(TAG, "onMenuItemClicked");
		int id = item.getItemId();
		// set editMode depending on item clicked (edit/done)
		if (id == R.id.menu_item_edit) {
			SahLog.info(TAG, "edit menu item clicked ");
			// set edit mode and change adapter accordingly
			setEditMode(true);
		} else if (id == R.id.menu_item_done) {
			SahLog.info(TAG, "done menu item clicked ");
			setEditMode(false);
		}
		return true;
	}

	/**
	 * sets the edit mode & acts on the list & action bar accordingly
	 * 
	 * @param truth
	 *            true to enable editing
	 */
	private void setEditMode(boolean truth) {
		// The adapter keeps its own editing flag, so both flags change together here before the
		// menu is refreshed.
		editMode = truth;
		if (editMode) {
			adapter.enableEditing();
		} else {
			adapter.disableEditing();
		}
		// refresh the action bar menu
		requestActionBarMenuType();
		requestActionBarMenuResId();
	}

	/**
	 * Reads rows from the fragment's elementList instead of the ArrayAdapter's own storage;
	 * getCount, getItem and getView all go through elementList. getView inflates each row itself,
	 * so the superclass is given resource 0.
	 */
	private class StationAdapter extends ArrayAdapter {
		private LayoutInflater inflater;
		/**
		 * Adapter-side copy of edit mode, changed through enableEditing and disableEditing.
		 */
		private boolean editing = false;
		/**
		 * Position whose delete button is revealed, or -1 when there is none; only one row at a
		 * time can show it.
		 */
		private int selectedRow = -1;

		public StationAdapter(Context context,
				SahManageStationFragmentSwipe fragment) {
			super(context, 0);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SahLog.info(TAG, "gewView");
			StationViewHolder viewHolder;
			// A recycled row keeps its StationViewHolder in the view tag, so its child views are
			// looked up only once. Both helpers below run on every call, because a recycled view
			// may now show a different position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.sah_manage_stations_list_item, parent, false);
				viewHolder = new StationViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StationViewHolder) convertView.getTag();
			}
			// set the visibility of the delete controls and preferred tag
			updateRowVisibility(viewHolder, position);
			// set the info like ssid, acces point
			bindStationRow(viewHolder, position);

			return convertView;
		}

		private void bindStationRow(final StationViewHolder viewHolder,
				final int position) {
			VoxElement element = elementList.getElement(position);
			// Model 3 selects one icon and name, and every other model selects the other pair; the
			// click listener uses the same test to pick the dialog's station name.
			if (element.getModel() == 3) {
				viewHolder.stationImage
						.setImageResource(R.drawable.list_iconbox_station25);
				viewHolder.nameText
						.setText(getString(R.string.settings_section_multivox_station_3));
			} else {
				viewHolder.stationImage
						.setImageResource(R.drawable.list_iconbox_station2);
				viewHolder.nameText
						.setText(getString(R.string.settings_section_multivox_station_2));
			}
			viewHolder.ssidText.setText("SSID: " + element.getSSID());
			// bind listeners
			bindRowListeners(viewHolder, position, element);
		}

		private void bindRowListeners(final StationViewHolder viewHolder,
				final int position, final VoxElement element) {
			// change station
			viewHolder.stationLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Ignored for the preferred station and while editing. selectedIndex is kept
					// for confirmOperation.
					if (!element.getIsPreferredVox() && !editing) {
						selectedIndex = position;
						// retrieve station name and ssid and create dialog
						String name;
						if (element.getModel() == 3) {
							name = getString(R.string.settings_section_multivox_station_3);
						} else {
							name = getString(R.string.settings_section_multivox_station_2);
						}
						// change station confirm dialog
						String message = name + "%" + element.getSSID() + "%"
								+ element.getSerialNumber();
						// The message is the name, SSID and serial number joined by %, and 47 is
						// passed as the dialog's id.
						SahCustomFragmentDialogSwipe changeStationDlg = SahCustomFragmentDialogSwipe
								.newInstanceWithMessage(
										47,
										R.string.settings_section_multivox_change_station,
										message);
						changeStationDlg.show(hostActivity
								.getSupportFragmentManager(),
								"CHANGE_STATION_DLG");
					}
				}
			});

			// delete station
			viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// First step of deleting: marks this row, and the redraw swaps its delete icon
					// for the delete button.
					selectedRow = position;
					notifyDataSetChanged();
				}
			});

			// delete button
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Second step: removes the element from the shared list immediately and clears
					// the mark. The redraw then shifts every later row up one position.
					elementList.removeElement(position);
					selectedRow = -1;
					notifyDataSetChanged();
				}
			});
		}

		private void updateRowVisibility(final StationViewHolder viewHolder,
				final int position) {
			// hide or show "preferred station" label
			VoxElement element = elementList.getElement(position);
			// The preferred station never shows delete controls, so it cannot be removed from this
			// screen.
			if (element.getIsPreferredVox()) {
				viewHolder.preferredLabel.setVisibility(View.VISIBLE);
				viewHolder.deleteIcon.setVisibility(View.GONE);
				viewHolder.deleteButton.setVisibility(View.GONE);
			} else {
				viewHolder.preferredLabel.setVisibility(View.GONE);
				if (editing) {
					if (selectedRow == position) {
						viewHolder.deleteIcon.setVisibility(View.GONE);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					} else {
						viewHolder.deleteIcon.setVisibility(View.VISIBLE);
						viewHolder.deleteButton.setVisibility(View.GONE);
					}
				} else {
					viewHolder.deleteIcon.setVisibility(View.GONE);
					viewHolder.deleteButton.setVisibility(View.GONE);
					// Drawing a row outside edit mode forgets the marked row, so re-entering edit
					// mode shows only delete icons.
					selectedRow = -1;
				}
			}
		}

		@Override
		public int getCount() {
			return elementList.size();
		}

		public VoxElement getElement(int position) {
			return elementList.getElement(position);
		}

		@Override
		public Object getItem(int position) {
			return getElement(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public void enableEditing() {
			editing = true;
			notifyDataSetChanged();
		}

		public void disableEditing() {
			editing = false;
			notifyDataSetChanged();
		}
	}

	private class StationViewHolder {
		public SaHTextView ssidText, nameText, preferredLabel;
		public ImageView stationImage;
		public LinearLayout stationLayout;
		public ImageButton deleteIcon;
		public Button deleteButton;

		public StationViewHolder(View base) {
			ssidText = (SaHTextView) base.findViewById(R.id.ssid);
			nameText = (SaHTextView) base.findViewById(R.id.name);
			stationImage = (ImageView) base.findViewById(R.id.image_station);
			stationLayout = (LinearLayout) base
					.findViewById(R.id.station_layout);
			preferredLabel = (SaHTextView) base
					.findViewById(R.id.preferred_layout);
			deleteIcon = (ImageButton) base.findViewById(R.id.delete);
			deleteButton = (Button) base.findViewById(R.id.delete_button);
		}
	}

	/**
	 * Invoked when change station is confirmed from settings
	 */
	public void confirmOperation() {
		// Does nothing unless a row has been tapped since the last confirmation.
		if (selectedIndex != -1) {
			CordlessApplication app = CordlessApplication.getInstance();
			VoxElement element = elementList.getElement(selectedIndex);
			showLoading();
			// Copies each setting of the chosen station into the preferences; both branches below
			// then commit them.
			prefs.setVoxModel(element.getModel());
			prefs.setVoxSsid(element.getSSID());
			prefs.setLinkAccount(element.getLinkAccount());
			prefs.setDnsAlias(element.getDnsAlias());
			prefs.setTocObject(element.getTOC());
			prefs.setVoxSerialNumber(element.getSerialNumber());
			prefs.setIsFonAvailable(element.getIsFonAvailable());
			prefs.setSafeNetworkEnabled(element.getIsSafeNetworkEnabled());
			VoxClient vox = VoxClient.getInstance();
			if (vox != null) {
				// A new VoxDynamicObject is set only when a VoxClient exists; otherwise the
				// previous instance stays in place.
				VoxDynamicObject.setInstance(vox.createDynamicObject(hostActivity));
			}
			// mark the selected vox as the preferred one
			elementList.selectPreferredVox(element.getSerialNumber());
			// if the selected vox is the current one restart the
			// authentication, otherwise disconnect
			if (CordlessApplication.getInstance() != null
					&& app.getCurrentSerialNumber().equals(
							element.getSerialNumber())) {
				// Same device: the loading view stays up until the host calls refreshStatus. The
				// broadcast is limited to this app's package and carries flags to skip the serial
				// number and local checks.
				prefs.commit();
				new PNSManager(getActivity()).sendKeepAlive(element
						.getSerialNumber());
				Intent intent = new Intent("eu.jalvirix.cordless.startauthentication");
				intent.putExtra("eu.jalvirix.cordless.SKIP_SERIAL_NUMBER",
						true);
				intent.putExtra("eu.jalvirix.cordless.SKIP_CHECK_LOCAL", true);
				intent.setPackage(hostActivity.getPackageName());
				hostActivity.sendBroadcast(intent);
				selectedIndex = -1;
				adapter.notifyDataSetChanged();
			} else {
				// Different device: the loading view is removed at once, the app is marked
				// disconnected and unpaired, and a local broadcast tells other fragments to update
				// their status icon.
				prefs.commit();
				hideLoading();
				Util.setDisconnected(hostActivity);
				CordlessApplication.getInstance().setUnpairStatus(true);
				selectedIndex = -1;
				adapter.notifyDataSetChanged();
				// Notify update to other fragments
				app.getLocalBroadcastManager().sendBroadcast(
						new Intent("eu.jalvirix.cordless.action.AUTH_UPDATE_STATUS_ICON"));
			}
		}
	}

	/**
	 * shows the loading indicator
	 */
	protected void showLoading() {
		// The loading view is created once and reused, and it is added only when not already
		// attached, so repeated calls never add it twice.
		if (loadingView == null) {
			loadingView = new LoadingView(hostActivity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			loadingView.setLayoutParams(layoutParams);
		}
		if (loadingView.getParent() == null) {
			rootLayout.addView(loadingView);
		}
	}

	/**
	 * Called by the host when the authentication status changes: ends the loading left up by
	 * confirmOperation.
	 */
	public void refreshStatus() {
		hideLoading();
	}

	/**
	 * hides the loading indicator
	 */
	public void hideLoading() {
		// Does nothing when the loading view was never created or is already detached.
		if (loadingView != null && loadingView.getParent() != null) {
			rootLayout.removeView(loadingView);
		}
	}

	@Override
	public void onResume() {
		// Redraws the rows from elementList on every resume; adapter is still null if no view has
		// been created yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean canHandleActionButton() {
		boolean canHandle = false;
		// In edit mode the action button only leaves edit mode and reports false; otherwise the
		// base class decides.
		if (editMode) {
			setEditMode(false);
		} else {
			canHandle = super.canHandleActionButton();
		}
		return canHandle;
	}

}
