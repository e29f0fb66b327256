/*
 * ProductCategoryModel holds it in lists, and CreateCategoryResultModel holds a single one.
 */
package com.galreren.makeup.model;

/**
 * One category (type) or brand; only its name is shown and sorted on.
 */
public class CategoryListDataModel {
	public String name;
}
