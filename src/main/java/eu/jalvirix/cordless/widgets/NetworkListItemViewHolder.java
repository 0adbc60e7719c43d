/*
 * Caches the child views of one row in the network list, so an adapter can find them once per row
 * and reuse them. The constructor decides the row kind from the inflated view. If the view has no
 * section_item child, it is treated as a section header and only the title and icon are filled.
 * Otherwise the remove, icon, boost, wifi, history, device and app-client groups are filled, and
 * the two header fields stay null. Callers must know which kind of row they hold before touching a
 * field, since the other kind's fields are null.
 */
package eu.jalvirix.cordless.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.widgets.BoostLayout;
import eu.jalvirix.cordless.utils.SaHTextView;

public class NetworkListItemViewHolder {
	public int itemFlags;

	public SaHTextView sectionTitle;
	public ImageView sectionIcon;

	public LinearLayout removeLayout;
	public ImageView removeImage;
	public RelativeLayout confirmRemoveLayout;
	public SaHTextView confirmRemoveButton;
	public SaHTextView confirmRemoveText;

	public RelativeLayout iconLayout;
	public ImageView iconImage;
	public SaHTextView youLayout;
	public RelativeLayout newLayout;

	public BoostLayout boostLayout;
	public SaHTextView boostLabel;

	public LinearLayout wifiInfoLayout;
	public ImageView wifiStrengthImage;
	public SaHTextView newRed, ghzText, vendorText;

	public RelativeLayout historyInfoLayout;
	public SaHTextView historyLastSeen, historyStatus, newRed2;

	public RelativeLayout deviceLayout;
	public SaHTextView hostNameText, sipInternalNumberText;

	public RelativeLayout appClientInfoLayout;
	public SaHTextView appClientDeviceVendor, appClientConnectedStatus;

	public NetworkListItemViewHolder(View convertView) {
		// The presence of this child is the only test that tells a full network row from a section
		// header.
		RelativeLayout itemView = (RelativeLayout) convertView
				.findViewById(R.id.section_item);

		// Header row: every row field below stays null.
		if (itemView == null) {
			sectionTitle = (SaHTextView) convertView
					.findViewById(R.id.section_title);
			sectionIcon = (ImageView) convertView
					.findViewById(R.id.section_icon);
		} else {
			removeLayout = (LinearLayout) itemView
					.findViewById(R.id.remove_layout);
			// Nested lookups search inside the parent group just found. Each group must exist in
			// the row layout, or the next call throws a NullPointerException.
			removeImage = (ImageView) removeLayout
					.findViewById(R.id.remove_image);
			confirmRemoveLayout = (RelativeLayout) itemView
					.findViewById(R.id.confirm_remove_layout);
			confirmRemoveButton = (SaHTextView) confirmRemoveLayout
					.findViewById(R.id.confirm_remove_button);
			confirmRemoveText = (SaHTextView) confirmRemoveLayout
					.findViewById(R.id.confirm_remove_text);
			// The confirmation text is fixed once here, not per bind, so every recycled row shows
			// the same remove prompt.
			confirmRemoveText
					.setText(R.string.my_network_section_remove_text);

			iconLayout = (RelativeLayout) itemView
					.findViewById(R.id.icon_layout);
			iconImage = (ImageView) iconLayout.findViewById(R.id.icon_image);
			// Looked up as a SaHTextView, not a layout, despite the field name.
			youLayout = (SaHTextView) iconLayout.findViewById(R.id.you_layout);
			newLayout = (RelativeLayout) iconLayout
					.findViewById(R.id.new_layout);

			boostLayout = (BoostLayout) itemView
					.findViewById(R.id.boost_layout);
			boostLabel = (SaHTextView) boostLayout
					.findViewById(R.id.boost_label);

			wifiInfoLayout = (LinearLayout) itemView
					.findViewById(R.id.wifi_info_layout);
			wifiStrengthImage = (ImageView) wifiInfoLayout
					.findViewById(R.id.wifi_strength_img);
			newRed = (SaHTextView) wifiInfoLayout.findViewById(R.id.new_red);
			ghzText = (SaHTextView) wifiInfoLayout
					.findViewById(R.id.ghz_textView);
			vendorText = (SaHTextView) wifiInfoLayout
					.findViewById(R.id.vendor_textView);

			historyInfoLayout = (RelativeLayout) itemView
					.findViewById(R.id.history_info_layout);
			historyLastSeen = (SaHTextView) historyInfoLayout
					.findViewById(R.id.history_lastseen);
			historyStatus = (SaHTextView) historyInfoLayout
					.findViewById(R.id.history_status);
			newRed2 = (SaHTextView) historyInfoLayout
					.findViewById(R.id.new_red2);

			deviceLayout = (RelativeLayout) itemView
					.findViewById(R.id.device_layout);
			hostNameText = (SaHTextView) deviceLayout
					.findViewById(R.id.host_name_textView);
			sipInternalNumberText = (SaHTextView) deviceLayout
					.findViewById(R.id.sip_internal_number_text);

			appClientInfoLayout = (RelativeLayout) itemView
					.findViewById(R.id.app_client_info_layout);
			appClientDeviceVendor = (SaHTextView) appClientInfoLayout
					.findViewById(R.id.app_client_device_vendor);
			appClientConnectedStatus = (SaHTextView) appClientInfoLayout
					.findViewById(R.id.app_client_connected_status);
		}

	}

}
