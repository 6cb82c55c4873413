/*
 * Hosts a CityPicker and returns the chosen province, city and county to the calling activity. The
 * picker fills its default selection during inflation inside setContentView, so the fields are
 * read once right after that call and again whenever the picker's listener fires. Confirming packs
 * each non-null level's id and name into result extras. Cancelling only finishes, leaving
 * Android's default cancelled result.
 */
package com.telrivia.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.peldevo.baseapp.City;
import com.peldevo.baseapp.County;
import com.peldevo.baseapp.Province;
import com.jalbelio.healthapp.R;

/**
 * @description 选择城市——自定义控件
 */
public class AreaSelectActivity extends Activity implements View.OnClickListener {

	/**
	 * 自定义选城市控件
	 */
	private CityPicker cityPicker;
	/** 确认 */
	private Button btnDone;
	/** 取消 */
	private Button btnCancel;
	/**
	 * 选择的省、市、县
	 */
	private Province mCurProvince;
	private City mCurCity;
	private County mCurCounty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_select);
		cityPicker = (CityPicker) findViewById(R.id.citypicker);
		
		// Keeps the three fields in step with every change the picker reports; the boolean
		// argument is ignored.
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			
			@Override
			public void selected(boolean selected) {
				mCurProvince = cityPicker.getmCurProvince();
				mCurCity = cityPicker.getmCurCity();
				mCurCounty = cityPicker.getmCurCounty();
			}
		});
		
		// Captures the default first-row selection, since the listener fires only after the user
		// scrolls.
		mCurProvince = cityPicker.getmCurProvince();
		mCurCity = cityPicker.getmCurCity();
		mCurCounty = cityPicker.getmCurCounty();

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnDone = (Button) findViewById(R.id.btnSubmit);
		btnCancel.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSubmit:
			//获取选择的Province,City,County
			Intent intent = new Intent();
			
			// A level the picker left empty is null here, so its id and name extras are simply
			// absent and the caller must check for them.
			if(mCurProvince != null) {
				intent.putExtra("province_id", mCurProvince.getProID());
				intent.putExtra("province_name", mCurProvince.getName());
			}
			
			if(mCurCity != null) {
				intent.putExtra("city_id", mCurCity.getCityID());
				intent.putExtra("city_name", mCurCity.getName());
			}
			
			if(mCurCounty != null) {
				intent.putExtra("county_id", mCurCounty.getCountyId());
				intent.putExtra("county_name", mCurCounty.getDisName());
			}
			
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}

	}

}
