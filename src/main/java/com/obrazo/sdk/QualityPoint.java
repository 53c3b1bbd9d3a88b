package com.obrazo.sdk;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One place and time on the quality map with its web-browsing (pageScore) and video-streaming
 * (videoScore) scores; a score of 0 means that measurement is missing. timestamp is epoch ms.
 */
@Data
@Accessors(fluent = true)
public class QualityPoint {
    public double videoScore;
    public double pageScore;
    public double latitude;
    public double longitude;
    public long timestamp;
}
