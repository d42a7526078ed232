/*
 * Shows one prospect, set beforehand through the static setProspect, and lets the user call,
 * email, text or edit its phone, email and note. onCreate wires the buttons, then starts two
 * background loads. One fetches message templates, which fill the parallel subject and body arrays
 * used by the text-message dialog. The other fetches the prospect's latest note, which fills the
 * note field and loadedNote. Saving builds a ProspectEditData from the edited phone and email plus
 * the prospect's stored names and postcode, PUTs it as JSON, and then posts the note only if it
 * changed; each request runs in an AsyncTask and reports failure by toast.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.galvatix.lsconnect.adapter.MessagesAdapter;
import ru.galvatix.lsconnect.data.MessageData;
import ru.galvatix.lsconnect.data.ProspectData;
import ru.galvatix.lsconnect.data.ProspectEditData;
import ru.galvatix.lsconnect.data.ProspectResultData;
import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.JsonUtil;
import ru.galvatix.lsconnect.util.NetworkUtil;
import ru.galvatix.lsconnect.util.SettingsUtil;
import ru.galvatix.lsconnect.util.UIUtil;

public class EditProspectActivity extends Activity {
	EditText editPhone, editEmail, editNote;
	TextView textTitle, textAdded;
	ImageButton btnTxtMessage;
	String[] msgSubjects, msgBody;
	MessagesAdapter messageAdapter;
	UserData userData;
	/** The note that getNote put in the field; saving posts the field only when it differs. */
	String loadedNote;

	/**
	 * Shared by all instances; it must be set through setProspect before the activity starts,
	 * because onCreate reads it and finishes at once when it is null.
	 */
	private static ProspectData prosp = null;

	public static void setProspect(ProspectData pros) {
		prosp = pros;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no prospect set, the activity closes without inflating its layout or starting any
		// request.
		if (prosp == null)
			finish();
		else {
			setContentView(R.layout.activity_editprospect);

			userData = SettingsUtil.getUser(this);

			editNote = (EditText) findViewById(R.id.editNote);
			editPhone = (EditText) findViewById(R.id.editPhone);
			editEmail = (EditText) findViewById(R.id.editTraningPartnerName);
			textTitle = (TextView) findViewById(R.id.textTitle);
			textAdded = (TextView) findViewById(R.id.textAdded);

			btnTxtMessage = (ImageButton) findViewById(R.id.imageButtonContacsTextMessage);

			btnTxtMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is rebuilt on each tap from the current msgSubjects, so templates
					// appear in it once getMessages has finished.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditProspectActivity.this);
					View convertView = getLayoutInflater().inflate(R.layout.list_messages, null);
					alertDialog.setView(convertView);
					alertDialog.setTitle("Send Message");
					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					ListView lv = (ListView) convertView.findViewById(R.id.listViewEditMessages);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// msgBody has the same order as msgSubjects, which backs the list, so the
							// tapped row's position picks the matching body.
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							// The SMS intent takes the number as currently typed in the phone
							// field, not the stored prospect phone, so unsaved edits are used.
							sendIntent.setType("vnd.android-dir/mms-sms");
							sendIntent.putExtra("address", editPhone.getText().toString());
							sendIntent.putExtra("sms_body", msgBody[position]);
							startActivity(sendIntent);
						}
					});
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditProspectActivity.this, android.R.layout.simple_list_item_1, msgSubjects);
					lv.setAdapter(adapter);
					alertDialog.show();
				}
			});
			editPhone.setText(prosp.phone);
			editEmail.setText(prosp.email);

			// A null or empty last name leaves just the first name, with no trailing space.
			if (prosp.lastname == null || prosp.lastname.length() == 0)
				textTitle.setText(prosp.firstname);
			else
				textTitle.setText(prosp.firstname + " " + prosp.lastname);

			textAdded.setText("ADDED: " + prosp.date_created);

			findViewById(R.id.buttonCall).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calling is skipped with a toast when the phone field is empty; otherwise the
					// number is taken from the field as typed.
					if (editPhone.getText().length() > 0) {
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + editPhone.getText().toString()));
						startActivity(callIntent);
					}
					else
						Toast.makeText(EditProspectActivity.this, "Phone is empty!", Toast.LENGTH_LONG).show();
				}
			});

			findViewById(R.id.buttonWrite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty email field makes this button do nothing, with no message shown.
					if (editEmail.getText().length() != 0) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", editEmail.getText().toString(), null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "GWP Connect");
						startActivity(Intent.createChooser(intent, "Send email using:"));
					}
				}
			});

			findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(EditProspectActivity.this, SettingsActivity.class));
				}
			});

			findViewById(R.id.textBack).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			findViewById(R.id.buttonSaveProspect).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Phone may be empty or at least 7 characters long: 5 characters is rejected,
					// while 0 or 10 pass. The email check needs an "@", so an empty email also
					// blocks saving.
					if (editPhone.getText().toString().length() > 0 && editPhone.getText().toString().length() < 7)
						Toast.makeText(EditProspectActivity.this, "Phone number should be at least 7 digits length!", Toast.LENGTH_LONG).show();
					else if (!editEmail.getText().toString().contains("@"))
						Toast.makeText(EditProspectActivity.this, "Email address is incorrect!", Toast.LENGTH_LONG).show();
					else {
						ProspectEditData editData = new ProspectEditData();

						editData.id = prosp.id;
						editData.phone = editPhone.getText().toString();
						editData.email = editEmail.getText().toString();
						// Names and postcode are copied from the loaded prospect unchanged, since
						// this screen edits only phone and email.
						editData.firstname = prosp.firstname;
						editData.lastname = prosp.lastname;
						editData.postcode = prosp.postcode;

						// The note is passed as typed; editContact decides whether to post it by
						// comparing it with loadedNote.
						editContact(String.valueOf(prosp.id), JsonUtil.prospectEditToJson(editData), editNote.getText().toString());
						UIUtil.hideKeyboard(EditProspectActivity.this, v);
					}
				}
			});
			// Both loads start together; only getNote shows a blocking progress dialog.
			getMessages();
			getNote(String.valueOf(prosp.id));
		}
	}

	private void getNote(String prospectId) {
		new AsyncTask<String, Void, String>() {
			ProgressDialog progressDialog;
			private String error = "";

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(EditProspectActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Getting info...");
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(EditProspectActivity.this, error, Toast.LENGTH_LONG).show();
				} else {
					editNote.setText(result);
					loadedNote = result;
				}
			}

			@Override
			protected String doInBackground(String... params) {
				// The prospect id fills the note URL template together with the API base URL.
				String url = getString(R.string.prospect_get_note_url, getString(R.string.api_url), params[0]);

				String response = NetworkUtil.GET(url, SettingsUtil.getUser(EditProspectActivity.this));
				String note = null;

				try {
					JSONArray data = new JSONObject(response).getJSONArray("data");
					// Takes the last entry of the data array as the note: with three notes it
					// reads index 2, and an empty array gives "".
					note = data.length() == 0 ? "" : data.getJSONObject(data.length() - 1).getString("text");
				} catch (JSONException e) {
					// A JSON error still yields "", so the field is cleared and loadedNote becomes
					// ""; only other exceptions return null, which leaves the field untouched and
					// shows the error toast.
					error = e.getMessage();
					note = "";
				} catch (Exception e) {
					error = e.getMessage();
					note = null;
				}

				return note;
			}
		}.execute(prospectId);
	}

	private void editContact(String prospectId, String contact, final String note) {
		new AsyncTask<String, Void, ProspectResultData>() {
			ProgressDialog progressDialog;
			// Shown when the server reply parses to null without an exception; an exception
			// replaces it with its own message.
			String error = "Adding prospect failed! Please try again";

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(EditProspectActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Saving prospect...");
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(ProspectResultData result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(EditProspectActivity.this, error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(EditProspectActivity.this, "Prospect successfully modified!", Toast.LENGTH_LONG).show();
					// Success closes the screen; on failure the screen stays open with the edits
					// kept.
					finish();
				}
			}

			@Override
			protected ProspectResultData doInBackground(String... params) {
				// Because execute receives (contact, prospectId), params[1] is the id placed in
				// the URL and params[0] is the JSON body.
				String url = getString(R.string.prospect_update_url, getString(R.string.api_url), params[1]);

				String response = NetworkUtil.PUT(url, params[0], null, SettingsUtil.getUser(EditProspectActivity.this));
				ProspectResultData result;

				try {
					result = JsonUtil.prospectResultFromJson(response);

					if (result == null) {
						throw new Exception("Adding prospect failed");
					}
				} catch (Exception e) {
					// Returning null here makes onPostExecute show the error text.
					error = e.getMessage();
					return null;
				}

				// The note is posted only after the update succeeds, and only when it is not the
				// note already loaded. It uses the id from the server's reply, and its own response
				// is not checked.
				if (note != null && !note.equals("") && !note.equals(loadedNote)) {
					url = getString(R.string.prospect_note_url, getString(R.string.api_url));
					List<NameValuePair> addNote = new ArrayList<NameValuePair>();
					// The note is credited to the user loaded in onCreate, while the request
					// itself passes the user read again from SettingsUtil.
					addNote.add(new BasicNameValuePair("associate", String.valueOf(userData.id)));

					addNote.add(new BasicNameValuePair("prospect", String.valueOf(result.id)));
					addNote.add(new BasicNameValuePair("text", String.valueOf(note)));

					NetworkUtil.POST(url, null, addNote, SettingsUtil
							.getUser(EditProspectActivity.this));
				}

				return result;
			}
		}.execute(contact, prospectId);
	}
	private void getMessages() {
		new AsyncTask<String, Void, List<MessageData>>() {
			private String error = "";

			@Override
			protected void onPostExecute(List<MessageData> result) {
				// Runs on the UI thread; a null result from a failed load becomes an empty
				// template list in setMessageAdapter.
				setMessageAdapter(result);
			}

			@Override
			protected List<MessageData> doInBackground(String... params) {
				String url = getString(R.string.prospect_get_message_url, getString(R.string.api_url));

				String response = NetworkUtil.GET(url, SettingsUtil.getUser(EditProspectActivity.this));
				List<MessageData> list;

				try {
					list = JsonUtil.messagesFromJson(response);
				} catch (Exception e) {
					error = e.getMessage();
					list = null;
				}

				return list;
			}
		}.execute();
	}
	/**
	 * Fills parallel arrays: msgSubjects[i] is the subject shown in the list and msgBody[i] is the
	 * text sent.
	 */
	private void setMessageAdapter(List<MessageData> result) {

		// Messages could not be loaded; offer an empty list instead
		if (result == null) {
			result = new ArrayList<MessageData>();
		}

		// Both arrays are replaced together with equal length, keeping position i aligned between
		// them; two messages give two arrays of length 2.
		msgSubjects = new String[ result.size() ];
		msgBody = new String[ result.size() ];

		for( int i = 0; i < result.size(); i++ ){
			MessageData msgData = result.get(i);
			msgSubjects[i] = msgData.subject;
			msgBody[i] = msgData.body;
			
		}

	}
}
