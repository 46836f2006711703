/*
 * Stores one RestContainer per user in a serialized "RestFeatures" plus username file in the app
 * data directory. Context, username and data are static and shared by all instances. Loading a
 * missing or unreadable file gives an empty container that is saved at once. Each add method sets
 * one field and rewrites the whole file.
 */
package com.garmero.database;

import android.content.Context;

import com.garmero.app.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RestAPI {
	private static Context _context;
	private static String _username;

	private static final String DATA_LOCATION = "RestFeatures";
	private static RestContainer data;

	/**
	 * Always reloads, switching to the given username even if another user's data was loaded.
	 */
	public RestAPI(Context context, String username) {
		_context = context;
		_username = username;

		fetchData();
	}

	public RestAPI(Context context) {
		// Runs only while no context is set, so after any constructor has run, later calls keep
		// the existing data and user.
		if (_context == null) {
			_context = context;
			_username = new SessionManager(_context).getUserSession();
			fetchData();
		}
	}

	public RestContainer get() {
		return data;
	}

	private static void fetchData() {
		File cacheDir = new File(_context.getApplicationInfo().dataDir);
		File databaseFile = new File(cacheDir, DATA_LOCATION + _username);

		try {
			FileInputStream fileIn = new FileInputStream(databaseFile);
			ObjectInputStream in = new ObjectInputStream(fileIn);

			data = (RestContainer) in.readObject();
			in.close();
		} catch (Exception e) { // not present

			fetchFromOnline();
			saveData();
		}
	}

	private static void saveData() {
		File cacheDir = new File(_context.getApplicationInfo().dataDir);
		File databaseFile = new File(cacheDir, DATA_LOCATION + _username);

		try {
			FileOutputStream fileOut = new FileOutputStream(databaseFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(data);

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fetchFromOnline() {
		data = new RestContainer();
	}

	public void addname(String name) {
		data.name = name;
		saveData();
	}

	public void addemail(String email) {
		data.email = email;
		saveData();
	}

	public void addphoto(String photo) {
		data.photo = photo;
		saveData();
	}

	/**
	 * A freshly created container holds 0 here until this is called.
	 */
	public void addGpsRadius(int gpsRadius) {
		data.gpsRadius = gpsRadius;
		saveData();
	}

}
