/*
 * Drives the sign-in and sign-up screens held in a ViewFlipper: child 1 holds the login form,
 * child 2 the registration form, and Back returns to child 0. Both forms validate their fields,
 * build a colon-joined account string, hand it to the QuizApp application object, write it to a
 * private file and then ask GameData to load game data with this activity as callback. A stored
 * account read through GameData at creation prefills the login form, with a placeholder password
 * that makes attemptLogin reuse the stored hash. A dialog offers registration with a random
 * account when an application flag allows it.
 */
package com.lanmemex.quizclub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;
import com.lanmemex.utils.Strings;

import java.io.FileOutputStream;

/**
 * Acts as its own GameDataCallback for every GameData request it starts, and as the
 * positive-button listener of the random-registration dialog.
 */
public class LoginActivity extends Activity implements GameDataCallback, android.content.DialogInterface.OnClickListener {

    public static final String EXTRA_EMAIL =
            "com.example.android.authenticatordemo.extra.EMAIL";

    private String mEmail;
    private String mPassword;
    private String mUsername;

    /**
     * Stored account split on colons: index 0 fills the login field and index 1 is the stored hash
     * reused when the placeholder password is submitted. It stays null when nothing was stored.
     */
    private String[] SavedData;

    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;

    private EditText mEmailView2;
    private EditText mUsernameView;
    private EditText mPasswordView2;
    private View mLoginFormView2;

    private ViewFlipper switcher;
    private Button anmelden;
    private Button registrieren;
    private Button rndRegisterBtn;

    public boolean isRegister = false;
    public boolean isShown = true;

    /**
     * App-private file that attemptLogin and attemptRegister overwrite with the account string.
     */
    private String AccountFile = "lanmemex_account.txt";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        rndRegisterBtn = (Button) findViewById(R.id.registrieren_random);

        // The random-registration button shows only when the application's flag equals exactly 1;
        // any other value hides it without keeping its layout space.
        if (((QuizApp)getApplication()).__rndRegister ==1)
            rndRegisterBtn.setVisibility(View.VISIBLE);
        else
            rndRegisterBtn.setVisibility(View.GONE);

        // An email passed by the launching intent prefills the login field; a stored account read
        // below overwrites it.
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setText(mEmail);

        mEmailView2 = (EditText) findViewById(R.id.email2);
        switcher = (ViewFlipper) findViewById(R.id.profileSwitcher);
        anmelden = (Button) findViewById(R.id.anmelden);
        registrieren = (Button) findViewById(R.id.registrieren);



        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the form's own IME action or a hardware Enter key (IME_NULL) submits the
                // login; returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });

        // GameData is built here only to read the stored account string; no callback is set
        // because nothing is loaded.
        GameData gData = new GameData(this, OverviewScreen.class);
        String saved = gData.GetUserData();


        // Prefill the login form with the stored account; the password field holds a placeholder
        if (!saved.isEmpty())
        {
              // For example, a stored "user:hash" gives SavedData[0]="user" and
              // SavedData[1]="hash"; a string written by attemptRegister, "name:hash:mail", also
              // puts the name first and the hash second.
              SavedData = saved.split(":");
              mEmailView.setText(SavedData[0]);
              mPasswordView.setText("@@SAVED@@");
        }


        mUsernameView = (EditText) findViewById(R.id.username);
        mPasswordView2 = (EditText) findViewById(R.id.password2);
        // Registration is submitted from the email field's IME action or Enter key, following the
        // same rules as the login password field.
        mEmailView2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.register || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView2 = findViewById(R.id.login_form2);


        findViewById(R.id.sign_in_button2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptRegister();
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * Called by GameData when a load ends; returns true for every result string.
     */
    public boolean GameDataFinished(String result) {

        if (!result.equals("-$OK$-")) {
        }

        return true;
    }

    /**
     * Validates the login form, then stores and submits the account. Old errors are cleared first
     * so stale messages don't linger. Password checks run before email checks, so when both fail
     * the email field gets focus.
     */
    public void attemptLogin() {
        mEmailView.setError(null);
        mPasswordView.setError(null);

        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The password must be non-empty and at least 4 characters long; the 9-character
        // placeholder "@@SAVED@@" passes.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (mEmail.length() < 4) {
            mEmailView.setError(getString(R.string.error_invalid_username));
            focusView = mEmailView;
            cancel = true;
        } else if (mEmail.contains(":")) {
            mEmailView.setError(getString(R.string.error_username_doppelpunkt));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);

            // The placeholder means the user kept the prefilled field, so the stored hash in
            // SavedData[1] is reused instead of hashing the placeholder text. A typed password is
            // hashed by Strings.getSHA1, e.g. "user" and a typed password give "user:" followed by
            // that hash.
            String Combined = mEmail + ":" + (mPassword.equals("@@SAVED@@") ? SavedData[1] : Strings.getSHA1(mPassword));
            ((QuizApp) getApplication()).setUserData(Combined);

            try
            {
                // MODE_PRIVATE truncates the file, so each submit replaces the stored account. A
                // write failure is only logged, and the login goes on.
                FileOutputStream fos = openFileOutput(AccountFile, MODE_PRIVATE);
                fos.write(Combined.getBytes());
                fos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            // The load runs with this activity as callback, so GameDataFinished receives its
            // result.
            GameData gData = new GameData(this, OverviewScreen.class);
            gData.SetCallback(this);
            gData.LoadGameData(true);
        }
    }


    /**
     * Validates the registration form and submits a new account. The email is optional: when it is
     * empty, its checks are skipped and it is stored as an empty third field. Username checks run
     * last, so a bad username takes focus over the other errors.
     */
    public void attemptRegister() {
        mEmailView2.setError(null);
        mPasswordView2.setError(null);
        mUsernameView.setError(null);

        mEmail = mEmailView2.getText().toString();
        mPassword = mPasswordView2.getText().toString();
        mUsername = mUsernameView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!TextUtils.isEmpty(mEmail)) {
            if (!mEmail.contains("@")) {
                mEmailView2.setError(getString(R.string.error_invalid_email));
                focusView = mEmailView2;
                cancel = true;
            }
            // Both email checks run independently, so an email that lacks "@" and contains ":"
            // ends up showing the colon message, which is set last.
            if (mEmail.contains(":")) {
                mEmailView2.setError(getString(R.string.error_email_doppelpunkt));
                focusView = mEmailView2;
                cancel = true;
            }
        }


        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView2.setError(getString(R.string.error_field_required));
            focusView = mPasswordView2;
            cancel = true;
        } else if (mPassword.length() < 4) {
            mPasswordView2.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView2;
            cancel = true;
        }

        if (TextUtils.isEmpty(mUsername)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        } else if (mUsername.length() < 4) {
            mUsernameView.setError(getString(R.string.error_invalid_username));
            focusView = mUsernameView;
            cancel = true;
        }
        else if (mUsername.contains(":")) {
            mUsernameView.setError(getString(R.string.error_username_doppelpunkt));
            focusView = mUsernameView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            // Joins username, password hash and email with colons, e.g. "name:hash:" when no email
            // was given.
            String Combined = mUsername + ":" + Strings.getSHA1(mPassword)+":"+mEmail;

            ((QuizApp) getApplication()).setUserData(Combined);

            try
            {
                FileOutputStream fos = openFileOutput(AccountFile, MODE_PRIVATE);
                fos.write(Combined.getBytes());
                fos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            GameData gData = new GameData(this, OverviewScreen.class);
            gData.SetCallback(this);
            // Same load as after login, but with the extra "register" argument.
            gData.LoadGameData(true, "register");
        }
    }


    /**
     * Fades the login form out (show true) or in (show false) over the platform's short animation
     * time, and sets GONE or VISIBLE when the fade ends. Platforms older than HONEYCOMB_MR2 switch
     * visibility at once.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);


            // The form is made visible before animating, so a fade-in starting from GONE can be
            // seen.
            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Same fade logic as showProgress, applied to the registration form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgressRegister(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);


            mLoginFormView2.setVisibility(View.VISIBLE);
            mLoginFormView2.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView2.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            mLoginFormView2.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Asks the user to confirm a random registration. No only closes the dialog, and Yes calls
     * this activity's onClick. The dialog can't be cancelled, so Back does not dismiss it.
     */
    public void onShowRegisterRandom(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_registerRandom))
                .setTitle(getString(R.string.login_registerRandom))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.btn_no), null)
                .setPositiveButton(getString(R.string.btn_yes), this);

        AlertDialog alert = builder.create();
        alert.show();


    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Unlike the forms, the account string here uses the marker "--RANDOM--" for both name and
        // hash, and nothing is written to the account file before GameData is asked to register.
        String Combined = "--RANDOM--:--RANDOM--";

        ((QuizApp) getApplication()).setUserData(Combined);

        GameData gData = new GameData(this, OverviewScreen.class);
        gData.SetCallback(this);
        gData.LoadGameData(true, "register");
    }



    public void onShowRegister (View v)
    {
        // The flipper animates only when it actually switches; the focus and keyboard request runs
        // either way.
        if(switcher.getDisplayedChild() != 2)
        {
            // With fromLeft false the form slides in from the right; onBackPressed passes true for
            // the opposite direction.
            switcher.setAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
            switcher.setDisplayedChild(2);
        }

        mUsernameView.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the soft keyboard without forcing it open.
        mgr.showSoftInput(mUsernameView, InputMethodManager.SHOW_IMPLICIT);
    }


    public void onShowAnmelden (View v)
    {
        if(switcher.getDisplayedChild() != 1)
        {
            switcher.setAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), false));
            switcher.setDisplayedChild(1);
        }

        mEmailView.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(mEmailView, InputMethodManager.SHOW_IMPLICIT);
    }


    public void onAgbsClick (View view)
    {
        // Opens the terms page in an external browser via ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/QuizClub:_:30.html"));
        startActivity(browserIntent);
    }


    /**
     * Back returns to child 0 while a form is shown. On child 0 it does nothing, and super is
     * never called, so Back never closes this activity.
     */
    @Override
    public void onBackPressed()
    {
        if(switcher.getDisplayedChild() != 0)
        {
            switcher.setAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), true));
            switcher.setDisplayedChild(0);
        }


    }

}
