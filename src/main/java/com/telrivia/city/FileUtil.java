/*
 * Reads a whole asset into memory in 4 KB chunks and decodes it as UTF-8 text. The stream is
 * closed in finally even when reading fails, and IOException from open or read goes to the caller.
 */
package com.telrivia.city;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the app's assets.
 */
public class FileUtil {

	/**
	 * 读取assets下的文件，返回UTF-8文本
	 */
	public static String readAssets(Context context, String fileName) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
