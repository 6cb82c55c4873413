/*
 * Serializable pair of an integer key and a string, with plain getters and setters.
 */
package com.peldevo.baseapp.model;

import java.io.Serializable;

public class PageRowKeyModel implements Serializable{

	private static final long serialVersionUID = 1L;
	private int key;
	/**
	 * Stored as one string exactly as it is set; this class does no splitting or parsing of it.
	 */
	private String startRowKeyAndendRowKey;
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getStartRowKeyAndendRowKey() {
		return startRowKeyAndendRowKey;
	}
	public void setStartRowKeyAndendRowKey(String startRowKeyAndendRowKey) {
		this.startRowKeyAndendRowKey = startRowKeyAndendRowKey;
	}

}
