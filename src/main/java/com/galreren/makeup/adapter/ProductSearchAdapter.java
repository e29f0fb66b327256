/*
 * Binds search-result products to product_search_item rows showing an image, a name in the italic
 * face and a rating. getView reuses recycled rows through a cached HolderView. For each entry it
 * resets the image to a placeholder, loads the photo from SERVER_URL plus the photo path, and sets
 * the name and star count. The list methods each change the held list and then call
 * notifyDataSetChanged so the view redraws.
 */
package com.galreren.makeup.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.util.ICommonDefine;

import java.util.ArrayList;

/**
 * List adapter for search results. It holds the caller's list itself, so clearData and addData
 * change the caller's list too.
 */
public class ProductSearchAdapter extends BaseAdapter{
	private ArrayList<ProductDataModel> list;
	private Context mContext;
	private Typeface justus,justusItalic;


	public ArrayList<ProductDataModel> getList() {
		return list;
	}

	public void setList(ArrayList<ProductDataModel> list) {
		this.list = list;
	}

	/**
	 * Loads both typefaces from assets each time an adapter is built.
	 */
	public ProductSearchAdapter(Context context, ArrayList<ProductDataModel> listProduct) {
		mContext = context;
		list = listProduct;
		
		justus = Typeface.createFromAsset(mContext.getAssets(),"justus/Justus-Oldstyle.ttf");
		justusItalic = Typeface.createFromAsset(mContext.getAssets(),"justus/Justus-Italic.ttf");
	}

	/**
	 * Appends the whole batch and then refreshes once. A null batch is only logged.
	 */
	public void addData(ArrayList<ProductDataModel> data) {
		if (data != null) {
			list.addAll(data);

			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}
	public void clearData() {

			list.clear();
			notifyDataSetChanged();
		 
	}

	/**
	 * Inserts at the given index, which must lie in 0..size. A null product is only logged and the
	 * list is left unchanged.
	 */
	public void addDataIndex(int index, ProductDataModel data) {
		if (data != null) {

			list.add(index, data);
			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return  list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must identify rows by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflation and findViewById happen only for a new row. A recycled row's holder comes back
		// from its tag.
		View row = convertView;
		HolderView holder;
		if (row == null) {
			holder = new HolderView();

			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.product_search_item, parent, false);

			holder.imgProduct = (ImageView) row.findViewById(R.id.imgProduct);
			holder.txtProductName = (TextView) row.findViewById(R.id.txtProductName);
			holder.mRatingBar  = (RatingBar)row.findViewById(R.id.ratingBar);
			
			holder.txtProductName.setTypeface(justusItalic);
			
			row.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// A null entry skips binding, and the row keeps whatever its recycled view showed.
		if (list.get(position) != null) {
			ProductDataModel model = list.get(position);
			// Shows the placeholder first, as ProductInLookAdapter does, so a recycled row does not
			// show the previous product's image.
			holder.imgProduct.setImageResource(R.drawable.default_image);
			if(model.photo != null){
				//display image
				ImageLoader.getInstance().displayImage(ICommonDefine.SERVER_URL + list.get(position).photo, holder.imgProduct);
			}
	
			// The name is shown only when it is non-null. Otherwise the recycled row keeps its old
			// name.
			if(model.name != null){
				holder.txtProductName.setText(model.name);
			}
	
			// The rating is parsed as an integer, for example "5" gives five stars. A null rating
			// sets zero so a recycled row does not keep its old stars.
			if (model.rating != null) {
				holder.mRatingBar.setRating(Integer.parseInt(model.rating));
			}else{
				holder.mRatingBar.setRating(0);
			}
		}
		return row;

	}

	/**
	 * Holds one row's child views so that recycled rows skip the lookups.
	 */
	static class HolderView {
		public ImageView imgProduct;
		public TextView txtProductName;
		public RatingBar mRatingBar;
	}


}
