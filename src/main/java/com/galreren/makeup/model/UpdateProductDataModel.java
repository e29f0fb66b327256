/*
 * Holds plain strings only; the product id and the category and brand names arrive together in one
 * object.
 */
package com.galreren.makeup.model;

/**
 * The collection entry written by collection/create: the product id, its new collection type, and
 * the names of its category and brand.
 */
public class UpdateProductDataModel {
	public String product_id;
	public String type;
	public String typeName;
	public String brandName;
}
