/*
 * Process-wide singleton that turns province, city and county model lists into parallel name and
 * id string lists for the picker wheels. Each conversion clears its own pair of lists and refills
 * them in input order, so index i of the names matches index i of the ids and of the input list.
 * The returned list is the internal field itself, so the next call for the same level clears and
 * rewrites whatever a caller still holds.
 */
package com.telrivia.city;

import android.content.Context;

import com.peldevo.baseapp.City;
import com.peldevo.baseapp.County;
import com.peldevo.baseapp.Province;

import java.util.ArrayList;
import java.util.List;

public class CitycodeUtil {

    // 省
	private ArrayList<String> province_list_name = new ArrayList<String>();
	// 市
	private ArrayList<String> city_list_name = new ArrayList<String>();
	// 县
	private ArrayList<String> county_list_name = new ArrayList<String>();

	private ArrayList<String> province_list_id = new ArrayList<String>();
	// 市
	private ArrayList<String> city_list_id = new ArrayList<String>();
	// 县
	private ArrayList<String> county_list_id = new ArrayList<String>();

	public ArrayList<String> getProvince_list_name() {
		return province_list_name;
	}

	public void setProvince_list_name(ArrayList<String> province_list_name) {
		this.province_list_name = province_list_name;
	}

	public ArrayList<String> getCity_list_name() {
		return city_list_name;
	}

	public void setCity_list_name(ArrayList<String> city_list_name) {
		this.city_list_name = city_list_name;
	}

	public ArrayList<String> getCounty_list_name() {
		return county_list_name;
	}

	public void setCounty_list_name(ArrayList<String> county_list_name) {
		this.county_list_name = county_list_name;
	}

	public ArrayList<String> getProvince_list_id() {
		return province_list_id;
	}

	public void setProvince_list_id(ArrayList<String> province_list_id) {
		this.province_list_id = province_list_id;
	}

	public ArrayList<String> getCity_list_id() {
		return city_list_id;
	}

	public void setCity_list_id(ArrayList<String> city_list_id) {
		this.city_list_id = city_list_id;
	}

	public ArrayList<String> getCounty_list_id() {
		return county_list_id;
	}

	public void setCounty_list_id(ArrayList<String> county_list_id) {
		this.county_list_id = county_list_id;
	}

	private Context context;

	/**
	 * Private so that instances come only from getSingleton.
	 */
	private CitycodeUtil() {
		super();
	}

	public static CitycodeUtil model;

	/**
	 * Lazily creates the shared instance on first call and returns the same one afterwards; the
	 * public model field can also be read or reassigned directly.
	 */
	public static CitycodeUtil getSingleton() {
		if (model == null) {
			model = new CitycodeUtil();
		}

        return model;
	}

	/**
	 * 获得省名称
	 * 
	 * @return
	 */
	public ArrayList<String> getProvince(List<Province> provice) {
		// Clearing before the loop keeps names and ids the same length as the input; an empty
		// input leaves both lists empty.
		if (province_list_id.size() > 0) {
			province_list_id.clear();
		}

		if (province_list_name.size() > 0) {
			province_list_name.clear();
		}
		for (int i = 0; i < provice.size(); i++) {
			province_list_name.add(provice.get(i).getName());
			province_list_id.add(provice.get(i).getProID());
		}
		return province_list_name;
	}

	/**
	 * 获得市名称
	 * 
	 * @return
	 */
	public ArrayList<String> getCityNames(List<City> cityList) {
		if (city_list_id.size() > 0) {
			city_list_id.clear();
		}

		if (city_list_name.size() > 0) {
			city_list_name.clear();
		}
		// Example: cities [A, B] give names [A, B] and ids [idA, idB], matching CityPicker's index
		// lookups.
		for (int i = 0; i < cityList.size(); i++) {
			city_list_name.add(cityList.get(i).getName());
			city_list_id.add(cityList.get(i).getCityID());
		}

		return city_list_name;
	}

	/**
	 * 获得县名称
	 * 
	 * @return
	 */
	public ArrayList<String> getCountyNames(List<County> countyList) {
		if (county_list_id.size() > 0) {
			county_list_id.clear();
		}

		if (county_list_name.size() > 0) {
			county_list_name.clear();
		}
		for (int i = 0; i < countyList.size(); i++) {
			// Counties take their label from getDisName rather than getName.
			county_list_name.add(countyList.get(i).getDisName());
			county_list_id.add(countyList.get(i).getCountyId());
		}

		return county_list_name;
	}
}
