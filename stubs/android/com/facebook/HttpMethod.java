/*
 * Plain stand-in for the Facebook SDK 3 (sign-in service), not the real library.
 * The HTTP method of a graph Request.
 */
package com.facebook;

/**
 * Has GET and POST only; the SDK enum also has DELETE.
 */
public enum HttpMethod {
	GET,
	POST
}
