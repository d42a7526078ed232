/*
 * Signs a user in. The username field accepts only letters and digits, and a login starts from the
 * Login button or from the password field's editor action. loginToSystem POSTs the credentials in
 * an AsyncTask, parses a UserData, stores it with SettingsUtil and opens TabhostActivity. A user
 * already stored when the screen opens skips the form and goes to TabhostActivity the same way.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.JsonUtil;
import ru.galvatix.lsconnect.util.NetworkUtil;
import ru.galvatix.lsconnect.util.SettingsUtil;
import ru.galvatix.lsconnect.util.UIUtil;

public class LoginActivity extends Activity {
    EditText editLogin, editPassword; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editLogin = (EditText) findViewById(R.id.editUsername);
        editPassword = (EditText) findViewById(R.id.editPassword);

        // Each insertion is lowercased and must be one or more letters or digits, or the whole
        // insertion is dropped: typing "A" passes, "_" is dropped, and pasting "ab-c" is rejected
        // entirely. Returning null keeps the text as typed, so upper-case letters stay upper case.
        // A deletion has an empty source, which fails the match but returns the same empty text,
        // so deleting still works.
        editLogin.setFilters(new InputFilter[]{
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (!source.toString().toLowerCase().matches("[a-z0-9]+"))
                            return "";
                        return null;
                    }
                }
        });

        // Any editor action on the password field starts a login; unlike the button, this path
        // does not check for empty fields.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UIUtil.hideKeyboard(LoginActivity.this, v);
                loginToSystem();
                return true;
            }
        });

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; otherwise a toast asks for them and no request is
                // made.
                if (editLogin != null && editPassword != null && editLogin.getText() != null && editPassword.getText() != null) {
                    if (!editLogin.getText().toString().equals("") && !editPassword.getText().toString().equals("")) {
                        UIUtil.hideKeyboard(LoginActivity.this, v);
                        loginToSystem();
                    } else {
                        Toast.makeText(LoginActivity.this, "Please fill USERNAME and PASSWORD fields!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        findViewById(R.id.buttonCreateAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });


        findViewById(R.id.textForgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forgot_pass_url))));
            }
        });

        // A user kept by SettingsUtil skips the form: the tabs open and this activity finishes, so
        // Back does not return to it, even though the listeners above were already set.
        UserData user = SettingsUtil.getUser(this);

        if (user != null) {
            startActivity(new Intent(LoginActivity.this, TabhostActivity.class));
            finish();
        }
    }

    private void loginToSystem() {

        new AsyncTask<String, Void, UserData>() {
            ProgressDialog loginDialog;
            // Shown when parsing yields no user without throwing; an exception replaces it with
            // its own message.
            String error = "Login failed! Please try again";

            @Override
            protected void onPreExecute() {
                loginDialog = new ProgressDialog(LoginActivity.this);
                loginDialog.setCancelable(false);
                loginDialog.setMessage("Logging in...");
                loginDialog.show();
            }

            @Override
            protected void onPostExecute(UserData result) {
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }

                if (result == null) {
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                } else {
                    // The user is stored through SettingsUtil, which onCreate reads to skip the
                    // form; finish removes the login screen from the back stack.
                    SettingsUtil.setUser(LoginActivity.this, result);
                    Toast.makeText(LoginActivity.this, "Successfully logged in!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(LoginActivity.this, TabhostActivity.class));

                    finish();
                }
            }

            @Override
            protected UserData doInBackground(String... params) {
                UserData data = null;

                // Login and password go in the POST body, not the URL, so no log or history keeps
                // them. The request goes out with no user because no session exists yet.
                String url = getString(R.string.user_auth_url, getString(R.string.api_url));
                List<NameValuePair> login = new ArrayList<NameValuePair>();
                login.add(new BasicNameValuePair("username", params[0]));
                login.add(new BasicNameValuePair("password", params[1]));
                String response = NetworkUtil.POST(url, null, login, null);

                try {
                    data = JsonUtil.userFromJson(response);
                } catch (Exception e) {
                    error = e.getMessage();
                }

                return data;
            }
        }.execute(editLogin.getText().toString(), editPassword.getText().toString());
    }
}
