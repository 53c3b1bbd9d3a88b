/*
 * Checks authorization, token renewal, work scheduling and game metric uploads driven by
 * TrackingManager against the test server. The static helpers authorize and uploads are shared
 * with the measurement tests. authorize waits for the callback of authorizeWithoutTracking, and
 * uploads keeps the rows that one endpoint received for this device's client id. Server toggles
 * such as revokeTokens and failUploads change how later requests are answered, which is why
 * failUploads is reset in a finally block.
 */
package com.obrazo.sdk;

import android.os.Build;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrazo.HostTestBase;
import com.obrazo.ping.MainPingActivity;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.GameMetricDAO;
import com.obrazo.sdk.networking.beans.request.GameInfoMetric;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.obrazo.sdk.workers.CollectGameWorker;
import com.obrazo.sdk.workers.SendGameMetricsWorker;
import com.obrazo.sdk.workers.TrackingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TrackingManagerTest extends HostTestBase {

    @Test
    public void authorizeKeepsTheIssuedToken() throws Exception {
        authorize();
        String token = PreferencesManager.getInstance().getToken();
        // The stored token must be one the server issued.
        assertTrue(server.issuedTokens().contains(token));
        // The settings call carried that token: it was answered without asking for another one.
        assertEquals(server.url(), SettingsManager.getInstance().getSettings().reportingUrl);
        // Exactly one authorization request came from this client, so no second token was asked
        // for.
        assertEquals(1, server.authRequests().stream()
                .filter(r -> r.get("mobileClientId").getAsString().equals(clientId())).count());
    }

    @Test
    public void rejectedTokenIsReplacedAndTheUploadGoesThrough() throws Exception {
        authorize();
        String oldToken = PreferencesManager.getInstance().getToken();
        // Revoking makes the current token rejected, so the next upload must first authorize
        // again.
        server.revokeTokens();
        storePing("Sky Racers", "127.0.0.3");

        // doWork runs off the test thread and is awaited for up to 20 seconds.
        CompletableFuture<Void> upload = CompletableFuture.runAsync(
                () -> new SendGameMetricsWorker().doWork(TrackingManager.context()));
        await("upload", 20000, upload::isDone);

        String newToken = PreferencesManager.getInstance().getToken();
        assertNotEquals(oldToken, newToken);
        assertTrue(server.issuedTokens().contains(newToken));
        assertEquals(1, uploadedGames("Sky Racers"));
        // Rows are marked sent after the upload completes, so this is polled.
        await("rows marked sent", 5000, () -> gameDao().getNotSentMetric().isEmpty());
        // The first authorization and the re-authorization both report the OS version.
        assertEquals(List.of(Build.VERSION.RELEASE, Build.VERSION.RELEASE), server.authRequests().stream()
                .filter(r -> r.get("mobileClientId").getAsString().equals(clientId()))
                .map(r -> r.get("deviceVersion").getAsString()).collect(Collectors.toList()));
    }

    @Test
    public void startTrackingSchedulesTheWorkAndStopCancelsIt() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The callback receives the scheduling result, and the wait also needs the send-connection
        // work to be present.
        TrackingManager.startTracking(TrackingManager.context(), result::set);
        await("scheduling", 10000, () -> result.get() != null && workInfos(TrackingManager.SEND_CONNECTION_WORK).size() == 1);

        WorkInfo meta = workInfos(TrackingManager.META_WORK).get(0);
        assertEquals(WorkInfo.State.ENQUEUED, meta.getState());
        assertEquals(WorkInfo.State.ENQUEUED, workInfos(TrackingManager.COLLECT_CONNECTION_WORK).get(0).getState());
        // The isAppOpen flag is read from the input of the stored work spec in WorkManager's
        // database, on a separate thread through supplyAsync.
        assertTrue(CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao()
                .getWorkSpec(meta.getId().toString()).input.getBoolean("isAppOpen", false)).get());

        TrackingManager.stopTracking(TrackingManager.context());
        // Cancelling is asynchronous, so the meta work is polled and the other two are checked
        // after it.
        await("cancel", 5000, () -> workInfos(TrackingManager.META_WORK).get(0).getState() == WorkInfo.State.CANCELLED);
        assertEquals(WorkInfo.State.CANCELLED, workInfos(TrackingManager.COLLECT_CONNECTION_WORK).get(0).getState());
        assertEquals(WorkInfo.State.CANCELLED, workInfos(TrackingManager.SEND_CONNECTION_WORK).get(0).getState());
    }

    @Test
    public void gameMetricsAreUploadedOnPauseAndKeptWhenTheServerFails() throws Exception {
        // First launch: the terms are open and nothing has fetched settings or a token yet.
        ActivityController<MainPingActivity> activity = Robolectric.buildActivity(MainPingActivity.class).setup();
        // The row is stored before the first pause, so that pause has a game row to upload.
        storePing("Arena Legends", "127.0.0.1");

        // Failing uploads let the test see the row kept as unsent after the request.
        server.failUploads(true);
        try {
            // This is the request count before pausing; the failed upload must raise it while the
            // row stays unsent.
            int requests = gameUploadRequests();
            activity.pause();
            await("failed upload handled", 10000,
                    () -> gameUploadRequests() > requests && gameDao().getNotSentMetric().size() == 1);
            // The pause then authorizes, which fetches the settings.
            await("session", 10000, () -> Storage.getInstance().getSettingsRefreshTime() > 0);
        } finally {
            // Resetting in finally means a timeout above still leaves later uploads answered
            // normally.
            server.failUploads(false);
        }
        assertEquals(0, uploadedGames("Arena Legends"));

        long refreshed = Storage.getInstance().getSettingsRefreshTime();
        // A second pause, with uploads now answered, posts the kept row once and starts a newer
        // settings refresh.
        activity.resume().pause();
        await("upload", 10000, () -> uploadedGames("Arena Legends") == 1);
        await("rows marked sent", 5000, () -> gameDao().getNotSentMetric().isEmpty());
        await("session", 10000, () -> Storage.getInstance().getSettingsRefreshTime() > refreshed);
    }

    static void authorize() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Only a TRUE result ends the wait, so a null or false result keeps it polling until the
        // 10-second limit.
        TrackingManager.authorizeWithoutTracking(TrackingManager.context(), result::set);
        await("authorization", 10000, () -> Boolean.TRUE.equals(result.get()));
    }

    /** A ping result kept the way the ping screens keep it. */
    private static void storePing(String game, String url) {
        GameInfoMetric metric = new GameInfoMetric();
        metric.gameName = game;
        metric.serverUrl = url;
        metric.latency = 23;
        metric.pingsCount = 4;
        // collectGameInfoForeground stores the metric as an unsent row in the game table.
        CollectGameWorker.collectGameInfoForeground(TrackingManager.context(), metric);
    }

    private static GameMetricDAO gameDao() {
        return DatabaseClient.getAppDatabase().gameInfoDAO();
    }

    private static String clientId() {
        return PreferencesManager.getInstance().getMobileClientId(TrackingManager.context());
    }

    /** This client's rows received by one upload endpoint. */
    static List<JsonObject> uploads(String endpoint) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : server.rows(endpoint)) {
            // The server may hold rows from other client ids, so only rows with this device's
            // mobileClientId are kept.
            if (clientId().equals(row.getAsJsonObject().get("mobileClientId").getAsString())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** Uploaded games named game. */
    private static int uploadedGames(String game) {
        int count = 0;
        for (JsonObject row : uploads("game_metrics")) {
            // Each row carries a games array, and every entry with a matching gameName counts,
            // across all rows.
            for (JsonElement g : row.getAsJsonArray("games")) {
                count += game.equals(g.getAsJsonObject().get("gameName").getAsString()) ? 1 : 0;
            }
        }
        return count;
    }

    private static int gameUploadRequests() {
        // Counts every POST to the game endpoint that the server logged, including failed ones.
        return (int) server.requests().stream().filter(r -> r.equals("POST /mobile/game_metrics")).count();
    }

    private static List<WorkInfo> workInfos(String name) throws Exception {
        // Blocks on the future until the infos for the unique work name are available.
        return WorkManager.getInstance(TrackingManager.context()).getWorkInfosForUniqueWork(name).get();
    }
}
