/*
 * Feeds a navigation drawer list. Position 0 is a header row that shows the device image, network
 * SSID and connection status, and every other position is a menu row built from a
 * SahNavDrawerItem. getView casts the context to the listener interface, then createItemView
 * inflates or reuses a row by view type and hands it to bindFirstItem or bindItem. The selected
 * position and the connection state live in the CordlessApplication singleton, so each bind
 * redraws rows from that shared state and setSelectedPosition triggers a rebind. Tapping the
 * header's status area turns the current connection status into either a fullscreen dialog or a
 * call on the hosting activity.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.FonWrapper;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Tuple2;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.ArrayList;

/**
 * Adapter class for the navigation drawer list (menu)
 * 
 */
public class SahNavDrawerListAdapter extends BaseAdapter {

	/**
	 * Tag passed to every SahLog call in this adapter.
	 */
	private String logTag = "SahNavDrawerListAdapter";

	private Context context;
	/**
	 * Backing list rendered by the adapter: position n shows element n, including the header at
	 * position 0, and getlist hands out this same list object.
	 */
	private ArrayList<SahNavDrawerItem> navDrawerItems;

	/**
	 * Assigned in bindConnectionStatusInfo from the header row before updateVoxImage draws into
	 * it, so updateVoxImage needs a header to have been bound first.
	 */
	private ImageView voxImage = null;
	private SahNavDrawerListAdapter.OnSahDrawerCallBackListener callbackListener;

	/**
	 * Preferences singleton fetched once in the constructor; supplies the SSID, model and color
	 * shown in the header.
	 */
	private VoxPreferences voxPreferences;

	public SahNavDrawerListAdapter(Context context,
			ArrayList<SahNavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		voxPreferences = VoxPreferences.getInstance(context);
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = true;
		long itemId = getItemId(position);
		// While the application reports a failed connection, rows whose item id is 2, 3, 5, 7 or 8
		// are disabled. Ids are matched, not positions, so reordering the list keeps the same rows
		// disabled; bindItem also uses this result to gray them out.
		if (CordlessApplication.getInstance().isConnectionFailed()) {
			if (itemId == 3 || itemId == 5 || itemId == 7 || itemId == 2
					|| itemId == 8) {
				isEnabled = false;
			}
		}

		return isEnabled;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header (type 0) and all others are type 1. getViewTypeCount must stay
		// 2 so the ListView only recycles a row into a slot of the same type.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	/**
	 * Linear scan returning the index of the first item with the given id, or -1 when none
	 * matches; for example, ids [0, 4, 9] and id 9 give 2.
	 */
	public int getPositionById(int id) {
		int position = 0;
		for (SahNavDrawerItem navDrawerItem : navDrawerItems) {
			if (navDrawerItem.getId() == id) {
				return position;
			}
			position++;
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions do not throw here: they are logged and answered with the first
		// item's id, which still throws if the list is empty.
		try {
			return navDrawerItems.get(position).getId();
		} catch (IndexOutOfBoundsException exception) {
			SahLog.debug(logTag, "IndexOutOfBoundsException "
					+ exception.getMessage());
			return navDrawerItems.get(0).getId();
		}
	}

	public void setSelectedPosition(int position) {
		// The selection is stored in the application singleton rather than in the adapter, and
		// notifyDataSetChanged rebinds the visible rows so separators follow the new position.
		CordlessApplication.getInstance().setNavDrawerSelectedPos(position);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list, so callers that change it must call notifyDataSetChanged for
	 * the drawer to show the change.
	 */
	public ArrayList<SahNavDrawerItem> getlist() {
		return navDrawerItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must implement OnSahDrawerCallBackListener, or this cast throws
		// ClassCastException on the first bind.
		callbackListener = (OnSahDrawerCallBackListener) context;
		return createItemView(position, parent, layoutInflater, convertView);
	}

	private View createItemView(int position, ViewGroup parent,
			LayoutInflater layoutInflater, View convertView) {
		View itemView = null;
		try {

			int itemViewType = getItemViewType(position);
			// Only a missing row is inflated; a recycled convertView is reused as is and relies on
			// the view-type split to have the right layout.
			if (convertView == null) {

				if (itemViewType == 1) {
					// normal drawer items
					// used by menu items
					itemView = layoutInflater.inflate(
							R.layout.sah_drawer_list_item, null);
				} else {
					// the first line of the navigation drawer
					// only first line is inflated differently
					itemView = layoutInflater.inflate(
							R.layout.sah_first_drawer_list_item, parent, false);
					// The status-area click listener is attached once, when the header is
					// inflated, and recycled header views keep it.
					itemView.findViewById(R.id.connection_status_layout)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									handleConnectionStatusClick();
								}
							});
				}
			} else {
				itemView = convertView;
			}

			// Binding runs for both new and recycled rows, so every shown field is rewritten from
			// current data.
			if (itemViewType == 1) {
				bindItem(position, itemView);
			} else {
				bindFirstItem(itemView);
			}

		} catch (NullPointerException exception) {
			// On a null view or an out-of-range position, the row falls back to a freshly
			// inflated, unbound plain menu layout instead of passing the exception on.
			itemView = layoutInflater.inflate(R.layout.sah_drawer_list_item,
					null);
			SahLog.debug(logTag, "getView npe for position = " + position);
		} catch (IndexOutOfBoundsException exception) {
			itemView = layoutInflater.inflate(R.layout.sah_drawer_list_item,
					null);
			SahLog.debug(logTag, "getView npe for position = " + position);
		}
		return itemView;
	}

	private void handleConnectionStatusClick() {
		int connectionStatus = CordlessApplication.getInstance()
				.getConnectionStatus();
		SahLog.debug(logTag, "connection status = " + connectionStatus
				+ " app unpaired status = "
				+ CordlessApplication.getInstance().isUnpairStatus());
		// The dialog appears only when the resolved pair has both a message and a value other than
		// -1; every other outcome, including status 5, shows nothing here.
		Tuple2<String, Integer> result = resolveConnectionAction(connectionStatus);
		if (result.a != null && result.b != -1) {
			Util.showFullscreenDialog(context, result.a, result.b);
		}
	}

	private Tuple2<String, Integer> resolveConnectionAction(int connectionStatus) {
		Tuple2<String, Integer> result;
		// Status 0 may offer the WAN diagnostic, statuses 2 through 4 take their popup fields from
		// SahUtils, 5 hands control to the activity, and any other status yields the no-dialog
		// pair (null, -1).
		switch (connectionStatus) {
		case 0:
			result = getWanDiagnosticAction();
			break;
		case 2:
		case 3:
		case 4:
			result = SahUtils.getUnpairPopupFields(connectionStatus, true);
			break;
		case 5:
			result = openSwipeMainAction();
			break;
		default:
			result = new Tuple2<String, Integer>(null, -1);
		}
		return result;
	}

	private Tuple2<String, Integer> openSwipeMainAction() {
		((SahMainActSwipe) context).onUnpairedStatusClicked();
		return new Tuple2<>(null, -1);
	}

	private Tuple2<String, Integer> getWanDiagnosticAction() {
		String message = null;
		int value = -1;
		// Uses the same three-part test as the info icon in resolveConnectionStatusText: ADSL
		// down, WAN mode "ADSL" in any letter case, and not a corporate line. Only then are the
		// message and the value 3 set; otherwise (null, -1) suppresses the dialog.
		if (!CordlessApplication.getInstance().isAdslConnected()
				&& CordlessApplication.getInstance().getWanMode()
						.equalsIgnoreCase("ADSL")
				&& !CordlessApplication.getInstance().isCorporateLine()) {
			message = CordlessApplication
					.getInstance()
					.getResources()
					.getString(
							R.string.menu_online__goto_diagnostic);
			value = 3;
		}
		return new Tuple2<>(message, value);
	}

	private void bindFirstItem(View itemView) {
		SahLog.debug(logTag, "getView show Vodafone station icon");
		bindConnectionStatusInfo(itemView);
	}

	private void bindItem(int position, View itemView) {

		ImageView imgIcon = (ImageView) itemView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
		TextView txtCount = (TextView) itemView.findViewById(R.id.counter);
		View separator = itemView.findViewById(R.id.separator);

		// Views are looked up on every bind rather than cached in a holder.
		SahNavDrawerItem mItem = navDrawerItems.get(position);

		imgIcon.setImageResource(mItem.getIcon());
		txtTitle.setText(mItem.getTitle());

		// displaying count
		// check whether it set visible or not
		if (mItem.getCounterVisibility()) {
			// The counter shows only for items that allow it and have a positive count; a count of
			// 3 shows "3", while 0 or below hides it.
			int count = navDrawerItems.get(position).getCount();
			SahLog.verbose(logTag, "getView count = " + count);
			if (count > 0) {
				txtCount.setVisibility(View.VISIBLE);
				txtCount.setText(count + "");
			} else {
				txtCount.setVisibility(View.GONE);
			}
		} else {
			// hide the counter view
			txtCount.setVisibility(View.GONE);
		}

		// hide the separator of the selected item and the item below the
		// selected item
		if (position != CordlessApplication.getInstance()
				.getNavDrawerSelectedPos()
				&& position != CordlessApplication.getInstance()
						.getNavDrawerSelectedPos() + 1) {
			// Reached when the row is neither the selected one nor the one directly below it; with
			// selected position 3, rows 3 and 4 hide the separator and all others show it.
			separator.setVisibility(View.VISIBLE);
		} else {
			separator.setVisibility(View.GONE);
		}

		// Rows disabled by isEnabled get a dark gray title and an icon alpha of 75 out of 255.
		// Enabled rows are reset to white and full opacity, which matters for recycled views.
		if (isEnabled(position)) {
			txtTitle.setTextColor(Color.WHITE);
			imgIcon.setAlpha(255);
		} else {
			txtTitle.setTextColor(Color.DKGRAY);
			imgIcon.setAlpha(75);
		}
	}

	// -------------------------------------------------------------------
	// Vox image on the top of the drawer navigation
	// -------------------------------------------------------------------

	// set the connection status in left menu and also change the vox icon if
	// vox is changed
	private void bindConnectionStatusInfo(View itemView) {

		SahLog.debug(logTag, "setConnectionStatusInfo");

		voxImage = (ImageView) itemView.findViewById(R.id.vox_img);
		voxImage.setVisibility(View.VISIBLE);

		SaHTextView voxName = (SaHTextView) itemView
				.findViewById(R.id.network_name);
		// The name color and the indicator are reset first because a recycled header may still
		// carry remote-connection styling; resolveConnectionStatusText may restyle them
		// afterwards.
		voxName.setTextColor(context.getResources().getColor(R.color.white));
		ImageView fonIndicatorImg = (ImageView) itemView
				.findViewById(R.id.network_name_fon_indicator);
		fonIndicatorImg.setVisibility(View.GONE);

		// Must follow the voxImage assignment above, since updateVoxImage draws into that field.
		updateVoxImage();

		SaHTextView connectionStatus = (SaHTextView) itemView
				.findViewById(R.id.connection_status);

		String connStatus = resolveConnectionStatusText(itemView, voxName,
				fonIndicatorImg);

		// set main menu screen connection status button background depending on the status
		if (connStatus.equals(context
				.getString(R.string.main_menu_offline_label))) {
			// Only status 4 produces the offline label, so it alone gets the offline background
			// with white text. Every other status, including the "Not available" fallback, gets
			// the connected background with black text.
			itemView.findViewById(R.id.connection_status).setBackgroundResource(
					R.drawable.offline_status_btn);
			((SaHTextView) itemView.findViewById(R.id.connection_status))
					.setTextColor(Color.WHITE);
		} else {
			itemView.findViewById(R.id.connection_status).setBackgroundResource(
					R.drawable.connected_status_btn);
			((SaHTextView) itemView.findViewById(R.id.connection_status))
					.setTextColor(Color.BLACK);
		}
		connectionStatus.setText(connStatus);
		// The SSID is read from preferences on every bind.
		voxName.setText(voxPreferences.getVoxSsid());

	}

	private String resolveConnectionStatusText(View itemView,
			SaHTextView voxName, ImageView fonIndicatorImg) {
		String connStatus;
		// Status 0 always shows the online label and differs only in the info icon; 2 and 3 show
		// the remote label; 4 shows offline; any other value shows the literal "Not available"
		// with no icon.
		switch (CordlessApplication.getInstance().getConnectionStatus()) {
		case 0:
			SahLog.debug(logTag, "CONNECTION_VOX");

			// show the info icon only if the DSL is down. On a corporate
			// line there is never DSL, so no icon is shown
			SahLog.debug(logTag, "set online");
			if (!CordlessApplication.getInstance().isAdslConnected()
					&& CordlessApplication.getInstance().getWanMode()
							.equalsIgnoreCase("ADSL")
					&& !CordlessApplication.getInstance().isCorporateLine()) {
				connStatus = context.getResources().getString(
						R.string.main_menu_online_label);
				itemView.findViewById(R.id.i_img).setVisibility(View.VISIBLE);

			} else {
				// dsl is up or there is no dsl (corporate line)
				connStatus = context.getResources().getString(
						R.string.main_menu_online_label);
				itemView.findViewById(R.id.i_img).setVisibility(View.GONE);
			}
			break;
		case 2:
		case 3:
			SahLog.debug(logTag, "CONN REMOTE");
			connStatus = context.getResources().getString(
					R.string.main_menu_remotely_connected_label);
			// In remote mode the info icon is shown only when the device is also available
			// locally.
			itemView.findViewById(R.id.i_img).setVisibility(
					CordlessApplication.getInstance().isVoxLocallyAvailable() ? View.VISIBLE
							: View.GONE);
			// When FonWrapper reports availability, the name turns cyan and the indicator is
			// shown; the else branch restores both defaults explicitly.
			if (FonWrapper.isAvailable(context)) {
				voxName.setTextColor(context.getResources().getColor(
						R.color.vodafone_cyan));
				fonIndicatorImg.setVisibility(View.VISIBLE);
			} else {
				voxName.setTextColor(context.getResources().getColor(
						R.color.white));
				fonIndicatorImg.setVisibility(View.GONE);
			}
			break;
		case 4:
			SahLog.debug(logTag, "set offline");
			connStatus = context.getResources().getString(
					R.string.main_menu_offline_label);
			itemView.findViewById(R.id.i_img).setVisibility(View.VISIBLE);
			break;
		default:
			connStatus = "Not available";
			itemView.findViewById(R.id.i_img).setVisibility(View.GONE);
			break;
		}
		return connStatus;
	}

	private void updateVoxImage() {
		int currentVox;

		// try reading the model value from shared preferences; on failure
		// try reading it again. if it is not a known model use the one from
		// VoxDynamicObject
		try {
			// A failure on the first read is retried once, and an exception from the retry
			// propagates to the caller.
			currentVox = voxPreferences.getVoxModel();
		} catch (Exception excp) {
			currentVox = voxPreferences.getVoxModel();
		}

		// Only models 2 and 3 are taken from preferences. Any other stored value is replaced by
		// VoxDynamicObject's model, which the switch below may still send to the default branch.
		if (currentVox == 3 || currentVox == 2) {
			// known model stored in preferences; use it
		} else {
			// not a known model in preferences
			currentVox = VoxDynamicObject.getInstance().getModel();
		}

		switch (currentVox) {
		case 2:
			SahLog.debug(logTag, "Set vox image 1 5 in left menu");
			voxImage.setBackgroundResource(R.drawable.vox1_5);
			break;
		case 3:
			SahLog.debug(logTag, "Set vox image 2 5 in left menu");
			try {
				// Color 0 selects the white image and any other value the black one. Exceptions
				// while setting the image are logged and leave the previous background in place.
				if (voxPreferences.getVoxColor() == 0) {
					voxImage.setBackgroundResource(R.drawable.vox2_5_menu_white);
				} else {
					voxImage.setBackgroundResource(R.drawable.vox2_5_menu_black);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SahLog.error(
						logTag,
						"Probably not enough memory to change image\n"
								+ e.getMessage());
			}
			break;
		default: // fall back to the 2.5 image
			try {
				if (voxPreferences.getVoxColor() == 0) {
					voxImage.setBackgroundResource(R.drawable.vox2_5_menu_white);
				} else {
					voxImage.setBackgroundResource(R.drawable.vox2_5_menu_black);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SahLog.error(
						logTag,
						"Probably not enough memory to change image\n"
								+ e.getMessage());
			}
			SahLog.debug(logTag, "default set image 2 5");
			break;
		}
	}

	/**
	 * Empty interface whose only role here is the cast in getView, which the hosting context must
	 * satisfy.
	 */
	public interface OnSahDrawerCallBackListener {

	}

}
