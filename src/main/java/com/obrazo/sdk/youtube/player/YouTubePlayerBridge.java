/*
 * Turns the player page's string callbacks into typed listener events. Each send method parses its
 * argument with PlayerConstants or parseFloat. sendStateChange, sendError and sendVideoCurrentTime
 * first update the player's resume state on the calling thread, so a later resumeAfterNetworkLoss
 * sees it even when no listener is added. Then dispatch queues the listener calls.
 */
package com.obrazo.sdk.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.obrazo.sdk.youtube.player.listeners.YouTubePlayerListener;

/**
 * The object the player page calls (registered in the WebView as {@link #NAME}). The page calls it
 * on the WebView's JavaScript thread; each event is posted to the main thread and passed to every
 * listener of the player.
 */
public class YouTubePlayerBridge {

    public static final String NAME = "YouTubePlayerBridge";

    /**
     * One listener call.
     */
    private interface Event {
        void deliver(YouTubePlayerListener listener);
    }

    public final WebViewYouTubePlayer player;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerBridge(WebViewYouTubePlayer player) {
        this.player = player;
    }

    @JavascriptInterface
    public void sendReady() {
        dispatch(YouTubePlayerListener::onReady);
    }

    /**
     * @param state a state name ("PLAYING") or the IFrame API's code ("1")
     */
    @JavascriptInterface
    public void sendStateChange(String state) {
        // String.valueOf turns a null from the page into "null", so parse never gets null; "null"
        // matches no code or name and yields UNKNOWN.
        PlayerConstants.PlayerState playerState = PlayerConstants.PlayerState.parse(String.valueOf(state));
        // A PLAYING state clears the player's interrupted flag, so a video that recovered on its
        // own is not reloaded later.
        player.onStateChange(playerState);
        dispatch(listener -> listener.onStateChange(playerState));
    }

    @JavascriptInterface
    public void sendPlaybackQualityChange(String quality) {
        PlayerConstants.PlaybackQuality playbackQuality = PlayerConstants.PlaybackQuality.parse(String.valueOf(quality));
        dispatch(listener -> listener.onPlaybackQualityChange(playbackQuality));
    }

    @JavascriptInterface
    public void sendPlaybackRateChange(String rate) {
        // For example "1.5" parses to 1.5f and matches RATE_1_5, "3" parses but matches no rate
        // and gives UNKNOWN, and "RATE_2" fails to parse and is then matched by name.
        PlayerConstants.PlaybackRate playbackRate = PlayerConstants.PlaybackRate.parse(String.valueOf(rate));
        dispatch(listener -> listener.onPlaybackRateChange(playbackRate));
    }

    @JavascriptInterface
    public void sendError(String error) {
        PlayerConstants.PlayerError playerError = PlayerConstants.PlayerError.parse(String.valueOf(error));
        // Every error, UNKNOWN included, marks the video as interrupted.
        player.onError();
        dispatch(listener -> listener.onError(playerError));
    }

    @JavascriptInterface
    public void sendApiChange() {
        dispatch(YouTubePlayerListener::onApiChange);
    }

    /**
     * @param seconds video length in seconds
     */
    @JavascriptInterface
    public void sendVideoDuration(String seconds) {
        Float duration = parseFloat(seconds);
        if (duration != null) {
            dispatch(listener -> listener.onVideoDuration(duration));
        }
    }

    /**
     * @param seconds playback position in seconds
     */
    @JavascriptInterface
    public void sendVideoCurrentTime(String seconds) {
        Float currentSecond = parseFloat(seconds);
        if (currentSecond != null) {
            // Stored so a resume reloads the video from here, for example "42.5" resumes at 42.5f.
            player.onCurrentSecond(currentSecond);
            dispatch(listener -> listener.onCurrentSecond(currentSecond));
        }
    }

    @JavascriptInterface
    public void sendVideoLoadedFraction(String fraction) {
        Float loadedFraction = parseFloat(fraction);
        if (loadedFraction != null) {
            dispatch(listener -> listener.onVideoLoadedFraction(loadedFraction));
        }
    }

    @JavascriptInterface
    public void sendVideoId(String videoId) {
        // A null id is dropped rather than passed to the @NonNull onVideoId.
        if (videoId != null) {
            dispatch(listener -> listener.onVideoId(videoId));
        }
    }

    /**
     * Gives null for null or non-numeric text, which makes the callers drop the event instead of
     * reporting a value.
     */
    private static Float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private void dispatch(Event event) {
        mainHandler.post(() -> {
            // The set is read when the task runs, so listeners removed before then, or cleared by
            // destroyPlayer, are not called.
            for (YouTubePlayerListener listener : player.getListeners()) {
                event.deliver(listener);
            }
        });
    }
}
