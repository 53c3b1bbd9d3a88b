package com.obrazo.sdk.networking.beans.response;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Measurement settings from GET {settingsUrl}mobile/getMobileClientSettings, cached as the one row
 * of the settings table. Periodicities are in minutes, timeouts in seconds.
 */
@Entity
@Data
@Accessors(fluent = true)
public class Settings {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String reportingUrl;
    /**
     * ";"-separated entries, each a comma list whose last item is the URL (see UrlProvider).
     */
    public String secondaryReportingUrls;
    public String settingsUrl;
    public boolean anonymize;

    public Integer pageLoadPeriodicityMeasurement;
    public Integer fileTransferPeriodicityTimer;
    public Integer videoBackgroundPeriodicityMeasurement;

    public boolean connectionMeasurements;
    public int connectionMeasurementPeriodicity;
    /**
     * Seconds between two passive connection samples.
     */
    public Integer connectionMeasurementFrequency;
    public boolean cellInfoUpdateEnabled;
    public boolean audioManagerEnabled;
    public boolean foregroundGameMeasurement;
    /**
     * Foreground entries after which tracking is restarted.
     */
    public Integer onScreenMeasurement;
    /**
     * Rebuffering time in milliseconds above which the video score is halved; null for none.
     */
    public Integer videoBufferingThreshold;

    /**
     * As sent by the server; not a column. SettingsManager copies it into the flat columns below.
     */
    @Ignore
    public ConnectionTestSettings connectionTestSettings;
    public String connectionTestVideoUrl;
    public int connectionTestVideoTimeout;
    public double connectionTestVideoScore;
    /**
     * Comma-separated list of pages.
     */
    public String connectionTestPageLoadUrl;
    public int connectionTestPageLoadTimeout;
    public double connectionTestPageLoadScore;

    /**
     * The connection test settings; for a row read back from Room they are rebuilt from the flat
     * columns. Null when neither is there.
     */
    public ConnectionTestSettings connectionTestSettings() {
        if (connectionTestSettings == null
                && (connectionTestPageLoadUrl != null || connectionTestVideoUrl != null)) {
            connectionTestSettings = new ConnectionTestSettings()
                    .pageLoadUrl(connectionTestPageLoadUrl)
                    .pageLoadTimeout(connectionTestPageLoadTimeout)
                    .pageLoadScore(connectionTestPageLoadScore)
                    .videoUrl(connectionTestVideoUrl)
                    .videoTimeout(connectionTestVideoTimeout)
                    .videoScore(connectionTestVideoScore);
        }
        return connectionTestSettings;
    }
}
