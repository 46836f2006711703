/*
 * Reads the device contacts provider and turns it into a sorted list of ContactDetails with one
 * entry per distinct processed phone number. For each contact, getdata queries the phone table by
 * contact id and cleans each number with ContactAPI.processNumber. It then checks the data table
 * for a photo row and builds one entry per number, each sharing the contact's name and image URI.
 * The sorted result replaces the static phoneContacts and is also returned.
 */
package com.garmero.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;

import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

public class AppContacts {

	/**
	 * Set only by getdata, which replaces the whole Vector on each call rather than adding to it.
	 */
	public static Vector<ContactDetails> phoneContacts;
	
	public static Vector<ContactDetails> getdata(ContentResolver contentResolver) {
		Vector<ContactDetails> ret = new Vector<ContactDetails>();
		StringBuilder st = new StringBuilder();
		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null,
				null);

		// Loop for every contact in the phone
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				ContactDetails current = new ContactDetails();

				String contact_id = cursor.getString(cursor
						.getColumnIndex(_ID));

				String name = cursor
						.getString(cursor.getColumnIndex(DISPLAY_NAME));
				// Only the first character is upper-cased, so "ravi kumar" becomes "Ravi kumar". A
				// missing or empty name is kept as it is.
				if (name != null && name.length() > 0)
					name = name.substring(0, 1).toUpperCase() + name.substring(1);

				// The column holds a count flag as text. Only contacts with a positive value get a
				// phone query; others produce no entries.
				int hasPhoneNumber = Integer
						.parseInt(cursor.getString(cursor
								.getColumnIndex(HAS_PHONE_NUMBER)));
				if (hasPhoneNumber > 0) {
					// Query and loop for every phone number of the contact
					Cursor phoneCursor = contentResolver.query(
							PhoneCONTENT_URI,
							null,
							Phone_CONTACT_ID + " = ?",
							new String[] { contact_id }, null);
					// Numbers that come out of processNumber as equal strings collapse here, so
					// two raw entries for the same number give one row.
					HashSet<String> phNo = new HashSet<String>();
					boolean hasNumber = false;
					while (phoneCursor.moveToNext()) {
						String phoneNo = ContactAPI
								.processNumber(phoneCursor.getString
										(phoneCursor.getColumnIndex(NUMBER)));
						// Numbers that process to null or empty are dropped. If every number of a
						// contact is dropped, the continue below skips the contact entirely.
						if(phoneNo==null || phoneNo.length() == 0) {
							continue;
						}
						hasNumber= true;
						phNo.add(phoneNo);
					}
					phoneCursor.close();
					if(!hasNumber) continue ;
					st.append(name);
					st.append(";");
					current.name = name;

					// Find Contact Image uri
					boolean hasPhoto = false;
					try{
						// Only whether any photo-type data row exists for this contact matters;
						// the row's contents are never read.
						Cursor crsr = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,ContactsContract.Data.CONTACT_ID+"="+contact_id+" AND "+ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE+"'", null, null);
						if(crsr != null){
							if (!crsr.moveToFirst()){
								hasPhoto=false;
								//no picture
							} else {
								hasPhoto =true;
								//got picture
							}
							crsr.close();
						}
					}catch(Exception e){
						e.printStackTrace();
						hasPhoto=false;
					}
					if(hasPhoto == true){
							Uri person = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								Long.parseLong(contact_id));
					Log.e("eee", person.toString());
					// The URI has the form contacts/<id>/photo, built from the same contact id
					// used in the queries above.
					Uri tt = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
					current.imageUri = tt.toString();
						}

					// One ContactDetails per distinct number, for example two rows for a contact
					// with two different numbers. The HashSet's order does not matter because of
					// the sort below.
					for(String noo : phNo){
						ContactDetails cd = new ContactDetails();
						cd.name = current.name;
						cd.imageUri = current.imageUri;
						cd.phoneno = noo;
						ret.add(cd);
					}
				}

			}
		}
		cursor.close();
		// Sorts by ContactDetails' own compareTo, so that class must implement Comparable.
		Collections.sort(ret);
		phoneContacts =ret;
		return ret;
	}

}
