/*
 * Runs the app against the QuizServer that AppTest starts and checks four things. The launcher
 * must send the push id, and the overview must show the own banner once its ad images are saved.
 * The second quiz screen of a game must end in the full-screen ad while the first just closes. A
 * received push message must become a notification that follows the saved vibrate setting.
 */
package com.lanmemex.quizclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lanmemex.data.DataAdFeed;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.Strings;
import com.lanmemex.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The own banner and full-screen ads, and push messages. */
public class AdPushTest extends AppTest {

	/**
	 * Waits until the ad feed holds items and each of them is marked loaded; an empty feed keeps
	 * waiting until waitFor times out.
	 */
	private void waitForAds() {
		waitFor(() -> {
			DataAdFeed ads = app.getAdFeed();
			for (int i = 0; i < ads.getItemCount(); i++)
				if (!ads.getItem(i)._loaded)
					return false;
			return ads.getItemCount() > 0;
		});
	}

	@Test
	public void overviewShowsOwnBannerThatOpensItsLink() throws Exception {
		register("anna1");
		startAs("anna1");
		// LoadingScreen registers for push before it logs in, so the server already holds the same
		// id.
		assertEquals(app._pushID, server.pushId("anna1"));
		assertFalse(app._pushID.isEmpty());
		waitForAds();
		// A URL never downloaded has no saved file, so loadImage gives null.
		assertNull(Utils.loadImage("http://localhost:8089/ads/none.png", app));

		OverviewScreen overview = Robolectric.buildActivity(OverviewScreen.class).setup().get();
		// Runs the work the overview posted to the main looper, so the banner is drawn before it
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView banner = overview.findViewById(R.id.lanmemexAd);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.GONE, overview.findViewById(R.id.adsdkContent).getVisibility());
		assertNotNull(banner.getDrawable());

		banner.performClick();
		Intent browser = shadowOf(overview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(app.getAdFeed().randomAd(false).GetLink(), browser.getDataString());

		// a reload's new feed finds its images saved and does not download them again
		DataAdFeed before = app.getAdFeed();
		// Refresh builds a new feed object, so waitFor compares by identity; its items find their
		// images already saved.
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		waitFor(() -> app.getAdFeed() != before);
		assertTrue(app.getAdFeed().getItem(0)._loaded && app.getAdFeed().getItem(1)._loaded);
	}

	/** Quits the round: the rest is padded and sent, then the screen ends or shows its ad. */
	private static void quit(QuizScreen screen) {
		// Back asks for confirmation, and the negative button quits the round; the wait ends
		// either when the screen closes or when its ad shows.
		screen.onBackPressed();
		press(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> screen.isFinishing() || screen.findViewById(R.id.fullAd).getVisibility() == View.VISIBLE);
	}

	@Test
	public void secondRoundScreenEndsInOwnFullScreenAd() throws Exception {
		// bert2 accepted the game, so his screen is the one that picks round 1's category.
		int id = annaAndBert();
		startAs("bert2");
		waitForAds();
		game("bert2", id);
		QuizScreen first = Robolectric.buildActivity(QuizScreen.class, new Intent().putExtra("ID", id)).setup().get();
		first.btCat0.performClick();
		// Lets the screen's delayed steps run before the round is quit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		quit(first);
		assertTrue(first.isFinishing());
		assertEquals(View.GONE, first.findViewById(R.id.fullAd).getVisibility());

		game("anna1", id);
		// QuizScreen takes the player from QuizApp's user data, so the second screen plays as
		// anna1.
		app.setUserData("anna1:" + Strings.getSHA1("geheim"));
		QuizScreen second = Robolectric.buildActivity(QuizScreen.class, new Intent().putExtra("ID", id)).setup().get();
		second.findViewById(R.id.klick_start_logo).performClick();
		quit(second);
		// The screen stays open, showing the ad, until the ad's close is pressed.
		assertFalse(second.isFinishing());
		assertEquals(View.VISIBLE, second.findViewById(R.id.fullAd).getVisibility());
		second.findViewById(R.id.fullAdClose).performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void pushMessageBecomesNotification() {
		app._cbVibrate = false;
		// Saved to the settings file before the push is handled, so the notification is built with
		// vibration off.
		new GameData(app, LoadingScreen.class).SaveUserData();
		Context context = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Neue Runde").putExtra("message", "Bert hat gespielt");
		// The receiver sets the service's component and starts it; Robolectric only records the
		// start, so the service is run by hand below.
		new GcmBroadcastReceiver().onReceive(context, push);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Neue Runde", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bert hat gespielt", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNull(notification.vibrate);

		app._cbVibrate = true;
		new GameData(app, LoadingScreen.class).SaveUserData();
		// Without a title extra the notification takes the app name as its title.
		Intent untitled = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hallo");
		Robolectric.buildIntentService(GcmIntentService.class, untitled).create().get().onHandleIntent(untitled);
		notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(notification.vibrate);
		// Tapping the notification opens LoadingScreen, so the app starts through its launcher.
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		assertEquals(LoadingScreen.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
