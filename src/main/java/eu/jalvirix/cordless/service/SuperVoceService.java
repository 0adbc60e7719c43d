package eu.jalvirix.cordless.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.models.SahForwardingRule;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxDynamicObject;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.List;

/**
 * Super Voce Service.
 * This service takes care of the SuperVoce status and of the request to activate or deactivate it.
 */
public class SuperVoceService extends Service {

    public static final String TAG = SuperVoceService.class.getSimpleName();

    private static long lastForwardTime = 0;

    private SahForwardingRule forwardingRule;

    private String accountId;

    private VoxPreferences prefs;
    
    /* This var defines the current forward state:
     * 0 = enable sent, 1 = enabled, 2 = disable sent, 3 = disabled
     */
    private int forwardState;
    
    /* Keep track of the last event notification time */
    public long lastEventTime = 0L;
    
    /* This flag should be turn on only when sip registration is ok and when the user
     * has enabled the supervoce scenario.
     */
    public boolean forwardingShouldBeEnabled = false;
    
    /* Suffixes appended to the disable and enable forward codes */
    private String disableSuffix = null;
    
    private String enableSuffix = null;
    
    /* Package names of the dialers tried, in order, to send the forward codes */        
	private static final String[] PHONE_PACKAGES = new String[] {
		"com.sec.sec",
		"com.android.server.telecom",
		"com.android.phone"
	};

    @Override
    public IBinder onBind(Intent arg0) {
        throw new UnsupportedOperationException("SuperVoceService was not designed to be binded");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopSelf();
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
        	if(intent != null) {
        		String action = intent.getAction();
        		if(action != null) {
        			SahLog.debug(TAG, "mSuperVoceStatusReceiver onReceive");
			
					if (action.equals(Intent.ACTION_SHUTDOWN)){
						SahLog.debug(TAG, "ACTION_SHUTDOWN");

						forwardingShouldBeEnabled = false;
						startDisableForward();
						stopSelf();
					}else if(action.equals("android.intent.action.QUICKBOOT_POWEROFF")){
						SahLog.debug(TAG, "QUICKBOOT_POWEROFF_INTENT");

						forwardingShouldBeEnabled = false;
						startDisableForward();
						stopSelf();
					}else if(action.equals("com.normetix.service.ACTION_SIP_CAN_BE_STOPPED")){
						SahLog.debug(TAG, "ACTION_SIP_CAN_BE_STOPPED");
						forwardingShouldBeEnabled = false;
						startDisableForward();
					}else if(action.equals("eu.jalvirix.cordless.SUPERVOCE_SETTING_CHANGED")){
						SahLog.debug(TAG, "SUPERVOCE_SETTING_CHANGED_INTENT");
						checkForwardingConditions(true);
					}else if(action.equals("eu.jalvirix.cordless.AUTH_COMPLETED")){
						SahLog.debug(TAG, "AUTH_COMPLETED");
						checkForwardingConditions(false);
					}else if(action.equals("eu.jalvirix.cordless.WIFI_CONNECTED")){
						SahLog.debug(TAG, "WIFI_CONNECTED");
						checkForwardingConditions(false);
					}else if(action.equals("eu.jalvirix.cordless.WIFI_DISCONNECTED")){
						SahLog.debug(TAG, "WIFI_DISCONNECTED");
                        checkForwardingConditions(false);
					}else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
						SahLog.debug(TAG, "NETWORK_STATE_CHANGED_ACTION");
						retryPendingForward();
					}else if(action.equals("eu.jalvirix.cordless.PHONE_SIGNAL_STRENGTH_CHANGED")){
						SahLog.debug(TAG, "PHONE_SIGNAL_STRENGTH_CHANGED_INTENT");
						retryPendingForward();
					}else if(action.equals("eu.jalvirix.cordless.pjsip.conntosipchange") || "com.normetix.service.REGISTRATION_CHANGED".equals(action)){
						SahLog.debug(TAG, "ACTION_CONN_SIP_CHANGE) || ACTION_SIP_REGISTRATION_CHANGED");
						checkForwardingConditions(false);
					}
        		}

			}
        }
    };

    private int notifyId = 987;

    /**
     * Will restart a pending forward request, if it is not too many times that
     * another forward request is done.
     */
    private void retryPendingForward() {
        if (!shouldSkipEvent()){
        	SahLog.debug(TAG,"SuperVoce is retrying to send a new request");
			/* If previous request was requesting to disable the forward, retry disabling it,
			 * otherwise retry enabling it. */
			if (forwardState == 2){
				disableForward();
			}else if (forwardState == 0){
                enableForward();
			}
		}
	}
	
    /**
     * Checks if it is possible to enable the forwarding or to disable it.
     * It creates a new object with the settings only if forceCreation parameter is true.
     * (It can be not created in the case of a registration)
     * 
     * @param forceCreation Destroys current forwarding rule and creates a new one with current parameters (tipically for an update in settings)
     */
    private synchronized void checkForwardingConditions(boolean forceCreation){
    	SahLog.debug(TAG, "checkForwardingConditions forceCreation = " + forceCreation);
    	if (forceCreation){
    		/* Take the current forward state from the saved setting */
    		if (prefs.isSuperVoceForwardingEnabled(accountId)){
    			forwardState = 1;
    		}else{
    			forwardState = 3;
    		}
    		
        	//Creating one forwarding rule gathering information from VoxPreferences
    		forwardingRule = createForwardingRule(
    				prefs.getVoxSsid(),
    				prefs.getDirectoryNumber(),
    				prefs.getVoxSerialNumber());
    		
    		String newJSONRulesObject =  new Gson().toJson(forwardingRule);
    		prefs.setSuperVoceForwardingRule(newJSONRulesObject);
    	}

    	if(forwardingRule != null){
	    	if((prefs.isSuperVoceServiceEnabled(accountId))
	    			&& CordlessApplication.getInstance().isDisconnected() && CordlessApplication.getInstance().isSipRegistered()) {

	    		SahLog.debug(TAG,"checkForwardingConditions SuperVoce is enabled and we are locally connected and sip is fine");

	    		forwardingShouldBeEnabled = true;
	    	}
	    	else {
	    		if (!CordlessApplication.getInstance().isSipRegistered()) {
	    			SahLog.debug(TAG, "loadForwardingRuleList SuperVoce cannot be enabled because sip not registered");
	    		}
	    		if (!CordlessApplication.getInstance().isDisconnected()) {
	    			SahLog.debug(TAG, "loadForwardingRuleList SuperVoce cannot be enabled because not connected to vox");
	    		}
	    		if(!prefs.isSuperVoceServiceEnabled(accountId)){
	    			SahLog.debug(TAG, "loadForwardingRuleList SuperVoce cannot be enabled because SuperVoce not enabled");
	    		}
	    		forwardingShouldBeEnabled = false;
	    	}
    		
    		
	    	SahLog.debug(TAG,"checkForwardingConditions mForwardingShouldBeEnabled = " + forwardingShouldBeEnabled);
	    	if (forwardingShouldBeEnabled){
	    		startEnableForward();
	    	}else{
	    		startDisableForward();
	    	}
    	}
    }

    /**
	 * Starts to disable any forward, unless a disable was already sent
	 * or the forward is already disabled.
	 * 
	 * @return 0
	 */
	private int startDisableForward() {
		SahLog.debug(TAG, "startDisableAnyForward");
		if ((forwardState != 3)&& (forwardState != 2)){
			SahLog.debug(TAG, "startDisableAnyForward SuperVoce is starting to disable forward");
			disableForward();
		}else{
			SahLog.debug(TAG, "startDisableAnyForward unnecessary call");
		}
		return 0;
	}
	
	/**
	 * Starts to enable the forward indicated by a forwarding rule.
	 * 
	 * @return 0
	 */
	private int startEnableForward() {
		SahLog.debug(TAG, "startEnableForward");
		if ((forwardState != 1)&& (forwardState != 0)){
			SahLog.debug(TAG, "startEnableForward SuperVoce is starting to enable forward");
			enableForward();
		}else{
			SahLog.debug(TAG,"startDisableAnyForward unnecessary call");
		}
		return 0;
	}

    /**
	 * Disables any activated forward, depending on the provider behavior.
	 * 
	 * @return 0
	 */
    private int disableForward() {
		SahLog.debug(TAG, "disableAnyForward");		
        forwardState = 2;
		String forwardCode;
		
		String hash = Uri.encode("#");
		
		forwardCode = "tel:" + hash + hash + disableSuffix + hash;

		SahLog.debug(TAG, "SuperVoce sending = " + forwardCode);

		dialForwardCode(forwardCode, true);
		
		stopServiceIfUnused();
		return 0;
    }
    
    /**
	 * Dials a forward activation or deactivation code, starting a phone call.
	 * Note that you must have CALL_PHONE permission to be able to start a phone call. 
	 */
	private void dialForwardCode(String forwardCode, boolean isDisable) {

		if (!isDisable && !isForwardingRuleIntervalPassed()){ //check if some amount of time has passed since last enable forward
			return;
		}
		lastForwardTime = System.currentTimeMillis();
		boolean dialerFound = false;
		int counter = 0;
		
		do{
			Intent phoneCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(forwardCode));
			phoneCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			phoneCallIntent.setPackage(PHONE_PACKAGES[counter]);
			List<ResolveInfo> listActivities = getPackageManager().queryIntentActivities(phoneCallIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (listActivities.size() > 0){
				dialerFound = true;
			}
			
			if (dialerFound){
				startActivity(phoneCallIntent);	
			}			
			counter++;			
		}while (!dialerFound && (counter < PHONE_PACKAGES.length));
		
		/* If none of the standard ways of handling phone calls was found, try with default parameters */
		if (!dialerFound){
			Intent phoneCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(forwardCode));
			phoneCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> listActivities = getPackageManager().queryIntentActivities(phoneCallIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (listActivities.size() > 0){
				dialerFound = true;
			}
			
			if (dialerFound){
				startActivity(phoneCallIntent);	
			}
		}
	}

	/**
	 * Returns true if the time interval for the change in 
	 * enable and disable forwarding states have passed.
	 * 
	 * @return true if a minute has passed since the last forward code
	 */
	private  boolean isForwardingRuleIntervalPassed(){
		SahLog.debug(TAG, "check isForwardingRuleIntervalPassed");
		/* Check if it's passed enough time between forwarding state changes */
		if (System.currentTimeMillis() > (lastForwardTime + 60000L)){
			SahLog.debug(TAG, "Time has passed so returning true, difference is = " + (System.currentTimeMillis() - lastForwardTime));
			return true;
		}else{
			SahLog.debug(TAG, "Time has NOT passed so returning false, difference is = " + (System.currentTimeMillis() - lastForwardTime));
			return false;
		}
	}

	/**
	 * Starts the forwarding of calls to another number.
	 *
	 * @return 0
	 */
	private int enableForward() {
		SahLog.debug(TAG, "enableForward");
		/* The state is set before the code is sent */

        forwardState = 0;
		String forwardingCommand = "**21";
		String hash = Uri.encode("#");

		String forwardCode = "tel:" + forwardingCommand + "*" + forwardingRule.getVoxPhoneNumber() + enableSuffix + hash;
		
		SahLog.debug(TAG, "SuperVoce sending = " + forwardCode);

		dialForwardCode(forwardCode, false);
		
		stopServiceIfUnused();
		return 0;
	}

	/**
	 * If the main activity is not active, saves the forwarding rule and stops this service.
	 */
	private void stopServiceIfUnused() {
		SahLog.debug(TAG, "checkStop");
		
		if(!SahMainActSwipe.isInstanceActive()){
			String newJSONRulesObject = new Gson().toJson(forwardingRule);
			prefs.setSuperVoceForwardingRule(newJSONRulesObject);
			
			stopSelf();
		}
	}

	/**
     * Builder method for forwarding rule
     * 
     * @param interfaceName -
     *            Vox SSID
     * @param phoneNumber -
     *            directory number
     * @param ruleName -
     *            Vox serial number
     * @return the rule, or null if the parameters are not valid
     */
    private SahForwardingRule createForwardingRule(String interfaceName, String phoneNumber, String ruleName) {
        SahLog.debug(TAG, "createForwardingRule");

        	if(!TextUtils.isEmpty(interfaceName) 
        			&& Util.hasSsidPrefix(interfaceName, VoxDynamicObject.getInstance().getOpco())
        			&& !TextUtils.isEmpty(phoneNumber)
        			&& !TextUtils.isEmpty(ruleName)) {
	    		/* If there is "+" in the number we have to replace it with "00". */
	    		if (phoneNumber.contains("+")) {
	    			phoneNumber = phoneNumber.replace("+", "00");
	    		}
	        	return new SahForwardingRule(interfaceName, phoneNumber, ruleName);
        	}
        
        return null;
    }
    
    @Override
	public void onDestroy() {
    	SahLog.debug(TAG, "onDestroy");
		super.onDestroy();
		
		/* Do final operations for SuperVoce */
    	
		forwardingShouldBeEnabled = false;
		startDisableForward();
			
		try{
	    	unregisterReceiver(stateReceiver);
		}catch(Exception e){
			e.printStackTrace();
			SahLog.error(TAG, e.getMessage());
		}
	}
    
    /**
	 * Checks if there has been too much requests in an amount of time.
	 *
	 * @return true if the event comes less than 10 seconds after the last executed one
	 */
	private boolean shouldSkipEvent(){
		SahLog.debug(TAG,"stopSkipEventsIfTooMany");
		boolean mustStop = false;
		
		long now = System.currentTimeMillis();
		if (now < (this.lastEventTime + 10000L)){
			mustStop = true;
			SahLog.debug(TAG,"stopSkipEventsIfTooMany - skipping event by time");
		}else{
			this.lastEventTime = now;
			mustStop = false;
			SahLog.debug(TAG,"stopSkipEventsIfTooMany - goint to execute");
		}
		return mustStop;
	}

}
