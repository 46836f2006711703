package com.garmero.app;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.garmero.AppTestBase;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;
import com.garmero.friend.InviteFriendActivity;
import com.garmero.friend.MyGroupsActivity;
import com.garmero.search.SearchPageActivity;
import com.garmero.signup.SignupPageActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsPageTest extends AppTestBase {

	@Test
	public void myGroupsListsTheGroupsAndInvites() {
		signIn(ME);
		// Groups go into GroupAPI's list and are saved, so the groups screen is expected to show
		// them in the order they were added.
		GroupAPI.get(app).add(new GroupDetails("Trip"));
		GroupAPI.get(app).add(new GroupDetails("Office"));
		GroupAPI.saveData();

		SettingsPageActivity settings = launch(SettingsPageActivity.class);
		ListView options = (ListView) settings.findViewById(R.id.listView1);
		// A click with a null view at position 0 is enough, since the listener reads only the
		// position; row 0 is "My Groups".
		options.performItemClick(null, 0, 0);
		Intent myGroups = nextStarted();
		assertEquals(MyGroupsActivity.class.getName(), myGroups.getComponent().getClassName());

		MyGroupsActivity groups = launch(MyGroupsActivity.class, myGroups);
		ListView list = (ListView) groups.findViewById(R.id.list_view_contact);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Trip", list.getAdapter().getItem(0));
		assertEquals("Office", list.getAdapter().getItem(1));

		groups.findViewById(R.id.button1).performClick();
		assertEquals(InviteFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(groups.isFinishing());

		// Up is sent as the android.R.id.home item to a freshly launched groups screen, whose
		// start is not queued, so the next queued start can only come from Up.
		launch(MyGroupsActivity.class).onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(SettingsPageActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull("Up opens Settings once", nextStarted());
	}

	@Test
	public void logsOutAfterTheQuestion() {
		signIn(ME);
		// The search page is launched first so its static handle points at a live page that the
		// logout can finish.
		SearchPageActivity searchPage = launch(SearchPageActivity.class);
		SettingsPageActivity settings = launch(SettingsPageActivity.class);
		((ListView) settings.findViewById(R.id.listView1)).performItemClick(null, 1, 1);

		Dialog question = ShadowDialog.getLatestDialog();
		// Clicking the dialog's button1 confirms the question, which should clear the session,
		// start sign-up and close the dialog.
		question.findViewById(R.id.button1).performClick();

		assertNull(new SessionManager(app).getUserSession());
		assertEquals(SignupPageActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(searchPage.isFinishing());
		assertTrue(!question.isShowing());
	}
}
