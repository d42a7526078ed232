/*
 * Shows and edits the stored user's settings: a default zip code plus the e-service name and the
 * training partner's name and email held in the stored UserData. onCreate fills the fields from
 * SettingsUtil, and the save button writes them back through SettingsUtil before closing. Sign-out
 * clears the stored user and restarts at the login screen in a fresh task. Without a stored user
 * the screen closes at once.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.SettingsUtil;
import ru.galvatix.lsconnect.util.UIUtil;

public class SettingsActivity extends Activity {
	EditText editDefaultZip;
	EditText textEServiceName;
	EditText textTrainingPartnerName;
	EditText textTrainingPartnerEmail;
	TextView textSettingsTitle;
	TextView textVisit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		textVisit = (TextView) findViewById(R.id.textVisit);
		
		textSettingsTitle = (TextView) findViewById(R.id.textSettingsTitle);

		// Both checks run before any view is filled, so a missing user or a layout without the
		// title view ends the screen instead of failing on a null below.
		if (SettingsUtil.getUser(this) == null || textSettingsTitle == null)
			finish();
		else {
			// The stored user's first name heads the screen, e.g. "Ann" gives "Ann's SETTINGS".
			textSettingsTitle.setText(new StringBuilder().append(SettingsUtil.getUser(this).firstname)
					.append("'s SETTINGS").toString());
					
			String text = getString(R.string.to_manage_settings);
			
			// The resource text is parsed as HTML so its markup shows as formatting.
			textVisit.setText(Html.fromHtml(text));
															
			editDefaultZip = (EditText) findViewById(R.id.editDefaultZip);
			editDefaultZip.setText(SettingsUtil.getDefaultZip(this));
			
			UserData userData = SettingsUtil.getUser(this);
			
			textEServiceName = (EditText) findViewById(R.id.editEServiceName);
			textEServiceName.setText(userData.eservice_name);
			
			textTrainingPartnerName = (EditText) findViewById(R.id.editTraningPartnerName);
			textTrainingPartnerName.setText(userData.trainer_name);
			
			textTrainingPartnerEmail = (EditText) findViewById(R.id.editTraningPartnerEmail);
			textTrainingPartnerEmail.setText(userData.trainer_email);
			
			findViewById(R.id.buttonSaveSettings).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty zip is accepted and saved as empty; a non-empty one needs at least
					// five characters, so "123" shows the warning and nothing is saved, while
					// "12345" passes.
					if (editDefaultZip.getText().toString().length() > 0 &&
						editDefaultZip.getText().toString().length() < 5)
						Toast.makeText(SettingsActivity.this, "Zip code should be at least 5 digits length!", Toast.LENGTH_LONG).show();
					else {
						// The user is read again from settings, so only these three fields change
						// on the stored record before it is written back.
						UserData userData = SettingsUtil.getUser(SettingsActivity.this);
						userData.eservice_name = textEServiceName.getText().toString();
						userData.trainer_name = textTrainingPartnerName.getText().toString();
						userData.trainer_email = textTrainingPartnerEmail.getText().toString();
						SettingsUtil.setUser(SettingsActivity.this, userData);
						
						SettingsUtil.setDefaultZip(SettingsActivity.this, editDefaultZip.getText().toString());
						UIUtil.hideKeyboard(SettingsActivity.this, v);
						SettingsActivity.this.finish();
					}
				}
			});
			
			findViewById(R.id.textBack).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.this.finish();
				}
			});
			
			findViewById(R.id.buttonSignOut).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With the stored user cleared, the user-null checks in onCreate of this and
					// the tab screen close them.
					SettingsUtil.setUser(SettingsActivity.this, null);
					
					Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
					// NEW_TASK together with CLEAR_TASK drops every activity of the old task, so
					// Back cannot return to signed-in screens.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			});
		}
	}

}
