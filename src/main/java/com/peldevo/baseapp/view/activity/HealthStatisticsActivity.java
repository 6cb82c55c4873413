/*
 * Declares a screen that implements click and radio-group change listeners, but every method body
 * is empty and it sets no layout of its own, so these callbacks do nothing.
 */
package com.peldevo.baseapp.view.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;

public class HealthStatisticsActivity extends ABaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	
	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(int idToReplace, ABaseFragment fragment) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

}
