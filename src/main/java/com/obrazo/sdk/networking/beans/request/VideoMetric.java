package com.obrazo.sdk.networking.beans.request;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * One video playback. Times are in milliseconds.
 */
@Entity
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class VideoMetric extends BaseMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String fileUrl;
    public String videoSource;
    public String accessTechStart;
    public String accessTechEnd;
    public int accessTechNumChanges;
    public long bytesSent;
    public long bytesReceived;
    public int videoLength;
    public long videoTimeToStart;
    /**
     * Room stores these booleans as 0 or 1.
     */
    public boolean isVideoFailsToStart;
    public boolean inStreamFailure;
    public long videoInitialBufferingTime;
    public long videoRebufferingTime;
    public int videoRebufferingCount;
    /**
     * Playing time spent at each quality.
     */
    public long videoQualityTimeUnknown;
    public long videoQualityTimeDefault;
    public long videoQualityTime144p;
    public long videoQualityTime240p;
    public long videoQualityTime360p;
    public long videoQualityTime480p;
    public long videoQualityTime720p;
    public long videoQualityTime1080p;
    public long videoQualityTime1440p;
    public long videoQualityTime2160p;
    /**
     * Primitive fields left unset are stored and sent as 0, not left out.
     */
    public long videoQualityTimeHighRes;
}
