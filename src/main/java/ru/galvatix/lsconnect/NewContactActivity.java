/*
 * Collects a new prospect's details in a form, checks them, and either uploads them or queues them
 * on the device when no network is active. Campaigns are fetched in the background at start,
 * cached in the default shared preferences, and picked from a list dialog; submitting needs a
 * picked campaign. An upload runs in one background task as a chain of POSTs: create the prospect,
 * subscribe it to the campaign, then add the note if there is one. Contacts queued in the
 * "contacts" preferences are replayed through the same addContact path on each resume while
 * connected, and the shared isConnected flag decides between sending and queueing.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ru.galvatix.lsconnect.data.CampaignData;
import ru.galvatix.lsconnect.data.ContactData;
import ru.galvatix.lsconnect.data.ProspectResultData;
import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.JsonUtil;
import ru.galvatix.lsconnect.util.NetworkUtil;
import ru.galvatix.lsconnect.util.SettingsUtil;
import ru.galvatix.lsconnect.util.UIUtil;

public class NewContactActivity extends Activity {

	/**
	 * editEmail is bound to the view with id editTraningPartnerName, which is also a required
	 * field and must contain an "@".
	 */
	EditText editZip, editNote, editPhone, editEmail;
	Button buttonChooseCampaign;
	TextView editCampaign;
	UserData userData;
	String defaultZip = "";
	List<CampaignData> campaigns;
	CampaignData selectedCampaign;
	/**
	 * Each field's tag string is used as its request parameter name. Keep the zip field last,
	 * because the reset after an upload clears every required field except the last one and then
	 * puts defaultZip back in zip.
	 */
	private final int[] requiredFields = new int[] { R.id.editFirstName, R.id.editTraningPartnerName, R.id.editZipCode };
	private final int[] optionalFields = new int[] { R.id.editLastName, R.id.editPhone };

	Context context;
	/**
	 * Shared scratch value for the queue length, read from preferences in addContact, in the
	 * upload task and in onResume.
	 */
	int savedContactsCount;
	/**
	 * Refreshed by addContact and onResume, and read later by the upload task on both of its
	 * threads.
	 */
	boolean isConnected;
	/**
	 * Set by the campaign loading task and also dismissed by showCampaignsDialog.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.tab_newcontact);

		editZip = (EditText) findViewById(R.id.editZipCode);
		editNote = (EditText) findViewById(R.id.editNote);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editEmail = (EditText) findViewById(R.id.editTraningPartnerName);
		// Any inserted chunk that contains a space is replaced by an empty string, so it is
		// dropped whole; returning null keeps the input as typed. For example, pasting "a b"
		// inserts nothing.
		editEmail.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return source.toString().toLowerCase().contains(" ") ? "" : null;
			}
		} });
		userData = SettingsUtil.getUser(this);

		findViewById(R.id.buttonSettings).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewContactActivity.this, SettingsActivity.class));
			}
		});
		findViewById(R.id.imageAddNote).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editNote.setVisibility(View.VISIBLE);
				findViewById(R.id.imageAddNote).setVisibility(View.GONE);
			}
		});

		buttonChooseCampaign = (Button) findViewById(R.id.buttonChooseCampaign);
		buttonChooseCampaign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCampaignsList(true);
			}
		});
		editCampaign = (TextView) findViewById(R.id.editCampaign);
		editCampaign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCampaignsList(true);
			}
		});

		findViewById(R.id.buttonSubmit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty required field stops the submit with a toast before any other check
				// runs.
				for (int i = 0; i < requiredFields.length; i++) {
					EditText field = (EditText) findViewById(requiredFields[i]);
					if (field.getText().toString().equals("")) {
						Toast.makeText(NewContactActivity.this, "Please fill all required fields!", Toast.LENGTH_LONG).show();
						return;
					}
				}
				// The checks run in order and only the first failure is shown. The zip needs at
				// least 5 characters, and the phone is checked only when it is non-empty: ""
				// passes and "12345" (length 5) is rejected.
				if (editZip.getText().toString().length() < 5) {
					Toast.makeText(NewContactActivity.this, "Zip code should be at least 5 digits length!", Toast.LENGTH_LONG).show();
				} else if (editPhone.getText().toString().length() > 0 && editPhone.getText().toString().length() < 7) {
					Toast.makeText(NewContactActivity.this, "Phone number should be at least 7 digits length!", Toast.LENGTH_LONG).show();
				} else if (!editEmail.getText().toString().contains("@")) {
					Toast.makeText(NewContactActivity.this, "Email address is incorrect!", Toast.LENGTH_LONG).show();
				} else {
					if (selectedCampaign != null) {
						// send request
						List<NameValuePair> contact = new ArrayList<NameValuePair>();
						for (int i = 0; i < requiredFields.length; i++) {
							EditText field = (EditText) findViewById(requiredFields[i]);
							contact.add(new BasicNameValuePair((String) field.getTag(), field.getText().toString()));
						}
						for (int i = 0; i < optionalFields.length; i++) {
							EditText field = (EditText) findViewById(optionalFields[i]);
							contact.add(new BasicNameValuePair((String) field.getTag(), field.getText().toString()));
						}
						// The current user's id is sent as "associate" with every new contact.
						contact.add(new BasicNameValuePair("associate", String.valueOf(userData.id)));

						// A null queued argument marks a fresh contact rather than one replayed
						// from the offline queue.
						addContact(contact, editNote.getText().toString(), selectedCampaign.id, null);

					} else {
						Toast.makeText(NewContactActivity.this, "Please choose campaign!", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Fetches campaigns quietly, without opening the dialog, so the list is ready when the
		// user taps.
		showCampaignsList(false);
	}

	/**
	 * Adds new contact
	 * 
	 * @param contact
	 *            - request data.
	 * @param queued
	 *            - the JSON of the offline queue's entry that the contact comes from, or null.
	 * */
	private void addContact(final List<NameValuePair> contact, final String note, final int chosenCampaign, final String queued) {
		// Connectivity is checked on every call, and the result is kept in the field so the upload
		// task sees it.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (!isConnected) { /* store information in prefs */
			Toast.makeText(getApplicationContext(), "Connection is not available. Your data will be stored locally and send to the server as soon as it will be available",
					Toast.LENGTH_LONG).show();

			// Pairs are matched by name, ignoring case. "associate" and any unknown names are
			// skipped, since onResume adds the current user id again when it replays the entry.
			ContactData contactData = new ContactData();
			for (NameValuePair nvp : contact) {
				String name = nvp.getName();
				if (name.equalsIgnoreCase("firstname")) {
					contactData.strFirstName = nvp.getValue();
				} else if (name.equalsIgnoreCase("lastname")) {
					contactData.strLastName = nvp.getValue();
				} else if (name.equalsIgnoreCase("email")) {
					contactData.strEmail = nvp.getValue();
				} else if (name.equalsIgnoreCase("phone")) {
					contactData.strPhoneNumber = nvp.getValue();
				} else if (name.equalsIgnoreCase("postcode")) {
					contactData.strZip = nvp.getValue();
				}
				// Note and campaign are assigned on each pass; with an empty list they keep their
				// defaults.
				contactData.strNote = note;
				contactData.campId = chosenCampaign;
			}
			// The queue lives in the private "contacts" preferences, apart from the default
			// preferences that hold campaigns.
			SharedPreferences prefs = getSharedPreferences("contacts", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			Gson gson = new Gson();
			String json = gson.toJson(contactData);
			// The slot index is the stored count, then the count goes up. For example, a count of
			// 2 writes "contact2" and stores 3.
			savedContactsCount = prefs.getInt("savedContactsCount", 0);
			editor.putString("contact" + savedContactsCount, json);
			editor.putInt("savedContactsCount", ++savedContactsCount);
			editor.commit();
		} else { /* send to server */
			// The task takes the contact list as its parameter; the note, campaign and queued JSON
			// reach it as captured finals.
			new AsyncTask<List<NameValuePair>, Void, ProspectResultData>() {

				// This local dialog shadows the activity field, so showCampaignsDialog never
				// dismisses it.
				ProgressDialog progressDialog;
				// Replaced by the exception's message when parsing fails in doInBackground.
				String error = "Adding prospect failed! Please try again";

				@Override
				protected void onPreExecute() {
					// Showing progress dialog
					progressDialog = new ProgressDialog(NewContactActivity.this);
					// The dialog cannot be cancelled, so the user waits until onPostExecute
					// dismisses it.
					progressDialog.setCancelable(false);
					progressDialog.setMessage("Adding prospect...");
					progressDialog.show();

				}

				@Override
				protected void onPostExecute(ProspectResultData result) {
					if (progressDialog != null)
						progressDialog.dismiss();
					// Only the parsed result of the create call decides success; the subscribe and
					// note responses are not read.
					if (result != null) {
						// User successfully stored
						Toast.makeText(NewContactActivity.this, "Prospect successfully added!", Toast.LENGTH_LONG).show();

						// Clears every required field except the last, plus all optional fields.
						// With three required fields, indices 0 and 1 are cleared.
						for (int i = 0; i < requiredFields.length - 1; i++) {
							EditText field = (EditText) findViewById(requiredFields[i]);
							field.setText("");
						}
						for (int i = 0; i < optionalFields.length; i++) {
							EditText field = (EditText) findViewById(optionalFields[i]);
							field.setText("");
						}
						// Zip returns to the default, and the campaign picker goes back to its
						// button form.
						editZip.setText(defaultZip);
						selectedCampaign = null;
						buttonChooseCampaign.setVisibility(View.VISIBLE);
						editCampaign.setVisibility(View.GONE);
						editCampaign.setText("");
						editNote.setText("");
						editNote.setVisibility(View.GONE);
						findViewById(R.id.imageAddNote).setVisibility(View.VISIBLE);

						UIUtil.hideKeyboard(NewContactActivity.this, editZip);
					} else {
						// The flag is false here only if it changed after the task started,
						// because doInBackground then returns null without sending.
						if (!isConnected) {
							Toast.makeText(NewContactActivity.this,
									"Connection is not available. Your data will stored and send to the server as soon as connection will be available", Toast.LENGTH_LONG).show();
							// Nothing was sent: addContact queues it, or sends it if the connection is back.
							addContact(contact, note, chosenCampaign, queued);
						} else {
							Toast.makeText(NewContactActivity.this, error, Toast.LENGTH_LONG).show();
							// An entry of the offline queue goes back to it, for the next resume.
							if (queued != null) {
								SharedPreferences prefs = getSharedPreferences("contacts", MODE_PRIVATE);
								savedContactsCount = prefs.getInt("savedContactsCount", 0);
								// Appends at the current end of the queue, using the same
								// slot-then-increment scheme as the offline branch.
								prefs.edit().putString("contact" + savedContactsCount, queued).putInt("savedContactsCount", ++savedContactsCount).commit();
							}
						}
					}

				}

				@Override
				protected ProspectResultData doInBackground(List<NameValuePair>... params) {

					// If the connection flag has gone false by the time this runs, nothing is sent
					// and the result is null; onPostExecute then hands the contact to addContact again.
					if (!isConnected) {
						return null;
					}
					// The endpoint comes from formatting a resource string with the API base URL.
					String url = getString(R.string.prospect_create_url, getString(R.string.api_url));
					String response = NetworkUtil.POST(url, null, params[0], SettingsUtil.getUser(NewContactActivity.this));
					ProspectResultData result;
					try {

						// A null parse result is turned into an exception, so both failure paths
						// end with null and an error message for the toast.
						result = JsonUtil.prospectResultFromJson(response);
						if (result == null) {
							throw new Exception("Adding prospect failed");
						}
					} catch (Exception e) {
						error = e.getMessage();
						return null;
					}
					// subscribe him to campaign
					url = getString(R.string.campaign_subscribe_url, getString(R.string.api_url));
					List<NameValuePair> subscribe = new ArrayList<NameValuePair>();
					// Both ids are sent as decimal strings.
					subscribe.add(new BasicNameValuePair("campaign", String.valueOf(chosenCampaign)));
					subscribe.add(new BasicNameValuePair("prospect", String.valueOf(result.id)));

					// Posting user data to script
					NetworkUtil.POST(url, null, subscribe, SettingsUtil.getUser(NewContactActivity.this));

					// A null or empty note skips the third POST.
					if (note != null && !note.equals("")) {
						// posting note
						url = getString(R.string.prospect_note_url, getString(R.string.api_url));
						List<NameValuePair> addNote = new ArrayList<NameValuePair>();
						addNote.add(new BasicNameValuePair("associate", String.valueOf(userData.id)));
						addNote.add(new BasicNameValuePair("prospect", String.valueOf(result.id)));
						addNote.add(new BasicNameValuePair("text", String.valueOf(note)));

						// Posting user data to script
						NetworkUtil.POST(url, null, addNote, SettingsUtil.getUser(NewContactActivity.this));
					}
					return result;
				}

			}.execute(contact);

		}
	}

	private void showCampaignsList(final boolean loadDialog) {
		// The network is used only when no campaigns are held in memory; otherwise the dialog is
		// shown at once if requested.
		if (campaigns == null || campaigns.size() <= 0) {

			new AsyncTask<Boolean, Void, List<CampaignData>>() {

				// Shadows the method parameter and is filled from the execute argument in
				// doInBackground, before onPostExecute reads it.
				private boolean loadDialog = false;
				String error = "Getting campaigns failed! Please try again!";

				@Override
				protected void onPreExecute() {
					// Showing progress dialog
					progressDialog = new ProgressDialog(NewContactActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("Loading Campaigns...");
					progressDialog.show();

				}

				@Override
				protected void onPostExecute(List<CampaignData> result) {
					if (progressDialog != null)
						progressDialog.dismiss();
					// If the user asked for the dialog and the fetch failed or came back empty,
					// the cached campaigns are loaded from preferences and the dialog still opens.
					// A silent load that fails does nothing.
					if (loadDialog && (result == null || result.size() == 0)) {
						Toast.makeText(NewContactActivity.this, error, Toast.LENGTH_LONG).show();
						loadCampaigns();
						showCampaignsDialog();
					} else {
						if (result == null || result.size() == 0) {
							return;
						}
						userData = SettingsUtil.getUser(NewContactActivity.this);
						// Users who are not paid see only campaigns that are not marked paid. The
						// cache stores this filtered list.
						if (!userData.isPaid()) {
							// filter campaigns
							List<CampaignData> nonPaidCampaigns = new ArrayList<CampaignData>();
							for (CampaignData campaignData : result) {
								if (!campaignData.isPaid()) {
									nonPaidCampaigns.add(campaignData);
								}
							}
							result = nonPaidCampaigns;
						}
						SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
						campaigns = result;
						// Key names must match loadCampaigns. Each item is committed by
						// saveCampaign, and the count, 0 for an empty list, is committed below.
						for (int i = 0; i < campaigns.size(); i++) {
							saveCampaign(campaigns.get(i), i);
						}
						prefsEditor.putInt("campins_count", campaigns.size());
						prefsEditor.commit();
						if (loadDialog) {
							showCampaignsDialog();
						}
					}

				}

				@Override
				protected List<CampaignData> doInBackground(Boolean... params) {
					this.loadDialog = params[0];
					List<CampaignData> result = null;
					String url = getString(R.string.campaigns_get_url, getString(R.string.api_url));
					String response = NetworkUtil.GET(url, SettingsUtil.getUser(NewContactActivity.this));
					try {
						// An exception leaves the result null and keeps its message for the toast.
						result = JsonUtil.campaignsFromJson(response);
					} catch (Exception e) {
						error = e.getMessage();
					}
					return result;
				}

			}.execute(loadDialog);

		} else {
			if (loadDialog) {
				showCampaignsDialog();
			}
		}
	}

	private void showCampaignsDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Closes the loading task's dialog, which may already be dismissed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// The adapter shows each campaign through its toString.
		dialog.setAdapter(new ArrayAdapter<CampaignData>(this, android.R.layout.simple_list_item_1, campaigns), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list the adapter displays.
				selectedCampaign = campaigns.get(which);
				buttonChooseCampaign.setVisibility(View.GONE);
				editCampaign.setVisibility(View.VISIBLE);
				editCampaign.setText(selectedCampaign.name);
			}
		}).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The default zip is re-read on each resume, and the field is overwritten only when the
		// setting has changed, so a zip typed by the user survives otherwise.
		String defaultZipNew = SettingsUtil.getDefaultZip(this);
		if (!defaultZipNew.equals(defaultZip)) {
			defaultZip = defaultZipNew;
			editZip.setText(defaultZip);
		}

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected) { /* send locally stored contacts */
			SharedPreferences prefs = getSharedPreferences("contacts", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			savedContactsCount = prefs.getInt("savedContactsCount", 0);
			// Each queued entry goes through addContact, which starts one upload task per entry
			// while still connected.
			for (int i = 0; i < savedContactsCount; i++) {
				Gson gson = new Gson();
				String json = prefs.getString("contact" + i, "");
				// The raw JSON is passed on as queued, so a failed upload can put exactly this
				// entry back in the queue.
				ContactData data = gson.fromJson(json, ContactData.class);
				
				List<NameValuePair> contact = new ArrayList<NameValuePair>();
				contact.add(new BasicNameValuePair("firstname", data.strFirstName));
				contact.add(new BasicNameValuePair("lastname", data.strLastName));
				contact.add(new BasicNameValuePair("email", data.strEmail));
				contact.add(new BasicNameValuePair("phone", data.strPhoneNumber));
				contact.add(new BasicNameValuePair("postcode", data.strZip));
				// The associate is the current user, not whoever was signed in when the entry was
				// queued.
				contact.add(new BasicNameValuePair("associate", String.valueOf(userData.id)));
				
				addContact(contact, data.strNote, data.campId, json);
			}
			// The count is reset once every entry has been handed off, before any upload finishes;
			// an upload that fails puts its entry back. The old keys stay and are overwritten by
			// later queueing.
			savedContactsCount = 0;
			editor.putInt("savedContactsCount", savedContactsCount);
			editor.commit();
		}
	}

	// Storing CampaignData object into SharedPreferences
	public void saveCampaign(CampaignData object, int index) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(object);
		// The key prefix and the count key "campins_count" must match what loadCampaigns reads.
		prefsEditor.putString("campains" + index, json);
		prefsEditor.commit();
	}

	// Loading CampaignData objects from SharedPreferences
	public void loadCampaigns() {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The default of -1 when nothing was ever saved makes the loop run zero times, which
		// leaves the list empty.
		int campaignsCount = appSharedPrefs.getInt("campins_count", -1);
		// An existing list is emptied in place rather than replaced.
		if (campaigns != null) {
			campaigns.clear();
		} else {
			campaigns = new LinkedList<CampaignData>();
		}
		for (int i = 0; i < campaignsCount; i++) {
			Gson gson = new Gson();
			String json = appSharedPrefs.getString("campains" + i, "");
			CampaignData data = gson.fromJson(json, CampaignData.class);
			campaigns.add(data);
		}

	}

}
