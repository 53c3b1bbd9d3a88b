package com.obrazo.sdk.networking.beans.request;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * Upload body of the game metrics: the device fields once, with every server result in games.
 */
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class GameMetric extends BaseMetric {
    public List<GameInfoMetric> games;
    public boolean anonymize;
}
