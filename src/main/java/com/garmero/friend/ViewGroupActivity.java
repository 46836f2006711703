/*
 * Shows one saved group's members in a list, with options to open the group's settings, invite
 * friends into it, or remove a member through a long-press context menu. onCreate reads the group
 * index from the "group_number" extra, looks the group up in GroupAPI, titles the action bar with
 * its name and wraps its member list in a ContactAdapter. A removal is confirmed in a
 * MessageDialog and then handled by removeMemberFromGroup, which edits the in-memory stores, posts
 * to the server, and then either saves the stores or reloads them from their files. The static
 * currentActivity points at the live instance until that instance is destroyed.
 */
package com.garmero.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.app.SessionManager;
import com.garmero.contacts.ContactAdapter;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupActivity extends ActionBarActivity{
	/**
	 * Position of the group in GroupAPI's list, not its server id; group.id is what gets posted.
	 */
	int groupNumber;
	GroupDetails groupDetails;
	ListView lv;
	ContactAdapter adaptor;
	
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this instance.
	 */
	public static Activity currentActivity;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every item, handled or not, is also passed to the superclass after the switch.
	    switch (item.getItemId())
	    {
	        case R.id.menu_setting:
	        	Intent settingIntent = new Intent(this, GroupSettingsActivity.class);
	        	settingIntent.putExtra(Constants.GROUP_NUMBER, groupNumber);
	        	startActivity(settingIntent);
	        	break;
	        case R.id.add:
	        	Intent addIntent = new Intent(this, InviteFriendForGroupActivity.class);
	        	addIntent.putExtra(Constants.GROUP_NUMBER, groupNumber);
	        	startActivity(addIntent);
	        	// Finishing here drops this screen from the back stack, so backing out of the
	        	// invite screen does not return to it.
	        	finish();
	         	break;
	        case R.id.homeAsUp:
	        	onBackPressed();
	        	break;
	        // Any unmatched item also acts as back.
	        default:
	        	onBackPressed();
	    }
	    return super.onOptionsItemSelected(item);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		groupNumber = savedInstanceState.getInt("groupNumber");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("groupNumber", groupNumber);
	}

	/**
	 * groupDetails must be set before this is called, because the title is taken from its name.
	 */
	public void initActionBar()
	{
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setIcon(R.drawable.garmero_icon);

		ab.setHomeButtonEnabled(true);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    // Set txt_Title font
	    try
	    {
	      // The platform title view is found through the "action_bar_title" identifier; if it is
	      // absent, findViewById returns null, the call below throws, and the empty catch leaves
	      // the default font.
	      int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	      TextView yourTextView = (TextView) findViewById(titleId);
	      yourTextView.setTypeface(typeface);
	      yourTextView.setTextSize(20);
	    }
	    catch (Exception e) {
	    }		
		ab.setTitle(groupDetails.name);

		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_group);
		currentActivity = this;
		
		Intent _intent = getIntent();
		try {
			// Without extras the exception is swallowed and groupNumber stays 0, so the first
			// group is shown.
			groupNumber = _intent.getExtras().getInt("group_number");
		}
		catch (Exception e) {
			
		}
		// Index lookup; the steps below depend on it, since initActionBar and the adapter both
		// read groupDetails.
		groupDetails = GroupAPI.get(getApplicationContext()).get(groupNumber);
		initActionBar();
		
		createUI();
		Log.i("ViewGroup", "Inside");
		lv = (ListView) findViewById(R.id.listView1);
		adaptor = new ContactAdapter(getBaseContext(), groupDetails.members);
		lv.setAdapter(adaptor);
		registerForContextMenu(lv);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_menu, menu);
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Kept final so the dismiss listener can still use the pressed row's position after this
	    // method has returned.
	    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) 
	    {
	        case R.id.delete:
	        	final MessageDialog dia = new MessageDialog(this, "Respective Sir/Ma'am - Are you sure you want to delete this contact?", "Yes", "No");
	        	dia.show();
	        	dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dialog is dismissed on either answer; the member is removed only
						// when the OK button closed it.
						if(dia.isOkPressed())
						{
							removeMemberFromGroup(info.position);
						}						
					}
				});
	        	
	            // Returns at once; the removal itself happens later, after the dialog and the
	            // network call.
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	/**
	 * Edits the contact and group in memory first, posts the new member list, and saves both
	 * stores only when the server answers status "OK"; otherwise both are read back from their
	 * files.
	 */
	private void removeMemberFromGroup(final int position)
	{
		ContactAPI cp = new ContactAPI(this);
		Vector<ContactDetails> contacts = cp.get();
		// The adapter's item is a display name, matched case-insensitively against every stored
		// contact; each match is edited, and the last match supplies the phone number.
		String contactname = (String) adaptor.getItem(position);
		String contactNo = "";
		for(ContactDetails cd: contacts)
		{
			if(cd.name != null && cd.name.equalsIgnoreCase(contactname))
			{
				cd.groupName = null;
				cd.requestSent = true;
				contactNo = cd.phoneno;
			}
		}
		GroupDetails group = GroupAPI.get(this).get(groupNumber);
		// Members are stored as phone numbers; if no contact matched, contactNo stays "" and the
		// list is unchanged.
		group.members.remove(contactNo);
		
		RequestParams params = new RequestParams();
		AsyncHttpClient mycl = new AsyncHttpClient();
		params.put("group_id", group.id);
		Log.i("com.qanru.app", "" + group.id);
		
		// Joins the remaining members with ";", e.g. ["111","222"] becomes "111;222"; an empty
		// group sends "".
		String s = "";
		for(String st: group.members)
		{
			if(s.equalsIgnoreCase(""))
			{
				s = st;
				continue;
			}
			
			s = s + ";" + st;
		}
		params.put("members", s);
		Log.i("com.qanru.app", "memebers " + s );
		
		String url = Constants.BASE_URL + "offers/delete_members_from_group/";
		mycl.post(url, params, new JsonHttpResponseHandler() 
		{	
			ProgressDialog progressDiaglog;
			
			@Override
			public void onStart(){
				super.onStart();
				// Non-cancellable, so the user cannot act until a callback dismisses it; every
				// exit path below calls dismiss.
				progressDiaglog = new ProgressDialog(ViewGroupActivity.this);
				progressDiaglog.setMessage("Please wait");
				progressDiaglog.setIndeterminate(true);
				progressDiaglog.setCancelable(false);
				progressDiaglog.show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				progressDiaglog.dismiss();
				dropUnsavedRemoval();
				Toast.makeText(ViewGroupActivity.this, "It seems like that there is no internet connectivity.", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseBody, error);
			}
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// On a non-200 code, a non-"OK" status or bad JSON, nothing is saved, the row stays
				// and the in-memory edits above are dropped.
				if(statusCode != 200)
				{
					progressDiaglog.dismiss();
					dropUnsavedRemoval();
					Toast.makeText(ViewGroupActivity.this, "Oh Snap! Request Failed.", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					String status = response.getString("status");
					if(!status.equals("OK"))
					{
						progressDiaglog.dismiss();
						dropUnsavedRemoval();
						return;
					}
					
					ContactAPI.saveData();
					GroupAPI.saveData();
					progressDiaglog.dismiss();										
					// position was captured at long-press time and is used to drop the row only
					// after both stores are saved.
					adaptor.remove(position);												//list changes
					adaptor.notifyDataSetChanged();
				} catch (JSONException e) {
					progressDiaglog.dismiss();
					dropUnsavedRemoval();
				}
			}
		});
	}

	/** Reads contacts and groups back from their files, dropping a removal that wasn't saved. */
	private void dropUnsavedRemoval() {
		String user = new SessionManager(this).getUserSession();
		new ContactAPI(getApplicationContext(), user);
		GroupAPI.init(getApplicationContext(), user);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check stops an older instance that is destroyed late from clearing a newer
		// instance's reference.
		if (currentActivity == this)
			currentActivity = null;
	}
	
	private void createUI() 
	{
		Fonts fonts = new Fonts(getBaseContext());
		// Fonts are applied to the whole content view, so every text view in the layout gets the
		// app typefaces.
		View parentlayout = getWindow().getDecorView().findViewById(android.R.id.content);		
		fonts.setupLayoutTypefaces(parentlayout);
	}
}
