/*
 * Look record with id, owner, title, photo, creation date and a list of ProductDataModel entries;
 * LookDataModel nests it as looks.
 */
package com.galreren.makeup.model.look;

import com.galreren.makeup.model.ProductDataModel;

import java.util.ArrayList;

public class LookUpdateModel {

	public String id;
	public String user_id;
	public String title;
	public String photo;
	public String createdate;
	public ArrayList<ProductDataModel> products;
}
