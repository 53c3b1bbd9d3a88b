package com.obrazo.sdk.networking.beans.request;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * Cells seen on one SIM network. Stored with its cells as JSON text; the list is filled from
 * that text only for sending.
 */
@Entity
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class CoverageMetric extends BaseMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String simMNC;
    /**
     * JSON array of CellInfoMetric.
     */
    public String cellInfoMetricsJSON;
    /**
     * Sent, not stored.
     */
    @Ignore
    public List<CellInfoMetric> cellInfoMetrics;
}
