/*
 * Decodes, frees and saves bitmaps with BitmapFactory, mainly scaling pictures down while decoding
 * to save memory.
 */
package com.telnovik.teacher.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * Decodes a picture at 1/sampleSize of its size.
	 */
	public static Bitmap fitSizeImg(String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The decoder rounds this down to a power of two, so 3 acts like 2.
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Decodes a picture down-sampled to about the screen's width.
	 */
	public static Bitmap fitSizeImgDip(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the image size into opts, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		// Doubles the factor while the halved width still reaches the screen width, e.g. a 4000 px
		// wide picture on a 1080 px screen: 4000/2 = 2000 passes, 4000/4 = 1000 stops, so
		// sampleSize is 2.
		while (width > 0 && opts.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		return fitSizeImg(path, sampleSize);
	}

	public static Bitmap readBitMap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void recyleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Writes the bitmap as JPEG to path.
	 */
	public static void saveBitmapToSDCard(Bitmap bitmap, String path) {
		if (bitmap == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
