package com.garmero.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garmero.signup.SignupPageActivity;

/**
 * The signed-in user's number, kept in SharedPreferences; null while signed out.
 */
public class SessionManager {

	private static final String PREFERENCES = "session";
	private static final String KEY_USERNAME = "username";

	private final Context context;
	private final SharedPreferences preferences;

	public SessionManager(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void createUserSession(String username) {
		preferences.edit().putString(KEY_USERNAME, username).commit();
	}

	public String getUserSession() {
		return preferences.getString(KEY_USERNAME, null);
	}

	/**
	 * Forgets the user and starts the sign-up page as a new task.
	 */
	public void logoutUser() {
		preferences.edit().clear().commit();
		Intent intent = new Intent(context, SignupPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
