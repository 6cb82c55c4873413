/*
 * Bottom action sheet built as a Fragment that never inflates its own view. When the fragment is
 * created it builds an overlay in code and attaches it straight to the activity's decor view, so
 * the overlay covers the whole window. The Builder packs the titles and the outside-touch flag
 * into the fragment arguments, creates the fragment, sets the listener and shows it. show() adds
 * the fragment to the back stack and dismiss() pops it. Popping destroys the view, which removes
 * the overlay and reports to the listener whether the sheet was cancelled.
 */
package com.peldevo.baseapp.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 仿iOS样式的底部选择菜单：一组选项按钮加一个取消按钮，显示在当前界面的最上层
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final int CANCEL_BUTTON_ID = 100;
	private static final int BG_VIEW_ID = 10;

	/**
	 * Starts true so the first show() passes. It blocks a second show() while the sheet is open
	 * and a second dismiss() after it has closed.
	 */
	private boolean mDismissed = true;
	private ActionSheetListener mListener;
	private View mView;
	private ViewGroup mGroup;
	/**
	 * Stays true unless one of the other buttons is clicked, so dismissing from the cancel button,
	 * the background or the back stack is reported as a cancel in onDismiss.
	 */
	private boolean isCancel = true;

	public void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.addToBackStack(null);
		// Committing while allowing state loss lets the sheet open even after the activity has
		// saved its state.
		ft.commitAllowingStateLoss();
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// 弹出show()时加入回退栈的那次添加，返回键也走这一步
		getFragmentManager().popBackStack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = createView();
		// The overlay is added to the decor view and not to container, so it lies above all of the
		// activity's content.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		// The base Fragment supplies the returned view; the visible sheet is the overlay added
		// above.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (mGroup != null && mView != null) {
			mGroup.removeView(mView);
		}
		if (mListener != null) {
			// Runs for every way the fragment is destroyed, using isCancel as it stood at that
			// moment.
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private View createView() {
		Context context = getActivity();
		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		View bg = new View(context);
		bg.setBackgroundColor(0x88000000);
		bg.setId(BG_VIEW_ID);
		bg.setOnClickListener(this);
		parent.addView(bg, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(10);
		panel.setPadding(pad, pad, pad, pad);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.BOTTOM;
		parent.addView(panel, panelParams);

		String[] titles = getOtherButtonTitles();
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				TextView bt = makeButton(context, titles[i]);
				// Other buttons get ids just above the cancel id: index 0 gets 101 and index 2
				// gets 103. onClick subtracts 101 to get the index back.
				bt.setId(CANCEL_BUTTON_ID + i + 1);
				bt.setOnClickListener(this);
				// Only the first button rounds its top corners and only the last rounds its bottom
				// corners, so the list reads as one rounded block; a single button gets both.
				float top = i == 0 ? dp(8) : 0;
				float bottom = i == titles.length - 1 ? dp(8) : 0;
				bt.setBackgroundDrawable(makeBackground(top, bottom));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
				if (i > 0) {
					// A 1 px gap between buttons lets the dimmed background show through as a
					// divider line.
					lp.topMargin = 1;
				}
				panel.addView(bt, lp);
			}
		}

		TextView cancel = makeButton(context, getCancelButtonTitle());
		cancel.setId(CANCEL_BUTTON_ID);
		cancel.setOnClickListener(this);
		cancel.setBackgroundDrawable(makeBackground(dp(8), dp(8)));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		cancelParams.topMargin = dp(10);
		panel.addView(cancel, cancelParams);
		return parent;
	}

	private TextView makeButton(Context context, String text) {
		TextView bt = new TextView(context);
		bt.setText(text);
		bt.setGravity(Gravity.CENTER);
		bt.setTextColor(0xff037bff);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		bt.setClickable(true);
		return bt;
	}

	private GradientDrawable makeBackground(float top, float bottom) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(Color.WHITE);
		// GradientDrawable takes its radii in pairs for top-left, top-right, bottom-right and
		// bottom-left, so the first four values round the top and the last four round the bottom.
		d.setCornerRadii(new float[] { top, top, top, top, bottom, bottom,
				bottom, bottom });
		return d;
	}

	private String getCancelButtonTitle() {
		String title = getArguments() == null ? null : getArguments()
				.getString(ARG_CANCEL_BUTTON_TITLE);
		// Without a title in the arguments the cancel button reads "取消".
		return title == null ? "取消" : title;
	}

	private String[] getOtherButtonTitles() {
		return getArguments() == null ? null : getArguments().getStringArray(
				ARG_OTHER_BUTTON_TITLES);
	}

	private boolean getCancelableOnTouchOutside() {
		return getArguments() != null
				&& getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// A tap on the dim background does nothing unless the builder enabled outside-touch
		// cancelling.
		if (v.getId() == BG_VIEW_ID && !getCancelableOnTouchOutside()) {
			return;
		}
		// Only ids other than the cancel and background ids count as a choice. Such a click marks
		// the sheet as not cancelled before onDismiss fires.
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			isCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID
						- 1);
			}
		}
		// Every click that passes the background check closes the sheet, including clicks on
		// option buttons.
		dismiss();
	}

	private int dp(int value) {
		// Adding 0.5 rounds to the nearest pixel: at density 1.5, dp(10) = 15 + 0.5 = 15.5, which
		// truncates to 15.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Builder createBuilder(Context context,
			FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private String mTag = "actionSheet";
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.mListener = listener;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE,
					mCancelableOnTouchOutside);
			// Fragment.instantiate attaches args as the fragment arguments, which the title
			// getters read back in createView.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(
					mContext, ActionSheet.class.getName(), args);
			// The listener is set before show() so that onOtherButtonClick and onDismiss find it.
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager, mTag);
			return actionSheet;
		}
	}

	public static interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
