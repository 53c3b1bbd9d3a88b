package com.obrazo.sdk.networking.beans.request;

import android.location.Location;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Running ping results for one game server. Latency and jitter are in milliseconds.
 */
@Entity
@Data
@Accessors(fluent = true)
public class GameInfoMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String gameName;
    public String serverUrl;
    public String serverName;
    /**
     * Mean of the pings counted in pingsCount.
     */
    public float latency;
    /**
     * Mean absolute difference between each ping and the mean before it.
     */
    public float jitter;
    public int pingsCount;
    public int failedMeasurementsCount;
    public boolean isUnderAdditionalLoad;
    public boolean isSending;
    public boolean isSent;
    public boolean isOffline;
    public String measurementSequenceId;
    /**
     * ConnectionType text at the last measurement.
     */
    public String accessTechnology;
    public double latitude;
    public double longitude;
    public long dateTimeOfMeasurement;

    public GameInfoMetric() {
    }

    @Ignore
    public GameInfoMetric(String gameName, String serverUrl, String serverName, float latency,
                          float pingsCount, float jitter, Location location) {
        this.gameName = gameName;
        this.serverUrl = serverUrl;
        this.serverName = serverName;
        this.latency = latency;
        this.pingsCount = (int) pingsCount;
        this.jitter = jitter;
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    /**
     * Folds one new ping into the jitter. Call before latency and pingsCount take the new ping:
     * previousAverage is the mean so far. With no pings counted yet there is no mean to compare
     * with, so jitter starts again at 0.
     */
    public void setJitter(int previousAverage, int newPing) {
        if (pingsCount <= 0) {
            jitter = 0;
            return;
        }
        float difference = Math.abs(newPing - previousAverage);
        jitter = (jitter * (pingsCount - 1) + difference) / pingsCount;
    }
}
