/*
 * Holds one Abnormal under data, which has a getter but no setter.
 */
package com.peldevo.baseapp.model;

import com.peldevo.baseapp.Abnormal;

/**
 * MQTT报警消息
 */
public class AbnormalMsgBean {

	private Abnormal data;

	public Abnormal getData() {
		return data;
	}

}
