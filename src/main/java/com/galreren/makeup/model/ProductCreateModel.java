/*
 * Unlike ProductDeletModel, data here is a wrapper, not the product itself.
 */
package com.galreren.makeup.model;

/**
 * Response of product/create; data nests the product under ProductCreateDataModel.product.
 */
public class ProductCreateModel {
	public String result;
	public String errorDescription;
	public ProductCreateDataModel data;
}
