/*
 * Fragment with two buttons that acts on a busy number passed in the BUSY_NUMBER argument. Each
 * click is forwarded to the hosting activity as a retry flag plus that number. The activity must
 * implement OnBusyCallFragmentListener. The listener is bound in onAttach and cleared in onDetach,
 * so clicks that arrive after detaching are dropped by notifyListener's null check.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;

public class BusyCallFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays null when no arguments were set or the key is absent, and is passed on unchanged to
     * the listener.
     */
    private String busyNumber = null;
    private OnBusyCallFragmentListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            busyNumber = getArguments().getString("BUSY_NUMBER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busy_call_layout, container, false);
        view.findViewById(R.id.firstButton).setOnClickListener(this);
        view.findViewById(R.id.secondButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface makes attaching fail with a ClassCastException
            // naming the host.
            listener  = (OnBusyCallFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // The first button reports retry false, and any other clicked view, here the second
        // button, reports retry true.
        if (v.getId() == R.id.firstButton) {
            notifyListener(false);
        } else {
            notifyListener(true);
        }
    }

    private void notifyListener(boolean retry) {
        if (listener != null) {
            listener.onBusyCallAction(retry, busyNumber);
        }
    }

    public interface OnBusyCallFragmentListener {
        void onBusyCallAction(boolean retry, String busyNumber);
    }
}
