/*
 * Tests InviteFriendActivity sending friend requests for the picked contacts. It checks
 * backend.friends, the requestSent and regisetered flags in both ContactAPI and AppContactAPI, and
 * a notice shown only once. Confirming the notice stores "dialogFlag", and later invites go
 * straight to ViewFriendsActivity. It also covers OK with nothing picked, a stopped backend, and
 * the refresh menu item rereading the phone's contacts.
 */
package com.garmero.friend;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.garmero.app.R;
import com.garmero.cards.UiTestBase;
import com.garmero.database.AppContactAPI;
import com.garmero.database.AppContactDetails;
import com.garmero.database.ContactDetails;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InviteFriendTest extends UiTestBase {

	/**
	 * True once any one-button notice has been shown since the last ShadowDialog.reset.
	 */
	private static boolean noticeShown() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MessageDialogOneButton);
	}

	@Test
	public void addsFriendsWithAOneTimeNotice() throws Exception {
		backend.passwords.put(ASHA, "pw");
		// A known AppContactAPI entry for ASHA lets the test check that this store is updated as
		// well.
		AppContactDetails known = new AppContactDetails();
		known.name = "Asha";
		known.phoneno = ASHA;
		AppContactAPI.get(app).add(known);
		AppContactAPI.saveData();
		// BALA is tapped twice, and the second tap unselects the row, so only ASHA and CHITRA are
		// asked.
		InviteFriendActivity a = pickContacts(launch(InviteFriendActivity.class), ASHA, BALA, BALA, CHITRA);
		waitUntil(InviteFriendTest::noticeShown);
		AppContactDetails asked = AppContactAPI.get(app).get(0);
		assertEquals("Asha", asked.name);
		// ASHA has a backend password, so the stored entry ends up both registered and asked.
		assertTrue(asked.regisetered && asked.requestSent);
		assertEquals(new HashSet<>(Arrays.asList(ASHA, CHITRA)), backend.friends.get(ME));
		reloadStores();
		ContactDetails asha = contact(ASHA), chitra = contact(CHITRA);
		assertTrue(asha.regisetered && asha.requestSent);
		assertTrue(!chitra.regisetered && chitra.requestSent);
		assertFalse(contact(BALA).requestSent);
		// Nothing is started while the notice waits for its button.
		assertNull(nextStarted());

		((MessageDialogOneButton) ShadowDialog.getLatestDialog()).button1.performClick();
		assertEquals(ViewFriendsActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("dialogFlag", null));
		assertTrue(a.isFinishing());

		// Clearing the shown dialogs lets noticeShown see only what the second invite raises.
		ShadowDialog.reset();
		pickContacts(launch(InviteFriendActivity.class), BALA);
		assertEquals(ViewFriendsActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertFalse(noticeShown());
		assertTrue(backend.friends.get(ME).contains(BALA));
	}

	@Test
	public void okWithNoContactAsksForOne() throws Exception {
		pickContacts(launch(InviteFriendActivity.class));
		assertEquals("Select at least one contact.", latestToast());
		assertNull(backend.friends.get(ME));
	}

	@Test
	public void backendDownChangesNoContact() throws Exception {
		backend.stop();
		pickContacts(launch(InviteFriendActivity.class), ASHA);
		awaitToast("It seems like that there is no internet connectivity.");
		reloadStores();
		assertFalse(contact(ASHA).requestSent);
		// A failed request starts no activity.
		assertNull(nextStarted());
	}

	@Test
	public void refreshReadsThePhonesContactsAgain() throws Exception {
		InviteFriendActivity a = launch(InviteFriendActivity.class);
		assertEquals(4, ((android.widget.ListView) a.findViewById(R.id.list_view_contact)).getCount());
		ContentValues v = new ContentValues();
		// A phone number is added to raw contact 3. After the refresh it is stored in the form
		// processNumber gives: spaces dropped and the prefix added, "+919845000005".
		v.put(ContactsContract.Data.RAW_CONTACT_ID, 3L);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, "98450 00005");
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);

		// The refresh runs in the background. One toast confirms it started, and a second toast
		// comes when it is done.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertEquals("Refresh initiated. We will let you know when it's done! B-)", latestToast());
		awaitToast("Contact list has been updated.");
		reloadStores();
		assertNotNull(contact("+919845000005"));
	}
}
