/*
 * Lets the user pick one of two option rows and then either steps through an image pager or leaves
 * the activity, depending on the choice. Choosing the first row gives the ViewPager a new adapter,
 * links the circle indicator to it and switches the screen from the options to the pager. Choosing
 * the second row ends the activity when Wi-Fi is enabled and otherwise shows a dialog. The shared
 * field selectedOption decides what Back does and which text the first page gets. The adapter also
 * rewrites the action bar title as it builds pages.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialog;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to drive through the different pages of no wifi fragment
 */
public class Vox15_WizardActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Bottom button; its visibility follows the selected pager page, and tapping it returns to the
     * options.
     */
    private SaHTextView bottomTextView = null;
    private CirclePageIndicator pageIndicator;
    private FragmentActivity activity = null;
    private SaHTextView titleView;
    private View navigationButton;
    private View optionsContainer;
    /**
     * -1 means no row chosen, 0 means the first row and 1 any other row; onBackPressed and
     * bindFirstPageText both read it.
     */
    private int selectedOption = -1;
    /**
     * Holds the pager and its indicator, and is shown only while the pager is active.
     */
    private View centralLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	activity = this;
	setContentView(R.layout.uk_no_vod_wifi_layout);

	// Must run before the next statement, because setupActionBar is what assigns titleView.
	setupActionBar();
	titleView
	.setText(R.string.wizard_title);

	// set options
	optionsContainer = findViewById(R.id.options_container_layout);
	// Both rows route to onClick, which tells them apart by view id.
	optionsContainer.findViewById(R.id.line1_layout).setOnClickListener(
		this);
	optionsContainer.findViewById(R.id.line2_layout).setOnClickListener(
		this);

	centralLayout = findViewById(R.id.central_layout);
	viewPager = (ViewPager) centralLayout.findViewById(R.id.view_pager);

	pageIndicator = (CirclePageIndicator) centralLayout
		.findViewById(R.id.indicator);
	pageIndicator.setStrokeColor(getResources().getColor(R.color.red));
	pageIndicator.setFillColor(getResources().getColor(R.color.red));
	bottomTextView = (SaHTextView) activity.findViewById(R.id.bottomtutorial);
	bottomTextView.setEnabled(true);
	bottomTextView.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// selectedOption is left as it is here, so a later Back press only resets it to -1 and
		// shows the options again.
		setBottomButtonVisible(false);
		showOptions();
	    }
	});

    }

    // return to the start screen if no option is selected, else back to the options
    @Override
    public void onBackPressed() {
	setBottomButtonVisible(false);
	// With nothing chosen, Back opens the start screen and finishes this activity; after a choice,
	// it clears the choice and returns to the option list instead.
	if (selectedOption == -1) {
	    Intent i = new Intent(activity, StartNoTFragmentActivity.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
		    | Intent.FLAG_ACTIVITY_NO_ANIMATION
		    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    activity.startActivity(i);
	    activity.finish();
	} else {
	    selectedOption = -1;
	    showOptions();
	}

    }

    @Override
    protected void onResume() {
	super.onResume();
	setBottomButtonVisible(false);
    }

    @Override
    protected void onUserLeaveHint() {
	// Leaving by the home key calls the base class back handling directly, which skips the
	// choice-resetting logic in onBackPressed.
	SahLog.debug("TAG", "onUserLeaveHint " + selectedOption);
	super.onUserLeaveHint();
	super.onBackPressed();
    }

    // action bar initialization
    private void setupActionBar() {

	ActionBar actionBar = getActionBar();
	// Without an action bar, navigationButton and titleView stay null, and later calls on them in
	// onCreate and showOptions would fail.
	if (actionBar != null) {

	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setCustomView(R.layout.sah_action_bar_view);
	    View customView = actionBar.getCustomView();
	    navigationButton = customView
		    .findViewById(R.id.actionbar_navigation);
	    navigationButton.setOnClickListener(this);
	    // Starts hidden because the screen first shows the options; showPager makes it visible.
	    navigationButton.setVisibility(View.INVISIBLE);

	    ((ImageButton) navigationButton
		    .findViewById(R.id.actionbar_navigation_icon))
	    .setImageResource(R.drawable.topbar_back);

	    titleView = (SaHTextView) customView
		    .findViewById(R.id.actionbar_textView);
	    customView.findViewById(R.id.verticalSeperatorHours).setVisibility(
		    View.INVISIBLE);
	    customView.findViewById(R.id.ic_drawer).setVisibility(View.GONE);
	    actionBar.setCustomView(customView);

	}
    }

    /**
     * Setup view when showing the options
     */
    private void showOptions() {
	SahLog.debug("TAG", "showOptions");
	// The pager's page binding overwrites this title, so it is reset each time the options return.
	titleView.setText(R.string.wizard_title);
	navigationButton.setVisibility(View.INVISIBLE);
	centralLayout.setVisibility(View.INVISIBLE);
	optionsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Setup view when showing the pager
     */
    private void showPager() {
	SahLog.debug("TAG", "showPager");
	navigationButton.setVisibility(View.VISIBLE);
	optionsContainer.setVisibility(View.INVISIBLE);
	centralLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets bottom button to be visible or gone
     *
     * @param isVisible
     *            true if visible, false otherwise
     */
    private void setBottomButtonVisible(boolean isVisible) {
	if (isVisible) {
	    bottomTextView.setVisibility(View.VISIBLE);
	} else {
	    bottomTextView.setVisibility(View.GONE);
	}

    }

    /**
     * Shows or hides the bottom button depending on the selected page
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

	// Positions 2, 4 and 5 show the bottom button, positions 0, 1 and 3 hide it, and any other
	// position leaves it unchanged.
	@Override
	public void onPageSelected(int position) {
	    switch (position) {
	    case 0:
		setBottomButtonVisible(false);
		break;
	    case 1:
		setBottomButtonVisible(false);
		break;
	    case 2:
		setBottomButtonVisible(true);
		break;
	    case 3:
		setBottomButtonVisible(false);
		break;
	    case 4:
		setBottomButtonVisible(true);
		break;
	    case 5:
		setBottomButtonVisible(true);
		break;
	    default:
		break;
	    }

	}
    };

    /**
     * Page Adapter used to handle the pages' life cycle
     */
    private final class WizardPagerAdapter extends PagerAdapter {
	private List<ImageView> imageViews;
	LayoutInflater inflater;
	/**
	 * Drawable ids read from the wizard_15_img array, one per page, so the array length sets the
	 * page count.
	 */
	private int[] imageResIds;

	public WizardPagerAdapter(int selectedOption) {
	    // The id arrays are filled only for option 0, which is the only value onClick passes in.
	    if (selectedOption == 0) {
		TypedArray imgs = getResources().obtainTypedArray(
			R.array.wizard_15_img);
		int len = imgs.length();
		imageViews = new ArrayList<ImageView>(2);
		imageResIds = new int[len];

		for (int i = 0; i < len; i++) {
		    // A missing entry gives 0 as the default resource id.
		    imageResIds[i] = imgs.getResourceId(i, 0);
		}
		imgs.recycle();
	    }
	}

	@Override
	public int getCount() {
	    return imageResIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == object;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    // Each page inflates the item layout without attaching it, adds it to the pager and
	    // returns the view itself. This satisfies the identity check in isViewFromObject.
	    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    View view = inflater.inflate(R.layout.uk_no_vod_wifi_viewpager_item,
		    container, false);

	    ImageView image = (ImageView) view.findViewById(R.id.image);
	    SahLog.debug("UK_WIZ1", "position = " + position);
	    // The position indexes imageResIds directly, so the pager must never ask for more than
	    // getCount pages.
	    image.setImageResource(imageResIds[position]);

	    SaHTextView addText = (SaHTextView) view
		    .findViewById(R.id.additional_text);

	    SaHTextView mainText = (SaHTextView) view
		    .findViewById(R.id.mainfunctionalities);

	    bindPageText(addText, mainText, position);

	    ((ViewPager) container).addView(view);
	    return view;

	}

	/**
	 * Binds text to the page text views
	 *
	 * @param addText
	 *            additional text view
	 * @param mainText
	 *            main text view
	 * @param position
	 *            position of fragment
	 */
	private void bindPageText(SaHTextView addText, SaHTextView mainText,
		int position) {

	    SahLog.debug("UK_WIZ2", "position = " + position);
	    // Each case from 2 to 5 also sets the shared action bar title. Because the pager builds
	    // neighbouring pages ahead of time, the title reflects the page built last.
	    switch (position) {
	    case 0:
		bindFirstPageText(addText, mainText);
		break;
	    case 1:
		addText.setText("");
		mainText.setText(R.string.wizard_page2_desc);
		break;
	    case 2:
		addText.setText("");
		// Page 1 leaves the title alone, while pages 2 to 5 switch it to the router connection
		// text.
		titleView.setText(R.string.wizard_cxn_router);
		mainText.setText(R.string.wizard_page3_desc);
		break;
	    case 3:
		addText.setText("");
		titleView.setText(R.string.wizard_cxn_router);
		mainText.setText(R.string.wizard_page4_desc);
		break;
	    case 4:
		addText.setText(R.string.setup_power_switch);
		titleView
		.setText(R.string.wizard_cxn_router);
		mainText.setText(R.string.wizard_page5_desc);
		break;
	    case 5:
		titleView
		.setText(R.string.wizard_cxn_router);
		addText.setText(R.string.setup_wifi_name_pwd);
		mainText.setText(R.string.wizard_page6_desc);
		break;
	    default:
		break;
	    }

	}

	/**
	 * Binds text to the first page. The behaviour changes based on the
	 * selected option
	 *
	 * @param addText
	 *            additional text view
	 * @param mainText
	 *            main text view
	 */
	private void bindFirstPageText(SaHTextView addText, SaHTextView mainText) {

	    // This reads the activity's selectedOption field, not the constructor argument, so its
	    // value at bind time decides the text.
	    if (selectedOption == 0) {
		addText.setText("");
		titleView
		.setText(R.string.wizard_cxn_router);
		mainText.setText(R.string.wizard_page3_desc);

	    } else { // WiFi connection (no line)
		addText.setText(R.string.tutorial_wifi_name__password);
		titleView
		.setText(R.string.wizard_cxn_wifi);
		mainText.setText(R.string.wizard_page5_desc);
	    }
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
	    ((ViewPager) container).removeView((LinearLayout) view);
	}

	@Override
	public int getItemPosition(Object object) {
	    // Returning POSITION_NONE makes the pager drop and rebuild every page whenever the data
	    // changes, so page text is bound again.
	    return POSITION_NONE;

	}

    }

    @Override
    public void onClick(View view) {
	int id = view.getId();

	if (id == R.id.actionbar_navigation) {
	    // on back arrow clicked
	    onBackPressed();
	} else {
	    // Any id other than the navigation button and line1 counts as the second option.
	    if (id == R.id.line1_layout) {
		selectedOption = 0;

	    } else {
		selectedOption = 1;
		setBottomButtonVisible(true);
		// This labels the bottom button as done, so it carries that text the next time it is made
		// visible.
		bottomTextView.setText(activity.getResources().getText(
			R.string.label_done_upper));

	    }
	    // if line is selected show the pager
	    if (selectedOption == 0) {
		// A new adapter is built on each selection, and the indicator is linked to the pager
		// again. The page listener goes on the indicator so that it still receives page changes.
		viewPager
		.setAdapter(new WizardPagerAdapter(selectedOption));
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(pageChangeListener);
		showPager();
	    } else { // if another WiFi network is selected
		setBottomButtonVisible(false);
		// if WiFi is enabled, finish out of this activity
		if (((WifiManager) getSystemService(Context.WIFI_SERVICE))
			.isWifiEnabled()) {
		    // This uses the base back handling, so the activity finishes without going through the
		    // overridden onBackPressed.
		    super.onBackPressed();
		} else {
		    // show the WiFi disabled dialog
		    SahCustomFragmentDialog rFragment = SahCustomFragmentDialog
			    .newInstance(2);
		    // The tag identifies the dialog within the fragment manager.
		    rFragment.show(getFragmentManager(),
			    "QR_WIFI_DISABLED_DLG");
		}
	    }
	}
    }

}
