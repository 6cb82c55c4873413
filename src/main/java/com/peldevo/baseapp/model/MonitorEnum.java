/*
 * Kinds of measurement that can be monitored, each carrying a fixed integer code from 1 to 8.
 */
package com.peldevo.baseapp.model;

/**
 * 可监测的类型
 */
public enum MonitorEnum {
    HEART_MONITOR(1),
    HRV_MONITOR(2), // 心率变异性
    BREATH_MONITOR(3),// 呼吸
    BLOOD_HIGH_MONITOR(4),// 血压高
    BLOOD_LOW_MONITOR(5),// 血压低
    TEMPERATURE_MONITOR(6),// 体温
    SLEEP_MONITOR(7), //睡眠
    SV(8);

    /**
     * Codes are set in declaration order, starting at 1, so value equals ordinal() + 1 for every
     * constant.
     */
    private final int value;

    public int getValue() {
        return value;
    }

    MonitorEnum(int value) {
        this.value = value;
    }
}
