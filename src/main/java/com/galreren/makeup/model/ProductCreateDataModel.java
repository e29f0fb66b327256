/*
 * ProductCreateModel.data points to this wrapper, so the product is read as data.product.
 */
package com.galreren.makeup.model;

/**
 * Wraps the created product under the field "product".
 */
public class ProductCreateDataModel {
	public ProductDataModel product;
}
