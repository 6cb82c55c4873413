/*
 * Base class for screens. It adds each activity to the application object's list in onCreate and
 * removes it in onDestroy, so the list tracks activities between those two calls. Subclasses must
 * implement both replaceContentWith overloads.
 */
package com.peldevo.baseapp.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peldevo.baseapp.HealthAPP;
import com.peldevo.baseapp.view.activity.IAsyncTaskListener;

/**
 * Activity基类：登记到应用的Activity列表，退出登录时统一关闭
 */
public abstract class ABaseActivity extends FragmentActivity implements IAsyncTaskListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthAPP.getApplication().addActivityList(this);
	}

	@Override
	protected void onDestroy() {
		HealthAPP.getApplication().removeActivityList(this);
		super.onDestroy();
	}

	public abstract void replaceContentWith(ABaseFragment fragment);

	public abstract void replaceContentWith(int id, ABaseFragment fragment);
}
