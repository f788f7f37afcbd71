/*
 * Sends each server action as a form POST on a worker thread and, back on the main looper, copies
 * the JSON reply into QuizApp through reflection before reporting the result. The public action
 * methods only pick an action name and its parameters. request adds the name and password hash
 * from QuizApp's user data, and post does the HTTP exchange. finished then chooses between an
 * error dialog, opening the next screen and the callback, while apply, buildFeeds and fill move
 * the reply's parts into QuizApp. Device settings go through SharedPreferences, and the account
 * line through a private file.
 */
package com.lanmemex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lanmemex.data.DataAdFeed;
import com.lanmemex.data.DataAdFeedItem;
import com.lanmemex.data.DataFeedGames;
import com.lanmemex.data.DataFeedGamesItem;
import com.lanmemex.data.DataFeedNotifyItem;
import com.lanmemex.data.DataFeedQuiz;
import com.lanmemex.data.DataFeedQuizItem;
import com.lanmemex.data.DataFeedStatistic;
import com.lanmemex.data.DataFeedStatisticItem;
import com.lanmemex.data.DataFeedStatisticList;
import com.lanmemex.data.DataFriendFeed;
import com.lanmemex.data.DataFriendFeedItem;
import com.lanmemex.quizclub.QuizApp;
import com.lanmemex.quizclub.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All calls to the game server (its address is the string resource server_url). Each request runs
 * on its own thread, with a progress dialog while the context is a screen. The reply fills
 * QuizApp on the main thread, then the callback gets "-$OK$-", or the server's result code after
 * a dialog with its msg_ text (a connection failure shows gda_connection_error_*).
 */
public class GameData {
	/**
	 * Compared with equals, so the reply's "result" must match exactly; a reply without that key
	 * gives "" from optString, which counts as a failure.
	 */
	private static final String OK = "-$OK$-";
	/**
	 * Read by GetUserData and overwritten by apply for a random account; it holds one line such as
	 * "name:sha1".
	 */
	private static final String AccountFile = "lanmemex_account.txt";
	/**
	 * SharedPreferences name shared by GetUserData and SaveUserData, so both must use the same
	 * keys.
	 */
	private static final String SettingsFile = "lanmemex_settings";

	/**
	 * Decides the UI side: only an Activity gets the progress and error dialogs and is closed
	 * after a start; an application context runs requests silently.
	 */
	private Context context;
	/**
	 * Screen that finished opens after a successful request made with start.
	 */
	private Class<?> next;
	private QuizApp app;
	/**
	 * Stays null unless SetCallback is called; finished then reports to no one.
	 */
	private GameDataCallback callback = null;
	/**
	 * Set only when context is an Activity, so finished dismisses it only in that case.
	 */
	private ProgressDialog progress = null;

	public GameData(Context context, Class<?> next) {
		this.context = context;
		this.next = next;
		// The cast throws ClassCastException if the application class is not QuizApp.
		this.app = (QuizApp) context.getApplicationContext();
	}

	public void SetCallback(GameDataCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns the saved account line "name:sha1[:email]" ("" if none) and loads the settings kept
	 * on the device.
	 */
	public String GetUserData() {
		// The current QuizApp values serve as defaults, so settings never saved keep what QuizApp
		// starts with.
		SharedPreferences prefs = context.getSharedPreferences(SettingsFile, Context.MODE_PRIVATE);
		app._cbSound = prefs.getBoolean("_cbSound", app._cbSound);
		app._cbVibrate = prefs.getBoolean("_cbVibrate", app._cbVibrate);
		app.__adSTVcap = prefs.getInt("__adSTVcap", app.__adSTVcap);
		app.__adSTVcapDate = prefs.getString("__adSTVcapDate", app.__adSTVcapDate);
		try {
			// Only the first line is read; a missing file or any read error gives "", which
			// LoadingScreen treats as no saved account.
			BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(AccountFile)));
			String line = in.readLine();
			in.close();
			return line == null ? "" : line;
		} catch (Exception e) {
			return "";
		}
	}

	public void SaveUserData() {
		// Writes the same four keys GetUserData reads back; commit writes synchronously on the
		// calling thread, and the account file is left alone.
		context.getSharedPreferences(SettingsFile, Context.MODE_PRIVATE).edit()
				.putBoolean("_cbSound", app._cbSound)
				.putBoolean("_cbVibrate", app._cbVibrate)
				.putInt("__adSTVcap", app.__adSTVcap)
				.putString("__adSTVcapDate", app.__adSTVcapDate)
				.commit();
	}

	/**
	 * Logs in with QuizApp's user data and loads the overview. With start the screen next opens
	 * and the calling one closes.
	 */
	public void LoadGameData(boolean start) {
		LoadGameData(start, "login", false);
	}

	/**
	 * action "register" registers the user data first, "settings" loads the server's settings
	 * only.
	 */
	public void LoadGameData(boolean start, String action) {
		LoadGameData(start, action, false);
	}

	/**
	 * clear drops the ended games first.
	 */
	public void LoadGameData(boolean start, boolean clear) {
		LoadGameData(start, "login", clear);
	}

	private void LoadGameData(boolean start, String action, boolean clear) {
		// The user data is split on ':'; the email is sent only when a third part exists, so
		// "anna1:<sha1>" sends an empty email.
		String[] user = app.getUserData().split(":");
		// URLEncoder.encode throws on a null value, so a null push id makes post fail, and
		// finished reports that as a connection error.
		request(start, "action", action, "email", user.length > 2 ? user[2] : "", "push", app._pushID,
				"clear", clear ? "1" : "0");
	}

	public void StartNewGame(String name) {
		StartNewGame(name, false);
	}

	/**
	 * Asks name for a game, or accepts name's request; with decline the request is refused.
	 */
	public void StartNewGame(String name, boolean decline) {
		// With decline false the same call both asks for a game and accepts a request, as the
		// tests do once from each side.
		request(false, "action", "newgame", "opponent", name, "decline", decline ? "1" : "0");
	}

	public void StartNewRandomGame() {
		request(false, "action", "randomgame");
	}

	/**
	 * action "gamedata" loads the game into GameFeed, "abortgame" aborts it first.
	 */
	public void LoadSingleGame(String id, String action) {
		request(false, "action", action, "id", id);
	}

	public void SubmitGameResults(String id, String questions, String answers, String correct) {
		// The tests pass the question ids, answers and correct flags as pipe-joined lists such as
		// "1|0|0|".
		request(false, "action", "results", "id", id, "questions", questions, "answers", answers, "correct", correct);
	}

	public void AddFriend(String userid) {
		request(false, "action", "addfriend", "friend", userid);
	}

	public void DeleteFriend(String userid) {
		request(false, "action", "delfriend", "friend", userid);
	}

	public void SendMsg(String text, String receiver) {
		request(false, "action", "msg", "to", receiver, "text", text);
	}

	public void SetAvatar(String avatar) {
		request(false, "action", "avatar", "avatar", avatar);
	}

	public void SubmitQuestion(String question, String answer1, String answer2, String answer3, String answer4, String category) {
		request(false, "action", "question", "q", question, "a1", answer1, "a2", answer2, "a3", answer3, "a4", answer4,
				"category", category);
	}

	/**
	 * userdata is "name:sha1:email".
	 */
	public void ChangeUserName(String userdata) {
		request(false, "action", "changeuser", "data", userdata);
	}

	public void LoadStatistics() {
		request(false, "action", "statistics");
	}

	/**
	 * params must be name/value pairs; post reads params[i + 1], so an odd count throws and ends
	 * as a connection error.
	 */
	private void request(final boolean start, final String... params) {
		if (context instanceof Activity)
			progress = ProgressDialog.show(context, "", context.getString(R.string.gda_loading_msg), true);

		// The user data is read now, on the calling thread, so changing it after this call does
		// not affect the request already made.
		final String[] user = app.getUserData().split(":");
		final String url = context.getString(R.string.server_url);
		// Bound to the main looper whatever thread calls request, so finished always runs on the
		// main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				JSONObject reply = null;
				// Any exception, such as a network failure, an HTTP error status or a body that is
				// not JSON, leaves reply null.
				try {
					reply = post(url, user, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject answer = reply;
				handler.post(new Runnable() {
					public void run() {
						finished(start, answer);
					}
				});
			}
		}).start();
	}

	private static JSONObject post(String url, String[] user, String[] params) throws Exception {
		// Only values are URL-encoded; names are appended as given. For example, user "anna1:abc"
		// with action login and push "p" gives
		// "user=anna1&pass=abc&action=login&email=&push=p&clear=0".
		StringBuilder body = new StringBuilder("user=" + URLEncoder.encode(user[0], "UTF-8"));
		body.append("&pass=").append(URLEncoder.encode(user.length > 1 ? user[1] : "", "UTF-8"));
		for (int i = 0; i < params.length; i += 2)
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Turning on output makes HttpURLConnection send a POST with the body written next.
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// getInputStream throws an IOException for an HTTP error status, which request turns into
		// a null reply.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			text.write(buffer, 0, n);
		in.close();
		// The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
		// between two reads stays intact.
		return new JSONObject(text.toString("UTF-8"));
	}

	private void finished(boolean start, JSONObject reply) {
		if (progress != null)
			progress.dismiss();

		// Without a reply, the connection error text itself becomes the result, which never equals
		// OK, so the error branch runs.
		String result = reply == null ? context.getString(R.string.gda_connection_error_msg) : reply.optString("result");
		if (result.equals(OK)) {
			try {
				// A failure inside apply, such as a JSON value of the wrong type in fill, is
				// handled like a failed connection, and QuizApp may keep the parts applied before
				// it.
				apply(reply, start);
			} catch (Exception e) {
				e.printStackTrace();
				reply = null;
				result = context.getString(R.string.gda_connection_error_msg);
			}
		}

		if (!result.equals(OK)) {
			// A result x is shown as string resource msg_x; without a reply, or when no such
			// resource exists, msg is 0 and the connection error title and text are used.
			int msg = reply == null ? 0 : context.getResources().getIdentifier("msg_" + result, "string", context.getPackageName());
			// An application context or a finishing screen gets no dialog, but the callback below
			// is still told the result.
			if (context instanceof Activity && !((Activity) context).isFinishing())
				new AlertDialog.Builder(context)
						.setTitle(msg == 0 ? context.getString(R.string.gda_connection_error_title) : context.getString(R.string.app_name))
						.setMessage(msg == 0 ? context.getString(R.string.gda_connection_error_msg) : context.getString(msg))
						.setPositiveButton(context.getString(R.string.btn_ok), null)
						.show();
		} else if (start) {
			// Opens next and closes the calling screen; the callback still runs afterwards.
			context.startActivity(new Intent(context, next));
			((Activity) context).finish();
		}

		// Called in every case, after the dialog or navigation; its boolean return value is
		// ignored.
		if (callback != null)
			callback.GameDataFinished(result);
	}

	/**
	 * Fills QuizApp from the parts the reply holds.
	 */
	private void apply(JSONObject reply, boolean start) throws Exception {
		// Fills QuizApp's public fields, including _username and _password, which the
		// random-account step below needs.
		if (reply.has("app"))
			fill(app, reply.getJSONObject("app"));

		// A random account gets its name and password hash from the server and is saved like a typed one.
		if (app.getUserData().startsWith("--RANDOM--")) {
			// Replaces the random marker with the name and hash just filled in, so this step must
			// follow the "app" part.
			app.setUserData(app._username + ":" + app._password);
			FileOutputStream fos = context.openFileOutput(AccountFile, Context.MODE_PRIVATE);
			fos.write(app.getUserData().getBytes());
			fos.close();
		}

		// optString gives "" when "waiting" is absent, and optJSONArray gives null when "notify"
		// is absent; buildFeeds handles both.
		if (reply.has("games"))
			buildFeeds(reply.getJSONArray("games"), reply.optString("waiting"), reply.optJSONArray("notify"), start);

		if (reply.has("game")) {
			DataFeedGamesItem game = fill(new DataFeedGamesItem(), reply.getJSONObject("game"));
			// A single game replaces the item with its id in the current GameFeed, or starts a new
			// feed when none exists.
			DataFeedGames games = app.getGameFeed() == null ? new DataFeedGames() : app.getGameFeed();
			games.setItemByID(game._id, game);
			app.setGameFeed(games);
		}

		if (reply.has("friends")) {
			// The friend list is rebuilt from the reply, not merged with the old one.
			DataFriendFeed friends = new DataFriendFeed();
			JSONArray items = reply.getJSONArray("friends");
			for (int i = 0; i < items.length(); i++)
				friends.addItem(fill(new DataFriendFeedItem(), items.getJSONObject(i)));
			app.setFriendFeed(friends);
		}

		if (reply.has("ads")) {
			// Each reply with ads makes a new feed object, so an earlier feed is replaced rather
			// than updated.
			DataAdFeed ads = new DataAdFeed();
			JSONArray items = reply.getJSONArray("ads");
			for (int i = 0; i < items.length(); i++)
				ads.addItem(fill(new DataAdFeedItem(), items.getJSONObject(i)));
			app.setAdFeed(ads);
		}

		if (reply.has("stats"))
			app.setStatistic(fill(new DataFeedStatistic(), reply.getJSONObject("stats")));
	}

	/**
	 * Makes GameFeed from the games and QuizFeed from them as OverviewScreen draws it: the top
	 * row, the sections your turn / waiting / ended (the last with its close icon), the bottom
	 * row, and the notify items. A reload keeps the items of the last feed not yet shown.
	 */
	private void buildFeeds(JSONArray games, String waiting, JSONArray notify, boolean start) throws Exception {
		DataFeedGames gameFeed = new DataFeedGames();
		List<DataFeedQuizItem> yourTurn = new ArrayList<DataFeedQuizItem>();
		List<DataFeedQuizItem> waitingRows = new ArrayList<DataFeedQuizItem>();
		List<DataFeedQuizItem> ended = new ArrayList<DataFeedQuizItem>();

		// The waiting-list row is added first, so it heads the waiting section above the games.
		if (!waiting.isEmpty()) {
			DataFeedQuizItem row = new DataFeedQuizItem();
			row._waitinglist = waiting;
			waitingRows.add(row);
		}

		for (int i = 0; i < games.length(); i++) {
			DataFeedGamesItem game = fill(new DataFeedGamesItem(), games.getJSONObject(i));
			gameFeed.addItem(game);

			// _player 1 means the user is player 1. Names, avatar and score are taken from his
			// side, so a player 2 with p1 7 and p2 4 sees "4 : 7".
			boolean first = game._player == 1;
			DataFeedQuizItem row = new DataFeedQuizItem();
			row._ID = game._id;
			row._status = game._status;
			row._player1 = game._player1;
			row._player2 = game._player2;
			row._player1_name = game._player1_name;
			row._player2_name = game._player2_name;
			row._gegner = first ? game._player2_name : game._player1_name;
			row._avatar = first ? game._player2_avatar : game._player1_avatar;
			row._punkte = first ? game._points_p1 + " : " + game._points_p2 : game._points_p2 + " : " + game._points_p1;
			// The round number is formatted into gda_turn_you when _turn is 1, else into
			// gda_turn_enemy.
			row._runde = String.format(context.getString(game._turn == 1 ? R.string.gda_turn_you : R.string.gda_turn_enemy), game._round);
			row._zeit = game._time;
			// Gives 1 when the user won, 0 when the winner is "0", and -1 otherwise.
			row._gamewin = game._winner.equals(app._userid) ? 1 : game._winner.equals("0") ? 0 : -1;

			// A status of 100, 200 or 300 puts a game among the ended ones whatever its turn; the
			// others split on _turn.
			if (game._status == 100 || game._status == 200 || game._status == 300)
				ended.add(row);
			else if (game._turn == 1)
				yourTurn.add(row);
			else
				waitingRows.add(row);
		}

		DataFeedQuiz quizFeed = new DataFeedQuiz();
		quizFeed.addItem(new DataFeedQuizItem().setType(10));
		addSection(quizFeed, R.string.gda_trenner_yourturn, yourTurn, false);
		addSection(quizFeed, R.string.gda_trenner_waiting, waitingRows, false);
		addSection(quizFeed, R.string.gda_trenner_ended, ended, true);
		quizFeed.addItem(new DataFeedQuizItem().setType(20));

		// With start the old notify items are dropped; on a reload they are kept in front of the
		// new ones.
		DataFeedQuiz last = start ? null : app.getQuizFeed();
		for (int i = 0; last != null && i < last.getNotifyItemCount(); i++)
			quizFeed.addNotifyItem(last.getNotifyItem(i));
		for (int i = 0; notify != null && i < notify.length(); i++)
			quizFeed.addNotifyItem(fill(new DataFeedNotifyItem(), notify.getJSONObject(i)));

		// Both feeds are replaced together, and their item order matches the order of the reply's
		// games.
		app.setGameFeed(gameFeed);
		app.setQuizFeed(quizFeed);
	}

	private void addSection(DataFeedQuiz feed, int title, List<DataFeedQuizItem> rows, boolean close) {
		// An empty section gets no header row, so OverviewScreen shows no empty section title.
		if (rows.isEmpty())
			return;
		feed.addItem(new DataFeedQuizItem().setText(context.getString(title)).setType(40).setButton(close));
		for (DataFeedQuizItem row : rows)
			feed.addItem(row);
	}

	/**
	 * Sets each public field of target that the JSON object names, objects and lists included.
	 */
	private static <T> T fill(T target, JSONObject source) throws Exception {
		Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field;
			try {
				// getField finds public fields only, inherited ones included; keys without such a
				// field are skipped.
				field = target.getClass().getField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			Class<?> type = field.getType();
			// getInt and getDouble fail when the value cannot be read as a number, and that
			// failure ends the whole apply.
			if (type == int.class)
				field.setInt(target, source.getInt(key));
			else if (type == float.class)
				field.setFloat(target, (float) source.getDouble(key));
			else if (type == boolean.class)
				field.setBoolean(target, source.getBoolean(key));
			else if (type == String.class)
				field.set(target, source.getString(key));
			else if (type == DataFeedStatisticList.class) {
				DataFeedStatisticList list = new DataFeedStatisticList();
				JSONArray items = source.getJSONArray(key);
				for (int i = 0; i < items.length(); i++)
					list.addItem(fill(new DataFeedStatisticItem(), items.getJSONObject(i)));
				field.set(target, list);
			} else
				field.set(target, fill(type.newInstance(), source.getJSONObject(key)));
		}
		return target;
	}
}
