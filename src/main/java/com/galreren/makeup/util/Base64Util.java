/*
 * Turns text into a Base64 form that a URL query can carry without escaping. It is a single static
 * call with no shared state.
 */
package com.galreren.makeup.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
	/**
	 * Encodes the UTF-8 bytes of text as URL-safe Base64 ('-' and '_' instead of '+' and '/') on
	 * one line with no '=' padding, so it can go into a URL query as it is.
	 */
	public static String encodeString(String text) {
		// Null in gives null out, so callers must check for it before building a query.
		if (text == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
