/*
 * Full-screen dialog activity whose buttons and message are set by intent extras. readIntentExtras
 * picks a layout type, and updateLayout maps that type to button labels and visibility. onClick
 * maps each button plus type to an action: closing, opening settings or another screen, clearing
 * stored state, or setting a result code for the caller. For types 1 to 3, a local broadcast
 * receiver that is registered in onResume and removed in onPause lets other components close this
 * screen or set its result. A plain message text has its web-address-like parts wrapped in anchor
 * tags, so they show as clickable links.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.MyLinkActivity;
import eu.jalvirix.cordless.ui.swipe.widgets.LoadingView;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SahFullscreenActivityDialogSwipe extends Activity implements View.OnClickListener
{
    private SaHTextView statusText;
    private SaHTextView firstButton;
    private SaHTextView secondButton;
    /**
     * A message string that, when present, takes priority over messageText in updateLayout.
     */
    private String messageId;
    private String messageText;
    private String TAG = "FSActDialogSwipe";
    /**
     * Counts every back press, but only matters for layout type 2 while dismissPending is set.
     */
    private int backPressCount = 0;
    private RelativeLayout rootLayout;
    private boolean dismissPending;
    private LoadingView loadingView;
    /**
     * Stays -1 unless the FULLSCREEN_DIALOG_TYPE_LAYOUT extra is present; -1 and any unknown value
     * fall into the default branches.
     */
    private int layoutType = -1;
    /**
     * A string resource id shown on the second button only in the default layout branch.
     */
    private int secondButtonLabel;
    private Context context;
    private LocalBroadcastManager broadcastManager;
    public static int MY_LINK_REQUEST_CODE = 1;

    private int resultRequestId;

    /**
     * Each action finishes this activity; the ACCEPT_POPUP and AUTH_FINISHED actions first set
     * RESULT_CANCELED or RESULT_OK for the caller.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, android.content.Intent intent)
        {
            switch (intent.getAction())
            {
                // Removes the loading view first, which also clears dismissPending.
                case "eu.jalvirix.cordless.DISMISS_POPUP_ACTION":
                {
                    removeLoadingView();
                    finish();
                    break;
                }
                case "eu.jalvirix.cordless.action.ACCEPT_POPUP":
                {
                    ((Activity) SahFullscreenActivityDialogSwipe.this.context).setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
                case "eu.jalvirix.cordless.action.AUTH_FINISHED":
                {
                    ((Activity) SahFullscreenActivityDialogSwipe.this.context).setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Phones are forced to portrait; tablets, per the isTablet resource, keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
        {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        this.setContentView(R.layout.fullscreen_dialog_layout);

        this.rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        this.context = this;
        // Must be set before onResume, which registers the receiver through this manager.
        broadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();

        // Extras come first, because updateLayout switches on layoutType, and findViews must run
        // before any button is touched.
        readIntentExtras();
        findViews();
        setClickListeners();
        updateLayout();

    }

    @Override
    public void onBackPressed()
    {
        // For layout type 2 with a pending dismiss, presses are counted and only the press seen
        // when backPressCount is 2 closes the screen; every other case closes on the first press.
        if (layoutType == 2 && dismissPending)
        {
            // back is only honoured on the third press
            if (backPressCount == 2)
                super.onBackPressed();
        }
        else
            super.onBackPressed();

        backPressCount++;
    }

    @Override
    protected void onPause()
    {
        try
        {
            // Mirrors the type check in onResume, so the receiver is only removed for types that
            // registered it; the catch absorbs an unregister failure.
            if (layoutType == 2
                    || layoutType == 3
                    || layoutType == 1)
            {
                if (resultReceiver != null)
                {
                    broadcastManager.unregisterReceiver(resultReceiver);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on every resume and removed on every pause, so broadcasts only reach a screen
        // in the foreground.
        if (layoutType == 2
                || layoutType == 3
                || layoutType == 1)
        {
            IntentFilter intentFilter = new IntentFilter("eu.jalvirix.cordless.DISMISS_POPUP_ACTION");
            intentFilter.addAction("eu.jalvirix.cordless.action.ACCEPT_POPUP");
            intentFilter.addAction("eu.jalvirix.cordless.action.AUTH_FINISHED");

            broadcastManager.registerReceiver(resultReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.firstButton:

                // Types 1 to 3 clear the vox-change popup flag and close; type 5 returns result
                // 200; any other type just closes.
                switch (layoutType)
                {
                    case 1:

                        CordlessApplication.getInstance().setVoxChangePopupToBeShown(false);
                        finish();
                        break;

                    case 2:

                        CordlessApplication.getInstance().setVoxChangePopupToBeShown(false);
                        finish();
                        break;

                    case 3:

                        CordlessApplication.getInstance().setVoxChangePopupToBeShown(false);
                        finish();
                        break;

                    case 5:
                        // easybox
                        setResult(200);
                        finish();
                        break;
                    default:
                        finish();
                }
                break;

            case R.id.secondButton:

                // The flag is cleared for every type before the type-specific action.
                CordlessApplication.getInstance().setVoxChangePopupToBeShown(false);

                switch (layoutType)
                {
                    // Opens the system Wi-Fi settings, then closes this screen.
                    case 1:

                        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(wifiSettingsIntent);
                        finish();
                        break;

                    // Clears the stored family vox tag by setting it to "", then reports
                    // RESULT_OK.
                    case 2:

                        // connect to new vox settings
                        VoxPreferences.getInstance(context).setMyFamilyVoxTag("");
                        setResult(RESULT_OK);
                        finish();
                        break;

                    case 3:

                        // The extra value 1 selects the MyLinkActivity type used for line
                        // diagnostics.
                        Intent intentVoxLineDiagnostic = new Intent(SahFullscreenActivityDialogSwipe.this,
                                MyLinkActivity.class);
                        intentVoxLineDiagnostic.putExtra("eu.jalvirix.cordless.MyLinkActivity.Type", 1);
                        startActivityForResult(intentVoxLineDiagnostic, MY_LINK_REQUEST_CODE);
                        finish();
                        break;

                    case 4:
                        finish();
                        break;

                    // Opens the unregister screen and closes this one; the caller gets no result
                    // code set here.
                    case 5:
                    {
                        Intent intent = new Intent(this, SahEasyBoxUnregisterSipAccountsActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    // Types 6 and 7 hand their own number back as the result code.
                    case 6:
                    {
                        SahLog.debug(TAG, "Dismissing WRONG_EASYBOX_PWD");
                        // wrong easybox password
                        setResult(6);
                        finish();
                    }
                    break;
                    case 7:
                    {
                        // easybox
                        setResult(7);
                        finish();
                        break;
                    }
                    case 8:
                    {
                        SahLog.debug(TAG, "Dismissing EASY_BOX_PWD_ERRORS");
                        finish();
                    }
                    break;
                    case 9:
                    {
                        finish();
                    }
                    break;
                    case 10:
                    {
                        finish();
                    }
                    break;
                    // Covers -1 and any type without a case above: SIP is started if needed, then
                    // only this screen closes.
                    default:
                        notifyMainActivity();
                        finish(); // exit only fullscreen activity
                }
                break;
        }
    }

    private void notifyMainActivity()
    {
        // SIP is started only when it is not running yet and a main activity instance exists;
        // otherwise nothing happens.
        if (!CordlessApplication.getInstance().sipStarted)
        {
            if (SahMainActSwipe.getInstance() != null)
            {
                ((SahMainActSwipe) SahMainActSwipe.getInstance()).startSip();
            }
        }
    }

    private void setClickListeners()
    {
        if (firstButton != null)
        {
            firstButton.setOnClickListener(this);
        }

        if (secondButton != null)
        {
            secondButton.setOnClickListener(this);
        }
    }

    private void findViews()
    {
        statusText = (SaHTextView) findViewById(R.id.connectionStatusText);
        firstButton = (SaHTextView) findViewById(R.id.firstButton);
        secondButton = (SaHTextView) findViewById(R.id.secondButton);
    }

    /**
     * Updates the layout text and the visibility of first button. Both values
     * change based on the type parameter.
     */
    private void updateLayout()
    {
        // Each case sets the second button text and first button visibility; the message text is
        // handled after the switch and does not depend on the type.
        switch (layoutType)
        {
            case 1:

                firstButton.setVisibility(View.VISIBLE);
                secondButton.setText(R.string.wifi_settings_txt);
                break;

            case 2:

                firstButton.setVisibility(View.VISIBLE);
                secondButton.setText(getString(R.string.connect_to_new_vox_txt1) + " "
                        + getString(R.string.connect_to_new_vox_txt2));
                break;

            case 3:

                firstButton.setVisibility(View.VISIBLE);
                secondButton.setText(R.string.my_line_diagnostic_label);
                break;

            case 4:

                firstButton.setVisibility(View.GONE);
                secondButton.setText(R.string.close_txt);
                break;

            case 5:

                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(R.string.easybox_sip_creation_username_skip);
                secondButton.setText(getString(R.string.easybox_sip_unregister_one_device1));
                break;

            case 6:
            case 8:
            case 9:
            case 10:

                firstButton.setVisibility(View.GONE);
                secondButton.setText(R.string.close_txt);
                break;

            // The only branch that uses secondButtonLabel, which defaults to close_txt.
            default:
                firstButton.setVisibility(View.GONE);
                secondButton.setText(secondButtonLabel);
                break;
        }

        // A non-null messageId wins, so messageText is converted to links only when no messageId
        // was passed.
        if (messageId != null)
        {
            statusText.setText(messageId);
        }
        else if (messageText != null)
        {
            // Without this movement method, anchors produced by Html.fromHtml would render but
            // could not be tapped.
            statusText.setMovementMethod(LinkMovementMethod.getInstance());
            // Group 1 matches an existing opening anchor; a match with it set is skipped below, so
            // links that are already tagged are left untouched.
            String startWwwUrlExp = "(<a\\s+href=\\\")?";
            String protocolPartOfUrlOptionalIncluded = "(((https?):)?\\/\\/)?";
            String wwwSubdom = "(www\\.)?";
            // Host part: word characters, a dot, then 2 to 7 letters or dots, so a bare name with
            // no dot never matches.
            String mainUrlPart = "([a-zA-Z0-9_]+)\\.([a-zA-Z\\.]{2,7})";
            // Optional path, query and fragment characters following the host.
            String endOfURL = "([\\/\\w\\.\\-_\\?\\&=]*)*\\/?";
            String endOfAnchorTag = "(\\\">(\\w|\\W)*<\\/a>)?";

            String fullExpression = startWwwUrlExp + protocolPartOfUrlOptionalIncluded
                    + wwwSubdom + mainUrlPart + endOfURL + endOfAnchorTag;

            // Compiled on each call, since updateLayout runs once per onCreate.
            Pattern fullExpressionPattern = Pattern.compile(fullExpression);
            Matcher matcher = fullExpressionPattern.matcher(messageText);

            String messageTextWithHTMLTags = "";
            int fromTextIndex = 0;

            // Each match needs at least a host and a dot, so find never returns an empty match and
            // the loop ends.
            while (matcher.find())
            {
                SahLog.debug(TAG, "Url has been found = " + matcher.group());

                // fromTextIndex is not advanced here, so the skipped text is copied unchanged with
                // the next segment or the final tail.
                if (matcher.group(1) != null)
                {
                    continue;
                }
                // append text before url and then the formatted URL
                String textBeforeURL = messageText.substring(matcher.start(), matcher.end());
                if (matcher.group(2) != null)
                {
                    textBeforeURL = textBeforeURL
                            .replace(matcher.group(), "<a href=\"" + matcher.group() + "\">"
                                    + matcher.group() + "</a>");
                }
                else
                {
                    textBeforeURL = textBeforeURL.replace(matcher.group(), "<a href=\"http://"
                            + matcher.group() + "\">" + matcher.group() + "</a>");
                }

                // For a 20-character text with one match at 5 to 15, this appends characters 0 to
                // 4 plus the anchor, fromTextIndex becomes 15, and the tail 15 to 19 is added
                // after the loop.
                messageTextWithHTMLTags += messageText.substring(fromTextIndex, matcher.start())
                        + textBeforeURL;
                fromTextIndex = matcher.end();
            }

            // add remaining part of the text to messageTextWithHTMLTags
            messageTextWithHTMLTags += messageText
                    .substring(fromTextIndex, messageText.length());

            // change new lines characters \n with <br/>
            messageTextWithHTMLTags = messageTextWithHTMLTags.replace("\n", "<br/>");

            // messageText keeps the HTML form, while the view gets the parsed Spanned; newlines
            // were turned into br tags because HTML parsing would otherwise collapse them.
            messageText = messageTextWithHTMLTags;
            statusText.setText(Html.fromHtml(messageTextWithHTMLTags));
        }
    }

    /**
     * Reads intent extras initializing message and info text accordingly.
     */
    private void readIntentExtras()
    {
        Bundle extras = getIntent().getExtras();
        // The defaults mean an intent without these extras gets type -1, no messages and a close
        // button label.
        layoutType = extras.getInt("FULLSCREEN_DIALOG_TYPE_LAYOUT", -1);

        messageId = extras.getString("FULLSCREEN_DIALOG_MESSAGE_ID", null);

        messageText = extras.getString("FULLSCREEN_DIALOG_MESSAGE_TEXT",
                null);

        secondButtonLabel = extras.getInt(
                "FULLSCREEN_DIALOG_SECOND_BTN_LABEL", R.string.close_txt);

        resultRequestId = extras.getInt("FULLSCREEN_DIALOG_RESULT_REQUEST_ID", -1);

        // With no message of either kind there is nothing to show.
        if (messageId == null && messageText == null)
        {
            // something is wrong
            SahLog.error(TAG,
                    "WARNING!!! - info text is not set correctly and activity has been terminated");
            // finish only schedules closing, so onCreate still goes on to findViews and
            // updateLayout with both messages null.
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == MY_LINK_REQUEST_CODE && resultCode == MyLinkActivity.refreshResult)
        {
        }
    }

    /**
     * Checks whether the loading view is already attached and removes it.
     */
    protected void removeLoadingView()
    {
        // Only a view still attached to a parent is removed, which makes repeated calls harmless;
        // removing it also clears dismissPending, which ends the back-press gating.
        if (loadingView != null)
        {
            if (loadingView.getParent() != null)
            {
                dismissPending = false;
                rootLayout.removeView(loadingView);
            }
        }
    }
}
