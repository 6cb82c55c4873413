/*
 * Shows the abnormal-detail screen by inflating activity_abnormal_detail in onCreate and does
 * nothing else; both replaceContentWith overrides from ABaseActivity are empty, so any fragment
 * passed to them is ignored.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;

import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

public class AbnormalDetailActivity extends ABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abnormal_detail);

	}


	@Override
	public void replaceContentWith(ABaseFragment fragment) {

	}

	@Override
	public void replaceContentWith(int title, ABaseFragment fragment) {

	}

}
