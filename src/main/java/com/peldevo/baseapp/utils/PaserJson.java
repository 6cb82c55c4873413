/*
 * Turns JSON text into Gson-mapped objects of a caller-given class. getBeanList reads a top-level
 * array and maps each element, while getBean reads a single object. Both return null for null or
 * empty input. Parse failures are printed and swallowed, so callers get a partial list or null
 * instead of an exception.
 */
package com.peldevo.baseapp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析Json
 * 
 */
public class PaserJson <T> {

	/**
	 * 获取列表
	 * */
	public  ArrayList<T> getBeanList(String result,Class<T> clas){
		ArrayList<T> mlist = null;
		if (TextUtils.isEmpty(result)) {
		} else {
			mlist = new ArrayList<T>();
			if (result != null) {
				try {
					JSONArray Jarray = new JSONArray(result);
					final Gson gson = new Gson();
					System.err.println("getBeanList" + result);
					for (int i = 0; i < Jarray.length(); i++) {
						// Each element must be a JSON object; a non-object element throws, ends
						// the loop and leaves earlier items in the list.
						final T bean = gson.fromJson(Jarray.getJSONObject(i).toString(), clas);
						mlist.add(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mlist;
	}
	
	
	/**
	 * 获取对象
	 * */
	public T getBean(String result, Class<T> clas){
		T bean = null;
		if (TextUtils.isEmpty(result)) {

		} else {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					final Gson gson = new Gson();
					System.out.println(clas.getName() + result);
					// Parsing through JSONObject first rejects text that is not a single JSON
					// object before Gson maps it.
					bean = gson.fromJson(jsonObject.toString(), clas);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bean;
	}
}
