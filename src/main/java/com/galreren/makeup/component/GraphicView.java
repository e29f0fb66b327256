/*
 * Hosts an achartengine chart and draws it as the largest square that fits inside the canvas clip
 * bounds, centered in them. The chart is fixed at construction, and mRect and mPaint are reused on
 * every draw.
 */
package com.galreren.makeup.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.chart.AbstractChart;

public class GraphicView extends View {
    private AbstractChart mChart;
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();

    public GraphicView(Context context, AbstractChart chart) {
      super(context);
      mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
      canvas.getClipBounds(mRect);
  	  int top = mRect.top;
  	  int left = mRect.left;
      int width = mRect.width();
	  int height = mRect.height();
	  // The side of the square is min(width, height). For example, a 300x200 clip gives side 200,
	  // drawn from centerX-100 and centerY-100.
	  if (width >= height){
		  width = height;
	  }
	  // draw a square chart centered in the clip bounds
	  int half = width/2;
      mChart.draw(canvas, mRect.centerX() - half, mRect.centerY() - half, width, width, mPaint);
    }
}
