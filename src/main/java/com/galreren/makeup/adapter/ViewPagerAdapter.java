/*
 * Pages a ViewPager through a list of GridAdapter objects, one grid per page, and keeps a single
 * selection across all pages. A tap on any grid item clears the check flag on every item of every
 * adapter, checks the tapped item, and records its page in index and its grid position in
 * mPosition. haveColor becomes true once any item has been chosen.
 */
package com.galreren.makeup.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.altelio.R;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<GridAdapter> ListAdapter;
	private Context mContext;
	public int index;
	public int mPosition;
	public boolean haveColor = false;

	public ViewPagerAdapter(Context mContext, ArrayList<GridAdapter> ListAdapter) {
		this.mContext = mContext;
		this.ListAdapter = ListAdapter;
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return ListAdapter.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object instantiateItem(View collection, final int parent_position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_item_page, null);
		GridView mGridView = (GridView) layout.findViewById(R.id.gridView);
		GridAdapter mAdapter = ListAdapter.get(parent_position);

		mGridView.setAdapter(mAdapter);
		((ViewPager) collection).addView(layout);// Add view to mainpager
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Clearing every page first leaves at most one item checked in the whole pager;
				// tapping item 3 on page 1 and then item 0 on page 0 leaves only the latter
				// checked.
				for (int i = 0; i < ListAdapter.size(); i++) {
					for (int j = 0; j < ListAdapter.get(i).getmList().size(); j++) {
						ListAdapter.get(i).getmList().get(j).setIscheck(false);
					}
				}
				ListAdapter.get(parent_position).getmList().get(position).setIscheck(true);// set true ở những phần tử đc click
				haveColor = true;
				ListAdapter.get(parent_position).notifyDataSetChanged();// notify từng gridview một khi đc chọn  Sau đó notify lại viewpager

				notifyDataSetChanged();
				index = parent_position; // set Index Position của Đối tượng chứa viewPager
				mPosition = position;// set vị trí chọn

			}
		});

		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page layout itself, so the page's key and its view
		// are the same object.
		return view == object;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((GridView) view);

	}

}
