/*
 * A latitude and longitude pair with Lombok fluent accessors and equality.
 */
package com.obrazo.sdk.database;

import androidx.room.Entity;

import lombok.Data;
import lombok.experimental.Accessors;

@Entity
@Data
@Accessors(fluent = true)
public class GPSPoint {
    public double latitude;
    public double longitude;
}
