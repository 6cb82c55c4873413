package com.peldevo.baseapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.peldevo.baseapp.HealthAPP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像图片工具：读取旋转角度、保存图片
 */
public class ImageUtil {

	/**
	 * 读取文件Uri所指图片EXIF中的旋转角度(0/90/180/270)
	 */
	public static int getImageAngle(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return 0;
		}
		try {
			// Treats the Uri's path as a file-system path, so this overload suits file Uris.
			ExifInterface exif = new ExifInterface(uri.getPath());
			return toDegree(exif);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 读取Uri(content://或file://)所指图片EXIF中的旋转角度
	 */
	public static int getImageAngle(Context context, Uri uri) {
		if (uri == null) {
			return 0;
		}
		if ("file".equals(uri.getScheme())) {
			return getImageAngle(uri);
		}
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			if (is != null) {
				// android.media.ExifInterface has a stream constructor only from API level 24.
				return toDegree(new ExifInterface(is));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path. A failure to close is ignored because the angle
			// has already been decided.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return 0;
	}

	private static int toDegree(ExifInterface exif) {
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Only pure rotations are recognised. Flipped or transposed orientations, and images with
		// no tag, map to 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * 把图片以JPEG保存到应用的files目录，返回文件绝对路径
	 */
	public static String saveBitmap(Bitmap bitmap) throws IOException {
		File dir = new File(HealthAPP.getApplication().getFilesDir(), "img");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// The current time in milliseconds makes each save a new file, and earlier files stay in
		// place.
		File file = new File(dir, "header_" + System.currentTimeMillis()
				+ ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// The stream is closed even if compress throws, and any IOException reaches the
			// caller.
			out.close();
		}
		return file.getAbsolutePath();
	}
}
