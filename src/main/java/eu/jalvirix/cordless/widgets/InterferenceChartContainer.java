/*
 * Wraps chart content in a relative layout that reports the start and end of each touch gesture
 * through a local broadcast, without changing how the touch is dispatched.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.application.CordlessApplication;

public class InterferenceChartContainer extends RelativeLayout {

    private LocalBroadcastManager localBroadcastManager;

    public InterferenceChartContainer(Context context) {
        super(context);
        initBroadcastManager();
    }

    public InterferenceChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBroadcastManager();
    }

    public InterferenceChartContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBroadcastManager();
    }

    private void initBroadcastManager() {
        // Fetched once from the application instance at construction and reused for every
        // broadcast.
        localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
    }

	/**
	 * Broadcasts true when the first finger goes down and false when the last one lifts or the
	 * gesture is cancelled, so
	 * receivers know a touch is in progress over the chart. Other actions send nothing.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Masking drops the pointer-index bits; pointer down and up events of extra fingers match
        // no case and send nothing.
        switch(motionEvent.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // touch intercepted.
                Intent startIntent = new Intent("INTERCEPT_ACTION_INTENT");
                // Receivers register for this action name and read this boolean extra, which is
                // true here and false in the stop case.
                startIntent.putExtra("INTERCEPT_ACTION_EXTRA", true);
                localBroadcastManager.sendBroadcast(startIntent);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Intent stopIntent = new Intent("INTERCEPT_ACTION_INTENT");
                stopIntent.putExtra("INTERCEPT_ACTION_EXTRA", false);
                localBroadcastManager.sendBroadcast(stopIntent);
                break;
        }
		// Leaves the intercept decision to the superclass, so broadcasting never changes which
		// view handles the gesture.
		return super.onInterceptTouchEvent(motionEvent);
	}
}
