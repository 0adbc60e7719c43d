/*
 * Info list screen that turns the heading resource names held by FonCommunityInfosFactory into
 * text and shows them in a ListView. Tapping a row opens AdaptableActivity with the items the
 * factory builds for that row's position. Rows follow the factory's array order, so a row's
 * position is also the index the factory receives. onCreate fills the list before onCreateView
 * hands it to the adapter.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.AdaptableActivity;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.childsection.SahSendFeedbackReportProblemFeatureSelectionFragmentSwipe;
import eu.jalvirix.cordless.utils.Util;

import java.util.ArrayList;

public class SahFonVodafoneWiFiCommunityInfos extends BaseFragment {
	/**
	 * Filled in onCreate, which runs before onCreateView passes it to the adapter.
	 */
	private ArrayList<String> infoList = new ArrayList<String>();

	private String packageName;

	public static String className = SahFonVodafoneWiFiCommunityInfos.class
			.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// all info arrays must contain the same amount of items
		Util.assertCondition(
				(FonCommunityInfosFactory.titleResourceNames.length
						+ FonCommunityInfosFactory.iconResIds.length
						+ FonCommunityInfosFactory.headingResourceNames.length + FonCommunityInfosFactory.textResourceNames.length) == 4 *
						FonCommunityInfosFactory.titleResourceNames.length,
				"Not all arrays contain the same amout of items, please fix the issue");

		// The check above compares the sum of the four array lengths with four times the title
		// count, so four arrays of 5 give 20 against 20, and each heading name here is then looked
		// up as a string resource in the activity's package.
		for (String infoName : FonCommunityInfosFactory.headingResourceNames) {
			int res = getResources().getIdentifier(infoName, "string",
					getActivity().getPackageName());
			infoList.add(getString(res));
		}

		packageName = getActivity().getPackageName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.sah_fon_vodafone_wifi_community_infos, container,
				false);

		ListView list = (ListView) rootView.findViewById(R.id.list_view);

		// Backed by infoList, so row n shows heading n.
		SahSendFeedbackReportProblemFeatureSelectionFragmentSwipe.SimpleSelectionArrayAdapter adapter = new SahSendFeedbackReportProblemFeatureSelectionFragmentSwipe.SimpleSelectionArrayAdapter(
				getActivity(), android.R.id.list, this.infoList, false);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// opens an activity showing the widgets of the selected info
				Intent intent = new Intent(getActivity(),
						AdaptableActivity.class);

				// populate the param with the items of the selected info
				intent.putExtra("WIDGETS_ARRAY",
						FonCommunityInfosFactory.createInfoItems(getActivity(), position));

				// position indexes the factory arrays directly, so the tapped heading and the
				// built items match only while infoList keeps the headingResourceNames order.
				startActivity(intent);
			}

		});

		return rootView;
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
	public boolean onOptionsItemSelected(MenuItem item) {

		return false;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public String getTitle() {
		// The title comes from a string resource and needs an attached activity.
		return getString(R.string.my_vodafone_wifi_infos);
	}
}
