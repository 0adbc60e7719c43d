/*
 * Shows an input field and, when the bottom layout is tapped, passes the field's current text to
 * the hosting activity through InsertMicFeedback. The host is captured as the listener in
 * onAttach, so it must implement that interface.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;

public class SahInsertMicFragment extends Fragment {

    private LinearLayout bottomLayout = null;
    private Activity activity = null;
    private EditText micEditText = null;
    /**
     * Set in onAttach and used by the click handler, which sends the text even when it is empty.
     */
    private InsertMicFeedback feedbackListener = null;
    
    public interface InsertMicFeedback {
        void onMicTextEntered(String text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        try {
            // If the host lacks the interface the cast fails, and attaching is refused with a
            // ClassCastException naming the host.
            feedbackListener = (InsertMicFeedback) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.easybox_mic_layout, container, false);
        bindViews(view);
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feedbackListener.onMicTextEntered(micEditText.getText().toString());
            }
        });
        return view;
    }

    private void bindViews(View rootView) {
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomLayout);
        micEditText = (EditText) rootView.findViewById(R.id.mic_edit_text);
    }
}
