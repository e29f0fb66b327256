/*
 * CategoryModel extends this without adding fields, so both read the same response.
 */
package com.galreren.makeup.model;

import java.util.ArrayList;

/**
 * Response of productCategory/list: the categories or brands in data.
 */
public class ProductCategoryModel {
	public String result;
	public String errorDescription;
	public ArrayList<CategoryListDataModel> data;
}
