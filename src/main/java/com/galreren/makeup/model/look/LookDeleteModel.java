/*
 * Delete response that carries a result, an error description and a LookDeleteDataModel payload.
 */
package com.galreren.makeup.model.look;

public class LookDeleteModel {
	public String result;
	public String errorDescription;
	public LookDeleteDataModel data;
}
