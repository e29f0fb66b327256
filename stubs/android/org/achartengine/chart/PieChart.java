/*
 * Plain stand-in for AChartEngine, not the real library.
 * A pie: one slice a value of the CategorySeries, its angle in proportion to the value's share of
 * the total, starting at the top and going clockwise, coloured by the renderer of the same index
 * (renderers are reused in turn when there are fewer of them). Drawn as a circle centred in the
 * given rectangle; nothing is drawn when the values add up to zero or less.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {
	private final CategorySeries mDataset;
	private final DefaultRenderer mRenderer;
	private final RectF mOval = new RectF();

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int count = mDataset.getItemCount();
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += Math.max(0, mDataset.getValue(i));
		}
		int renderers = mRenderer.getSeriesRendererCount();
		if (total <= 0 || renderers == 0) {
			return;
		}
		float radius = Math.min(width, height) / 2f;
		float cx = x + width / 2f;
		float cy = y + height / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Only the slices are drawn, starting at the top. AChartEngine also draws labels, legend
		// and title, and starts at the renderer's start angle, which is 0 (three o'clock) by
		// default.
		float start = -90;
		for (int i = 0; i < count; i++) {
			float sweep = (float) (Math.max(0, mDataset.getValue(i)) / total * 360);
			paint.setColor(mRenderer.getSeriesRendererAt(i % renderers).getColor());
			canvas.drawArc(mOval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
