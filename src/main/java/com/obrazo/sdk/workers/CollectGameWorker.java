package com.obrazo.sdk.workers;

import android.content.Context;
import android.location.Location;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.database.dao.GameMetricDAO;
import com.obrazo.sdk.networking.beans.request.GameInfoMetric;
import com.obrazo.sdk.networking.beans.response.Game;
import com.obrazo.sdk.networking.beans.response.Server;
import com.obrazo.sdk.ping.AndroidPing;
import com.obrazo.sdk.ping.Ping;
import com.obrazo.sdk.ping.PingResult;
import com.obrazo.sdk.utils.TrackingHelper;

import java.net.InetAddress;
import java.util.List;

/**
 * Keeps the game server pings in gameinfometric, where SendGameMetricsWorker uploads them: the
 * foreground pings of the ping screens (collectGameInfoForeground) and, run by MetaHelp, one ping
 * of every server of the cached games. With isUnderAdditionalLoad the pings are taken while a
 * download loads the connection (loaded latency) and kept in rows of their own.
 */
public class CollectGameWorker extends BaseMetricsWorker {

    /**
     * A ping that gives no time counts as this many milliseconds, as on the ping screens.
     */
    public static final int UNREACHABLE_PING = 999;

    public String measurementSequenceId;
    public boolean isUnderAdditionalLoad;
    public volatile boolean isStopped;

    /**
     * Stamps the metric with the time, the last known location and the connection, and stores it
     * (REPLACE: a row read back from the table is updated). Runs on the calling thread, so the
     * location fields are set when it returns.
     */
    public static void collectGameInfoForeground(Context context, GameInfoMetric metric) {
        stamp(context, metric);
        SDKRoomDatabase database = DatabaseClient.getAppDatabase();
        if (database != null) {
            database.gameInfoDAO().insert(metric);
        }
    }

    private static void stamp(Context context, GameInfoMetric metric) {
        TrackingHelper trackingHelper = TrackingHelper.getInstance();
        metric.dateTimeOfMeasurement = System.currentTimeMillis();
        metric.accessTechnology = trackingHelper.getAccessTechnology(context).toString();
        metric.isOffline = !trackingHelper.isNetworkAvailable();
        // 0/0 without a fix, so a row read back does not keep the place of its last ping.
        Location location = trackingHelper.getLocation();
        metric.latitude = location != null ? location.getLatitude() : 0;
        metric.longitude = location != null ? location.getLongitude() : 0;
    }

    /**
     * Pings every server of the games in the game table (hidden games left out) once and folds
     * the result into the server's row, as the ping screens do.
     */
    @Override
    public void doWork(Context context) {
        super.doWork(context);
        SDKRoomDatabase database = DatabaseClient.getAppDatabase();
        if (database == null) {
            return;
        }
        GameMetricDAO dao = database.gameInfoDAO();
        for (Game game : database.gameListDAO().getAll()) {
            if (game.isHidden || game.getServers() == null) {
                continue;
            }
            for (Server server : game.getServers()) {
                if (isStopped) {
                    return;
                }
                int ping = ping(server.url);

                List<GameInfoMetric> previous = dao.getServerByName(game.name, server.url, isUnderAdditionalLoad);
                GameInfoMetric metric = previous.isEmpty() ? new GameInfoMetric() : previous.get(0);
                metric.gameName = game.name;
                metric.serverUrl = server.url;
                metric.serverName = server.name;
                metric.isUnderAdditionalLoad = isUnderAdditionalLoad;
                // Running mean over pingsCount, jitter against the mean before this ping.
                metric.setJitter(Math.round(metric.latency), ping);
                metric.latency = (metric.latency * metric.pingsCount + ping) / (metric.pingsCount + 1);
                if (ping >= UNREACHABLE_PING) {
                    metric.failedMeasurementsCount++;
                }
                metric.pingsCount++;
                metric.isSending = false;
                metric.isSent = false;
                metric.measurementSequenceId = measurementSequenceId;
                stamp(context, metric);
                dao.insert(metric);
            }
        }
        success = true;
    }

    /**
     * One ping with a 1000 ms timeout, falling back to the system ping; no time gives
     * UNREACHABLE_PING.
     */
    private static int ping(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            PingResult result = Ping.onAddress(address).setTimeOutMillis(1000).doPing();
            float time = result.getTimeTaken();
            if (time <= 0) {
                AndroidPing androidPing = new AndroidPing(address);
                androidPing.setTimeoutMs(1000);
                androidPing.run();
                time = androidPing.value;
            }
            // Rounded up, so a sub-millisecond answer is not taken for no answer.
            return time > 0 ? (int) Math.ceil(time) : UNREACHABLE_PING;
        } catch (Exception e) {
            return UNREACHABLE_PING;
        }
    }

    @Override
    public void onStopped(boolean cancelled) {
        isStopped = true;
    }
}
