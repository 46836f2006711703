/*
 * A screen with no layout of its own that checks a number and password with the backend. It posts
 * both to offers/signup/ behind a progress dialog the user cannot cancel. An "OK" status saves the
 * session, builds the contact, group, app-contact and rest stores for that user, and opens the
 * search page. Any other status, or a failed request, shows a toast and sends both values back to
 * the sign-up form. In every case this screen finishes.
 */
package com.garmero.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.SessionManager;
import com.garmero.database.AppContactAPI;
import com.garmero.database.ContactAPI;
import com.garmero.database.GroupAPI;
import com.garmero.database.RestAPI;
import com.garmero.search.SearchPageActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the number and password from SignupPageActivity. On "OK" it stores the session, loads the
 * user's stores and opens the search page; otherwise it goes back to the filled sign-up form.
 */
public class SignupAuthenticationActivity extends Activity {

	/** Set while the user's stores are loaded for a new session. */
	public static boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String username = getIntent().getStringExtra("username");
		final String password = getIntent().getStringExtra("password");

		AsyncHttpClient myClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		String url = Constants.BASE_URL + "offers/signup/";
		myClient.post(url, params, new JsonHttpResponseHandler() {
			// Created in onStart, which loopj calls when the request begins, so both outcome
			// callbacks can dismiss it.
			ProgressDialog progressDiaglog;

			@Override
			public void onStart() {
				super.onStart();
				progressDiaglog = new ProgressDialog(SignupAuthenticationActivity.this);
				progressDiaglog.setMessage("Please wait");
				progressDiaglog.setIndeterminate(true);
				progressDiaglog.setCancelable(false);
				progressDiaglog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDiaglog.dismiss();
				Toast.makeText(getBaseContext(),
						"Server is not reachable. Please check your internet connectivity.",
						Toast.LENGTH_LONG).show();
				backToSignup(username, password);
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				progressDiaglog.dismiss();
				// This stays null when the reply has no status string, and "OK".equals(null) is
				// false, so such a reply is treated as a refusal.
				String result = null;
				try {
					result = response.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("OK".equals(result)) {
					Context context = getApplicationContext();
					// The session is saved through the application context, so it does not depend
					// on this short-lived activity.
					new SessionManager(context).createUserSession(username);
					// The four stores are built in this fixed order between the two flag writes,
					// all inside this callback on the main looper.
					refreshing = true;
					new ContactAPI(context, username);
					GroupAPI.init(context, username);
					AppContactAPI.init(context, username);
					new RestAPI(context, username);
					refreshing = false;
					startActivity(new Intent(SignupAuthenticationActivity.this, SearchPageActivity.class));
					finish();
				} else {
					// The toast shows whatever status text the server sent, such as a refusal
					// message.
					Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
					backToSignup(username, password);
				}
			}
		});
	}

	private void backToSignup(String username, String password) {
		Intent intent = new Intent(this, SignupPageActivity.class);
		intent.putExtra("lusername", username);
		intent.putExtra("lpassword", password);
		startActivity(intent);
		// Finishing after the start means Back from the form does not return to this blank screen.
		finish();
	}
}
