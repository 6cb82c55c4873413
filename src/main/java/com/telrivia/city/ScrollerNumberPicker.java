/*
 * Wheel picker drawn by hand on a Canvas. The row at index selected sits in the middle, and
 * dragOffset shifts every row while a drag is under a whole row. onTouchEvent passes drag distance
 * to moveBy, which turns each half-row crossing into an index step and reports it through
 * selecting. On release, endScroll snaps the offset back to zero and reports the final index
 * through endSelect. A tap without a drag selects the tapped row directly. setData and setDefault
 * reset the offset and redraw.
 */
package com.telrivia.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列的一列文字，上下拖动选择，中间一行为选中项
 */
public class ScrollerNumberPicker extends View {

	/** 显示的行数 */
	private static final int ITEM_NUMBER = 5;
	private static final int COLOR_NORMAL = 0xff999999;
	private static final int COLOR_SELECTED = 0xff333333;
	private static final int COLOR_LINE = 0xffcccccc;

	/**
	 * setData replaces this with a copy, so later changes to the caller's list do not show up
	 * here.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/** 选中项下标，没有数据时为-1 */
	private int selected = -1;
	/** 拖动中还不够一行的偏移 */
	private float dragOffset = 0;
	private float lastY;
	private float downY;
	private boolean isDragging = false;
	/**
	 * Movement within this distance of the touch-down point is treated as a tap, not a drag.
	 */
	private int touchSlop;

	private float itemHeight;
	private float normalTextSize;
	private float selectedTextSize;
	private Paint textPaint;
	private Paint linePaint;

	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		// This first height is only used for measuring; onSizeChanged replaces it with the real
		// row height.
		itemHeight = 40 * density;
		normalTextSize = 15 * scaled;
		selectedTextSize = 17 * scaled;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1, density));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置数据，null表示清空
	 */
	public void setData(List<String> list) {
		dataList = new ArrayList<String>();
		if (list != null) {
			dataList.addAll(list);
		}
		selected = dataList.isEmpty() ? -1 : 0;
		dragOffset = 0;
		invalidate();
	}

	/**
	 * 设置默认选中项，-1表示不选中
	 */
	public void setDefault(int index) {
		if (index < 0 || index >= dataList.size()) {
			// A negative index clears the selection. An index past the end falls back to row 0, so
			// with 3 rows setDefault(7) selects row 0.
			selected = dataList.isEmpty() ? -1 : (index < 0 ? -1 : 0);
		} else {
			selected = index;
		}
		dragOffset = 0;
		invalidate();
	}

	/**
	 * 选中项的下标
	 */
	public int getSelected() {
		return selected;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	private String getText(int index) {
		if (index < 0 || index >= dataList.size()) {
			return "";
		}
		String text = dataList.get(index);
		return text == null ? "" : text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Asks for five rows plus padding: at density 2 that is 5 × 80 = 400 px plus the padding.
		int wanted = (int) (itemHeight * ITEM_NUMBER) + getPaddingTop()
				+ getPaddingBottom();
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(wanted, heightSize);
		} else {
			height = wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int content = h - getPaddingTop() - getPaddingBottom();
		if (content > 0) {
			// Rows fill the measured height evenly: 250 px of content gives rows 50 px high.
			itemHeight = content / (float) ITEM_NUMBER;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		// 选中行上下的分隔线
		canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2,
				getWidth() - getPaddingRight(), centerY - itemHeight / 2,
				linePaint);
		canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2,
				getWidth() - getPaddingRight(), centerY + itemHeight / 2,
				linePaint);

		if (selected < 0) {
			return;
		}
		// With 5 rows this draws selected−3 to selected+3, one extra row on each side, so rows
		// moving in at the edges during a drag are already drawn.
		int half = ITEM_NUMBER / 2 + 1;
		for (int i = selected - half; i <= selected + half; i++) {
			if (i < 0 || i >= dataList.size()) {
				continue;
			}
			float y = centerY + (i - selected) * itemHeight + dragOffset;
			// A row counts as selected when its centre lies within half a row of the middle, so
			// the highlight moves as soon as a dragged row crosses the line.
			boolean isCenter = Math.abs(y - centerY) < itemHeight / 2;
			textPaint.setColor(isCenter ? COLOR_SELECTED : COLOR_NORMAL);
			textPaint.setTextSize(isCenter ? selectedTextSize : normalTextSize);
			String text = getText(i);
			// 文字太长时缩小字号
			float textWidth = textPaint.measureText(text);
			if (maxWidth > 0 && textWidth > maxWidth) {
				// Scales the text size down to fit: a 400 px text in a 300 px view is drawn at
				// 0.75 of the size.
				textPaint.setTextSize(textPaint.getTextSize() * maxWidth
						/ textWidth);
			}
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Ascent is negative, so subtracting half of ascent + descent centres the text's
			// height on y.
			float baseline = y - (fm.ascent + fm.descent) / 2;
			canvas.drawText(text, centerX, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || dataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downY = y;
			lastY = y;
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
			}
			if (isDragging) {
				moveBy(y - lastY);
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (!isDragging) {
				// 点击上下的行，直接选中该行
				float centerY = getPaddingTop()
						+ (getHeight() - getPaddingTop() - getPaddingBottom())
						/ 2f;
				// The number of rows from the middle to the tap is rounded: with 50 px rows, a tap
				// 80 px below the middle gives round(1.6) = 2, so the selection moves down two
				// rows and is then clamped to the list.
				int target = selected + Math.round((y - centerY) / itemHeight);
				target = Math.max(0, Math.min(dataList.size() - 1, target));
				if (target != selected) {
					selected = target;
					if (onSelectListener != null) {
						onSelectListener.selecting(selected, getText(selected));
					}
				}
			}
			endScroll();
			break;
		case MotionEvent.ACTION_CANCEL:
			endScroll();
			break;
		default:
			break;
		}
		// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}

	private void moveBy(float dy) {
		int old = selected;
		dragOffset += dy;
		// Each half-row of drag moves the selection by one. With 50 px rows and an offset of 0, a
		// drag of +30 gives 30 > 25, so selected drops by one and the offset becomes −20.
		while (dragOffset > itemHeight / 2 && selected > 0) {
			selected--;
			dragOffset -= itemHeight;
		}
		while (dragOffset < -itemHeight / 2 && selected < dataList.size() - 1) {
			selected++;
			dragOffset += itemHeight;
		}
		// 到头时最多再拉出半行
		if (dragOffset > itemHeight / 2) {
			dragOffset = itemHeight / 2;
		}
		if (dragOffset < -itemHeight / 2) {
			dragOffset = -itemHeight / 2;
		}
		// selecting fires once per moveBy call that changes the index, even if several rows were
		// crossed.
		if (old != selected && onSelectListener != null) {
			onSelectListener.selecting(selected, getText(selected));
		}
		invalidate();
	}

	private void endScroll() {
		isDragging = false;
		// Dropping the offset snaps the wheel to the selected row with no animation.
		dragOffset = 0;
		invalidate();
		if (onSelectListener != null) {
			// Fires on every release or cancel, including taps that left the selection unchanged.
			onSelectListener.endSelect(selected, getText(selected));
		}
	}

	public interface OnSelectListener {
		/** 滑动结束，id为选中项下标 */
		void endSelect(int id, String text);

		/** 滑动中经过的选中项 */
		void selecting(int id, String text);
	}
}
