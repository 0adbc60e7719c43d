/*
 * Shows a result screen with an image, a short and a long description and a button, chosen by an
 * integer layout type passed in the arguments. onAttach binds the hosting activity as the feedback
 * listener, and onCreate reads the type. onCreateView then finds the views, fills them for that
 * type and wires the button to report back. Only ACTIVATION_SUCCESSFUL_TYPE is handled, so any
 * other type leaves the inflated layout as it is and gives a button that does nothing.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahWhiteBackgroundImageDescriptionFragment extends Fragment {

    private final static String LAYOUT_TYPE_KEY = "LAYOUT_KEY";
    public final static int ACTIVATION_SUCCESSFUL_TYPE = 1;
    private int layoutType;

    private LinearLayout buttonLayout;
    private SaHTextView buttonText;
    private LinearLayout resultLayout;
    private ImageView resultImage;
    private SaHTextView shortDescriptionView;
    private SaHTextView descriptionView;

    /**
     * The hosting activity, set in onAttach; a button click calls onConfirm on it.
     */
    private WhiteBackgroundImageDescriptionFragmentFeedback feedback;

    public interface WhiteBackgroundImageDescriptionFragmentFeedback {
        public void onConfirm();
    }

    @Override
    public void onAttach( Activity activity ) {
        try {
            // An activity that does not implement the feedback interface fails here with a
            // ClassCastException, so the mismatch shows up on attach and not on the first click.
            feedback = (WhiteBackgroundImageDescriptionFragmentFeedback) activity;
        }
        catch( Exception e ) {
            throw new ClassCastException( activity.toString() +
                    " must implement missing listener" );
        }
        super.onAttach(activity);
    }

    public static SahWhiteBackgroundImageDescriptionFragment newInstance(
            int type ) {

        Bundle bundle = new Bundle();
        bundle.putInt( LAYOUT_TYPE_KEY, type );

        SahWhiteBackgroundImageDescriptionFragment fragment =
                new SahWhiteBackgroundImageDescriptionFragment();
        fragment.setArguments( bundle );

        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        Bundle args = getArguments();
        // getInt returns 0 when the key is absent, and 0 matches no case in showResult or in the
        // click handler.
        layoutType = args.getInt( LAYOUT_TYPE_KEY );

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.sah_white_bkg_image_description_layout, container,
                false );
        // initViews must run before showResult and the listener setup, because both use the fields
        // it fills.
        initViews( view );

        showResult();

        buttonLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Types other than ACTIVATION_SUCCESSFUL_TYPE fall through, so the click is
                // ignored.
                switch( layoutType ) {
                    case ACTIVATION_SUCCESSFUL_TYPE :
                        feedback.onConfirm();
                        break;
                }
            }
        } );

        return view;
    }

    private void initViews( View view ) {
        buttonLayout = (LinearLayout) view.findViewById( R.id.magenta_button_layout );
        // The button text and the result widgets are looked up inside their own container layouts,
        // so those containers must hold these ids.
        buttonText = (SaHTextView) buttonLayout.findViewById( R.id.magenta_button_text );

        resultLayout = (LinearLayout) view.findViewById( R.id.result_layout );

        resultImage = (ImageView) resultLayout.findViewById( R.id.image );
        shortDescriptionView = (SaHTextView) resultLayout.findViewById( R.id.result_short_description );
        descriptionView = (SaHTextView) resultLayout.findViewById( R.id.result_description );
    }

    private void showResult() {
        switch( layoutType ) {

            case ACTIVATION_SUCCESSFUL_TYPE :
                buttonText.setText( R.string.easybox_sip_creation_username_next_step );

                resultImage.setImageResource( R.drawable.info_everythingok );

                shortDescriptionView.setTextColor( getResources().getColor(
                        R.color.vodafone_green ) );
                shortDescriptionView.setText( R.string.easybox_successful );
                descriptionView.setText( R.string.easybox_activation_successful );
                break;
        }
    }
}
