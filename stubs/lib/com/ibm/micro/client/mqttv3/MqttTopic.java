/*
 * Stand-in replacement of the IBM MQTT v3 client's MqttTopic, written for this project.
 * A topic name plus the Eclipse Paho 1.2.5 client that publishes to it.
 */
package com.ibm.micro.client.mqttv3;

public class MqttTopic {

	private final String name;
	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	MqttTopic(String name, org.eclipse.paho.client.mqttv3.MqttClient client) {
		this.name = name;
		this.client = client;
	}

	public MqttDeliveryToken publish(MqttMessage message) throws MqttException {
		try {
			return new MqttDeliveryToken(client.getTopic(name).publish(message.paho));
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}
}
