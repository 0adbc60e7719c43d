/*
 * Lists allowed-website entries by name, and each row has a minus button that reports the row's
 * position to a registered listener. The row count is kept apart from the backing list: it starts
 * at the list size and changes only through incrementCount and decrementCount, so callers must
 * call these in step with their list edits. Rows keep a ViewHolder as their tag, and the click
 * handler finds that holder through the button's parent.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.async.SahEmazeWebFilterProfile;

import java.util.List;

public class SahParentalControlAllowedWebsitesAdapter extends
		ArrayAdapter<SahEmazeWebFilterProfile> implements
		View.OnClickListener {

	public interface ParentalControlAllowedWebsitesAdapterListener {
		public void onMinusClicked(int position);
	}

	private LayoutInflater inflater;
	private ParentalControlAllowedWebsitesAdapterListener listener;

	/**
	 * getCount returns this value, not the list size, and getView reads getItem(position), so a
	 * count larger than the list fails on bind.
	 */
	private int count = 0;

	public void setParentalControlAllowedWebsitesAdapterListener(
			ParentalControlAllowedWebsitesAdapterListener listener) {
		this.listener = listener;
	}

	public SahParentalControlAllowedWebsitesAdapter(Context context,
			int resource, List<SahEmazeWebFilterProfile> items) {
		super(context, resource, items);

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.count = items.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	public void incrementCount() {
		count++;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			resultView = inflater.inflate(
					R.layout.sah_safenet_parental_allowed_websites_list_item,
					parent, false);

			holder.nameView = (TextView) resultView.findViewById(R.id.name);

			View btnView = resultView.findViewById(R.id.minus);
			// Set once on inflate; the adapter itself is the click listener for every row's
			// button.
			btnView.setOnClickListener(this);

			resultView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Updated on every bind so a recycled row reports its current position, not the one it was
		// created for.
		holder.position = position;
		holder.nameView.setText(getItem(position).getName());

		return resultView;
	}
	
	public void decrementCount() {
		count--;
	}


	private class ViewHolder {
		int position;
		TextView nameView;
	}
	
	@Override
	public void onClick(View v) {
		// Assumes the minus button is a direct child of the row root that carries the ViewHolder
		// tag; a listener must be set before any click.
		ViewGroup vg = (ViewGroup) v.getParent();
		ViewHolder holder = (ViewHolder) vg.getTag();
		listener.onMinusClicked(holder.position);
	}

}
