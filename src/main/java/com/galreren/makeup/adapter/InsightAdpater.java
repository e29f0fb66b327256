/*
 * Adapter for the insights list, where each row shows a colored circle, a name and a percentage,
 * all in the item's color and an italic custom font.
 */
package com.galreren.makeup.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altelio.R;
import com.galreren.makeup.component.CirlceView;
import com.galreren.makeup.model.insights.ItemModel;

import java.text.DecimalFormat;
import java.util.List;

public class InsightAdpater extends BaseAbstactApdater<ItemModel> {
	private Typeface mFont;

	public InsightAdpater(List<? extends ItemModel> pItems) {
		super(pItems);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View rowView = pConvertView;
		Holder holder;
		if (pConvertView == null) {
			rowView = View.inflate(pParent.getContext(),
					R.layout.item_insights, null);
			holder = new Holder();
			holder.cv = (CirlceView) rowView.findViewById(R.id.cirlceView);
			holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
			holder.tv_percent = (TextView) rowView
					.findViewById(R.id.tv_percent);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}
		ItemModel it = getItem(pPosition);

		if (it != null) {
			// The font is loaded from assets on the first non-null item and then cached for all
			// later rows.
			if (mFont == null) {
				mFont = Typeface.createFromAsset(pParent.getContext()
						.getAssets(), "justus/Justus-ItalicOldstyle.ttf");
			}
			int color = it.getColor();
			holder.cv.setColor(color);
			holder.tv_name.setTypeface(mFont);
			holder.tv_percent.setTypeface(mFont);
			holder.tv_name.setTextColor(color);
			holder.tv_percent.setTextColor(color);
			// Shows the rounded number with a percent sign, so "12.3456" becomes "12.35%".
			holder.tv_percent.setText(new StringBuilder(roundPercent(it.getNum()))
					.append("%"));
			holder.tv_name.setText(it.getName());
		}

		return rowView;
	}

	private CharSequence roundPercent(String number) {

		// The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 7.0 formats
		// as "7".
		String pattern = new StringBuilder("#.").append("##").toString();

		DecimalFormat df = new DecimalFormat(pattern);
		// Text that cannot be parsed leaves this at 0, so the row shows "0%".
		double value = 0;
		try {
			value = Double.parseDouble(number);

		} catch (Exception e) {

		}

		return df.format(value);
	}

	private static class Holder {
		CirlceView cv;
		TextView tv_name;
		TextView tv_percent;
	}

}
