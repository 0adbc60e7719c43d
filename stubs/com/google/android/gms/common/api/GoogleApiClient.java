// Stand-in for Google Play services' GoogleApiClient: built with its APIs and listeners, it
// "connects" to the local stand-in services at once and calls its connection callbacks back on
// the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {

		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final List<Api> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		apis = new ArrayList<Api>(builder.apis);
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	/** Connects asynchronously: the callbacks run on the main thread after this returns. */
	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					return;
				}
				if (apis.isEmpty()) {
					// Nothing to connect to: reported the way a failed connection is.
					for (OnConnectionFailedListener listener : failedListeners) {
						listener.onConnectionFailed(new ConnectionResult(-1));
					}
					return;
				}
				connected = true;
				for (ConnectionCallbacks callback : callbacks) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
		callbacks.remove(listener);
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		failedListeners.remove(listener);
	}
}
