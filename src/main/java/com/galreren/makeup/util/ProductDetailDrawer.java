/*
 * Renders a product detail image on a worker thread. The bitmap holds a header with the product
 * name, a 300×300 white card, a snapshot of a label view, rating stars, the product photo and the
 * name, brand and type, with a scaled copy of a text view at the bottom. create stores the model
 * and weak references to the two views, then hands off to the inherited draw, which later calls
 * drawBitmap with a CancelableThread. drawBitmap checks thread.isCancel between stages and returns
 * early, leaving returnBM partly drawn.
 */
package com.galreren.makeup.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.altelio.R;
import com.galreren.makeup.model.ProductDataModel;

import java.lang.ref.WeakReference;

public class ProductDetailDrawer extends HeaderBitmapDrawer {

	/**
	 * The card rectangle in card-local coordinates. Every rect and point below is relative to it
	 * once the canvas has been translated to the card's corner.
	 */
	private final RectF				backgroundRect	= new RectF();
	private final int				paddingLeft		= 10;
	private final int				paddingTop		= 10;
	private final RectF				imageRect;
	private final RectF				labelRect;
	private PointF					namePos;
	private PointF					brandPos;
	private PointF					typePos;
	private final RectF				firstStarRect;
	private final float				starSize		= 25.0F;
	private WeakReference<View>		refLabel;
	private WeakReference<View>		refText;
	private ProductDataModel	model;
	
	public ProductDetailDrawer() {
		backgroundRect.left = 0;
		backgroundRect.right = backgroundRect.left + 300;
		backgroundRect.top = 0;
		backgroundRect.bottom = backgroundRect.top + 300;
		imageRect = new RectF();
		// The photo area is 200×200, centered in the 300×300 card, so it spans 50..250 on both
		// axes.
		imageRect.top = backgroundRect.centerY() - 100;
		imageRect.bottom = backgroundRect.centerY() + 100;
		imageRect.left = backgroundRect.centerX() - 100;
		imageRect.right = backgroundRect.centerX() + 100;
		labelRect = new RectF();
		labelRect.top = 0;
		labelRect.left = 0;
		labelRect.right = labelRect.left + 180;
		labelRect.bottom = labelRect.top + 28;
		
		// All three texts are centered at x 150. The name sits at y 44, just above the photo top
		// at 50. Brand and type sit at 272 and 296, below the photo bottom at 250.
		namePos = new PointF(imageRect.centerX(), 44);
		brandPos = new PointF(imageRect.centerX(), 272);
		typePos = new PointF(imageRect.centerX(), 296);

		// The first star starts at x 170. Each following star is moved right by starSize, which is
		// 25.
		firstStarRect = new RectF();
		firstStarRect.top = 8;
		firstStarRect.left = 170;
		firstStarRect.right = firstStarRect.left + starSize;
		firstStarRect.bottom = firstStarRect.top + starSize;
	}

	public void create(Activity act, String filePath, OnFinishListerner lis, ProductDataModel model, View label, View text) {
		// The views are held weakly. If either one has been collected by the time drawBitmap runs,
		// nothing is drawn at all.
		refLabel = new WeakReference<View>(label);
		refText = new WeakReference<View>(text);
		this.model = model;
		super.draw(act, filePath, lis);
	}

	@Override
	protected void drawBitmap(CancelableThread thread) {
		final View text = refText.get();
		final View label = refLabel.get();
		if (text == null || label == null) {
			return;
		}

		// Maps on-screen pixel sizes to bitmap pixels. For example, totalWidth 320 on a
		// 1080-pixel-wide screen gives about 0.296, so a text view 300 px tall takes about 89 px
		// in the image.
		float scaleSize = (float) totalWidth / mAct.getResources().getDisplayMetrics().widthPixels;
		float textHeight = text.getMeasuredHeight() * scaleSize;
		// top offset of the product area below the header
		int height = (int) (51 + backgroundRect.height() + textHeight);
		
		try {
			returnBM = Bitmap.createBitmap(totalWidth, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the thread is flagged as cancelled so later stages stop, and the
			// out-of-memory finish path is reported.
			thread.isCancel = true;
			finishOutOfMemory();
			return;
		}

		if (thread.isCancel) {
			return;
		}
		
		setHeaderTextPaint(mAct);
		setItemTextPaint(mAct);
		// Center alignment makes the x of namePos, brandPos and typePos the midpoint of each
		// string.
		itemTextPaint.setTextAlign(Paint.Align.CENTER);
		canvas = new Canvas(returnBM);
		
		if (thread.isCancel) {
			return;
		}
		
		// draw background
		RectF fullRect = new RectF(0, 0, totalWidth, height);
		drawBackground(fullRect, bitmapPaint);
		
		if (thread.isCancel) {
			return;
		}
		
		// draw header
		drawHeader(model.name);
		
		if (thread.isCancel) {
			return;
		}
		
		// draw comment
		float translatePoint = height - textHeight;
		// This translate is never undone. The text view, the card and everything after it are
		// shifted 10 px to the right.
		canvas.translate(paddingLeft, 0);
		
		// save and restore confine the extra translate and scale to the text view. The card
		// drawing that follows uses only the 10-pixel shift.
		canvas.save();
		{
			// Puts the scaled text view flush with the bottom edge, at height minus textHeight.
			canvas.translate(0, translatePoint);
			canvas.scale(scaleSize, scaleSize);
			text.draw(canvas);
		}
		canvas.restore();
		
		if (thread.isCancel) {
			return;
		}
		
		// draw background
		canvas.translate(0, 51);
		initStar(mAct.getResources());
		Paint whitePaint = new Paint();
		whitePaint.setColor(mAct.getResources().getColor(R.color.colour_white));
		canvas.drawRect(backgroundRect, whitePaint);
		
		if (thread.isCancel) {
			return;
		}
		
		// draw label
		Bitmap bmLabel = Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888); 
	    Canvas canvasLabel = new Canvas(bmLabel);
	    label.draw(canvasLabel);
		canvas.drawBitmap(bmLabel, null, labelRect, bitmapPaint);
		bmLabel.recycle();
		
		drawStar();
		
		if (thread.isCancel) {
			return;
		}
		
		// The photo is requested at the 200×200 image size. It is recycled only when it did not
		// come from the cache, so cached bitmaps stay usable by other draws.
		CacheBitmap cm = getBitmap(thread, model.photo, (int) imageRect.width(), (int) imageRect.height());
		if (cm != null) {
			Bitmap bm = cm.getBitmap();
			if (bm != null) {
				canvas.drawBitmap(bm, null, imageRect, bitmapPaint);
				if (cm.isNotFromCache()) {
					bm.recycle();
					bm = null;
				}
			}
		}
		
		if (thread.isCancel) {
			return;
		}
		
		// draw text
		float productWidth = backgroundRect.width();
		drawText(model.name, namePos, productWidth);
		drawText(model.brand, brandPos, productWidth);
		drawText(model.type, typePos, productWidth);
	}

	private void drawStar() {
		// The first rate stars are drawn full and the rest faded. Each one is 25×25 and sits 25 px
		// right of the one before.
		int rate = convertRating(model.rating);
		RectF starRect = new RectF(firstStarRect);
		for (int i = 0; i < maxStar; i++) {
			canvas.drawBitmap(i < rate ? star : fadeStar, null, starRect, bitmapPaint);
			starRect.offset(starSize, 0);
		}
	}

	private void drawText(String text, PointF pos, float maxWidth) {
		String s = calculateDisplayString(text, itemTextPaint, maxWidth);
		canvas.drawText(s, pos.x, pos.y, itemTextPaint);
	}
}
