/*
 * Passes context and layout attributes straight to ViewPager, so pages swipe the same way as in
 * the base ViewPager.
 */
package com.peldevo.baseapp.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页面中使用的ViewPager，左右滑动翻页
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 页面只传false，滑动翻页保持开启
	 */
	public void setNoScroll(boolean noScroll) {
	}
}
