package com.galreren.makeup.util;

/**
 * Values shared by the screens and adapters.
 */
public interface ICommonDefine {
	/** Base address of the app's server; the system property "makeup.server" points it elsewhere. */
	String SERVER_URL = System.getProperty("makeup.server", "http://203.0.113.10");
}
