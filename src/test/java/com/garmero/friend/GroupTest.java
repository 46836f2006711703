/*
 * Tests the group flows end to end: creating a group from picked contacts, removing and adding
 * members from ViewGroupActivity, and deleting a group from its settings screen or through
 * GroupAPI.deleteGroup. Each test checks backend.groups, the group list GroupAPI holds, and each
 * contact's groupName, and checks the saved files again after reloadStores. seedGroup creates a
 * group on the backend and stores it locally, so ViewGroupActivity opened with group_number 0
 * shows that group. For the yes/no prompts, button1 confirms and button2 declines. The failure
 * tests stop the backend and wait for NO_NET.
 */
package com.garmero.friend;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garmero.app.Constants;
import com.garmero.app.R;
import com.garmero.cards.UiTestBase;
import com.garmero.database.ContactAPI;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends UiTestBase {

	/**
	 * The toast shown whenever a group request cannot reach the backend.
	 */
	private static final String NO_NET = "It seems like that there is no internet connectivity.";

	private static Set<String> set(String... numbers) {
		return new HashSet<>(Arrays.asList(numbers));
	}

	/** A group made on the backend (offers/create_group/) and stored on the phone with its members. */
	private GroupDetails seedGroup(String name, String... members) throws Exception {
		// This posts a form body in which the name is not URL-encoded, so group names must be
		// URL-safe, as "Trip" and "Work" are. The members are joined with ";" and then encoded.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + "offers/create_group/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("username=" + URLEncoder.encode(ME, "UTF-8") + "&groupname=" + name + "&groupmembers="
					+ URLEncoder.encode(String.join(";", members), "UTF-8")).getBytes("UTF-8"));
		}
		GroupDetails g = new GroupDetails(name);
		// The id comes from the backend's JSON reply, so assertions can look the group up in
		// backend.groups by g.id.
		g.id = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("group_id");
		g.members.addAll(Arrays.asList(members));
		// The group is added and saved, then each member's contact is given the group name and
		// saved, so the phone's stored data agrees with the backend.
		GroupAPI.get(app).add(g);
		GroupAPI.saveData();
		for (String m : members)
			contact(m).groupName = name;
		ContactAPI.saveData();
		return g;
	}

	private ViewGroupActivity viewGroup() {
		// Index 0 is the first stored group, which is the only group in every test that uses this
		// helper.
		return launch(ViewGroupActivity.class, new Intent(app, ViewGroupActivity.class).putExtra("group_number", 0));
	}

	private static ListView members(ViewGroupActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		shadowOf(lv).populateItems();
		return lv;
	}

	/** Picks "delete" in a member row's context menu; returns the Yes/No question. */
	private static MessageDialog askToRemove(ViewGroupActivity a, int position) {
		// The menu info carries position as the chosen row. RoboMenuItem's getMenuInfo is
		// overridden because onContextItemSelected gets the row only through it.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		a.onContextItemSelected(new RoboMenuItem(R.id.delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		// The latest dialog is the question that the delete request raised.
		return (MessageDialog) ShadowDialog.getLatestDialog();
	}

	private static void idle() {
		// Running the main looper's pending tasks lets a declined prompt finish before the test
		// checks that nothing changed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createsAGroupFromPickedContacts() throws Exception {
		// ASHA has a backend password and CHITRA has none, and the saved contacts later show that
		// ASHA is registered and CHITRA is not.
		backend.passwords.put(ASHA, "pw");
		InviteFriendActivityNew a = pickContacts(launch(InviteFriendActivityNew.class), ASHA, CHITRA);
		waitUntil(a::isFinishing);
		// "1" is the id the backend gives this test's only group.
		assertEquals(set(ASHA, CHITRA), backend.groups.get("1"));
		reloadStores();
		assertEquals(1, GroupAPI.get(app).size());
		GroupDetails g = GroupAPI.get(app).get(0);
		assertEquals("All Friends", g.name);
		assertEquals("1", g.id);
		assertEquals(set(ASHA, CHITRA), g.members);
		assertEquals("All Friends", contact(ASHA).groupName);
		assertTrue(contact(ASHA).regisetered);
		assertEquals("All Friends", contact(CHITRA).groupName);
		assertFalse(contact(CHITRA).regisetered);
		assertNull(contact(BALA).groupName);
	}

	@Test
	public void createGroupWithNoContactAsksForOne() throws Exception {
		// OK is tapped with no contact picked.
		pickContacts(launch(InviteFriendActivityNew.class));
		assertEquals("Select at least one contact", latestToast());
		assertTrue(GroupAPI.get(app).isEmpty());
	}

	@Test
	public void createGroupWithBackendDownStoresNone() throws Exception {
		backend.stop();
		pickContacts(launch(InviteFriendActivityNew.class), ASHA);
		awaitToast(NO_NET);
		reloadStores();
		assertTrue(GroupAPI.get(app).isEmpty());
		assertNull(contact(ASHA).groupName);
	}

	@Test
	public void removesAMemberOnlyAfterYes() throws Exception {
		GroupDetails g = seedGroup("Trip", ASHA, CHITRA);
		ViewGroupActivity a = viewGroup();
		ListView lv = members(a);
		assertEquals(2, lv.getChildCount());
		assertEquals("Asha Rao", text(lv.getChildAt(0), R.id.contact_name));

		// button2 declines, so both members must remain.
		askToRemove(a, 0).button2.performClick();
		idle();
		assertEquals(set(ASHA, CHITRA), GroupAPI.get(app).get(0).members);

		// button1 confirms. The removal is asynchronous, so the test waits for the list to shrink.
		askToRemove(a, 0).button1.performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals(set(CHITRA), backend.groups.get(g.id));
		// The rows are populated again because the views were built before the removal.
		members(a);
		assertEquals("Chitra", text(lv.getChildAt(0), R.id.contact_name));
		assertEquals(CHITRA, text(lv.getChildAt(0), R.id.contact_number));
		reloadStores();
		assertEquals(set(CHITRA), GroupAPI.get(app).get(0).members);
		// The removed member loses its group name, and the member who stays keeps "Trip".
		assertNull(contact(ASHA).groupName);
		assertEquals("Trip", contact(CHITRA).groupName);
	}

	@Test
	public void removingWithBackendDownKeepsTheMember() throws Exception {
		seedGroup("Trip", ASHA, CHITRA);
		ViewGroupActivity a = viewGroup();
		// The backend is stopped only after the screen has opened, so just the removal request
		// fails.
		backend.stop();
		askToRemove(a, 1).button1.performClick();
		awaitToast(NO_NET);
		assertEquals(2, members(a).getChildCount());
		assertEquals(set(ASHA, CHITRA), GroupAPI.get(app).get(0).members); // as held, not only as saved
		assertEquals("Trip", contact(CHITRA).groupName);
		reloadStores();
		assertEquals(set(ASHA, CHITRA), GroupAPI.get(app).get(0).members);
	}

	/**
	 * Returns the intent that the add menu item started, after checking that it targets group 0
	 * and closes the group screen.
	 */
	private Intent addFromGroupMenu() throws Exception {
		ViewGroupActivity v = viewGroup();
		v.onOptionsItemSelected(new RoboMenuItem(R.id.add));
		Intent add = nextStarted();
		assertEquals(InviteFriendForGroupActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(0, add.getIntExtra(Constants.GROUP_NUMBER, -1));
		assertTrue(v.isFinishing());
		return add;
	}

	@Test
	public void addsMembersFromTheGroupMenu() throws Exception {
		GroupDetails g = seedGroup("Trip", ASHA);
		pickContacts(launch(InviteFriendForGroupActivity.class, addFromGroupMenu()), BALA, CHITRA);
		// After the members are added, the flow reopens ViewGroupActivity, and this intent is used
		// to launch it again below.
		Intent back = awaitStarted();
		assertEquals(ViewGroupActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(set(ASHA, BALA, CHITRA), backend.groups.get(g.id));
		reloadStores();
		assertEquals(set(ASHA, BALA, CHITRA), GroupAPI.get(app).get(0).members);
		assertEquals("Trip", contact(BALA).groupName);
		assertEquals(3, members(launch(ViewGroupActivity.class, back)).getChildCount());
	}

	@Test
	public void addingNoContactAsksForOne() throws Exception {
		seedGroup("Trip", ASHA);
		pickContacts(launch(InviteFriendForGroupActivity.class, addFromGroupMenu()));
		assertEquals("Select at least one contact", latestToast());
		assertEquals(set(ASHA), GroupAPI.get(app).get(0).members);
	}

	@Test
	public void addingWithBackendDownSavesNoMember() throws Exception {
		seedGroup("Trip", ASHA);
		Intent add = addFromGroupMenu();
		// The backend is stopped after the add screen's intent exists but before the pick, so only
		// the add request fails.
		backend.stop();
		pickContacts(launch(InviteFriendForGroupActivity.class, add), CHITRA);
		awaitToast(NO_NET);
		assertEquals(set(ASHA), GroupAPI.get(app).get(0).members); // as held, not only as saved
		reloadStores();
		assertEquals(set(ASHA), GroupAPI.get(app).get(0).members);
		assertNull(contact(CHITRA).groupName);
	}

	@Test
	public void deletesTheGroupFromItsSettingsAfterYes() throws Exception {
		seedGroup("Trip", ASHA, CHITRA);
		ViewGroupActivity v = viewGroup();
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
		Intent settings = nextStarted();
		assertEquals(0, settings.getIntExtra(Constants.GROUP_NUMBER, -1));
		GroupSettingsActivity s = launch(GroupSettingsActivity.class, settings);

		// button1 on the settings screen asks whether to delete. It is declined once and then
		// confirmed.
		s.findViewById(R.id.button1).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).button2.performClick();
		idle();
		// Declining keeps the settings screen open and the group stored.
		assertFalse(s.isFinishing());
		assertEquals(1, GroupAPI.get(app).size());

		s.findViewById(R.id.button1).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).button1.performClick();
		waitUntil(s::isFinishing);
		// Confirming also finishes the group screen that opened the settings.
		assertTrue(v.isFinishing());
		reloadStores();
		assertTrue(GroupAPI.get(app).isEmpty());
		assertNull(contact(ASHA).groupName);
		assertNull(contact(CHITRA).groupName);
	}

	/** Only the group's members lose their group name and get requestSent; the rest stay as they were. */
	@Test
	public void deleteGroupFreesOnlyItsMembers() throws Exception {
		seedGroup("Trip", ASHA, BALA);
		seedGroup("Work", CHITRA);
		// Trip was seeded first, so index 0 deletes it. Its members are freed and marked as asked,
		// while Work and BALA2, who was in no group, stay as they were.
		GroupAPI.deleteGroup(0);
		reloadStores();
		assertEquals(1, GroupAPI.get(app).size());
		assertEquals("Work", GroupAPI.get(app).get(0).name);
		for (String freed : new String[] { ASHA, BALA }) {
			assertNull(contact(freed).groupName);
			assertTrue(contact(freed).requestSent);
		}
		assertEquals("Work", contact(CHITRA).groupName);
		assertFalse(contact(CHITRA).requestSent);
		assertFalse(contact(BALA2).requestSent);
	}
}
