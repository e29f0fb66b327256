/*
 * List adapter that shows one text row per category name, drawn in a custom old-style font loaded
 * once from assets. Callers can append categories or insert one at an index, each followed by a
 * refresh of the list, or clear or replace the backing list.
 */
package com.galreren.makeup.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altelio.R;
import com.galreren.makeup.model.CategoryListDataModel;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing list that getCount reads the size of, so it must not be null.
	 */
	private ArrayList<CategoryListDataModel> listCategory;
	private Typeface justusFont;
	
	public ArrayList<CategoryListDataModel> getListCategory() {
		return listCategory;
	}
	public void setListCategory(ArrayList<CategoryListDataModel> listCategory) {
		this.listCategory = listCategory;
	}
	public CategoryAdapter(Context mContext,
			ArrayList<CategoryListDataModel> listCategory) {
		super();
		this.mContext = mContext;
		this.listCategory = listCategory;
		// Loaded once per adapter and reused for every row that is inflated.
		justusFont=Typeface.createFromAsset(mContext.getAssets(), "justus/Justus-Oldstyle.ttf");
	}

	@Override
	public int getCount() {
		return listCategory.size();
	}

	@Override
	public Object getItem(int position) {
		
		return listCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	
	public void addData(ArrayList<CategoryListDataModel> data)
	{
		if(data != null)
		{
			listCategory.addAll(data);
			notifyDataSetChanged();
		}
		else
		{
			Log.i("Category Adapter", "New data null");
		}
	}
	
	public void addDataIndex(int index,CategoryListDataModel data)
	{
		if(data != null)
		{
			// ArrayList insert shifts later items down, and an index below 0 or above the current
			// size throws.
			listCategory.add(index, data);
			notifyDataSetChanged();
		}
		else
		{
			Log.i("Category Adapter", "New data null");
		}
	}
	
	public void clearData()
	{
		listCategory.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		HolderView _holder;
		// View-holder reuse: a new row is inflated and its text view looked up and styled only
		// when no recycled view is given. Otherwise the holder stored in the view's tag is reused.
		if (convertView == null) {
			_holder = new HolderView();
			row = LayoutInflater.from(mContext).inflate(
					R.layout.category_item, parent, false);
			_holder.txtCategoryName = (TextView) row
					.findViewById(R.id.txtCategoryItem);
			_holder.txtCategoryName.setTypeface(justusFont);
			row.setTag(_holder);
		} else {
			_holder = (HolderView) convertView.getTag();
		}

		if (listCategory.get(position) != null) {
			_holder.txtCategoryName.setText(listCategory.get(position).name);
		}

		return row;
	}

	static class HolderView {
		public TextView txtCategoryName;
	}

}
