/*
 * Loads pictures into memory, either from a file scaled down toward a requested size or from an
 * HTTP download. decodeSampledBitmapFromFile makes two passes through BitmapFactory: a bounds-only
 * pass fills options.outWidth and outHeight, calculateInSampleSize turns them into a power-of-two
 * step, and a second pass decodes with that step. Both loaders answer null instead of throwing
 * when memory runs out. downloadBitmap borrows the HTTP client that ParseUtil hands out.
 */
package com.galreren.makeup.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

import java.io.InputStream;

public class BitmapUtil {
	/**
	 * Decodes the file scaled down by a power of two so that it stays at least reqWidth x
	 * reqHeight. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the header into options and returns no pixels, so the size is
		// known before any large allocation.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// This must be reset, or the second decode would again fill in only the bounds.
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Largest power of two that keeps both sides at or above the requested size, e.g. a 2000x1000
	 * picture asked for 400x400 gives 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A 300x300 file asked for 400x400 skips the loop and keeps 1, the full size.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Testing halves of the sides stops the doubling one step before either side would
			// drop below the request.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Downloads the picture at url and decodes it with options (null for the defaults). Null when
	 * the answer is not 200 or the body is not a picture.
	 */
	public static Bitmap downloadBitmap(String url, BitmapFactory.Options options) {
		HttpClient client = ParseUtil.getDefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					// Wrapping the entity in a BufferedHttpEntity keeps the body in memory, so
					// BitmapFactory reads a complete stream.
					inputStream = new BufferedHttpEntity(entity).getContent();
					return BitmapFactory.decodeStream(inputStream, null, options);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			// On any other failure the request is aborted so the connection is not left half-read,
			// and the method falls through to null.
			getRequest.abort();
			e.printStackTrace();
		}
		return null;
	}
}
