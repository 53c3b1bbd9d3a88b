/*
 * Measures how one streamed video plays on the device. It pulls a video id out of a URL, plays
 * that video muted in a player view sized to the full display, and records time to start, initial
 * buffering, rebuffering, time spent at each playback quality, access-technology changes and bytes
 * moved. doWork blocks on a CountDownLatch while timeouts on single-thread scheduled executors
 * race the player listener's callbacks to finish the measurement, and the path that finishes sets
 * videoMetric to null so later paths return early. Finishing passes the metric to
 * collectDeviceInfo, computes a load score and stores it through a DAO on a pool thread; onStopped
 * cancels the timers, releases the player and drains the latch.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.obrazo.sdk.database.ConnectionType;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.ping.IPTools;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.TelephonyHelper;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.utils.Utils;
import com.obrazo.sdk.youtube.player.PlayerConstants;
import com.obrazo.sdk.youtube.player.YouTubePlayer;
import com.obrazo.sdk.youtube.player.YouTubePlayerView;
import com.obrazo.sdk.youtube.player.listeners.YouTubePlayerListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its fields are shared between the thread that calls doWork, tasks posted to the main looper and
 * the executor threads below, so changes to one path's state affect the others.
 */
public class CollectVideoMetricsWorker extends BaseMetricsWorker {

    /**
     * Seconds allowed before the player reports ready, again between the load request and the
     * first PLAYING, and, in connection tests, as the stream-failure limit.
     */
    public int startTimeoutSeconds;
    /**
     * Outside connection tests the stream-failure timeout is whole seconds of video length times
     * this value, so a 30.7 s video with multiplier 2 gives 30 * 2 = 60 s.
     */
    public int durationMultiplier;
    public String url;
    /**
     * Copied into videoMetric when doWork starts.
     */
    public String measurementSequenceId;
    public int startCount;
    public int endCount;

    public Settings settings;
    /**
     * Created with a count of 2; doWork waits until it reaches zero, and each finishing path
     * supplies its own countDown calls.
     */
    public CountDownLatch latch;
    /**
     * Counted by the 500 ms poll whenever the sampled access technology differs from the previous
     * sample.
     */
    public int accessTechChanges;
    public ConnectionType accessTechnology;
    /**
     * Device-wide TrafficStats totals taken at the start; finishing subtracts them from fresh
     * totals, so the result covers all traffic on the device during the measurement.
     */
    public long bytesSentStart;
    public long bytesReceivedStart;
    /**
     * Captured at the first PLAYING; when non-empty, finishMeasurement passes it to
     * collectDeviceInfo and scores with finishScoreWithCells.
     */
    public List<CellInfo> cellInfos;
    public String videoId;
    public String videoSource;
    /**
     * One score object per worker; the finish paths fill it in and insert it into the app
     * database.
     */
    public VideoLoadScore videoLoadScore;

    /**
     * Set to null once a path has finished the report, which makes later callbacks and timers
     * return without reporting twice.
     */
    public VideoMetric videoMetric = new VideoMetric();

    public YouTubePlayerListener playerListener;
    public YouTubePlayer player;
    public YouTubePlayerView playerView;

    /**
     * Runs the 500 ms access-technology poll started in doWork.
     */
    public final ScheduledExecutorService pollExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Runs the abort timer from startMeasurement, which fires if the player never becomes ready.
     */
    public final ScheduledExecutorService abortExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Runs both the ready timeout from onReady and the stream-failure timeout from
     * onVideoDuration; being single-threaded, it never runs the two at the same moment.
     */
    public final ScheduledExecutorService timeoutExecutor = Executors.newSingleThreadScheduledExecutor();
    public final ScheduledExecutorService spareExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Pending from startMeasurement until onReady cancels it.
     */
    public ScheduledFuture<?> measurementTimeoutFuture;
    /**
     * Pending from onReady until the first PLAYING state or a finish cancels it.
     */
    public ScheduledFuture<?> readyTimeoutFuture;
    /**
     * Scheduled by the first onVideoDuration call with a nonzero duration; cancelled on ENDED, on
     * error or when a measurement finishes.
     */
    public ScheduledFuture<?> streamFailureFuture;

    public CollectVideoMetricsWorker() {
        super();
        // Two counts match the finish paths below, which count down once directly and once more
        // from the device-info callback.
        latch = new CountDownLatch(2);
        videoLoadScore = new VideoLoadScore();
    }

    /**
     * Stores the run's parameters and then runs the main doWork path.
     */
    public void doWork(Context context, String url, int youtubeStartTimeout, int youtubeDurationMultiplier) {

        this.url = url;
        this.videoSource = MetaHelp.VIDEO_SOURCE;
        this.durationMultiplier = youtubeDurationMultiplier;
        this.startTimeoutSeconds = youtubeStartTimeout;

        this.startCount = 0;
        this.endCount = 0;
        isAppOpen = true;
        // These inherited flags feed setStateDuringMeasurement; isConnectionTest also turns off
        // the music check and makes the stream-failure timeout use startTimeoutSeconds.
        isConnectionTest = true;

        doWork(context);
    }

    /**
     * Cancels all pending timeouts, stops playback, lets doWork return and ends the executors'
     * threads. The view is released on the main thread.
     */
    public void onStopped(boolean cancelled) {
        try {
            // cancel(true) also interrupts a timer task that is already running.
            if (measurementTimeoutFuture != null) {
                measurementTimeoutFuture.cancel(true);
                measurementTimeoutFuture = null;
            }
            if (readyTimeoutFuture != null) {
                readyTimeoutFuture.cancel(true);
                readyTimeoutFuture = null;
            }
            if (streamFailureFuture != null) {
                streamFailureFuture.cancel(true);
                streamFailureFuture = null;
            }
            if (playerListener != null) player.removeListener(playerListener);
            if (player != null) {
                player.setVolume(0);
                player.stopVideo();
                // The view is released by a main-looper post because view work belongs to the main
                // thread.
                Handler mainRelease = new Handler(Looper.getMainLooper());
                mainRelease.post(() -> {
                    releasePlayerViewOnStop();
                });
            }
        } catch (OutOfMemoryError | Exception ignore) {}
        // doWork would otherwise wait for a result that no longer comes.
        while (latch.getCount() > 0) latch.countDown();
        // shutdown refuses new tasks; under the default policy of these executors a periodic task
        // such as the access-technology poll does not run again after shutdown.
        pollExecutor.shutdown();
        abortExecutor.shutdown();
        timeoutExecutor.shutdown();
        spareExecutor.shutdown();
    }

    @Override
    public void doWork(Context context) {
        // The base class setup runs first, before any setting or flag used below is read.
        super.doWork(context);
        try {
            settings = SettingsManager.getInstance().getSettings();
            // Without settings the method returns before any timer or view is created and without
            // waiting on the latch.
            if (settings == null) return;

            // The lookbehind accepts several URL markers, plain or percent-encoded, and the match
            // runs until a '#', '&', '?' or newline, so a URL containing embed/abc123?rel=0 yields
            // abc123.
            Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*");
            Matcher matcher = compiledPattern.matcher(url);
            if (matcher.find()) videoId = matcher.group();
            // With no id found nothing is measured and doWork returns at once.
            if (videoId == null) return;

            Settings settings = SettingsManager.getInstance().getSettings();
            boolean isMusicPlaying = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();

            // Skipped only when the audio setting is on, this is not a connection test and music
            // is playing; the four-argument doWork sets isConnectionTest, so runs started there
            // are not skipped.
            if (settings != null && settings.audioManagerEnabled() && !isConnectionTest && isMusicPlaying) return;

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // The report's identity fields are filled before any branch so both the network and
            // no-network paths carry them.
            videoMetric.measurementSequenceId = this.measurementSequenceId;
            videoMetric.fileUrl(this.url);
            videoMetric.serverIp = IPTools.getIpAddress(url);
            videoMetric.videoSource(videoSource);

            if (TrackingHelper.getInstance().isNetworkAvailable()) {
                Utils.setStateDuringMeasurement(videoMetric, isAppOpen, isClosed, powerManager, isConnectionTest, isAfterCall, isOnCall, isRinging, isForegroundObserver);

                accessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
                // Baselines are taken before startMeasurement so that the byte deltas include the
                // player's load.
                bytesSentStart = TrafficStats.getTotalTxBytes();
                bytesReceivedStart = TrafficStats.getTotalRxBytes();

                // startMeasurement only schedules the abort timer and posts view creation, so it
                // returns at once and the wait below does the blocking.
                startMeasurement(context);
                // Polls from time zero every 500 ms on pollExecutor's thread for as long as doWork
                // is blocked.
                final ScheduledFuture<?> techHandle =
                        pollExecutor.scheduleAtFixedRate(() -> trackAccessTechChanges(context),
                                0, 500, TimeUnit.MILLISECONDS);
                // An interrupt also ends the wait, after which polling stops and the method
                // returns.
                try { latch.await(); } catch (InterruptedException ignored) {}
                techHandle.cancel(true);
                // Returning here skips the second await at the end of the method.
                return;
            } else {
                // Without a network no video is played; the state value 500 is recorded in place
                // of the device state.
                videoMetric.stateDuringMeasurement(500);
                // The latch is replaced with a count of 1 because in this branch only
                // onDeviceInfoCollected counts it down.
                latch = new CountDownLatch(1);
                success = true;
                collectDeviceInfo(context, videoMetric, this::onDeviceInfoCollected);
            }
        } catch (OutOfMemoryError | Exception ignore) {
            // Any failure before the wait returns at once, so doWork does not block on a latch
            // nobody will release.
            return;
        }
        try {
            // Reached only from the no-network branch, waiting for the device-info callback.
            latch.await();
        } catch (OutOfMemoryError | Exception ignore) { }
    }

    /**
     * Callback for the no-network path; its single countDown releases the one-count latch.
     */
    private void onDeviceInfoCollected() {
        try {
            latch.countDown();
        } catch (OutOfMemoryError | Exception ignore) { }
    }

    /**
     * Samples A, A, B, A give two changes, since a change is counted at each sample that differs
     * from the one before.
     */
    private void trackAccessTechChanges(Context context) {
        ConnectionType newAccessTech = TrackingHelper.getInstance().getAccessTechnology(context);
        if (newAccessTech != accessTechnology) accessTechChanges++;
        accessTechnology = newAccessTech;
    }

    public final void startMeasurement(Context context) {

        accessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
        // Recorded as a string at the start so the report can compare it with accessTechEnd.
        videoMetric.accessTechStart(accessTechnology.toString());

        // If the player is not ready within startTimeoutSeconds, the measurement is reported as
        // failing to start; onReady cancels this timer.
        measurementTimeoutFuture = abortExecutor.schedule(() -> {
            finishFailedMeasurement(context);
        }, startTimeoutSeconds, TimeUnit.SECONDS);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The view is built on the main looper, as Android views require.
        mainHandler.post(() -> createPlayerView(context));

    }

    private void createPlayerView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // The layout and player take the display's full pixel size so the player has real
            // dimensions to play in.
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            playerView = new YouTubePlayerView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            playerView.setLayoutParams(layoutParams);
            linearLayout.addView(playerView);

            // Both views are measured with EXACTLY specs at that size, giving them measured
            // dimensions even though nothing here adds them to a window.
            playerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            // The listener is attached only once initialization hands back a player instance.
            playerView.initialize(youTubePlayer -> attachPlayerListener(height, width, context, youTubePlayer), true);

        } catch (OutOfMemoryError | Exception e) {
            try {
                latch.countDown();
            } catch (OutOfMemoryError | Exception ignore) { }
            try {
                latch.countDown();
            } catch (OutOfMemoryError | Exception ignore) { }
        }
    }

    /**
     * Keeps the player in the shared field so onStopped and the timers can stop it, then builds
     * the listener that turns player events into the report.
     */
    private void attachPlayerListener(final int height, final int width,
            Context context, YouTubePlayer youTubePlayer) {
        this.player = youTubePlayer;
        this.playerListener = new YouTubePlayerListener() {
            // State seen at the previous onStateChange, used to recognise a BUFFERING to PLAYING
            // transition.
            public PlayerConstants.PlayerState playerState;
            // True while playing since the last BUFFERING or PAUSED; gates quality timing and
            // separates in-stream failures from failures to start.
            public boolean hasPlayed;
            public int rebufferingCount ;
            public long rebufferingTime;
            // Zero means no rebuffer is being timed.
            public long bufferingStartTime;

            // Set by BUFFERING before playback begins; a later BUFFERING before play overwrites
            // it, so the latest one counts.
            public long initialBufferingStartTime;
            // Per-quality totals in milliseconds, kept alongside the matching counters in
            // videoMetric.
            public long unknownQualityTime = 0;
            public long defaultQualityTime = 0;
            public long tinyQualityTime = 0;
            public long smallQualityTime = 0;
            public long mediumQualityTime = 0;
            public long largeQualityTime = 0;
            public long hd720QualityTime = 0;
            public long hd1080QualityTime = 0;
            public long hd1440QualityTime = 0;
            public long hd2160QualityTime = 0;
            public long highResQualityTime = 0;

            public PlayerConstants.PlaybackQuality quality;
            // Start of the current quality interval; reset on PLAYING and after each update.
            public long qualityTickTime;
            // Time of the load request, from which the first PLAYING measures time to start.
            public long loadStartTime = 0;

            @Override
            public void onReady() {
                try {
                    // cancel the initial timeout and schedule the time-to-start timeout
                    if (measurementTimeoutFuture != null) {
                        measurementTimeoutFuture.cancel(true);
                        measurementTimeoutFuture = null;
                    }

                    // View changes are posted to the main looper; the player calls between the
                    // posts run on the callback's thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        try {
                            playerView.setSoundEffectsEnabled(false);
                            playerView.enterFullScreen();
                        } catch (OutOfMemoryError | Exception ignore) {}
                    });
                    player.setSize(height, width);
                    player.setVolume(0);
                    mainHandler.post(() -> {
                        // The load request is posted, so loadStartTime is taken right after
                        // posting and the queue delay before loadVideo counts toward time to
                        // start.
                        player.loadVideo(videoId, 0);
                        playerView.enterFullScreen();
                        playerView.setSoundEffectsEnabled(false);
                    });
                    player.setVolume(0);
                    loadStartTime = System.currentTimeMillis();

                    // Second timeout: if no PLAYING arrives within startTimeoutSeconds after the
                    // load request, playback is stopped and the video is reported as failing to
                    // start with a time to start of 0.
                    readyTimeoutFuture = timeoutExecutor.schedule(() -> {
                        try {
                            if (playerListener != null) player.removeListener(playerListener);
                            if (player != null) {
                                player.setVolume(0);
                                player.stopVideo();
                                Handler release = new Handler(Looper.getMainLooper());
                                release.post(() -> {
                                    playerView.release();
                                });
                            }
                        } catch (OutOfMemoryError | Exception ignore) {}
                        try {
                            bufferingStartTime = -1;
                            // A null report means another path already finished, so nothing is
                            // reported twice.
                            if (videoMetric == null) return;
                            videoMetric.videoTimeToStart(0L);
                            videoMetric.isVideoFailsToStart(true);
                            finishMeasurement(videoMetric);
                            videoMetric = null;
                        } catch (OutOfMemoryError | Exception ignore) {}
                    }, startTimeoutSeconds, TimeUnit.SECONDS);
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            @Override
            public void onVideoDuration(float duration) {
                // A zero duration is ignored, so neither the length nor the stream-failure timer
                // is set from it.
                if (duration == 0) return;
                try {
                    if (videoMetric == null) return;
                    // Seconds become milliseconds: 12.5 s gives 12500.
                    videoMetric.videoLength((int)(duration * 1000));

                    // Only the first nonzero duration schedules the timer; later calls leave it
                    // running.
                    if (streamFailureFuture == null) {
                        // A connection test allows startTimeoutSeconds; otherwise, for example, a
                        // 45.9 s video with multiplier 3 gives 45 * 3 = 135 s.
                        int timeoutSeconds = isConnectionTest ? startTimeoutSeconds : (int)duration * durationMultiplier;
                        // If the video has not ENDED by then, the quality time so far is counted,
                        // playback is stopped and the run is reported as an in-stream failure with
                        // its rebuffering totals.
                        streamFailureFuture = timeoutExecutor.schedule(() -> {
                            try {
                                updateQualityTime();
                                if (playerListener != null) player.removeListener(playerListener);
                                if (player != null) {
                                    player.setVolume(0);
                                    player.stopVideo();
                                    Handler release = new Handler(Looper.getMainLooper());
                                    release.post(() -> {
                                        playerView.release();
                                    });
                                }
                                if (videoMetric == null) return;
                                videoMetric.inStreamFailure(true);
                                setRebufferingMetrics(videoMetric);
                                finishMeasurement(videoMetric);
                                videoMetric = null;
                            } catch (OutOfMemoryError | Exception ignore) {}
                        }, timeoutSeconds, TimeUnit.SECONDS);
                    }
            } catch (OutOfMemoryError | Exception ignore) {}
            }

            @Override
            public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
                try {
                    // After a finish, state changes are ignored.
                    if (videoMetric == null) return;
                    // Several callbacks re-apply volume 0 so playback stays muted.
                    player.setVolume(0);
                    double accessScore = 0.0;

                    switch (state) {
                        case ENDED:
                            // ENDED cancels the stream-failure timer and finishes normally only if
                            // no failure flag is set on the report yet.
                            if (streamFailureFuture != null) {
                                streamFailureFuture.cancel(true);
                                streamFailureFuture = null;
                            }
                            if (!videoMetric.inStreamFailure && !videoMetric.isVideoFailsToStart) {
                                updateQualityTime();
                                if (videoMetric == null) return;
                                setRebufferingMetrics(videoMetric);
                                finishMeasurement(videoMetric);
                                videoMetric = null;
                            }
                            break;
                        case BUFFERING:
                            // After playback has begun, buffering starts a rebuffer timer and
                            // closes the current quality interval; before that it marks initial
                            // buffering.
                            if (hasPlayed) {
                                bufferingStartTime = System.currentTimeMillis();
                                updateQualityTime();
                            } else {
                                initialBufferingStartTime = System.currentTimeMillis();
                            }

                            hasPlayed = false;
                            break;
                        case PAUSED:
                            // A pause closes the quality interval, and the player is told to play
                            // again after one second.
                            updateQualityTime();

                            hasPlayed = false;
                            Handler playOnce = new Handler(Looper.getMainLooper());
                            playOnce.postDelayed(() -> {player.play();}, 1000);
                            break;
                        case PLAYING:
                            // Reaching PLAYING means the video started, so the ready timeout is no
                            // longer needed.
                            if (readyTimeoutFuture != null) {
                                readyTimeoutFuture.cancel(true);
                                readyTimeoutFuture = null;
                            }

                            // Initial buffering is recorded once, only while the report's value is
                            // still 0.
                            if (initialBufferingStartTime != 0 && videoMetric.videoInitialBufferingTime == 0) {
                                videoMetric.videoInitialBufferingTime = System.currentTimeMillis() - initialBufferingStartTime;
                            }

                            hasPlayed = true;
                            // Time at each quality is counted from this moment.
                            qualityTickTime = System.currentTimeMillis();

                            // A rebuffer is counted only for a BUFFERING to PLAYING transition
                            // after playback began. Initial buffering leaves bufferingStartTime at
                            // 0 and is tracked separately; it is 0 again after each rebuffer.
                            if (playerState == PlayerConstants.PlayerState.BUFFERING && bufferingStartTime != 0) {
                                // Buffering from 10000 to 12500 ms adds one rebuffer and 2500 ms.
                                long rebufferingMeasurementTime = System.currentTimeMillis() - bufferingStartTime;
                                rebufferingCount++;
                                rebufferingTime += rebufferingMeasurementTime;
                                bufferingStartTime = 0;
                            }
                            // The first PLAYING measures time to start from the load request in
                            // onReady, and cell info is captured for the final report.
                            if (videoMetric.videoTimeToStart() == 0) {
                                long timeToStart = System.currentTimeMillis() - loadStartTime;
                                videoMetric.videoTimeToStart(timeToStart);
                                cellInfos = TelephonyHelper.getInstance().getCellInfo(context);
                            }
                            // A configured score of 10 and a time to start of 2500 ms give (10 -
                            // 2.5) / 1 = 7.5; a rebuffering time above the threshold halves it to
                            // 3.75, and without a threshold the divisor is the report's
                            // rebuffering count plus one.
                            if (videoMetric.videoTimeToStart() > 0) {
                                int divisorForRebuffering = 1;
                                if (settings.videoBufferingThreshold != null) {
                                    if (videoMetric.videoRebufferingTime > settings.videoBufferingThreshold) divisorForRebuffering = 2;
                                    double configuredScore = settings.connectionTestVideoScore();
                                    double timeToStartMs = videoMetric.videoTimeToStart;
                                    accessScore = (configuredScore - timeToStartMs / 1000) / divisorForRebuffering;
                                } else {
                                    double configuredScore = settings.connectionTestVideoScore();
                                    double timeToStartMs = videoMetric.videoTimeToStart;
                                    accessScore = (configuredScore - timeToStartMs / 1000) / (videoMetric.videoRebufferingCount() + 1);
                                }
                            }
                            // Negative results are stored as 0, so a 12 s start against a score of
                            // 10 gives 0.
                            videoLoadScore.score(accessScore > 0 ? accessScore : 0);
                    }
                    // Every state, including ones the switch ignores, becomes the previous state
                    // for the next transition.
                    playerState = state;
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            @Override
            public void onPlaybackQualityChange(@NonNull PlayerConstants.PlaybackQuality playbackQuality) {
                try {
                    player.setVolume(0);

                    // Each quality report updates the stored quality and closes the running timing
                    // interval through updateQualityTime.
                    quality = playbackQuality;
                    updateQualityTime();
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            @Override
            public void onPlaybackRateChange(@NonNull PlayerConstants.PlaybackRate playbackRate) {
                try {
                    player.setVolume(0);
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            @Override public void onError(@NonNull PlayerConstants.PlayerError playerError) {
                try {
                    if (streamFailureFuture != null) {
                        // cancel(false) lets a timer already running finish, unlike the
                        // cancel(true) calls elsewhere.
                        streamFailureFuture.cancel(false);
                        streamFailureFuture = null;
                    }
                    if (readyTimeoutFuture != null) {
                        readyTimeoutFuture.cancel(false);
                        readyTimeoutFuture = null;
                    }
                    try {
                        if (playerListener != null) player.removeListener(playerListener);
                        if (player != null) {
                            player.setVolume(0);
                            player.stopVideo();
                            Handler release = new Handler(Looper.getMainLooper());
                            release.post(() -> {
                                playerView.release();
                            });
                        }
                    } catch (OutOfMemoryError | Exception ignore) {}
                    if (videoMetric == null) return;
                    // hasPlayed is cleared by BUFFERING and PAUSED, so an error arriving in those
                    // states is recorded as a failure to start rather than an in-stream failure.
                    if (hasPlayed) {
                        videoMetric.inStreamFailure(true);
                    } else {
                        videoMetric.isVideoFailsToStart(true);
                    }
                    setRebufferingMetrics(videoMetric);
                    finishMeasurement(videoMetric);
                    videoMetric = null;
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            // The interface requires these callbacks; they record nothing.
            @Override
            public void onCurrentSecond(float v) {}

            @Override
            public void onApiChange() {}

            @Override
            public void onVideoLoadedFraction(float v) {}

            @Override
            public void onVideoId(@NonNull String s) {}

            // Runs only with a known quality while playing; it adds the milliseconds since
            // qualityTickTime to the counter for the current quality, so MEDIUM from 1000 to 4000
            // ms adds 3000 ms to the 360p time.
            public final void updateQualityTime() {
                try {
                    if (quality != null && hasPlayed) {
                        long newTime = System.currentTimeMillis();
                        long tickInterval = newTime - qualityTickTime;
                        if (quality == PlayerConstants.PlaybackQuality.UNKNOWN) {
                            unknownQualityTime += tickInterval;
                            videoMetric.videoQualityTimeUnknown += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.DEFAULT) {
                            defaultQualityTime += tickInterval;
                            videoMetric.videoQualityTimeDefault += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.TINY) {
                            tinyQualityTime += tickInterval;
                            videoMetric.videoQualityTime144p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.SMALL) {
                            smallQualityTime += tickInterval;
                            videoMetric.videoQualityTime240p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.MEDIUM) {
                            mediumQualityTime += tickInterval;
                            videoMetric.videoQualityTime360p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.LARGE) {
                            largeQualityTime += tickInterval;
                            videoMetric.videoQualityTime480p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.HD720) {
                            hd720QualityTime += tickInterval;
                            videoMetric.videoQualityTime720p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.HD1080) {
                            hd1080QualityTime += tickInterval;
                            videoMetric.videoQualityTime1080p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.HD1440) {
                            hd1440QualityTime += tickInterval;
                            videoMetric.videoQualityTime1440p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.HD2160) {
                            hd2160QualityTime += tickInterval;
                            videoMetric.videoQualityTime2160p += tickInterval;
                        } else if (quality == PlayerConstants.PlaybackQuality.HIGH_RES) {
                            highResQualityTime += tickInterval;
                            videoMetric.videoQualityTimeHighRes += tickInterval;
                        }

                        // Moving the tick forward keeps the same span from being counted twice.
                        qualityTickTime = newTime;
                    }
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            // Copies the listener's running totals into the report just before it is finished.
            public final void setRebufferingMetrics(VideoMetric videoMetric) {
                try {
                    videoMetric.videoRebufferingCount(rebufferingCount);
                    videoMetric.videoRebufferingTime(rebufferingTime);
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            // Cancels both timers so neither reports again, records the end-of-run network fields,
            // then hands the report to collectDeviceInfo with a scoring callback.
            public final void finishMeasurement(VideoMetric videoMetric) {
                try {
                    if (readyTimeoutFuture != null) {
                        readyTimeoutFuture.cancel(true);
                        readyTimeoutFuture = null;
                    }
                    if (streamFailureFuture != null) {
                        streamFailureFuture.cancel(true);
                        streamFailureFuture = null;
                    }
                    accessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
                    videoMetric.accessTechEnd(accessTechnology.toString());
                    videoMetric.accessTechNumChanges(accessTechChanges);
                    videoMetric.bytesSent(TrafficStats.getTotalTxBytes() - bytesSentStart);
                    videoMetric.bytesReceived(TrafficStats.getTotalRxBytes() - bytesReceivedStart);
                    // Cells captured at the first PLAYING are passed on when present; otherwise
                    // the plain variant is used.
                    if (cellInfos == null || cellInfos.isEmpty()) {
                        collectDeviceInfo(context, videoMetric, () -> finishScore(videoMetric));
                    } else {
                        collectDeviceInfo(context, videoMetric, cellInfos, () -> finishScoreWithCells(videoMetric));
                    }
                    // This countDown and the one in the scoring callback together release the
                    // latch's count of 2.
                    latch.countDown();
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            // Same score formula as in PLAYING, now using the final rebuffering values; with 2
            // rebuffers, no threshold, a score of 10 and a 2.5 s start, the result is 7.5 / 3 =
            // 2.5, and with no start or no settings the score is 0.
            private void finishScore(VideoMetric videoMetric) {
                double accessScore = 0.0;
                if (videoMetric.videoTimeToStart() > 0 && settings != null) {
                    int divisorForRebuffering = 1;
                    if (settings.videoBufferingThreshold != null) {
                        if (videoMetric.videoRebufferingTime > settings.videoBufferingThreshold) divisorForRebuffering = 2;
                        double configuredScore = settings.connectionTestVideoScore();
                        double timeToStartMs = videoMetric.videoTimeToStart;
                        accessScore = (configuredScore - timeToStartMs / 1000) / divisorForRebuffering;
                    } else {
                        double configuredScore = settings.connectionTestVideoScore();
                        double timeToStartMs = videoMetric.videoTimeToStart;
                        accessScore = (configuredScore - timeToStartMs / 1000) / (videoMetric.videoRebufferingCount() + 1);
                    }
                }
                videoLoadScore.score(accessScore > 0 ? accessScore : 0);
                videoLoadScore.timestamp(System.currentTimeMillis());
                // Location is added only when the tracker has one.
                Location location = TrackingHelper.getInstance().getLocation();
                if (location != null) {
                    videoLoadScore.latitude(location.getLatitude());
                    videoLoadScore.longitude(location.getLongitude());
                }
                success = true;
                try {
                    if (DatabaseClient.getAppDatabase() != null) {
                    // The database is checked when the insert is scheduled, and the insert itself
                    // runs on a pool thread.
                    ThreadPoolProvider.getInstance().addCallable(this::insertScore);
                    }
                } catch (OutOfMemoryError | Exception ignore) {}
                try {
                    latch.countDown();
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            // Returns null only because a Callable must return a value.
            private String insertScore() throws Exception {
                try {
                    DatabaseClient.getAppDatabase().videoScoreDao().insert(videoLoadScore);
                } catch (OutOfMemoryError | Exception ignore) {}
                return null;
            }

            // Scores exactly as finishScore does; it differs in scheduling insertScoreIfDbReady,
            // which checks the database when it runs.
            private void finishScoreWithCells(VideoMetric videoMetric) {
                double accessScore = 0.0;

                if (videoMetric.videoTimeToStart() > 0 && settings != null) {
                    int divisorForRebuffering = 1;
                    if (settings.videoBufferingThreshold != null) {
                        if (videoMetric.videoRebufferingTime > settings.videoBufferingThreshold)
                            divisorForRebuffering = 2;
                        double configuredScore = settings.connectionTestVideoScore();
                        double timeToStartMs = videoMetric.videoTimeToStart;
                        accessScore = (configuredScore - timeToStartMs / 1000) / divisorForRebuffering;
                    } else {
                        double configuredScore = settings.connectionTestVideoScore();
                        double timeToStartMs = videoMetric.videoTimeToStart;
                        accessScore = (configuredScore - timeToStartMs / 1000) / (videoMetric.videoRebufferingCount() + 1);
                    }
                }
                videoLoadScore.score(accessScore > 0 ? accessScore : 0);
                videoLoadScore.timestamp(System.currentTimeMillis());
                Location location = TrackingHelper.getInstance().getLocation();
                if (location != null) {
                    videoLoadScore.latitude(location.getLatitude());
                    videoLoadScore.longitude(location.getLongitude());
                }
                success = true;
                try {
                    ThreadPoolProvider.getInstance().addCallable(this::insertScoreIfDbReady);
                } catch (OutOfMemoryError | Exception ignore) {}
                try {
                    latch.countDown();
                } catch (OutOfMemoryError | Exception ignore) {}
            }

            // Checking the database inside the task skips the insert if no database exists when
            // the pool thread runs it.
            private String insertScoreIfDbReady() throws Exception {
                try {
                    if (DatabaseClient.getAppDatabase() != null) {
                        DatabaseClient.getAppDatabase().videoScoreDao().insert(videoLoadScore);
                    }
                } catch (OutOfMemoryError | Exception ignore) {}
                return null;
            }
        };

        youTubePlayer.addListener(playerListener);
    }

    /**
     * Runs on abortExecutor's thread when the player never became ready within
     * startTimeoutSeconds.
     */
    private void finishFailedMeasurement(Context context) {
        try {
            if (playerListener != null) player.removeListener(playerListener);
            if (player != null) {
                player.setVolume(0);
                player.stopVideo();
                Handler release = new Handler(Looper.getMainLooper());
                release.post(() -> {releasePlayerViewAfterFailure();});
            }
        } catch (OutOfMemoryError | Exception ignore) {}
        // Nothing is reported if another path already finished.
        if (videoMetric == null) return;
        videoMetric.isVideoFailsToStart(true);
        // All playback fields are zeroed so the report carries only the failure flag and network
        // data.
        videoMetric.videoQualityTime144p(0L);
        videoMetric.videoQualityTime240p(0L);
        videoMetric.videoQualityTime360p(0L);
        videoMetric.videoQualityTime480p(0L);
        videoMetric.videoQualityTime720p(0L);
        videoMetric.videoQualityTime1080p(0L);
        videoMetric.videoQualityTime1440p(0L);
        videoMetric.videoQualityTime2160p(0L);
        videoMetric.videoQualityTimeHighRes(0L);
        videoMetric.videoQualityTimeDefault(0L);
        videoMetric.videoQualityTimeUnknown(0L);
        videoMetric.videoRebufferingCount(0);
        videoMetric.videoRebufferingTime(0L);
        videoMetric.videoInitialBufferingTime(0L);
        videoMetric.videoTimeToStart(0L);

        // The same end-of-run network fields as finishMeasurement: technology at the end, the
        // change count and byte deltas from the baselines.
        accessTechnology = TrackingHelper.getInstance().getAccessTechnology(context);
        videoMetric.accessTechEnd(accessTechnology.toString());
        videoMetric.accessTechNumChanges(accessTechChanges);
        videoMetric.bytesSent(TrafficStats.getTotalTxBytes() - bytesSentStart);
        videoMetric.bytesReceived(TrafficStats.getTotalRxBytes() - bytesReceivedStart);

        // The device-info callback schedules saving a zero score on a pool thread.
        collectDeviceInfo(context, videoMetric, this::saveFailedScoreInBackground);
        // Clearing the report stops the listener and timers from reporting this run again.
        videoMetric = null;
        try {
            // This countDown and the one in saveFailedScore together release the latch's count of
            // 2.
            latch.countDown();
        } catch (OutOfMemoryError | Exception ignore) {}
    }

    private void saveFailedScoreInBackground() {
        try { ThreadPoolProvider.getInstance().addCallable(this::saveFailedScore); } catch (OutOfMemoryError | Exception ignore) {}
    }

    /**
     * Stores a score of 0 with a timestamp and no location, then counts the latch down.
     */
    private String saveFailedScore() throws Exception {
        try {
            videoLoadScore.score(0);
            videoLoadScore.timestamp(System.currentTimeMillis());
            if (DatabaseClient.getAppDatabase() != null) {
                DatabaseClient.getAppDatabase().videoScoreDao().insert(videoLoadScore);
            }
        } catch (OutOfMemoryError | Exception ignore) {}
        try {
            latch.countDown();
        } catch (OutOfMemoryError | Exception ignore) {}
        return null;
    }

    /**
     * Both helpers run from main-looper posts, where view release belongs.
     */
    private void releasePlayerViewOnStop() { playerView.release(); }
    private void releasePlayerViewAfterFailure() { playerView.release(); }
}
