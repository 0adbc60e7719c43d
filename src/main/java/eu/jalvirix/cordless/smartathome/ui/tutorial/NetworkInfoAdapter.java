/*
 * Turns a list of NetworkListsRow entries into list rows. Each row shows the SSID, a secured or
 * unsecured label, a three-level signal icon and an open-lock icon for unsecured networks. The
 * same list is passed to ArrayAdapter, which handles counting and positions, and is also kept for
 * the lookups in getView.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

import java.util.ArrayList;

/**
 * Adapter for AP/SSID List 
 * */
public class NetworkInfoAdapter extends ArrayAdapter<NetworkListsRow> {
	private final Context context;
	private final ArrayList<NetworkListsRow> rows;
	
	public NetworkInfoAdapter(Context context, ArrayList<NetworkListsRow> rows)
	{
		super(context, R.layout.row_networklist, rows);
		this.context = context;
		this.rows = rows;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; convertView is never reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_networklist, parent, false);
		TextView WlanSsid = (TextView) rowView.findViewById(R.id.WlanSsid);
		ImageView signal = (ImageView) rowView.findViewById(R.id.signal);
		TextView enc = (TextView) rowView.findViewById(R.id.enc);
		ImageView padlock = (ImageView) rowView.findViewById(R.id.padlock);
		
		WlanSsid.setText(rows.get(position).getSsid());

		if(rows.get(position).isSecured())
		{
			enc.setText(context.getResources().getString(R.string.tutorial_network_secured));
		}
		else
		{
			enc.setText(context.getResources().getString(R.string.tutorial_network_unsecured));
		}

		// Signal values fall into three buckets: [-99, -66) poor, [-66, -33) good, and [-33, 0]
		// full. For example, -70 gives the poor icon and -50 the good one. Values below -99 or
		// above 0 leave the signal image as the layout has it.
		if(rows.get(position).getSignal() >= -99 && rows.get(position).getSignal() < -66)			
		{
		  signal.setBackgroundResource(R.drawable.network_list_wifi_signal_poor);
		}
		else if(rows.get(position).getSignal() >= -66 && rows.get(position).getSignal() < -33)
		{
          signal.setBackgroundResource(R.drawable.network_list_wifi_signal_good);
		}
		else if(rows.get(position).getSignal() >= -33 && rows.get(position).getSignal() <= 0)
		{
		  signal.setBackgroundResource(R.drawable.network_list_wifi_signal_full);
		}
		
		// Only unsecured rows replace the padlock image; secured rows keep whatever the row layout
		// defines.
		if(!rows.get(position).isSecured())
		{
			padlock.setImageResource(R.drawable.list_iconbox_norestriction);
		}
		return rowView;
	}
}
