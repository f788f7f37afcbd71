// Stand-in for the outside push-messaging SDK: register() makes a local id without any network,
// getMessageType() reads a received intent's type.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	private static final Map<String, String> IDS = new HashMap<>();
	private final String app;

	private GoogleCloudMessaging(Context context) {
		app = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) {
		synchronized (IDS) {
			// Real register() blocks on the network and may throw IOException; this stub ignores
			// senderIds, reusing one random id per package.
			return IDS.computeIfAbsent(app, k -> "stand-in-" + UUID.randomUUID());
		}
	}

	public String getMessageType(Intent intent) {
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
