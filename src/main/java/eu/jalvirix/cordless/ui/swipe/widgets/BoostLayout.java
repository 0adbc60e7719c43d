/*
 * Horizontal/vertical LinearLayout that adds two custom drawable states, boost on and boost idle,
 * so state-list drawables on it can react. The two setters keep the states mutually exclusive and
 * trigger refreshDrawableState(), which calls onCreateDrawableState to merge the active state in.
 * Only the two-argument constructor reads the initial state from the net_boost styleable
 * attributes.
 */
package eu.jalvirix.cordless.ui.swipe.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahLog;

public class BoostLayout extends LinearLayout
{

    private static String logTag = "BoostLayout";
    /**
     * One-element state arrays built per instance and merged into the drawable state when the
     * matching flag is set.
     */
    private final int[] boostOnState;
    private final int[] boostIdleState;
    private boolean boost;
    private boolean boostIdle;

    public BoostLayout(Context context)
    {
        super(context);
        boostOnState = new int[]{R.attr.state_boost_on};
        boostIdleState = new int[]{R.attr.state_boost_idle};
    }

    public BoostLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        boostOnState = new int[]{R.attr.state_boost_on};
        boostIdleState = new int[]{R.attr.state_boost_idle};
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.net_boost, 0, 0);
        try
        {
            // Styleable index 1 is read as the idle flag and index 0 as the on flag.
            boolean idle = typedArray.getBoolean(1, false);
            boolean on = typedArray.getBoolean(0, false);
            // If both are requested, on wins: idle is dropped before either setter runs.
            if (idle && on)
            {
                SahLog.e(logTag, "idle and boost on states are both 'true' but are mutually exclusive. Settings 'boost on' state");
                idle = false;
            }

            if (idle)
            {
                setBoostIdle(true);
            }
            else if (on)
            {
                setBoost(true);
            }
        }
        finally
        {
            // recycle() in finally returns the TypedArray even if reading throws.
            typedArray.recycle();
        }
    }

    public BoostLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        boostOnState = new int[]{R.attr.state_boost_on};
        boostIdleState = new int[]{R.attr.state_boost_idle};
    }

    /**
     * Setting either state clears the other, so at most one of the two flags is true at any time.
     */
    public void setBoost(boolean boost)
    {
        this.boost = boost;
        boostIdle = false;
        refreshDrawableState();
    }

    /**
     * Passing false here clears both flags, since boost is always reset.
     */
    public void setBoostIdle(boolean boostIdle)
    {
        boost = false;
        this.boostIdle = boostIdle;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Reserves two extra slots in the state array so both custom states would fit, although
        // the setters ensure at most one is merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (boost)
        {
            mergeDrawableStates(drawableState, boostOnState);
        }
        if (boostIdle)
        {
            mergeDrawableStates(drawableState, boostIdleState);
        }
        return drawableState;
    }
}
