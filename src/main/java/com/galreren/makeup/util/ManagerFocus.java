/*
 * A single lazily created holder for one int, shared by everyone who calls getInstane. The value
 * is 0 until setIdViewFocus is first called.
 */
package com.galreren.makeup.util;

/**
 * Keeps the id of the left-menu row last chosen, so every screen with the menu marks the same row.
 */
public class ManagerFocus {
	private static ManagerFocus INSTANCE = null;

	private int idViewFocus;

	private ManagerFocus() {
	}

	public static ManagerFocus getInstane() {
		if (INSTANCE == null) {
			INSTANCE = new ManagerFocus();
		}
		return INSTANCE;
	}

	public int getIdViewFocus() {
		return idViewFocus;
	}

	public void setIdViewFocus(int idViewFocus) {
		this.idViewFocus = idViewFocus;
	}
}
