/*
 * Fetches the signed-in user's notifications from the backend and lists them. The request posts
 * the stored session number to offers/notifications/. On a reply with status "OK", each entry of
 * the notifications array becomes one row in the shared list layout. If the server is unreachable,
 * a toast appears and the list stays empty. Every action bar item acts as Back.
 */
package com.garmero.friend;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.R;
import com.garmero.app.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's notifications from the server.
 */
public class NotificationActivity extends ActionBarActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// every menu item acts as back
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_group);
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Notifications");

		AsyncHttpClient myClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", new SessionManager(this).getUserSession());
		String url = Constants.BASE_URL + "offers/notifications/";
		myClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getBaseContext(),
						"Server is not reachable. Please check your internet connectivity.",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					// A status other than "OK" leaves the list without an adapter and shows no
					// message; a missing status or array field ends in the catch below.
					if (response.getString("status").equals("OK")) {
						JSONArray notifications = response.getJSONArray("notifications");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < notifications.length(); i++) {
							list.add(notifications.getString(i));
						}
						ListView lv = (ListView) findViewById(R.id.listView1);
						lv.setAdapter(new ArrayAdapter<String>(NotificationActivity.this,
								android.R.layout.simple_list_item_1, list));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
