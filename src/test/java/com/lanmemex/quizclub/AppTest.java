package com.lanmemex.quizclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lanmemex.data.DataFeedGamesItem;
import com.lanmemex.data.DataFeedGamesItemCat;
import com.lanmemex.stub.QuizServer;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.Strings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app under Robolectric against the game-server stand-in, which each test starts and
 * empties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static QuizServer server;
	QuizApp app;

	@Before
	public void startServer() {
		server = QuizServer.start(8089);
		server.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		app = (QuizApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; requests answer on their own threads. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the screen that from starts, checks its class and builds it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent[] started = {null};
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/** One GameData call as the given user (no screen, so no dialogs); returns its result. */
	String as(String name, String password, Consumer<GameData> call) {
		String before = app.getUserData();
		app.setUserData(name + ":" + Strings.getSHA1(password));
		String[] result = {null};
		GameData gData = new GameData(app, OverviewScreen.class);
		gData.SetCallback(r -> (result[0] = r) != null);
		call.accept(gData);
		waitFor(() -> result[0] != null);
		app.setUserData(before);
		return result[0];
	}

	String register(String name) {
		return as(name, "geheim", g -> g.LoadGameData(false, "register"));
	}

	/** Starts the app from its launcher with this account saved, and returns the overview. */
	OverviewScreen startAs(String name) throws Exception {
		saveAccount(name);
		return start(OverviewScreen.class);
	}

	void saveAccount(String name) throws Exception {
		FileOutputStream fos = app.openFileOutput("lanmemex_account.txt", Context.MODE_PRIVATE);
		fos.write((name + ":" + Strings.getSHA1("geheim")).getBytes());
		fos.close();
	}

	/** Starts the app from its launcher and returns the screen it opens. */
	static <T extends Activity> T start(Class<T> screen) {
		return next(Robolectric.buildActivity(LoadingScreen.class).setup().get(), screen);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Waits until the latest dialog shows text, and returns it. */
	static AlertDialog waitForDialog(String text) {
		waitFor(() -> dialog() != null && message(dialog()).equals(text));
		return dialog();
	}

	/** Presses a button of the latest dialog; its listener runs on the main looper. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** anna1 asks bert2, bert2 accepts (so he picks round 1); returns the game's id. */
	int annaAndBert() {
		register("anna1");
		register("bert2");
		as("anna1", "geheim", g -> g.StartNewGame("bert2"));
		as("bert2", "geheim", g -> g.StartNewGame("anna1"));
		as("bert2", "geheim", g -> g.LoadGameData(false));
		return app.getGameFeed().getItem(0)._id;
	}

	DataFeedGamesItem game(String name, int id) {
		assertEquals("-$OK$-", as(name, "geheim", g -> g.LoadSingleGame(String.valueOf(id), "gamedata")));
		return app.getGameFeed().getItemByID(id);
	}

	/**
	 * The user's next move through GameData: his _catp round, else the first offered category not
	 * named avoid (three different ones are offered); returns the category's name.
	 */
	String move(String name, int id, String correct, String avoid) {
		DataFeedGamesItem item = game(name, id);
		DataFeedGamesItemCat cat = item._catp != null ? item._catp : item._cat0._category_name.equals(avoid) ? item._cat1 : item._cat0;
		String questions = cat._q1._quiz_id + "|" + cat._q2._quiz_id + "|" + cat._q3._quiz_id + "|";
		assertEquals("-$OK$-", as(name, "geheim", g -> g.SubmitGameResults(String.valueOf(id), questions, "1|1|1|", correct)));
		return cat._category_name;
	}

	/**
	 * Six rounds, picker first: bert2 answers round 1 all wrong and the rest all right, anna1 one of
	 * three (15 to 6); round 1's category is not picked again.
	 */
	void playToEnd(int id) {
		String first = "";
		for (int round = 0; round < 6; round++) {
			for (String name : round % 2 == 0 ? new String[] {"bert2", "anna1"} : new String[] {"anna1", "bert2"}) {
				String cat = move(name, id, name.equals("anna1") ? "1|0|0|" : round == 0 ? "0|0|0|" : "1|1|1|", first);
				if (round == 0) first = cat;
			}
		}
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
