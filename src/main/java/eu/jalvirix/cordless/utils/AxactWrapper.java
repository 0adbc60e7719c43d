/*
 * A ContextWrapper with no base context. Only subclasses can create one, since the constructor is
 * protected.
 */
package eu.jalvirix.cordless.utils;

import android.content.ContextWrapper;
import android.os.Handler;

public class AxactWrapper extends ContextWrapper {
	
	protected AxactWrapper() {
		super(null);
	}

	/**
	 * The given handler is ignored.
	 */
	public void setHandler(Handler handler) {
	}

}
