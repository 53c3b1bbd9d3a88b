/*
 * Picks the server root for metrics reporting and for settings from the loaded Settings. When a
 * setting is missing or empty, it falls back to the obrazo.metricsUrl system property, or to that
 * property's built-in default.
 */
package com.obrazo.sdk.networking;

import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.workers.TrackingManager;

public class UrlProvider {
    public static String getReportingUrl(Settings settings) {
        String networkMcc;
        String[] settingsUrls;
        String[] entryParts;

        if (settings != null && settings.secondaryReportingUrls != null && !settings.secondaryReportingUrls.isEmpty()) {
            // Entries are separated by ";" and each holds comma-separated fields with the URL
            // last. The first entry whose text contains the current MCC wins: "310,X;262,Y" with
            // MCC 262 yields "Y".
            settingsUrls = settings.secondaryReportingUrls.split(";");
            networkMcc = TrackingHelper.getInstance().getNetworkMcc(TrackingManager.context());

            if (networkMcc != null && !networkMcc.isEmpty()) {
                for (String entry : settingsUrls) {
                    if (entry.contains(networkMcc)) {
                        entryParts = entry.split(",");

                        // split drops trailing empty strings, so an entry made only of commas
                        // gives an empty array and is skipped.
                        if (entryParts.length > 0) {
                            return entryParts[entryParts.length - 1];
                        }
                    }
                }
            }
        }

        return settings != null && settings.reportingUrl != null && !settings.reportingUrl.isEmpty() ?
                settings.reportingUrl :
                System.getProperty("obrazo.metricsUrl", "https://metrics-receiver.example/");
    }

    public static String getSettingUrl(Settings settings) {
        return settings != null && settings.settingsUrl != null && !settings.settingsUrl.isEmpty() ?
                settings.settingsUrl :
                System.getProperty("obrazo.metricsUrl", "https://metrics-receiver.example/");
    }
}
