/*
 * Lets the user mark contacts in a scrollable list and posts them, together with the group's
 * current members, to the server as additions to one stored group. Each row tap toggles a mark in
 * the ContactAdapter. The OK button reads those marks and appends the chosen phone numbers to the
 * group that GroupAPI holds at the index passed in the launching intent. The server's reply
 * decides the outcome: either contact flags and groups are saved and the group's view opens, or
 * the groups are read back from file to undo the additions.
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
import android.util.Log;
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

public class InviteFriendForGroupActivity extends ActionBarActivity {
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // every menu item acts as "back"
        item.getItemId();
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_invite_friends);
    	ActionBar ab = getSupportActionBar();
    	ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
    	ab.setDisplayHomeAsUpEnabled(true);
    	ab.setTitle("Add Friends");
    	
    	Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		// The action bar's title view is looked up by the platform's internal id name; if that
		// lookup or the cast fails, the exception is swallowed and the default title font stays.
		try {
			int titleId = getResources().getIdentifier("action_bar_title",
					"id", "android");
			TextView yourTextView = (TextView) findViewById(titleId);
			yourTextView.setTypeface(typeface);
			yourTextView.setTextSize(20f);
		} catch (Exception e) {
		}
    	
    	
    	
    	
    	
    	
    	ListView lv=(ListView) findViewById(R.id.list_view_contact);
    	
    	final   ContactAdapter  adapter=new ContactAdapter(getApplicationContext());
    	lv.setAdapter(adapter);
    	lv.setDivider(getResources().getDrawable(R.drawable.divider));
    	QuickScroll quickscroll=(QuickScroll) findViewById(R.id.quickscroll);
    	quickscroll.init(3, lv, adapter, 1);
    	quickscroll.setFixedSize(1);
    	quickscroll.setTextSize(TypedValue.COMPLEX_UNIT_DIP,48);
    	 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) 
			{
				// isSelected checks the adapter's marked positions, so each tap toggles the row: a
				// marked row turns grey and loses its check, and an unmarked one turns white and
				// shows it.
				if(adapter.isSelected(position))
				{
					v.setBackgroundColor(getResources().getColor(R.color.grey_background));
		   			ImageView radiobutton=(ImageView)v.findViewById(R.id.contact_image_check);
	    			// The check mark and the adapter's marked set are updated together so they stay
	    			// in step.
	    			radiobutton.setVisibility(View.GONE);
					adapter.unmark(position);
				}
				else
				{
					ImageView radiobutton=(ImageView)v.findViewById(R.id.contact_image_check);
					radiobutton.setVisibility(View.VISIBLE);
					v.setBackgroundColor(Color.WHITE);
					adapter.mark(position);
				}
			}
    	});
    	ImageButton cancelButton=(ImageButton)findViewById(R.id.contact_list_button_cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				InviteFriendForGroupActivity.this.finish();
			}
		});
	    	ImageButton button=(ImageButton)findViewById(R.id.contact_list_button_ok);
	    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// No request is made when nothing is marked; the else branch only shows a toast.
				if(adapter.marked.size() !=0)
				{
			    	Intent parentIntent=getIntent();
			    	// The launching intent must carry GROUP_NUMBER as an extra; it is used as an
			    	// index into the list returned by GroupAPI.get.
			    	final int groupNo=parentIntent.getExtras().getInt(Constants.GROUP_NUMBER);
			    	final GroupDetails group=GroupAPI.get(InviteFriendForGroupActivity.this).get(groupNo);
			    	// group.members is changed in place here, before the request is made; a failed
			    	// request reads the groups back from their file.
			    	for(int i:adapter.marked)
			    	{
			    		// Marked values are list positions, so they index the static
			    		// ContactAdapter.userContacts and rely on that list keeping the order it
			    		// had when the rows were tapped.
			    		ContactDetails cd=ContactAdapter.userContacts.get(i);
			    		group.members.add(cd.phoneno);
			    	}
			    	RequestParams params = new RequestParams();
					AsyncHttpClient mycl=new AsyncHttpClient();
					params.put("group_id", group.id);
					Log.i("com.qanru.app", ""+group.id);
					// Joins every member, old and new, with ';' and no trailing separator; for
					// example, members [A, B, C] give "A;B;C".
					String s="";
					for(String st:group.members)
					{
						if(s.equalsIgnoreCase(""))
						{
							s=st;
						}
						else
							s=s+";"+st;
					}
					
					Log.i("com.qanru.app", "memebers "+s);
					
					params.put("members",s);
					
					String url = Constants.BASE_URL+"offers/add_members_to_group/";
					// The callbacks run after onClick returns; onStart shows a non-cancelable
					// progress dialog, and every outcome branch below dismisses it.
					mycl.post(url, params, new JsonHttpResponseHandler()
					{

						// Created in onStart and read by the later callbacks, which rely on
						// onStart having run first.
						ProgressDialog progressDiaglog;
						public void onStart()
				        {
							super.onStart();
				        	progressDiaglog = new ProgressDialog(InviteFriendForGroupActivity.this);
				            progressDiaglog.setMessage("Please wait");
				            progressDiaglog.setIndeterminate(true);
				            progressDiaglog.setCancelable(false);
				            progressDiaglog.show();
				        }
				        
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) 
						{
							progressDiaglog.dismiss();
							dropUnsavedMembers();
							Toast.makeText(InviteFriendForGroupActivity.this,"It seems like that there is no internet connectivity.",Toast.LENGTH_LONG).show();
							Log.i("GroupAddFriend", "Http request failed "+arg0+" header:"+arg1);
							super.onFailure(arg0, arg1, arg2, arg3);
						}
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// A success callback with a status other than 200 is handled like a
							// failure, so the groups are reloaded from file.
							if(statusCode!=200)
							{
								 progressDiaglog.dismiss();
								 dropUnsavedMembers();
								 Toast.makeText(InviteFriendForGroupActivity.this,"Oh Snap! Request Failed",Toast.LENGTH_LONG).show();
							}
							else
							{
								try
								{
									// Only a status of exactly "OK" commits the change; any other
									// status dismisses the dialog and reloads the groups without
									// showing a message.
									if(response.getString("status").equals("OK"))
									{
										
										
										// Both arrays hold phone numbers; every stored contact
										// whose number matches is flagged as sent for this group,
										// and regisetered records which array it came from. A
										// missing key throws JSONException, which is caught below.
										JSONArray notRegistered =response.getJSONArray("notregistered");
										JSONArray registered=response.getJSONArray("registered");
										String st;
										ContactAPI cAPI=new ContactAPI(getBaseContext());
										Vector<ContactDetails> cont= cAPI.get();
										for(int i=0;i<notRegistered.length();i++)
										{
											st=notRegistered.getString(i);
											for(ContactDetails cc:cont)
											{
												if(cc.phoneno.equals(st))
												{
													cc.regisetered=false;
													cc.requestSent=true;
													cc.groupName=group.name;
												}
											}
										}
										for(int i=0;i<registered.length();i++)
										{
											st=registered.getString(i);
											for(ContactDetails cc:cont)
											{
												if(cc.phoneno.equals(st))
												{
													cc.regisetered=true;
													cc.requestSent=true;
													cc.groupName=group.name;
												}
											}
										}
										// Only this path writes out the contact flags and the
										// members added to the group earlier in onClick; every
										// other path reloads the groups instead.
										ContactAPI.saveData();
										GroupAPI.saveData();
										
										progressDiaglog.dismiss();
										
										// Opens the group's view with the same index that was read
										// from the launching intent, then closes this screen.
										Intent intent=new Intent(InviteFriendForGroupActivity.this,ViewGroupActivity.class);
										intent.putExtra(Constants.GROUP_NUMBER, groupNo);
										startActivity(intent);
										finish();
										finish();
								}
									else
									{
									progressDiaglog.dismiss();
									dropUnsavedMembers();
									}
								}
								catch (JSONException e) {
									progressDiaglog.dismiss();
									dropUnsavedMembers();
									Toast.makeText(InviteFriendForGroupActivity.this,"Oh Snap! Request Failed",Toast.LENGTH_LONG).show();
								}
							}
						}
						
					});
				}
				else
				{
					Toast.makeText(InviteFriendForGroupActivity.this.getBaseContext(), "Select at least one contact", Toast.LENGTH_LONG).show();
					Log.i("GroupAddFriend", "nothing is marked");
				}
			
			}
		});
    }

	/** Reads the groups back from their file, dropping members that weren't saved. */
	private void dropUnsavedMembers() {
		GroupAPI.init(getApplicationContext(), new SessionManager(this).getUserSession());
	}
}
