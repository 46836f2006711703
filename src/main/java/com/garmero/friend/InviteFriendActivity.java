/*
 * Shows the device contacts in a selectable list and sends the chosen phone numbers to the server
 * as friend invitations. Tapping a row toggles its selection, which the adapter keeps by position.
 * The OK button joins the marked numbers into one string and posts it with the session username.
 * On an OK reply it flags each matching contact as registered or not, and as requested, in both
 * the contact store and the app-contact store, saves both, and returns to the friends screen. A
 * notice is shown before leaving until it has been dismissed once, which a shared preference
 * records. The refresh menu item runs a background task and then recreates the activity.
 */
package com.garmero.friend;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andraskindler.quickscroll.QuickScroll;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.R;
import com.garmero.app.SessionManager;
import com.garmero.contacts.ContactAdapter;
import com.garmero.database.AppContactAPI;
import com.garmero.database.AppContactDetails;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends ActionBarActivity {
	Handler handler;
	ProgressDialog progressDiaglog;
	protected LinearLayout linlaConnectionError;
	/**
	 * Guards against starting a second refresh task while one is running; it is cleared again in
	 * onPostExecute.
	 */
	boolean refreshing = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.invite_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			Toast.makeText(
					getBaseContext(),
					"Refresh initiated. We will let you know when it's done! B-)",
					Toast.LENGTH_LONG).show();
			// The toast appears on every tap, but a new task is started only when none is running.
			if (!refreshing) {
				refreshing = true;
				BackgroundTask task = new BackgroundTask(this);
				task.execute();
			}
			break;
		// Any other item, including the up arrow enabled in onCreate, leaves for the friends
		// screen and closes this activity.
		default:
			Intent intent = new Intent(this, ViewFriendsActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);

		handler = new Handler();
		progressDiaglog = new ProgressDialog(this);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Add Friends");
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		// The platform action bar title is found through its system identifier; if the view is not
		// found, the cast or the setTypeface call throws, and the catch keeps the default styling.
		try {
			int titleId = getResources().getIdentifier("action_bar_title",
					"id", "android");
			TextView yourTextView = (TextView) findViewById(titleId);
			yourTextView.setTypeface(typeface);
			yourTextView.setTextSize(20);
		} catch (Exception e) {
			// Ignore error, keep old action bar title
		}

		ListView lv = (ListView) findViewById(R.id.list_view_contact);

		final ContactAdapter adapter = new ContactAdapter(
				getApplicationContext());
		lv.setAdapter(adapter);
		lv.setDivider(getResources().getDrawable(R.drawable.divider));
		QuickScroll quickscroll = (QuickScroll) findViewById(R.id.quickscroll);
		quickscroll.init(3, lv, adapter, 1);
		quickscroll.setFixedSize(1);
		quickscroll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Toggles the row. A marked row goes back to the grey background with its check
				// hidden and is unmarked; an unmarked row turns white, shows the check and is
				// marked. The adapter's marked set is what the OK button reads later.
				if (adapter.isSelected(position)) {
					v.setBackgroundColor(getResources().getColor(
							R.color.grey_background));
					ImageView imageview = (ImageView) v
							.findViewById(R.id.contact_image_check);
					imageview.setVisibility(View.GONE);
					adapter.unmark(position);
				} else {
					ImageView imageview = (ImageView) v
							.findViewById(R.id.contact_image_check);
					imageview.setVisibility(View.VISIBLE);
					v.setBackgroundColor(Color.WHITE);
					adapter.mark(position);
				}
			}
		});

		ImageButton cancelButton = (ImageButton) findViewById(R.id.contact_list_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(InviteFriendActivity.this,
						ViewFriendsActivity.class);
				startActivity(intent);
				finish();
			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.contact_list_button_ok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Nothing is sent when no row is marked; a toast asks for a selection instead.
				if (adapter.marked.size() != 0) {
					RequestParams params = new RequestParams();
					AsyncHttpClient mycl = new AsyncHttpClient();
					SessionManager sUsername = new SessionManager(
							getBaseContext());
					params.put("username", sUsername.getUserSession());
					String s = "";
					// Marked positions index the shared ContactAdapter.userContacts list. If
					// positions 0 and 2 hold numbers A and B, the parameter becomes "A;B;", with a
					// trailing separator.
					for (int i : adapter.marked) {
						ContactDetails cd = ContactAdapter.userContacts.get(i);
						s += cd.phoneno + ";";
					}

					params.put("friends", s);
					String url = Constants.BASE_URL + "offers/add_friends/";
					mycl.post(url, params, new JsonHttpResponseHandler() {
						// Each request gets its own dialog, created in onStart and dismissed on
						// every response path below; it shadows the activity field of the same
						// name.
						ProgressDialog progressDiaglog;

						@Override
						public void onStart() {
							super.onStart();
							progressDiaglog = new ProgressDialog(
									InviteFriendActivity.this);
							progressDiaglog.setMessage("Please wait");
							progressDiaglog.setIndeterminate(true);
							progressDiaglog.setCancelable(false);
							progressDiaglog.show();

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							progressDiaglog.dismiss();
							Toast.makeText(InviteFriendActivity.this,
									"It seems like that there is no internet connectivity.",
									Toast.LENGTH_LONG).show();
							super.onFailure(statusCode, headers, responseBody,
									error);
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// Local data is updated only when the HTTP status is 200 and "status"
							// is "OK". Another HTTP status, or a missing key that throws
							// JSONException, shows a failure toast. A status other than "OK" only
							// closes the dialog and keeps the screen open.
							if (statusCode == 200) {
								try {
									String result = response.getString("status");
									if (result.equals("OK")) {
										progressDiaglog.dismiss();
										// getting the arrays
										JSONArray notRegistered = response
												.getJSONArray("not_registered");
										JSONArray registered = response
												.getJSONArray("registered");

										// initializing database
										Vector<ContactDetails> cont = new ContactAPI(
												getBaseContext()).get();
										for (int i = 0; i < notRegistered.length(); i++) {
											String st = notRegistered.getString(i);
											for (ContactDetails cc : cont) {
												if (cc.phoneno.equals(st)) {
													cc.regisetered = false;
													cc.requestSent = true;
												}
											}
										}

										// The app-contact store is flagged the same way, so both
										// stores agree on which numbers were invited.
										Vector<AppContactDetails> conti = new AppContactAPI(
												getBaseContext()).get();
										for (int i = 0; i < notRegistered.length(); i++) {
											String st = notRegistered.getString(i);
											for (AppContactDetails ac : conti) {
												if (ac.phoneno.equals(st)) {
													ac.regisetered = false;
													ac.requestSent = true;
												}
											}
										}

										for (int i = 0; i < registered.length(); i++) {
											String st = registered.getString(i);
											for (ContactDetails cc : cont) {
												if (cc.phoneno.equals(st)) {
													cc.regisetered = true;
													cc.requestSent = true;
												}
											}
										}
										for (int i = 0; i < registered.length(); i++) {
											String st = registered.getString(i);
											for (AppContactDetails ac : conti) {
												if (ac.phoneno.equals(st)) {
													ac.regisetered = true;
													ac.requestSent = true;
												}
											}
										}
										// Both stores are saved only after all four passes have
										// set their flags.
										ContactAPI.saveData();
										AppContactAPI.saveData();
										SharedPreferences sharedPref = PreferenceManager
												.getDefaultSharedPreferences(InviteFriendActivity.this);
										// The flag is stored as the string "false" or "true"
										// rather than a boolean; when absent it defaults to
										// "false", so the notice is shown.
										String dialogFlag = sharedPref.getString(
												"dialogFlag", "false");
										if (dialogFlag.equals("false")) {
											MessageDialogOneButton dialog = new MessageDialogOneButton(
													InviteFriendActivity.this,
													"Some of the contacts which you have added might not be using PaiseBachalo currently. You will start getting offers from such friends as soon as they join us.",
													"OK");
											// Navigation waits until the dialog is dismissed. The
											// flag is written here, so the notice appears only
											// until it has been dismissed once, across later
											// visits too.
											dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
													// editing sharedpreferences
													SharedPreferences.Editor edit = sharedPref
															.edit();
													edit.putString("dialogFlag",
															"true");
													edit.commit();
													Intent intent = new Intent(
															InviteFriendActivity.this,
															ViewFriendsActivity.class);
													startActivity(intent);
													finish();
												}
											});
											dialog.show();
										} else {
											Intent intent = new Intent(
													InviteFriendActivity.this,
													ViewFriendsActivity.class);
											startActivity(intent);
											finish();
										}
									} else {
										progressDiaglog.dismiss();
									}
								} catch (JSONException e) {
									progressDiaglog.dismiss();
									Toast.makeText(InviteFriendActivity.this,
											"Oh Snap! Request Failed.",
											Toast.LENGTH_LONG).show();
								}
							} else {
								progressDiaglog.dismiss();
								Toast.makeText(InviteFriendActivity.this,
										"Oh Snap! Request Failed.",
										Toast.LENGTH_LONG).show();
							}
						}
					});

				} else
					Toast.makeText(getBaseContext(),
							"Select at least one contact.", Toast.LENGTH_LONG)
							.show();
			}
		});

	}

	/**
	 * Calls ContactAPI's no-argument constructor off the UI thread. Then, on the UI thread, it
	 * announces completion and recreates the activity, so onCreate runs again and builds a new
	 * adapter.
	 */
	public class BackgroundTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		public BackgroundTask(InviteFriendActivity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(final Void success) {
			Toast.makeText(getBaseContext(), "Contact list has been updated.",
					Toast.LENGTH_LONG).show();
			recreate();
			refreshing = false;
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			new ContactAPI();
			refreshing = true;
			return null;
		}
	}
}
