package eu.jalvirix.cordless.ui.swipe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Orders by the public order field, ascending.
 */
public class ListHeaderItemLayout extends FrameLayout implements Comparable
{

    @Override
    public int compareTo(Object o) //NOTE: this is MORE or LESS than the other object
    {
        // Throws ClassCastException if o is not a ListHeaderItemLayout.
        return this.compareOrder((ListHeaderItemLayout) o);
    }

    public int order;

    public ListHeaderItemLayout(Context context)
    {
        super(context);
    }

    public ListHeaderItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public int compareOrder(ListHeaderItemLayout other) //NOTE: this is MORE or LESS than the other object
    {
        // Returns -1, 0 or 1. Comparing instead of subtracting avoids int overflow on extreme
        // order values.
        int retval = 0;
        if (this.order < other.order)
        {
            //less
            retval = -1;
        }
        else if (this.order > other.order)
        {
            retval = 1;
        }
        else
        {
            retval = 0;
        }
        return retval;
    }
}
