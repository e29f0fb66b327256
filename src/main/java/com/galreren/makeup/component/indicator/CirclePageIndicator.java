/*
 * Draws the dots in onDraw and sizes the view in onMeasure, both from the pager adapter's count
 * and a radius fixed in dp when the view is built. Only onPageSelected changes state, so the
 * filled dot jumps to the new page on selection and does not slide while the pages scroll.
 */
package com.galreren.makeup.component.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, centred in the view; the current page's dot is filled, the
 * others are outlined. It follows the pager through its page change listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private int mCurrentPage;
	private float mRadius;
	private Paint mPaintFill;
	private Paint mPaintStroke;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// The radius is 4 dp and the stroke 1 dp, converted with the density; for example, at
		// density 3 the radius is 12 px.
		mRadius = 4 * density;
		mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFF555555);
		mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(1 * density);
		mPaintStroke.setColor(0xFF999999);
	}

	/**
	 * Binds the indicator to the pager (which must already have its adapter) and shows
	 * initialPosition as the current page.
	 */
	public void setViewPager(ViewPager view, int initialPosition) {
		mViewPager = view;
		// setOnPageChangeListener keeps a single listener, so this replaces any listener the pager
		// had before.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(initialPosition);
		mCurrentPage = initialPosition;
		// requestLayout is needed because the measured width depends on the page count; invalidate
		// redraws the dots.
		requestLayout();
		invalidate();
	}

	/**
	 * Stays 0 until a pager with an adapter is bound. With 0, onDraw draws nothing and onMeasure
	 * asks only for the padding plus 2.
	 */
	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Dots are 2 radii wide with one diameter of space between them.
		float spacing = mRadius * 4;
		float totalWidth = spacing * (count - 1);
		// Example: 3 dots, radius 8 px, a view 100 px wide with no padding. Spacing is 32 and
		// totalWidth 64, so the first centre is at (100 - 64) / 2 = 18 and the centres are 18, 50
		// and 82.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			} else {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Uses the same spacing as onDraw: count diameters plus count - 1 gaps of one diameter,
		// plus 2 px. For example, 3 dots of radius 8 need 48 + 32 + 2 = 82 px before padding.
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ (count > 0 ? (count - 1) * 2 * mRadius : 0) + 2);
		// The height is one diameter plus 2 px and the padding; resolveSize lets an exact parent
		// size, or a smaller maximum, take precedence.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The number of dots does not change, so a redraw is enough and no new layout is
		// requested.
		mCurrentPage = position;
		invalidate();
	}
}
