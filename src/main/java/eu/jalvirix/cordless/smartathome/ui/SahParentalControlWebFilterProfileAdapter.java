/*
 * Shows web-filter profile entries as a flat list in which each entry says whether it is a section
 * header, an add row or a category element. getView inflates and binds the matching layout and
 * stores the row position in its view holder. onClick then either reports a whitelist or blacklist
 * add request to the registered listener, or flips a category's active flag on the model and
 * updates its check icon.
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

public class SahParentalControlWebFilterProfileAdapter extends ArrayAdapter<SahEmazeWebFilterProfile> implements View.OnClickListener {
    private String blacklistLabel;
    private String whitelistLabel;

    private Drawable checkIcon;

    /**
     * Taken once from the constructor's list, so getCount ignores later changes to that list's
     * length.
     */
    private int size = 0;

    private List<SahEmazeWebFilterProfile> items;

    /**
     * Must be set through the setter before an add row is clicked, since onClick calls it without
     * a null check.
     */
    private ParentalControlWebFilterProfileAdapterListener listener;

    public interface ParentalControlWebFilterProfileAdapterListener {
        void onAddRequested(boolean isWebFilterWhiteList, boolean isAdd);
    }

    private Context context;
    private LayoutInflater inflater;

    public void setParentalControlWebFilterProfileAdapterListener(ParentalControlWebFilterProfileAdapterListener listener) {
        this.listener = listener;
    }

    /* ---------------------------------------------------------------
    * Class containing UI element that have to be quickly retrievable
    * To be used as a View tag
    *----------------------------------------------------------------- */
    private class WebFilterViewHolder {
        TextView nameText;
        ImageView profileImage;
        RelativeLayout addItemLayout;

        /**
         * Updated on every bind so that onClick reads the item currently shown in a recycled row.
         */
        int position;
    }

    public SahParentalControlWebFilterProfileAdapter(Context context, int resource, List<SahEmazeWebFilterProfile> items) {
        super(context, resource, items);

        this.context = context;
        blacklistLabel = context.getString(R.string.safe_network_blacklist_label);
        whitelistLabel = context.getString(R.string.safe_network_whitelist_label);

        checkIcon = context.getResources().getDrawable(R.drawable.list_iconbox_check);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // items must not be null here.
        size = items.size();
        this.items = items;
    }

    public List<SahEmazeWebFilterProfile> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /* ---------------------------------------------------------------
    * Supports different list items by type
    * Types are:
    * 0 = Section Header
    * 1 = Add Element
    * 2 = Element
    *----------------------------------------------------------------- */
    @Override
    public int getItemViewType(int position) {
        // isSection is checked before isAdd, so an entry flagged as both is treated as a header.
        return getItem(position).isSection() ? 0 : getItem(position).isAdd() ? 1 : 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SahEmazeWebFilterProfile item = getItem(position);
        WebFilterViewHolder holder;
        View rowView;

        // A recycled view is reused with its existing holder, so the right layout depends on the
        // list handing back a view of the same type.
        if (convertView == null) {
        // new view -> inflate layout
            holder = new WebFilterViewHolder();

            if ( item.isSection() ) {
                rowView = inflater.inflate(R.layout.sah_safenet_parental_webfilter_profile_list_section, parent, false);
                holder.nameText = (TextView)rowView.findViewById(R.id.section_header);
            } else if (item.isAdd()) {
                rowView = inflater.inflate(R.layout.sah_safenet_parental_webfilter_profile_add_item, parent, false);
                holder.nameText = (TextView)rowView.findViewById(R.id.name);
                holder.addItemLayout = (RelativeLayout)rowView.findViewById(R.id.addItemLayout);
                // Clicks go to the add area rather than the whole row; its id addItemLayout is
                // what onClick matches.
                holder.addItemLayout.setOnClickListener(this);
            } else {
                rowView = inflater.inflate(R.layout.sah_safenet_parental_webfilter_profile_list_item, parent, false);
                holder.nameText = (TextView)rowView.findViewById(R.id.name);
                holder.profileImage = (ImageView)rowView.findViewById(R.id.image_profile);
                // The whole row is the click target; onClick handles it only if the layout root
                // has the id itemLayout, and it reads the holder from the root's tag.
                rowView.setOnClickListener(this);
            }
            rowView.setTag(holder);
        } else {
        // recycle view
            rowView = convertView;
            holder = (WebFilterViewHolder) rowView.getTag();
        }

// ---------------------------------------------------------------
// build view with actual data
// ---------------------------------------------------------------

        holder.position = position;

        if ( item.isSection() ) {
            // The names blacklist and whitelist are matched case-sensitively and replaced by
            // localized labels; any other header shows its raw name.
            if(item.getName().compareTo("blacklist") == 0){
                holder.nameText.setText(blacklistLabel);
            } else if(item.getName().compareTo("whitelist") == 0) {
                holder.nameText.setText(whitelistLabel);
            }else {
                holder.nameText.setText(item.getName());
            }
        } else if (item.isAdd()) {
            // Stores the whitelist flag on the clickable area itself, where onClick reads it back.
            holder.addItemLayout.setTag(R.id.WEB_FILTER_ITEM_TYPE,item.isWhiteList());
            holder.nameText.setText(item.getName());
        } else {
            holder.nameText.setText(item.getName());
            // Non-category elements and inactive categories have their icon cleared.
            if (item.isCategory() && item.isCategoryActive()) {
                SahLog.debug("ParentContrFiltProfAdap","categ : " + item.getName() + " is active");
                holder.profileImage.setImageDrawable(checkIcon);
            } else {
                SahLog.debug("ParentContrFiltProfAdap","categ : " + item.getName() + " is NOT active");
                holder.profileImage.setImageBitmap(null);
            }
        }

        return rowView;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.addItemLayout) {
            // Passes the negated flag first and the flag itself second, so a whitelist add row
            // calls onAddRequested(false, true) and a blacklist one passes (true, false).
            boolean isWhiteList = (boolean) view.getTag(R.id.WEB_FILTER_ITEM_TYPE);
            listener.onAddRequested(!isWhiteList, isWhiteList);
        } else if (vId == R.id.itemLayout){
            WebFilterViewHolder holder = (WebFilterViewHolder) view.getTag();
            SahEmazeWebFilterProfile item = getItem(holder.position);

            // Toggling changes the model object and the visible icon in place without notifying
            // the adapter; clicks on non-category rows do nothing.
            if (item.isCategory()) {
                if (item.isCategoryActive()) {
                    item.setCategoryActive(false);
                    holder.profileImage.setImageBitmap(null);
                } else {
                    item.setCategoryActive(true);
                    holder.profileImage.setImageDrawable(checkIcon);
                }
            }
        }
    }
}
