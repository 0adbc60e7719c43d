/*
 * Runs pushed usage-reporting requests, one intent at a time, on the IntentService worker thread.
 * Each intent first creates an AppUsage and a PNSManager if they are missing. Its action then
 * picks one AppUsage call, which receives this service and the manager. Intents with any other
 * action do nothing.
 */
package eu.jalvirix.cordless.service;

import android.app.IntentService;
import android.content.Intent;

import eu.jalvirix.cordless.application.PNSManager;
import eu.jalvirix.cordless.utils.AppUsage;

public class PnsCommunicationService extends IntentService {
	
	private AppUsage appUsage;
	private PNSManager pnsManager;

	public PnsCommunicationService() {
		super("PnsCommunicationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// PNS CALL!
		if(intent != null){
			
			// Both helpers are created on the first intent and kept in fields, so later intents
			// handled by the same service instance reuse them.
			if (appUsage == null){
				appUsage = AppUsage.getInstance(PnsCommunicationService.this);						
			}
			
			if (pnsManager == null){
				pnsManager = new PNSManager(PnsCommunicationService.this);
			}
			
			String action = intent.getAction();
			
			if(action.equals("eu.jalvirix.cordless.sah.PNS_ACTION_DATA_USAGE")){
				if (appUsage != null){
					appUsage.sendUsage(PnsCommunicationService.this, pnsManager);
				}
			} else if(action.equals("eu.jalvirix.cordless.sah.PNS_ACTION_SAVED_DATA_USAGE")){
				if (appUsage != null){
					appUsage.uploadSavedFiles(PnsCommunicationService.this, pnsManager);
				}
			}else if(action.equals("eu.jalvirix.cordless.sah.PNS_ACTION_SAVED_DATA_USAGE_DISABLE")){
				if (appUsage != null){
					// The false argument is what sets this path apart from the plain data-usage
					// action.
					appUsage.sendUsageData(PnsCommunicationService.this, pnsManager, false);
				}
			}
		}
	}

}
