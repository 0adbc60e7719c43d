/*
 * Shows the guest Wi-Fi QR code page: it inflates the layout, keeps the image view and, once the
 * layout has a measured height, stores a size for the code.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;

public class SahWiFiGuestTopQRCodeFragmentSwipe extends Fragment {
	
	/**
	 * Static, so a size measured by one instance is seen by every instance; it stays 350 until the
	 * first measurement.
	 */
	private static int qrCodeSize = 350;
	private ImageView qrCodeImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sah_wi_fi_guest_top_qrcode_fragment_swipe, container, false);

		final LinearLayout qrCodeLayout = (LinearLayout) view.findViewById(R.id.wifi_guest_qrcode_layout);
		this.qrCodeImage = (ImageView) view.findViewById(R.id.qrcode_imageView);

		// size the QR code to 70% of the layout height once it is measured
		ViewTreeObserver vto = qrCodeLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout passes with zero height leave the listener waiting. The first non-zero
				// height removes the listener and keeps 70 percent of it; for example, 500 px
				// gives 350.
				if (qrCodeLayout.getHeight() > 0) {
					qrCodeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					qrCodeSize = (int) (qrCodeLayout.getHeight() * 0.7);
				}
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
