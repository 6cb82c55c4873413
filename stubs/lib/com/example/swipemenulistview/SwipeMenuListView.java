/*
 * Stand-in replacement of the SwipeMenuListView list, written for this project.
 * A ListView whose rows can show a menu over their right end: swiping a row to the left opens it,
 * swiping right or tapping an item whose listener returns false closes it. One row is open at a
 * time. The menu is built by the SwipeMenuCreator each time it shows, and positions given to the
 * OnMenuItemClickListener leave out header views. Row and menu views are built in code.
 */
package com.example.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public static interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private MenuRowsAdapter rowsAdapter;
	/** Adapter position (headers left out) of the row whose menu is open, or -1. */
	private int openPosition = -1;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (rowsAdapter != null) {
			rowsAdapter.detach();
		}
		openPosition = -1;
		rowsAdapter = adapter == null ? null : new MenuRowsAdapter(adapter);
		super.setAdapter(rowsAdapter);
	}

	/** Opens the menu of the row at this adapter position (headers left out). */
	private void openMenu(int position) {
		if (rowsAdapter == null || menuCreator == null || position < 0
				|| position >= rowsAdapter.getCount()) {
			return;
		}
		openPosition = position;
		rowsAdapter.notifyDataSetChanged();
	}

	/** Closes the open menu, if any. */
	private void closeMenu() {
		if (openPosition != -1) {
			openPosition = -1;
			if (rowsAdapter != null) {
				rowsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && isHorizontalSwipe(ev)) {
				swiping = true;
				// The list must not take this gesture for a tap or a scroll.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				int position = downPosition - getHeaderViewsCount();
				// The menu opens or closes only when the finger lifts, with no drag or animation,
				// unlike the library, which slides the row along with the finger.
				if (ev.getX() < downX) {
					openMenu(position);
				} else {
					closeMenu();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downPosition = pointToPosition((int) downX, (int) downY);
		swiping = false;
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return menuCreator != null && dx > touchSlop && dx > 2 * dy;
	}

	/** A row: the app's own row view with the menu laid over its right end when open. */
	private static class MenuRow extends FrameLayout {

		View content;
		final LinearLayout menuView;

		MenuRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			menuView.setVisibility(View.GONE);
			addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int height = lp != null && lp.height >= 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	/** Wraps the app's adapter: each row view goes in a MenuRow; everything else is the app's. */
	private class MenuRowsAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				openPosition = -1;
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				openPosition = -1;
				notifyDataSetInvalidated();
			}
		};

		MenuRowsAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
		}

		void detach() {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView
					: new MenuRow(parent.getContext());
			row.setContent(adapter.getView(position, row.content, parent));
			row.menuView.removeAllViews();
			if (position == openPosition && menuCreator != null) {
				final SwipeMenu menu = new SwipeMenu();
				// The creator runs on every bind of the open row, unlike the library, which builds
				// a menu once for each new row view.
				menuCreator.create(menu);
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					row.menuView.addView(itemView(parent.getContext(), position, menu, i));
				}
				row.menuView.setVisibility(View.VISIBLE);
			} else {
				row.menuView.setVisibility(View.GONE);
			}
			return row;
		}

		private View itemView(Context context, final int position, final SwipeMenu menu,
				final int index) {
			SwipeMenuItem item = menu.getMenuItems().get(index);
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setBackgroundDrawable(item.getBackground());
			view.setImageDrawable(item.getIcon());
			view.setLayoutParams(new LinearLayout.LayoutParams(
					item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			return view;
		}
	}
}
