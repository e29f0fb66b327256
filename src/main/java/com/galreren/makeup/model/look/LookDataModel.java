/*
 * Wraps a single LookUpdateModel in the field looks, and serves as UpdateLookModel's data.
 */
package com.galreren.makeup.model.look;

public class LookDataModel {
	public LookUpdateModel looks;
}
