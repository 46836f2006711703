/*
 * Tests the left drawer on SearchPageActivity with two stored groups. The drawer has ten rows: a
 * header that takes no tap, one "GROUP: name" row for each group starting at position 1, and then
 * fixed rows. A group row starts ViewGroupActivity with the group's index. Each fixed row starts
 * its own screen, and row 4 starts nothing.
 */
package com.garmero.search;

import android.content.Intent;
import android.widget.ListView;

import com.garmero.AppTestBase;
import com.garmero.app.Constants;
import com.garmero.app.R;
import com.garmero.app.SettingsPageActivity;
import com.garmero.cards.MyCardsActivity;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;
import com.garmero.friend.InviteFriendActivityNew;
import com.garmero.friend.NotificationActivity;
import com.garmero.friend.ViewFriendsActivity;
import com.garmero.friend.ViewGroupActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class MainDrawerTest extends AppTestBase {

	/** Taps the drawer row and returns the activity that it started. */
	private Intent tap(ListView drawer, int position) {
		// There is no row view, so the position is passed as both position and id.
		drawer.performItemClick(null, position, position);
		// nextStarted gives null when nothing was started, which the check on row 4 relies on.
		return nextStarted();
	}

	@Test
	public void eachRowOpensItsScreen() {
		signIn(ME);
		GroupAPI.get(app).add(new GroupDetails("Trip"));
		GroupAPI.get(app).add(new GroupDetails("Office"));
		GroupAPI.saveData();
		ListView drawer = (ListView) launch(SearchPageActivity.class).findViewById(R.id.left_drawer);

		assertEquals(10, drawer.getAdapter().getCount());
		assertFalse("the header takes no tap", drawer.getAdapter().isEnabled(0));
		// Office was added second, so it has index 1 and sits at row 2. Its tap must pass 1 as the
		// group number.
		assertEquals("GROUP: Office", drawer.getAdapter().getItem(2));
		Intent group = tap(drawer, 2);
		assertEquals(ViewGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(1, group.getIntExtra(Constants.GROUP_NUMBER, -1));

		// Each entry holds a row position, the label expected there, and the activity its tap must
		// start.
		Object[][] rows = { { 3, "Create Group", InviteFriendActivityNew.class },
				{ 5, "Notifications", NotificationActivity.class }, { 6, "Settings", SettingsPageActivity.class },
				{ 7, "Friends", ViewFriendsActivity.class }, { 8, "My Cards", MyCardsActivity.class },
				{ 9, "Search Settings", SearchSettingActivity.class } };
		for (Object[] row : rows) {
			assertEquals(row[1], drawer.getAdapter().getItem((Integer) row[0]));
			assertEquals(row[1].toString(), ((Class<?>) row[2]).getName(),
					tap(drawer, (Integer) row[0]).getComponent().getClassName());
		}
		assertNull("the row between them starts nothing", tap(drawer, 4));
	}
}
