package com.obrazo.sdk.networking.beans.request;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * Time spent on each access technology during one passive sampling window, in seconds.
 */
@Entity
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class ConnectionMetric extends BaseMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int connectionTimePassive2g;
    public int connectionTimePassive3g;
    public int connectionTimePassive4g;
    public int connectionTimePassiveWifi;
    public int noConnectionTimePassive;
    /**
     * Sum of the 2G, 3G, 4G and WiFi times; time without connection is left out.
     */
    public int totalTimePassive;
}
