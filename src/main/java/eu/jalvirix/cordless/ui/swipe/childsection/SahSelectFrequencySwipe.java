/*
 * Shows two rows, one per Wi-Fi band, and reports the tapped row to the host activity as an int:
 * the twoghz row sends 1 and the fiveghz row sends 2. onAttach requires the host to implement
 * OnSahSelectFrequencyListener and throws a ClassCastException otherwise. bindViews must run
 * before setClickListeners, because the listeners are set on the layouts it assigns.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class SahSelectFrequencySwipe extends BaseFragment implements View.OnClickListener {

    private OnSahSelectFrequencyListener listener;

    /**
     * Implemented by the host; it receives 1 or 2 depending on the tapped row.
     */
    public interface OnSahSelectFrequencyListener {
        public void onFrequencySelected(int frequency);
    }

    public RelativeLayout twoGhzLayout = null;
    public RelativeLayout fiveGhzLayout = null;

    @Override
    public void onAttach(Activity activity) {
        try {
            this.listener = (OnSahSelectFrequencyListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                            + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sah_select_frequency, container, false);

        SahLog.debug("SahSelectFrequency", "onCreateView");

        bindViews(v);
        setClickListeners();

        return v;
    }

    private void bindViews(View v) {

        twoGhzLayout = (RelativeLayout) v.findViewById(R.id.twoghz);
        fiveGhzLayout = (RelativeLayout) v.findViewById(R.id.fiveghz);

        // When VoxDynamicObject reports an opco of 3, both network-name labels get the
        // wifi_section strings; otherwise the texts from the layout stay.
        if (VoxDynamicObject.getInstance().getOpco() == 3) {
            SaHTextView tv = (SaHTextView) v.findViewById(R.id.network_name_2ghz);
            tv.setText(R.string.wifi_section_2_4ghz_network);

            tv = (SaHTextView) v.findViewById(R.id.network_name_5ghz);
            tv.setText(R.string.wifi_section_5ghz_network);
        }
    }

    private void setClickListeners() {
        twoGhzLayout.setOnClickListener(this);
        fiveGhzLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Compares against the two bound layouts; a click from any other view does nothing.
        if (v.equals(twoGhzLayout)) {

            SahLog.debug("SahSelectFrequency", "onClick 2ghz");

            listener.onFrequencySelected(1);

        } else if (v.equals(fiveGhzLayout)) {

            SahLog.debug("SahSelectFrequency", "onClick 5ghz");

            listener.onFrequencySelected(2);
        }
    }

    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.wifi_section_select_freq);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }
}
