package com.peldevo.baseapp.view;

import android.support.v4.app.Fragment;

/**
 * Fragment基类，用于Activity的内容替换
 */
public abstract class ABaseFragment extends Fragment {
}
