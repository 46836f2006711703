/*
 * Lists the names of the stored groups and offers a button that opens the invite-friend screen and
 * closes this one. Group names are read from GroupAPI once, in onCreate, so the list shows the
 * groups as they were when the screen opened. Leaving through back or through any action-bar item
 * lands on a newly started settings page.
 */
package com.garmero.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.app.SettingsPageActivity;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;

import java.util.ArrayList;
import java.util.List;

public class MyGroupsActivity extends ActionBarActivity 
{
	Context mContext;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// every menu item returns to the settings page
		item.getItemId();
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		// Both setup steps look up views in the inflated layout, so they must run after
		// setContentView.
		initActionBar();
		createUI();
		ListView lv = (ListView) findViewById(R.id.list_view_contact);
		List<String> groups=new ArrayList<String>();
		// Names are added in GroupAPI's order, so a row's position matches that group's index in
		// the list.
		for(GroupDetails group:GroupAPI.get(mContext))
		{
			groups.add(group.name);
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groups);
		lv.setAdapter(arrayAdapter);
		
		Button inviteButton=(Button) findViewById(R.id.button1);
	    	inviteButton.setOnClickListener(new Button.OnClickListener() 
	    	{
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(MyGroupsActivity.this,InviteFriendActivity.class);
					startActivity(intent);
					// Finishing here keeps this list from staying beneath the invite screen.
					MyGroupsActivity.this.finish();
				}
			});
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this activity; the settings page is then started
		// explicitly, so back lands there whatever screen was underneath.
		super.onBackPressed();
		startActivity(new Intent(this, SettingsPageActivity.class));
		finish();
	}

	private void createUI() {
		Fonts fonts = new Fonts(getBaseContext());
		// Typefaces are applied from the content root of the inflated layout.
		fonts.setupLayoutTypefaces(getWindow().getDecorView().findViewById(
				android.R.id.content));
	}

	void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.emerald)));
		ab.setIcon(R.drawable.garmero_icon);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("My Groups");
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		// The title view is found by the platform's internal id name; any failure here is
		// swallowed and the default title font stays.
		try {
			int titleId = getResources().getIdentifier("action_bar_title",
					"id", "android");
			TextView yourTextView = (TextView) findViewById(titleId);
			yourTextView.setTypeface(typeface);
			yourTextView.setTextSize(18f);
		} catch (Exception e) {
		}
	}
}
