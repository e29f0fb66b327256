/*
 * data is the product itself, not a wrapper as in ProductCreateModel.
 */
package com.galreren.makeup.model;

/**
 * Response of product/delete, with the deleted product in data.
 */
public class ProductDeletModel {
	public String result;
	public String errorDescription;
	public ProductDataModel data;
}
