/*
 * Uploads coverage metrics at most once per periodicity window, using a timestamp kept in Storage.
 * Rows the DAO reports as not sent are flagged as sending and saved. Runs of consecutive rows with
 * the same simMNC are then folded into their first row, whose cellInfoMetrics list gathers each
 * row's cellInfoMetricsJSON as parsed by Gson. Groups that have cell info are posted; success
 * deletes the rows read, while a failed reply or IOException clears the flag and saves them again.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.CoverageMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.CellInfoMetric;
import com.obrazo.sdk.networking.beans.request.CoverageMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * A worker that sends coverage metrics to the server.
 */
public class SendCoverageMetricsWorker extends BaseMetricsWorker {

    /**
     * Window length in minutes, turned into milliseconds at the check below; periodicityGap is
     * subtracted in milliseconds, so 15 and 0 give 900,000 ms.
     */
    public int periodicity = 15;
    public int periodicityGap = 0;

    @Override
    public void doWork(Context appContext) {
        try {
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }

            long lastCoverageTimestamp = Storage.getInstance().getCoverageReportingTimestamp();
            CoverageMetricDAO coverageMetricDAO = DatabaseClient.getAppDatabase().coverageInfoDAO();
            // Math.abs measures the distance on either side of the stored time, so a timestamp in
            // the future also holds runs off. With last 1,000,000 and now 1,899,999, the gap of
            // 899,999 is under 900,000 and the run ends here.
            if (Math.abs(lastCoverageTimestamp - System.currentTimeMillis()) < periodicity * 60 * 1000L - periodicityGap) {
                return;
            }
            // The timestamp is stored before any row is read, so an empty table, a failed upload
            // or an exception still uses up the window.
            Storage.getInstance().setCoverageReportingTimestamp(System.currentTimeMillis());

            Gson gson = new Gson();
            List<CoverageMetric> metrics = coverageMetricDAO.getNotSentMetric();
            List<CoverageMetric> coverageMetricsForSend = new ArrayList<>();

            if (metrics.size() == 0) {
                return;
            }

            // Consecutive metrics with the same simMNC are merged into one metric
            coverageMetricsForSend.add(metrics.get(0));
            // The first row seeds the list and is also visited here, where it matches itself, so
            // its own JSON is parsed into its list. simMNC runs A, A, B, A give three groups: A,
            // B, A.
            for (CoverageMetric metric : metrics) {
                metric.isSending(true);

                CoverageMetric coverageMetricForSend = coverageMetricsForSend.get(coverageMetricsForSend.size() - 1);
                // Merging writes into the group head, which is one of the row objects read above,
                // not a copy.
                if (metric.simMNC.equals(coverageMetricForSend.simMNC)) {
                    if (coverageMetricForSend.cellInfoMetrics == null) {
                        coverageMetricForSend.cellInfoMetrics = gson.fromJson(metric.cellInfoMetricsJSON, new TypeToken<List<CellInfoMetric>>() {
                        }.getType());
                    } else {
                        coverageMetricForSend.cellInfoMetrics.addAll(gson.fromJson(metric.cellInfoMetricsJSON, new TypeToken<List<CellInfoMetric>>() {
                        }.getType()));
                    }
                } else {
                    coverageMetricsForSend.add(metric);
                    metric.cellInfoMetrics = gson.fromJson(metric.cellInfoMetricsJSON, new TypeToken<List<CellInfoMetric>>() {
                    }.getType());
                }
            }

            // Saves the sending flag on every row before the request goes out.
            coverageMetricDAO.insertAll(metrics);

            List<CoverageMetric> coverageMetricsForArchive = new ArrayList<>();

            // Merged entries with an empty cell info list are dropped. If none remain, nothing is
            // uploaded and the rows read above are deleted.
            for (CoverageMetric coverageMetric : coverageMetricsForSend) {
                if (!coverageMetric.cellInfoMetrics.isEmpty()) {
                    coverageMetricsForArchive.add(coverageMetric);
                }
            }

            if (coverageMetricsForArchive.isEmpty()) {
                coverageMetricDAO.delete(metrics);
                return;
            }

            try {
                Settings settings = SettingsManager.getInstance().getSettings();
                Response<Void> response = ApiClient.apiService().sendCoverageMetrics(coverageMetricsForArchive, UrlProvider.getReportingUrl(settings)).execute();
                if (response.isSuccessful()) {
                    // Only the rows returned by getNotSentMetric are deleted.
                    coverageMetricDAO.delete(metrics);
                } else {
                    // The error body is read to its end and thrown away; ResponseBody.string also
                    // closes it.
                    if (response.errorBody() != null) {
                        response.errorBody().string();
                    }
                    for (CoverageMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    coverageMetricDAO.insertAll(metrics);
                }
            } catch (IOException e) {
                for (CoverageMetric metric : metrics) {
                    metric.isSending(false);
                }
                coverageMetricDAO.insertAll(metrics);
            }
        } catch (OutOfMemoryError | Exception ex) {

        }
    }

}
