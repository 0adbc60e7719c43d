/*
 * FrameLayout that lets one top view be slid up by slideDistance pixels, by dragging or
 * programmatically, and optionally ties that to a ListView's scroll position. setTopViewToSlide
 * must be called first: it stores the view, its FrameLayout params and the distance, and registers
 * this as the list's scroll listener. onScroll and updateScrollState set slidePending only while
 * the list is at its top, and onInterceptTouchEvent steals a vertical drag past the slop in the
 * toggling direction. After that, onTouchEvent shifts the view per move and, on release,
 * animateSlide picks the hidden or shown end. onAnimationEnd then fixes that end with top margins.
 */
package eu.jalvirix.cordless.ui.swipe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.utils.SahLog;

public class TopSlidingLayout extends FrameLayout implements Animation.AnimationListener, AbsListView.OnScrollListener
{

    public interface OnSlideListener
    {
        public void onSlideAnimation(TranslateAnimation translateAnimation);

        public void onSlideOffset(int offset);
    }

    public interface OnSlidingLayoutListScrollListener
    {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        public void onScrollStateChanged(AbsListView view, int scrollState);
    }


    private static final String className = TopSlidingLayout.class.getName();

    /**
     * Static, so every instance shares it and the last setTopViewToSlide call decides its value
     * for all.
     */
    public static int touchSlop;
    private static long animationDuration = 180;
    private FrameLayout.LayoutParams topLayoutParams;
    private OnSlideListener slideListener;
    private OnSlidingLayoutListScrollListener scrollListener;
    private View topView;
    /**
     * Target state: animateSlide sets it when an animation starts, and the layout helpers set it
     * again when the animation lands.
     */
    private boolean hidden = false;
    /**
     * slidePending means a drag may currently start a slide; slideEnabled switches the feature as
     * a whole.
     */
    private boolean slidePending, slideEnabled;
    private int slideDistance;
    private int lastFirstVisible, lastFirstTop;
    /**
     * touchStartY = -1 is a marker telling onTouchEvent to re-base on its next move instead of
     * applying a jump.
     */
    private float touchStartY = 0, touchDeltaY = 0;

    public TopSlidingLayout(Context context)
    {
        super(context);
    }

    public TopSlidingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TopSlidingLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (slideEnabled)
        {
            switch (ev.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = ev.getY();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (slidePending)
                    {
                        // Measured from the down position: with slop 8, a move from y=100 to y=90
                        // gives -10, which steals the stream when the view is shown.
                        touchDeltaY = ev.getY() - touchStartY;
                        if (hidden && touchDeltaY > touchSlop)
                        {
                            // Intercepting hands the stream to onTouchEvent; the marker makes its
                            // first move re-base there so the view does not jump by the delta
                            // already travelled.
                            touchStartY = -1;
                            return true;
                        }
                        else if (!hidden && touchDeltaY < -touchSlop)
                        {
                            touchStartY = -1;
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Claims the stream only when sliding is enabled, so a down on empty space still
                // yields later moves to this layout.
                return slideEnabled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Any end of the stream snaps to the nearest end through animateSlide with
                // touch=false.
                onTouchFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are per event: touchStartY advances by the whole pixels applied each time,
                // so fractions carry over and offsets accumulate step by step.
                if (touchStartY < 0)
                {
                    touchStartY = event.getY();
                    touchDeltaY = 0;
                }
                else
                {
                    float y = event.getY();
                    touchDeltaY = y - touchStartY;
                    touchStartY += (int) touchDeltaY;
                }
                offsetTopView((int) touchDeltaY);
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    private void onTouchFinished()
    {
        animateSlide(false, false);
    }

    /**
     * offset is how far the view is already pulled up. With slideDistance=200 and top=-120, offset
     * is 120 ≥ 100, so it hides and animates by -80. With top=-40, it shows and animates by +40.
     * touch=true keeps it shown unless forceDown, and forceDown always hides.
     */
    public void animateSlide(boolean touch, boolean forceDown)
    {
        if (topView == null){
            SahLog.e(className,"onScrollTouchFinished: Notification area is null...");
            return;
        }
        int offset = -topView.getTop();

        if (((offset >= slideDistance / 2) && !touch) || forceDown)
        {
            hidden = true;
            offset -= slideDistance;
        }
        else
        {
            hidden = false;
        }

        // The animation only draws the view displaced; the real position is fixed in
        // onAnimationEnd.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,offset);
        translateAnimation.setAnimationListener(this);
        translateAnimation.setDuration(animationDuration);
        if(slideListener != null)
        {
            // A separate instance with no listener is handed out, so the caller can animate
            // another view in step without triggering onAnimationEnd here.
            TranslateAnimation objectAnimation = new TranslateAnimation(0,0,0,offset);
            objectAnimation.setDuration(animationDuration);
            slideListener.onSlideAnimation(objectAnimation);
        }
        topView.startAnimation(translateAnimation);
    }

    /**
     * Only the margin moves the view for layout; requestLayout() lets the next layout pass place
     * it from these margins. Both helpers need setTopViewToSlide to have stored topLayoutParams.
     */
    private void applyHiddenLayout()
    {
        hidden = true;
        topLayoutParams.setMargins(0, -slideDistance, 0, 0);
        topView.requestLayout();
    }

    private void applyShownLayout()
    {
        hidden = false;
        topLayoutParams.setMargins(0, 0, 0, 0);
        topView.requestLayout();
    }


    /**
     * Out-of-range moves are dropped entirely, not trimmed. With slideDistance=200, top=-190 and
     * offset -15, the result -205 is past the limit, so nothing moves; the listener then receives
     * 0.
     */
    private void offsetTopView(int offset)
    {
        if (topView == null)
        {
            return;
        }
        int top = topView.getTop() + offset;
        if (top > 0)
        {
            offset = 0;
        }
        else if (top < -slideDistance)
        {
            offset = 0;
        }
        topView.offsetTopAndBottom(offset);
        if(slideListener != null)
        {
            slideListener.onSlideOffset(offset);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (scrollListener != null)
        {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (visibleItemCount <= 0 || !slideEnabled)
        {
            return;
        }
        View topChild = view.getChildAt(0);
        // At the top means the first item is position 0 and its top edge is exactly at 0.
        boolean isFirst = (firstVisibleItem <= 0) && (firstVisibleItem != 0 || topChild.getTop() == 0);
        // At the bottom means the last item is the final one and its bottom edge fits inside the
        // list height.
        boolean isLast = (firstVisibleItem + visibleItemCount >= totalItemCount) && (firstVisibleItem + visibleItemCount != totalItemCount || view.getHeight() >= view.getChildAt(visibleItemCount - 1).getBottom());
        if (isFirst && isLast)
        {
            // A list that fits completely cannot scroll, so a drag may always slide.
            slidePending = true;
        }
        else if (isFirst)
        {
            updateScrollState(view, firstVisibleItem, true);
        }
        else if (isLast)
        {
            updateScrollState(view, firstVisibleItem, false);
        }
        else
        {
            // Anywhere but the very top, slidePending is cleared so drags scroll the list instead.
            updateScrollState(view, firstVisibleItem, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollListener != null)
        {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * At the top, any change in first position or first-child top marks a slide as possible; an
     * unchanged position and offset keep the previous value. The last values are stored for the
     * next comparison.
     */
    private void updateScrollState(AbsListView view, int firstVisibleItem, boolean atTop)
    {
        View topChild = view.getChildAt(0);
        int firstViewTop = topChild == null ? 0 : topChild.getTop();
        if (atTop)
        {
            if (firstVisibleItem == lastFirstVisible)
            {
                if (firstViewTop > lastFirstTop)
                {
                    slidePending = true;
                }
                else if (firstViewTop < lastFirstTop)
                {
                    slidePending = true;
                }
            }
            else
            {
                slidePending = true;
            }
        }
        else
        {
            slidePending = false;
        }
        lastFirstTop = firstViewTop;
        lastFirstVisible = firstVisibleItem;
    }


    /**
     * @param slideEnabled whether the notification area may be slid
     */
    public void setNotificationAreaSlideEnabled(boolean slideEnabled)
    {
        this.slideEnabled = slideEnabled;
    }

    public void setOnSlideListener(OnSlideListener slideListener)
    {
        this.slideListener = slideListener;
    }

    public void setOnSlidingLayoutListScrollListener(OnSlidingLayoutListScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    public void setTopViewToSlide(View topView, int slideDistance, boolean slideEnabled)
    {
        setTopViewToSlide(null, topView, slideDistance, slideEnabled);
    }


    /**
     * The slop grows 1.5× when a list is given, for example 16 px becomes 24 px, so small list
     * scrolls are not taken as slides. slidePending starts equal to slideEnabled.
     */
    public void setTopViewToSlide(ListView listView, View topView, int slideDistance, boolean slideEnabled)
    {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (listView != null)
        {
            touchSlop *= 1.5f;
            listView.setOnScrollListener(this);
        }
        this.slideEnabled = slideEnabled;
        this.slideDistance = slideDistance;
        slidePending = slideEnabled;
        this.topView = topView;
        this.topLayoutParams = (FrameLayout.LayoutParams) this.topView.getLayoutParams();
    }

    /**
     * Reports the target of a running animation, not where the view is drawn at that moment.
     */
    public boolean isTopContainerOpen()
    {
        return !hidden;
    }

    /**
     * Jumps straight to the end state with no animation and no slideListener call; repeated calls
     * in the same state do nothing.
     */
    public void hideTopView()
    {
        if (topView != null && !hidden)
        {
            applyHiddenLayout();
        }
    }

    public void showTopView()
    {
        if (topView != null && hidden)
        {
            applyShownLayout();
        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Clearing first stops the animation's last frame from drawing on top of the new layout
     * position. The margin set next is what keeps the view at the chosen end.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        topView.clearAnimation();

        if(hidden)
        {
            applyHiddenLayout();
        }
        else
        {
            applyShownLayout();
        }
    }
}
