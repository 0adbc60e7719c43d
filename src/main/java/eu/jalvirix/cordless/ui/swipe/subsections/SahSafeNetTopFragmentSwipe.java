/*
 * Displays one text in the top notification area of a swipe page. newInstance stores the text in
 * the fragment arguments, and onCreateView inflates the layout and binds the text view.
 * onViewCreated then copies the text into that view, so it depends on onCreateView having run
 * first.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahSafeNetTopFragmentSwipe extends Fragment {

	/**
	 * newInstance stores the text under this key and onViewCreated reads it back.
	 */
	private static String textArgumentKey = "text_field";
	private SaHTextView textView = null;

	/**
	 * Creates a new SahSafeNetTopFragmentSwipe with a determined text.
	 * @param text to be displayed in the fragment
	 * @return the created fragment
	 */
	public static SahSafeNetTopFragmentSwipe newInstance(String text) {
		SahSafeNetTopFragmentSwipe fragment = new SahSafeNetTopFragmentSwipe();
		//Pass arguments through Bundles
		Bundle bundle = new Bundle();
		bundle.putString(textArgumentKey, text);
		fragment.setArguments(bundle);

		return fragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sah_safenet_malware_top_fragment, container, false);

		textView = (SaHTextView) v.findViewById(R.id.safe_net_top_area_textview);

        return v;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {	
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// A fragment created without newInstance has no such argument and keeps the text from the
		// layout.
		if (bundle != null && bundle.containsKey(textArgumentKey)) {
			String textContent = bundle.getString(textArgumentKey);
			textView.setText(textContent);
		}
	}
}
