/*
 * A TextView that draws its own content. It places an optional left quote bitmap at the top-left,
 * lays out the text with StaticLayout shifted right by that bitmap's width, optionally cuts the
 * text after maxLine lines and appends ".....", and draws an optional right quote bitmap from the
 * last line's width. The quote images and maxLine come from constructor arguments or XML
 * attributes. On the first draw with text, the view sets its own height to fit the laid-out text.
 */
package com.galreren.makeup.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.altelio.R;

public class QuoteTextView extends TextView {
	private static final String TAG = "QuoteTextView";


	
	/**
	 * maxLine : max line that you want to show 
	 */
	private float maxLine = 1.0f;
	
	/**
	 * Truncate the text after maxLine and append "....."
	 */
	private boolean isWrapMaxline;
	private Bitmap bmLeft;
	private Bitmap bmRight;

	/**
	 * Set to true by the first draw that lays out text and never reset, so later text changes keep
	 * the first computed height.
	 */
	private boolean updateHeight = false;
	
	/**
	 * isWrapMaxline is left false here, so text made with this constructor is never truncated.
	 */
	public QuoteTextView(Context context,float maxLine,int quoteResourceLeft,
			int quoteResourceRight) {
		super(context);
		this.maxLine = maxLine;
		this.bmLeft = BitmapFactory.decodeResource(getResources(),
				quoteResourceLeft);
		this.bmRight = BitmapFactory.decodeResource(getResources(),
				quoteResourceRight);
	}
	


	public QuoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.QuoteTextView);
		try{
			// A drawable that is not a BitmapDrawable throws, is logged, and skips any reads after
			// it.
			maxLine = typedArray.getFloat(R.styleable.QuoteTextView_maxLine, 1.0f);
			// Truncation is on by default when the view is inflated from XML.
			isWrapMaxline = typedArray.getBoolean(R.styleable.QuoteTextView_wrapMaxline, true);
			Drawable quoteDrawableLeft = typedArray.getDrawable(R.styleable.QuoteTextView_quoteLeft);
			if (	quoteDrawableLeft != null	 ){
				bmLeft = ((BitmapDrawable)quoteDrawableLeft).getBitmap();
			}
			Drawable quoteDrawableRight = typedArray.getDrawable(R.styleable.QuoteTextView_quoteRight);
			if (	quoteDrawableRight != null	 ){
				bmRight = ((BitmapDrawable)quoteDrawableRight).getBitmap();
			}
		}catch(Exception ex){
			Log.e(TAG, "error get resource from attributeSet");
		}finally{
			typedArray.recycle();
		}
		
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(final Canvas canvas) {
		final String textToBeSplit = (String) getText();
		int marginLeft = 0;

		// Empty text falls back to normal TextView drawing, with no quote bitmaps.
		if (textToBeSplit == null || textToBeSplit.length() <= 0) {
			super.onDraw(canvas);
			return;
		}

		if (bmLeft != null) {
			canvas.drawBitmap(bmLeft, 0, 0, null);
			marginLeft = bmLeft.getWidth();
		}

		String sub = textToBeSplit;
		// StaticLayout draws with this paint, so the current text color is copied into it first.
		getPaint().setColor(getCurrentTextColor());
		if (isWrapMaxline) {
			// The width excludes the left bitmap and both horizontal paddings. This layout is used
			// only to count lines.
			StaticLayout slTemp = new StaticLayout(sub, getPaint(), getWidth()
					- marginLeft - getPaddingLeft() - getPaddingRight(),
					Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);

			if (slTemp.getLineCount() > maxLine) {
				int lineMax = (int) maxLine;
				float factor = maxLine - lineMax;
				int index = slTemp.getOffsetForHorizontal(lineMax, getWidth()
						* factor);
				sub = sub.substring(0, index).concat(".....");
			}
		}

		// The final layout is built from the possibly truncated text with the same width.
		StaticLayout sl = new StaticLayout(sub, getPaint(), getWidth()
				- marginLeft - getPaddingLeft() - getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		canvas.save(); 
		canvas.translate(marginLeft, 0);
		sl.draw(canvas);
		// Restores the previous matrix and clip
		canvas.restore();

		int lastLine = sl.getLineCount() - 1;
		// setHeight requests a new layout, so it is called only once rather than on every draw.
		if (!updateHeight) { // just one time
			setHeight(sl.getHeight() + getPaddingBottom()
					+ getPaddingTop());
			updateHeight = true;
		}
		if (bmRight != null) {
			// Drawn after restore, so the coordinates are not shifted by marginLeft. The bitmap's
			// bottom lines up with the bottom of the layout.
			float widthQuote = sl.getLineWidth(lastLine);
			canvas.drawBitmap(bmRight, bmRight.getWidth() + widthQuote,
					sl.getHeight() - bmRight.getHeight(), null);
		}
	}
}
