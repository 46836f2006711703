/*
 * Serializable contact record cached by ContactAPI, ordered by name as both Comparable and
 * Comparator, with an optional set of member strings.
 */
package com.garmero.database;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;

public class ContactDetails implements Comparator<ContactDetails>, Comparable<ContactDetails>,
        Serializable {

    /**
     * Leaves members null; only the name constructor creates the set.
     */
    public ContactDetails() {
    }

    public ContactDetails(String name) {
        this.name = name;
        members = new HashSet<String>();
    }

    private static final long serialVersionUID = -5899687836848589783L;

    public String name;
    public String email;
    public String phoneno;
    public String groupName;
    public String imageUri;

    public boolean requestAccepted = false;
    public boolean requestSent = false;
    public boolean regisetered;

    public HashSet<String> members;

    @Override
    public int compareTo(ContactDetails otherCd) {
        // Case-sensitive String ordering; a null name on either side throws NullPointerException.
        return this.name.compareTo(otherCd.name);
    }

    @Override
    public int compare(ContactDetails cd1, ContactDetails cd2) {
        return cd1.name.compareTo(cd2.name);
    }
}
