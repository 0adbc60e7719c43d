/*
 * Declares a frame layout that implements the click-listener interface with an empty handler, so
 * clicks delivered to it have no effect.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * a custom view for the in call controls
 *
 */
public class InCallControls extends FrameLayout implements View.OnClickListener {

    public InCallControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {

    }
}
