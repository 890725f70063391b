/*
 * Validates the form, posts a "user_login" request through LoginTask and, on success, records the
 * user in AppConfig and SharedPref before leaving. The listener checks result first, meaning the
 * reply parsed, and then status, meaning the server accepted; only both being "1" signs the user
 * in. The typed email and password are passed to SharedPref.setLogin and remember is switched on.
 */
package com.example.quotesdiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.quote.task.LoginTask;
import app.quotes.listener.LoginListener;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.SharedPref;
import com.louisehayquotesandaffirmations.R;

import core.app.models.StyleConfig;

/**
 * Email and password login. With "from" = "app" it returns to the screen that opened it;
 * otherwise it goes on to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    EditText emailField, passwordField;
    Button loginButton;
    TextView registerLink;
    AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        helper = new AppHelper(this);

        emailField = (EditText) findViewById(R.id.et_login_email);
        passwordField = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login);
        registerLink = (TextView) findViewById(R.id.tv_login_register);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked trimmed but the password untrimmed, so a password of spaces
                // passes; both are sent as typed.
                if (emailField.getText().toString().trim().isEmpty()) {
                    emailField.setError(getString(R.string.enter_email));
                    emailField.requestFocus();
                } else if (passwordField.getText().toString().isEmpty()) {
                    passwordField.setError(getString(R.string.enter_password));
                    passwordField.requestFocus();
                } else if (helper.isNetworkAvailable()) {
                    login(emailField.getText().toString(), passwordField.getText().toString());
                } else {
                    helper.showToast(getString(R.string.err_internet_not_conn));
                }
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private void login(final String email, final String password) {
        // The request carries action "user_login", type "normal" and the email and password in
        // their slots; all other arguments are empty.
        new LoginTask(new LoginListener() {
            // Nothing is shown while the request runs.
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String status, String message, String userId, String userName) {
                if (result.equals("1")) {
                    if (status.equals("1")) {
                        // The current user is built from the returned id and name plus the typed
                        // email; the remaining arguments are fixed values.
                        AppConfig.currentUser = new StyleConfig(userId, userName, email, "", "", "", "normal");
                        // isLogged and currentUser are set together; the upload form checks the
                        // flag and then reads the user's id.
                        AppConfig.isLogged = true;
                        SharedPref prefs = new SharedPref(LoginActivity.this);
                        prefs.setLogin(email, password, "normal", "");
                        prefs.setIsRemember(true);
                        helper.showToast(getString(R.string.login_success));
                        // Comparing against the literal keeps a missing extra (null) on the
                        // MainActivity path.
                        if (!"app".equals(getIntent().getStringExtra("from"))) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        // Finishing in both cases keeps the login screen off the back stack.
                        finish();
                    } else {
                        helper.showToast(message);
                    }
                } else {
                    // A result other than "1" means the request or parse failed, so the server
                    // message is not shown.
                    helper.showToast(getString(R.string.err_server));
                }
            }
        }, helper.getApiRequest("user_login", 0, "", "", "", "", "normal", "", "", "", "", email, password, "", "", "", "", null)).execute();
    }
}
