/*
 * Shows a swipeable set of tutorial card images with a circle page indicator, and mirrors the
 * pages as action bar tabs. onAttach stores the activity, which onCreateView, the adapter and the
 * listeners all use. preferences must be set in onCreateView before the adapter is built, because
 * the adapter's constructor reads getVoxColor to pick the card set. Selecting a tab moves the
 * pager, and each page change updates the title and explanation text views through
 * SahCardsTutorialSwipe. On a configuration change the fragment detaches and reattaches itself, so
 * its view is built again for the new configuration.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCardsTutorialSwipe;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.TutorialUtils;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class CardsTutorial extends Fragment implements ActionBar.TabListener {

	private static final String TAG = CardsTutorial.class.getSimpleName();

	private VoxPreferences preferences = null;

	/**
	 * Set in onCreateView; onTabSelected moves this pager, so tabs only work once the view has
	 * been created.
	 */
	ViewPager viewPager;
	CirclePageIndicator indicator;
	private Activity activity;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getFragmentManager returns null for a fragment that is not added, so the rebuild runs
		// only while the fragment is attached. Detaching and reattaching in one transaction
		// destroys the view and runs onCreateView again. commitAllowingStateLoss lets this run
		// even after the activity has saved its state.
		if (isAdded() && !isDetached()) {
			try {
				getFragmentManager().beginTransaction().detach(this)
						.attach(this).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_cardtutorial, container,
				false);

		// Must come before new CardsPagerAdapter() below, whose constructor reads these
		// preferences.
		preferences = new VoxPreferences(activity);
		ActionBar actionBar = activity.getActionBar();

		SaHTextView commandsExplanation = (SaHTextView) view
				.findViewById(R.id.bottomtutorial);
		// Clicking the bottom text passes the current activity to
		// TutorialUtils.startAppropriateScreen, which chooses the next screen.
		commandsExplanation.setEnabled(true);
		commandsExplanation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TutorialUtils.startAppropriateScreen(getActivity());
			}
		});

		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		CardsPagerAdapter adapter = new CardsPagerAdapter();
		viewPager.setAdapter(adapter);

		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setStrokeColor(getResources().getColor(R.color.red));
		indicator.setFillColor(getResources().getColor(R.color.red));
		// setViewPager makes the indicator the pager's own page change listener, so page callbacks
		// are registered here and the indicator forwards them.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// These views are looked up through the activity, not this fragment's view, so
				// they must be in the activity's current layout.
				SaHTextView mainFunctionalitiesTextView = (SaHTextView) activity
						.findViewById(R.id.mainfunctionalities);
				SaHTextView explainedCommands = (SaHTextView) activity
						.findViewById(R.id.bottomtutorial);

				SahCardsTutorialSwipe.showTitleForPage(activity, position,
						mainFunctionalitiesTextView, explainedCommands);

			}
		});

		// Existing tabs are removed first, so a view rebuilt after a configuration change does not
		// add a second set. Tabs are then added in page order, so tab index i matches page i.
		actionBar.removeAllTabs();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			ActionBar.Tab tab = actionBar.newTab().setText(title)
					.setTabListener(this);
			actionBar.addTab(tab);
		}
		return view;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions equal page indices because onCreateView added one tab per page in order.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onAttach(Activity activity) {

		// Kept for onCreateView, the adapter and the page listener, which all use this activity.
		this.activity = activity;

		super.onAttach(activity);
	}

	/**
	 * Resolves the card drawable ids once, in its constructor, and serves one ImageView per page
	 * from them.
	 */
	private class CardsPagerAdapter extends PagerAdapter {

		private int[] resourceIds;

		public CardsPagerAdapter() {
			TypedArray resourcesStandard;
			// A getVoxColor value of 0 selects the white card array; any other value selects the
			// black one.
			if (preferences.getVoxColor() == 0) {
				resourcesStandard = CardsTutorial.this.getResources()
						.obtainTypedArray(R.array.tutorial_cards_white);
			} else {
				resourcesStandard = CardsTutorial.this.getResources()
						.obtainTypedArray(R.array.tutorial_cards_black);
			}

			int numberResources = resourcesStandard.length();
			resourceIds = new int[numberResources];

			for (int i = 0; i < numberResources; i++) {
				// getResourceId returns the default 0 for an entry that is not a resource
				// reference.
				resourceIds[i] = resourcesStandard.getResourceId(i, 0);
			}

			// The ids have been copied into a plain array, so the TypedArray can be released here.
			resourcesStandard.recycle();
		}

		@Override
		public int getCount() {
			return resourceIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Each page's key object is the ImageView itself, as returned by instantiateItem.
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The card view is created with the application context, not the activity.
			Context context = activity.getApplicationContext();
			ImageView cardView = new ImageView(context);

			int standardPadding = context.getResources().getDimensionPixelSize(
					R.dimen.standard_padding);
			cardView.setPadding(standardPadding, standardPadding,
					standardPadding, standardPadding);

			cardView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cardView.setImageResource(resourceIds[position]);

			// Index 0 inserts the view at the front of the container's children; ViewPager
			// positions pages by its own layout, not by child order.
			container.addView(cardView, 0);
			return cardView;
		}

		@Override
		public int getItemPosition(Object object) {
			// forces the pages to be recreated whenever the data set changes
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			// Removes the same ImageView that instantiateItem returned for this page.
			container.removeView((ImageView) o);
		}
	}

}
