/*
 * Helps the image loader decode no larger than needed: one method picks a target size for an
 * ImageView, and the other turns that size into a BitmapFactory sample factor.
 */
package com.peldevo.baseapp.core.imageloader;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 图片加载时计算控件尺寸和压缩比例
 */
public class ImageUtil {

	/**
	 * 控件需要的图片宽高
	 */
	public static class ImageSize {
		int width;
		int height;
	}

	/**
	 * 根据ImageView取得要显示的宽高：实际宽高、布局宽高、最大宽高，都没有时用屏幕宽高
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics displayMetrics = imageView.getContext().getResources()
				.getDisplayMetrics();
		LayoutParams lp = imageView.getLayoutParams();

		int width = imageView.getWidth();
		// A layout width of MATCH_PARENT or WRAP_CONTENT is negative and an unset max width is
		// Integer.MAX_VALUE, so both fall through to the screen width.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();
		}
		if (width <= 0 || width == Integer.MAX_VALUE) {
			width = displayMetrics.widthPixels;
		}

		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		if (height <= 0 || height == Integer.MAX_VALUE) {
			height = displayMetrics.heightPixels;
		}
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}

	/**
	 * 根据需要的宽高计算压缩比例
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0
				&& (width > reqWidth || height > reqHeight)) {
			// For a 2000 by 1500 image and a 500 by 500 target, the ratios are 4 and 3 and the
			// smaller one, 3, is used, so the decoded image stays about as large as the target on
			// its tighter side.
			int widthRatio = Math.round(width * 1.0f / reqWidth);
			int heightRatio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(1, Math.min(widthRatio, heightRatio));
		}
		return inSampleSize;
	}
}
