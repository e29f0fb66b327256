package com.galreren.makeup.model;

/**
 * Same response as ProductCategoryModel, read where a category or brand is chosen for a product.
 */
public class CategoryModel extends ProductCategoryModel {
}
