/*
 * Serializable named group whose members set holds contact phone numbers, matched by
 * GroupAPI.deleteGroup.
 */
package com.garmero.database;

import java.io.Serializable;
import java.util.HashSet;

public class GroupDetails implements Serializable {
	private static final long serialVersionUID = -3693019416520321921L;

	public GroupDetails(String name) {
		this.name = name;
		// hiddenCards is not created here and stays null until set.
		members = new HashSet<String>();
	}

	public String id;
	public String name;

	public HashSet<String> members;
	public HashSet<String> hiddenCards;
}
