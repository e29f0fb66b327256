/*
 * Plain stand-in for AChartEngine, not the real library.
 * How one series (for a PieChart: one slice) is drawn: its colour.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
