/*
 * Holds a page count and the row keys of each page.
 */
package com.peldevo.baseapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史报警的分页信息
 */
public class HisTotalPageModel {

	private int totalPage;
	/**
	 * Starts as an empty list, so a new instance never returns null here.
	 */
	private List<PageRowKeyModel> pageRowKeyModels = new ArrayList<PageRowKeyModel>();

	public int getTotalPage() {
		return totalPage;
	}

	public List<PageRowKeyModel> getPageRowKeyModels() {
		return pageRowKeyModels;
	}

}
