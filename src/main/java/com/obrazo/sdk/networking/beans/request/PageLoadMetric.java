package com.obrazo.sdk.networking.beans.request;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * One page load in a WebView. Times are in milliseconds.
 */
@Entity
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class PageLoadMetric extends BaseMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String pageUrl;
    public String accessTechStart;
    public String accessTechEnd;
    public int accessTechNumChanges;
    public boolean isPageFailsToLoad;
    public int pageLoadTime;
    /**
     * From the start of the load to the first progress report above 10%.
     */
    public Long firstByteTime;
    public long bytesSent;
    public long bytesReceived;
}
