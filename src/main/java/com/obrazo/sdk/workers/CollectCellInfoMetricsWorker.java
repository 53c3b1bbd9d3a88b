/*
 * Reads the device's cell information and stores one CellInfoMetric row per cell in the local
 * database. doWork first requires a data telephony manager and coarse-location permission. It then
 * either asks TelephonyHelper for a fresh update, whose callback saves the result asynchronously
 * through onCellInfoUpdate, or reads the current list and saves it at once.
 */
package com.obrazo.sdk.workers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.networking.beans.request.BaseMetric;
import com.obrazo.sdk.networking.beans.request.CellInfoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.TelephonyHelper;
import com.obrazo.sdk.utils.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectCellInfoMetricsWorker extends BaseMetricsWorker {

    public String measurementSequenceId;

    @SuppressLint("NewApi")
    @Override
    public void doWork(Context context) {
        super.doWork(context);

        try {
            TelephonyManager dataTelephonyManager = TrackingHelper
                    .getInstance().getDataTelephonyManager(context);
            if (dataTelephonyManager == null) {
                return;
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Settings settings = SettingsManager.getInstance().getSettings();

            // Fresh updates are requested only above API 29 and only when settings enable them;
            // null settings fall back to the direct read.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                    && settings != null && settings.cellInfoUpdateEnabled()) {
                TelephonyHelper.getInstance().requestCellInfoUpdate(context, cellInfo ->
                        onCellInfoUpdate(CollectCellInfoMetricsWorker.this, context, cellInfo));
            } else {
                List<CellInfo> cellInfo = TelephonyHelper.getInstance().getCellInfo(context);
                if (cellInfo == null || cellInfo.size() == 0) {
                    // An empty first read is retried once, but only when a default telephony
                    // manager exists; otherwise the run returns without saving.
                    if (TrackingHelper.getInstance()
                            .getDefaultTelephonyManager(context) == null) {
                        return;
                    }
                    cellInfo = TelephonyHelper.getInstance()
                            .getCellInfo(context);
                }
                saveCellInfo(context, cellInfo);
            }
        } catch (OutOfMemoryError | Exception exception) {
        }
    }

    public final void saveCellInfo(Context context, List<CellInfo> cellInfoList) {
        try {
            if (cellInfoList == null || cellInfoList.size() == 0) {
                return;
            }

            // One device-info snapshot is taken and copied into every cell row, so all rows of a
            // batch share it.
            BaseMetric baseMetric = new BaseMetric();
            collectDeviceInfo(context, baseMetric);
            List<CellInfoMetric> cellInfoMetricsList = new ArrayList<>();
            for (CellInfo cell : cellInfoList) {
                CellInfoMetric cellInfoMetric = new CellInfoMetric();
                cellInfoMetric.fill(baseMetric);
                cellInfoMetric.fill(cell);
                cellInfoMetric.measurementSequenceId = measurementSequenceId;

                // Call state overrides the row state, with ringing first: ringing gives 41,
                // otherwise on call gives 42, otherwise after call gives 43.
                if (isAfterCall || isOnCall || isRinging) {
                    cellInfoMetric.stateDuringMeasurement = isRinging ? 41 : (isOnCall ? 42 : 43);
                }

                cellInfoMetricsList.add(cellInfoMetric);
            }

            // Rows are built before the database check, so with no database the batch is dropped;
            // otherwise all rows go in through a single insertAll.
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }
            DatabaseClient.getAppDatabase().cellInfoDAO().insertAll(cellInfoMetricsList);
        } catch (OutOfMemoryError | Exception exception) {
        }
    }

    /**
     * Static entry point for the update callback; it forwards to saveCellInfo on the given worker.
     */
    public static void onCellInfoUpdate(CollectCellInfoMetricsWorker worker, Context context, List<CellInfo> cellInfoList) {
        worker.saveCellInfo(context, cellInfoList);
    }
}
