package eu.jalvirix.cordless.smartathome.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * This spannable allows you to set a custom typeface to a section of text.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    /**
     * @param family The font family for this typeface.  Examples include
     *               "monospace", "serif", and "sans-serif".
     * @param type   The typeface for this object.
     */
    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypefaceStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceStyle(paint, typeface);
    }

    private static void applyTypefaceStyle(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, so nothing is faked.
        int oldStyle = old == null ? 0 : old.getStyle();

        // Styles the old typeface had but tf lacks are emulated. Example: old BOLD|ITALIC (3) over
        // a plain tf (0) gives fake 3, so fake bold and a -0.25 skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
