/*
 * Tests ViewFriendsActivity and UngroupedFriendsActivity on contacts prepared by makeFriends. The
 * friends screen lists both asked contacts. A registered friend's row hides its invite button,
 * while an unregistered friend's button starts a share chooser. The screen's own button1 opens
 * InviteFriendActivity. The ungrouped screen lists the same two friends by name.
 */
package com.garmero.friend;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garmero.AppTestBase;
import com.garmero.app.R;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ViewFriendsTest extends AppTestBase {

	/** Asha is a registered friend in a group; Chitra was asked and is not on the app. */
	private void makeFriends() {
		// The user signs in first, then the held contacts are edited and saved, so the screens
		// launched later read the flags.
		signIn(ME);
		Vector<ContactDetails> contacts = new ContactAPI(app).get();
		for (ContactDetails cd : contacts) {
			if (cd.phoneno.equals(ASHA)) {
				cd.regisetered = true;
				cd.requestSent = true;
				cd.groupName = "Trip";
			} else if (cd.phoneno.equals(CHITRA)) {
				cd.requestSent = true;
			}
		}
		ContactAPI.saveData();
	}

	private static View row(ListView list, int position) {
		// Each call builds a fresh row with a null convertView.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void showsFriendsAndInvitesOneNotOnTheApp() {
		makeFriends();
		ViewFriendsActivity friends = launch(ViewFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.list_view_contact);

		assertEquals(2, list.getAdapter().getCount());
		View asha = row(list, 0);
		assertEquals("Asha Rao", ((TextView) asha.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("Trip", ((TextView) asha.findViewById(R.id.group_name)).getText().toString());
		// The invite button is hidden because ASHA is registered.
		assertEquals(View.GONE, asha.findViewById(R.id.button1).getVisibility());

		View chitra = row(list, 1);
		assertEquals(CHITRA, ((TextView) chitra.findViewById(R.id.contact_number)).getText().toString());
		chitra.findViewById(R.id.button1).performClick();
		Intent chooser = nextStarted();
		// The chooser wraps an ACTION_SEND intent, which is the invitation to share.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// the rows have a button1 too: take the screen's own, beside the list
		ViewGroup screen = (ViewGroup) list.getParent();
		// Only the list's parent is searched, so the button1 inside the rows is never clicked.
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i).getId() == R.id.button1)
				screen.getChildAt(i).performClick();
		assertEquals(InviteFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void ungroupedFriendsShowsTheAskedFriends() {
		makeFriends();
		ListView list = (ListView) launch(UngroupedFriendsActivity.class).findViewById(R.id.list_view_contact);
		assertEquals(2, list.getAdapter().getCount());
		// Items are names rather than numbers, and position 1 is the friend who was only asked.
		assertEquals("Chitra", list.getAdapter().getItem(1));
	}
}
