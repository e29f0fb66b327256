/*
 * Builds every swatch cell in code, with no layout file: a FrameLayout holding a full-size circle
 * and a small circle centred on it. Each cell is reused through a Holder stored in its tag. On
 * each bind the model's colour string is parsed, and the dot takes a colour that contrasts with
 * the brightness of the swatch.
 */
package com.galreren.makeup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.galreren.makeup.component.CirlceView;
import com.galreren.makeup.model.GridItemModel;

import java.util.List;

/**
 * One page of colour swatches: each cell is a circle of the item's "#RRGGBB" colour, and the
 * checked item shows a small dot in its middle. The list is the caller's own, not a copy.
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private List<GridItemModel> mList;

	public GridAdapter(Context context, List<GridItemModel> list) {
		mContext = context;
		mList = list;
	}

	public List<GridItemModel> getmList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is built only when there is none to recycle. A recycled cell keeps its Holder
		// in the tag, so both paths end with the same two circles to fill.
		if (convertView == null) {
			FrameLayout cell = new FrameLayout(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dip(44)));
			cell.setPadding(dip(2), dip(2), dip(2), dip(2));
			holder = new Holder();
			holder.swatch = new CirlceView(mContext);
			cell.addView(holder.swatch, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.check = new CirlceView(mContext);
			cell.addView(holder.check, new FrameLayout.LayoutParams(dip(12), dip(12), Gravity.CENTER));
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		GridItemModel model = mList.get(position);
		// Color.parseColor throws IllegalArgumentException on a string it cannot read, so every
		// model colour must be a colour string it accepts.
		int color = Color.parseColor(model.getColor());
		holder.swatch.setColor(color);
		holder.swatch.invalidate();
		// The dot is black on light colours and white on dark ones, so it shows on every swatch.
		int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		// Example: yellow (255, 255, 0) gives (76245 + 149685 + 0) / 1000 = 225, above 160, so the
		// dot is black. Blue (0, 0, 255) gives 29070 / 1000 = 29, so the dot is white.
		holder.check.setColor(light > 160 ? Color.BLACK : Color.WHITE);
		holder.check.invalidate();
		// Visibility is set on every bind because a recycled cell may still show the dot of the
		// item it held before.
		holder.check.setVisibility(model.isIscheck() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * Converts dp to whole pixels with the screen density, cutting off any fraction; for example,
	 * 44 dp at density 2.0 gives 88 px.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	/**
	 * Holds the two circles of one cell, so rebinding needs no view lookups.
	 */
	private static class Holder {
		CirlceView swatch;
		CirlceView check;
	}
}
