/*
 * Turns connection and SIP-registration broadcasts into messages on a Handler supplied from
 * outside. The handler, the registration watchdog timer and the active flag are static, set
 * through the setters, and shared by every instance; while active is false each broadcast is only
 * logged. Connection state goes out as message what 0 with the state in arg1. Registration
 * failures go out as what 1, with an error string resource id in arg1 and an event code in arg2.
 */
package eu.jalvirix.cordless.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahLog;

/**
 * Receive splash screen relative intent.
 * 
 */
public class SplashScreenBroadcastReceiver extends BroadcastReceiver {

    //--- Static SplashScreenIntentReceiver attributes
    private static Handler handler = null;
    /**
     * Cancelled on any registration broadcast, whatever its outcome, even when the application
     * instance is null.
     */
    private static CountDownTimer sipRegWatchDog = null;

    //--- Standard SplashScreenIntentReceiver attributes
    private static boolean active = true;
    
    //--- Setters

    public static void setActive(boolean b) {
        SplashScreenBroadcastReceiver.active = b;
    }

    public static void setHandler(Handler h) {
        SplashScreenBroadcastReceiver.handler = h;
    }

    public static void setSipRegWatchDog(CountDownTimer t) {
    	sipRegWatchDog = t;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SahLog.debug("SSBroadRecv", "onReceive() CALLED: is active " + active);
        if (active) {
            // Retrieve the base Action
            String action = intent.getAction();
            int registerType;
            int errorMsgId;

            if (action.equals("eu.jalvirix.cordless.action.CONNECTION_ACTION")) {
                SahLog.debug("SSBroadRecv", "Action is ConnectionStateReceiver.CONNECTION_ACTION");
                // Retrieve the extra for message code
                switch (intent.getIntExtra("eu.jalvirix.cordless.messtype.MESS_TYPE", 100)) {
                    case 101:
                        SahLog.debug("SSBroadRecv", "MESS_WIFI_NOW_CONNECTED - sending msg to handler");
                        sendConnectionState(0);
                        break;
                }
            } else if (action.equals("eu.jalvirix.cordless.action.SIP_REGISTER_ACTION") ||
                       "com.normetix.service.REGISTRATION_CHANGED".equals(action)) {
            	SahLog.debug("SSBroadRecv", "Action is UAStateReceiver.SIP_REGISTER_ACTION");
            	//cancel watchdog
            	if (sipRegWatchDog != null) {
            		sipRegWatchDog.cancel();
            	}
                // Retrieve the extra for message code
                registerType = intent.getIntExtra("eu.jalvirix.cordless.messtype.SIP_REGISTER_MESS_TYPE", 1);
                SahLog.debug("SSBroadRecv", "UAStateReceiver action: " + action + " type: " + registerType);
                CordlessApplication app = CordlessApplication.getInstance();
                // Without an application instance the registration result is not recorded and no
                // message is sent.
                if (app != null) {
                	switch (registerType) {
	                    // Success clears the blacklist flag and reports connection state 5 through
	                    // message what 0.
	                    case 0:
	                    	SahLog.debug("SSBroadRecv", "SIP_REGISTRATION_SUCCEEDED");
	                        app.setIsConnectionToSipServerSucceeded(true);
	                        app.setUserBlackListed(false);
	                        sendConnectionState(5);
	                        break;
	                    case 1:
	                    	SahLog.debug("SSBroadRecv", "SIP_REGISTRATION_FAILED_GENERIC");
	                        app.setIsConnectionToSipServerSucceeded(false);
	                        app.setUserBlackListed(false);
	                        errorMsgId = intent.getIntExtra("eu.jalvirix.cordless.messcontent.SIP_REGISTER_MESS_CONTENT", R.string.sip_generic_error);
	                        sendRegistrationState(errorMsgId, 5);
	                        break;
	                    // Type 2 marks the user blacklisted, turns off the API flag and reports
	                    // event code 4; types 3 to 5 clear the blacklist and report 5, like type
	                    // 1. Both paths fall back to the generic error string when the broadcast
	                    // carries no message extra.
	                    case 2:
	                    case 3:
	                    case 4:
	                    case 5:
	                    	SahLog.debug("SSBroadRecv", "SIP_REGISTRATION_FAILED_*");
	                        errorMsgId = intent.getIntExtra("eu.jalvirix.cordless.messcontent.SIP_REGISTER_MESS_CONTENT", R.string.sip_generic_error);
	                        app.setIsConnectionToSipServerSucceeded(false);
	                        int eventCode = 5;
	                        if (2 == registerType) {
	                            // user is blacklisted
	                            app.setUserBlackListed(true);
	                            app.setCanUseJungoApi(false);
	                            eventCode = 4;
	                        } else {
	                            app.setUserBlackListed(false);
	                        }
	    	                sendRegistrationState(errorMsgId, eventCode);
	                        break;
                	}
                }
            }
        }
    }
    
    /**
     * Drops the state without notice when no handler has been set.
     */
    private void sendConnectionState(int stateCode) {
        if (handler != null) {
            Message message = handler.obtainMessage(0);
            message.arg1 = stateCode;
            handler.sendMessage(message);
        }
    }

    /**
     * Example: a type 2 failure with no message extra sends what 1, arg1 =
     * R.string.sip_generic_error, arg2 = 4.
     */
    private void sendRegistrationState(int msgId, int stateCode) {
        if (handler != null) {
            Message message = handler.obtainMessage(1);
            message.arg1 = msgId;
            message.arg2 = stateCode;
            handler.sendMessage(message);
        }
    }
    
}
