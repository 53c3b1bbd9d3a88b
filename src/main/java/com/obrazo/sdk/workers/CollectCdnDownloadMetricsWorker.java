/*
 * Measures one download of downloadUrl into the app cache and fills a FileTransferMetric with
 * timing, byte counts, latency and access-technology data. doWork runs the download on
 * downloadScheduler and waits no longer than the preference timeout for it. Meanwhile
 * accessTechScheduler polls the access technology every 500 ms to count changes. downloadFile
 * writes its results into the shared metric and into cellInfoList, and doWork reads both after the
 * wait. finishLatch keeps doWork blocked until both its own count-down and the collectDeviceInfo
 * callback have happened; with no network, only the callback is awaited.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.net.TrafficStats;
import android.os.PowerManager;
import android.telephony.CellInfo;

import com.obrazo.sdk.database.ConnectionType;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.RequestEventListener;
import com.obrazo.sdk.networking.TLSSocketFactory;
import com.obrazo.sdk.networking.beans.request.FileTransferMetric;
import com.obrazo.sdk.networking.beans.response.ProgressResponseBody;
import com.obrazo.sdk.ping.IPTools;
import com.obrazo.sdk.utils.LatencyItem;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.TelephonyHelper;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class CollectCdnDownloadMetricsWorker extends BaseMetricsWorker {

    public String measurementSequenceId;

    public String downloadUrl;
    /**
     * Set by doWork to a cache-dir path named by the MD5 of the URL, so repeated runs for the same
     * URL overwrite one file.
     */
    public String downloadFilePath;

    /**
     * Last access technology seen. It is written both by doWork and by the polling task on another
     * thread, hence volatile, and each poll compares against it to detect a change.
     */
    public volatile ConnectionType accessTechnology;
    /**
     * Filled by downloadFile only after a completed download; doWork passes it to
     * collectDeviceInfo when it is non-empty.
     */
    public List<CellInfo> cellInfoList;
    /**
     * Incremented only by the polling task, and reported only when the file was downloaded.
     */
    public volatile int accessTechChangeCount;
    /**
     * Device-wide TrafficStats totals taken before the download. The reported byte counts are
     * differences from these, so they include any other traffic on the device during the same
     * interval.
     */
    public long rxBytesStart;
    public long txBytesStart;

    /**
     * Starts with two counts: doWork releases one after the measurement and the device-info
     * callback releases the other. The offline path replaces it with a one-count latch before its
     * single callback.
     */
    public CountDownLatch finishLatch = new CountDownLatch(2);

    /**
     * Single-thread schedulers, so polls never overlap and the download runs on its own thread,
     * which cancel(true) can interrupt.
     */
    public final ScheduledExecutorService accessTechScheduler = Executors.newSingleThreadScheduledExecutor();
    public final ScheduledExecutorService downloadScheduler = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void doWork(Context context) {
        super.doWork(context);

        try {
            // The MD5 of the URL names the cache file that downloadFile writes.
            String downloadUrlHashed = Utils.md5(downloadUrl);
            downloadFilePath = context.getCacheDir() + File.separator + downloadUrlHashed;

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            accessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
            // Polls from time zero every 500 ms, each run comparing against the accessTechnology
            // value set on the line before.
            ScheduledFuture<?> accessTechFuture = accessTechScheduler.scheduleAtFixedRate(() -> trackAccessTechChanges(context), 0,  500, TimeUnit.MILLISECONDS);

            FileTransferMetric fileTransferMetric = new FileTransferMetric();
            fileTransferMetric.measurementSequenceId = measurementSequenceId;
            fileTransferMetric.serverIdFileLoad(downloadUrl);
            fileTransferMetric.serverIp = IPTools.getIpAddress(downloadUrl);

            // With no network the download is skipped. State 500 is recorded, the latch is swapped
            // for one with a single count so that only the device-info callback releases it, and
            // success is set.
            if (!TrackingHelper.getInstance().isNetworkAvailable()) {
                fileTransferMetric.stateDuringMeasurement(500);
                finishLatch = new CountDownLatch(1);
                success = true;
                collectDeviceInfo(context, fileTransferMetric, this::countDownOffline);

                try {
                    finishLatch.await();
                } catch (InterruptedException e) {
                }
                return;
            } else {
                Utils.setStateDuringMeasurement(
                    fileTransferMetric,
                    BaseMetricsWorker.isAppOpen,
                    isClosed,
                    powerManager,
                    isConnectionTest,
                    isAfterCall,
                    isOnCall,
                    isRinging,
                    isForegroundObserver);
            }

            // Re-read so that the start value and the change-counting baseline reflect the moment
            // just before the download.
            accessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
            fileTransferMetric.downloadAccessTechStart(accessTechnology.toString());
            rxBytesStart = TrafficStats.getTotalRxBytes();
            txBytesStart = TrafficStats.getTotalTxBytes();

            RequestEventListener listener = new RequestEventListener();
            // The preference value is used in seconds, both for the client timeouts and for the
            // wait below; the cast truncates it to int.
            int timeout = (int) PreferencesManager.getInstance().getFileTransferTimeout();

            ScheduledFuture<?> downloadFuture = downloadScheduler.schedule(() -> downloadFile(
                timeout,
                listener,
                fileTransferMetric,
                context
            ), 0, TimeUnit.SECONDS);

            try {
                // Waits at most timeout seconds. A timeout, an execution failure or an interrupt
                // cancels the task with interruption, and the metric keeps whatever downloadFile
                // wrote before that point.
                downloadFuture.get(timeout, TimeUnit.SECONDS);
            } catch (OutOfMemoryError | Exception exception) {
                downloadFuture.cancel(true);
            }

            // Listener timings are copied whether or not the download completed, so phases that
            // did finish, such as DNS, still appear.
            fileTransferMetric.dnsLookupTime = listener.dnsLookupTime;
            fileTransferMetric.tcpConnectTime = listener.tcpConnectTime;
            fileTransferMetric.tlsSetupTime = listener.tlsSetupTime;

            // The change count and byte deltas are set only for a completed download. For example,
            // rx totals of 10,000,000 before and 15,250,000 after give bytesReceived 5,250,000.
            if (fileTransferMetric.isFileDownLoaded) {
                fileTransferMetric.downloadAccessTechNumChanges(accessTechChangeCount);
                fileTransferMetric.bytesReceived(TrafficStats.getTotalRxBytes() - rxBytesStart);
                fileTransferMetric.bytesSent(TrafficStats.getTotalTxBytes() - txBytesStart);
            }

            accessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
            fileTransferMetric.downloadAccessTechEnd(accessTechnology.toString());

            // Latency from TrackingHelper takes priority; a value of 0 is treated as missing and
            // replaced by the listener's measurement.
            LatencyItem latencyItem = TrackingHelper.getInstance().getLatency(downloadUrl);
            if (latencyItem.getLatency() == 0) {
                latencyItem.setLatency(listener.latency);
            }

            fileTransferMetric.latency = latencyItem.getLatency();
            fileTransferMetric.latencyType = latencyItem.getLatencyType();

            txBytesStart = TrafficStats.getTotalTxBytes();

            // Stops polling once the end technology has been read; cancel(true) may interrupt a
            // poll that is in progress.
            accessTechFuture.cancel(true);

            try {
                // Releases the first of the original latch's two counts; the await below returns
                // once the device-info callback releases the second.
                finishLatch.countDown();
            } catch (OutOfMemoryError | Exception exception) {
            }

            success = true;

            // Cells captured by downloadFile are passed on only when the list is non-empty;
            // otherwise the overload without cells is used.
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                collectDeviceInfo(context, fileTransferMetric, cellInfoList, this::countDownAfterCells);
            } else {
                collectDeviceInfo(context, fileTransferMetric, this::countDownAfterNoCells);
            }

            try {
                finishLatch.await();
            } catch (InterruptedException e) {
            }
        } catch (OutOfMemoryError | Exception exception) {
        }
    }

    public void onStopped(boolean reschedule) {
    }

    /**
     * Application interceptor that replaces each response body with a ProgressResponseBody.
     * downloadFile casts the body to that type and reads its firstByteTime, so this interceptor
     * must stay installed on the client.
     */
    public static Response progressInterceptor(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
            .body(new ProgressResponseBody(originalResponse.body(), null))
            .build();
    }

    /**
     * Runs on downloadScheduler. It builds a fresh client, downloads the URL to downloadFilePath
     * and, only when the copy completes within the timeout, marks the metric as downloaded with
     * its size and times. Any earlier return or exception leaves the metric unmarked, and doWork
     * then skips the byte and change counts.
     */
    private void downloadFile(
        int timeout,
        RequestEventListener listener,
        FileTransferMetric fileTransferMetric,
        Context context
    ) {
        try {
            // No cache and no retries, so every run measures a full network fetch; the same
            // timeout applies to read, write and connect.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient
                .Builder()
                .cache(null)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);

            okHttpClientBuilder.addInterceptor(CollectCdnDownloadMetricsWorker::progressInterceptor);

            // Pins TLS 1.2 with the platform trust manager through TLSSocketFactory. If any step
            // throws, the builder keeps its default socket factory and the download still goes
            // ahead.
            try {
                X509TrustManager trustManager = defaultTrustManager();
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init( null, new TrustManager[]{trustManager}, null);

                SSLSocketFactory factory = new TLSSocketFactory(sslContext.getSocketFactory());

                okHttpClientBuilder.sslSocketFactory(factory, trustManager);
            } catch (OutOfMemoryError | Exception ignored) {
            }

            // Specs are tried in order: modern ciphers restricted to TLS 1.2, then the compatible
            // set. CLEARTEXT lets plain http URLs load.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .build();

            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(spec);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);

            okHttpClientBuilder.connectionSpecs(specs);
            okHttpClientBuilder.eventListener(listener);

            OkHttpClient client = okHttpClientBuilder.build();

            // The start time is taken before the call, so downloadTime and the first-byte time
            // include DNS, connect and TLS setup.
            long fileDownloadStartTime = System.currentTimeMillis();
            long downloadFirstByteTime;

            Request request = new Request.Builder().url(downloadUrl).build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ProgressResponseBody body = (ProgressResponseBody) response.body();

                File file = new File(downloadFilePath);

                InputStream inputStream = body.byteStream();
                try {
                    try (final OutputStream out = new FileOutputStream(file)) {
                        // Copies in 4 KiB chunks. A read or write error returns before any result
                        // is set and leaves the partial file in place.
                        final byte[] buffer = new byte[1024 * 4];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                    } catch (IOException exception) {
                        return;
                    }

                    long fileDownloadEndTime = System.currentTimeMillis();
                    long downloadTime = (fileDownloadEndTime - fileDownloadStartTime);
                    // Over-long copies are discarded: with timeout 30, a download taking 30,001 ms
                    // returns without marking the metric.
                    if (downloadTime > timeout * 1000) {
                        return;
                    }

                    // Measured against the same start time as downloadTime, using the
                    // firstByteTime recorded by ProgressResponseBody.
                    downloadFirstByteTime = body.firstByteTime - fileDownloadStartTime;

                    long fileSizeBytes = file.length();
                    // Size is stored in KiB by integer division, so 5,000 bytes gives 4; an empty
                    // file leaves fileSize unchanged.
                    if (fileSizeBytes > 0) {
                        fileTransferMetric.fileSize = fileSizeBytes / 1024;
                    }

                    fileTransferMetric.isFileDownLoaded(true);
                    fileTransferMetric.downLoadFileTime(downloadTime);
                    fileTransferMetric.downloadFirstByteTime(downloadFirstByteTime);

                    // Cell info is read only after a completed transfer, right after the metric is
                    // marked.
                    cellInfoList = TelephonyHelper.getInstance().getCellInfo(context);
                } finally {
                    // Closing the body stream releases the connection; the output file is already
                    // closed by try-with-resources.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } else {
                // On an unsuccessful HTTP status the response is closed and the metric is not
                // marked as downloaded.
                response.close();
            }
        } catch (OutOfMemoryError | Exception exception) {
        }
    }

    /**
     * Returns the first X509TrustManager from the default factory initialised with the platform
     * trust store (a null KeyStore). It throws if there is none, and downloadFile catches that.
     */
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Runs every 500 ms on accessTechScheduler. Any value that differs by != from the last one
     * counts as a change, so WIFI to FOUR_G and back counts 2.
     */
    private void trackAccessTechChanges(Context context) {
        try {
            ConnectionType newAccessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
            accessTechChangeCount = newAccessTechnology != accessTechnology
                ? accessTechChangeCount + 1
                : accessTechChangeCount;
            accessTechnology = newAccessTechnology;
        } catch ( OutOfMemoryError | Exception exception) {
        }
    }

    /**
     * Each of the three count-down callbacks releases one latch count; they differ only in which
     * collectDeviceInfo call passes them.
     */
    private void countDownOffline() {
        try  {
            finishLatch.countDown();
        } catch (OutOfMemoryError | Exception exception) {
        }
    }

    private void countDownAfterCells() {
        try {
            finishLatch.countDown();
        } catch (OutOfMemoryError | Exception exception) {
        }
    }

    private void countDownAfterNoCells() {
        try  {
            finishLatch.countDown();
        } catch (OutOfMemoryError | Exception exception) {
        }
    }
}
