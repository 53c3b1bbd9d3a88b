package com.obrazo.sdk.youtube.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.obrazo.sdk.youtube.player.listeners.YouTubePlayerInitListener;
import com.obrazo.sdk.youtube.player.listeners.YouTubePlayerListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The WebView that shows the player page (assets/youtube_player.html). Commands become calls of
 * the page's functions; the page reports events through {@link #bridge}.
 */
public class WebViewYouTubePlayer extends WebView implements YouTubePlayer {

    public static final String PAGE_ASSET = "youtube_player.html";
    /**
     * The page is given YouTube's origin, which the embedded player expects of its host page.
     */
    public static final String PAGE_BASE_URL = "https://www.youtube.com";

    public final YouTubePlayerBridge bridge = new YouTubePlayerBridge(this);

    private final Set<YouTubePlayerListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    /**
     * What the page last reported, to resume after a lost connection (see resumeAfterNetworkLoss).
     */
    private volatile String videoId;
    private volatile float currentSecond;
    private volatile boolean interrupted;

    public WebViewYouTubePlayer(Context context) {
        super(context);
    }

    /**
     * Loads the player page and hands this player to initListener at once. Main thread only.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initialize(@NonNull YouTubePlayerInitListener initListener) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // No cache, so each run measures a fresh network fetch.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebChromeClient(new WebChromeClient());
        addJavascriptInterface(bridge, YouTubePlayerBridge.NAME);
        loadDataWithBaseURL(PAGE_BASE_URL, readPage(getContext()), "text/html", "utf-8", null);
        initListener.onInitSuccess(this);
    }

    private static String readPage(Context context) {
        try (InputStream in = context.getAssets().open(PAGE_ASSET);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append('\n');
            }
            return page.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read assets/" + PAGE_ASSET, e);
        }
    }

    @Override
    public void loadVideo(@NonNull String videoId, float startSeconds) {
        this.videoId = videoId;
        this.currentSecond = startSeconds;
        this.interrupted = false;
        run("loadVideo(" + JSONObject.quote(videoId) + ", " + startSeconds + ")");
    }

    @Override
    public void play() {
        run("playVideo()");
    }

    @Override
    public void stopVideo() {
        run("stopVideo()");
    }

    @Override
    public void setVolume(int volume) {
        run("setVolume(" + volume + ")");
    }

    @Override
    public void setSize(int width, int height) {
        run("setSize(" + width + ", " + height + ")");
    }

    @Override
    public boolean addListener(@NonNull YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(@NonNull YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }

    public Collection<YouTubePlayerListener> getListeners() {
        return Collections.unmodifiableSet(listeners);
    }

    void onStateChange(PlayerConstants.PlayerState state) {
        if (state == PlayerConstants.PlayerState.PLAYING) {
            interrupted = false;
        }
    }

    void onCurrentSecond(float second) {
        currentSecond = second;
    }

    void onError() {
        interrupted = true;
    }

    /**
     * Called when the network is back: a video stopped by an error is loaded again where it was.
     */
    void resumeAfterNetworkLoss() {
        String id = videoId;
        if (interrupted && id != null) {
            loadVideo(id, currentSecond);
        }
    }

    /**
     * Drops the listeners and destroys the WebView. Main thread only.
     */
    public void destroyPlayer() {
        if (released) {
            return;
        }
        released = true;
        listeners.clear();
        removeJavascriptInterface(YouTubePlayerBridge.NAME);
        destroy();
    }

    /**
     * Runs a statement of the page on the main thread (WebView calls must be made there).
     */
    private void run(String script) {
        mainHandler.post(() -> {
            if (!released) {
                evaluateJavascript(script, null);
            }
        });
    }
}
