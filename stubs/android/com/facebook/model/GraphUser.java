/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * The signed-in user as "me" answers it, read from system properties:
 * "facebook.user.id", "facebook.user.name" (the user name), "facebook.user.email" and
 * "facebook.user.birthday" (the text as set, e.g. "MM/dd/yyyy"). getProperty reads the keys
 * "id", "username", "email" and "birthday". Unset properties give null.
 */
package com.facebook.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a class filled from system properties, while the Facebook SDK's GraphUser is an
 * interface over the JSON a Graph request returns.
 */
public class GraphUser {
	public static final String PROPERTY_ID = "facebook.user.id";
	public static final String PROPERTY_NAME = "facebook.user.name";
	public static final String PROPERTY_EMAIL = "facebook.user.email";
	public static final String PROPERTY_BIRTHDAY = "facebook.user.birthday";

	private final Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

	/**
	 * The user the system properties name, or null when "facebook.user.id" is not set.
	 */
	public static GraphUser fromSystemProperties() {
		String id = System.getProperty(PROPERTY_ID);
		if (id == null) {
			return null;
		}
		GraphUser user = new GraphUser();
		user.mProperties.put("id", id);
		user.mProperties.put("username", System.getProperty(PROPERTY_NAME));
		user.mProperties.put("email", System.getProperty(PROPERTY_EMAIL));
		user.mProperties.put("birthday", System.getProperty(PROPERTY_BIRTHDAY));
		return user;
	}

	public Object getProperty(String propertyName) {
		return mProperties.get(propertyName);
	}

	public String getId() {
		return (String) mProperties.get("id");
	}

	public String getUsername() {
		return (String) mProperties.get("username");
	}

	public String getBirthday() {
		return (String) mProperties.get("birthday");
	}

	@Override
	public String toString() {
		return "GraphUser" + mProperties;
	}
}
