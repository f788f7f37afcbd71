/*
 * Exercises the social and settings screens end to end: chat between two players, deleting a
 * friend, changing the account, logging out, choosing an avatar, sending a question, statistics,
 * and the help and premium screens. Accounts come from the inherited helpers register, startAs and
 * playToEnd, and premium status is switched on the server with setPremium. A setPremium only
 * reaches the app after the account logs in again, which is why startAs is repeated after it.
 * Replies from the server are awaited with waitFor or waitForDialog before any assertion on a
 * dialog or feed.
 */
package com.lanmemex.quizclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.Strings;
import com.lanmemex.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Chat, friends, account, avatar, questions, statistics, help and premium screens. */
public class SocialTest extends AppTest {

	/**
	 * Clicking with the adapter's own row view fires the item listener as a real tap would.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	@Test
	public void chatMessageReachesOpponentWhoCanReply() throws Exception {
		register("bert2");
		register("anna1");
		startAs("anna1");
		// _msgPlayer names the chat's recipient and is set before the screen is built.
		app._msgPlayer = "bert2";
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// With the message field empty, the screen refuses at once with ovs_msg_leer.
		chat.onSendChat(null);
		assertEquals(chat.getString(R.string.ovs_msg_leer), message(dialog()));

		((EditText) chat.findViewById(R.id.message)).setText("Hallo Bert");
		chat.onSendChat(null);
		waitForDialog(chat.getString(R.string.ovs_msg_erfolg));
		// Pressing OK on the success dialog closes the chat.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(chat.isFinishing());

		OverviewScreen overview = startAs("bert2");
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		// After bert2's refresh the message is the dialog's text, and the title names the sender.
		AlertDialog msg = waitForDialog("Hallo Bert");
		assertEquals(String.format(overview.getString(R.string.ovs_player_msg), "anna1"), shadowOf(msg).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		// Replying opens ChatActivity with the sender as the new recipient.
		assertEquals(ChatActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
		assertEquals("anna1", app._msgPlayer);
	}

	@Test
	public void deleteFriendFromNewGameList() throws Exception {
		register("bert2");
		String bert = app._userid;
		register("anna1");
		as("anna1", "geheim", g -> g.AddFriend(bert));
		startAs("anna1");
		NewGameActivity newGame = Robolectric.buildActivity(NewGameActivity.class).setup().get();
		// Seven rows with one friend and five without, so the friend accounts for two rows.
		assertEquals(7, newGame.lv.getAdapter().getCount());
		View delete = row(newGame.lv, 6).findViewById(R.id.deletebtn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Cancelling the confirmation keeps the friend, and a second tap opens a new dialog.
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		delete.performClick();
		assertTrue(dialog().isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		// The deletion is done once the friend feed is empty; the list's rows are checked after
		// that.
		waitFor(() -> app.getFriendFeed().getItemCount() == 0);
		assertEquals(5, newGame.lv.getAdapter().getCount());
	}

	@Test
	public void accountChangeLogsInWithNewPasswordAndSoundSurvivesRestart() throws Exception {
		register("anna1");
		startAs("anna1");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Row 1 opens the account settings.
		click(settings.lv, 1);
		SettingsSettingActivity account = next(settings, SettingsSettingActivity.class);
		((EditText) account.findViewById(R.id.settings_email)).setText("anna@example.org");
		((EditText) account.findViewById(R.id.settings_password)).setText("neu123");
		((EditText) account.findViewById(R.id.settings_password2)).setText("neu123");
		((CheckBox) account.findViewById(R.id.cbSound)).setChecked(false);
		account.findViewById(R.id.settings_change).performClick();
		waitForDialog(account.getString(R.string.sac_nutzer_changed));
		// The saved account becomes "name:SHA-1 of the new password:email".
		assertEquals("anna1:" + Strings.getSHA1("neu123") + ":anna@example.org", new GameData(app, LoadingScreen.class).GetUserData());

		// Clearing the values in memory proves that the restart reads them back from the saved
		// account and the server.
		app._cbSound = true;
		app._email = "";
		OverviewScreen overview = start(OverviewScreen.class);
		assertFalse(app._cbSound);
		assertEquals("anna@example.org", app._email);

		// sound switched on after the start: the click plays
		SettingsSettingActivity again = Robolectric.buildActivity(SettingsSettingActivity.class).setup().get();
		((CheckBox) again.findViewById(R.id.cbSound)).setChecked(true);
		again.findViewById(R.id.settings_change).performClick();
		overview.onNewGame(null);
		next(overview, NewGameActivity.class);
	}

	@Test
	public void logoutOpensLoginScreenAtNextStart() throws Exception {
		register("anna1");
		startAs("anna1");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Row 6 logs out and finishes the settings.
		click(settings.lv, 6);
		assertTrue(settings.isFinishing());
		assertEquals("", new GameData(app, LoadingScreen.class).GetUserData());
		// With the saved data empty, the launcher opens LoginActivity after loading the settings.
		start(LoginActivity.class);
	}

	@Test
	public void avatarIsDrawnAndSavedOnlyForPremium() throws Exception {
		register("anna1");
		startAs("anna1");
		// "2:5:11" is face 2, mouth 5 and coat of arms 11; "" and "2:x:11" both fail to parse, so
		// both give avatar_none.
		Bitmap mine = Utils.getAvatar("2:5:11", app);
		assertFalse(mine.sameAs(Utils.getAvatar("0:0:0", app)));
		assertTrue(Utils.getAvatar("", app).sameAs(Utils.getAvatar("2:x:11", app)));

		SettingsAvatarActivity avatar = Robolectric.buildActivity(SettingsAvatarActivity.class).setup().get();
		((android.widget.Gallery) avatar.findViewById(R.id.sa_gallery_face)).setSelection(2);
		((android.widget.Gallery) avatar.findViewById(R.id.sa_gallery_mouth)).setSelection(5);
		((android.widget.Gallery) avatar.findViewById(R.id.sa_gallery_wappen)).setSelection(11);
		// Without premium the avatar is refused, but the preview already shows the chosen one.
		avatar.ClickSetAvatar(null);
		assertEquals(avatar.getString(R.string.sac_avatar_premium_msg), message(dialog()));
		assertTrue(((BitmapDrawable) ((ImageView) avatar.findViewById(R.id.sa_avatar)).getDrawable()).getBitmap().sameAs(mine));

		server.setPremium("anna1", true);
		// Logging in again loads the new premium status; the avatar screen stays open and is
		// reused.
		OverviewScreen overview = startAs("anna1");
		avatar.ClickSetAvatar(null);
		waitForDialog(avatar.getString(R.string.sac_change_avatar_msg));
		// The saved avatar keeps the order face:mouth:wappen.
		assertEquals("2:5:11", app._avatar);
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		// After a refresh, row 0's thumbnail is drawn from the new avatar.
		waitFor(() -> ((BitmapDrawable) ((ImageView) row(overview.lv, 0).findViewById(R.id.item_top_thumb)).getDrawable()).getBitmap().sameAs(mine));
	}

	@Test
	public void questionIsSentOnlyWithAllFields() throws Exception {
		register("anna1");
		startAs("anna1");
		SettingsFragenActivity fragen = Robolectric.buildActivity(SettingsFragenActivity.class).setup().get();
		Spinner category = fragen.findViewById(R.id.set_frage_kategorie);
		// The spinner holds every "~"-separated category plus one more entry.
		assertEquals(app._categorylist.split("~").length + 1, category.getCount());
		category.setSelection(2);
		((EditText) fragen.findViewById(R.id.set_frage_Question)).setText("Wie hoch ist die Zugspitze?");
		((EditText) fragen.findViewById(R.id.set_frage_Answer1)).setText("2962 m");
		((EditText) fragen.findViewById(R.id.set_frage_Answer2)).setText("3962 m");
		((EditText) fragen.findViewById(R.id.set_frage_Answer3)).setText("1962 m");
		// With Answer4 still empty, the question is refused with the fields message.
		fragen.ClickFrageSenden(null);
		assertEquals(fragen.getString(R.string.sac_fragen_felder), message(dialog()));

		((EditText) fragen.findViewById(R.id.set_frage_Answer4)).setText("2462 m");
		fragen.ClickFrageSenden(null);
		waitForDialog(fragen.getString(R.string.sac_fragen_erfolg));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(fragen.isFinishing());
		// The statistics count anna1's question and list her as its author.
		as("anna1", "geheim", GameData::LoadStatistics);
		assertEquals(1, app.getStatistic()._anz_fragen);
		assertEquals("anna1", app.getStatistic()._fragenlist.getItem(0)._username);
	}

	@Test
	public void statisticsOwnAndBestCategoriesForPremiumTopPlayersAndStartAGame() throws Exception {
		// bert2 wins the game 15 to 6, so he has one game and one win.
		playToEnd(annaAndBert());
		register("carl3");
		startAs("bert2");
		StatisticActivity statistic = Robolectric.buildActivity(StatisticActivity.class).setup().get();
		waitFor(() -> app.getStatistic() != null);

		// Row 4, the player's own statistics, is refused without premium and starts nothing.
		click(statistic.lv, 4);
		assertEquals(statistic.getString(R.string.sta_premium_msg), message(dialog()));
		assertNull(shadowOf(statistic).getNextStartedActivity());

		server.setPremium("bert2", true);
		// Logging in again loads the premium status, and the same statistic screen is clicked
		// again.
		startAs("bert2");
		click(statistic.lv, 4);
		StatisticOwnActivity own = next(statistic, StatisticOwnActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format(own.getString(R.string.sta_own_games), "1"), ((TextView) own.findViewById(R.id.sto_plays)).getText().toString());
		assertEquals(String.format(own.getString(R.string.sta_own_wins), "1"), ((TextView) own.findViewById(R.id.sto_wins)).getText().toString());

		// bert2's first category (all wrong) comes after the others (all right)
		click(statistic.lv, 5);
		StatisticTopListActivity best = next(statistic, StatisticTopListActivity.class);
		// Rows run from the best score down, from 100 % to 0 %; trim drops padding around the
		// text.
		assertEquals("100 %", ((TextView) row(best.lv, 0).findViewById(R.id.stl_score)).getText().toString().trim());
		assertEquals("0 %", ((TextView) row(best.lv, best.lv.getAdapter().getCount() - 1).findViewById(R.id.stl_score)).getText().toString().trim());

		click(statistic.lv, 1);
		StatisticTopListActivity top = next(statistic, StatisticTopListActivity.class);
		String[] names = new String[3];
		for (int i = 0; i < 3; i++)
			names[i] = ((TextView) row(top.lv, i).findViewById(R.id.stl_friendname)).getText().toString();
		// Expected order of the top players: bert2, then anna1, then carl3, who has not played.
		assertEquals("bert2 anna1 carl3", String.join(" ", names));

		// Tapping carl3 asks whether to start a game; yes sends the request.
		click(top.lv, 2);
		press(DialogInterface.BUTTON_POSITIVE);
		// carl3 gets bert2's game request
		waitFor(() -> as("carl3", "geheim", g -> g.LoadGameData(false)) != null && requestFrom("bert2"));
	}

	private boolean requestFrom(String name) {
		// A game request shows as a notify item of _type -1 whose _value is the sender's name.
		for (int i = 0; i < app.getQuizFeed().getNotifyItemCount(); i++)
			if (app.getQuizFeed().getNotifyItem(i)._type == -1 && app.getQuizFeed().getNotifyItem(i)._value.equals(name))
				return true;
		return false;
	}

	@Test
	public void helpAndPremiumScreensOpenFromSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Row 4 opens the premium screen and row 5 the help screen; each is then built from its
		// intent and must show some content.
		click(settings.lv, 4);
		Intent premium = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingsPremiumActivity.class.getName(), premium.getComponent().getClassName());
		click(settings.lv, 5);
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingsHelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(((android.view.ViewGroup) Robolectric.buildActivity(SettingsHelpActivity.class, help).setup().get()
				.findViewById(android.R.id.content)).getChildCount() > 0);
		assertTrue(((android.view.ViewGroup) Robolectric.buildActivity(SettingsPremiumActivity.class, premium).setup().get()
				.findViewById(android.R.id.content)).getChildCount() > 0);
	}
}
