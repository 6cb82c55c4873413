/*
 * Stand-in replacement of the IBM MQTT v3 client's MqttMessage, written for this project.
 * It carries an Eclipse Paho 1.2.5 message, which the facades hand to and take from Paho.
 */
package com.ibm.micro.client.mqttv3;

public class MqttMessage {

	final org.eclipse.paho.client.mqttv3.MqttMessage paho;

	public MqttMessage() {
		this(new org.eclipse.paho.client.mqttv3.MqttMessage());
	}

	MqttMessage(org.eclipse.paho.client.mqttv3.MqttMessage paho) {
		this.paho = paho;
	}

	public void setPayload(byte[] payload) {
		paho.setPayload(payload);
	}

	public void setQos(int qos) {
		paho.setQos(qos);
	}

	public void setRetained(boolean retained) {
		paho.setRetained(retained);
	}

	/** The payload as text, as the IBM and Paho clients both give it. */
	@Override
	public String toString() {
		return paho.toString();
	}
}
