package com.obrazo.sdk.networking.beans.request;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Device and measurement fields shared by every metric. Not a table itself: Room turns these
 * fields into columns of each subclass table, and Gson sends them with each subclass body.
 */
@Data
@Accessors(fluent = true)
public class BaseMetric {
    /**
     * Epoch milliseconds. Boxed so a request can be sent without it (set to null).
     */
    public Long dateTimeOfMeasurement;
    public String measurementSequenceId;
    public String mobileClientId;
    public String serverIp;
    /**
     * 1 screen on, 2 screen off, 100 connection test, 200 app closed, 500 offline,
     * 41 ringing, 42 on call, 43 after call.
     */
    public int stateDuringMeasurement;
    /**
     * True while an upload of this row is in flight; not-sent queries select isSending = 0.
     */
    public boolean isSending;

    public String os;
    public String osVersion;
    public String deviceBrand;
    public String deviceModel;
    public String appId;
    public String appVersion;

    /**
     * ConnectionType text at collection time.
     */
    public String accessTechnology;
    public String networkMcc;
    public String networkMnc;
    public String networkOperatorName;
    /**
     * SIM operator as MCC+MNC, e.g. "310260".
     */
    public String simOperator;
    public String simOperatorName;
    public boolean isRoaming;

    /**
     * 0 means no location.
     */
    public double latitude;
    public double longitude;
    public float locationAccuracy;

    /**
     * Registered (serving) cell, when a cell list was given to the collection.
     */
    public String servingCellType;
    public Long servingCellId;
    public Integer servingCellLac;
    public Integer servingCellPci;
    public Integer servingCellDbm;

    /**
     * Copies the measurement and device fields of another metric into this one. The upload
     * flag isSending stays as it is.
     */
    public void fill(BaseMetric other) {
        if (other == null) {
            return;
        }
        dateTimeOfMeasurement = other.dateTimeOfMeasurement;
        measurementSequenceId = other.measurementSequenceId;
        mobileClientId = other.mobileClientId;
        serverIp = other.serverIp;
        stateDuringMeasurement = other.stateDuringMeasurement;
        os = other.os;
        osVersion = other.osVersion;
        deviceBrand = other.deviceBrand;
        deviceModel = other.deviceModel;
        appId = other.appId;
        appVersion = other.appVersion;
        accessTechnology = other.accessTechnology;
        networkMcc = other.networkMcc;
        networkMnc = other.networkMnc;
        networkOperatorName = other.networkOperatorName;
        simOperator = other.simOperator;
        simOperatorName = other.simOperatorName;
        isRoaming = other.isRoaming;
        latitude = other.latitude;
        longitude = other.longitude;
        locationAccuracy = other.locationAccuracy;
        servingCellType = other.servingCellType;
        servingCellId = other.servingCellId;
        servingCellLac = other.servingCellLac;
        servingCellPci = other.servingCellPci;
        servingCellDbm = other.servingCellDbm;
    }
}
