/*
 * Lets the user delete one group kept in GroupAPI. The group's index comes in through the intent
 * and names the action bar. The delete button opens a Yes/No dialog. Only when that dialog is
 * dismissed after Yes is the group removed, and then this screen and any open group view both
 * close.
 */
package com.garmero.friend;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.garmero.app.Constants;
import com.garmero.app.R;
import com.garmero.database.GroupAPI;

/**
 * Settings of the group whose index arrives in GROUP_NUMBER: deleting it, after a Yes/No
 * confirm, also closes the group's screen.
 */
public class GroupSettingsActivity extends ActionBarActivity {
	int groupNumber;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// every menu item acts as back
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_settings);
		// Without the extra the index defaults to 0, so the first group in GroupAPI's list is
		// shown.
		groupNumber = getIntent().getIntExtra(Constants.GROUP_NUMBER, 0);
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(GroupAPI.get(this).get(groupNumber).name);

		Button deleteButton = (Button) findViewById(R.id.button1);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MessageDialog dia = new MessageDialog(GroupSettingsActivity.this,
						"Are you sure you want to delete this group?", "Yes", "No");
				dia.show();
				// The listener runs on each dismissal, whichever way the dialog closes; only when
				// isOkPressed reports true is anything deleted.
				dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (dia.isOkPressed()) {
							GroupAPI.deleteGroup(groupNumber);
							// The group's view screen is reached through a static handle that is
							// null when that screen is not open; closing it keeps it from showing
							// a deleted group.
							if (ViewGroupActivity.currentActivity != null)
								ViewGroupActivity.currentActivity.finish();
							finish();
						}
					}
				});
			}
		});
	}
}
