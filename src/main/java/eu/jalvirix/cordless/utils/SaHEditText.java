package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's edit text, used in layouts and code as a plain EditText.
 */
public class SaHEditText extends EditText {

	public SaHEditText(Context context) {
		super(context);
	}

	public SaHEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaHEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
