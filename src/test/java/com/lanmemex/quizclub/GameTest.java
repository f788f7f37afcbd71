/*
 * Drives the app's game flows end to end under Robolectric: starting games by each route of the
 * new-game list, answering requests in the overview's dialog, the per-game overview with friend
 * adding and abort, playing and quitting a round in QuizScreen, and finishing six rounds. Accounts
 * and moves are prepared through the inherited helpers register, as, annaAndBert, move and
 * playToEnd, which call GameData without any screen. The screens under test are then opened with
 * startAs or built directly with Robolectric.buildActivity. Every step that needs a server reply
 * ends in waitFor, which idles the main looper until its condition holds, so each assertion on a
 * dialog or feed follows such a wait.
 */
package com.lanmemex.quizclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanmemex.data.DataFeedGamesItem;
import com.lanmemex.data.DataFeedQuiz;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** New games by each route, requests, the game overview and playing rounds to the end. */
public class GameTest extends AppTest {

	/** Opens the overview's row at position as QuizOverview. */
	private QuizOverview openGame(OverviewScreen overview, int position) {
		// Clicking with the adapter's own row view fires the list's item listener as a real tap
		// would; the id argument simply repeats the position.
		overview.lv.performItemClick(row(overview.lv, position), position, position);
		QuizOverview quiz = next(overview, QuizOverview.class);
		// The first player's name is filled only once the game has loaded, so a non-empty name
		// marks the screen as ready.
		waitFor(() -> ((TextView) quiz.findViewById(R.id.player1)).getText().length() > 0);
		return quiz;
	}

	private NewGameActivity newGame(OverviewScreen overview, int position) {
		// The tapped view is passed as null, so this works only while onNewGame ignores its
		// argument.
		overview.onNewGame(null);
		NewGameActivity newGame = next(overview, NewGameActivity.class);
		ListView list = newGame.lv;
		list.performItemClick(row(list, position), position, position);
		return newGame;
	}

	@Test
	public void newGameByFriendSearchComputerRandomAndInvite() throws Exception {
		// The test reads _userid right after bert2's registration and uses it as his id for
		// AddFriend.
		register("bert2");
		String bert = app._userid;
		register("carl3");
		register("anna1");
		// anna1 registers last and is then logged in from the launcher, so the overview is hers.
		OverviewScreen overview = startAs("anna1");
		as("anna1", "geheim", g -> g.AddFriend(bert));

		// Row 6 is the friend bert2; choosing him starts the game and the list screen finishes by
		// itself.
		NewGameActivity byFriend = newGame(overview, 6);
		waitFor(byFriend::isFinishing);

		// Row 1 opens the player search; submitting "carl3" sends the request and the search
		// returns RESULT_OK.
		NewGameActivity bySearch = newGame(overview, 1);
		NewGameSearchActivity search = next(bySearch, NewGameSearchActivity.class);
		((SearchView) search.findViewById(R.id.searchPlayer)).setQuery("carl3", true);
		waitFor(search::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

		// Rows 3 and 2 each start a game at once and close the list.
		waitFor(newGame(overview, 3)::isFinishing);
		waitFor(newGame(overview, 2)::isFinishing);

		// Row 4 starts an intent that wraps the share intent in EXTRA_INTENT, as a chooser does,
		// and the shared text names the inviting user.
		Intent share = shadowOf(newGame(overview, 4)).getNextStartedActivity();
		assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT).contains("anna1"));

		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		// The quiz feed read below is indexed like the overview's rows, as the row checks for
		// positions 4 and 5 show.
		waitFor(() -> app.getGameFeed().getItemCount() == 2);
		// your turn: the computer game; waiting: the invited players and the random game
		DataFeedQuiz feed = app.getQuizFeed();
		assertEquals("Computergegner", feed.getItem(2)._gegner);
		assertEquals("bert2\ncarl3", feed.getItem(4)._waitinglist);
		// The tests expect 50 for a random game still waiting, 0 for a running game, 100 for a
		// finished one and 200 for an aborted one.
		assertEquals(50, feed.getItem(5)._status);
		// The row joins the invited names with ", " although the feed keeps them separated by
		// newlines.
		assertEquals("bert2, carl3", ((TextView) row(overview.lv, 4).findViewById(R.id.gegner)).getText().toString());
		assertEquals(overview.getString(R.string.ovs_waiting_random), ((TextView) row(overview.lv, 5).findViewById(R.id.gegner)).getText().toString());
		// no opponent yet: no friend to add
		assertFalse(openGame(overview, 5).findViewById(R.id.friendButton).isEnabled());
	}

	@Test
	public void requestDialogYesStartsGameAndNoDeclines() throws Exception {
		register("anna1");
		register("carl3");
		register("bert2");
		as("anna1", "geheim", g -> g.StartNewGame("bert2"));
		OverviewScreen overview = startAs("bert2");
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		// After the refresh, anna1's request shows as a dialog naming her.
		waitFor(() -> dialog() != null && message(dialog()).contains("anna1"));
		press(DialogInterface.BUTTON_POSITIVE);
		// as never returns null, so each poll reloads anna1's games and then checks the count
		// again.
		waitFor(() -> as("anna1", "geheim", g -> g.LoadGameData(false)) != null && app.getGameFeed().getItemCount() == 1);
		assertEquals(0, app.getGameFeed().getItem(0)._status);

		as("carl3", "geheim", g -> g.StartNewGame("bert2"));
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		// Still on the same overview, carl3's request is declined with the negative button.
		waitFor(() -> message(dialog()).contains("carl3"));
		press(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> as("carl3", "geheim", g -> g.LoadGameData(false)) != null && app.getQuizFeed().getItemCount() == 2);
	}

	@Test
	public void gameOverviewAddsFriendOnceAndAborts() throws Exception {
		annaAndBert();
		OverviewScreen overview = startAs("anna1");
		// Row 2 holds the running game against bert2.
		QuizOverview quiz = openGame(overview, 2);
		assertEquals("anna1", ((TextView) quiz.findViewById(R.id.player1)).getText().toString());
		assertEquals("bert2", ((TextView) quiz.findViewById(R.id.player2)).getText().toString());
		assertTrue(quiz.findViewById(R.id.abortButton).isEnabled());

		// The first add succeeds and puts bert2 in the friend feed; the second is refused at once
		// with the already-friends message.
		quiz.onAddFriend(null);
		waitForDialog(quiz.getString(R.string.qov_addfriend_msg));
		assertEquals("bert2", app.getFriendFeed().getItem(0)._username);
		quiz.onAddFriend(null);
		assertEquals(quiz.getString(R.string.qov_already_friends), message(dialog()));

		quiz.onQuizAbort(null);
		// The negative button confirms the abort: afterwards the play button shows the aborted
		// text and bert2 sees status 200.
		press(DialogInterface.BUTTON_NEGATIVE);
		Button play = quiz.findViewById(R.id.playButton);
		waitFor(() -> play.getText().toString().equals(String.format(quiz.getString(R.string.qov_game_aborted), "")));
		assertEquals(200, game("bert2", app.getGameFeed().getItem(0)._id)._status);
	}

	private static int background(View view) {
		// Backgrounds are compared by the drawable resource they were created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Taps the answer button showing text, or another one when right is false. */
	private static Button answer(QuizScreen screen, boolean right) {
		// _answer1 holds the right answer; the button is found by its text, not by its id.
		String text = screen.GameQuest._answer1;
		for (int id : new int[] {R.id.btAnswer1, R.id.btAnswer2, R.id.btAnswer3, R.id.btAnswer4}) {
			Button button = screen.findViewById(id);
			// True picks the button showing the right answer, false the first button showing any
			// other.
			if (button.getText().toString().equals(text) == right) {
				button.performClick();
				return button;
			}
		}
		// No button fitted the request.
		throw new AssertionError();
	}

	private static void nextQuestion(QuizScreen screen) {
		// Tapping the question moves on; idling a second runs what the screen posted with a delay.
		screen.onAnswerClick(screen.tvQuestion);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void playRoundMarksAnswersAndColoursSquares() throws Exception {
		int id = annaAndBert();
		OverviewScreen overview = startAs("bert2");
		QuizOverview quiz = openGame(overview, 2);
		quiz.findViewById(R.id.playButton).performClick();
		QuizScreen screen = next(quiz, QuizScreen.class);
		assertEquals(game("bert2", id)._cat0._category_name, screen.btCat0.getText().toString());
		// The offered category needs a question file of the same name, relative to the working
		// directory.
		assertTrue(new java.io.File("stubs/server/questions/" + screen.btCat0.getText() + ".txt").exists());

		screen.btCat0.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Button right = answer(screen, true);
		assertEquals(R.drawable.em_fragen_gruen, background(right));
		nextQuestion(screen);
		Button wrong = answer(screen, false);
		// After a wrong answer, btGreen still marks the right one.
		assertEquals(R.drawable.em_fragen_rot, background(wrong));
		assertEquals(R.drawable.em_fragen_gruen, background(screen.btGreen));
		nextQuestion(screen);
		// The third question goes unanswered for 20 seconds; the right answer stays marked, and it
		// counts as 0 in correct.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(R.drawable.em_fragen_gruen, background(screen.btGreen));
		nextQuestion(screen);
		waitFor(screen::isFinishing);
		// One digit per question, 1 right and 0 wrong or unanswered, each followed by "|".
		assertEquals("1|0|0|", screen.correct);

		// bert2 leaves the screen before the reload's reply, which then starts no timed reloads
		shadowOf(quiz).clickMenuItem(R.id.itemRefresh);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(quiz);
		waitFor(() -> game("bert2", id)._quizwins1.equals("0|1|1|"));
		waitFor(() -> quiz.findViewById(R.id.status_p1_0).isEnabled());
		assertFalse(shadowOf(quiz.quizTimer).hasStarted());
		// Square 0 shows the round's first answer as won and square 1 the second as lost, while
		// status_p1_3 stays disabled.
		assertEquals(R.drawable.em_btn_win, background(quiz.findViewById(R.id.status_p1_0)));
		assertEquals(R.drawable.em_btn_lost, background(quiz.findViewById(R.id.status_p1_1)));
		assertTrue(!quiz.findViewById(R.id.status_p1_3).isEnabled());

		// anna1 now plays bert2's category: the screen waits for a tap on the start logo
		DataFeedGamesItem forAnna = game("anna1", id);
		assertNotNull(forAnna._catp);
		// Building the screen directly skips the overview, so the current game and the user are
		// set by hand first.
		app._currentGame = 0;
		app.setUserData("anna1:" + com.lanmemex.utils.Strings.getSHA1("geheim"));
		QuizScreen catp = Robolectric.buildActivity(QuizScreen.class, new Intent().putExtra("ID", id)).setup().get();
		assertEquals(View.VISIBLE, catp.findViewById(R.id.klick_start_logo).getVisibility());
		catp.findViewById(R.id.klick_start_logo).performClick();
		assertEquals(forAnna._catp._q1._question, catp.tvQuestion.getText().toString());
		// anna1 answers all three of bert2's category questions right.
		for (int i = 0; i < 3; i++) {
			answer(catp, true);
			nextQuestion(catp);
		}
		waitFor(() -> game("anna1", id)._quizwins2.equals("0|0|0|"));
	}

	@Test
	public void quittingRoundPadsTheRest() throws Exception {
		int id = annaAndBert();
		// Loads bert2's copy of the game into the app's feed before the screen reads it.
		game("bert2", id);
		app.setUserData("bert2:" + com.lanmemex.utils.Strings.getSHA1("geheim"));
		QuizScreen screen = Robolectric.buildActivity(QuizScreen.class, new Intent().putExtra("ID", id)).setup().get();
		screen.btCat1.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		answer(screen, true);
		screen.onBackPressed();
		// The negative button confirms leaving the round.
		press(DialogInterface.BUTTON_NEGATIVE);
		waitFor(screen::isFinishing);
		// The two questions left unanswered are padded as wrong, so bert2 scores one point.
		assertEquals("1|0|0|", screen.correct);
		assertEquals(1, game("bert2", id)._points_p1);
	}

	@Test
	public void sixRoundsEndWithResultDialogsAlsoAgainstTheComputer() throws Exception {
		int id = annaAndBert();
		playToEnd(id);
		assertEquals(100, game("anna1", id)._status);
		as("anna1", "geheim", g -> g.StartNewGame("Computergegner"));
		// The computer game gets the next id after the first game.
		int computer = id + 1;
		for (int move = 0; move < 6; move++)
			move("anna1", computer, "1|1|1|", "");
		assertEquals(100, game("anna1", computer)._status);

		OverviewScreen overview = startAs("anna1");
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		waitFor(() -> dialog() != null && message(dialog()).contains("bert2"));
		// anna1 lost 6 to 15, as playToEnd scores it, with her own points first.
		assertEquals(String.format(overview.getString(R.string.ovs_player_lose), "bert2", "6 - 15"), message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		// Pressing OK brings up the next result dialog, titled with the computer opponent.
		assertEquals("Computergegner", shadowOf(dialog()).getTitle().toString());
	}
}
