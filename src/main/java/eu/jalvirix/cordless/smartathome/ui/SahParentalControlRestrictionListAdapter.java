/*
 * Backs a parental-control list whose first row is a switch menu, followed by device rows grouped
 * under section headers for the EMPTY, CUSTOM and DEFAULT web-profile types. The constructor
 * flattens the device list into AdapterRow entries and records each header's index in static
 * fields. getItemViewType, getView and getHeaderView map a list position to an entry by
 * subtracting one for the menu row. The sticky-header plugin is reset and configured in the
 * constructor and calls back into getHeaderView, while section rows register themselves with it as
 * they are bound. Switch changes and edit clicks go out through
 * SahParentalControlAdapterInterface.
 */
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
import android.widget.RelativeLayout;
import android.widget.Switch;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.async.SahEmazeDevice;
import eu.jalvirix.cordless.ui.swipe.ListStickyHeaderPlugin;
import eu.jalvirix.cordless.ui.swipe.widgets.ListHeaderItemLayout;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.List;

public class SahParentalControlRestrictionListAdapter extends ArrayAdapter<SahEmazeDevice> implements View.OnClickListener, ListStickyHeaderPlugin.StickyHeaderPluginCallbacks {

    /**
     * Plugin that pins the current section header; it gets this adapter as its callbacks and the
     * header height from the constructor.
     */
    private ListStickyHeaderPlugin stickyHeaderPlugin;

    /**
     * One flattened row, where viewType 1 marks a section header and 0 a device, a different
     * numbering from getItemViewType. The section flags and positions are static, so every adapter
     * instance shares them and they hold whatever the most recently built adapter wrote.
     */
    static class AdapterRow {
        public final int viewType;
        /**
         * Index into the adapter's device list; section rows leave it at 0.
         */
        public int devicePosition;

        /**
         * Set once the header for a profile type has been added, so a header goes in front of only
         * the first device of that type.
         */
        public static boolean emptySectionShown = false;
        public static boolean customSectionShown = false;
        public static boolean defaultSectionShown = false;

        /**
         * Index in entries of each type's header, or -1 when that type has no devices; the list
         * position is this index plus one because of the menu row.
         */
        public static int customSectionPos = -1;
        public static int emptySectionPos = -1;
        public static int defaultSectionPos = -1;

        /**
         * Called at the start of the constructor so headers from an earlier adapter's data do not
         * carry over into this one.
         */
        public static void resetSectionState() {
            emptySectionShown = false;
            customSectionShown = false;
            defaultSectionShown = false;

            customSectionPos = -1;
            emptySectionPos = -1;
            defaultSectionPos = -1;
        }

        public AdapterRow(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Flattened rows in display order, without the menu row that getCount adds in front.
     */
    List<AdapterRow> entries = new ArrayList<>(0);

    int deviceCount = 0;

    private Drawable noRestrictionIcon;
    private Drawable defaultRestrictionIcon;
    private Drawable customIcon;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Host callbacks; getParentalSwitch is polled on every bind to set the switch and to decide
     * whether header and device rows get their data.
     */
    public interface SahParentalControlAdapterInterface {
        boolean getParentalSwitch();

        void onParentalSwitchChanged(boolean enabled);

        void onEditRequested();
    }

    private SahParentalControlAdapterInterface listener;

    public SahParentalControlRestrictionListAdapter(Context context, int resource,
                                                    List<SahEmazeDevice> items,
                                                    SahParentalControlAdapterInterface listener,
                                                    ListStickyHeaderPlugin stickyHeaderPlugin,
                                                    ListView list) {
        super(context, resource, items);

        this.context = context;
        this.listener = listener;

        // Must run before the loop below, which decides whether to add a header by reading these
        // static flags.
        AdapterRow.resetSectionState();

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* handling the sticky header*/
        this.stickyHeaderPlugin = stickyHeaderPlugin;
        // Clears headers registered for a previous data set before the plugin is pointed at this
        // list.
        this.stickyHeaderPlugin.reset();
        // The header height is converted from the dimension resource to whole pixels by
        // truncation.
        this.stickyHeaderPlugin.setPluginParams(list, this,
                (int)this.context.getResources().getDimension(R.dimen.section_height));

        if (items != null) {

            deviceCount = items.size();
            // Icons are only used for device rows, so with no devices they stay null.
            if (deviceCount > 0) {
                noRestrictionIcon = this.context.getResources().getDrawable(R.drawable.list_iconbox_norestriction);
                defaultRestrictionIcon = this.context.getResources().getDrawable(R.drawable.list_iconbox_defaultrestriction);
                customIcon = this.context.getResources().getDrawable(R.drawable.list_iconbox_custom);
            }

            // Rows keep input order and a header is inserted only before the first device of its
            // type, so a device sits under its own header only when the list arrives grouped by
            // type. Example: types EMPTY, EMPTY, DEFAULT give entries [header, dev 0, dev 1,
            // header, dev 2], with emptySectionPos 0 and defaultSectionPos 3, shown at list
            // positions 1 and 4 below the menu at 0.
            for (int i = 0; i < deviceCount; i++) {
                // Type matching in this loop ignores case.
                if (items.get(i).getWebProfileProfType().compareToIgnoreCase("EMPTY") == 0) {
                    if (!AdapterRow.emptySectionShown) {
                        AdapterRow.emptySectionShown = true;
                        AdapterRow.emptySectionPos = entries.size();
                        SahLog.debug("ParentRestrListAdap", "EMPTY section pos = " + AdapterRow.emptySectionPos);
                        AdapterRow sectionRow = new AdapterRow(1);
                        entries.add(sectionRow);
                        AdapterRow itemRow = new AdapterRow(0);
                        itemRow.devicePosition = i;
                        SahLog.debug("ParentRestrListAdap", "EMPTY item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
                        entries.add(itemRow);
                    } else {
                        SahLog.debug("ParentRestrListAdap", "EMPTY item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
                        AdapterRow itemRow = new AdapterRow(0);
                        itemRow.devicePosition = i;
                        entries.add(itemRow);
                    }
                } else{
                    if ( items.get(i).getWebProfileProfType().compareToIgnoreCase("CUSTOM") == 0 ) {
                        if (!AdapterRow.customSectionShown) {
                            AdapterRow.customSectionShown = true;
                            AdapterRow.customSectionPos = entries.size();
                            SahLog.debug("ParentRestrListAdap", "CUSTOM section pos = " + AdapterRow.customSectionPos);
                            AdapterRow sectionRow = new AdapterRow(1);
                            entries.add(sectionRow);
                            AdapterRow itemRow = new AdapterRow(0);
                            itemRow.devicePosition = i;
                            entries.add(itemRow);
                            SahLog.debug("ParentRestrListAdap", "CUSTOM item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
                        } else {
                            SahLog.debug("ParentRestrListAdap", "CUSTOM item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
                            AdapterRow itemRow = new AdapterRow(0);
                            itemRow.devicePosition = i;
                            entries.add(itemRow);
                        }
                    } else{
                        if ( items.get(i).getWebProfileProfType().compareToIgnoreCase("DEFAULT") == 0 ) {
                            if (!AdapterRow.defaultSectionShown) {
                                AdapterRow.defaultSectionShown = true;
                                AdapterRow.defaultSectionPos = entries.size();
                                SahLog.debug("ParentRestrListAdap", "DEFAULT section pos = " + AdapterRow.defaultSectionPos);
                                AdapterRow sectionRow = new AdapterRow(1);
                                entries.add(sectionRow);
                                AdapterRow itemRow = new AdapterRow(0);
                                itemRow.devicePosition = i;
                                entries.add(itemRow);
                                SahLog.debug("ParentRestrListAdap", "DEFAULT item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
                            } else {
                                SahLog.debug("ParentRestrListAdap", "DEFAULT item pos = " + i + " mac addr = " + items.get(i).getMacAddr());
                                AdapterRow itemRow = new AdapterRow(0);
                                itemRow.devicePosition = i;
                                entries.add(itemRow);
                            }
                        } else {
                            // A device with any other profile type gets no row at all and is only
                            // logged.
                            SahLog.debug("ParentRestrListAdap", "items.get(i).getType() = " + items.get(i).getType());
                        }
                    }
                }
            }

            // Debug dump only; header rows print device 0's name because their devicePosition is
            // 0.
            for (int i = 0; i < entries.size(); i++) {
                SahLog.debug("ParentRestrListAdap", "item [" + i + "] = " + entries.get(i).viewType +
                        " list poss = " + entries.get(i).devicePosition + "item name = " + items.get(entries.get(i).devicePosition).getHostname() +
                        "item mac = " + items.get(entries.get(i).devicePosition).getMacAddr());
            }
        }
    }

    @Override
    public int getCount() {
        // One extra row for the switch menu at position 0; for the example above this returns 6.
        return entries.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3; // menu item, device item, section
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so the -1 of an absent section can never match; other
        // positions are shifted down by one before being compared with the header indices.
        return  position == 0 ? 0 :
                (position - 1 == AdapterRow.defaultSectionPos ||
                        position - 1 == AdapterRow.emptySectionPos ||
                        position - 1 == AdapterRow.customSectionPos) ? 1 : 2;
    }

    /**
     * The holder is built for the kind of row at the position being inflated, and a recycled view
     * is reused with the holder it already carries, so this relies on the list handing back a view
     * of the same type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        RestrictionViewHolder holder;
        SahLog.debug("ParentRestrListAdap","position = " + position );
        if (convertView == null){
            // menu item -> position == 0
            // section -> viewType == 1
            // device -> viewtype == 2
            holder = new RestrictionViewHolder();
            if (inflater == null)
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (position == 0) {
                rowView = inflater.inflate(R.layout.sah_safenet_parental_restrictions_list_menu_item, parent, false);
                // The keyed tag is true only for device rows; the plain tag slot holds the view
                // holder.
                rowView.setTag(R.id.PARENTAL_CONTROL_ITEM, Boolean.FALSE);
                holder.parentalSwitch = (Switch) rowView.findViewById(R.id.parentalSwitch);
                // The touch listener toggles the switch itself and notifies the listener of the new state.
                holder.parentalSwitch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for every event bypasses the Switch's own handling, and
                        // ACTION_DOWN is consumed so that the matching ACTION_UP is delivered
                        // here.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                                boolean isChecked = ((Switch) v).isChecked();
                                ((Switch) v).setChecked(!isChecked);

                                // Expects the switch to sit two levels below the row view that
                                // carries the holder; changing the nesting in the menu layout
                                // breaks this cast.
                                RestrictionViewHolder holder = (RestrictionViewHolder) ((View) v.getParent().getParent()).getTag();
                                if (((Switch) v).isChecked()) {
                                    if (listener != null) {
                                        listener.onParentalSwitchChanged(true);
                                    }
                                    holder.editLayout.setVisibility(View.VISIBLE);
                                } else {
                                    holder.editLayout.setVisibility(View.GONE);
                                    if (listener != null) {
                                        listener.onParentalSwitchChanged(false);
                                    }
                                }
                                break;
                        }
                        return true;
                    }
                });
                holder.editLayout = (RelativeLayout)rowView.findViewById(R.id.edit_layout);
                // Only the menu row's edit area gets this click listener; device rows keep their
                // resourceitemlayout without one.
                holder.editLayout.setOnClickListener(this);
            } else if (position-1 == AdapterRow.defaultSectionPos ||
                    position-1 == AdapterRow.emptySectionPos ||
                    position-1 == AdapterRow.customSectionPos) {
                rowView = inflater.inflate(R.layout.sah_safenet_parental_restrictions_list_section, parent, false);
                rowView.setTag(R.id.PARENTAL_CONTROL_ITEM, Boolean.FALSE);
                holder.name = (SaHTextView) rowView.findViewById(R.id.section_header);
            } else {
                rowView = inflater.inflate(R.layout.sah_safenet_parental_restrictions_list_item, parent, false);
                rowView.setTag(R.id.PARENTAL_CONTROL_ITEM, Boolean.TRUE);
                holder.name = (SaHTextView)rowView.findViewById(R.id.name);
                holder.type = (SaHTextView)rowView.findViewById(R.id.type);
                holder.profileImage = (ImageView)rowView.findViewById(R.id.image_profile);
                holder.editLayout = (RelativeLayout)rowView.findViewById(R.id.resourceitemlayout);
            }
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (RestrictionViewHolder) rowView.getTag();
        }

        // The menu row is refreshed from the listener on every bind, which overrides whatever
        // state the touch handler last set.
        if (position == 0) {
            if (listener != null) {
                boolean isParentalEnabled = listener.getParentalSwitch();
                if (isParentalEnabled) {
                    holder.parentalSwitch.setChecked(true);
                    holder.editLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.parentalSwitch.setChecked(false);
                    holder.editLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // With parental control off or no listener, header and device rows come back without
            // any text set, so a recycled view keeps its earlier content.
            if (listener != null && listener.getParentalSwitch() ) {
                if (position - 1 == AdapterRow.defaultSectionPos) {
                    // The cast needs the section layout's root to be a ListHeaderItemLayout; the
                    // position tells the plugin which header this is.
                    stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) rowView,position);
                    holder.name.setText(context.getResources().getString(R.string.safe_network_default_label));
                } else if (position - 1 == AdapterRow.emptySectionPos) {
                    stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) rowView,position);
                    holder.name.setText(context.getResources().getString(R.string.safe_network_empty_label));
                } else if (position - 1 == AdapterRow.customSectionPos) {
                    stickyHeaderPlugin.registerHeader((ListHeaderItemLayout) rowView,position);
                    holder.name.setText(context.getResources().getString(R.string.safe_network_custom_label));
                } else {
                    // position-1 gives the entry, and its devicePosition indexes the original
                    // list; in the example, list position 5 reads entries[4] and device 2.
                    SahEmazeDevice item = getItem(entries.get(position-1).devicePosition);
                    String devType = item.getDevIconType();
                    String devProfType = item.getWebProfileProfType();
                    holder.name.setText(item.getHostname());
                    holder.type.setText(devType);
                    setProfileIcon(holder.profileImage, devProfType);
                }
            }
        }
        return rowView;
    }

    /**
     * Called by the sticky-header plugin to build the pinned header, using the same
     * position-minus-one mapping; a position that matches no header leaves a recycled view's text
     * unchanged.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View rowView;
        RestrictionViewHolder holder;

        if (convertView == null) {
            holder = new RestrictionViewHolder();
            // new view -> inflate layout
            rowView = inflater.inflate(R.layout.sah_safenet_parental_restrictions_list_section, parent, false);
            rowView.setTag(R.id.PARENTAL_CONTROL_ITEM, Boolean.FALSE);
            holder.name = (SaHTextView) rowView.findViewById(R.id.section_header);
            rowView.setTag(holder);
        } else {
            // recycle view
            rowView = convertView;
            holder = (RestrictionViewHolder) rowView.getTag();
        }

        // ---------------------------------------------------------------
        // build view with actual data
        // ---------------------------------------------------------------

            if (position - 1 == AdapterRow.defaultSectionPos) {
                holder.name.setText(context.getResources().getString(R.string.safe_network_default_label));
            } else if (position - 1 == AdapterRow.emptySectionPos) {
                holder.name.setText(context.getResources().getString(R.string.safe_network_empty_label));
            } else if (position - 1 == AdapterRow.customSectionPos) {
                holder.name.setText(context.getResources().getString(R.string.safe_network_custom_label));
            }
        return rowView;
    }

    /**
     * Matching here is case-sensitive, unlike in the constructor, so a type accepted there in
     * another case, such as Custom, gets no icon.
     */
    private void setProfileIcon(ImageView profileImage, String profileType) {
        if (profileType.compareTo("EMPTY") == 0) profileImage.setImageDrawable(noRestrictionIcon);
        else if (profileType.compareTo("DEFAULT") == 0) profileImage.setImageDrawable(defaultRestrictionIcon);
        else if (profileType.compareTo("CUSTOM") == 0) profileImage.setImageDrawable(customIcon);
        else profileImage.setImageDrawable(null);
    }

    /**
     * Takes a list position that counts the menu row, so it must be at least 1; a header position
     * returns device 0 because headers keep devicePosition 0.
     */
    public SahEmazeDevice getDevice(int location) {
        return getItem(entries.get(location-1).devicePosition);
    }

    /**
     * Registered only on the menu row's edit area, so any click that arrives here is an edit
     * request.
     */
    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onEditRequested();
    }

    /**
     * Only the fields for the row's kind are filled: the switch and edit area for the menu, name
     * for headers, and name, type, icon and edit area for devices.
     */
    private class RestrictionViewHolder {
        SaHTextView name;
        SaHTextView type;
        ImageView profileImage;
        RelativeLayout editLayout;
        Switch parentalSwitch;
    }
}
