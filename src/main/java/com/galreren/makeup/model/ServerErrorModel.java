/*
 * Holds a single text field and has no behaviour of its own.
 */
package com.galreren.makeup.model;

/**
 * An error text from the server.
 */
public class ServerErrorModel {
	public String error;
}
