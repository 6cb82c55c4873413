/*
 * Stand-in replacement of the IBM MQTT v3 client's in-memory persistence, written for this project.
 * It is the served Eclipse Paho 1.2.5 MemoryPersistence under the old package name.
 */
package com.ibm.micro.client.mqttv3.internal;

public class MemoryPersistence extends org.eclipse.paho.client.mqttv3.persist.MemoryPersistence {
}
