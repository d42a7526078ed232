/*
 * Collects a sign-up form, checks it and sends it as a POST to the account-creation endpoint.
 * Input filters limit what can be typed into the username and training partner name fields as the
 * user types. On submit, each required field must be non-blank and the two password fields must
 * match; then the values of required and optional fields are gathered under their view tags as
 * parameter names and passed to signUp. signUp runs the request on an AsyncTask behind a blocking
 * progress dialog and closes the screen once a user is parsed from the reply.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.JsonUtil;
import ru.galvatix.lsconnect.util.NetworkUtil;
import ru.galvatix.lsconnect.util.UIUtil;

public class SignupActivity extends Activity {
	/**
	 * View ids that must hold non-blank text before submitting; their tags also give the request
	 * parameter names.
	 */
	private final int[] requiredFields = {
				R.id.editFirstName,
				R.id.editLastName,
				R.id.editTraningPartnerName,
				R.id.editPassword,
				R.id.editUsername,
				R.id.editPhone,
				R.id.editAssociateNumber
	};
	
	/**
	 * Sent even when empty, and never checked for content.
	 */
	private final int[] optionalFields = {
			R.id.editEserviceName,
			R.id.editPartnerName,
			R.id.editPartnerEmail
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		EditText username = (EditText)findViewById(R.id.editUsername);
		username.setFilters(new InputFilter[]{new InputFilter(){
            public CharSequence filter(CharSequence src, int start, 
                    int end, Spanned dst, int dstart, int dend) {
                // The filter sees only the inserted chunk: a chunk with any character outside
                // ASCII letters and digits, e.g. "ab_c", is dropped whole, while returning null
                // keeps it. A deletion passes an empty chunk, which fails the match, but its
                // replacement is empty anyway.
                if (!src.toString().toLowerCase().matches("[a-z0-9]+")) {
                    return "";
                }
                return null;
            }
		}	
		});
		
		EditText password = (EditText)findViewById(R.id.editPassword);
		
		EditText email = (EditText)findViewById(R.id.editTraningPartnerName);
		email.setFilters(new InputFilter[]{new InputFilter(){
            public CharSequence filter(CharSequence src, int start, 
                    int end, Spanned dst, int dstart, int dend) {
                // Any inserted chunk that contains a space is discarded whole, so spaces can never
                // be typed or pasted into this field.
                if (src.toString().toLowerCase().contains(" ")) {
                    return "";
                }
                return null;
            }
		}	
		});
		
		findViewById(R.id.textBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.buttonCreateAccount).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//check of required fields is filled
				for (int i = 0; i < requiredFields.length; i++) {
					EditText field = (EditText)findViewById(requiredFields[i]);
					// Trimming makes a value of only spaces count as empty; the first empty field
					// stops the submit.
					if (field.getText().toString().trim().equals("")) {
						Toast.makeText(SignupActivity.this, "Please fill all required fields!", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				EditText pass = (EditText)findViewById(R.id.editPassword);
				EditText confirm = (EditText)findViewById(R.id.editRepeatPassword);
				// The repeat-password field is not in requiredFields, but a blank repeat only
				// matches a blank password, which the loop above already rejects.
				if (pass.getText().toString().equals(confirm.getText().toString())) {
					List<NameValuePair> user = new ArrayList<NameValuePair>();
					//get fields values to JSON and NamePairs
					JSONObject userObject = new JSONObject();
					for (int i = 0; i < requiredFields.length; i++) {
						EditText field = (EditText)findViewById(requiredFields[i]);
						try {
							// Each field's tag is cast to String and used as the parameter name,
							// so every listed field needs a string tag in the layout.
							user.add(new BasicNameValuePair((String)field.getTag(), field.getText().toString()));
							userObject.put((String)field.getTag(), field.getText().toString());
						} catch (JSONException e) {}
					}
					//add optional params
					for (int i = 0; i < optionalFields.length; i++) {
						EditText field = (EditText)findViewById(optionalFields[i]);
						try {
							user.add(new BasicNameValuePair((String)field.getTag(), field.getText().toString()));
							userObject.put((String)field.getTag(), field.getText().toString());
						} catch (JSONException e) {}
					}
					
					// A fixed type of "1" is appended after all form values.
					user.add(new BasicNameValuePair("type", "1"));
					
					signUp(user);
					
					// The keyboard is hidden right after the request starts; the request itself
					// runs off the main thread.
					UIUtil.hideKeyboard(SignupActivity.this, v);
				}
				else 
					Toast.makeText(SignupActivity.this, "Passwords don't match!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void signUp(List<NameValuePair> user) {
		
		// Params are the form pairs; the result is the parsed user, or null on failure with the
		// reason kept in error.
		new AsyncTask<List<NameValuePair>, Void, UserData>() {

			ProgressDialog progressDialog;
			private String error = "";
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(SignupActivity.this);
				// Not cancelable, so the user cannot dismiss the dialog while the request runs.
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Signing up...");
				progressDialog.show();
			}
			
			@Override
			protected void onPostExecute(UserData result) {
				if (progressDialog != null)
					progressDialog.dismiss();
				
				// A null result shows the stored error text, which stays empty if parsing returned
				// null without throwing.
				if (result == null) {
					Toast.makeText(SignupActivity.this, error, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(SignupActivity.this, "User successfully created!", Toast.LENGTH_LONG).show();
					SignupActivity.this.finish();
				}
			}
			
			@Override
			protected UserData doInBackground(List<NameValuePair>... params) {
				UserData result = null;
				// The create-user URL resource is formatted with the base API URL as its argument.
				String url = getString(R.string.user_create_url, getString(R.string.api_url));
				String sresponse = NetworkUtil.POST(url, null, params[0], null);
				
				try {
					// Any exception thrown while parsing the reply is caught and its message kept
					// for onPostExecute.
					result = JsonUtil.userFromJson(sresponse);
				} catch (Exception e) {
					error = e.getMessage();
				}
				
				return result;
			}
		}.execute(user);
	}
}
