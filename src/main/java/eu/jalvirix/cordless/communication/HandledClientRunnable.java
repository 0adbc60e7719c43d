/*
 * Runs process() and then, if stop was not called meanwhile, sends payload to the handler as a
 * Message tagged with what. Subclasses set payload inside process().
 */
package eu.jalvirix.cordless.communication;

import android.os.Handler;
import android.os.Message;

public abstract class HandledClientRunnable extends BaseRunnable {

	

	protected int what;
	protected Handler handler = null;
	protected Object payload = null;

	public HandledClientRunnable(Handler handler, int what) {
		this.handler = handler;
		this.what = what;

	}

	@Override
	public void run() {
		
		// process() always runs in full, so stop only suppresses delivery of the result.
		process();
		if (running) {
			sendResult();
		}
	}
	
	private void sendResult(){
		// Without a handler the result is dropped silently.
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.obj = payload;
			handler.sendMessage(msg);
		}
	}

}
