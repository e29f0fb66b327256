/*
 * Builds a wishlist image in stages driven by handler messages. PRE_EXECUTE shows the dialog and
 * loads the user's wishlist JSON on a thread. GOT_DATA sizes and creates the bitmap, then starts a
 * thread that draws the backgrounds, the header and the user name, and fills a three-column grid
 * with downloaded product images. SAVE_IMAGE writes the result to the file on a new thread.
 * resutlModel, returnBM, canvas and runningThread come from the base class and are shared by the
 * stages. Each new stage cancels the previous runningThread, and a finished stage sends the next
 * message only if it was not cancelled.
 */
package com.galreren.makeup.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.altelio.R;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductModel;
import com.galreren.makeup.model.ResultModel;

import java.util.ArrayList;

import org.apache.http.ParseException;

public class WishlistBitmapDrawer extends BitmapDrawerHelper {
	
	/**
	 * Fixed layout on a 300-pixel-wide image. The header spans 0..116, the name row 116..136, and
	 * the wishlist banner 136..165 with width 203, so totalTopHeader is 165.
	 */
	private final RectF		headerRect;
	private final RectF 	nameRect;
	private final RectF 	wishListRect;
	private final RectF 	footerRect;

	/**
	 * Each cell is 100×120 and holds an 80×80 image. With the 10-pixel left padding, the image
	 * columns start at x 10, 110 and 210 and end by 290.
	 */
	private final int		cellWidth			= 100;
	private final int		cellHeight			= 120;
	private final int		paddingHor			= 10;
	private final float		paddingTop			= 1.5f;
	private final float		paddingBottom		= 1.5f;
	private final float		textSize			= 10;
	private final float		textMaxHeight		= 22.5f;
	private final float		starSize			= 12.5f;
	private final int		bitmapCellWidth		= 80;
	private final int		bitmapCellHeight	= 80;
	private final int		numCol				= 3;
	/**
	 * A color resource id, resolved to a color in createWishList.
	 */
	private final int		textColor			= R.color.product_name_color;
	private final float		totalTopHeader;

	private Paint						cellPaint;
	private Paint						textPaint;

	public WishlistBitmapDrawer() {
		
		headerRect = new RectF();
		headerRect.top = 0;
		headerRect.left = 0;
		headerRect.right = 300;
		headerRect.bottom = 116;
		
		
		nameRect = new RectF(headerRect);
		nameRect.top = headerRect.bottom;
		nameRect.bottom = nameRect.top + 20;
		
		wishListRect = new RectF(nameRect);
		wishListRect.top = nameRect.bottom;
		wishListRect.bottom = wishListRect.top + 29;
		wishListRect.right = 203;
		
		
		// The footer is 15 px tall. Its top and bottom are reset to the bitmap's bottom edge once
		// the bitmap height is known.
		footerRect = new RectF();
		footerRect.left = 0;
		footerRect.right = 300;
		footerRect.top = 0;
		footerRect.bottom = 15;
		
		totalTopHeader = getTopHeader();
		cellPaint = new Paint();
		cellPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	protected boolean handlePassMessage(Message msg) {
		boolean rs = true;

		switch (msg.what) {
			// start creating the wishlist
			case PRE_EXECUTE: {
				showDialog();
				runningThread = new CancelableThread(new Runnable() {
					@Override
					public void run() {
						CancelableThread thread = (CancelableThread) Thread.currentThread();
						ResultModel<String> ret = loadWishlistData(thread);
						// Null is success, or a cancel, which goes no further.
						if (ret == null) {
							// Locks on the drawer, the same lock the SAVE_IMAGE send uses, so the
							// cancel check and the message send happen as one step.
							synchronized (WishlistBitmapDrawer.this) {
								if (!thread.isCancel) {
									getMHandler().sendEmptyMessage(GOT_DATA);
								}
							}
						} else {
							// A non-null result carries a load or parse error and ends the whole
							// process through finish.
							finish(ret);
						}
					}

				});
				runningThread.start();
			}
				break;
			case GOT_DATA: {
				onGotData();
			}
				break;
			case SAVE_IMAGE: {
				saveImage();
			}
				break;
			default:
				rs = false;
				break;
		}
		return rs;
	}
	
	public void createWishList(Activity act, String filePath, OnFinishListerner listener) {
		// The caption typeface and color are set before drawing starts, because drawCell relies on
		// textPaint.
		textPaint.setTypeface(getJustusItalic(act));
		textPaint.setColor(act.getResources().getColor(textColor));
		draw(act, filePath, listener);
	}
	
	private ResultModel<String> loadWishlistData(CancelableThread thread) {
		System.out.println("start create");
		ResultModel<String> model = null;
		// The id saved at sign-up by SharePreferenceManager. If nothing was saved, it is null and
		// is passed to the URL builder as is.
		String userID = PreferenceManager.getDefaultSharedPreferences(mAct).getString("userid", null);
		String url = ApiUtil.getWishlistUrl(userID, String.valueOf(0));
		if (thread.isCancel) {
			return model;
		}

			String json;
			try {
				json = ParseUtil.getStringJsonFromURL(url);
			} catch (Exception e) {
				e.printStackTrace();
				// Any network failure becomes an error result, which goes to finish.
				return new ResultModel<String>(e);
			}
			
			if (thread.isCancel) {
				return model;
			}
			
			// The field is cleared first, so a failed parse leaves it null and cannot reuse a
			// previous list.
			resutlModel = null;
			if (json != null) {
				resutlModel = JsonUtil.fromJsonString(json, ProductModel.class);
			}
			if (resutlModel == null || resutlModel.data == null) {
				// A missing body or data list becomes a ParseException error. Otherwise model
				// stays null, which the caller reads as success.
				model = new ResultModel<String>(new ParseException(ProductModel.class.getName()));
			}
		return model;
	}
	
	private void onGotData() {
		System.out.println("got data");
		// create canvas
		int numRow = (int) Math.ceil(resutlModel.data.size() / 3.0);
		int returnWidth = 300;
		int returnHeight = (int) (numRow * cellHeight + headerRect.height() + nameRect.height() + wishListRect.height() + footerRect.height());
		
		try {
			returnBM = Bitmap.createBitmap(returnWidth, returnHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
			finishOutOfMemory();
			return;
		}
		
		canvas = new Canvas(returnBM);

		// Stops the finished loader thread before the drawing thread replaces it in runningThread.
		cancelThread();
		runningThread = new CancelableThread(new Runnable() {

			@Override
			public void run() {
				// Pins the footer to the bottom 15 px of the bitmap.
				footerRect.top = returnBM.getHeight() - 15;
				footerRect.bottom = returnBM.getHeight();
				
				Resources res = progressWaiting.getContext().getResources();
				Bitmap bg = BitmapFactory.decodeResource(res, R.drawable.bg_catalogue_wishlist);
				canvas.drawBitmap(bg, null, new RectF(0, 0, returnBM.getWidth(), returnBM.getHeight()), cellPaint);
				bg.recycle();
				bg = null;
				
				bg = BitmapFactory.decodeResource(res, R.drawable.bg_catalogue_header);
				canvas.drawBitmap(bg, null, headerRect, cellPaint);
				bg.recycle();
				bg = null;
				//draw the name
				String name = PreferenceManager.getDefaultSharedPreferences(mAct).getString("username", "");				
				// The name is drawn only when a username is stored. Size and alignment are
				// switched for it and then restored, because drawCell expects textSize and center
				// alignment.
				if(name.length() > 0){
					name += "'s";
					textPaint.setTextAlign(Paint.Align.LEFT);
					textPaint.setTextSize(15);					
					canvas.drawText(name, nameRect.left+paddingHor, nameRect.centerY(), textPaint);
					textPaint.setTextSize(textSize);
					textPaint.setTextAlign(Paint.Align.CENTER);
				}
				
				bg = BitmapFactory.decodeResource(res, R.drawable.bg_wl);
				canvas.drawBitmap(bg, null, wishListRect, cellPaint);
				bg.recycle();
				bg = null;
				
				bg = BitmapFactory.decodeResource(res, R.drawable.bg_catalogue_footer);
				canvas.drawBitmap(bg, null, footerRect, cellPaint);
				bg.recycle();
				bg = null;

				// Runs on this same thread, so cancelling it also stops the downloads.
				downloadImage((CancelableThread) Thread.currentThread());
			}
		});
		runningThread.start();
	}
	
	private void downloadImage(CancelableThread thread) {
		System.out.println("start download");
		int position = 0;
		ArrayList<ProductDataModel> data = resutlModel.data;
		initStar(mAct.getResources());
		
		if(thread.isCancel) {
			return;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		opt.inSampleSize = 1;
		opt.inScaled = false;
		opt.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		opt.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;
		for (ProductDataModel model : data) {

			if (model != null) {
				if (thread.isCancel) {
					return;
				}

				String imageUrl = ApiUtil.getDownloadImageUrl(model.photo);
				System.out.println("download link " + imageUrl);
				// Each product photo is requested at the 80×80 cell image size.
				CacheBitmap cbm = getBitmap(thread, imageUrl, bitmapCellWidth, bitmapCellHeight);

				if (cbm != null) {
					if (!thread.isCancel) {
						Bitmap getBM = cbm.getBitmap();
						if (getBM != null) {
							drawCell(canvas, getBM, position);
							// Recycled only when it did not come from the cache, so a cached
							// bitmap stays valid for other users.
							if (cbm.isNotFromCache()) {
								getBM.recycle();
								getBM = null;
							}
						}
					} else {
						return;
					}
				}
			}
			// Every entry keeps its own cell, so each caption reads its own product.
			position++;
		}
		// Same lock as the GOT_DATA send. SAVE_IMAGE is sent only if the thread was not cancelled.
		synchronized (this) {
			if (!thread.isCancel) {
				getMHandler().sendEmptyMessage(SAVE_IMAGE);
			}
		}
	}
	
	private void saveImage() {
		// Replaces the finished drawing thread and saves on a fresh thread, keeping file writing
		// off the handler thread.
		cancelThread();
		runningThread = new CancelableThread(new Runnable() {
			@Override
			public void run() {
				saveToSdCard();
			}
		});
		runningThread.start();
	}
	
	private float getTopHeader() {
		return headerRect.height() + nameRect.height() + wishListRect.height();
	}
	
	private void drawCell(Canvas canvas, Bitmap bm, int position) {
		// For example, position 4 gives row 1 and column 1, so the image's left is 110 and its top
		// is 165+1.5+120 = 286.5.
		int row = position / numCol;
		int col = position % numCol;
		
		System.out.println("draw pos " + position + " row " + row + " col " + col + " bm size " + bm.getWidth() + "*" + bm.getHeight());
		
		float left = paddingHor + cellWidth * col;
		float top = totalTopHeader + paddingTop + cellHeight * row;
		RectF drawRect = new RectF();
		drawRect.top = top;
		drawRect.left = left;
		drawRect.bottom = top + bitmapCellHeight;
		drawRect.right = left + bitmapCellWidth;
		canvas.drawBitmap(bm, null, drawRect, cellPaint);
		
		//draw text		
		ProductDataModel model = getDataModel(position);
		if (model != null) {
			// The caption is centered under the image, 10 px below its bottom edge.
			float x = left + bitmapCellWidth / 2;
			float y = top + bitmapCellHeight + 10;
			if (model.name != null) {
				int length = model.name.length();
				if (textPaint.measureText(model.name) > bitmapCellWidth) {
					// When the name is wider than 80 px, the first line takes one character more
					// than breakText fits. The rest is shortened with three dots at its fitting
					// length and drawn 11.25 px lower.
					int charPerRow = textPaint.breakText(model.name, true, bitmapCellWidth, null) + 1;
					canvas.drawText(model.name, 0, charPerRow, x, y, textPaint);
					String nextStr = model.name.substring(charPerRow);
					int firstWordEnd = textPaint.breakText(nextStr, true, bitmapCellWidth, null);
					
					int endPos = textPaint.breakText(nextStr, true, bitmapCellWidth, null);
					nextStr = CommonUntil.replaceEndStringByThreeDot(nextStr, endPos);
					canvas.drawText(nextStr, x, y + 11.25f, textPaint);
				} else {
					canvas.drawText(model.name, x, y, textPaint);
				}
				
				// Stars start 8.75 px in from the cell's left edge, starSize below the caption
				// baseline. They are drawn only when the product has a name.
				x = left + 8.75f;
				y += starSize;
				drawStar(canvas, model.rating, x, y);
			}
		}
	}
	
	private void drawStar(Canvas canvas, String rating, float x, float y) {
		int rate = convertRating(rating);
		for (int i = 0; i < maxStar; i++) {
			// Each star is drawn at its own bitmap size with its top-left corner at the given
			// point, 12.5 px apart.
			canvas.drawBitmap(i < rate ? star : fadeStar, x + i * starSize, y, cellPaint);
		}
	}

	private ProductDataModel getDataModel(int position) {
		ProductDataModel model = null;
		// Returns null for any position outside the list, or when no list is loaded.
		if (resutlModel != null && resutlModel.data != null && position >= 0 && position < resutlModel.data.size()) {
			model = resutlModel.data.get(position);
		}
		return model;
	}
}
