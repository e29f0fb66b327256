/*
 * LookScreen replaces a null data with an empty list and stores the whole model in LookManager.
 */
package com.galreren.makeup.model.look;

import com.galreren.makeup.model.LookDataModel;

import java.util.ArrayList;

/**
 * Response of look/listLooks: the user's looks in data.
 */
public class LookModel {
	public String result;
	public String errorDescription;
	public ArrayList<LookDataModel> data;
}
