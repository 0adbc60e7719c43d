/*
 * A ListView with an extra header row at position 0 that the user can drag into view to ask for a
 * refresh. At rest the list shows selection 1, which scrolls the header off the top. setAdapter,
 * onAttachedToWindow, touch release, fling handling and resetHeader all move back there. The view
 * is its own scroll listener and forwards events to any listener the caller sets. onScroll moves
 * refreshState between 1 (tap), 2 (pull) and 3 (release) according to how far the header has been
 * dragged. Lifting the finger in state 2 or 3 enters state 4 and calls startRefresh, then
 * notifyRefresh. The owner calls resetHeader when loading ends, and tapping the header also starts
 * a refresh.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.SahLog;

public class PullDownToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Set as the last step of initView. Until then the touch and scroll handlers fall back to
	 * plain ListView behaviour, because the header views do not exist yet.
	 */
	private boolean initialized;
	/**
	 * Set when a fling reaches the header, so later fling frames keep snapping back to item 1.
	 * Cleared when scrolling goes idle or on the next touch.
	 */
	private boolean selectionPending;
	private OnRefreshListener refreshListener;
	/**
	 * The caller's listener. The listener actually registered on ListView is this view itself.
	 */
	private OnScrollListener scrollListener;
	private LayoutInflater inflater;
	private LinearLayout header;
	private LinearLayout content;
	private TextView stateText;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView lastUpdatedText;
	/**
	 * The header's original top padding, captured at init and restored by resetPadding.
	 */
	private int headerPaddingTop;
	private RotateAnimation rotateDownAnimation;
	private RotateAnimation rotateUpAnimation;
	// 1: tap to refresh, 2: pull down to refresh, 3: release to refresh,
	// 4: refreshing
	private int refreshState;
	/**
	 * Measured once in initView and used as the drag threshold. Release needs bottom >=
	 * headerHeight + 30; a refresh on lift needs bottom >= headerHeight - 5.
	 */
	private int headerHeight;
	private int scrollState; // last scroll state
	/**
	 * Loaded from resources in initView and joined to the timestamp with a space.
	 */
	private String lastUpdatePrefix = null;

	public PullDownToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullDownToRefreshListView(Context context, AttributeSet set) {
		super(context, set);
		initView(context);
	}

	public PullDownToRefreshListView(Context context, AttributeSet set,
			int defStyle) {
		super(context, set, defStyle);
		initView(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Position 0 is the header, so selecting 1 puts the first adapter item at the top and
		// keeps the header hidden.
		super.setAdapter(adapter);
		setSelection(1);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the caller's listener. Replacing the real one would stop the pull tracking
		// in onScroll.
		scrollListener = l;
	}

	/**
	 * Register a callback to be invoked when this list should be refreshed.
	 * 
	 * @param onRefreshListener
	 *            The callback to run.
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		refreshListener = onRefreshListener;
	}

	/**
	 * Set a text to represent when the list was last updated.
	 * 
	 * @param lastUpdated
	 *            Last updated at.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		// Null or empty hides the line. For example, "5 min" is shown as prefix + " 5 min".
		if (lastUpdated != null && lastUpdated.length() > 0) {
			lastUpdatedText.setVisibility(View.VISIBLE);
			lastUpdatedText.setText(lastUpdatePrefix + " " + lastUpdated);
		} else {
			lastUpdatedText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!initialized) {
			return super.onTouchEvent(event);
		}

		// Any touch cancels a pending fling snap.
		selectionPending = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			// Acts only while the header row is the first visible row and no refresh is running.
			if (getFirstVisiblePosition() != 0
					|| (refreshState == 4)) {
				break;
			}
			// Refreshes when the header is almost fully shown, or its top has reached the list
			// top, and the user was pulling. Example with headerHeight 100: bottom 96 qualifies;
			// bottom 94 with top -6 does not. If startRefresh finds the app disconnected it resets
			// the header, but notifyRefresh still runs.
			if ((header.getBottom() >= (headerHeight - 5) || header.getTop() >= 0)
					&& (refreshState == 2 || refreshState == 3)) {
				refreshState = 4;
				startRefresh();
				notifyRefresh();
			} else if (header.getBottom() < (headerHeight - 5)
					|| header.getTop() <= 0) {
				resetState();
				// hide the header again
				setSelection(1);
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void resetPadding() {
		header.setPadding(header.getPaddingLeft(), headerPaddingTop,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	/**
	 * Returns the header to its tap-to-refresh look. Does nothing when already in state 1, so
	 * repeated calls are cheap.
	 */
	private void resetState() {
		if (refreshState != 1) {
			refreshState = 1;
			resetPadding();
			stateText.setText(R.string.pull_down_header_tap_to_refresh);
			arrowImage.setImageResource(R.drawable.pull_arrow_down);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		SahLog.d("Pull Down List View", " onScroll CALLED!");
		if (!initialized) {
			return;
		}

		// The label follows the pull only during a finger drag, and not while refreshing.
		if ((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				&& (refreshState != 4)) {
			if (firstVisibleItem == 0) {
				SahLog.d("Pull Down List View", " -- firstElement Visible is 0!");
				arrowImage.setVisibility(View.VISIBLE);

				// Example with headerHeight 100: bottom 130, or a top at 0, switches to release
				// (3) and flips the arrow. Bottom 120 with top -10 gives pull (2). The
				// refreshState checks stop the animation restarting on every scroll frame.
				if ((header.getBottom() >= (headerHeight + 30) || header
						.getTop() >= 0) && refreshState != 3) {
					stateText
							.setText(R.string.pull_down_header_release_to_refresh);
					arrowImage.setImageResource(R.drawable.pull_arrow_up);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateDownAnimation);
					refreshState = 3;
					SahLog.d("Pull Down List View",
							" -- set the header text to release");
				} else if (header.getBottom() < (headerHeight + 30)
						&& header.getTop() < 0
						&& refreshState != 2) {
					stateText
							.setText(R.string.pull_down_header_pull_down_to_refresh);
					// Because of the condition above, only state 3 reaches this branch. The arrow
					// rotates back only when a pull past the release point is relaxed; coming from
					// state 1 it just appears.
					if (refreshState != 1) {
						arrowImage.setImageResource(R.drawable.pull_arrow_down);
						arrowImage.clearAnimation();
						arrowImage.startAnimation(rotateUpAnimation);
					}
					refreshState = 2;
				}
			} else {
				SahLog.d("Pull Down List View",
						"-- firstElement Visible is NOT 0!");
				// The header has scrolled away mid-drag, so the pull is cancelled.
				arrowImage.setVisibility(View.GONE);
				resetState();
			}
		} else if ((scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& firstVisibleItem == 0
				&& (refreshState != 4)) {
			// A fling that reaches the header snaps back to item 1, so flings never reveal it. The
			// flag keeps later fling frames snapping too.
			setSelection(1);
			selectionPending = true;
		} else if (selectionPending
				&& (scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
			setSelection(1);
		}

		// The caller sees each scroll event after this view has handled it, once initialized.
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!initialized) {
			return;
		}

		// Saved because onScroll does not receive the scroll state and reads it from this field.
		this.scrollState = scrollState;
		if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			selectionPending = false;
		}

		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Set the label to start refreshing, or reset the header when the app is
	 * not connected.
	 */
	public void startRefresh() {
		// The refreshing state is shown only when the app reports it is connected; otherwise the
		// header is reset instead of showing a spinner.
		if (initialized && CordlessApplication.getInstance().isAppConnected()) {
			resetPadding();
			// Scrolls the header into view so the spinner is visible.
			setSelection(0);
			arrowImage.setVisibility(View.GONE);
			arrowImage.setImageDrawable(null);
			progressBar.setVisibility(View.VISIBLE);
			stateText.setText(R.string.pull_down_header_refreshing);
			// State 4 makes the touch, scroll and tap handlers skip starting another refresh until
			// resetHeader runs.
			refreshState = 4;
		} else {
			resetHeader();
		}
	}

	/**
	 * Notify the registered refresh listener.
	 */
	public void notifyRefresh() {
		// Does nothing before init or when no listener is set.
		if (initialized) {
			SahLog.d("PullToRefreshListView", "onRefresh");
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	}

	/**
	 * Return control and reset list view state after refresh.
	 */
	public void resetHeader() {
		// Called by the owner when loading ends, and by startRefresh when the app is disconnected.
		if (initialized) {
			resetState();
			// if headerView is shown in screen
			if (header.getBottom() > 0) {
				// invoke requestLayout()
				invalidateViews();
				// hide the header again
				setSelection(1);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Hides the header each time the view is attached to a window.
		setSelection(1);
	}

	private void initView(Context context) {
		// 250 ms linear flips around the arrow's centre. fillAfter keeps the final angle until
		// clearAnimation is called.
		rotateUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(250);
		rotateDownAnimation.setFillAfter(true);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		header = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, this, false);

		content = (LinearLayout) header.findViewById(R.id.content);
		stateText = (TextView) header.findViewById(R.id.pull_to_refresh_state);
		arrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_img);
		progressBar = (ProgressBar) header
				.findViewById(R.id.pull_to_refresh_progress);
		lastUpdatedText = (TextView) header
				.findViewById(R.id.pull_to_refresh_lastupd);

		arrowImage.setMinimumHeight(50);
		header.setOnClickListener(new HeaderClickListener());
		// Captured before anything changes the padding, so resetPadding can restore it.
		headerPaddingTop = header.getPaddingTop();
		refreshState = 1;

		lastUpdatePrefix = context
				.getString(R.string.pull_down_header_last_update);

		// The header becomes position 0 before any adapter is set, which is why setSelection(1)
		// means "first real item".
		addHeaderView(header);
		// Calls super because this class's own override only stores the caller's listener.
		super.setOnScrollListener(this);

		// The header has not been laid out yet, so it is measured by hand to learn its height up
		// front.
		measureHeader(header);
		headerHeight = header.getMeasuredHeight();

		initialized = true;
	}

	/**
	 * Set the measured height and width of the view.
	 * 
	 * @param view
	 *            The view to measure.
	 * 
	 */
	private void measureHeader(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// With a parent spec of 0 (UNSPECIFIED), a FILL_PARENT or WRAP_CONTENT width stays
		// unspecified; a fixed width is used exactly.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed height such as 80 is measured as exactly 80. WRAP_CONTENT or FILL_PARENT is left
		// unbounded, so the header reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	public interface OnRefreshListener {

		/**
		 * Method called when the list should refresh itself.
		 */
		void onRefresh();
	}

	/**
	 * A tap on the header starts a refresh unless one is already running.
	 */
	private class HeaderClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (4 != refreshState) {
				startRefresh();
				notifyRefresh();
			}
		}
	}
}
