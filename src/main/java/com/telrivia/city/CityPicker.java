/*
 * Three-column cascading picker for province, city and county, backed by DataBaseManager queries.
 * The province list is loaded in the constructor, and onFinishInflate builds the wheels, selects
 * the first row in each and wires their listeners. Choosing a province reloads cities by its id
 * and resets to the first city, which in turn reloads counties; choosing a city reloads only
 * counties. The current selection is held in three fields read through getters, and the registered
 * OnSelectingListener is told after each change.
 */
package com.telrivia.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.peldevo.baseapp.City;
import com.peldevo.baseapp.County;
import com.peldevo.baseapp.Province;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.List;

public class CityPicker extends LinearLayout {

	private Context mContext;
	private CitycodeUtil mCitycodeUtil;
	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;
	/**
	 * A wheel's selected index is used directly as an index into these lists, so each must hold
	 * the same entries in the same order as its wheel's data.
	 */
	private List<Province> mProvinceList;
	private List<City> mCityList;
	private List<County> mCountyList;
	
	/**
	 * 当前选中的省，地，县
	 */
	private Province mCurProvince;
	private City mCurCity;
	private County mCurCounty;
	
	private OnSelectingListener onSelectingListener;
	
	public Province getmCurProvince() {
		return mCurProvince;
	}

	public City getmCurCity() {
		return mCurCity;
	}

	public County getmCurCounty() {
		return mCurCounty;
	}

	/**
	 * Loads the province list before inflation so that onFinishInflate can fill the first wheel.
	 */
	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		//初始化省列表
		getProvinceInfo();
	}

	public CityPicker(Context context) {
		super(context);
		mContext = context;
		//初始化省列表
		getProvinceInfo();
	}

	private void getProvinceInfo() {
		DataBaseManager dbm = DataBaseManager.getInstance(mContext);
		mProvinceList = dbm.getPro();
	}

	/**
	 * 根据省ID，获取地级市
	 * */
	private void getCityList(String wherePro) {
		// Replaces mCityList wholesale; the city wheel has to be rebuilt right after, or its
		// indices stop matching the list.
		DataBaseManager dbm = DataBaseManager.getInstance(mContext);
		mCityList = dbm.getCity(wherePro);
	}
	/**
	 * 根据市ID，获取具体的县
	 * */
	private void getCountyList(String whereCity) {
		DataBaseManager dbm = DataBaseManager.getInstance(mContext);
		mCountyList = dbm.getCounty(whereCity);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The wheels exist only from this point, so nothing may call setData on them earlier.
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);

		mCitycodeUtil = CitycodeUtil.getSingleton();
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);
		provincePicker.setData(mCitycodeUtil.getProvince(mProvinceList));
		// The first row of each level becomes the default; an empty province, city or county list
		// here makes the get calls throw IndexOutOfBoundsException, so the database must return at
		// least one entry per level.
		provincePicker.setDefault(0);
		// 默认第一个选中
		mCurProvince = mProvinceList.get(provincePicker.getSelected());
		//根据省下的ID，去获取城市列表信息
		getCityList(mCurProvince.getProID());
		cityPicker.setData(mCitycodeUtil.getCityNames(mCityList));
		cityPicker.setDefault(0);
		mCurCity = mCityList.get(cityPicker.getSelected());
		//根据市下的ID，去获取县列表信息
		getCountyList(mCurCity.getCityID());
		counyPicker.setData(mCitycodeUtil.getCountyNames(mCountyList));
		counyPicker.setDefault(0);
		mCurCounty = mCountyList.get(counyPicker.getSelected());

		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
			}
			
			@Override
			public void endSelect(int id, String text) {
				
				System.out.println("id-->" + id + "text----->" + text);
				
				if (text.equals("") || text == null)
					return;
				// Example: picking the fifth province gives id 4, so mProvinceList.get(4) supplies
				// the ProID used to query its cities.
				mCurProvince = mProvinceList.get(id);
				getCityList(mCurProvince.getProID());
				List<String> cityNameList = mCitycodeUtil.getCityNames(mCityList);
				cityPicker.setData(cityNameList);
				// An empty city result clears both lower wheels and nulls city and county, so
				// callers see null rather than a stale selection from the previous province.
				if(cityNameList.size() != 0) {
					cityPicker.setDefault(0);
					//因为地级市同样是下表0开始，所有可以这样来处理，成为联动
					mCurCity = mCityList.get(cityPicker.getSelected());
					
					getCountyList(mCurCity.getCityID());
					List<String> countyNameList = mCitycodeUtil.getCountyNames(mCountyList);
					
					counyPicker.setData(countyNameList);
					if(countyNameList.size() != 0) {
						counyPicker.setDefault(0);
						mCurCounty = mCountyList.get(counyPicker.getSelected());
					} else {
						//没有查找到对应的县信息，那么直接清空
						counyPicker.setData(null);
						counyPicker.setDefault(-1);
						//其他信息置空
						mCurCounty = null;
					}
				} else {
					//地级市列表为空，那么清空City和County
					cityPicker.setData(null);
					cityPicker.setDefault(-1);
					counyPicker.setData(null);
					counyPicker.setDefault(-1);
					//其他信息置空
					mCurCity = null;
					mCurCounty = null;
				}
				
				// Fires only after the whole cascade has settled, so the listener reads a
				// consistent province, city and county.
				if(onSelectingListener != null) {
					onSelectingListener.selected(true);
				}
			}
		});
		
		cityPicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					
					@Override
					public void selecting(int id, String text) {
					}
					
					@Override
					public void endSelect(int id, String text) {
						if (text.equals("") || text == null)
							return;
						// Only counties depend on the city, so the province selection stays as it
						// was.
						mCurCity = mCityList.get(id);
						
						getCountyList(mCurCity.getCityID());
						List<String> countyNameList = mCitycodeUtil.getCountyNames(mCountyList);
						counyPicker.setData(countyNameList);
						if(countyNameList.size() != 0) {
							counyPicker.setDefault(0);
							mCurCounty = mCountyList.get(counyPicker.getSelected());
						} else {
							counyPicker.setData(null);
							counyPicker.setDefault(-1);
							//其他信息置空
							mCurCounty = null;
						}
						if(onSelectingListener != null) {
							onSelectingListener.selected(true);
						}
					}
				});

		counyPicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					
					@Override
					public void selecting(int id, String text) {
					}
					
					@Override
					public void endSelect(int id, String text) {
						if (text.equals("") || text == null)
							return;
						// Guards an index past the current county list by clearing the county
						// instead of throwing.
						if(id >= mCountyList.size()) {
							mCurCounty = null;
						} else {
							mCurCounty = mCountyList.get(id);
						}

						if(onSelectingListener != null) {
							onSelectingListener.selected(true);
						}
					}
				});
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public interface OnSelectingListener {
		public void selected(boolean selected);
	}

}
