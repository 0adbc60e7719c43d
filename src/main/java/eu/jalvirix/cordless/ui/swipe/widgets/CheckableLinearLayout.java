/*
 * LinearLayout that implements Checkable by holding a flag and exposing it as android's
 * state_checked drawable state. Each change calls refreshDrawableState(), which rebuilds the state
 * through onCreateDrawableState, so selectors on this layout or duplicating children follow the
 * flag.
 */
package eu.jalvirix.cordless.ui.swipe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{

    private boolean checked;
    private final int[] checkedState = new int[]{android.R.attr.state_checked};

    public CheckableLinearLayout(Context context)
    {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void setChecked(boolean checked)
    {
        // Refreshes even if the value did not change; refreshDrawableState() recomputes from
        // isChecked().
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle()
    {
        checked = !checked;
        refreshDrawableState();
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Asks for one extra slot so state_checked can be merged without overflowing the array
        // from the superclass.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
        {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }
}
