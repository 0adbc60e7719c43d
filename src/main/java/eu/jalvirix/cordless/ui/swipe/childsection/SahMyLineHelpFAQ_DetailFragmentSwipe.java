/*
 * Shows one FAQ entry: its question as a heading, with a list of title/detail pairs below it.
 * onCreateView reads "TYPE" and "POSITION" from the arguments and takes the heading from the same
 * per-category title arrays the list fragment uses. onActivityCreated then loads the category's
 * typed array of string-array resource IDs, resolves each ID to a String[], and passes the array
 * at position to populateList. populateList splits that array into alternating titles and details
 * for SahMyLineHelpFAQ_DetailsArrayAdapterSwipe. The fragment saves no state and reads its
 * arguments again on every view creation.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.AppUsage;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

import java.util.ArrayList;

public class SahMyLineHelpFAQ_DetailFragmentSwipe extends BaseFragment {

	private SaHTextView titleView;
	private ListView listView;
	private ArrayList<String> titles;
	private ArrayList<String> details;
	private String[] faqTexts;
	/**
	 * position is the index of the chosen question: it indexes both the title array and the outer
	 * detail array.
	 */
	private int type = 0, position;
	private Activity activity;
	private AppUsage appUsage;

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public String getTitle() {
		return (type == 0) ? getString(R.string.my_line_help_app_faq_label) : getString(R.string.my_line_help_vox_faq_label);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.sah_my_line_help_faq_det_fragment, container, false);
		
		appUsage = AppUsage.getInstance(activity);

		listView = (ListView) rootView.findViewById(R.id.listViewFAQ);
		titleView = (SaHTextView) rootView.findViewById(R.id.faq_title);

		// Must run before the switch and before populateList, because both depend on type and
		// position.
		readArguments();
		titles = new ArrayList<String>();
		details = new ArrayList<String>();

		switch (type) {
			case 0:
				final VoxDynamicObject vox = VoxDynamicObject.getInstance();
				final int opco = vox.getOpco();

				if (opco == 3)
					faqTexts = getResources().getStringArray(R.array.tittle_faq_app);
				else
					faqTexts = getResources().getStringArray(R.array.tittle_faq_app);
				break;
			case 1:
				faqTexts = getResources().getStringArray(R.array.tittle_faq_station_2);
				break;
			case 2:
				faqTexts = getResources().getStringArray(R.array.tittle_faq_station_revo);
				break;
			default:
				break;
		}
		// position must be less than the length of the chosen title array.
		titleView.setText(faqTexts[position]);

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Resources res = getResources();

		final TypedArray faqsDetails = loadTypedArray(type, res);
		final String[][] faqs = readStringArrays(faqsDetails, res);
		populateList(faqs);

		// A TypedArray must be recycled once it is read; faqsDetails is not used after this line.
		faqsDetails.recycle();
	}

	private void populateList(final String[][] faqs) {
		// Reads the array two at a time. With 5 strings, i=0 takes [0] and [1], i=2 takes [2] and
		// [3], and i=4 stops because 4 < 4 is false, so an odd trailing string is dropped.
		for (int i = 0; i < (faqs[position].length) - 1;) {
			titles.add(faqs[position][i]);
			details.add(faqs[position][i + 1]);
			i = i + 2;
		}

		// details fills the adapter's icons slot, so each detail string is either a drawable name
		// or empty.
		final SahMyLineHelpFAQ_DetailsArrayAdapterSwipe adapter = new SahMyLineHelpFAQ_DetailsArrayAdapterSwipe(activity, android.R.id.list, titles, details);
		listView.setAdapter(adapter);
	}

	private TypedArray loadTypedArray(final int type, final Resources res) {
		TypedArray faqsDetails = null;
		switch (type) {
			case 0:
				faqsDetails = res.obtainTypedArray(R.array.details_faqs_app);
				break;
			case 1:
				faqsDetails = res.obtainTypedArray(R.array.details_faqs_station2);
				break;
			case 2:
				faqsDetails = res.obtainTypedArray(R.array.details_faqs_revo);
				break;
			default:
				break;
		}

		return faqsDetails;
	}

	private String[][] readStringArrays(final TypedArray tarray, final Resources res) {
		// The outer array has one slot for each typed-array entry; an entry whose resource ID is 0
		// leaves its slot null.
		final String[][] result = new String[tarray.length()][];
		for (int i = 0; i < result.length; ++i) {
			final int id = tarray.getResourceId(i, 0);
			if (id > 0)
				result[i] = res.getStringArray(id);
		}
		return result;
	}

	private void readArguments() {
		final Bundle args = getArguments();
		// Missing keys in the arguments give 0. With no arguments at all, the catch sets type 0
		// and position keeps its default of 0.
		try {
			this.type = args.getInt("TYPE", 0);
			this.position = args.getInt("POSITION", 0);
		}
		catch (final NullPointerException e) {
			this.type = 0;
		}
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
