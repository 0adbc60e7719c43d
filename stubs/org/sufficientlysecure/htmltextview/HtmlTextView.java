// Stand-in for the HtmlTextView library: a TextView that shows the HTML it is given as styled
// text (through Html.fromHtml), with clickable links and, when asked, <img> sources taken from
// the app's drawables by name.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows html. With useLocalDrawables an image's src ("name" or "path/name.png") names a
	 * drawable of this app; otherwise images are left out.
	 */
	public void setHtmlFromString(String html, boolean useLocalDrawables) {
		Html.ImageGetter imageGetter = useLocalDrawables ? new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				String name = source.substring(source.lastIndexOf('/') + 1);
				int dot = name.lastIndexOf('.');
				if (dot > 0) {
					name = name.substring(0, dot);
				}
				int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
				if (id == 0) {
					return null;
				}
				Drawable drawable = getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		} : null;
		setText(Html.fromHtml(html, imageGetter, null));
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
