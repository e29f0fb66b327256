/*
 * Adds a fixed-width header band, text paints and a background to the drawing base, and starts the
 * worker for each run. On PRE_EXECUTE it shows the dialog, cancels any earlier worker and starts a
 * new one. That worker calls the subclass's drawBitmap and then saveToSdCard, unless its flag was
 * set in the meantime. Every other message is left to the base class.
 */
package com.galreren.makeup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import com.altelio.R;

public abstract class HeaderBitmapDrawer extends BitmapDrawerHelper {


	/**
	 * Width of the drawing in canvas units; the header spans it, and header text is cut to fit it.
	 */
	protected final int totalWidth = 320;

	protected final float headerHeight = 41;
	protected Typeface prismRegular;
	protected final float headerTextSize = 22.0F;
	protected final float itemTextSize = 12.0F;

	protected final Paint headerTextpaint = new Paint();
	protected final Paint itemTextPaint;


	protected Paint bitmapPaint = new Paint();

	public HeaderBitmapDrawer(){
		bitmapPaint.setAntiAlias(true);
		itemTextPaint = new Paint();
	}

	protected void setHeaderTextPaint(Context context) {
		headerTextpaint.setTypeface(getPrismRegular(context));
		headerTextpaint.setTextSize(headerTextSize);
		headerTextpaint.setColor(context.getResources().getColor(R.color.colour_white));
	}

	public Typeface getPrismRegular(Context context) {
		if (prismRegular == null) {
			prismRegular = Typeface.createFromAsset(context.getAssets(), "Prism/Prism-Regular.otf");
		}
		return prismRegular;
	}

	protected RectF getHeaderRect(){
		RectF ret = new RectF();
		ret.top = 0;
		ret.left = 0;
		ret.right = totalWidth;
		ret.bottom = headerHeight;
		return ret;
	}

	protected void setItemTextPaint(Context context){
		itemTextPaint.setTypeface(getJustusItalic(context));
		itemTextPaint.setTextSize(itemTextSize);
		itemTextPaint.setColor(context.getResources().getColor(R.color.product_name_color));
		itemTextPaint.setTextAlign(Paint.Align.LEFT);
	}

	
	/**
	 * Needs canvas and mAct to be set, and a null header draws nothing. The text baseline sits
	 * half the text size below the rectangle's center: 20.5 + 11 = 31.5.
	 */
	protected void drawHeader(String headerStr)
	{
		if(headerStr != null){
			Paint rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.FILL);
			rectPaint.setColor(mAct.getResources().getColor(R.color.header_bg_color));
			RectF headerRect = getHeaderRect();
			canvas.drawRect(headerRect, rectPaint);
			headerTextpaint.setTextAlign(Paint.Align.CENTER);
			headerTextpaint.setTextSize(headerTextSize);
			
			String s = calculateDisplayString(headerStr, headerTextpaint, totalWidth);
			canvas.drawText(s, headerRect.centerX(), headerRect.centerY() + (headerTextSize * 0.5f), headerTextpaint);
		}
	}
	
	/**
	 * breakText counts how many characters fit in maxWidth. When the whole string fits, that count
	 * equals its length and the string comes back unchanged; otherwise it is cut near that count
	 * and ends in three dots.
	 */
	protected String calculateDisplayString(String oriString, Paint drawPaint, float maxWidth){
		String ret = "";
		if(oriString != null){
			int endPos = drawPaint.breakText(oriString, true, maxWidth, null);
			ret = CommonUntil.replaceEndStringByThreeDot(oriString, endPos);
		}

		return ret;
		
	}

	/**
	 * Scales the whole bg_app bitmap into rect, so it is stretched to fill it rather than tiled.
	 */
	protected void drawBackground(RectF rect, Paint bitmapPaint) {
		BitmapDrawable d = (BitmapDrawable) mAct.getResources().getDrawable(R.drawable.bg_app);
		Bitmap dbm = d.getBitmap();
		BitmapShader bms = new BitmapShader(dbm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		canvas.drawBitmap(dbm,null, rect, bitmapPaint);
	}

	@Override
	protected boolean handlePassMessage(Message msg) {
		boolean ret = false;
		switch (msg.what) {
			case PRE_EXECUTE:
				showDialog();
				cancelThread();

				runningThread = new CancelableThread(new Runnable() {
					@Override
					public void run() {

						// Takes its own handle, not the field, which a later cancelThread() nulls or a
						// later PRE_EXECUTE replaces, maybe before this worker starts; it is reached
						// only through the flag.
						CancelableThread thisThread = (CancelableThread) Thread.currentThread();
						drawBitmap(thisThread);

						//kiem tra bi huy ko
						boolean isCancel = thisThread.isCancel;
						if (!isCancel) {
							saveToSdCard();
						}
					}
				});
				runningThread.start();

				ret = true;
				break;
		}

		return ret;
	};

	/**
	 * Runs on the worker thread. saveToSdCard then writes returnBM, so the drawing must end up
	 * there, and checking thread.isCancel is how the drawing stops early.
	 */
	protected abstract void drawBitmap(CancelableThread thread);



}
