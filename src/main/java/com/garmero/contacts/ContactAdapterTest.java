/*
 * Gathers contacts with no group name from ContactAPI into a static details vector and a parallel
 * name list, and offers position-keyed marks and a quick-scroll first-letter indicator, while its
 * adapter methods report zero rows, null items and no views.
 */
package com.garmero.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.andraskindler.quickscroll.Scrollable;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ContactAdapterTest extends BaseAdapter implements Scrollable {
    public static Vector<ContactDetails> userContacts;

    public Set<Integer> marked = new HashSet<Integer>();

    private final List<String> mContacts;

    public ContactAdapterTest() {
        mContacts = new ArrayList<String>();

        userContacts = new Vector<ContactDetails>();

        // Keeps a contact only when groupName is null or empty, adding it to both lists at the
        // same index.
        for (final ContactDetails cd : new ContactAPI().get()) {
            if (cd.groupName == null || cd.groupName.equals("")) {
                userContacts.add(cd);
                mContacts.add(cd.name);
            }
        }

    }

    public boolean isSelected(int pos) {
        return marked.contains(pos);
    }

    public void mark(int pos) {
        marked.add(pos);
    }

    public void unmark(int pos) {
        marked.remove(pos);
    }

    /**
     * Removes by index from the name list only; userContacts and marked keep their entries.
     */
    public void remove(int pos) {
        mContacts.remove(pos);
    }

    @Override
    public String getIndicatorForPosition(int childposition, int groupposition) {
        // Returns the first character of the name at that position; an empty name makes charAt
        // throw.
        return Character.toString(mContacts.get(childposition).charAt(0));
    }

    @Override
    public int getScrollPosition(int childposition, int groupposition) {
        return childposition;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        return null;
    }

}
