// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is a
// plain empty map area. The map renderer itself is not rebuilt.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(inflater.getContext());
		mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		return mapView;
	}
}
