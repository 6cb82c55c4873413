/*
 * Stand-in replacement of the IBM MQTT v3 client's MqttConnectOptions, written for this project.
 * It fills in Eclipse Paho 1.2.5 connect options.
 */
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions {

	final org.eclipse.paho.client.mqttv3.MqttConnectOptions paho = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

	public void setCleanSession(boolean cleanSession) {
		paho.setCleanSession(cleanSession);
	}

	/** Seconds. */
	public void setConnectionTimeout(int connectionTimeout) {
		paho.setConnectionTimeout(connectionTimeout);
	}

	/** Seconds. */
	public void setKeepAliveInterval(int keepAliveInterval) {
		paho.setKeepAliveInterval(keepAliveInterval);
	}
}
