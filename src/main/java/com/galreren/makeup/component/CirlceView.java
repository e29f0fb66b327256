/*
 * Draws a filled, anti-aliased circle centered in the view, with a diameter equal to the view's
 * shorter side. Every constructor creates the paint and then runs initialView, which takes
 * circleColor from the XML attributes. setColor can replace that color later, and onDraw uses
 * whatever color the paint holds when it draws.
 */
package com.galreren.makeup.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.altelio.R;

public class CirlceView extends View {
	private Paint circlePaint;

	public CirlceView(Context context) {
		super(context);
		circlePaint = new Paint();
		initialView(null, 0);
	}

	public CirlceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint = new Paint();
		initialView(attrs, 0);
	}

	public CirlceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		circlePaint = new Paint();
		initialView(attrs, defStyle);
	}

	private void initialView(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CirlceView, defStyle, 0);

		// Black is used when circleColor is unset or when attrs is null.
		int color = a.getColor(R.styleable.CirlceView_circleColor, Color.BLACK);
		// The TypedArray is recycled as soon as the color is read, because nothing else is taken
		// from it.
		a.recycle();

		circlePaint.setColor(color);
		circlePaint.setStrokeJoin(Paint.Join.ROUND);
		circlePaint.setStrokeCap(Paint.Cap.ROUND);
		circlePaint.setDither(true);
		circlePaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		// The radius is half the shorter side, so the circle always fits. For example, 200x120
		// gives radius 60 at center (100, 60), and 101x101 gives radius 50 because the division is
		// integer division.
		int sizeCircle = w < h ? w : h;
		sizeCircle = sizeCircle / 2 ;
		

		canvas.drawCircle((float) w / 2, (float) h / 2, sizeCircle, circlePaint);

	}
	/**
	 * This changes only the paint and does not call invalidate, so the new color shows on the next
	 * redraw.
	 */
	public void setColor(int color){
		circlePaint.setColor(color);
	}
}
