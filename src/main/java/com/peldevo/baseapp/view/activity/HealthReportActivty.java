/*
 * Shows the health report screen by inflating its layout and does nothing else; both fragment
 * replacement overrides are empty, so fragments passed to them are ignored.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;

import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

/**
 * 健康报告界面
 */

public class HealthReportActivty extends ABaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_health_report);
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(int idToReplace, ABaseFragment fragment) {
	}

}
