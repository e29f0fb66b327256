/*
 * Writes product_id, content and rating to a Parcel in that order, and the Parcel constructor
 * reads them back in the same order. The two must change together, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.galreren.makeup.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The review as saved by review/update. Parcelable so it can go back to the detail screen in a
 * Bundle under "edit".
 */
public class UpdateReviewDataModel implements Parcelable {
	public String product_id;
	public String content;
	public String rating;

	public UpdateReviewDataModel() {
	}

	public UpdateReviewDataModel(Parcel in) {
		product_id = in.readString();
		content = in.readString();
		rating = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(product_id);
		dest.writeString(content);
		dest.writeString(rating);
	}

	/**
	 * Android finds this static CREATOR by name when it reads the object back out of a Bundle.
	 */
	public static final Parcelable.Creator<UpdateReviewDataModel> CREATOR = new Parcelable.Creator<UpdateReviewDataModel>() {

		@Override
		public UpdateReviewDataModel createFromParcel(Parcel source) {
			return new UpdateReviewDataModel(source);
		}

		@Override
		public UpdateReviewDataModel[] newArray(int size) {
			return new UpdateReviewDataModel[size];
		}
	};
}
