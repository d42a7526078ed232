/*
 * Shows the signed-in user's prospects plus a pop-up list of message templates, with access
 * depending on whether the user is paid. onCreate wires the views and listeners and shows either
 * the contact list or the non-paid notice. On each onResume, for a paid user with a network, two
 * background tasks run: getProspects fetches, sorts and binds the prospects, and getMessages fills
 * the parallel subject and body arrays through setMessageAdapter. Tapping a prospect opens
 * EditProspectActivity. Tapping a template hands that template's body and the phone number of the
 * prospect at selectedIndex to the messaging app. The static prospectData keeps the last parsed
 * list and is used when a later fetch fails.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.galvatix.lsconnect.adapter.ContactsListAdapter;
import ru.galvatix.lsconnect.adapter.MessagesAdapter;
import ru.galvatix.lsconnect.data.MessageData;
import ru.galvatix.lsconnect.data.ProspectData;
import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.JsonUtil;
import ru.galvatix.lsconnect.util.NetworkUtil;
import ru.galvatix.lsconnect.util.SettingsUtil;

public class ViewContactsActivity extends Activity {

    ListView listContacts, listMessages;
    MessagesAdapter messageAdapter;
    ContactsListAdapter adapter;
    /**
     * Parallel arrays: index i in both comes from the same MessageData, and the template list's
     * click position indexes msgBody, so both must always be rebuilt together.
     */
    String[] msgBody, msgSubjects;
    LinearLayout layoutNonPaid;
    TextView textVisit;
    /**
     * Static, so it outlives this activity instance. It is written on the background thread in
     * doInBackground and read on the UI thread in onPostExecute.
     */
    public static List<ProspectData> prospectData;

    UserData user;
    /**
     * Index into the contacts adapter that picks the SMS recipient; it starts at 0 and nothing in
     * this file changes it.
     */
    public int selectedIndex = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_viewcontacts);

        findViewById(R.id.buttonSettings).setOnClickListener(new OnClickListener() {
            public void onClick( View v ) {
                ViewContactsActivity.this.startActivity(new Intent(ViewContactsActivity.this, SettingsActivity.class));
            }
        });
        listContacts = (ListView) findViewById(R.id.listContacts);

        listMessages = (ListView) findViewById(R.id.listViewpopup);
        listMessages.setBackgroundColor(Color.WHITE);


        layoutNonPaid = (LinearLayout) findViewById(R.id.layoutNonPaid);
        textVisit = (TextView) findViewById(R.id.textVisit);
        String text = getString(R.string.to_manage_settings);
        // Html.fromHtml lets markup inside the string resource show as styled text instead of
        // literal tags.
        textVisit.setText(Html.fromHtml(text));

        user = SettingsUtil.getUser(this);

        // Exactly one of the contact list and the non-paid notice is visible after this block.
        if (user.isPaid()) { // paid user

            layoutNonPaid.setVisibility(View.GONE);
            listContacts.setVisibility(View.VISIBLE);

        } else { // unpaid user

            listContacts.setVisibility(View.GONE);
            layoutNonPaid.setVisibility(View.VISIBLE);

        }
        listMessages.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                listMessages.setVisibility(ListView.INVISIBLE);

                // send the chosen message to the selected prospect via SMS
                ProspectData data = adapter.getItem(selectedIndex);
                // The mms-sms type and the address and sms_body extras pass the prospect's number
                // and the chosen body to the messaging app. This relies on the contacts adapter
                // having been set by getProspects and on msgBody, which setMessageAdapter fills
                // together with this list's adapter.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", data.phone);
                sendIntent.putExtra("sms_body", msgBody[position]);
                startActivity(sendIntent);

            }
        });

        listContacts.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                listMessages.setVisibility(ListView.INVISIBLE);

                Intent intent = new Intent(ViewContactsActivity.this, EditProspectActivity.class);
                // The prospect goes to the edit screen through a static setter, not intent extras,
                // so it must be set before startActivity.
                EditProspectActivity.setProspect(adapter.getItem(position));
                startActivity(intent);

            }
        });

    }

    /**
     * Runs after onCreate and again on every return to the screen, so both lists reload each time.
     * Unpaid users trigger no fetch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        user = SettingsUtil.getUser(this);

        if (user.isPaid()) {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when there is no network at all, hence the null
            // check before asking about its state.
            boolean isConnected = activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting();

            if (!isConnected) {
                // When offline no task starts, so whatever adapters were bound earlier stay on
                // screen.
                Toast.makeText(getApplicationContext(), "Connection is not available.", Toast.LENGTH_LONG).show();
            } else {

                // The two tasks run independently and may finish in either order; each binds only
                // its own list.
                getProspects();
                getMessages();
            }
        }

    }

    private void getProspects() {

        AsyncTask<String, Void, List<ProspectData>> task = new AsyncTask<String, Void, List<ProspectData>>() {

            ProgressDialog progressDialog;
            private String error = "";

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(ViewContactsActivity.this);
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Getting contacts...");
                progressDialog.show();
            }

            @Override
            protected void onPostExecute( List<ProspectData> result ) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A null result means parsing threw, and the toast shows that exception's message.
                if (result == null) {
                    Toast.makeText(ViewContactsActivity.this, error,
                            Toast.LENGTH_LONG).show();
                    // fall back to the last successfully loaded prospects
                    result = prospectData;
                }

                // If no earlier fetch succeeded either, nothing is bound and the list keeps its
                // previous adapter, if any.
                if (result == null) {
                    return;
                }

                // newest prospects first
                Collections.sort(result,
                        new Comparator<ProspectData>() {
                            public int compare( ProspectData object1,
                                    ProspectData object2 ) {
                                // Descending, case-insensitive string comparison of date_created.
                                // It gives newest-first only if the format sorts lexically in time
                                // order, as fixed-width year-month-day strings do. A null
                                // date_created throws NullPointerException here.
                                return object2.date_created
                                        .compareToIgnoreCase(object1.date_created);
                            }
                        });

                // generate list
                adapter = new ContactsListAdapter(ViewContactsActivity.this,
                        result);

                // The adapter field is replaced on every load, and both click listeners read the
                // field, so they always use the latest list.
                listContacts.setAdapter(adapter);

            }

            @Override
            protected List<ProspectData> doInBackground( String... params ) {
                List<ProspectData> contacts = null;
                // The URL comes from a format resource filled with the API base URL and the user
                // id passed as params[0].
                String url = getString(R.string.prospect_get_url, getString(R.string.api_url), params[0]);
                UserData user = SettingsUtil.getUser(ViewContactsActivity.this);
                String response = NetworkUtil.GET(url, user);
                try {
                    // If this first parse throws, neither prospectData nor contacts is assigned,
                    // so the cached list from an earlier success stays available to the fallback.
                    prospectData = JsonUtil.prospectsFromJson(response);
                    contacts = JsonUtil.prospectsFromJson(response);
                } catch (Exception e) {
                    error = e.getMessage();
                }
                // Null on failure, which tells onPostExecute to use the fallback.
                return contacts;
            }
        };

        // start async task
        task.execute(String.valueOf(user.id));
    }

    /**
     * Unlike getProspects, this shows no progress dialog and no error toast; a failed fetch simply
     * leaves the template list as it was.
     */
    private void getMessages() {
        AsyncTask<String, Void, List<MessageData>> task = new AsyncTask<String, Void, List<MessageData>>() {

            private String error = "";

            @Override
            protected void onPostExecute( List<MessageData> result ) {
                // onPostExecute runs on the UI thread, so it can rebind the list view.
                setMessageAdapter(result);
            }

            @Override
            protected List<MessageData> doInBackground( String... params ) {
                List<MessageData> messages = null;
                // This URL takes only the API base, so execute is called with no parameters.
                String url = getString(R.string.prospect_get_message_url, getString(R.string.api_url));
                UserData user = SettingsUtil.getUser(ViewContactsActivity.this);
                String response = NetworkUtil.GET(url, user);
                try {
                    messages = JsonUtil.messagesFromJson(response);
                } catch (Exception e) {
                    error = e.getMessage();
                }
                return messages;
            }
        };

        task.execute();
    }

    private void setMessageAdapter( List<MessageData> result ) {

        // Keeps the earlier arrays and adapter when the fetch failed.
        if (result == null) {
            return;
        }

        // Sized to the result so that row i of the list, msgSubjects[i] and msgBody[i] all
        // describe the same message.
        msgSubjects = new String[result.size()];
                msgBody = new String[result.size()];

                for (int i = 0; i < result.size(); i++) {
            MessageData msgData = result.get(i);
                    msgSubjects[i] = msgData.subject;
                    msgBody[i] = msgData.body;
                }

        // This local adapter shadows the contacts adapter field, which is left untouched.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, msgSubjects);
        listMessages.setAdapter(adapter);
    }

    public void showMessages() {
        // Both item listeners set the list back to invisible when a row is tapped.
        listMessages.setVisibility(ListView.VISIBLE);
    }

}
