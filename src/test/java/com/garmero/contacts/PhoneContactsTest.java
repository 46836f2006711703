/*
 * Tests the two phone-contact readers, Contacts.getdata and AppContacts.getdata, and adding
 * contacts through ContactAPI and AppContactAPI. KeptCursors is registered under
 * ContactsContract.AUTHORITY and records every cursor it returns. The first test can then check
 * that both readers give the same numbers in the same order and close every cursor.
 */
package com.garmero.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.garmero.cards.UiTestBase;
import com.garmero.database.AppContactAPI;
import com.garmero.database.AppContactDetails;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.PhoneContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Reading the phone's contacts, and adding to them. */
public class PhoneContactsTest extends UiTestBase {

	/** The contacts stand-in, keeping every cursor that it hands out. */
	public static class KeptCursors extends PhoneContactsProvider {
		/**
		 * The list is static, so it collects cursors from every query after registration, from
		 * both readers together.
		 */
		static final List<Cursor> handedOut = new ArrayList<>();

		/**
		 * synchronized makes queries append to the ArrayList one at a time.
		 */
		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Each cursor is recorded before it is returned, so even one the caller drops is
			// checked for isClosed.
			handedOut.add(c);
			return c;
		}
	}

	/**
	 * The numbers keep the readers' order, so the list comparison below checks order as well as
	 * content.
	 */
	private static List<String> numbers(List<ContactDetails> contacts) {
		List<String> out = new ArrayList<>();
		for (ContactDetails cd : contacts)
			out.add(cd.phoneno);
		return out;
	}

	@Test
	public void bothReadersSkipANamelessContactAndCloseEveryCursor() {
		Robolectric.setupContentProvider(KeptCursors.class, ContactsContract.AUTHORITY);
		List<String> phone = numbers(Contacts.getdata(app.getContentResolver()));
		// The test expects four numbers, with the nameless contact left out.
		assertEquals(4, phone.size());
		assertEquals(phone, numbers(AppContacts.getdata(app.getContentResolver())));
		// Both readers together must have made more than four queries, and the loop then requires
		// every one of those cursors to be closed.
		assertTrue(KeptCursors.handedOut.size() > 4);
		for (Cursor c : KeptCursors.handedOut)
			assertTrue(c.isClosed());
	}

	@Test
	public void addedContactsStandAloneOnThePhoneAndARefreshReadsThem() {
		ContactDetails yan = new ContactDetails("Yan");
		yan.phoneno = "+919845000098";
		new ContactAPI(app).addContact(yan);
		AppContactDetails zed = new AppContactDetails();
		zed.name = "Zed";
		zed.phoneno = "+919845000099";
		// AppContactAPI writes Zed to the phone only, so Zed reaches ContactAPI's list only
		// through the refresh.
		new AppContactAPI(app).addContact(zed); // on the phone, not yet in ContactAPI's list

		ContactAPI.refresh();
		// Each added number must resolve to its own entry rather than to the existing contact
		// named in the assertion.
		for (String added : new String[] { zed.phoneno, yan.phoneno })
			assertNotEquals("Asha Rao", contact(added).name); // not put under contact 1
		assertEquals(6, new ContactAPI(app).get().size());
	}
}
