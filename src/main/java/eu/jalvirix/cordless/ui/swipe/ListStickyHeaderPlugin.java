/*
 * Keeps a pinned header above a ListView that matches the section the list is scrolled into.
 * Header rows register with registerHeader, giving their list position. As the list scrolls,
 * onScroll finds the first registered header still relevant and updateHeader decides whether to
 * hide the pinned header, show that header's section, or show the previous one. The pinned view
 * comes from StickyHeaderPluginCallbacks, which is handed the previous view to recycle.
 * setPluginParams must run before registerHeader because it creates the header list and position
 * map; reset empties them when the plugin moves to another container.
 */
package eu.jalvirix.cordless.ui.swipe;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.ui.swipe.widgets.ListHeaderItemLayout;
import eu.jalvirix.cordless.ui.swipe.widgets.TopSlidingLayout;
import eu.jalvirix.cordless.utils.imagecache.ContactImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListStickyHeaderPlugin extends LinearLayout implements AbsListView.OnScrollListener,
        TopSlidingLayout.OnSlidingLayoutListScrollListener {

    /**
     * Last first-visible position reported by onScroll; it is compared against header positions.
     */
    private int firstVisibleItem;
    /**
     * Set by any scroll state other than fling and by setPluginParams; while it is false, onScroll
     * does not touch the header.
     */
    private boolean scrolled;
    /**
     * Position of the header now shown, or -1 when none is shown. showHeaderForPosition skips the
     * work when asked for the same position again.
     */
    private int currentHeaderPosition;
    private int headerHeight;

    /**
     * Keys and values are both the header's list position. SparseIntArray keeps keys sorted, so
     * valueAt(i) walks header positions in ascending order.
     */
    private SparseIntArray positionMap;

    /**
     * Re-sorted with Collections.sort after each registration, using ListHeaderItemLayout's
     * natural ordering.
     */
    private List<ListHeaderItemLayout> headerItems;

    private StickyHeaderPluginCallbacks callbacks;

    /**
     * Held only until the first registration after the list is laid out; that registration copies
     * the list's margins and drops the reference.
     */
    private ListView listView;

    private View headerView;

    private ContactImageLoader imageLoader;

    public ListStickyHeaderPlugin(final Context context) {
        super(context);
    }

    @Override
    public synchronized void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;

        // Nothing is updated for an empty list or before scrolling has been enabled.
        if (scrolled && totalItemCount > 0) {
            updateHeader(getFirstVisibleHeader());
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) { //pause image loading while flinging
            if (imageLoader != null) {
                imageLoader.setPauseWork(true);
            }
        }
        else { //when SCROLL_STATE_IDLE or SCROLL_STATE_TOUCH_SCROLL
            // Any non-fling state, idle included, enables header updates in onScroll.
            scrolled = true;
            if (imageLoader != null) {
                imageLoader.setPauseWork(false);
            }
        }
    }

    /**
     * Needs setPluginParams first, since headerItems and positionMap are created there. The same
     * item registered again is not added twice to the list, but its order is overwritten with the
     * new position. The map keeps every position it was given until reset.
     */
    public synchronized void registerHeader(final ListHeaderItemLayout item, final int layoutPosition) {
        item.order = layoutPosition;
        positionMap.put(layoutPosition, layoutPosition);
        if (!headerItems.contains(item)) {
            headerItems.add(item);
        }
        // Margins depend on the list's laid-out position. A width of 0 means it has not been laid
        // out yet, so the list is kept for a later registration.
        if (listView != null && listView.getWidth() > 0) {
            setViewLayoutMargins(listView);
            listView = null;
        }
        Collections.sort(headerItems);
    }

    private void updateHeader(final ListHeaderItemLayout currentVisibleHeader) {
        if (headerItems.size() == 0) {
            return;
        }

        // no header visible: show the last header above the first visible item
        if (currentVisibleHeader == null) {
            // Picks the last header at or before firstVisibleItem. Example with headers at 0, 10
            // and 25 and firstVisibleItem 12: at i=2, 25 > 12, so the header at 10 is chosen. If
            // no header lies after firstVisibleItem, the loop ends on the last header.
            int headerPosition = positionMap.valueAt(0);
            for (int i = 0; i < positionMap.size(); i++) {
                headerPosition = positionMap.valueAt(i);
                if (headerPosition > firstVisibleItem && i > 0) {
                    headerPosition = positionMap.valueAt(i - 1);
                    break;
                }
            }

            if (headerPosition != currentHeaderPosition) {
                showHeaderForPosition(headerPosition);
            }

            return;
        }

        // Pixel offsets of the visible header row within the list.
        final int headerTop = currentVisibleHeader.getTop();
        int headerBottom = currentVisibleHeader.getBottom();

        // above the first header: hide the sticky header
        if (firstVisibleItem < positionMap.valueAt(0) && headerTop > 0) {
            hideStickyHeader();
        }

        // swipe header view
        else if ((headerBottom < 20 || headerTop < 30)) {
            showHeaderForPosition(currentVisibleHeader.order);
        }

        else if (headerTop > 30) {
            final int currentPosition = positionMap.indexOfValue(currentVisibleHeader.order);
            if (currentPosition > 0) {
                showHeaderForPosition(positionMap.valueAt(currentPosition - 1));
            }
            else {
                showHeaderForPosition(positionMap.valueAt(0));
            }
        }
    }

    /**
     * Returns the first registered header, in sorted order, that either sits at firstVisibleItem
     * or is attached to a parent and lies below it. It returns null when none qualifies, which
     * updateHeader handles by searching the position map instead.
     */
    private ListHeaderItemLayout getFirstVisibleHeader() {
        for (final ListHeaderItemLayout item : headerItems) {
            if (firstVisibleItem == item.order
                    || (item.getParent() != null && firstVisibleItem < item.order)) {
                return item;
            }

        }
        return null;
    }

    private void hideStickyHeader() {
        // Setting -1 lets the next showHeaderForPosition call fetch a view even for the position
        // shown before.
        currentHeaderPosition = -1;
        if (headerView != null && headerView.getParent() != null) {
            removeView(headerView);
        }
    }

    /**
     * May run off the main thread. In that case view removal is posted through runOnUiThread,
     * which requires the context to be an Activity. The null and parent check is repeated inside
     * the runnable because the header may already be gone when it runs.
     */
    public synchronized void reset() {
        scrolled = false;
        if (headerItems != null) {
            headerItems.clear();
        }
        if (positionMap != null) {
            positionMap.clear();
        }
        currentHeaderPosition = -1;

        if (headerView != null) {
            if (headerView.getParent() != null) {
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    if (headerView != null && headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                }
                else {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (headerView != null && headerView.getParent() != null) {
                                ((ViewGroup) headerView.getParent()).removeView(headerView);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * recycledView is the header view shown before, or null the first time; parent is the plugin
     * itself.
     */
    public interface StickyHeaderPluginCallbacks {
        View getHeaderView(int headerPosition, View recycledView, ViewGroup parent);
    }

    public void setContactImageLoader(final ContactImageLoader imageLoader) {
        this.imageLoader = imageLoader;

    }

    /**
     * Must be called before registerHeader. The list and map are created only on the first call,
     * so headers registered earlier survive later calls unless reset runs.
     */
    public void setPluginParams(final ListView listView, final StickyHeaderPluginCallbacks callbacks, final int stickyHeaderHeight) {
        this.headerHeight = stickyHeaderHeight;
        currentHeaderPosition = -1;
        scrolled = true;
        this.callbacks = callbacks;
        if (headerItems == null) {
            headerItems = new ArrayList<ListHeaderItemLayout>(5);
            positionMap = new SparseIntArray(6);
        }
        this.listView = listView;
    }

    private void setViewLayoutMargins(final ListView listView) {
        // The height comes from setPluginParams. The left and top margins line the plugin up with
        // the list's padded content edge.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        params.setMargins(listView.getLeft() + listView.getPaddingLeft(),
                listView.getTop() + listView.getPaddingTop(),
                listView.getPaddingRight(), 0);
        setLayoutParams(params);
    }

    /**
     * Asks the callbacks for a view, passing the current one for reuse. The view is added only if
     * it has no parent, so a recycled view already inside the plugin is not added twice.
     */
    private void showHeaderForPosition(final int headerPosition) {
        if (currentHeaderPosition != headerPosition) {
            currentHeaderPosition = headerPosition;
            headerView = callbacks.getHeaderView(headerPosition, headerView, this);

            if (headerView != null && headerView.getParent() == null) {
                addView(headerView);
            }
        }
    }

}
