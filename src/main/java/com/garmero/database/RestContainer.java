/*
 * Serializable record of name, email, photo and GPS radius, stored whole by RestAPI.
 */
package com.garmero.database;

import java.io.Serializable;

public class RestContainer implements Serializable {
	private static final long serialVersionUID = -1621703297837213117L;

	public String name;
	public String email;
	public String photo;
	public int gpsRadius;
}
