package com.obrazo.sdk.workers;

import android.content.Context;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.CellInfoDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.CellInfoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Worker responsible for sending cell info metrics in the background.
 * Extends {@link BaseMetricsWorker} to incorporate shared functionality for metric workers.
 */
public class SendCellInfoMetricsWorker extends BaseMetricsWorker {

    /**
     * Implements the work to be done by this worker. This method retrieves cell info metrics
     * from a local database, and if they exist, sends them to the server. If the sending is successful,
     * it deletes the metrics from the database. If not, it marks the metrics as "not being sent" and
     * saves them to the database again.
     *
     * @param appContext The application context.
     */
    @Override
    public void doWork(Context appContext) {
        // Every error, including OutOfMemoryError, is swallowed so this worker never throws; rows
        // that were not uploaded stay in the table.
        try {

            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }

            CellInfoDAO cellInfoDAO = DatabaseClient.getAppDatabase().cellInfoDAO();
            List<CellInfoMetric> metrics = cellInfoDAO.getAll();

            List<CellInfoMetric> metricsForDelete = new ArrayList<>();

            if (metrics.size() == 0) {
                return;
            }

            // Metrics without a mobileClientId are still flagged and written back, but they are
            // left out of the upload.
            for (CellInfoMetric metric : metrics) {
                if (metric.mobileClientId == null) {
                    metricsForDelete.add(metric);
                }
                metric.isSending(true);
            }

            // The sending flag is persisted before the network call, so the stored rows show they
            // are in flight while the request runs.
            cellInfoDAO.insertAll(metrics);
            metrics.removeAll(metricsForDelete);

            try {
                Settings settings = SettingsManager.getInstance().getSettings();
                Response<Void> response = ApiClient.apiService().sendCellInfoMetrics(metrics, UrlProvider.getReportingUrl(settings)).execute();
                if (response.isSuccessful()) {
                    // The rows read above are deleted, including those held back for having no
                    // mobileClientId; rows stored since then stay.
                    cellInfoDAO.delete(metrics);
                    cellInfoDAO.delete(metricsForDelete);
                } else {
                    if (response.errorBody() != null) {
                        response.errorBody().string();
                    }

                    // On an HTTP error or an IOException the flag is cleared and the uploaded rows
                    // are saved again, so they are no longer marked as in flight.
                    for (CellInfoMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    cellInfoDAO.insertAll(metrics);
                }
            } catch (IOException e) {
                for (CellInfoMetric metric : metrics) {
                    metric.isSending(false);
                }
                cellInfoDAO.insertAll(metrics);
            }
        } catch (OutOfMemoryError | Exception ex) {

        }
    }
}
