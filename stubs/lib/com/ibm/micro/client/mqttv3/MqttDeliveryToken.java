/*
 * Stand-in replacement of the IBM MQTT v3 client's MqttDeliveryToken, written for this project.
 * It holds the Eclipse Paho 1.2.5 delivery token it stands for.
 */
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {

	final IMqttDeliveryToken paho;

	MqttDeliveryToken(IMqttDeliveryToken paho) {
		this.paho = paho;
	}
}
