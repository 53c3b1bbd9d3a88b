package com.obrazo.sdk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The SDK's stored preferences: a single row. PreferencesManager writes the same object again and
 * again with REPLACE, so the key is fixed rather than generated; every write replaces that row.
 */
@Entity
@Data
@Accessors(fluent = true)
public class Preferences {
    @PrimaryKey
    public int id = 1;

    public long callStartTime;
    public long cellularReceivedUsage;
    public long cellularSentUsage;
    public long currentRefreshCache;
    public long dataUsageMeasurementTimestamp;
    /**
     * Seconds.
     */
    public long fileTransferTimeout;
    public long onLoadRefreshCache;
    public long ranksTimestamp;
    public long wiFiReceivedUsage;
    public long wiFiSentUsage;

    /**
     * JSON Map<String, Integer>.
     */
    public String cdnDownloadAccessTechs;
    /**
     * JSON Map<String, Integer>.
     */
    public String fileTransferAccessTechs;
    public String cellInfoDebug;
    public String clientKey;
    public String codename;
    public String countriesJson;
    public String locationDebug;
    public String manufacturer;
    public String marketName;
    public String mobileClientId;
    public String ranksJson;
    public String token;

    public boolean isBackgroundMeasurementEnabled;
    public boolean isMeasurementsStopped;
    public boolean isRinging;
    public boolean isOnCall;
    public boolean isCallEnded;
}
