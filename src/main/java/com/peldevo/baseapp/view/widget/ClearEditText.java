/*
 * Edit box whose right compound drawable is used as a clear button. The icon appears only while
 * the box has focus and holds text. A touch that ends over the icon's strip on the right empties
 * the text. Focus and text changes decide when the icon appears, through setClearIconVisible.
 */
package com.peldevo.baseapp.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右边显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private boolean mHasFocus;

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 布局中设置了drawableRight时用它，否则用系统的清除图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(
					android.R.drawable.ic_menu_close_clear_cancel);
		}
		// The icon is 1.2 times the text size, or its own width if that is smaller and positive. A
		// 40 px text size gives 48, and an icon 32 px wide stays at 32.
		int size = (int) (getTextSize() * 1.2f);
		if (mClearDrawable.getIntrinsicWidth() > 0
				&& mClearDrawable.getIntrinsicWidth() < size) {
			size = mClearDrawable.getIntrinsicWidth();
		}
		mClearDrawable.setBounds(0, 0, size, size);
		// The box has no focus at first, so the icon starts hidden.
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit strip runs from the icon's left edge, less the drawable padding, to the
			// view's right edge. With width 500, right padding 10, icon 48 and padding 8, it
			// starts at x = 434.
			int left = right - mClearDrawable.getBounds().width()
					- getCompoundDrawablePadding();
			if (event.getX() >= left && event.getX() <= getWidth()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		mHasFocus = focused;
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调用，此时图标还没准备好
		if (mClearDrawable != null && mHasFocus) {
			setClearIconVisible(text.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		// The other three compound drawables are passed back unchanged; setCompoundDrawables uses
		// the bounds set in init.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}
}
