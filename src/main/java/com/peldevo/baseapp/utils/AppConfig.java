/*
 * Loads settings once from the xml resource named by configName into two static maps and serves
 * lookups from them. Plain entries go into configMap, and lists of items go into listMap. init
 * keeps only entries that sit outside any TAG block or inside the TAG whose name equals the active
 * environment. That environment is the file's CONFIG_TAG value unless the static configTAG
 * override is set. reSetConfigTAG sets the override and forces a new parse.
 */
package com.peldevo.baseapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 配置文件解析类，通过解析xml配置文件参数
 * 
 * 
 */
public class AppConfig {
	protected static final String TAG = AppConfig.class.getSimpleName();

	/**
	 * 上传、下载文件缓存文件夹
	 */
	public static final String FILE_DIR = "/sdcard/moran/img/";

	/**
	 * 配置文件参数
	 */
	public static String configName = "config";
	/**
	 * 是否初始化
	 */
	private static boolean is_inited = false;
	/**
	 * 一个key对应一个value的普通数据集合
	 */
	private static HashMap<String, String> configMap = new HashMap<String, String>();
	/**
	 * 一个key跟一个List<Map>的List的对应关系集合
	 */
	private static HashMap<String, ArrayList<HashMap<String, String>>> listMap = new HashMap<String, ArrayList<HashMap<String, String>>>();

	/**
	 * Environment override. When it is non-null, init uses it instead of the file's CONFIG_TAG
	 * value.
	 */
	private static String configTAG = null;

	@SuppressLint("NewApi")
	public static void init(Context context) {
		Log.w(TAG, TAG + ".init() IS_INIT=" + is_inited + ": " + context);

		if (context == null) {
			Log.i(TAG, "There is no Context. Is this on the lock screen?");
			return;
		}
		if (is_inited) {
			return;
		}
		// Set before the resource lookup, so later calls return at once even if no resource was
		// found, until reSetConfigTAG clears it.
		is_inited = true;

		int id = context.getResources().getIdentifier(configName, "xml", context.getPackageName());
		// getIdentifier returns 0 when no xml resource has that name; the maps then stay as they
		// are.
		if (0 == id) {
			try {
				throw new Exception("res/xml/config.xml not found...", new FileNotFoundException());
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, configName + ".xml missing. Ignoring...");
			}
			return;
		}
		// 这种规则导致参数的tag参数是按规则来的
		String configTag = "";
		// 这里为标志位置为true表示需要添加配置参数，否则不添加
		boolean flagTag = false;
		// 标记是否是在TAG中
		boolean isConfigInTag = false;
		// 标记是否是list
		boolean isListTag = false;
		// 标记是否是list里item
		boolean isListItemTag = false;
		// 记录list的标签名
		String currentListTag = "";
		// 当前的list集合
		ArrayList<HashMap<String, String>> currentList = null;
		// 当前的list里的一项
		HashMap<String, String> currentItem = null;
		Log.i(TAG, "init " + TAG + " begin =======================");
		XmlResourceParser parser = context.getResources().getXml(id);
		int eventType = -1;
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_TAG) {
				String strNode = parser.getName();
				if (strNode.equalsIgnoreCase("CONFIG_TAG")) {
					String value = parser.getAttributeValue(null, "value");
					if (configTAG == null) {
						if (value != null && !"".equals(value.trim())) {
							configTag = value;
							configMap.put(strNode, value);
							Log.w(TAG, "当前配置的环境" + "configTag=" + configTag);
						}

					} else {
						configTag = configTAG;
						configMap.put(strNode, configTAG);
					}
				} else if (strNode.equalsIgnoreCase("TAG")) {
					isConfigInTag = true;
					String name = parser.getAttributeValue(null, "name");
					// CONFIG_TAG must come before the TAG blocks, because each block is matched
					// when it opens. The trimmed name is compared case-sensitively, so dev matches
					// only dev.
					if (name != null && configTag.equals(name.trim())) {
						flagTag = true;
					}
				} else if ((!flagTag) && isConfigInTag) {
					// 处于非当前环境的TAG中，跳过该配置项
				} else {
					String value = parser.getAttributeValue(null, "value");
					String type = parser.getAttributeValue(null, "type");
					// A list type, in any case, starts a new list under this element's name and
					// replaces an earlier list of that name.
					if (type != null && "list".equalsIgnoreCase(type.trim())) {// 如果此配置项为list的配置则进行处理
						isListTag = true;
						currentListTag = strNode;
						currentList = new ArrayList<HashMap<String, String>>();
						listMap.put(currentListTag, currentList);
					}
					if (isListTag) {
						if (strNode.equalsIgnoreCase("ITEM")) {
							isListItemTag = true;
							currentItem = new HashMap<String, String>();
							currentList.add(currentItem);
						} else if (isListItemTag) {
							if (value != null && !"".equals(value.trim())) {
								currentItem.put(strNode, value);
							}
						}
					} else {
						// A later entry with the same name overwrites an earlier one, so a value
						// in the matching TAG block overrides one placed above it outside any
						// block.
						if (value != null && !"".equals(value.trim())) {
							configMap.put(strNode, value);
							Log.d(TAG, strNode + " = " + value);
						}
					}
				}
			} else if (eventType == XmlResourceParser.END_TAG) {
				String strNode = parser.getName();
				if (strNode.equalsIgnoreCase("TAG")) {
					isConfigInTag = false;
					flagTag = false;
				} else if (strNode.equalsIgnoreCase(currentListTag)) {
					isListTag = false;
				} else if (isListTag) {
					if (strNode.equalsIgnoreCase("ITEM")) {
						isListItemTag = false;
					}
				}
			}
			try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "init " + TAG + " end =======================");
	}

	/**
	 * Returns the shared map itself, so any change reaches every reader.
	 */
	public static HashMap<String, String> getConfigMap() {
		return configMap;
	}

	/**
	 * 根据键从配置列表中拿到对应的配置
	 * 
	 * @param key
	 * @return
	 */
	public static String getConfig(String key) {
		return configMap.get(key);
	}

	/**
	 * 根据键从配置列表中拿到对应的集合
	 * 
	 * @param key
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> getList(String key) {
		return listMap.get(key);
	}

	/**
	 * <pre>
	 * Description:获取当前配置环境标识
	 * </pre>
	 * 
	 * @return
	 */
	public static String getConfigTAG() {
		String configTag = configMap.get("CONFIG_TAG");
		configTAG = configTag;
		return configTAG;
	}

	/**
	 * The maps are not cleared first. Keys from the new environment overwrite old ones, while keys
	 * that only the old environment set remain.
	 */
	public static void reSetConfigTAG(Context context, String configTAG) {
		AppConfig.configTAG = configTAG;
		is_inited = false;
		AppConfig.init(context);
	}

	/**
	 * <br>
	 * Description:通过名称获取url地址,需要在config.xml中配置name及hostname节点
	 * 
	 * @param name
	 * @return
	 */
	public static String getUrlByName(String name) {
		// Plain concatenation: hostname H and entry P give HP. A missing key adds the text null,
		// through Java string concatenation.
		return configMap.get("hostname") + configMap.get(name);
	}

}
