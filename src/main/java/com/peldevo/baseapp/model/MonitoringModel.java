/*
 * Serializable value object naming one monitoring type by an id string and a display name, with
 * plain getters and setters.
 */
package com.peldevo.baseapp.model;

import java.io.Serializable;

/**
 * 手表的监控类型
 */
public class MonitoringModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class's fields
     * stay compatible.
     */
    private static final long serialVersionUID = 5208312764045128058L;
    private String monitoringId;
    private String monitoringName;

    public String getMonitoringId() {
        return monitoringId;
    }

    public void setMonitoringId(String monitoringId) {
        this.monitoringId = monitoringId;
    }

    public String getMonitoringName() {
        return monitoringName;
    }

    public void setMonitoringName(String monitoringName) {
        this.monitoringName = monitoringName;
    }

}
