// Stand-in for the phone's contacts (the ContactsContract provider), which only a device has: an
// in-memory list of contacts that the start and the tests register under Robolectric. It answers
// the queries of Contacts.getdata and AppContacts.getdata (contacts, a contact's phone numbers,
// its photo rows) and the inserts of ContactAPI.addContact and AppContactAPI.addContact (a new
// raw contact, then its phone row). As on a phone, a contact with no name shows its number.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneContactsProvider extends ContentProvider {

	/** Sample contacts: id, display name, whether it has a photo; ids run 1, 2, 3 and so on. */
	public static final Object[][] SAMPLE_CONTACTS = {
			{ 1L, "asha Rao", true },
			{ 2L, "Bala", false },
			{ 3L, "Chitra", false },
			{ 4L, "Dev", false },
			{ 5L, "Esha", false },
			{ 6L, null, false } }; // no name and no number, as a phone may hold

	/** Sample phone rows: contact id, number as typed on the phone. */
	public static final Object[][] SAMPLE_PHONES = {
			{ 1L, "+91 98450 00001" },
			{ 2L, "09845000002" },
			{ 2L, "+91 9845000003" },
			{ 3L, "98450 00004" },
			{ 4L, "12345" } };

	private static final Pattern CONTACT_ID = Pattern.compile("contact_id\\s*=\\s*(\\d+)");

	private final List<Object[]> contacts = new ArrayList<Object[]>();
	/** Data rows: contact id, mimetype, data1. */
	private final List<Object[]> data = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		for (Object[] c : SAMPLE_CONTACTS) {
			contacts.add(new Object[] { c[0], c[1] });
			if ((Boolean) c[2])
				data.add(new Object[] { c[0], Photo.CONTENT_ITEM_TYPE, null });
		}
		for (Object[] p : SAMPLE_PHONES)
			data.add(new Object[] { p[0], Phone.CONTENT_ITEM_TYPE, p[1] });
		return true;
	}

	/** The contact's first phone number, or null. */
	private String phoneOf(Object id) {
		for (Object[] row : data)
			if (row[0].equals(id) && Phone.CONTENT_ITEM_TYPE.equals(row[1]))
				return (String) row[2];
		return null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			for (Object[] c : contacts)
				cursor.addRow(new Object[] { c[0], c[1] != null ? c[1] : phoneOf(c[0]), phoneOf(c[0]) != null ? "1" : "0" });
			return cursor;
		}
		// The phone numbers or the photo rows of one contact.
		String mimetype = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE
				: selection != null && selection.contains(Photo.CONTENT_ITEM_TYPE) ? Photo.CONTENT_ITEM_TYPE : null;
		Long contactId = null;
		if (selectionArgs != null && selectionArgs.length > 0) {
			contactId = Long.valueOf(selectionArgs[0]);
		} else if (selection != null) {
			Matcher m = CONTACT_ID.matcher(selection);
			if (m.find())
				contactId = Long.valueOf(m.group(1));
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.MIMETYPE, Phone.NUMBER });
		for (Object[] row : data)
			if ((contactId == null || row[0].equals(contactId)) && (mimetype == null || mimetype.equals(row[1])))
				cursor.addRow(row);
		return cursor;
	}

	/**
	 * Adds a raw contact (here the same as a contact), or a data row (a phone number) to the
	 * contact whose id is the row's raw contact id.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
			long id = contacts.size() + 1;
			contacts.add(new Object[] { id, null });
			return ContentUris.withAppendedId(uri, id);
		}
		Long contactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
		data.add(new Object[] { contactId, values.getAsString(ContactsContract.Data.MIMETYPE),
				values.getAsString(Phone.NUMBER) });
		return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(data.size()));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
