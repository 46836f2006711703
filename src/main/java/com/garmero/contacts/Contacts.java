/*
 * Reads the device address book through the contacts provider and turns it into a sorted vector of
 * ContactDetails, with one entry per distinct normalized phone number. getdata walks every
 * contact, queries that contact's phone rows and photo row, and copies the shared name and photo
 * URI into each per-number entry. The result is also stored in the static phoneContacts field,
 * which each call replaces.
 */
package com.garmero.contacts;

import android.annotation.SuppressLint;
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

@SuppressLint("DefaultLocale")public class Contacts {

    /**
     * Holds the last result of getdata and stays null until it has run.
     */
    public static Vector<ContactDetails> phoneContacts;

    @SuppressLint("DefaultLocale")public static Vector<ContactDetails> getdata(ContentResolver contentResolver) {
        Vector<ContactDetails> ret = new Vector<ContactDetails>();
        StringBuilder st = new StringBuilder();
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactDetails contactDetails = new ContactDetails();
                String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
                String iname = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                String name = "";
                try {
                    // Upper-cases the first character with the default locale, e.g. "abc" becomes
                    // "Abc"; a null or empty display name throws, and the catch keeps the name
                    // unchanged.
                    name = iname.substring(0, 1).toUpperCase() + iname.substring(1);
                } catch (Exception e) {
                    name = iname;
                }
                // HAS_PHONE_NUMBER is read as text and parsed; contacts with 0 get no phone query
                // and produce no entries.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);
                    String phoneNumber = "";
                    // A set, so numbers that ContactAPI.processNumber normalizes to the same
                    // string yield one entry; null or empty results are dropped.
                    HashSet<String> phNo = new HashSet<String>();
                    int hasNumber = 0;
                    if (phoneCursor != null) {
                        while (phoneCursor.moveToNext()) {
                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));

                            phoneNumber = ContactAPI.processNumber(phoneNumber);
                            if (phoneNumber != null && phoneNumber.length() != 0) {
                                hasNumber = 1;
                                phNo.add(phoneNumber);
                            }
                        }
                    }
                    if (phoneCursor != null) phoneCursor.close();
                    // A contact whose numbers all normalize to nothing is skipped before its photo
                    // is checked.
                    if (hasNumber == 0)
                        continue;

                    st.append(name);
                    st.append(";");
                    contactDetails.name = name;

                    // check whether the contact has a photo row
                    boolean hasPhoto = true;

                    try {
                        // Looks for any Data row of this contact with the photo MIME type; no row,
                        // a null cursor or an exception leave hasPhoto false.
                        Cursor crsr = contentResolver.query(
                                ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='"
                                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                                new String[]{contact_id}, null);
                        if (crsr != null) {
                            if (!crsr.moveToFirst()) {
                                hasPhoto = false;
                            }
                            crsr.close();
                        } else {
                            hasPhoto = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hasPhoto = false;
                    }
                    if (hasPhoto) {
                        // The photo URI is the contact's URI plus the photo sub-directory; without
                        // a photo row, imageUri is not set here.
                        Uri person = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact_id));
                        Log.e("eee", person.toString());
                        Uri tt = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        contactDetails.imageUri = tt.toString();
                    }

                    // Each distinct number becomes its own ContactDetails with the same name and
                    // image URI, so a contact with two numbers appears twice.
                    for (String noo : phNo) {
                        ContactDetails cd = new ContactDetails();
                        cd.name = contactDetails.name;
                        cd.imageUri = contactDetails.imageUri;
                        cd.phoneno = noo;
                        ret.add(cd);
                    }
                }
            }
        }

        cursor.close();
        // The order follows ContactDetails' own natural ordering.
        Collections.sort(ret);
        phoneContacts = ret;
        return ret;
    }


}
