package com.obrazo.sdk.youtube.player;

import androidx.annotation.NonNull;

import com.obrazo.sdk.youtube.player.listeners.YouTubePlayerListener;

/**
 * Commands to the player page. They may be called from any thread; they run in the page on the
 * main thread, and are ignored by the page until its player is ready (onReady).
 */
public interface YouTubePlayer {

    /**
     * Loads the video and starts playing it at startSeconds.
     */
    void loadVideo(@NonNull String videoId, float startSeconds);

    void play();

    void stopVideo();

    /**
     * Volume from 0 to 100.
     */
    void setVolume(int volume);

    /**
     * Size of the player in the page, in CSS pixels.
     */
    void setSize(int width, int height);

    boolean addListener(@NonNull YouTubePlayerListener listener);

    boolean removeListener(@NonNull YouTubePlayerListener listener);
}
