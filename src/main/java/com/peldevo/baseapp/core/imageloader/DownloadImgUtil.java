/*
 * Downloads an image over HTTP, either into a file or as a Bitmap scaled down to fit an ImageView.
 * Both download methods first call addHeaders to set a 5-second connect timeout and, when a user
 * is logged in, identity and signature headers from AppPreferences. Neither method throws: any
 * exception is printed, and the caller gets false or null. Streams are closed in finally blocks,
 * and errors raised while closing are ignored.
 */
package com.peldevo.baseapp.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通过URL下载图片
 */
public class DownloadImgUtil
{

    /**
     * When AppPreferences holds a user, sets the userId, timestamp, sessionId and SEC headers;
     * otherwise it sets only the timeout and Content-Encoding. The ctx parameter is not read here.
     */
    private static void addHeaders(HttpURLConnection conn, Context ctx) {
        conn.setRequestProperty("Content-Encoding", "utf-8");
        // The connect timeout is 5000 ms; a server that does not connect within that time makes
        // getInputStream throw, and the caller then returns its failure value.
        conn.setConnectTimeout(5000);
        // without a logged-in user the image is fetched without the user's headers
        if (AppPreferences.getUser() == null) {
            return;
        }
        conn.setRequestProperty("userId",
                AppPreferences.getUser().getUserId());

        // The timestamp has 14 digits, year down to second, in the device's default time zone. The
        // same string is sent as a header and fed into the signature, so the two always match.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStr = df.format(new Date());
        conn.setRequestProperty("timestamp", timeStr);
        conn.setRequestProperty("sessionId",
                AppPreferences.getUser().getSessionId());
        // 请求签名: MD5(userId + 时间戳 + 盐)
        String SEC = MD5Util.MD5(AppPreferences
                .getUser().getUserId() + timeStr + "YOUR_SEC_SALT");
        // The SEC header is the MD5 of userId, then timestamp, then the fixed salt, joined with no
        // separators.
        conn.setRequestProperty("SEC", SEC);
        Log.e("333333333333333333333333333333333",
                "userId = " + AppPreferences.getUser().getUserId() + "timestamp = " + timeStr
                        + "Content-Encoding = utf-8");
    }

	/**
	 * Copies the response body into the file and returns true once it is flushed. Any failure
	 * returns false, and bytes already written stay in the file.
	 */
	public static boolean downloadImgByUrl(Context ctx,String urlStr, File file)
	{
		FileOutputStream fos = null;
		InputStream is = null;
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

            addHeaders(conn, ctx);
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			// Reads in 512-byte chunks and writes only len bytes each time, so the last, partial
			// chunk adds no stale bytes.
			byte[] buffer = new byte[512];
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				fos.write(buffer, 0, len);
			}
			fos.flush();
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (is != null)
					is.close();
			} catch (IOException e)
			{
			}
			try
			{
				if (fos != null)
					fos.close();
			} catch (IOException e)
			{
			}

		}
		return false;
	}
	
	
	/**
	 * Decodes in two passes over one buffered stream: a bounds-only pass to read the image size,
	 * then a full decode at the sample size that ImageUtil derives from the ImageView's size.
	 * Returns null on any failure.
	 */
	public static Bitmap downloadImgByUrl(Context ctx,String urlStr, final ImageView imageview)
	{
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();

            addHeaders(conn, ctx);

			bis = new BufferedInputStream(conn.getInputStream());

            // Marking with Integer.MAX_VALUE lets reset rewind to the start after the bounds pass.
            // The stream may buffer the whole image in memory to allow this.
            bis.mark(Integer.MAX_VALUE);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
			// and outHeight.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis,null,options);
			ImageUtil.ImageSize imageViewSize = ImageUtil.getImageViewSize(imageview);
			/**
			 * 计算压缩比例
			 */
			options.inSampleSize  = ImageUtil.caculateInSampleSize(options,
					imageViewSize.width, imageViewSize.height);
			/**
			 * 真正解析bitmap
			 */
			options.inJustDecodeBounds = false;
			// The bounds pass has consumed the stream, so without reset the second decode would
			// start at the end and fail.
			bis.reset();
			// BitmapFactory shrinks each side by inSampleSize; for example, a sample size of 4
			// turns a 2000x1600 image into 500x400.
			Bitmap bitmap = BitmapFactory.decodeStream(bis,null,options);
			
			conn.disconnect();
			return bitmap;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (bis != null)
					bis.close();
			} catch (IOException e)
			{
			}
			try
			{
				if (fos != null)
					fos.close();
			} catch (IOException e)
			{
			}
		}
		// Reached only after an exception, because the try block returns on success.
		return null;
	}

}
