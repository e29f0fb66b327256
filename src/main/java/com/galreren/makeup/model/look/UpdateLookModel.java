/*
 * Update response that carries a result, an error description and a LookDataModel that wraps one
 * look.
 */
package com.galreren.makeup.model.look;

public class UpdateLookModel {
	public String result;
	public String errorDescription;
	public LookDataModel data;
}
