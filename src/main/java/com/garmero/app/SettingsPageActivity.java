/*
 * Shows the app's settings as a two-row list in the layout it shares with the notifications
 * screen. Tapping the first row swaps this screen for the groups list. Tapping the second opens a
 * logout dialog that asks for confirmation. Every action bar item, Up included, behaves like Back.
 */
package com.garmero.app;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmero.friend.MessageDialogLogout;
import com.garmero.friend.MyGroupsActivity;

/**
 * Lists "My Groups" and "Logout".
 */
public class SettingsPageActivity extends ActionBarActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// every menu item acts as back
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only this layout's listView1 is used here, filled with the two fixed rows below.
		setContentView(R.layout.activity_view_group);
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.emerald)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Settings");

		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { "My Groups", "Logout" }));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions follow the array order: 0 is "My Groups" and any other position is
				// "Logout".
				if (position == 0) {
					// MyGroupsActivity starts this page again when it is left.
					startActivity(new Intent(SettingsPageActivity.this, MyGroupsActivity.class));
					// Finishing here means leaving the groups screen does not land on a second
					// copy of Settings.
					finish();
				} else {
					new MessageDialogLogout(SettingsPageActivity.this,
							"Are you sure you want to log out?", "Logout").show();
				}
			}
		});
	}
}
