/*
 * Look fields for input, with the tags held in one string instead of a product list.
 */
package com.galreren.makeup.model.look;

public class LookInputModel {
	public String id;
	public String user_id;
	public String title;
	public String photo;
	public String listTag;
}
