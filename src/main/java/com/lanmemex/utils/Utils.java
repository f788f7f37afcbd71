package com.lanmemex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lanmemex.data.DataAdFeedItem;
import com.lanmemex.quizclub.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Utils {

	/**
	 * Remainder that is never negative, e.g. mod(-1, 4) is 3.
	 */
	public static int mod(int x, int y) {
		int result = x % y;
		return result < 0 ? result + y : result;
	}

	/**
	 * Draws "face:mouth:wappen" (positions in the avatar screen's galleries): the coat of arms
	 * behind, the face on it and the mouth on top. "" or a bad value gives avatar_none.
	 */
	public static Bitmap getAvatar(String avatar, Context context) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		String[] ava = avatar.split(":");
		int[] ids = {0, 0, 0};
		try {
			ids[0] = res.getIdentifier(String.format("avatar_wappen_%02d", Integer.parseInt(ava[2])), "drawable", pkg);
			ids[1] = res.getIdentifier(String.format("avatar_face%02d", Integer.parseInt(ava[0])), "drawable", pkg);
			ids[2] = res.getIdentifier(String.format("avatar_mouth%02d", Integer.parseInt(ava[1])), "drawable", pkg);
		} catch (Exception e) {
			// "" or a part that is no number
		}
		if (ids[0] == 0 || ids[1] == 0 || ids[2] == 0)
			return BitmapFactory.decodeResource(res, R.drawable.avatar_none);

		Bitmap bmp = BitmapFactory.decodeResource(res, ids[0]).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(BitmapFactory.decodeResource(res, ids[1]), 0, 0, null);
		canvas.drawBitmap(BitmapFactory.decodeResource(res, ids[2]), 0, 0, null);
		return bmp;
	}

	/**
	 * The ad image saved by LoadAdsFromURL, or null while it is not downloaded.
	 */
	public static Bitmap loadImage(String url, Context context) {
		File file = adFile(url, context);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Downloads the ad image once into the app's files, in the background, then marks the item
	 * loaded. An image already saved is marked loaded at once.
	 */
	public static void LoadAdsFromURL(final String url, final Context context, final DataAdFeedItem item) {
		final File file = adFile(url, context);
		if (file.exists()) {
			item._loaded = true;
			item._loading = false;
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					File part = new File(file.getPath() + ".part");
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
					out.close();
					in.close();
					item._loaded = part.renameTo(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				item._loading = false;
			}
		}).start();
	}

	private static File adFile(String url, Context context) {
		return new File(context.getFilesDir(), "ad_" + Strings.getSHA1(url) + ".png");
	}
}
