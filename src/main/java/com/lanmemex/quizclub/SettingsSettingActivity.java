/*
 * Lets the user change their profile (name, password, email) and the sound and vibrate switches.
 * onCreate wires the keyboard action of both password fields and the change button to
 * attemptChange, then showData fills the form from the QuizApp application object. attemptChange
 * first writes the checkbox states into QuizApp and saves them through GameData, then validates
 * the form. If the form is valid, it builds a colon-joined record and sends it with
 * GameData.ChangeUserName, with this activity as callback. GameDataFinished stores the record on
 * success and then refreshes the form.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;
import com.lanmemex.utils.Strings;

import java.io.FileOutputStream;

/*
*  Display setting for User
*/
public class SettingsSettingActivity extends Activity implements GameDataCallback {

	/**
	 * Intent extra key read in onCreate as the first email value; showData at the end of onCreate
	 * replaces the field with the QuizApp value.
	 */
	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

	// Values for email, password and name at the time of the login task.
	private String mEmail;
	private String mPassword;
	private String mPassword2;
	private String mUsername;
	/**
	 * Record sent to the backend, kept as a field so GameDataFinished can persist it once the
	 * server confirms; empty until a valid attemptChange.
	 */
	private String newuserdata="";
	/**
	 * Name of the private app file that receives newuserdata after a successful change.
	 */
	private String AccountFile = "lanmemex_account.txt";

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private EditText mPasswordView2;
	private EditText mUsernameView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	private CheckBox cbSound;
	private CheckBox cbVibrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_setting);
		cbSound = (CheckBox) findViewById(R.id.cbSound);
		cbVibrate = (CheckBox) findViewById(R.id.cbVibrate);

		// Set up the login form.
		mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
		mEmailView = (EditText) findViewById(R.id.settings_email);
		mEmailView.setText(mEmail);

		mUsernameView = (EditText) findViewById(R.id.settings_username);

		mPasswordView = (EditText) findViewById(R.id.settings_password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Pressing the keyboard action with the settings_login id, or Enter
						// (IME_NULL), submits the form; returning true consumes the event.
						if (id == R.id.settings_login || id == EditorInfo.IME_NULL) {
							attemptChange();
							return true;
						}
						return false;
					}
				});

		mPasswordView2 = (EditText) findViewById(R.id.settings_password2);
		mPasswordView2
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						if (id == R.id.settings_login || id == EditorInfo.IME_NULL) {
							attemptChange();
							return true;
						}
						return false;
					}
				});

		findViewById(R.id.settings_change).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptChange();
					}
				});

		showData();
	}

	/*
	 * Callback all Game data finished execution
	 */
	public boolean GameDataFinished(String result) {
		// Only the exact text "-$OK$-" counts as success; any other result leaves QuizApp and the
		// file untouched but still resets the form below.
		if (result.equals("-$OK$-")) {
			((QuizApp)getApplication()).setUserData(newuserdata);
			try {
				// MODE_PRIVATE replaces the file's contents. A write error is only printed, so
				// QuizApp keeps the new data even when the file was not written.
				FileOutputStream fos = openFileOutput(AccountFile,Context.MODE_PRIVATE);
				fos.write(newuserdata.getBytes());
				fos.close();
			} catch (Exception e) {
					e.printStackTrace();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.sac_nutzer_changed))
					.setTitle(getString(R.string.sac_nutzer_title))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_ok), null);
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		// Reloads the fields from QuizApp, discarding what the user typed, whether or not the
		// change succeeded.
		showData();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_setting, menu);
		return true;
	}

	/*
	 * Show profile infos
	 */
	public void showData() {
		String name, email;
		name = ((QuizApp) this.getApplication())._username;
		email = ((QuizApp) this.getApplication())._email;
		mUsernameView.setText(name);
		mEmailView.setText(email);
		// The checkboxes mirror the flags that attemptChange writes back into QuizApp.
		cbVibrate.setChecked(((QuizApp) this.getApplication())._cbVibrate);
		cbSound.setChecked(((QuizApp) this.getApplication())._cbSound);
	}

	/*
	 * Change user data to backend (upload email, name and password)
	 */
	public void attemptChange() {
		// save checkboxes
		((QuizApp) this.getApplication())._cbVibrate = cbVibrate.isChecked();
		((QuizApp) this.getApplication())._cbSound = cbSound.isChecked();
		// The checkbox flags are saved before validation, so they persist even when the profile
		// change is cancelled below.
		GameData gData2 = new GameData(this, SettingsSettingActivity.class);
		gData2.SaveUserData();

		// Change user data.

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);
		mPasswordView2.setError(null);
		mUsernameView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		mPassword2 = mPasswordView2.getText().toString();
		mUsername = mUsernameView.getText().toString();

		// Each failing check sets its own error, and focusView ends on the last failing field in
		// check order: password, repeat, email, username. For example, a short password plus an
		// empty username puts the focus on the username.
		boolean cancel = false;
		View focusView = null;

		// Check if password is valid. mandatory
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			mPasswordView
					.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		if (TextUtils.isEmpty(mPassword2)) {
			mPasswordView2.setError(getString(R.string.error_field_required));
			focusView = mPasswordView2;
			cancel = true;
		} else if (mPassword.equals(mPassword2) == false) {
			mPasswordView2.setError(getString(R.string.error_password_repeat));
			focusView = mPasswordView2;
			cancel = true;
		}

		// Check if mail is valid. optional
		if (!TextUtils.isEmpty(mEmail)) {
			if (mEmail.contains("@") == false) {
				mEmailView.setError(getString(R.string.error_invalid_email));
				focusView = mEmailView;
				cancel = true;
			}
			if (mEmail.contains(":") == true) { // boese
				mEmailView
						.setError(getString(R.string.error_email_doppelpunkt));
				focusView = mEmailView;
				cancel = true;
			}
		}

		// Check if username is valid.
		if (TextUtils.isEmpty(mUsername)) {
			mUsernameView.setError(getString(R.string.error_field_required));
			focusView = mUsernameView;
			cancel = true;
		} else if (mUsername.length() < 4) {
			mUsernameView
					.setError(getString(R.string.error_invalid_username));
			focusView = mUsernameView;
			cancel = true;
		} else if (mUsername.contains(":")) {
			mUsernameView.setError(getString(R.string.error_username_doppelpunkt));
			focusView = mUsernameView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt to change and focus a
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Only the SHA-1 hash of the password is sent. With username "quiz1" and no email the
			// record is "quiz1:<hash>:", ending in an empty email field.
			newuserdata = mUsername + ":" + Strings.getSHA1(mPassword) + ":" + mEmail;
			GameData gData = new GameData(this, SettingsSettingActivity.class);
			// The callback must be set before ChangeUserName so that the result reaches
			// GameDataFinished.
			gData.SetCallback(this);
			gData.ChangeUserName(newuserdata);
		}
	}
}
