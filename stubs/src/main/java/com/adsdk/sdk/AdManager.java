// Stand-in for an outside ad SDK that finds no ad; it never contacts the request URL.
package com.adsdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.List;

public class AdManager {
	private AdListener listener;

	public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
	}

	public void setInterstitialAdsEnabled(boolean on) {
	}

	public void setVideoAdsEnabled(boolean on) {
	}

	public void setPrioritizeVideoAds(boolean on) {
	}

	public void setKeywords(List<String> keywords) {
	}

	public void setUserAge(int age) {
	}

	public void setUserGender(Gender gender) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		final AdListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(l::noAdFound);
		}
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
	}
}
