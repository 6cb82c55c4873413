/*
 * Keeps one fragment per tab index and switches between them inside one container. The subclass
 * fills the fragments once, through initFragments, during construction. changeFragmentByCache
 * hides every other added fragment, then either shows the chosen one or, on first use, adds it
 * tagged with its index. A fragment that is already added is shown again rather than re-added, so
 * it keeps its state while hidden.
 */
package com.peldevo.baseapp.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

/**
 * 缓存主页各标签的Fragment：首次显示时加入容器，之后只切换显示和隐藏
 */
public abstract class FragmentCacheManager {

	private FragmentActivity activity;

	private int containerResId;

	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public FragmentCacheManager(FragmentActivity activity, int containerResId, boolean isHasBindDrivce) {
		this.activity = activity;
		this.containerResId = containerResId;
		// This runs inside the constructor, before any subclass field initializers. initFragments
		// must therefore fill the array using only its parameters.
		initFragments(fragments, isHasBindDrivce);
	}

	public abstract void initFragments(SparseArray<Fragment> array, boolean isHasBindDrivce);

	public void changeFragmentByCache(int index) {
		Fragment current = fragments.get(index);
		// An index with no fragment is ignored, and the current display stays as it is.
		if (current == null) {
			return;
		}
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.valueAt(i);
			if (fragment != current && fragment.isAdded()) {
				transaction.hide(fragment);
			}
		}
		if (current.isAdded()) {
			transaction.show(current);
		} else {
			transaction.add(containerResId, current, String.valueOf(index));
		}
		// Lets the switch commit even after the activity has saved its state; the change may then
		// be missing when the activity is restored.
		transaction.commitAllowingStateLoss();
	}
}
