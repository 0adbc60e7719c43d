package eu.jalvirix.cordless.smartathome.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.async.SahEmazeDevice;
import eu.jalvirix.cordless.ui.swipe.ListStickyHeaderPlugin;
import eu.jalvirix.cordless.ui.swipe.widgets.ListHeaderItemLayout;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.List;

public class SahParentalTimelockListAdapter extends ArrayAdapter<SahEmazeDevice> implements ListStickyHeaderPlugin.StickyHeaderPluginCallbacks {

	// -------------------------------------------------------------------------
	// constants, types

	private static final String TAG = "ParentTimelockListAdap";

	private static final String SAH_EMPTY_TIMELOCK_PROFILE_TYPE = "EMPTY";
	private static final String SAH_CUSTOM_TIMELOCK_PROFILE_TYPE = "CUSTOM";

	// view types returned by getItemViewType:
	// 0: title row with the timelock switch
	// 1: section header
	// 2: device item
	private static final int TAG_IV_COLLAPSED = 0;
	private static final int TAG_IV_EXPANDED = 1;
	private static final int TAG_IV_ITEM = 2;


	static class ListEntry {

		/**
		 * These flags and positions are static, so every adapter instance shares them and the
		 * constructor resets them. Positions index into entries, which is one behind the list
		 * position because row 0 is the title row. A value of -1 means that section has no header.
		 */
		public static boolean customSectionSeen = false;
		public static boolean emptySectionSeen = false;
		public static int customSectionPos = -1;
		public static int emptySectionPos = -1;

		public static void resetState(){
			customSectionSeen = false;
			emptySectionSeen = false;
			customSectionPos = -1;
			emptySectionPos = -1;
		}

		public ListEntry(int viewType) {
			this.viewType = viewType;
		}

		/**
		 * Only read by the debug log. Row type comes from the section positions, and these values
		 * (1 header, 0 device) differ from the getItemViewType constants.
		 */
		public final int viewType;
		public int devicePos;
	}

	private class ViewHolder {
		SaHTextView titleView;
		SaHTextView typeView;
		ImageView profileImage;
		Switch parentalSwitch;
	}

	// -------------------------------------------------------------------------
	// callback interface

	public static interface SahTimelockInterface {

		boolean getTimelockEnabledStatus();
		void setTimelockStatusThread(boolean status);
		void onTimelockToggled(boolean status);
	}


	// -------------------------------------------------------------------------
	// member variables

	// Sticky header plugin
	private ListStickyHeaderPlugin stickyHeaderPlugin;

	private LayoutInflater inflater;
	private Context context;
	private SahTimelockInterface timelockListener;
	private List<ListEntry> entries;
	private Drawable noTimelockIcon;
	private Drawable timelockIcon;

	private int itemCount = 0;

	// -------------------------------------------------------------------------
	// constructor/destroy

	/**
	 * Creates a new custom ArrayAdapter
	 *
	 * @param ctx
	 *            The current context.
	 * @param resource
	 *            The resource ID for a view you want to use as a template to visualize each item.
	 * @param items
	 *            All items that should be displayed in the list
	 * @param timelockListener
	 * 				notified when the timelock switch is toggled
	 * @param stickyHeaderPlugin
	 * 				Sticky header plugin
	 * @param listView
	 * 				ListView to be used for sticky header plugin
	 */
	public SahParentalTimelockListAdapter(Context ctx, int resource,
											List<SahEmazeDevice> items,
											SahTimelockInterface timelockListener,
											ListStickyHeaderPlugin stickyHeaderPlugin,
											ListView listView) {
		super(ctx, resource, items);

		// store a copy of the context and the timelock callback
		context = ctx;
		this.timelockListener = timelockListener;

		// initialize static class members
		ListEntry.resetState();

		// create an inflater for the layout
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.stickyHeaderPlugin = stickyHeaderPlugin;
		// The plugin is reset before it is rebound, so headers registered for a previous list do
		// not carry over. getDimension returns pixels, and the int cast truncates them.
		this.stickyHeaderPlugin.reset();
		this.stickyHeaderPlugin.setPluginParams(listView, this, (int) context.getResources().getDimension(R.dimen.section_height));


		// add any empty and custom profiles to their sections
		if (items != null) {
			itemCount = items.size();
			if (itemCount > 0) {

				// create an array to hold all of the items, including any empty profiles and headings
				noTimelockIcon = context.getResources().getDrawable(R.drawable.list_iconbox_notimelock);
				timelockIcon = context.getResources().getDrawable(R.drawable.list_iconbox_timelock);
				// At most two section headers are added, so the list never grows past itemCount +
				// 2.
				entries = new ArrayList<ListEntry>(itemCount + 3);

				// populate list entries (copy original list items and insert section entries where required)
				// entry kind: 1 = section header, 0 = device
				for (int i = 0; i < itemCount; i++) {

					// Entries keep item order, so a device shows under whichever header was
					// inserted last. For example, CUSTOM, EMPTY, CUSTOM gives header, d0, header,
					// d1, d2, with d2 under the EMPTY header.
					if (items.get(i).getTimelockProfType().compareToIgnoreCase(SAH_EMPTY_TIMELOCK_PROFILE_TYPE) == 0) {

						if (!ListEntry.emptySectionSeen) {
							ListEntry.emptySectionSeen = true;
							ListEntry.emptySectionPos = entries.size();
							SahLog.debug(TAG, "EMPTY section pos = " + ListEntry.emptySectionPos);
							ListEntry entry = new ListEntry(1);
							entries.add(entry);
							entry = new ListEntry(0);
							entry.devicePos = i;
							SahLog.debug(TAG, "EMPTY item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
							entries.add(entry);

						} else {	// empty section label already inserted
							SahLog.debug(TAG, "EMPTY item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
							ListEntry entry = new ListEntry(0);
							entry.devicePos = i;
							entries.add(entry);
						}


					} else if (items.get(i).getTimelockProfType().compareToIgnoreCase(SAH_CUSTOM_TIMELOCK_PROFILE_TYPE) == 0) {

						if (!ListEntry.customSectionSeen) {
							ListEntry.customSectionSeen = true;
							ListEntry.customSectionPos = entries.size();
							SahLog.debug(TAG, "CUSTOM section pos = " + ListEntry.customSectionPos);
							ListEntry entry = new ListEntry(1);
							entries.add(entry);
							entry = new ListEntry(0);
							entry.devicePos = i;
							entries.add(entry);
							SahLog.debug(TAG, "CUSTOM item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
						} else {	// custom section label already inserted
							SahLog.debug(TAG, "CUSTOM item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
							ListEntry entry = new ListEntry(0);
							entry.devicePos = i;
							entries.add(entry);
						}

					} // else other profile types are not listed
					else {
						SahLog.debug(TAG, "items.get(i).getType() = " + items.get(i).getType());
					}
				}

				for (int i = 0; i < entries.size(); i++) {
					SahLog.debug(TAG, "item [" + i + "] = " + entries.get(i).viewType);
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// ArrayAdapter overrides

	@Override
	public int getCount() { 
		if (entries != null) {
			// The extra row is the title row at list position 0. With null or empty items, entries
			// stays null and only the title is shown.
			return entries.size() + 1;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, or recycled views can
		// be handed to the wrong row kind.
		return 3;
	}


	@Override
	public int getItemViewType(int position) {
		// Checked before the section tests, because a section position of -1 would otherwise match
		// position 0.
		if (position == 0) {
			return TAG_IV_COLLAPSED;

		} else if ((position - 1) == ListEntry.emptySectionPos || (position - 1) == ListEntry.customSectionPos) {
			return TAG_IV_EXPANDED;

		} else {
			return TAG_IV_ITEM;
		}
	}

    /**
     * Overrides the ArrayAdapter's getView method.
     * 
     * This method is called every time the ListView needs a new row.
     * 
     * The ArrayAdapter's default implementation inflates a TextView from the
     * system which can be passed to the constructor.
     * 
     * We override it in order to inflate and display our own rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	View rowView = convertView;
    	ViewHolder holder;

       	SahLog.debug(TAG, "get view position = " + position);

    	try {
        	if (rowView == null) {
        		// create a new view and the view holder
        		holder = new ViewHolder();
        		if (position == 0) {	// title view (fragment header)
        			rowView = inflater.inflate(R.layout.sah_safenet_timelock_list_menu_item, parent, false);
                    // This keyed tag is kept apart from the holder set with setTag(holder). It is
                    // true only for device rows.
                    rowView.setTag(R.id.PARENTAL_CONTROL_ITEM,Boolean.valueOf(false));

                holder.parentalSwitch = (Switch) rowView.findViewById(R.id.parentalSwitch);

                // toggle the switch on touch release and notify the listener
                if (holder.parentalSwitch != null) {
                    // Returning true consumes every touch event, so the Switch never toggles
                    // itself. The state is flipped by hand on ACTION_UP only.
                    holder.parentalSwitch.setOnTouchListener(new Switch.OnTouchListener () {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP: {

                                    Switch timelockSwitch = (Switch) v;
                                    // The new state is the inverse of the current one. The
                                    // listener hears onTimelockToggled before
                                    // setTimelockStatusThread.
                                    boolean status = !timelockSwitch.isChecked();

                                    timelockSwitch.setChecked(status);

                                    if (null != timelockListener) {
                                        timelockListener.onTimelockToggled(status);
                                        timelockListener.setTimelockStatusThread(status);
                                    }
                                    break;
                                }
                            }
                            return true;
                        }
                    });
                }

        		} else if (((position - 1) == ListEntry.emptySectionPos) || ((position -1) == ListEntry.customSectionPos)) {	// section title view
        			rowView = inflater.inflate(R.layout.sah_safenet_parental_restrictions_list_section, parent, false);
                    rowView.setTag(R.id.PARENTAL_CONTROL_ITEM,Boolean.valueOf(false));
        			holder.titleView = (SaHTextView) rowView.findViewById(R.id.section_header);
        		} else {	// item row
        			rowView = inflater.inflate(R.layout.sah_safenet_timelock_list_item, parent, false);
                    rowView.setTag(R.id.PARENTAL_CONTROL_ITEM,Boolean.valueOf(true));
        			holder.titleView = (SaHTextView) rowView.findViewById(R.id.name);
        			holder.typeView = (SaHTextView) rowView.findViewById(R.id.type);
        			holder.profileImage = (ImageView) rowView.findViewById(R.id.image_profile);
        		}

        		// attach the holder to the row view, using setTag
        		rowView.setTag(holder);

        	} else  {
        		holder = (ViewHolder) rowView.getTag();
    		}

        	if (position == 0) {	// root parental restrictions title view
                // Re-read on every bind, so a recycled title row shows the listener's current
                // state rather than a stale one.
                holder.parentalSwitch.setChecked(timelockListener.getTimelockEnabledStatus());
        	} else {
	         	// check which section the item belongs to, and if an empty profile section header is required
	        	if ((position - 1) == ListEntry.emptySectionPos) {
	        		// register this header view with the sticky header plugin
	        		this.stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) rowView, position);
	        		// Header rows are cast to ListHeaderItemLayout, so the section layout's root
	        		// must be that type.
	        		holder.titleView.setText(context.getResources().getString(R.string.safe_timelock_empty_label));

	        	} else if ((position -1) == ListEntry.customSectionPos) {
	        		// register this header view with the sticky header plugin
	        		this.stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) rowView, position);
	        		holder.titleView.setText(context.getResources().getString(R.string.safe_timelock_custom_label));

	        	} else {

	        		// The position is the list position and is mapped through entries to the index
	        		// in the backing items.
	        		SahEmazeDevice devInfo = getDeviceAt(position);
	        		SahLog.debug(TAG, "list position:+" + position +
	        				"original list item pos = " + entries.get(position-1).devicePos +
	        				" name = " + devInfo.getHostname() +
	        				" mac addr = " + devInfo.getMacAddr());

	                String type = devInfo.getDevIconType();
	                String profile = devInfo.getTimelockProfType();

	                // Get the data item for this position
	                String label = devInfo.getHostname();

	                // Set the label of list item
	                holder.titleView.setText(label);
	                holder.typeView.setText(type);

	                updateProfileIcon(holder.profileImage, profile);
	            }
        	}

        } catch (Exception e) {
        	// Any failure while binding is only logged. The row is returned partly bound, or null
        	// if inflation failed.
        	SahLog.debug(TAG, "getview exception = " + e.getLocalizedMessage());
        }

        return rowView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

    	View rowView = convertView;
    	ViewHolder holder;

    	if (rowView == null) {

    		holder = new ViewHolder();

    		rowView = inflater.inflate(R.layout.sah_safenet_parental_restrictions_list_section, parent, false);
            rowView.setTag(R.id.PARENTAL_CONTROL_ITEM,Boolean.valueOf(false));
    		holder.titleView = (SaHTextView) rowView.findViewById(R.id.section_header);

    		rowView.setTag(holder);

    	} else  {
    		holder = (ViewHolder) rowView.getTag();
		}

    	// check which section the item belongs to, and if an empty profile section header is required
    	if ((position - 1) == ListEntry.emptySectionPos) {
    		// The position is a list position, as in getView. If it matches neither section, a
    		// recycled view keeps its previous title.
    		holder.titleView.setText(context.getResources().getString(R.string.safe_timelock_empty_label));

    	} else if ((position -1) == ListEntry.customSectionPos) {
    		holder.titleView.setText(context.getResources().getString(R.string.safe_timelock_custom_label));
    	}

        return rowView;
	}


	/**
	 * The position includes the title-row offset, so position 1 reads entries[0]. It throws when
	 * entries is null or the position points at a header, whose devicePos stays 0.
	 */
	public SahEmazeDevice getDeviceAt(int position) {
		return getItem(entries.get(position - 1).devicePos);
	}

    /**
     * As in the constructor, this comparison ignores case. Any other value clears the icon,
     * so a recycled row does not keep an old image.
     */
    private void updateProfileIcon(ImageView iconImage, String profile) {
        // Setup display of restriction profile on a per row basis

        if (profile.compareToIgnoreCase(SAH_EMPTY_TIMELOCK_PROFILE_TYPE) == 0) {
        	iconImage.setImageDrawable(noTimelockIcon);
        } else if (profile.compareToIgnoreCase(SAH_CUSTOM_TIMELOCK_PROFILE_TYPE) == 0) {
        	iconImage.setImageDrawable(timelockIcon);
        } else {
        	iconImage.setImageDrawable(null);
        }
    }
}
