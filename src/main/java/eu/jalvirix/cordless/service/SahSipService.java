/*
 * A service whose callbacks do no work beyond the superclass, and which exposes a lazily created
 * Handler through getExecutor.
 */
package eu.jalvirix.cordless.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class SahSipService extends Service {

	private SipServiceExecutor executor;

	/**
	 * Each getter returns a fixed value whatever the state: null, -1 and null.
	 */
	public static final class ToCall {
		public String getCallee(){
			return null;
		}
		
		public Integer getPjsipAccountId(){
			return -1;
		}

		public String getDtmf(){
			return null;
		}
	}

	public static class SipServiceExecutor extends Handler{
		SipServiceExecutor(SahSipService outer) {
		}

		@Override
		public void handleMessage(Message msg) {

		}

	};
	

	public abstract static class SipRunnable implements Runnable {
	};
	
	
    public class SameThreadException extends Exception {};
	
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onStart(final Intent intent, final int startId) {

	}
	
	/**
	 * The handler is created on the first call and the same one is returned afterwards. Its
	 * implicit no-argument Handler constructor binds to the calling thread's Looper, so that first
	 * call must come from a thread that has one.
	 */
	public SipServiceExecutor getExecutor() {
        if(executor == null) {
        	executor = new SipServiceExecutor(this);
        }
        return executor;
    }

}
