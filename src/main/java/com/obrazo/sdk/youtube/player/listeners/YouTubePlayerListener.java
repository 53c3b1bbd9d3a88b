package com.obrazo.sdk.youtube.player.listeners;

import androidx.annotation.NonNull;

import com.obrazo.sdk.youtube.player.PlayerConstants;

/**
 * Player events, delivered on the main thread.
 */
public interface YouTubePlayerListener {

    /**
     * The page's player is ready for commands.
     */
    void onReady();

    void onStateChange(@NonNull PlayerConstants.PlayerState state);

    void onPlaybackQualityChange(@NonNull PlayerConstants.PlaybackQuality playbackQuality);

    void onPlaybackRateChange(@NonNull PlayerConstants.PlaybackRate playbackRate);

    void onError(@NonNull PlayerConstants.PlayerError error);

    /**
     * Video length in seconds.
     */
    void onVideoDuration(float duration);

    /**
     * Playback position in seconds, reported while playing.
     */
    void onCurrentSecond(float second);

    void onApiChange();

    /**
     * Fraction (0..1) of the video the player has buffered.
     */
    void onVideoLoadedFraction(float loadedFraction);

    void onVideoId(@NonNull String videoId);
}
