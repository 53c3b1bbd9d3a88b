package com.obrazo.sdk.youtube.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.obrazo.sdk.youtube.player.listeners.YouTubePlayerInitListener;

/**
 * View that plays a YouTube video in a WebView ({@link WebViewYouTubePlayer}) filling it.
 */
public class YouTubePlayerView extends FrameLayout {

    public final WebViewYouTubePlayer youTubePlayer;
    public boolean isFullScreen;
    private BroadcastReceiver networkReceiver;

    public YouTubePlayerView(@NonNull Context context) {
        super(context);
        youTubePlayer = new WebViewYouTubePlayer(context);
        addView(youTubePlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the player page; initListener gets the player at once. With handleNetworkEvents, a
     * video stopped by an error while the connection was lost is resumed when it comes back.
     * Main thread only.
     */
    public void initialize(@NonNull YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        if (handleNetworkEvents && networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isConnected(context)) {
                        youTubePlayer.resumeAfterNetworkLoss();
                    }
                }
            };
            getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        youTubePlayer.initialize(initListener);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Makes the view fill its parent.
     */
    public void enterFullScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(params);
        isFullScreen = true;
    }

    /**
     * Stops listening to the network and destroys the player. Main thread only.
     */
    public void release() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        removeView(youTubePlayer);
        youTubePlayer.destroyPlayer();
    }

    /**
     * The object the page reports events to.
     */
    public YouTubePlayerBridge getBridge() {
        return youTubePlayer.bridge;
    }
}
