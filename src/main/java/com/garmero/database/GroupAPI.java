/*
 * Keeps a per-user list of GroupDetails in a serialized "UserGroups" plus username file in the app
 * data directory, with static context, username and list shared by all callers. fetchData loads
 * only while the list is null and replaces an unreadable or missing file with an empty list that
 * it saves. deleteGroup clears the group from every contact whose phone number is a member, saves
 * the contacts, then removes the group and saves the group list.
 */
package com.garmero.database;

import android.content.Context;

import com.garmero.app.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class GroupAPI {

	private static Context _context;

	private static final String GROUP_LOCATION = "UserGroups";
	private static String _username;

	private static Vector<GroupDetails> userGroups;

	public static void init(Context appContext, String username) {
		// Clearing the list forces fetchData to load the file for the new username.
		userGroups = null;
		_context = appContext;
		_username = username;
		fetchData();
	}

	public static void init(Context appContext) {
		_context = appContext;
		_username = new SessionManager(_context).getUserSession();
		fetchData();
	}

	/**
	 * The context is only used when nothing is loaded yet; afterwards the cached list is returned
	 * as is.
	 */
	public static Vector<GroupDetails> get(Context context) {
		if (userGroups == null) {
			_context = context;
			_username = new SessionManager(_context).getUserSession();
			fetchData();
		}

		return userGroups;
	}

	private static void fetchData() {
		if (userGroups == null) {
			File cacheDir = new File(_context.getApplicationInfo().dataDir);
			File databaseFile = new File(cacheDir, GROUP_LOCATION + _username);

			try {
				FileInputStream fileIn = new FileInputStream(databaseFile);
				ObjectInputStream in = new ObjectInputStream(fileIn);

				userGroups = (Vector<GroupDetails>) in.readObject();
				in.close();
			} catch (Exception e) { // not present

				fetchFromOnline();
				saveData();
			}
		}
	}

	public static void saveData() {
		File cacheDir = new File(_context.getApplicationInfo().dataDir);
		File databaseFile = new File(cacheDir, GROUP_LOCATION + _username);

		try {
			FileOutputStream fileOut = new FileOutputStream(databaseFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(userGroups);

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fetchFromOnline() {
		userGroups = new Vector<GroupDetails>();
	}

	public static void deleteGroup(int position) {
		// Building a ContactAPI rebinds its shared static context and username to this context and
		// the session user.
		ContactAPI cp = new ContactAPI(_context);

		Vector<ContactDetails> contacts = cp.get();
		// position must be a valid index, or this throws before any contact is changed.
		GroupDetails group = userGroups.get(position);

		for (ContactDetails cd : contacts) {
			if (group.members.contains(cd.phoneno)) {
				cd.groupName = null;
				// Former members lose their group and are marked as having a request sent.
				cd.requestSent = true;
			}
		}

		ContactAPI.saveData();

		userGroups.removeElementAt(position);

		saveData();
	}
}
