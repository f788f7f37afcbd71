// Stand-in for an outside ad SDK banner that finds no ad; it never contacts the request URL.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.Gender;
import java.util.List;

public class AdView extends FrameLayout {
	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context);
	}

	public void setAdspaceWidth(int width) {
	}

	public void setAdspaceHeight(int height) {
	}

	public void setAdspaceStrict(boolean strict) {
	}

	public void setKeywords(List<String> keywords) {
	}

	public void setUserAge(int age) {
	}

	public void setUserGender(Gender gender) {
	}

	public void setAdListener(AdListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(listener::noAdFound);
		}
	}
}
