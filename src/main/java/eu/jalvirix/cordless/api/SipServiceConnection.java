package eu.jalvirix.cordless.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SipServiceConnection implements ServiceConnection {
		
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * Always reports false; the callbacks above keep no state that could change it.
	 */
	public boolean isSipConnected() {
		return false;
	}

	public void notifySipStatus(String action, int registrationStatus) {
	}
}
