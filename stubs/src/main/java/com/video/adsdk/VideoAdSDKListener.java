// Stand-in for an outside video ad SDK that finds no ad.
package com.video.adsdk;

public interface VideoAdSDKListener {
	void onAdvertisingPrefetchingDidComplete();

	void onAdvertisingNotAvailable();

	void onAdvertisingFailedToLoad(Exception e);

	void onAdvertisingEventTracked(String event);

	void onAdvertisingClicked();

	void onPrefetcherProgress(double percent);

	void onAdvertisingIsReadyToPlay();

	void onAdvertisingWillShow();

	void onAdvertisingDidHide();

	void onAdvertisingTimedOut();
}
