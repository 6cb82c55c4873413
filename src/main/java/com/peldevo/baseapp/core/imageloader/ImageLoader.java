/*
 * Loads images into ImageView widgets through one shared instance that holds a memory LruCache, a
 * pool of three worker threads and a main-thread Handler. loadImage tags the view with its path
 * and serves a cached bitmap when one is present. Otherwise, when network loading is allowed, a
 * worker downloads the image to a cache file, decodes it scaled to the view, optionally crops it
 * to a circle, caches it and posts it to the Handler. The Handler sets the bitmap only if the
 * view's tag still equals the path.
 */
package com.peldevo.baseapp.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.peldevo.baseapp.utils.MD5Util;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器：在后台线程下载图片，按BitmapOption处理成圆形后在主线程设置到ImageView
 */
public class ImageLoader {

	private static ImageLoader mInstance;

	private Context mContext;
	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private Handler mUIHandler;

	private ImageLoader(Context context) {
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		// 用最大内存的1/8做缓存(大内存的虚拟机上不超过int范围)
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8,
				Integer.MAX_VALUE);
		// Capacity is counted in bytes because sizeOf returns each bitmap's byte size: a 256 MB
		// heap gives a 32 MB cache, and a 100 by 100 ARGB_8888 bitmap counts 400 row bytes times
		// 100, which is 40000.
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mThreadPool = Executors.newFixedThreadPool(3);
		mUIHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
				// 列表复用时只设置仍然对应这个地址的ImageView
				if (holder.imageView != null
						&& holder.path.equals(holder.imageView.getTag())) {
					holder.imageView.setImageBitmap(holder.bitmap);
				}
			}
		};
	}

	public static ImageLoader getInstance(Context context) {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 加载图片
	 * 
	 * @param path
	 *            图片地址
	 * @param imageView
	 *            显示的控件
	 * @param isFromNet
	 *            内存中没有时是否从网络下载
	 * @param option
	 *            圆形设置，可为null
	 */
	public void loadImage(final String path, final ImageView imageView,
			final boolean isFromNet, final BitmapOption option) {
		if (path == null || imageView == null) {
			return;
		}
		// The tag must be set before any work so the Handler can later tell whether the view still
		// wants this path.
		imageView.setTag(path);
		// Options are part of the key, so a circle copy and a plain copy of one image are cached
		// apart: path a.png with circles on gives a.png#true, and with no option just a.png.
		final String key = cacheKey(path, option);
		Bitmap bm = mLruCache.get(key);
		if (bm != null) {
			// Even a cache hit is delivered through the Handler, so the view is updated
			// asynchronously on the main thread.
			refreshBitmap(path, imageView, bm);
			return;
		}
		if (!isFromNet) {
			return;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = downloadBitmap(path, imageView);
				if (bitmap == null) {
					return;
				}
				bitmap = applyOption(bitmap, option);
				mLruCache.put(key, bitmap);
				refreshBitmap(path, imageView, bitmap);
			}
		});
	}

	/**
	 * 下载到缓存目录的文件，再按控件大小压缩解析
	 */
	private Bitmap downloadBitmap(String path, ImageView imageView) {
		File dir = new File(imageView.getContext().getCacheDir(), "img");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// Files are named by MD5Util.MD5 of the path, so one address always maps to the same file
		// in the img folder.
		File file = new File(dir, MD5Util.MD5(path));
		if (!DownloadImgUtil.downloadImgByUrl(mContext, path, file)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image's dimensions, which feed the sample size; the
		// second decode then loads the scaled pixels and returns null if the file cannot be
		// decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		ImageUtil.ImageSize imageViewSize = ImageUtil.getImageViewSize(imageView);
		options.inSampleSize = ImageUtil.caculateInSampleSize(options,
				imageViewSize.width, imageViewSize.height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private void refreshBitmap(String path, ImageView imageView, Bitmap bm) {
		ImgBeanHolder holder = new ImgBeanHolder();
		holder.bitmap = bm;
		holder.path = path;
		holder.imageView = imageView;
		Message message = Message.obtain(mUIHandler);
		message.obj = holder;
		mUIHandler.sendMessage(message);
	}

	private static String cacheKey(String path, BitmapOption option) {
		if (option == null) {
			return path;
		}
		return path + "#" + option.isCircles;
	}

	private static Bitmap applyOption(Bitmap source, BitmapOption option) {
		if (option == null) {
			return source;
		}
		if (option.isCircles) {
			return toCircle(source);
		}
		return source;
	}

	/**
	 * 裁剪成圆形(取中间的正方形)
	 */
	private static Bitmap toCircle(Bitmap source) {
		// Crops the centered square: a 200 by 100 source gives size 100, left 50 and top 0, so
		// source columns 50 to 150 fill the output.
		int size = Math.min(source.getWidth(), source.getHeight());
		if (size <= 0) {
			return source;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was already drawn and leaves the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawBitmap(source, src, dst, paint);
		return output;
	}
}
