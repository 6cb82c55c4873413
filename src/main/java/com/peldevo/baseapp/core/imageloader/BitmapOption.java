/*
 * Holds two public display options for a loaded image: whether to round its corners, and the
 * corner radius.
 */
package com.peldevo.baseapp.core.imageloader;

/**
 * 设置图片
 */
public class BitmapOption {

    public boolean isCircles = false;//是否设置圆角
    public int roundPx = 0;//设置圆角尺寸大小
}
