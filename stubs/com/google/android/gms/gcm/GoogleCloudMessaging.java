// Stand-in for Google Play services' GoogleCloudMessaging (GCM). No messaging service can be
// reached: register hands out a locally made registration id, and getMessageType reads the type
// that a received message intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/** A new registration id for this app and these senders. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("No sender id");
		}
		return context.getPackageName() + ":" + UUID.randomUUID();
	}

	/**
	 * The "message_type" extra of a received message ("send_error", "deleted_messages"), and
	 * "gcm" for a plain message that carries none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
