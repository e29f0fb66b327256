/*
 * Every field is a String, including rating and the date, so callers format numbers and dates
 * themselves before sending.
 */
package com.galreren.makeup.model;

/**
 * Product fields sent to product/create; photo is a local file path.
 */
public class InputProductModel {
	public String createby;
	public String name;
	public String barcode;
	public String photo;
	public String type;
	public String brand;
	public String createdate;
	public String color;
	public String content;
	public String rating;
	public String collection_type;
}
