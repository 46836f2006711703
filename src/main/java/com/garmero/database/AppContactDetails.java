/*
 * Serializable contact record held by AppContactAPI, ordered by name both as Comparable and as
 * Comparator.
 */
package com.garmero.database;

import java.io.Serializable;
import java.util.Comparator;

public class AppContactDetails implements Comparator<AppContactDetails>, Comparable<AppContactDetails>,
		Serializable {
	private static final long serialVersionUID = -5899687836848589783L;

	public String name;
	public String email;
	public String phoneno;
	public String groupName;
	public String imageUri;

	public boolean requestAccepted = false;
	public boolean requestSent = false;
	public boolean regisetered;

	@Override
	public int compareTo(AppContactDetails otherCd) {
		// Uses String.compareTo, so order is case-sensitive ("Zoe" before "adam") and a null name
		// throws NullPointerException.
		return name.compareTo(otherCd.name);
	}

	@Override
	public int compare(AppContactDetails cd1, AppContactDetails cd2) {
		return cd1.name.compareTo(cd2.name);
	}
}
