package com.obrazo.sdk.networking.beans.request;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * Stored until uploaded; the code only reads and writes its upload flag (isSending).
 */
@Entity
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class TraceRouteMetric extends BaseMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
}
