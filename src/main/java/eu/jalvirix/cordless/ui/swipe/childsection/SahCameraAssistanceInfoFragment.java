/*
 * Shows the assistance terms as formatted HTML and opens AdaptableActivity when a link in that
 * text is tapped. The string resource goes through Html.fromHtml with CustomHTMLTagHandler, which
 * Html calls for tags it does not handle itself. The text view's gravity, font, size and colour
 * are set in code, and its movement method ends up as a TextViewLinkHandler. openAdaptableActivity
 * packs an ordered list of widget settings into the intent for AdaptableActivity.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.AdaptableActivity;
import eu.jalvirix.cordless.ui.AdaptableLayoutUtils;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.CustomHTMLTagHandler;
import eu.jalvirix.cordless.utils.TextViewLinkHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class SahCameraAssistanceInfoFragment extends BaseFragment {

	public final static String fragmentName = SahCameraAssistanceInfoFragment.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sah_camera_assistance_info_layout, null);
		TextView tvAdminAvatar = (TextView) view.findViewById(R.id.html_text_view);

		// Html.fromHtml is given no image getter, so img tags in the text produce no pictures.
		tvAdminAvatar.setText(Html.fromHtml(getResources().getString(R.string.homecamera_section_assistance_terms_and_conditions), null,
				new CustomHTMLTagHandler()));
		tvAdminAvatar.setGravity(Gravity.LEFT);
		tvAdminAvatar.setMovementMethod(LinkMovementMethod.getInstance());
		// Roboto-Light.ttf must be in the app's assets, or Typeface.createFromAsset throws.
		tvAdminAvatar.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf"));
		tvAdminAvatar.setTextSize(getActivity().getResources().getDimension(R.dimen.text_assistence_home_camera_widget_normal));
		tvAdminAvatar.setTextColor(getActivity().getResources().getColor(R.color.faq_title));
		// The tapped URL is ignored: every link in the text opens the same AdaptableActivity page.
		tvAdminAvatar.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onUrlClicked(String url) {
				openAdaptableActivity();
			}
		});
		return view;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.homecamera_section_assistance);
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


	private void openAdaptableActivity() {

		// Each entry is a map built by createWidgetParams from a widget key, a value key and a
		// value; the list keeps this order: the title, a text-size change, the header text,
		// another text-size change, then the terms text.
		ArrayList<HashMap<String, String>> widgetsParams = new ArrayList<HashMap<String, String>>();

		widgetsParams.add(AdaptableLayoutUtils.createWidgetParams("UI_STATUS_BAR_TITLE", "KEY_STRING_VALUE", getResources().getString(R.string.homecamera_section_assistance)));

		// The integer is passed as a decimal string under KEY_INT_VALUE.
		widgetsParams.add(AdaptableLayoutUtils.createWidgetParams("UI_WIDGET_CHANGE_TEXT_SIZE", "KEY_INT_VALUE", "2131231132"));

		widgetsParams.add(
				AdaptableLayoutUtils.createWidgetParams(
						"UI_WIDGET_RIGHT_HTML_TEXT_VIEW",
						"KEY_STRING_VALUE",
						getResources().getString(R.string.homecamera_section_assistance_info_header)
				)
		);

		widgetsParams.add(AdaptableLayoutUtils.createWidgetParams("UI_WIDGET_CHANGE_TEXT_SIZE", "KEY_INT_VALUE", "2131231133"));
		widgetsParams.add(
				AdaptableLayoutUtils.createWidgetParams(
						"UI_WIDGET_LEFT_HTML_TEXT_VIEW",
						"KEY_STRING_VALUE",
						getResources().getString(R.string.homecamera_section_assistance_terms_and_conditions)
				)
		);

		Intent intent = new Intent(this.getActivity(), AdaptableActivity.class);
		// An ArrayList of HashMaps is Serializable, so putExtra stores the whole list as one
		// Serializable extra under "WIDGETS_ARRAY".
		intent.putExtra("WIDGETS_ARRAY", widgetsParams);
		startActivity(intent);

	}
}
