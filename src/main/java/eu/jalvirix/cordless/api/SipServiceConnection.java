package eu.jalvirix.cordless.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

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
	public boolean isConnected() {
		return false;
	}

	/**
	 * The SIP stack is off in this app (see isConnected), so no call is placed.
	 */
	public void makeCall(String number, int accountId) throws RemoteException {
	}

	public void notifySipStatus(String action, int registrationStatus) {
	}
}
