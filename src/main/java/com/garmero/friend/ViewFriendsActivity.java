package com.garmero.friend;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.contacts.ContactAdapter;

/**
 * The user's friends with their group names and, for those not on the app, an invite button.
 */
public class ViewFriendsActivity extends ActionBarActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// every menu item acts as back
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		new Fonts(this).setupLayoutTypefaces(getWindow().getDecorView().findViewById(android.R.id.content));
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Friends");

		ListView lv = (ListView) findViewById(R.id.list_view_contact);
		lv.setAdapter(createAdapter());

		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// InviteFriendActivity opens this screen again when it is done.
				startActivity(new Intent(ViewFriendsActivity.this, InviteFriendActivity.class));
				finish();
			}
		});
	}

	protected ContactAdapter createAdapter() {
		return new ContactAdapter(this, true, false, false);
	}
}
