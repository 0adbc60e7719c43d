/*
 * Shows a single description text. newInstance puts the message into the fragment arguments,
 * onCreate reads it back, and onCreateView writes it into the text view. Because the text lives in
 * the arguments, it is still there when the system recreates the fragment.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;

public class SahVoxDescriptionInfoFragment extends Fragment {

    private final static String DESCRIPTION_INFO_KEY = "VOX_DESCRIPTION_INFO_FRAGMENT";

    private String descriptionText = null;

    private SaHTextView descriptionView = null;


    public static SahVoxDescriptionInfoFragment newInstance( String message ) {

        Bundle bundle = new Bundle();
        bundle.putString( DESCRIPTION_INFO_KEY, message );

        SahVoxDescriptionInfoFragment fragment = new SahVoxDescriptionInfoFragment();
        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        Bundle args = getArguments();
        // The arguments are read without a null check, so the fragment has to be built through
        // newInstance.
        descriptionText = args.getString( DESCRIPTION_INFO_KEY );

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.sah_vox_description_info_layout, container, false );
        initViews( view );
        // initViews has to run first, because it fills descriptionView.
        descriptionView.setText( descriptionText );

        return view;
    }

    private void initViews( View view ) {
        descriptionView = (SaHTextView) view.findViewById( R.id.activation_info_text_view );
    }
}
