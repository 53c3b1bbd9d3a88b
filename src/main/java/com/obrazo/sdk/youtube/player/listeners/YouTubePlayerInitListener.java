package com.obrazo.sdk.youtube.player.listeners;

import androidx.annotation.NonNull;

import com.obrazo.sdk.youtube.player.YouTubePlayer;

/**
 * Receives the player from YouTubePlayerView.initialize, before the page can report any event,
 * so listeners added here see onReady.
 */
public interface YouTubePlayerInitListener {
    void onInitSuccess(@NonNull YouTubePlayer youTubePlayer);
}
