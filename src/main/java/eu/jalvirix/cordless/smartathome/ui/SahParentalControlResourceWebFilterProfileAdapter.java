/*
 * Shows a web-filter profile list with one fixed menu row on top and the given items below it,
 * each drawn as a section header, an add row or a toggleable entry. Adapter position p maps to
 * item p - 1, which is why the count is the list size plus one and why every lookup subtracts one.
 * getView inflates a layout for each view type, keeps a holder as the row tag, and wires clicks to
 * this adapter. onClick then routes by view id to the registered listener or flips an entry's
 * category flag in place.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.async.SahEmazeWebFilterProfile;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.List;

public class SahParentalControlResourceWebFilterProfileAdapter extends
		ArrayAdapter<SahEmazeWebFilterProfile> implements
		View.OnClickListener {

	public interface ParentalControlResourceWebFilterProfileAdapterListener {
		public void onDefaultLayoutClicked();
		public void onRemoveLayoutClicked();
		public void onAddItemClicked(boolean isBlacklist, boolean isWhitelist);
	}
	
	private Context context;
	private LayoutInflater inflater;
	private ParentalControlResourceWebFilterProfileAdapterListener listener;

	private int count = 0;
	private List<SahEmazeWebFilterProfile> items;
	
	private Drawable checkIcon;
	
	private String whitelistLabel;
	private String blacklistLabel;

	public void setParentalControlResourceWebFilterProfileAdapterListener(
			ParentalControlResourceWebFilterProfileAdapterListener listener) {
		this.listener = listener;
	}

	public SahParentalControlResourceWebFilterProfileAdapter(Context context,
			int resource, List<SahEmazeWebFilterProfile> items) {
		super(context, resource, items);

		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

		// One extra row for the menu header at position 0; for example, five items give a count of
		// 6. The count is fixed here and does not follow later changes to the list.
		count = items.size() + 1;
		
		blacklistLabel = context.getString(R.string.safe_network_blacklist_label);
		whitelistLabel = context.getString(R.string.safe_network_whitelist_label);

		checkIcon = context.getResources().getDrawable(
				R.drawable.list_iconbox_check);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header, 1 a section, 2 an add row and 3 an ordinary entry, each read from
		// item p - 1. The four types let recycled views keep a matching layout.
		return position == 0 ? 0 : (getItem(position - 1).isSection() ? 1
				: (getItem(position - 1).isAdd() ? 2 : 3));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		
		SahEmazeWebFilterProfile profile = null;
		if(position > 0) {
			profile = getItem(position - 1);
		}

		ResourceProfileViewHolder holder; 
		if (convertView == null) {
			if (position == 0) {
				// The header gets no holder or tag; its two layouts route their clicks by id
				// instead.
				holder = null;
				resultView = inflater
						.inflate(
								R.layout.sah_safenet_resource_profile_list_menu_item,
								parent, false);
				RelativeLayout layout = (RelativeLayout) resultView.findViewById(R.id.defaultLayout);
				layout.setOnClickListener(this);
				layout = (RelativeLayout) resultView.findViewById(R.id.removeLayout);
				layout.setOnClickListener(this);
			} else if (profile.isSection()) {
				holder = new ResourceProfileViewHolder();
				resultView = inflater
						.inflate(
								R.layout.sah_safenet_parental_webfilter_profile_list_section,
								parent, false);

				TextView sectionView = (TextView) resultView
						.findViewById(R.id.section_header);
				holder.nameView = sectionView;
			} else if (profile.isAdd()) {
				holder = new ResourceProfileViewHolder();
				resultView = inflater.inflate(
						R.layout.sah_safenet_parental_webfilter_profile_add_item,
						parent, false);

				holder.nameView = (TextView) resultView.findViewById(R.id.name);

				holder.addLayout = (RelativeLayout) resultView
						.findViewById(R.id.addItemLayout);

				holder.addLayout.setOnClickListener(this);
			} else {
				holder = new ResourceProfileViewHolder();
				resultView = inflater
						.inflate(
								R.layout.sah_safenet_parental_webfilter_profile_list_item,
								parent, false);

				holder.nameView = (TextView) resultView.findViewById(R.id.name);

				holder.iconView = (ImageView) resultView
						.findViewById(R.id.image_profile);
				
				// For ordinary entries the whole row is clickable. onClick recognizes them because
				// they match none of the known ids, and it reads the holder from the row tag.
				resultView.setOnClickListener(this);
			}

			if(null != holder) {
				resultView.setTag(holder);
			} 
		} else {
			holder = (ResourceProfileViewHolder) convertView.getTag();
		}

		if (profile != null) {
			if (profile.isSection()) {
				// Section names "blacklist" and "whitelist" are replaced by their localized
				// labels; any other name leaves the view's text as it was.
				if(profile.getName().compareTo("blacklist") == 0) {
					holder.nameView.setText(blacklistLabel);
				} else if(profile.getName().compareTo("whitelist") == 0) {
					holder.nameView.setText(whitelistLabel);
				}
				SahLog.debug("SahParentContrProfAdap", "section name = " + holder.nameView.getText());
			} else if (profile.isAdd()) {
				// The list type is stored on the add layout so onClick can tell which list the add
				// targets.
				holder.addLayout.setTag(R.id.WEB_FILTER_ITEM_TYPE, profile.isWhiteList());

				holder.nameView.setText(profile.getName());
			} else {				
				// Stores the adapter position, so onClick subtracts one to reach the item.
				holder.position = position;
				holder.nameView.setText(profile.getName());
				
				// The check icon shows only for categories marked active; all other entries get an
				// empty image.
				if(profile.isCategory() && profile.isCategoryActive()) {
					SahLog.debug("SahParentContrProfAdap", "categ : " + profile.getName() + " is active");
					holder.iconView.setImageDrawable(checkIcon);
				} else {
					SahLog.debug("SahParentContrProfAdap", "categ : " + profile.getName() + " is NOT active");
					holder.iconView.setImageBitmap(null);
				}
			}
		}

		return resultView;
	}

	/**
	 * Returns the same list object that was passed to the constructor.
	 */
	public List<SahEmazeWebFilterProfile> getItems() {
		return items;
	}

	private class ResourceProfileViewHolder {
		TextView nameView;
		ImageView iconView;
		RelativeLayout addLayout;
		int position;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.defaultLayout) {
			listener.onDefaultLayoutClicked();
		} else if (id == R.id.removeLayout) {
			listener.onRemoveLayoutClicked();
		} else if (id == R.id.addItemLayout) {
			boolean isWhitelist = (Boolean) v
					.getTag(R.id.WEB_FILTER_ITEM_TYPE);
			// The two flags are always opposite: a whitelist add row reports (false, true), and
			// any other add row reports (true, false).
			listener.onAddItemClicked(!isWhitelist, isWhitelist);
		} else {
			ResourceProfileViewHolder holder = (ResourceProfileViewHolder) v.getTag();
			SahEmazeWebFilterProfile profile = getItem(holder.position - 1);
			// Tapping a category flips its active flag on the item itself and updates the icon
			// directly, without notifyDataSetChanged; tapping a non-category entry changes
			// nothing.
			if(profile.isCategory()) {
				if(profile.isCategoryActive()) {
					profile.setCategoryActive(false);
					holder.iconView.setImageBitmap(null);
				} else {
					profile.setCategoryActive(true);
					holder.iconView.setImageDrawable(checkIcon);
				}
			}
		}
	}
}
