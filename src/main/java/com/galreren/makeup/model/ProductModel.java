/*
 * data is a list of the same ProductDataModel that the other product responses use.
 */
package com.galreren.makeup.model;

import java.util.ArrayList;

/**
 * Response carrying a page of products in data.
 */
public class ProductModel {
	public String result;
	public String errorDescription;
	public ArrayList<ProductDataModel> data;
}
