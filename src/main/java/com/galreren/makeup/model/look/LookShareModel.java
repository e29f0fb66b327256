package com.galreren.makeup.model.look;

/**
 * Share response; data is the LookDataModel in com.galreren.makeup.model, not this package's.
 */
public class LookShareModel {
	public String result;
	public String errorDescription;
	public com.galreren.makeup.model.LookDataModel data;
}
