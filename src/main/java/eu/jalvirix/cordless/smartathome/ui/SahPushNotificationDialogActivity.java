/*
 * Shows a small untitled dialog for a push notification, with text that depends on the type extra,
 * and routes the positive button. A missing or wifi_expired type is handled as a guest Wi-Fi
 * expiry: the message uses the expiry extras, and the positive button opens SahMainActSwipe with
 * an extend action. Timelock and webfilter types build a request sentence around the device name,
 * and the positive button hands that name to SahPushNotificationActivity. The negative button only
 * closes the dialog.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahPushNotificationDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Compared case-insensitively with the type extra in updateMessage.
     */
    public static String UNLOCK_TIMELOCK = "UNLOCK_TIMELOCK";
    public static String UNLOCK_WEBFILTER = "UNLOCK_WEBFILTER";
    public static String MOTION_DETECTION_TYPE = "camera_motion_detection";
    public static String AUDIO_DETECTION_TYPE = "camera_audio_detection";
    public static String CAMPAIGN_TYPE = "vodafone_campaign";
    public static String NEW_DEMO_VERSION = "new_demo_version";


    private Context context;
    private VoxPreferences preferences;
    private TextView titleView;
    private SaHTextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    private String deviceName;
    private String notificationType;
    private String devicePushText;
    private String webfilterRequestText;
    private String timelockRequestText;
    private String expireTime;
    private String expireDate;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SahLog.debug("SahPushNotifDialogAct", "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sah_safe_networks_unlock_dialog);
        preferences = new VoxPreferences(this);
        context = this;
        negativeButton = (Button) findViewById(R.id.negativeButton);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        messageView = (SaHTextView) findViewById(R.id.message);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.app_name);

        // getExtras() is assumed non-null here. A missing device extra becomes "" and is then
        // replaced by the unknown label below.
        deviceName = getIntent().getExtras().getString("device", "");
        notificationType = getIntent().getExtras().getString("type");

        // A null type takes the Wi-Fi path for the button label and the positive action, but
        // updateMessage only logs it and leaves the layout text.
        if (notificationType == null || notificationType.equalsIgnoreCase("wifi_expired")) {
            expireTime = getIntent().getExtras().getString("expire_time");
            expireDate = getIntent().getExtras().getString("expire_date");
            positiveButton.setText(R.string.extend_label);
        } else {
            // Loaded only for non-Wi-Fi types, which are the only case that reads these strings.
            devicePushText = context.getResources().getString(R.string.device_push);
            webfilterRequestText = context.getResources().getString(R.string.unlock_webfilter_request);
            timelockRequestText = context.getResources().getString(R.string.unlock_timelock_request);
            SahLog.debug("SahPushNotifDialogAct", "device name = " + deviceName + " type of notification = " + notificationType);
        }

        if (TextUtils.isEmpty(deviceName)) {
            deviceName = getString(R.string.unknown);
        }

        updateMessage();

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }


    private void updateMessage() {
        String message = null;
        if (notificationType != null) {
            if (notificationType.compareToIgnoreCase(UNLOCK_TIMELOCK) == 0) {
                // Joins the device text, device name and request text with single spaces, e.g.
                // "Device", "Tab" and "wants more time" give "Device Tab wants more time".
                String textMexActivity = devicePushText.concat(" " + deviceName.concat(" " + timelockRequestText));
                message = textMexActivity;
            } else if (notificationType.compareToIgnoreCase(UNLOCK_WEBFILTER) == 0) {
                String textMexActivity = devicePushText.concat(" " + deviceName.concat(" " + webfilterRequestText));
                message = textMexActivity;
            } else if (notificationType.equalsIgnoreCase("wifi_expired")) {
                // The family tag picks one of three string variants. Each is formatted with the
                // expiry time and date extras, which are null if the intent lacks them.
                if (preferences.getMyFamilyVoxTag().equalsIgnoreCase("family")) {
                    message = getString(R.string.wifi_extend_family, expireTime, expireDate);
                } else if (preferences.getMyFamilyVoxTag().equalsIgnoreCase("business")) {
                    message = getString(R.string.wifi_extend_business, expireTime, expireDate);
                } else {
                    message = getString(R.string.wifi_extend_general, expireTime, expireDate);
                }
            } else {
                SahLog.error("SahPushNotifDialogAct", "type = " + notificationType + " not handled");
            }
        } else {
            SahLog.error("SahPushNotifDialogAct", "type null");
        }

        // An unhandled or null type leaves the layout's own message text.
        if (message != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negativeButton:
                finish();
                break;
            case R.id.positiveButton:
                Intent intent;
                // Same test as in onCreate, so the button label and its action agree.
                if (notificationType == null || notificationType.equalsIgnoreCase("wifi_expired")) {
                    intent = new Intent(this, SahMainActSwipe.class);
                    intent.setAction("eu.jalvirix.cordless.notification.action.GUEST_WIFI_EXTEND");
                    intent.putExtra("IsNew", true);
                    // Defaults to 0 when the notification carried no expiry timestamp.
                    long expireTimeMillis = getIntent().getExtras().getLong("expire_time_millis", 0);
                    intent.putExtra("expire_time_millis", expireTimeMillis);
                } else {
                    intent = new Intent(this, SahPushNotificationActivity.class);
                    // NEW_TASK is set on this path only.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("device", deviceName);
                }
                context.startActivity(intent);
                // The dialog closes after handing off in both cases.
                finish();
                break;
        }
    }
}
