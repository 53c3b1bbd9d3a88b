package com.obrazo.sdk.workers;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.obrazo.BuildConfig;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.networking.beans.request.BaseMetric;
import com.obrazo.sdk.networking.beans.request.ConnectionMetric;
import com.obrazo.sdk.networking.beans.request.FileTransferMetric;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.utils.Constants;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.TelephonyHelper;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.utils.Utils;

import java.util.List;

/**
 * Base of the measurement and upload workers, which MetaHelp and the screens run directly (not
 * through WorkManager). Holds the run flags and stamps metrics with device information.
 */
public class BaseMetricsWorker {

    /**
     * Run flags shared by every worker (static: set once for a run, read by each worker).
     * isAppOpen: the app is in the foreground; isClosed: tracking was started from the
     * background; isConnectionTest: the user's connection test is running; isAfterCall, isOnCall,
     * isRinging: the phone's call state, refreshed from PreferencesManager by doWork;
     * isForegroundObserver: the run was started by the app's foreground observer.
     */
    public static volatile boolean isAppOpen;
    public static volatile boolean isClosed;
    public static volatile boolean isConnectionTest;
    public static volatile boolean isAfterCall;
    public static volatile boolean isOnCall;
    public static volatile boolean isRinging;
    public static volatile boolean isForegroundObserver;

    /**
     * Set by a worker (or its PageLoadTask) once its measurement has produced a result.
     */
    public volatile boolean success;

    /**
     * Common start of a run: clears success, opens the database if the process has not yet, and
     * reads the current call state into the call flags.
     */
    public void doWork(Context context) {
        success = false;
        try {
            if (DatabaseClient.getAppDatabase() == null) {
                DatabaseClient.getInstance(context.getApplicationContext());
            }
            PreferencesManager preferencesManager = PreferencesManager.getInstance();
            isRinging = preferencesManager.getIsRinging();
            isOnCall = preferencesManager.getIsOnCall();
            isAfterCall = preferencesManager.getIsCallEnded();
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * Stops a running measurement. The base class runs nothing in the background, so there is
     * nothing to stop; measuring subclasses override this.
     */
    public void onStopped(boolean cancelled) {
    }

    /**
     * Fills the device fields of the metric on the calling thread (see fillDeviceInfo).
     */
    public static void collectDeviceInfo(Context context, BaseMetric metric) {
        fillDeviceInfo(context, metric, null);
    }

    /**
     * Fills the device fields on a pool thread, then runs onDone there (also after an error).
     */
    public static void collectDeviceInfo(Context context, BaseMetric metric, Runnable onDone) {
        collectDeviceInfo(context, metric, null, onDone);
    }

    /**
     * As above, with the cell list captured during the measurement for the serving cell.
     */
    public static void collectDeviceInfo(Context context, BaseMetric metric, List<CellInfo> cellInfos, Runnable onDone) {
        ThreadPoolProvider.getInstance().addCallable(() -> {
            try {
                fillDeviceInfo(context, metric, cellInfos);
            } finally {
                if (onDone != null) {
                    onDone.run();
                }
            }
            return null;
        });
    }

    /**
     * Stamps the metric: measurement time, client id, OS/device/app, access technology, network
     * and SIM operator, roaming, last location and serving cell (from cellInfos, or the current
     * cell list when null). A metric whose state was not set gets one from the run flags (500
     * without a network). Connection, page-load, video and file-transfer metrics are complete at
     * this point and are stored for their upload workers.
     */
    private static void fillDeviceInfo(Context context, BaseMetric metric, List<CellInfo> cellInfos) {
        try {
            Context appContext = context.getApplicationContext();
            TrackingHelper trackingHelper = TrackingHelper.getInstance();

            metric.dateTimeOfMeasurement = System.currentTimeMillis();
            metric.mobileClientId = PreferencesManager.getInstance().getMobileClientId(appContext);
            metric.os = Constants.OS;
            metric.osVersion = Build.VERSION.RELEASE;
            metric.deviceBrand = Build.MANUFACTURER;
            metric.deviceModel = Build.MODEL;
            metric.appId = appContext.getPackageName();
            metric.appVersion = BuildConfig.VERSION_NAME;
            metric.accessTechnology = trackingHelper.getAccessTechnology(appContext).toString();

            TelephonyManager telephonyManager = trackingHelper.getDataTelephonyManager(appContext);
            if (telephonyManager != null) {
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null && networkOperator.length() >= 5) {
                    metric.networkMcc = networkOperator.substring(0, 3);
                    metric.networkMnc = networkOperator.substring(3);
                }
                metric.networkOperatorName = telephonyManager.getNetworkOperatorName();
                metric.simOperator = telephonyManager.getSimOperator();
                metric.simOperatorName = telephonyManager.getSimOperatorName();
                metric.isRoaming = telephonyManager.isNetworkRoaming();
            }

            Location location = trackingHelper.getLocation();
            if (location != null) {
                metric.latitude = location.getLatitude();
                metric.longitude = location.getLongitude();
                metric.locationAccuracy = location.getAccuracy();
            }

            if (metric.stateDuringMeasurement == 0) {
                if (!trackingHelper.isNetworkAvailable()) {
                    metric.stateDuringMeasurement = 500;
                } else {
                    PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                    Utils.setStateDuringMeasurement(metric, isAppOpen, isClosed, powerManager,
                            isConnectionTest, isAfterCall, isOnCall, isRinging, isForegroundObserver);
                }
            }

            fillServingCell(metric, cellInfos != null ? cellInfos : TelephonyHelper.getInstance().getCellInfo(appContext));
        } catch (OutOfMemoryError | Exception ignored) {
        }
        persist(metric);
    }

    private static void persist(BaseMetric metric) {
        try {
            SDKRoomDatabase database = DatabaseClient.getAppDatabase();
            if (database == null) {
                return;
            }
            if (metric instanceof ConnectionMetric) {
                database.connectionMetricDAO().insert((ConnectionMetric) metric);
            } else if (metric instanceof PageLoadMetric) {
                database.pageLoadDAO().insert((PageLoadMetric) metric);
            } else if (metric instanceof VideoMetric) {
                database.videoDao().insert((VideoMetric) metric);
            } else if (metric instanceof FileTransferMetric) {
                database.fileTransferMetricDAO().insert((FileTransferMetric) metric);
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    private static void fillServingCell(BaseMetric metric, List<CellInfo> cellInfos) {
        if (cellInfos == null) {
            return;
        }
        for (CellInfo cell : cellInfos) {
            if (cell == null || !cell.isRegistered()) {
                continue;
            }
            if (cell instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte) cell;
                metric.servingCellType = "LTE";
                metric.servingCellId = available(lte.getCellIdentity().getCi());
                metric.servingCellLac = availableInt(lte.getCellIdentity().getTac());
                metric.servingCellPci = availableInt(lte.getCellIdentity().getPci());
                metric.servingCellDbm = availableInt(lte.getCellSignalStrength().getDbm());
            } else if (cell instanceof CellInfoGsm) {
                CellInfoGsm gsm = (CellInfoGsm) cell;
                metric.servingCellType = "GSM";
                metric.servingCellId = available(gsm.getCellIdentity().getCid());
                metric.servingCellLac = availableInt(gsm.getCellIdentity().getLac());
                metric.servingCellDbm = availableInt(gsm.getCellSignalStrength().getDbm());
            } else if (cell instanceof CellInfoWcdma) {
                CellInfoWcdma wcdma = (CellInfoWcdma) cell;
                metric.servingCellType = "WCDMA";
                metric.servingCellId = available(wcdma.getCellIdentity().getCid());
                metric.servingCellLac = availableInt(wcdma.getCellIdentity().getLac());
                metric.servingCellDbm = availableInt(wcdma.getCellSignalStrength().getDbm());
            } else if (cell instanceof CellInfoCdma) {
                CellInfoCdma cdma = (CellInfoCdma) cell;
                metric.servingCellType = "CDMA";
                metric.servingCellId = available(cdma.getCellIdentity().getBasestationId());
                metric.servingCellDbm = availableInt(cdma.getCellSignalStrength().getDbm());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) {
                CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr) cell).getCellIdentity();
                metric.servingCellType = "NR";
                metric.servingCellId = identity.getNci() != CellInfo.UNAVAILABLE_LONG ? identity.getNci() : null;
                metric.servingCellLac = availableInt(identity.getTac());
                metric.servingCellPci = availableInt(identity.getPci());
                metric.servingCellDbm = availableInt(((CellInfoNr) cell).getCellSignalStrength().getDbm());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoTdscdma) {
                CellInfoTdscdma tdscdma = (CellInfoTdscdma) cell;
                metric.servingCellType = "TDSCDMA";
                metric.servingCellId = available(tdscdma.getCellIdentity().getCid());
                metric.servingCellLac = availableInt(tdscdma.getCellIdentity().getLac());
                metric.servingCellDbm = availableInt(tdscdma.getCellSignalStrength().getDbm());
            } else {
                continue;
            }
            return;
        }
    }

    private static Long available(int value) {
        return value != CellInfo.UNAVAILABLE ? Long.valueOf(value) : null;
    }

    private static Integer availableInt(int value) {
        return value != CellInfo.UNAVAILABLE ? Integer.valueOf(value) : null;
    }
}
