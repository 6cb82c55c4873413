/*
 * Stand-in replacement of the IBM MQTT v3 client's MqttCallback, written for this project.
 * MqttClient adapts Eclipse Paho 1.2.5 callbacks to it.
 */
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {

	void connectionLost(Throwable cause);

	void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;

	void deliveryComplete(MqttDeliveryToken token);
}
