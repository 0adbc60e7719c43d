/*
 * Turns raw touch events on one view into taps, swipes and long presses, and reports each through
 * the three abstract callbacks. ACTION_DOWN records the start point and time, re-arms
 * gesturePending and schedules a long-press task. Later moves, the up event or the timer each try
 * claimGesture(), so at most one gesture fires per down. The long-press callback runs on the
 * Timer's own thread, not on the thread that delivers touch events.
 */
package eu.jalvirix.cordless.ui.swipe.utils;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SimpleGestureListener implements View.OnTouchListener
{

    public enum GestureType
    {
        DOUBLE_SWIPE_DOWN,
        DOUBLE_SWIPE_LEFT,
        DOUBLE_SWIPE_RIGHT,
        DOUBLE_SWIPE_UP,
        SWIPE_DOWN,
        SWIPE_LEFT,
        SWIPE_RIGHT,
        SWIPE_UP,
        TAP_SIMPLE,
        TAP_TWO_FINGERS
    }

    /**
     * Replaced on every ACTION_DOWN; cancelLongPress() assumes a down has already set it.
     */
    private TimerTask longPressTask;
    /**
     * Compared against squared distance so no square root is needed: the swipe threshold is 180
     * px, and a move of dx=150, dy=100 gives 22500+10000=32500 > 32400, which counts as a swipe.
     */
    private double minSwipeDistanceSquared = 180 * 180;
    private float downX, downY;
    private long downTime;
    /**
     * An up event less than 250 ms after down counts as a tap; a press held 1000 ms with no other
     * gesture claimed fires onLongPress.
     */
    private static long tapDurationMillis = 250;
    private static long longPressMillis = 1000;
    /**
     * twoFingers is set once a second pointer lands and decides the tap type; gesturePending is
     * true from down until some gesture claims it.
     */
    private boolean twoFingers, gesturePending;
    /**
     * One shared Timer thread for this listener; long-press tasks are scheduled on it and
     * cancelled from the touch thread.
     */
    private Timer timer = new Timer();

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN: // pointer down
                downTime = System.currentTimeMillis();
                twoFingers = false;
                gesturePending = true;
                downX = event.getX();
                downY = event.getY();
                longPressTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Claiming here stops a later move or up event from also firing a swipe or
                        // tap for the same press.
                        if (claimGesture())
                        {
                            onLongPress();
                        }
                    }
                };
                timer.schedule(longPressTask, longPressMillis);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // second pointer down
                twoFingers = true;
                break;
            case MotionEvent.ACTION_MOVE: // pointer moving; check if it's time to dispatch a gesture
                // Distance is always measured from the first pointer's down position, not from the
                // previous move.
                if (distanceSquared(event, downX, downY) > minSwipeDistanceSquared)
                {
                    if (claimGesture())
                    {
                        cancelLongPress();
                        // Swipe direction uses the current event, and "double" means more than one
                        // pointer is down at this move, independent of twoFingers.
                        dispatchSwipe(event, downX, downY, event.getPointerCount() > 1);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL: // cancel gesture
                cancelLongPress();
                break;
            case MotionEvent.ACTION_UP: // pointer up; check for single tap
                long pressTime = System.currentTimeMillis();
                cancelLongPress();
                // A quick release only becomes a tap if no swipe or long press has already claimed
                // this press.
                if (pressTime - downTime < tapDurationMillis)
                {
                    if (claimGesture())
                    {
                        onTap(twoFingers ? GestureType.TAP_TWO_FINGERS : GestureType.TAP_SIMPLE);
                    }
                }
                break;
            // Consumed without action, so lifting one finger of two neither ends the gesture nor
            // fires a tap.
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                // Unlisted actions are reported as not handled, so the view can process them
                // itself.
                return false;
        }
        return true;
    }


    private double distanceSquared(MotionEvent event, float x, float y)
    {
        return Math.pow(x - event.getX(), 2) + Math.pow(y - event.getY(), 2);
    }

    /**
     * Screen y grows downward, so atan2 gives +π/2 for a straight-down move. For example, dx=0,
     * dy=200 gives θ=π/2, which is SWIPE_DOWN. dx=-200, dy=10 gives θ≈3.09, which is above
     * 3π/4≈2.36 and so SWIPE_LEFT.
     */
    private void dispatchSwipe(MotionEvent event, float x, float y, boolean doublePointer)
    {
        double theta = Math.atan2(event.getY() - y, event.getX() - x);
        // The circle is split into four 90° sectors centred on the axes; left is reached on both
        // sides of ±π.
        if (theta > Math.PI / 4)
        {
            if (theta > Math.PI * 3 / 4)
            {
                onSwipe(doublePointer ? GestureType.DOUBLE_SWIPE_LEFT : GestureType.SWIPE_LEFT);
            }
            else
            {
                onSwipe(doublePointer ? GestureType.DOUBLE_SWIPE_DOWN : GestureType.SWIPE_DOWN);
            }
        }
        else if (theta < -Math.PI * 3 / 4)
        {
            onSwipe(doublePointer ? GestureType.DOUBLE_SWIPE_LEFT : GestureType.SWIPE_LEFT);
        }
        else if (theta < -Math.PI / 4)
        {
            // θ between -3π/4 and -π/4 means the finger moved mostly upward on screen.
            onSwipe(doublePointer ? GestureType.DOUBLE_SWIPE_UP : GestureType.SWIPE_UP);
        }
        else
        {
            // Covers -π/4 ≤ θ ≤ π/4, a mostly rightward move.
            onSwipe(doublePointer ? GestureType.DOUBLE_SWIPE_RIGHT : GestureType.SWIPE_RIGHT);
        }
    }

    /**
     * Synchronized because the timer thread and the touch thread can race to claim the same press;
     * the first caller wins and all later callers get false.
     */
    private synchronized boolean claimGesture()
    {
        if (!gesturePending)
        {
            return false;
        }
        gesturePending = false;
        return true;
    }

    /**
     * purge() drops cancelled tasks from the timer queue so they do not accumulate across presses.
     */
    private void cancelLongPress()
    {
        longPressTask.cancel();
        timer.purge();
    }

    public abstract void onTap(GestureType type);

    public abstract void onSwipe(GestureType type);

    public abstract void onLongPress();

    /**
     * No-op implementation of all three callbacks, for callers that only need a concrete instance.
     */
    public static class SimpleGestureImpl extends SimpleGestureListener
    {

        @Override
        public void onTap(GestureType type)
        {

        }

        @Override
        public void onSwipe(GestureType type)
        {

        }

        @Override
        public void onLongPress()
        {

        }
    }

}
