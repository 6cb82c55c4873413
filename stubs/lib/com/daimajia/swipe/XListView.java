/*
 * Stand-in replacement of the XListView pull-to-refresh list, written for this project.
 * A ListView that calls its IXListViewListener's onLoadMore when its 查看更多 footer is tapped or the
 * list is pulled up past its end (if pull load is on); it never pulls to refresh. stopLoadMore()
 * ends a load. Views are built in code.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private final float pullDelta;
	private final LinearLayout footerView;
	private final TextView footerText;
	private boolean footerAdded;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private float downY = -1;
	private IXListViewListener listViewListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		pullDelta = 50 * density;

		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setText(FOOTER_NORMAL);
		footerText.setTextColor(Color.GRAY);
		footerText.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setVisibility(View.GONE);
		footerView.addView(footerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so older ListViews accept it.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Ignored: this stub has no header and never calls onRefresh, unlike XListView, where this
	 * turns pull-to-refresh on.
	 */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		pullLoading = false;
		footerText.setText(FOOTER_NORMAL);
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Ends the load started by onLoadMore; the footer offers 查看更多 again. */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerText.setText(FOOTER_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footerText.setText(FOOTER_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0) {
				float dy = ev.getRawY() - downY;
				if (-dy > pullDelta && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
