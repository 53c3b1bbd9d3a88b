package com.obrazo.sdk.networking.beans.request;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * One timed file download. Times are in milliseconds, sizes in KiB, byte counts in bytes.
 */
@Entity
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class FileTransferMetric extends BaseMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * The URL the file was downloaded from.
     */
    public String serverIdFileLoad;
    public String downloadAccessTechStart;
    public String downloadAccessTechEnd;
    public int downloadAccessTechNumChanges;
    public int dnsLookupTime;
    public int tcpConnectTime;
    public int tlsSetupTime;
    public boolean isFileDownLoaded;
    public long fileSize;
    public long downLoadFileTime;
    public long downloadFirstByteTime;
    public long bytesReceived;
    public long bytesSent;
    public int latency;
    public String latencyType;
}
