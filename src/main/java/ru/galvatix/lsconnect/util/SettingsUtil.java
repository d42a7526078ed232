/*
 * Keeps a default zip code and the logged-in user, stored as JSON, in the default
 * SharedPreferences. Both setters commit synchronously.
 */
package ru.galvatix.lsconnect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.galvatix.lsconnect.data.UserData;

public class SettingsUtil {

	public static final String getDefaultZip(Context context) {
		// Returns an empty string until a zip code has been saved.
		return getPrefs(context).getString("defaultzip", "");
	}
	
	public static final void setDefaultZip(Context context, String zip) {
		getPrefs(context).edit().putString("defaultzip", zip).commit();
	}
	
	private static final SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static final UserData getUser(Context context) {
		UserData userData = null;
		String json = getPrefs(context).getString("loggeduser", null);
		// A missing, empty or unparseable value yields null, and any parse exception is swallowed.
		if(json != null && !json.equals("")){
			try {
				userData = JsonUtil.userFromJson(json);
			}catch(Exception exception){
				//cannot deserialize json
			}
		}
		return userData;
	}
	
	public static final void setUser(Context context, UserData user){
		// Passing null to putString removes the key, so a later getUser returns null.
		String json = user == null ? null : JsonUtil.userToJson(user);
		getPrefs(context).edit().putString("loggeduser", json).commit();
	}
	
}
