/*
 * Shows the same selectable contact list, but the OK button builds a group named "All Friends"
 * from the marked contacts and posts its name and members to the group-creation endpoint. On an OK
 * reply it stores the returned group id on the group. It then flags matching contacts as
 * registered or not and as requested, and tags them with the group name. Finally it saves the
 * contacts, adds the group to the group store, saves that store and closes. Back, up and every
 * other menu item simply call onBackPressed.
 */
package com.garmero.friend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivityNew extends ActionBarActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// Both branches call onBackPressed, so every menu item, including up, behaves like the
		// back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Add Friends");
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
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
				// Toggles the row. A marked row returns to grey with its check hidden and is
				// unmarked; an unmarked row turns white, shows the check and is marked in the
				// adapter.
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
				Intent intent = new Intent(InviteFriendActivityNew.this,
						ViewFriendsActivity.class);
				startActivity(intent);
				finish();
			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.contact_list_button_ok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// With no marked row nothing is built or sent, and a toast asks for a selection.
				if (adapter.marked.size() != 0) {
					// The group is built locally before the request and its id comes only from the
					// reply. It is assigned once, so the anonymous handler below can read it and
					// set its id.
					GroupDetails group;
					group = new GroupDetails("All Friends");
					for (int i : adapter.marked) {
						ContactDetails cd = ContactAdapter.userContacts.get(i);
						group.members.add(cd.phoneno);
					}
					// The group store is initialised here, ahead of the get and saveData calls in
					// the success handler.
					GroupAPI.init(getApplicationContext());
					
					RequestParams params = new RequestParams();
					AsyncHttpClient mycl = new AsyncHttpClient();
					SessionManager sUsername = new SessionManager(
							getBaseContext());
					params.put("username", sUsername.getUserSession());

					// Add group details (name and member) to the parameters
					params.put("groupname", group.name);
					// Members are joined in marked order with a trailing separator, so numbers A
					// and B become "A;B;".
					String s = "";
					for (String st : group.members) {
						s += st + ";";
					}
					params.put("groupmembers", s);

					// The api address
					String url = Constants.BASE_URL + "offers/create_group/";
					// Making request to the url
					mycl.post(url, params, new JsonHttpResponseHandler() {
						// Each request gets its own dialog, created in onStart and dismissed on
						// every response path below.
						ProgressDialog progressDiaglog;

						@Override
						public void onStart() {
							super.onStart();
							progressDiaglog = new ProgressDialog(
									InviteFriendActivityNew.this);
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

							Toast.makeText(InviteFriendActivityNew.this,
									"It seems like that there is no internet connectivity.",
									Toast.LENGTH_LONG).show();
							super.onFailure(statusCode, headers, responseBody,
									error);
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// Local data changes only for HTTP 200 with "status" equal to "OK". A
							// missing key, including the "notregistered" and "group_id" keys read
							// below, throws JSONException and shows a failure toast.
							if (statusCode == 200) {
								try {
									String result = response.getString("status");
									if (result.equals("OK")) {

										JSONArray notRegistered = response
												.getJSONArray("notregistered");

										JSONArray registered = response
												.getJSONArray("registered");
										String group_id = response
												.getString("group_id");
										group.id = group_id;
										Vector<ContactDetails> cont = new ContactAPI(
												getBaseContext()).get();
										// The not-registered pass runs before the registered pass,
										// so a number listed in both replies ends up registered.
										// Every stored contact with a matching number is tagged
										// with the group name.
										for (int i = 0; i < notRegistered.length(); i++) {
											String st = notRegistered.getString(i);
											for (ContactDetails cc : cont) {
												if (cc.phoneno.equals(st)) {
													cc.regisetered = false;
													cc.requestSent = true;
													cc.groupName = group.name;
												}
											}
										}
										for (int i = 0; i < registered.length(); i++) {
											String st = registered.getString(i);
											for (ContactDetails cc : cont) {
												if (cc.phoneno.equals(st)) {
													cc.regisetered = true;
													cc.requestSent = true;
													cc.groupName = group.name;
												}
											}
										}
										// Contacts are saved before the group is added and saved.
										// The dialog is then dismissed and the activity finishes,
										// going back to the previous screen without starting a new
										// one.
										ContactAPI.saveData();
										GroupAPI.get(InviteFriendActivityNew.this).add(
												group);
										GroupAPI.saveData();
										progressDiaglog.dismiss();
										finish();
									} else {
										// A status other than "OK" only closes the dialog, with no
										// message, and the screen stays open for another try.
										progressDiaglog.dismiss();
									}
								} catch (JSONException e) {
									progressDiaglog.dismiss();
									Toast.makeText(
											InviteFriendActivityNew.this,
											"Oh Snap! Request Failed",
											Toast.LENGTH_LONG).show();
								}
							} else {
								progressDiaglog.dismiss();
								Toast.makeText(InviteFriendActivityNew.this,
										"Oh Snap! Request Failed.",
										Toast.LENGTH_LONG).show();
							}
						}
					});
				} else
					Toast.makeText(getBaseContext(),
							"Select at least one contact", Toast.LENGTH_LONG)
							.show();
			}
		});

	}
}
