package com.garmero.app;

public class Constants {

	/**
	 * The backend's address. By default it is this machine's backend stand-in on its default
	 * port; a test or the start points it at another one.
	 */
	public static String BASE_URL = "http://127.0.0.1:8000/";

	/** Intent extra holding a group's index in GroupAPI's list. */
	public static final String GROUP_NUMBER = "group_number";
}
