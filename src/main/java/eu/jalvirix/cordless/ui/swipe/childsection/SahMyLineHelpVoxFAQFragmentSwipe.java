/*
 * Shows a remote help web page in a JavaScript-enabled WebView, with a progress dialog while it
 * loads and an error dialog on failure or timeout. onResume starts the load and schedules a
 * 30-second LoadTimeoutTask, and onPause cancels that task. The WebViewClient hides the view while
 * a page loads and removes the page's first header element once loading finishes. It also sends
 * every link the page follows to an ACTION_VIEW intent. The flags pageLoaded and errorOccurred are
 * shared by the client callbacks and the timeout task, which checks them on the UI thread before
 * showing the connection error.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This fragment is to view the help section for the vox devices.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SahMyLineHelpVoxFAQFragmentSwipe extends BaseFragment {

	public static String TAG = "SahMyLineHelpVoxFAQFragmentSwipe";
	private WebView webView;
	/**
	 * pageLoaded is only ever set to true, so after one finished load a later timeout shows no
	 * error. errorOccurred keeps the WebView hidden when a page finishes after a failure.
	 */
	private boolean errorOccurred = false, pageLoaded = false, progressFailed;
	private Activity activity;
	private Timer timeoutTimer;
	private LoadTimeoutTask timeoutTask;
	private SahCustomFragmentDialogSwipe dialog;
	private SahFragmentProgressDialogSwipe progressDialog;

	@Override
	public String getTitle() {
		return getString(R.string.my_line_help_vox_faq_label);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public static SahMyLineHelpVoxFAQFragmentSwipe getInstance() {
		return new SahMyLineHelpVoxFAQFragmentSwipe();

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sah_my_line_help_vox_faqfragment_swipe, container, false);

		// initializing the WebView etc..
		webView = (WebView) rootView.findViewById(R.id.easybox_faq_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		// Created once per view creation; each onResume schedules a new task on the same Timer.
		timeoutTimer = new Timer();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadHelpPage();
		// Fires after 30000 ms (30 s) unless onPause cancels it first.
		timeoutTimer.schedule(timeoutTask = new LoadTimeoutTask(), 30000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the timeout from raising an error after leaving; relies on onResume() having set
		// timeoutTask.
		timeoutTask.cancel();
	}

	// WebView Client to implement callbacks.
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			// removes the page header
			view.loadUrl("javascript:(function() { " +
					"var head = document.getElementsByTagName('header')[0];" + "head.parentNode.removeChild(head);" +
					"})()");
			// onPageFinished also runs after onReceivedError, so this check keeps a failed page
			// invisible.
			if (!errorOccurred)
				view.setVisibility(View.VISIBLE);
			pageLoaded = true;
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The view stays hidden until onPageFinished, so the header is removed before the page
			// can be seen.
			view.setVisibility(View.INVISIBLE);
			showProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			errorOccurred = true;
			hideProgress();
			showConnectionError();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link itself, so every link the
			// page follows opens in another app.
			final Intent webViewLinkIntent = new Intent(Intent.ACTION_VIEW);
			webViewLinkIntent.setData(Uri.parse(url));
			startActivity(webViewLinkIntent);
			return true;
		}
	};

	private void loadHelpPage() {

		try {
			webView.loadUrl("https://www.carrier.example/help/router/804.html?forApp=true");

		}
		catch (final Exception e) {
			SahLog.debug(TAG, SahLog.getStackTraceString(e));
			hideProgress();
			webView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void showConnectionError() {
		dialog = SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_1_BTN, 432, TAG, null, R.string.my_line_help_vox_faq_label, R.string.vox_faq_cxn_error, R.string.ok, 0, 0);
		// The dialog is shown on the host activity's fragment manager under the tag
		// "UNLOAD_WEBVIEW".
		dialog.show(getActivity().getSupportFragmentManager(), "UNLOAD_WEBVIEW");
	}

	private void showProgress() {
		progressFailed = false;
		// This guard stops repeated onPageStarted calls from stacking dialogs. If show throws, the
		// reference is cleared so the next call tries again.
		if (progressDialog == null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstanceWithCancelable(true);
			try {
				progressDialog.show(getActivity().getSupportFragmentManager(), TAG);
			}
			catch (Exception ex) {
				progressDialog = null;
				progressFailed = true;
			}
		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			// Dismisses only while the fragment manager still holds a fragment under TAG; the
			// reference is cleared either way, so showProgress can create a new one.
			if (getActivity().getSupportFragmentManager().findFragmentByTag(TAG) != null) {
				try {
					progressDialog.dismiss();
				}
				catch (Exception ex) {
					SahLog.debug(TAG, SahLog.getStackTraceString(ex));
				}
			}
			progressFailed = false;
			progressDialog = null;
		}
	}

	// class to specifically handle the timeout break:
	class LoadTimeoutTask extends TimerTask {

		/**
		 * Runs on the Timer's background thread; the check and the dialogs run on the UI thread.
		 */
		@Override
		public void run() {
			// activity is set in onAttach; the Runnable reads the same flags the WebViewClient
			// writes.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// if page not loaded raise a connection error:
					if (!pageLoaded) {
						hideProgress();
						showConnectionError();
						errorOccurred = true;
					}
				}
			});
		}
	}
}
