/*
 * Builds a vertical list of views from a list of string maps, each describing one widget. Every
 * map must carry "KEY_WIDGET_TYPE", whose value must be one of widgetTypes. It also holds a value
 * under "KEY_STRING_VALUE" or "KEY_INT_VALUE", depending on the type. addWidgets walks the list in
 * order, and addWidget sends each map to a builder that appends a view plus a 20-pixel spacer to
 * the target LinearLayout. Two widget types add no view. A status bar title is stored in a
 * BarTitleContainer, and a text size change updates the static textSize. That size then applies to
 * every text widget built later, in this call and in later calls.
 */
package eu.jalvirix.cordless.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.CustomHTMLTagHandler;
import eu.jalvirix.cordless.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class AdaptableLayoutUtils {
	/**
	 * The accepted values of "KEY_WIDGET_TYPE". addWidget checks each map against this list before
	 * dispatching.
	 */
	private static final List<String> widgetTypes = Arrays.asList(
			"UI_STATUS_BAR_TITLE", "UI_WIDGET_VIEW",
			"UI_WIDGET_TEXT_VIEW", "UI_WIDGET_CHANGE_TEXT_SIZE",
			"UI_WIDGET_RIGHT_RED_TEXT_VIEW",
			"UI_WIDGET_IMAGE_VIEW", "UI_WIDGET_INFO_HEADER",
			"UI_WIDGET_LEFT_HTML_TEXT_VIEW",
			"UI_WIDGET_RIGHT_HTML_TEXT_VIEW",
			"UI_WIDGET_BOLD_CENTERED_TEXT_VIEW",
			"UI_WIDGET_CENTERED_TEXT_VIEW",
			"UI_WIDGET_CENTERED_HTML_TEXT_VIEW", "UI_WIDGET_WEB_VIEW");
	/**
	 * Holds a dimension resource id, not a size. -1 means keep each TextView's default size.
	 * Because it is static and is never reset, a size set by one widget list still applies to text
	 * built for any later list.
	 */
	private static int textSize = -1;
	private static int defaultTextSize = textSize;

	/**
	 * Builds one widget map for callers. For example, ("UI_WIDGET_VIEW", "KEY_INT_VALUE", "30")
	 * describes a 30-pixel spacer.
	 */
	public static HashMap<String, String> createWidgetParams(
			final String widgetType, final String widgetParamsKey,
			final String widgetParamsValue) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("KEY_WIDGET_TYPE", widgetType);
		params.put(widgetParamsKey, widgetParamsValue);
		return params;
	}

	/**
	 * Widgets are appended in list order, so the list order is the on-screen order. It also
	 * decides which text widgets follow a text size change.
	 */
	public static void addWidgets(final Context context,
			final BarTitleContainer barTitleContainer, final LinearLayout layout,
			final ArrayList<HashMap<String, String>> widgetsArray) {
		if (widgetsArray != null) {
			for (HashMap<String, String> widgetParams : widgetsArray) {
				Util.assertCondition(
						widgetParams.containsKey("KEY_WIDGET_TYPE"),
						"HashMap must contain a key of type KEY_WIDGET_TYPE");
				addWidget(context, widgetParams, layout, barTitleContainer);
			}
		}
	}

	/**
	 * Each widget type appears in exactly one branch. A map whose type is valid but lacks the key
	 * that type needs fails every branch and adds nothing.
	 */
	private static void addWidget(final Context context,
			final HashMap<String, String> widgetParams,
			final LinearLayout layout, final BarTitleContainer barTitleContainer) {
		final String widgetType = widgetParams.get("KEY_WIDGET_TYPE");
		Util.assertCondition(
				widgetTypes.contains(widgetType),
				"Widget key type is not the correct type. The widget type should be "
						+ "one of the following: "
						+ widgetTypes.toString().replace("[", "")
						.replace("]", ""));
		if (matchesWidget(widgetParams, "UI_STATUS_BAR_TITLE",
				"KEY_STRING_VALUE")) {
			applyBarTitle(widgetParams.get("KEY_STRING_VALUE"),
					barTitleContainer);
		} else if (matchesWidget(widgetParams, "UI_WIDGET_VIEW",
				"KEY_INT_VALUE")) {
			// The int value is a height in pixels. With the trailing 20-pixel spacer, a value of
			// 30 takes up 50 pixels in total.
			addSpacer(context, Integer.parseInt(widgetParams.get("KEY_INT_VALUE")),
					layout);
		} else if (matchesWidget(widgetParams, "UI_WIDGET_CHANGE_TEXT_SIZE",
				"KEY_INT_VALUE")) {
			// The int value must be a dimension resource id, since each text builder passes it to
			// getDimension.
			setTextSize(Integer.parseInt(widgetParams.get("KEY_INT_VALUE")));
		} else if (matchesWidget(widgetParams, "UI_WIDGET_TEXT_VIEW",
				"KEY_STRING_VALUE")) {
			addColoredText(context, widgetParams.get("KEY_STRING_VALUE"),
					Gravity.LEFT, R.color.faq_title, layout);
		} else if (matchesWidget(widgetParams, "UI_WIDGET_RIGHT_RED_TEXT_VIEW",
				"KEY_STRING_VALUE")) {
			addColoredText(context, widgetParams.get("KEY_STRING_VALUE"),
					Gravity.RIGHT, R.color.vodafone_red, layout);
		} else if (matchesWidget(widgetParams, "UI_WIDGET_IMAGE_VIEW",
				"KEY_INT_VALUE")) {
			// The int value is a drawable resource id.
			addImage(context, Integer.parseInt(widgetParams.get("KEY_INT_VALUE")),
					layout);
		} else if (matchesWidget(widgetParams, "UI_WIDGET_INFO_HEADER",
				"KEY_STRING_VALUE")) {
			addInfoHeader(context, widgetParams.get("KEY_STRING_VALUE"), layout);
		} else if (matchesWidget(widgetParams,
				"UI_WIDGET_BOLD_CENTERED_TEXT_VIEW", "KEY_STRING_VALUE")) {
			addBoldCenteredText(context, widgetParams.get("KEY_STRING_VALUE"),
					layout);
		} else if (matchesWidget(widgetParams, "UI_WIDGET_CENTERED_TEXT_VIEW",
				"KEY_STRING_VALUE")) {
			final String text = widgetParams.get("KEY_STRING_VALUE");
			addColoredText(context, text, Gravity.CENTER,
					R.color.faq_title, layout);
		} else if (matchesWidget(widgetParams,
				"UI_WIDGET_CENTERED_HTML_TEXT_VIEW", "KEY_STRING_VALUE")) {
			final String htmlText = widgetParams.get("KEY_STRING_VALUE");
			addHtmlText(context, htmlText, Gravity.CENTER, layout);
		} else if (matchesWidget(widgetParams,
				"UI_WIDGET_LEFT_HTML_TEXT_VIEW", "KEY_STRING_VALUE")) {
			final String htmlText = widgetParams.get("KEY_STRING_VALUE");
			addHtmlText(context, htmlText, Gravity.LEFT, layout);
		} else if (matchesWidget(widgetParams,
				"UI_WIDGET_RIGHT_HTML_TEXT_VIEW", "KEY_STRING_VALUE")) {
			final String htmlText = widgetParams.get("KEY_STRING_VALUE");
			addHtmlText(context, htmlText, Gravity.RIGHT, layout);
		} else if (matchesWidget(widgetParams,
				"UI_WIDGET_WEB_VIEW", "KEY_STRING_VALUE")) {
			final String htmlText = widgetParams.get("KEY_STRING_VALUE");
			addWebView(context, htmlText, layout);
		}
	}

	/**
	 * Returns true as soon as the type matches and the key is present, even if the value is
	 * unusable. Whether the value is usable is only reported through Util.assertCondition: a
	 * non-null string for "KEY_STRING_VALUE", and text that parses as an int for "KEY_INT_VALUE".
	 */
	private static boolean matchesWidget(
			final HashMap<String, String> widgetParams,
			final String widgetType, final String widgetParamsKey) {
		if (widgetParams.get("KEY_WIDGET_TYPE").equals(widgetType)
				&& widgetParams.containsKey(widgetParamsKey)) {
			boolean conditionResult = false;
			if (widgetParamsKey.equals("KEY_STRING_VALUE")) {
				conditionResult = widgetParams.get(widgetParamsKey) != null;
			}
			if (widgetParamsKey.equals("KEY_INT_VALUE")) {
				try {
					Integer.parseInt(widgetParams.get(widgetParamsKey));
					conditionResult = true;
				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}
			}
			Util.assertCondition(conditionResult,
					"HashMap containing widget " + widgetType
					+ " must contain a key of type "
							+ widgetParamsKey);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every widget gets a fixed 20-pixel gap below it, so spacing between widgets needs no
	 * separate entry in the list.
	 */
	private static void addViewWithSpacing(final Context context, final View view,
			final LinearLayout layout) {
		layout.addView(view);
		layout.addView(createSpacer(
				context,
				20));
	}

	private static void addSpacer(final Context context, final int sizeInDp,
			final LinearLayout layout) {
		final View spacer = createSpacer(context, sizeInDp);
		addViewWithSpacing(context, spacer, layout);
	}

	/**
	 * Builds an empty LinearLayout that fills the width. The height is assigned directly to the
	 * layout params, which are in pixels, so 20 gives a 20-pixel-tall gap.
	 */
	private static View createSpacer(final Context context, final int sizeInDp) {
		final LinearLayout spacer = new LinearLayout(context);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.height =
				sizeInDp;
		spacer.setLayoutParams(layoutParams);
		return spacer;
	}

	private static void addHtmlText(final Context context, final String text,
			final int gravity, final LinearLayout layout) {
		final TextView textView = new TextView(context);
		// Html.fromHtml is given no image getter, and CustomHTMLTagHandler handles the tags it
		// does not know.
		textView.setText(Html.fromHtml(text, null,
				new CustomHTMLTagHandler()));
		textView.setGravity(gravity);
		// Makes links in the rendered HTML respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Roboto-Light.ttf"));
		if (textSize != -1) {
			// getDimension returns pixels, so the size is applied in pixel units to avoid scaling
			// it a second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
					textSize));
		}
		textView.setTextColor(context.getResources().getColor(
				R.color.faq_title));
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addViewWithSpacing(context, textView, layout);
	}

	/**
	 * Affects only text widgets created after this call, because each builder reads textSize when
	 * it creates its view.
	 */
	private static void setTextSize(final int size) {
		textSize =
				size;
	}

	private static void addWebView(final Context context, final String text,
			final LinearLayout layout) {
		final WebView webView = new WebView(context);
		// The string is loaded as UTF-8 HTML, with empty base and history URLs.
		webView.loadDataWithBaseURL("", text, "text/html",
				"UTF-8", "");
		webView.setScrollbarFadingEnabled(true);
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addViewWithSpacing(context, webView, layout);
	}

	private static void addBoldCenteredText(final Context context,
			final String text, final LinearLayout layout) {
		final TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Roboto-Bold.ttf"));
		if (textSize != -1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
					textSize));
		}
		textView.setTextColor(context.getResources().getColor(
				R.color.faq_title));
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addViewWithSpacing(context, textView, layout);
	}

	private static void addColoredText(final Context context, final String text,
			final int gravity, final int textColor,
			final LinearLayout layout) {
		final TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(gravity);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Roboto-Light.ttf"));
		if (textSize != -1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
					textSize));
		}
		textView.setTextColor(context.getResources().getColor(textColor));
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addViewWithSpacing(context, textView, layout);
	}

	private static void addImage(final Context context, final int imageId,
			final LinearLayout layout) {
		final ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(imageId);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addViewWithSpacing(context, imageView, layout);
	}

	/**
	 * Lays out, left to right, an info icon, a blank one-pixel-high gap and the header text. The
	 * whole row is then added to the layout as a single widget.
	 */
	private static void addInfoHeader(final Context context, final String headerText,
			final LinearLayout layout) {
		final ImageView infoImageIconView = new ImageView(context);
		infoImageIconView.setAdjustViewBounds(true);
		infoImageIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		infoImageIconView.setImageResource(R.drawable.icn_info_big);

		final TextView infoTitleView = new TextView(context);
		infoTitleView.setText(headerText);
		infoTitleView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Roboto-Regular.ttf"));

		if (textSize != -1) {
			infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(textSize));
		}
		infoTitleView.setTextColor(context.getResources().getColor(
				R.color.faq_txt));

		final View invisibleLine = new View(context);
		final LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The gap width comes from the diagonal padding dimension run through dpToPx.
		layoutParams
		.width = dpToPx(
				context,
				context.getResources().getDimension(
						R.dimen.diagnostic_padding_left));
		layoutParams.height =  1;
		invisibleLine.setLayoutParams(layoutParams);
		final LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		container.addView(infoImageIconView);
		container.addView(invisibleLine);
		container.addView(infoTitleView);
		addViewWithSpacing(context, container, layout);
	}

	/**
	 * Divides the given value by the display density and truncates to an int. For example, 48 at
	 * density 3.0 gives 16.
	 */
	private static int dpToPx(final Context ct, final float dp) {
		final DisplayMetrics displayMetrics = ct.getResources().getDisplayMetrics();
		final int px = (int) (dp / displayMetrics.density);
		return px;
	}

	private static void applyBarTitle(final String barTitle,
			final BarTitleContainer barTitleContainer) {
		// A null container is allowed, and the title is then simply dropped.
		if (barTitleContainer != null) {
			barTitleContainer.setBarTitle(barTitle);
		}
	}

	/**
	 * Holds the title set by a UI_STATUS_BAR_TITLE widget. Because it is an Observable, code can
	 * react when the title changes instead of reading it only once.
	 */
	public static class BarTitleContainer extends Observable {
		private String barTitle = "";

		public String getBarTitle() {
			return barTitle;
		}

		public void setBarTitle(final String barTitle) {
			this.barTitle = barTitle;
			// setChanged is required first, because Observable.notifyObservers does nothing unless
			// the object is marked as changed. Observers receive the new title as the argument.
			this.setChanged();
			this.notifyObservers(barTitle);
		}
	}
}
