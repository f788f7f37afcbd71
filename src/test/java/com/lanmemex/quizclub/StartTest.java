package com.lanmemex.quizclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.Strings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Start, log in, register, random register and the overview's refresh. */
public class StartTest extends AppTest {

	private LoginActivity startWithoutAccount() {
		return next(Robolectric.buildActivity(LoadingScreen.class).setup().get(), LoginActivity.class);
	}

	private String loggedInAs(OverviewScreen overview) {
		return ((TextView) row(overview.lv, 0).findViewById(R.id.item_top_eingeloggt_als)).getText().toString();
	}

	@Test
	public void registerRefusesShortNameThenOpensOverviewAndSavesAccount() {
		LoginActivity login = startWithoutAccount();
		login.onShowRegister(null);
		EditText name = login.findViewById(R.id.username);
		name.setText("ann");
		((EditText) login.findViewById(R.id.password2)).setText("geheim");
		login.findViewById(R.id.sign_in_button2).performClick();
		assertEquals(login.getString(R.string.error_invalid_username), name.getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		name.setText("anna1");
		login.findViewById(R.id.sign_in_button2).performClick();
		OverviewScreen overview = next(login, OverviewScreen.class);
		assertTrue(login.isFinishing());
		assertEquals(String.format(login.getString(R.string.ovs_loggendin), "anna1"), loggedInAs(overview));
		assertEquals("anna1:" + Strings.getSHA1("geheim") + ":", new GameData(app, LoadingScreen.class).GetUserData());
	}

	@Test
	public void savedAccountLogsInWithoutLoginScreen() throws Exception {
		register("anna1");
		OverviewScreen overview = startAs("anna1");
		assertEquals(String.format(overview.getString(R.string.ovs_loggendin), "anna1"), loggedInAs(overview));
		assertEquals("anna1", app._username);
	}

	@Test
	public void savedAccountThatIsRefusedOpensPrefilledLoginThatLogsIn() throws Exception {
		saveAccount("anna1");
		LoginActivity login = start(LoginActivity.class);
		assertEquals("anna1", ((EditText) login.findViewById(R.id.email)).getText().toString());
		register("anna1");
		login.findViewById(R.id.sign_in_button).performClick();
		next(login, OverviewScreen.class);
		assertEquals("anna1:" + Strings.getSHA1("geheim"), new GameData(app, LoadingScreen.class).GetUserData());
	}

	@Test
	public void wrongPasswordShowsRefusalAndStays() {
		register("anna1");
		LoginActivity login = startWithoutAccount();
		login.onShowAnmelden(null);
		((EditText) login.findViewById(R.id.email)).setText("anna1");
		((EditText) login.findViewById(R.id.password)).setText("falsch");
		login.findViewById(R.id.sign_in_button).performClick();
		waitForDialog(login.getString(R.string.msg_LoginNoUser));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void randomRegisterGivesSavedAccount() {
		LoginActivity login = startWithoutAccount();
		View random = login.findViewById(R.id.registrieren_random);
		assertEquals(View.VISIBLE, random.getVisibility());
		random.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		OverviewScreen overview = next(login, OverviewScreen.class);
		String[] saved = new GameData(app, LoadingScreen.class).GetUserData().split(":");
		assertEquals(app._username, saved[0]);
		assertEquals(app._password, saved[1]);
		assertEquals(String.format(overview.getString(R.string.ovs_loggendin), saved[0]), loggedInAs(overview));
	}

	@Test
	public void refreshByMenuAndTimerAndClearEndedGames() throws Exception {
		register("bert2");
		register("anna1");
		OverviewScreen overview = startAs("anna1");
		int rows = overview.lv.getAdapter().getCount();

		as("bert2", "geheim", g -> g.StartNewGame("anna1"));
		as("anna1", "geheim", g -> g.StartNewGame("bert2"));
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		waitFor(() -> overview.lv.getAdapter().getCount() == rows + 2);
		int game = app.getGameFeed().getItem(0)._id;

		as("bert2", "geheim", g -> g.LoadSingleGame(String.valueOf(game), "abortgame"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> app.getGameFeed().getItem(0)._status == 200);
		View ended = row(overview.lv, 1);
		assertEquals(overview.getString(R.string.gda_trenner_ended), ((TextView) ended.findViewById(R.id.item_trenner_titel)).getText().toString());
		assertEquals(View.VISIBLE, row(overview.lv, 2).findViewById(R.id.gewonnen).getVisibility());

		ended.findViewById(R.id.item_trenner_close).performClick();
		waitFor(() -> app.getGameFeed().getItemCount() == 0);
		assertEquals(rows, overview.lv.getAdapter().getCount());

		// a reply that comes after the user left the screen starts no more timed refreshes
		as("bert2", "geheim", g -> g.StartNewGame("anna1"));
		as("anna1", "geheim", g -> g.StartNewGame("bert2"));
		shadowOf(overview).clickMenuItem(R.id.itemRefresh);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(overview);
		waitFor(() -> overview.lv.getAdapter().getCount() == rows + 2);
		assertFalse(shadowOf(overview.quizTimer).hasStarted());
	}
}
