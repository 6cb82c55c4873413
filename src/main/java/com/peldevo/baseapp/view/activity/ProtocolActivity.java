/*
 * Shows the registration agreement from a static layout. The title bar's left button closes the
 * screen and its right button is hidden. It has no other behaviour, and both replaceContentWith
 * overrides do nothing.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

/**
 * 注册协议界面
 * 
 */
public class ProtocolActivity extends ABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initTitleBar();
	}

	/**
	 * initTitleBar:初始化标题栏
	 * 
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		// The left button is the only way out in code; the system Back key also finishes the
		// activity by default.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProtocolActivity.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(R.string.protocol_title);
		final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// INVISIBLE, unlike GONE, keeps the button's space in the layout, so the bar keeps the
		// same layout as screens that show it.
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}
}
