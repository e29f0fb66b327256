/*
 * Writes pictures to storage, either by compressing a Bitmap or by copying raw bytes. Both public
 * methods go through openFile, which makes parent folders first, and through close, which swallows
 * close errors. Each call opens its own stream and closes it in finally.
 */
package com.galreren.makeup.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtil {
	/**
	 * Writes the bitmap to path, as PNG when the name ends in ".png" and as JPEG otherwise. Missing
	 * folders are created. False when nothing could be written.
	 */
	public static boolean saveImageToSdcard(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		// Only the extension picks the format, and it is compared in lower case: "A.PNG" is PNG,
		// while ".jpg", ".webp" or no extension gives JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = openFile(path);
			// The boolean from compress is passed back, so false can also mean the encoder gave up
			// without throwing.
			boolean ok = bitmap.compress(format, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Writes the bytes to path unchanged. Missing folders are created. False when nothing could be
	 * written.
	 */
	public static boolean saveImageToSdcard(byte[] data, String path) {
		if (data == null || path == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = openFile(path);
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	private static FileOutputStream openFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// If mkdirs fails, the FileOutputStream constructor throws, and the caller returns false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return new FileOutputStream(file);
	}

	private static void close(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
