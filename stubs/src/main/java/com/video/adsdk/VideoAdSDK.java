// Stand-in for an outside video ad SDK that finds no ad; it uses no network.
package com.video.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VideoAdSDK {
	private static VideoAdSDKListener listener;

	private VideoAdSDK() {
	}

	public static void registerWithPublisherID(Context context, String publisherId, VideoAdSDKListener l) {
		listener = l;
	}

	public static void startPrefetching() {
		final VideoAdSDKListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(l::onAdvertisingNotAvailable);
		}
	}

	public static void startAdvertising() {
	}

	public static void playAdvertising() {
	}
}
