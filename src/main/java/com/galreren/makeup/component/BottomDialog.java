/*
 * Builds the popup's whole content in code: a white vertical LinearLayout with a hidden title at
 * the top, then buttons appended below it. The popup is full width and sized to its content. Each
 * button's click handler captures the index it got when it was added and passes it on with the
 * popup itself, so the listener can dismiss the right window. The listener is read at click time,
 * so it may be set before or after the buttons are added.
 */
package com.galreren.makeup.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of choices shown at the bottom of the screen: an optional title and one button per
 * addButton call. A button click reports the button's position (in addButton order) to the
 * OnItemClickListener; the listener decides whether to dismiss. A tap outside or the back key
 * closes it.
 */
public class BottomDialog extends PopupWindow {

	public interface OnItemClickListener {
		public void onItemClick(PopupWindow pw, View v, int position);
	}

	private Context mContext;
	private LinearLayout mContent;
	private TextView mTitle;
	/**
	 * Counts the buttons added so far. The next button takes this value as its position, so
	 * positions run 0, 1, 2 in addButton order and the title never takes one.
	 */
	private int mButtonCount = 0;
	private OnItemClickListener mListener;

	public BottomDialog(Context context) {
		super(context);
		mContext = context;
		int padding = dip(10);

		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);
		mContent.setPadding(padding, padding, padding, padding);

		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextColor(Color.DKGRAY);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTitle.setPadding(0, 0, 0, padding);
		mTitle.setVisibility(View.GONE);
		mContent.addView(mTitle, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mContent);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Focusable lets the popup receive the back key, and outside touchable lets a tap outside
		// it close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
		// A null title hides the row with GONE, so its bottom padding takes no space; any other
		// text shows it.
		mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	public void addButton(String text) {
		// Post-increment: the first button gets 0 and the second gets 1. The final copy is what
		// the click handler captures.
		final int position = mButtonCount++;
		Button button = new Button(mContext);
		button.setText(text);
		button.setTextColor(Color.BLACK);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing and the popup stays open.
				if (mListener != null) {
					mListener.onItemClick(BottomDialog.this, v, position);
				}
			}
		});
		mContent.addView(button, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the popup across the bottom of the window that parent belongs to.
	 */
	public void showAtBottom(View parent) {
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Converts dp to pixels with the context's display metrics, cutting off any fraction.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}
