/*
 * Shows FAQ titles in a list: each row is inflated from sah_my_line_help_faq_list_row only when no
 * recycled view is offered, then the string at that position is set into its faq_title view.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

import java.util.ArrayList;

public class SahMyLineHelpFAQArrayAdapter extends ArrayAdapter<String> {
    
	Context context;
    /**
     * The same list object passed to the superclass, so positions here match ArrayAdapter's count.
     */
    private ArrayList<String> items;

    public SahMyLineHelpFAQArrayAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // leaves attaching to the list.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.sah_my_line_help_faq_list_row, parent ,false);
        }


        TextView name = (TextView) view.findViewById(R.id.faq_title);
        name.setText(this.items.get(position));


        return view;
    }



}
