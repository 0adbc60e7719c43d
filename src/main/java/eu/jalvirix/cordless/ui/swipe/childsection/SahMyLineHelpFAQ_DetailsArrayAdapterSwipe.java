/*
 * Builds each FAQ detail row from a text in titles and an optional drawable named by the string at
 * the same position in icons. The text is rendered according to markers: "@ribaltamento prese@" is
 * replaced by a string resource and parsed as HTML, "@spunta@" becomes an inline check-mark image,
 * and text containing "href" is parsed as HTML with clickable links. Any other text is shown as
 * plain text. Rows are reused through convertView, so every branch sets the movement method and
 * the icon visibility again.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

import java.util.ArrayList;

// Static Array Adapter for this App
public class SahMyLineHelpFAQ_DetailsArrayAdapterSwipe extends ArrayAdapter<String> {

	Context context;
	private ArrayList<String> titles;
	/**
	 * Parallel to titles: the base ArrayAdapter counts rows from titles only, so icons needs an
	 * entry for every row.
	 */
	private ArrayList<String> icons;

	public SahMyLineHelpFAQ_DetailsArrayAdapterSwipe(Context context, int textViewResourceId, ArrayList<String> titles, ArrayList<String> icons) {
		super(context, textViewResourceId, titles);

		this.context = context;
		this.titles = titles;
		this.icons = icons;

	}// End of Constructor

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = convertView;

		if (itemView == null) {
			itemView = inflater.inflate(R.layout.sah_my_line_help_faq_details_list_row, parent, false);
		}

		// TextView
		TextView textView = (TextView) itemView.findViewById(R.id.faq_title);
		// Clears link handling left on a reused row before a branch decides whether to turn it
		// back on.
		textView.setMovementMethod(null);
		if(titles.get(position).contains("@ribaltamento prese@")) {
			final String point = titles.get(position).replace("@ribaltamento prese@", context.getResources().getString(R.string.ribaltamento_prese));
			textView.setText(Html.fromHtml(point));
		} else if(titles.get(position).contains("@spunta@")) {
			
			
			// For "Tap @spunta@ now" the marker starts at 4. The text becomes "Tap   now", and the
			// image replaces the single space at index 4.
			final int startIndex = titles.get(position).lastIndexOf("@spunta@");
			final String text = titles.get(position).replace("@spunta@", " ");
			SpannableStringBuilder bi = new SpannableStringBuilder(text);
			
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.help_section_spunta);
			
	        // The span covers exactly the one space character that replaced the marker.
	        bi.setSpan(new ImageSpan(context, b), startIndex, startIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	        
			textView.setText(bi, TextView.BufferType.SPANNABLE);
		} else if(titles.get(position).contains("href")) {
			textView.setText(Html.fromHtml(titles.get(position)));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			textView.setText(titles.get(position));
			textView.setMovementMethod(null);
		}
		

		// Images
		ImageView imporved = (ImageView) itemView.findViewById(R.id.faq_more_icon);
		// An empty name hides the image. Otherwise the name is looked up among the package's
		// drawables at runtime, and getIdentifier returns 0 for an unknown name.
		if (icons.get(position).equals("")) {
			imporved.setVisibility(View.GONE);
		}
		else {
			imporved.setVisibility(View.VISIBLE);
			imporved.setImageResource(context.getResources().getIdentifier(icons.get(position), "drawable", context.getPackageName()));
		}

		return itemView;
	}// End of getView
}
