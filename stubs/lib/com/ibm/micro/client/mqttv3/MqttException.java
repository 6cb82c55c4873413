/*
 * Stand-in replacement of the IBM MQTT v3 client's MqttException, written for this project.
 * The facades in this package throw it in place of the Eclipse Paho 1.2.5 exception they catch.
 */
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

	private static final long serialVersionUID = 1L;

	MqttException(org.eclipse.paho.client.mqttv3.MqttException cause) {
		super(cause.getMessage(), cause);
	}
}
