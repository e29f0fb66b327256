/*
 * data is the review itself, which is Parcelable and can go straight into a Bundle.
 */
package com.galreren.makeup.model;

/**
 * Response of review/update, with the saved review in data.
 */
public class UpdateReviewModel {
	public String result;
	public String errorDescription;
	public UpdateReviewDataModel data;
}
