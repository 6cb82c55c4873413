/*
 * Shows the device-adding instructions with a title bar and a next button. Pressing next opens the
 * device search screen, passing on whatever extras started this screen, and then closes this one.
 * The title bar's left button just closes the screen, and the right button is hidden.
 */
package com.peldevo.baseapp.view.murata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.peldevo.baseapp.view.activity.SearchDeviceActivity;
import com.jalbelio.healthapp.R;

/**
 * Wi-Fi 配网设备的添加说明：设备通电、手机连上 Wi-Fi 后，进入 SearchDeviceActivity 查找设备
 */
public class MainActivity extends ABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_murata_main);
		initTitleBar();
		Button btnNext = (Button) findViewById(R.id.murata_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SearchDeviceActivity.class);
				// The extras are forwarded only when present, so the search screen receives the
				// same arguments this screen was started with.
				if (getIntent().getExtras() != null) {
					intent.putExtras(getIntent().getExtras());
				}
				startActivity(intent);
				// Finishing here means that pressing back on the search screen skips these
				// instructions.
				finish();
			}
		});
	}

	/**
	 * initTitleBar:初始化标题栏
	 * 
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(R.string.murata_title);
		final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		// INVISIBLE rather than GONE keeps the button's layout space in the title bar.
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}
}
