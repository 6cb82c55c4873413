/*
 * Decides whether an update is needed by comparing version strings whose version follows the last
 * underscore and one leading character, as dot-separated numeric fields. Returns true when field
 * counts differ or at the first field where the new value is larger. The last field compares only
 * its first eight digits and counts as needing an update if either side is shorter than eight.
 */
package com.peldevo.baseapp.utils;

/**
 * 检查版本信息
 */
public class VersionCheckUtil {
	/**
	 * 检测新版本
	 * 
	 * @param oldVersion
	 *            当前版本信息
	 * @param newVersion
	 *            新版本信息
	 * @return 是否需要更新
	 */
	public static boolean checkVersion(String oldVersion, String newVersion) {
		// 提取版本号
		String[] oldVer = oldVersion.split("_");
		String[] newVer = newVersion.split("_");
		// E.g. "app_v1.2.12345678" gives "1.2.12345678"; a non-numeric field later makes parseLong
		// throw NumberFormatException.
		String oldVerNum = oldVer[oldVer.length - 1].substring(1);
		String newVerNum = newVer[newVer.length - 1].substring(1);
		// 提取每段版本号
		String[] onum = oldVerNum.split("\\.");
		String[] nnum = newVerNum.split("\\.");
		// 各段依次比较
		if (onum.length == nnum.length) {
			int olength = onum.length;
			for (int i = 0; i < olength; i++) {
				long lOverInt = Long.parseLong(onum[i]);
				long lNverInt = Long.parseLong(nnum[i]);
				// 提取最后一段的内部版本号（前8位）
				if (i == olength - 1) {
					// E.g. 1.2.123456789 against 1.2.123456790 compares 12345678 with 12345678 and
					// returns false.
					if (onum[i].length() < 8 || nnum[i].length() < 8) {
						return true;
					} else {
						lOverInt = Integer.parseInt(onum[i].substring(0, 8));
						lNverInt = Integer.parseInt(nnum[i].substring(0, 8));
						return lOverInt < lNverInt;
					}
				}
				if (lOverInt < lNverInt) {
					return true;
				}
				if (lOverInt > lNverInt) {
					return false;
				}
			}
		} else {// 根据版本号的数量判断是否需要更新
			return true;
		}
		return false;
	}
}
