/*
 * Has the same shape as the other responses, except that data holds one entry instead of a list.
 */
package com.galreren.makeup.model;

/**
 * Response of productCategory/create, with the new category or brand in data.
 */
public class CreateCategoryResultModel {
	public String result;
	public String errorDescription;
	public CategoryListDataModel data;
}
