/*
 * Stand-in replacement of the IBM MQTT v3 client's MqttClient, written for this project.
 * A thin facade over the served Eclipse Paho 1.2.5 MqttClient: calls are handed on to Paho, its
 * exceptions come back as this package's MqttException, and its callbacks are adapted to this
 * package's MqttCallback (topic as MqttTopic, token as MqttDeliveryToken).
 */
package com.ibm.micro.client.mqttv3;

import com.ibm.micro.client.mqttv3.internal.MemoryPersistence;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttClient {

	private final org.eclipse.paho.client.mqttv3.MqttClient paho;

	public MqttClient(String serverURI, String clientId, MemoryPersistence persistence)
			throws MqttException {
		try {
			paho = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, persistence);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void setCallback(final MqttCallback callback) {
		paho.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic,
					org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
				callback.messageArrived(new MqttTopic(topic, paho), new MqttMessage(message));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(new MqttDeliveryToken(token));
			}
		});
	}

	public boolean isConnected() {
		return paho.isConnected();
	}

	public void connect(MqttConnectOptions options) throws MqttException {
		try {
			paho.connect(options.paho);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void disconnect() throws MqttException {
		try {
			paho.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void subscribe(String topicFilter, int qos) throws MqttException {
		try {
			paho.subscribe(topicFilter, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void subscribe(String[] topicFilters, int[] qos) throws MqttException {
		try {
			paho.subscribe(topicFilters, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void unsubscribe(String[] topicFilters) throws MqttException {
		try {
			paho.unsubscribe(topicFilters);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public MqttTopic getTopic(String topic) {
		// Paho checks the name (no wildcards) here, as the IBM client did.
		paho.getTopic(topic);
		return new MqttTopic(topic, paho);
	}
}
