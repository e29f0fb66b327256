/*
 * Each ItemModel arrives with name and num; the insights screen fills in its colour afterwards.
 */
package com.galreren.makeup.model.insights;

import java.util.ArrayList;

/**
 * Response of product/insight: one item per category or brand in data.
 */
public class InsightModel {
	public String result;
	public String errorDescription;
	public ArrayList<ItemModel> data;
}
