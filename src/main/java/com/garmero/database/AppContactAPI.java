/*
 * Keeps a per-user list of AppContactDetails in a serialized file in the app data directory, named
 * "AppContacts" followed by the session username. The context, username and list are static, so
 * all instances and static calls share one cache, and whichever constructor or init ran last
 * decides the file used. fetchData rereads the file on every call, and if reading fails for any
 * reason it starts an empty list and writes it out. addContact inserts the number into the device
 * contacts provider, then appends to the cache and rewrites the file. A constructor or init must
 * run before get or saveData, since both need _context.
 */
package com.garmero.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.garmero.app.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class AppContactAPI {

	private static Context _context;

	private static final String LOCATION = "AppContacts";
	private static String _username;

	private static File appcontactFile;
	private static Vector<AppContactDetails> appContacts;

	/**
	 * Each call reloads from disk, so in-memory changes not yet passed to saveData are replaced by
	 * the file's contents.
	 */
	public Vector<AppContactDetails> get() {
		fetchData();

		return appContacts;
	}

	public AppContactAPI(Context context) {
		_context = context;
		_username = new SessionManager(_context).getUserSession();
		appcontactFile = new File(_context.getApplicationInfo().dataDir, LOCATION + _username);

		fetchData();
	}

	public static void init(Context appContext, String username) {
		// Reads the file for the given username instead of the session user, e.g. "AppContacts" +
		// "bob".
		appContacts = null;
		_context = appContext;
		_username = username;
		fetchData();
	}

	public static void init(Context appContext) {
		_context = appContext;
		_username = new SessionManager(_context).getUserSession();
		fetchData();
	}

	public static Vector<AppContactDetails> get(Context context) {
		_context = context;
		_username = new SessionManager(_context).getUserSession();
		fetchData();

		return appContacts;
	}

	private static void fetchData() {
		File cacheDir = new File(_context.getApplicationInfo().dataDir);
		File databaseFile = new File(cacheDir, LOCATION + _username);

		try {
			FileInputStream fileIn = new FileInputStream(databaseFile);
			ObjectInputStream in = new ObjectInputStream(fileIn);

			// An unchecked cast: a file holding another type throws ClassCastException, which
			// lands in the catch below like a missing file.
			appContacts = (Vector<AppContactDetails>) in.readObject();
			in.close();
		} catch (Exception e) { // not present

			// Any failure, whether a missing file or a corrupt stream, ends with an empty list
			// that overwrites the file.
			fetchFromOnline();
			saveData();
		}
	}

	public void addContact(AppContactDetails cd) {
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

		// Capitalises the first character, so the key written is "Data3".
		String str = raw.substring(0, 1).toUpperCase() + raw.substring(1);

		values.put(str, cd.name); // Name of the person
		_context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		// appContacts is non-null here only because a constructor or init has already run
		// fetchData.
		appContacts.add(cd);

		saveData();
	}

	/**
	 * Rewrites the whole file from the static list; errors are only printed, so the file can then
	 * differ from memory.
	 */
	public static void saveData() {
		File cacheDir = new File(_context.getApplicationInfo().dataDir);
		File databaseFile = new File(cacheDir, LOCATION + _username);

		try {
			FileOutputStream fileOut = new FileOutputStream(databaseFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(appContacts);

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fetchFromOnline() {
		appContacts = new Vector<AppContactDetails>();
	}
}
