/*
 * Plain holder grouping a decoded Bitmap, its target ImageView and its source path.
 */
package com.peldevo.baseapp.core.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片缓存的javabean
 */
public class ImgBeanHolder {
    Bitmap bitmap;
    ImageView imageView;
    String path;
}
