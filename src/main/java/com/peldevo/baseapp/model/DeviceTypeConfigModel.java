/*
 * Serializable pair of a configTypes string and a list of DeviceTypeModel entries. The field
 * configTypes is public and also has a getter and setter.
 */
package com.peldevo.baseapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 可配置的设备类型
 */
public class DeviceTypeConfigModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String configTypes;
    /**
     * The getter returns this list itself, not a copy, so changes made through it alter this
     * object. It stays null until it is set.
     */
    private ArrayList<DeviceTypeModel> deviceTypes;

    public String getConfigTypes() {
        return configTypes;
    }

    public void setConfigTypes(String configTypes) {
        this.configTypes = configTypes;
    }

    public ArrayList<DeviceTypeModel> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(ArrayList<DeviceTypeModel> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

}
