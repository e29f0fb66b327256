/*
 * data holds the single saved entry, not a list.
 */
package com.galreren.makeup.model;

/**
 * Response of collection/create.
 */
public class UpdateProductModel {
	public String result;
	public String errorDescription;
	public UpdateProductDataModel data;
}
