/*
 * Binds a list of products to rows of the wishlist_item layout, showing each product's photo,
 * name, description, rating and an optional colour swatch. The list is held by reference, so
 * addData, addDataIndex and the remove methods change the caller's list in place and then call
 * notifyDataSetChanged, which makes the list view read getCount and getView again. removeDataId
 * finds a row through checkExist, which looks up a row index by product id. Each inflated row
 * keeps a HolderView as its tag, so its child views are looked up once and reused when the row is
 * recycled.
 */
package com.galreren.makeup.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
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

public class ProductShareAdapter extends BaseAdapter implements ICommonDefine {
	@SuppressWarnings("unused")
	private static final int SWIPE_MIN_DISTANCE = 30;
	@SuppressWarnings("unused")
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	@SuppressWarnings("unused")
	private static final int SWIPE_MAX_OFF_PATH = 250;

	/**
	 * Collection types as stored on a product: in getView, "0" selects the own-it button image and
	 * any other non-null value selects the want-it button.
	 */
	@SuppressWarnings("unused")
	private final String OWN_IT = "1";
	private final String WANT_IT = "0";
	private Context mContext;
	private ArrayList<ProductDataModel> list;
	/**
	 * Reassigned on every bind to the row being drawn, so it only ever holds the most recently
	 * bound product.
	 */
	private ProductDataModel model;

	private Typeface justus, justusItalic;
	private SharedPreferences shPreferences;
	private String userId;

	public ProductShareAdapter(Context cxt, ArrayList<ProductDataModel> products) {
		mContext = cxt;
		this.list = products;
		justus = Typeface.createFromAsset(mContext.getAssets(), "justus/Justus-Oldstyle.ttf");
		justusItalic = Typeface.createFromAsset(mContext.getAssets(), "justus/Justus-Italic.ttf");

		shPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Read once at construction; "fail" is the value kept when no "userid" preference is
		// stored.
		userId = shPreferences.getString("userid", "fail");
	}

	public ArrayList<ProductDataModel> getList() {
		return list;
	}

	public void setList(ArrayList<ProductDataModel> list) {
		this.list = list;
	}

	/**
	 * A null argument only logs; otherwise the items are appended at the end and the list redraws.
	 */
	public void addData(ArrayList<ProductDataModel> data) {
		if (data != null) {
			list.addAll(data);
			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}

	/**
	 * index must lie in 0..getCount()-1, or ArrayList.remove throws IndexOutOfBoundsException.
	 */
	public void removeDataIndex(int index) {
		list.remove(index);
		notifyDataSetChanged();

	}

	public void removeDataId(String id) {
		// The first scan tests for the id and the second finds the index to remove; if the id
		// appears more than once, only the first match is removed.
		if (checkExist(id) != -1) {
			removeDataIndex(checkExist(id));
			notifyDataSetChanged();
		}
	}

	public void addDataIndex(int index, ProductDataModel data) {
		if (data != null) {
			list.add(index, data);

			notifyDataSetChanged();
		} else {
			Log.i("Category Adapter", "New data null");
		}
	}

	/**
	 * Linear scan that returns the first index whose id equals productId, or -1 if none does; for
	 * ids [a, b, b] and "b" it returns 1. Each item's id must be non-null, because equals is
	 * called on it.
	 */
	public int checkExist(String productId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id.equals(productId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by item id.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderView holderView;
		View v = convertView;
		// With no row to recycle, a new one is inflated and its views are cached in a fresh
		// holder.
		if (v == null) {
			holderView = new HolderView();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			v = mInflater.inflate(R.layout.wishlist_item, parent, false);
			holderView.colourView = v.findViewById(R.id.colour_view);
			holderView.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
			holderView.imgWanOut = (ImageView) v.findViewById(R.id.imgWanOwn);
			// The want/own button is hidden in this layout, although getView still sets its image
			// below.
			holderView.imgWanOut.setVisibility(View.GONE);
			holderView.txtProductName = (TextView) v.findViewById(R.id.txtProductName);
			holderView.txtProducDes = (TextView) v.findViewById(R.id.txtProductDescription);
			holderView.mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar);

			holderView.txtProductName.setTypeface(justusItalic);
			holderView.txtProducDes.setTypeface(justus);
			v.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// A null entry is skipped, so the row keeps whatever it showed before.
		if (list.get(position) != null) {
			model = list.get(position);
			// The photo path is appended to SERVER_URL, and the image loader fills the view
			// asynchronously.
			if (model.photo != null) {
				ImageLoader.getInstance().displayImage(ICommonDefine.SERVER_URL + list.get(position).photo, holderView.imgProduct);
			}
			if (model.collection_type != null) {
				if (model.collection_type.equals(WANT_IT)) {
					holderView.imgWanOut.setImageResource(R.drawable.btn_ownit);
				} else {
					holderView.imgWanOut.setImageResource(R.drawable.btn_wantit);
				}
			}
			if (model.name != null) {
				holderView.txtProductName.setText(model.name);
			}
			if (model.rating != null) {
				// rating must be an integer string such as "4", or parseInt throws
				// NumberFormatException; a null rating shows zero stars.
				holderView.mRatingBar.setRating(Integer.parseInt(model.rating));
			} else {
				holderView.mRatingBar.setRating(0);
			}

			holderView.txtProducDes.setText(model.content);

			// A null or empty colour leaves the swatch unchanged, and "0" hides it. Any other
			// value n picks entry n-1 of the product_color array, so "3" uses the third entry,
			// which Color.parseColor then reads.
			if (model.color != null && !model.color.equals("")) {
				if (model.color.equals("0")) {
					holderView.colourView.setVisibility(View.GONE);
				} else {
					String colour = mContext.getResources().getStringArray(R.array.product_color)[Integer.parseInt(model.color) - 1];
					holderView.colourView.setBackgroundColor(Color.parseColor(colour));
					holderView.colourView.setVisibility(View.VISIBLE);
				}
			}
		}

		return v;
	}

	/**
	 * Caches a row's child views so that a recycled row needs no further findViewById calls.
	 */
	static class HolderView {
		public View colourView;
		public ImageView imgProduct;
		public ImageView imgWanOut;
		public TextView txtProductName;
		public TextView txtProducDes;
		public RatingBar mRatingBar;
	}

}
