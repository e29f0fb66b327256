/*
 * Writes the fields to a Parcel in one fixed order, id through collection_type and then the delete
 * flag. The Parcel constructor must read them in exactly that order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.galreren.makeup.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product as the server sends it. isShowDelete is local state of the list row and is not
 * sent by the server. Parcelable so screens can pass it in a Bundle.
 */
public class ProductDataModel implements Parcelable {
	public String id;
	public String name;
	public String photo;
	public String type;
	public String brand;
	public String color;
	public String content;
	public String rating;
	public String createby;
	public String collection_type;
	public boolean isShowDelete;

	/**
	 * Leaves every field null and isShowDelete false.
	 */
	public ProductDataModel() {
	}

	public ProductDataModel(Parcel in) {
		id = in.readString();
		name = in.readString();
		photo = in.readString();
		type = in.readString();
		brand = in.readString();
		color = in.readString();
		content = in.readString();
		rating = in.readString();
		createby = in.readString();
		collection_type = in.readString();
		// The flag travels as an int: 1 reads back as true and any other value as false.
		isShowDelete = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(photo);
		dest.writeString(type);
		dest.writeString(brand);
		dest.writeString(color);
		dest.writeString(content);
		dest.writeString(rating);
		dest.writeString(createby);
		dest.writeString(collection_type);
		dest.writeInt(isShowDelete ? 1 : 0);
	}

	/**
	 * Parcelable requires this public static CREATOR field, which Android looks up by name when
	 * reading the object back.
	 */
	public static final Parcelable.Creator<ProductDataModel> CREATOR = new Parcelable.Creator<ProductDataModel>() {

		@Override
		public ProductDataModel createFromParcel(Parcel source) {
			return new ProductDataModel(source);
		}

		@Override
		public ProductDataModel[] newArray(int size) {
			return new ProductDataModel[size];
		}
	};
}
