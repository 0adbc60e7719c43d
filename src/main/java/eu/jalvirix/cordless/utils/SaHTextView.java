package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used in layouts and code as a plain TextView.
 */
public class SaHTextView extends TextView {

	public SaHTextView(Context context) {
		super(context);
	}

	public SaHTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaHTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
