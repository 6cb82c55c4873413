/*
 * Resizes bitmaps. samplePictureIfNeeded decodes an image file at a reduced sample size, deletes
 * the source file and writes the result as a JPEG in the app's files directory. getSmallBitmap
 * picks a whole-number shrink factor with calculateInSampleSize, puts the target size in a
 * Dimension and passes it to zoomImage, which scales the bitmap by matrix.
 */
package com.peldevo.baseapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static Bitmap samplePictureIfNeeded(Context context, File picFile, int desiredWidth,
			int desiredHeight) {
		if (picFile != null && picFile.isFile() && picFile.canRead()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode reads only the image size into outWidth and outHeight; no pixels
			// are loaded.
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath(), opts);

			if ((desiredWidth >= opts.outWidth) && (desiredHeight >= opts.outHeight)) {

			} else {
				// Integer ratios, and the smaller one is used. For example, 4000x3000 with
				// 1000x1000 wanted gives 4 and 3, so the sample size is 3. If one side already
				// fits, its ratio is 0, which the decoder treats as 1.
				int widthSampleSize = opts.outWidth / desiredWidth;
				int heightSampleSize = opts.outHeight / desiredHeight;

				opts.inSampleSize = Math.min(widthSampleSize, heightSampleSize);
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inDither = true;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath(), opts);
			// On success the source file is removed and a copy saved before the bitmap is
			// returned. Null means the file was unusable or decoding failed.
			if (bitmap != null) {
				// delete original file
				picFile.delete();
				// save the sampled bitmap to a new file in the app's files directory
				saveCustom(context, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * 根据给定的宽度和高度进行拉伸
	 * 
	 * @param origin
	 *            原图
	 * @param newWidth
	 *            新图的宽
	 * @param newHeight
	 *            新图的高
	 */
	public static Bitmap getSmallBitmap(Bitmap origin, int newWidth, int newHeight, boolean needRecycle) {
		int inSampleSize = calculateInSampleSize(origin.getWidth(), origin.getHeight(), newWidth, newHeight);
		// Integer division: 1000x800 with sample 3 gives 333x266.
		Dimension newDemension = new Dimension(origin.getWidth() / inSampleSize, origin.getHeight() / inSampleSize);
		return zoomImage(origin, newDemension, needRecycle);
	}

	/**
	 * 拉伸图片
	 * 
	 * @param origin_bm
	 *            原图
	 * @param new_demension
	 *            需要缩放的宽和高
	 * @param recyle_oldBm
	 *            是否回收原图
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap origin_bm, Dimension new_demension, boolean recyle_oldBm) {
		Bitmap newBM = null;
		int width = origin_bm.getWidth();
		int height = origin_bm.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = (new_demension.width / width);
		float scaleHeight = (new_demension.height / height);
		// An unchanged size returns the same object, which is not recycled even when asked.
		if (scaleWidht == 1f && scaleHeight == 1f) {
			return origin_bm;
		}
		matrix.postScale(scaleWidht, scaleHeight);
		newBM = Bitmap.createBitmap(origin_bm, 0, 0, width, height, matrix, true);
		// Recycling makes the source unusable to callers, so pass true only when nothing else
		// holds it.
		if (recyle_oldBm)
			origin_bm.recycle();
		return newBM;

	}

	/**
	 * 获取图片要采样的尺寸
	 * 
	 * @param outWidth
	 *            原始图片的宽
	 * @param outHeight
	 *            原始图片的高
	 * @param reqWidth
	 * @param reqHeight
	 * @return 返回图片的压缩尺寸
	 */
	public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
		// Each ratio is rounded, then the smaller is taken and raised to at least 1. For example,
		// 1000x800 against 300x300 gives round(3.33)=3 and round(2.67)=3, so 3.
		int inSampleSize = 1;
		// 如果原始图片高>要求的高  或者宽>要求的宽
		if (outHeight > reqHeight || outWidth > reqWidth) {
			// 获得高方向高的缩放比
			final int heightRatio = Math.round((float) outHeight
					/ (float) reqHeight);
			// 获得宽方向的缩放比
			final int widthRatio = Math.round((float) outWidth
					/ (float) reqWidth);
			// 选择最小的缩放比例
			inSampleSize = Math.max(1, heightRatio < widthRatio ? heightRatio : widthRatio);
		}
		return inSampleSize;
	}

	public static class Dimension {
		public float width;
		public float height;

		public Dimension(float w, float h) {
			this.width = w;
			this.height = h;
		}
	};

	private static void saveCustom(Context context, Bitmap bm) {

		// The name carries the current time in milliseconds, so each call writes a new file; the
		// path is not returned.
		File mFile = new File(context.getFilesDir(), "custom" + System.currentTimeMillis());

		boolean isClose = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			isClose = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (isClose) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
