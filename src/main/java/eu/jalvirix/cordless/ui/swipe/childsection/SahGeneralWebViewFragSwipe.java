/*
 * Shows a web page either from a remote URL or from one of a few built-in HTML strings chosen by
 * an integer type, with optional zoom for the built-in text. onCreate reads the arguments and
 * resolves the type to text. onCreateView loads the URL when one was given and the text otherwise.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;

public class SahGeneralWebViewFragSwipe extends BaseFragment {

	public static String CLASS_NAME = SahGeneralWebViewFragSwipe.class.getName();

	public static String WEB_VIEW_TYPE_KEY = "WEB_VIEW_TYPE";
	public static String IS_ZOOMABLE_KEY  = "IS_ZOOMABLE_TAG";
	public static String TITLE_NAME_KEY 	= "TITLE_NAME_TAG";
	public static String REMOTE_URL_KEY 	= "REMOTE_URL_TAG";

	private String pageContent = null;
	private String title = null;
	private boolean zoomable = false;
	private String remoteUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title 		= getArguments().getString(TITLE_NAME_KEY);
		zoomable 	= getArguments().getBoolean(IS_ZOOMABLE_KEY, false);
		// A missing type defaults to -1, which shows the not-available text.
		int type 	= getArguments().getInt(WEB_VIEW_TYPE_KEY, -1);
		remoteUrl = getArguments().getString(REMOTE_URL_KEY);

		loadContentForType(type);
	}

	private void loadContentForType(int webViewType) {

		// -1 gives the not-available string, 1 the licences page and 2 the legal-disclaimer page;
		// any other value leaves pageContent null. getActivity needs the fragment to be attached,
		// which it is during onCreate.
		switch (webViewType) {
		case -1:
			pageContent = getActivity().getString(R.string.not_available);
			break;
		case 1:
			pageContent = getActivity().getString(R.string.my_line_terms_licences_info_html);
			break;
		case 2:
			pageContent = getActivity().getString(R.string.my_line_terms_legal_disclaimer_html);
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_general_webview_layout, container, false);
		WebView generalWebBasedView = (WebView) view.findViewById(R.id.general_webkit);

		WebSettings webSettings;

		// A remote URL takes precedence: when one is set, the type and zoom arguments have no
		// effect on what is shown.
		if (remoteUrl == null) {
			
			webSettings = generalWebBasedView.getSettings();
			webSettings.setDefaultFontSize(14);
			webSettings.setDefaultTextEncodingName("utf-8");
			
			// The charset is given both in the MIME type and as the encoding, so the text is
			// decoded as UTF-8.
			generalWebBasedView.loadData(pageContent, "text/html; charset=utf-8", "utf-8");
			
			// Zoom works by pinch only, with the on-screen controls hidden. The wide viewport
			// together with an initial scale of 1 opens the page at the smallest scale the view
			// allows.
			if (zoomable) {
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDisplayZoomControls(false);
				webSettings.setUseWideViewPort(true);
				generalWebBasedView.setInitialScale(1);
			}
		}
		else
		{
			generalWebBasedView.loadUrl(remoteUrl);
			webSettings = generalWebBasedView.getSettings();
		}

		return view;
	}

	@Override
	public String getTitle() {
		// Falls back to the report-a-problem title when no title argument was given.
		return title != null ? title : getString(R.string.report_a_problem_title);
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
}
