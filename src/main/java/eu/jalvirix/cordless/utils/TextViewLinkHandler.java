/*
 * Replaces the default link-click behaviour of a TextView: on finger release it finds the URLSpan
 * under the touch and passes its URL to the subclass's onUrlClicked. Other touch actions go to
 * LinkMovementMethod unchanged.
 */
package eu.jalvirix.cordless.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class TextViewLinkHandler extends LinkMovementMethod {
	@Override
	public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(widget, buffer, event);
		}

		int x = (int) event.getX();
		int y = (int) event.getY();

		// Padding is removed and scroll added to turn view coordinates into layout coordinates;
		// touch x 50 with left padding 10 and scroll 0 gives 40.
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		final Layout layout = widget.getLayout();
		final int line = layout.getLineForVertical(y);
		final int off = layout.getOffsetForHorizontal(line, x);

		URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

		// If a link is found, pass its url to the handler.
		if (link.length != 0) {
			onUrlClicked(link[0].getURL());
		}
		return true;
	}

	/**
	 * On url clicked.
	 * 
	 * @param url the clicked url
	 */
	public abstract void onUrlClicked(final String url);
}
