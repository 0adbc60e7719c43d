/*
 * Shows the list of FAQ question titles for one of three help categories and reports the tapped
 * row to the host activity. The category code `type` comes from the "TYPE" argument on first
 * creation or from saved state afterwards. onSaveInstanceState writes it back, and
 * onActivityCreated uses it to pick which string array fills the list. onAttach requires the host
 * activity to implement OnSahMyLineFAQDetailsClicked, and onItemClick passes the type and row
 * position to it.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.smartathome.ui.SahMyLineHelpFAQArrayAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.AppUsage;

import java.util.ArrayList;

public class SahMyLineHelpFAQFragmentSwipe extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Category code: 0, 1 and 2 each select a title array, and getTitle uses the app label only
	 * for 0.
	 */
	private int type;
	private Activity activity;
	private View rootView = null;
	private ListView faqList;
	private ArrayList<String> faqTitles;
	private SahMyLineHelpFAQArrayAdapter adapter;
	private String[] titles;
	private OnSahMyLineFAQDetailsClicked listener;

	private AppUsage appUsage;
	public static final String TAG = SahMyLineHelpFAQFragmentSwipe.class.getSimpleName();

	/**
	 * Callback the host activity must implement, because onAttach casts the activity to it; it
	 * receives the category code and the tapped row index.
	 */
	public interface OnSahMyLineFAQDetailsClicked {

		/**
		 * on clicked FAQ item
		 */
		public void onFaqSelected(int type, int position);

	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public String getTitle() {
		// Type 0 gets the app FAQ label; 1, 2 or any other value gets the vox label.
		return (type == 0) ? getString(R.string.my_line_help_app_faq_label) : getString(R.string.my_line_help_vox_faq_label);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Casting at attach time makes a host without the callback fail immediately, so
			// onItemClick can call listener without a null check.
			this.listener = (OnSahMyLineFAQDetailsClicked) this.activity;
		}
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener"); //$NON-NLS-1$
		}

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.sah_my_line_help_faq_fragment, container, false);

		appUsage = AppUsage.getInstance(activity);

		faqList = (ListView) rootView.findViewById(R.id.listViewFAQ);

		// On a fresh creation the type comes from the arguments; on re-creation the value saved
		// under "TYPE" is used and the arguments are not read again.
		if (savedInstanceState == null)
			readArguments();
		else
			this.type = savedInstanceState.getInt("TYPE", 0);

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		faqTitles = new ArrayList<String>();

		// A type other than 0, 1 or 2 leaves titles without a new array.
		switch (type) {
			case 0:
				titles = getResources().getStringArray(R.array.tittle_faq_app);
				break;
			case 1:
				titles = getResources().getStringArray(R.array.tittle_faq_station_2);
				break;
			case 2:
				titles = getResources().getStringArray(R.array.tittle_faq_station_revo);
				break;
			default:
				break;
		}

		// Copies the titles in order, so a row's position equals its index in the resource array.
		for (int count = 0; count < titles.length; count++) {
			faqTitles.add(titles[count]);
		}

		adapter = new SahMyLineHelpFAQArrayAdapter(activity, android.R.id.list, faqTitles);
		faqList.setAdapter(adapter);
		faqList.setOnItemClickListener(this);
	}// End of d

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "TYPE" key that onCreateView reads back on re-creation.
		outState.putInt("TYPE", type);
	}

	private void readArguments() {
		// getArguments() returns null when no arguments were set; the NullPointerException catch
		// then falls back to type 0.
		final Bundle args = getArguments();
		try {
			this.type = args.getInt("TYPE", 0);
		}
		catch (final NullPointerException e) {
			this.type = 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position is the row's index in the title array chosen by type.
		listener.onFaqSelected(this.type, position);
	}

	@Override
	public boolean isActionButtonEnabled() {
		// appUsage is null until onCreateView runs, so an earlier query records nothing.
		if(appUsage != null)
			appUsage.recordSectionByName(TAG);
		
		return false;
	}

	@Override
	public boolean canHandleActionButton() {
		if(appUsage != null)
			appUsage.recordSectionByName(TAG);
		
		return super.canHandleActionButton();
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}// End of Class
