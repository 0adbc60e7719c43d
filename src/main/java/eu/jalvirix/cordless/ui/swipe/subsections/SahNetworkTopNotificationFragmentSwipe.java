package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;

/**
 * Banner above the My Network list telling how many new devices have joined the network. The list
 * page passes the count under "num_new_devices" through updateArguments, which may run before the
 * view exists; the count is then shown once the view is created.
 */
public class SahNetworkTopNotificationFragmentSwipe extends Fragment {

	private int numNewDevices = 0;

	private SaHTextView messageText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sah_network_top_notification_fragment, container, false);
		messageText = (SaHTextView) rootView.findViewById(R.id.wifi_info_textview);
		showNewDevices();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		messageText = null;
		super.onDestroyView();
	}

	/**
	 * The count is copied out, because the caller reuses the bundle.
	 */
	public void updateArguments(Bundle args) {
		numNewDevices = args.getInt("num_new_devices", 0);
		showNewDevices();
	}

	private void showNewDevices() {
		if (messageText != null) {
			// One device gets the singular text, any other count the formatted plural.
			if (numNewDevices == 1) {
				messageText.setText(R.string.new_device);
			} else {
				messageText.setText(String.format(getString(R.string.new_devices), numNewDevices));
			}
		}
	}
}
