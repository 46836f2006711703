/*
 * Keeps a per-user cache of device contacts as a serialized Vector<ContactDetails> in the app data
 * directory, named "Contacts" plus the username. All state is static and shared by every instance.
 * fetchData loads only while the list is null, and when the file is missing, unreadable or empty
 * it builds the list from the contacts provider through Contacts.getdata and saves it. refreshData
 * always rebuilds from the provider. The no-argument constructor relies on a context and username
 * set earlier by another constructor. processNumber turns a raw number into "+91" plus its last
 * ten digits.
 */
package com.garmero.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.garmero.app.SessionManager;
import com.garmero.contacts.Contacts;
import com.garmero.signup.SignupAuthenticationActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Vector;

public class ContactAPI {

	public static Context _context;

	private static final String LOCATION = "Contacts";
	private static String _username;

	private static File contactFile;
	private static Vector<ContactDetails> contacts;

	/**
	 * Once loaded, the list is returned without rereading the file.
	 */
	public Vector<ContactDetails> get() {
		if (contacts == null)
			fetchData();

		return contacts;
	}

	/**
	 * The context argument is used only on the first load; later calls ignore it.
	 */
	public Vector<ContactDetails> get(Context context) {
		if (contacts == null) {
			_context = context;
			_username = new SessionManager(_context).getUserSession();

			fetchData();
		}

		return contacts;
	}

	public ContactAPI(Context context) {
		_context = context;
		_username = new SessionManager(context).getUserSession();
		contactFile = new File(_context.getApplicationInfo().dataDir, LOCATION + _username);
		// While SignupAuthenticationActivity.refreshing is true nothing is loaded, so the list
		// keeps its earlier value, which may be null.
		if (!SignupAuthenticationActivity.refreshing)
			fetchData();
	}

	/**
	 * Needs _context from an earlier constructor call; with it still null, getApplicationInfo
	 * throws NullPointerException.
	 */
	public ContactAPI() {
		contactFile = new File(_context.getApplicationInfo().dataDir, LOCATION + _username);
		refreshData();
	}

	public ContactAPI(Context context, String username) {
		// Clearing the list makes fetchData reload for the new username instead of keeping the
		// previous user's contacts.
		contacts = null;
		_context = context;
		_username = username;
		contactFile = new File(_context.getApplicationInfo().dataDir, LOCATION + _username);
		fetchData();
	}

	private static void fetchData() {
		try {
			if (contacts == null) {
				FileInputStream fileIn = new FileInputStream(contactFile);
				ObjectInputStream in = new ObjectInputStream(fileIn);

				contacts = (Vector<ContactDetails>) in.readObject();
				in.close();
				// If readObject returned null, size() throws here, and the catch below rebuilds
				// the list from the provider.
				Log.e("hola", String.valueOf(contacts.size()));

				if (contacts == null || contacts.size() == 0) {
					contacts = Contacts.getdata(_context.getContentResolver());
					saveData();
				}
			}
		} catch (Exception e) { // not present
			contacts = Contacts.getdata(_context.getContentResolver());
			saveData();
		}
	}

	private static void refreshData() {
		try {
			FileInputStream fileIn = new FileInputStream(contactFile);
			ObjectInputStream in = new ObjectInputStream(fileIn);

			contacts = (Vector<ContactDetails>) in.readObject();
			in.close();
			Log.e("hola", String.valueOf(contacts.size()));

			// This condition holds for any list, so the file's contents are always replaced by a
			// fresh provider read, which is then saved.
			if (contacts != null || contacts == null || contacts.size() == 0) {
				contacts = Contacts.getdata(_context.getContentResolver());
				saveData();
			}
		} catch (Exception e) { // not present
			contacts = Contacts.getdata(_context.getContentResolver());
			saveData();
		}
	}

	public static void saveData() {
		File cacheDir = new File(_context.getApplicationInfo().dataDir);
		File databaseFile = new File(cacheDir, LOCATION + _username);

		try {
			FileOutputStream fileOut = new FileOutputStream(databaseFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(contacts);

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addContact(ContactDetails cd) {
		ContentValues values = new ContentValues();

		// A new raw contact for the number, which the data row below is attached to.
		ContentValues rawContact = new ContentValues();
		rawContact.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
		rawContact.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		values.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(_context.getContentResolver()
				.insert(ContactsContract.RawContacts.CONTENT_URI, rawContact)));
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, cd.phoneno); // Number of the person

		values.put(Phone.TYPE, Phone.TYPE_CUSTOM); // Type of mobile number

		String raw = "data3";

		String str = raw.substring(0, 1).toUpperCase() + raw.substring(1);

		values.put(str, cd.name); // Name of the person
		_context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		// Kept sorted by name through ContactDetails.compareTo before the file is rewritten.
		contacts.add(cd);
		Collections.sort(contacts);
		saveData();
	}

	public static void refresh() {
		refreshData();
	}

	/**
	 * Example: "098 765 43210" loses spaces to "09876543210", drops one leading zero to
	 * "9876543210", and returns "+919876543210"; a null number throws at replace.
	 */
	public static String processNumber(String number) {
		String processedStr = number.replace(" ", "");

		if (processedStr == null || processedStr.length() == 0) {
			return null;
		}

		// Only a single leading zero is removed; "00" followed by ten digits still has one zero
		// left.
		if (processedStr.charAt(0) == '0') {
			String tenDigit = "";

			for (int i = 1; i < processedStr.length(); ++i) {
				tenDigit += processedStr.charAt(i);
			}
			processedStr = tenDigit;
		}

		// Fewer than ten characters after stripping returns null, e.g. "12345".
		if (processedStr.length() < 10) {
			return null;
		} else {
			String finalString = "+91"; // hard code country code

			// Copies the last ten characters, so "+919876543210" also yields "+919876543210".
			for (int i = 10; i > 0; --i) {
				finalString += processedStr.charAt(processedStr.length() - i);
			}

			return finalString;
		}
	}
}
