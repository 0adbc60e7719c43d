/*
 * Runs a step-by-step activation flow driven by numeric result codes that the data container
 * fragment reports through onActivationResult. Each code either swaps the fragment in the main
 * frame, opens a fullscreen dialog, asks the container for another state check, or finishes the
 * activity. onCreate looks the container up by tag, so a new activity instance reuses an existing
 * one; any result the container kept in pendingResult is replayed there and then cleared. The mic
 * code fragment, the success fragment and the dialog report back through onMicTextEntered,
 * onConfirm and onActivityResult, and each of these leads back into the container.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahLog;

public class SahVoxActivationActivity extends FragmentActivity
        implements
            SahInsertMicFragment.InsertMicFeedback,
            SahWhiteBackgroundImageDescriptionFragment.WhiteBackgroundImageDescriptionFragmentFeedback,
            VoxActivationDataContainer.VoxActivationDataFeedback {

    private static String logTag = SahVoxActivationActivity.class.getSimpleName();

    /**
     * Fragment found or added under the tag "VoxActivationDataContainer". Every state check and
     * code submission goes through it, so onCreate must set it before any callback can run.
     */
    private VoxActivationDataContainer dataContainer = null;

    /**
     * Set in onActivityResult for request code 99 and consumed in onResumeFragments, so the
     * recheck runs only once the fragments are resumed rather than while the result is being
     * delivered.
     */
    private boolean resultPending;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Phones are locked to portrait; tablets keep the orientation the system chooses.
        boolean isTablet = this.getResources().getBoolean( R.bool.isTablet );
        if( !isTablet )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView( R.layout.vox_activation_activity_layout );

        // Check if the fragment already exists from another instance of the activity
        dataContainer = (VoxActivationDataContainer) getSupportFragmentManager().findFragmentByTag(
                "VoxActivationDataContainer" );

        if( dataContainer == null ) {
            // If there is no data container yet, create a new one.
            dataContainer = new VoxActivationDataContainer();
            // The commit is asynchronous, so the container is attached on a later pass; the
            // activity works through the reference it holds here.
            getSupportFragmentManager().beginTransaction().add(dataContainer, "VoxActivationDataContainer").commit();
        }
        else if( dataContainer.pendingResult != null ) {
            // Deliver a result that arrived for a previous instance of the activity
            onActivationResult( dataContainer.pendingResult );
            // Cleared after delivery so a later recreation of the activity does not replay the
            // same result.
            dataContainer.pendingResult = null;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if( resultPending ) {
            resultPending = false;

            // The retry dialog returned, so the activation state is checked again
            dataContainer.checkActivationState( false );
        }
    }

    @Override
    public void onActivationResult( int result ) {

        Log.i("onVoxActivationResult", "DEBUG-DE result : "+result);

        // Each code leads to one UI step. Only codes 1 and 2 start a new state check right away;
        // code 4 waits for its dialog to return and code 7 waits for onConfirm.
        switch( result ) {
            case 4 :
                // Opened for a result with request code 99, so closing it sets resultPending and
                // leads to a recheck. 10 is the dialog layout type, and the second button gets the
                // retry label.
                showFullscreenDialog( true, 99,
                        10,
                        R.string.easybox_sip_line_not_activated,
                        R.string.tutorial_no_wifi_try_again );
                break;

            case 5 :
                SahInsertMicFragment insertMic = new SahInsertMicFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace( R.id.vox_activation_main_frame, insertMic )
                        .commit();
                break;

            case 7 :
                SahWhiteBackgroundImageDescriptionFragment descriptionFrag =
                        SahWhiteBackgroundImageDescriptionFragment.newInstance(
                        SahWhiteBackgroundImageDescriptionFragment.ACTIVATION_SUCCESSFUL_TYPE );
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace( R.id.vox_activation_main_frame, descriptionFrag )
                        .commit();
                break;

            case 8 :
                // RESULT_OK tells the caller the flow completed before the activity closes.
                setResult( RESULT_OK );
                finish();
                break;

            case 6 :
                // Started without a result and with -1 as the label id, so the dialog has no
                // second button and closing it triggers nothing.
                showFullscreenDialog( false, 0, 10,
                        R.string.easybox_sip_installation_code_not_correct,
                        -1 );
                break;

            case 1 :
                SahVoxDescriptionInfoFragment descriptionInfoFrag =
                        SahVoxDescriptionInfoFragment.newInstance(
                                        this.getString(R.string.activation_in_progess_desc) );
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace( R.id.vox_activation_main_frame, descriptionInfoFrag )
                        .commit();

                dataContainer.checkActivationState( true );
                break;

            case 2 :
                SahVoxDescriptionInfoFragment descriptionFirmwareUpgradeFrag =
                        SahVoxDescriptionInfoFragment.newInstance(
                                        this.getString(R.string.firmware_upgrade_in_progress_desc) );
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace( R.id.vox_activation_main_frame, descriptionFirmwareUpgradeFrag )
                        .commit();

                dataContainer.checkActivationState( true );
                break;

            default :
                SahLog.e( logTag, "onVoxActivationResult reached default case, need to implement " +
                        "missing case" );
        }
    }

    @Override
    public void onMicTextEntered( String micText ) {
        // matches needs the whole string to be exactly 20 ASCII digits. "12345", or 20 digits with
        // a space in them, shows the error dialog; only a valid code is handed to the container.
        boolean correct_format = micText.matches( "[0-9]{20}" );
        if(!correct_format ) {
            showFullscreenDialog( false, 0, 10,
                    R.string.easybox_sip_installation_code_not_correct,
                    -1 );
        }
        else {
            dataContainer.setMicCode( micText );
        }
    }

    /**
     * Blocks the back button.
     */
    @Override
    public void onBackPressed() {
        // Don't do anything as we want to block any back movement
    }

    @Override
    public void onConfirm() {
        // Called by the success fragment's button; asks the container for another state check.
        dataContainer.checkActivationState( true );
    }

    private void showFullscreenDialog( boolean forResult, int requestCode,
                                       int dialogType,
                                       int dialogMessageId, int btnLabelId ) {

        Intent intent = new Intent( this, SahFullscreenActivityDialogSwipe.class );

        Bundle bundle = new Bundle();
        bundle.putInt( "FULLSCREEN_DIALOG_TYPE_LAYOUT", dialogType );
        bundle.putString( "FULLSCREEN_DIALOG_MESSAGE_TEXT", getString( dialogMessageId ) );
        // Only positive ids add a second button label, so callers pass -1 to leave the button out.
        if( btnLabelId > 0 )
            bundle.putInt( "FULLSCREEN_DIALOG_SECOND_BTN_LABEL", btnLabelId );

        intent.putExtras( bundle );

        if( forResult )
            startActivityForResult( intent, requestCode );
        else
            startActivity( intent );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only request 99 is handled, and resultCode is ignored, so any return from that dialog
        // schedules a recheck.
        switch( requestCode ) {
            case 99 :
                resultPending = true;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
