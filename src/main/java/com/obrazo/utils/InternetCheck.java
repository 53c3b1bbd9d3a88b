package com.obrazo.utils;

import android.os.AsyncTask;

import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.utils.SettingsManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * The constructor starts the task itself, so an instance runs exactly once. In the background it
 * opens a TCP connection to the measurement server (host and port of the settings URL); the
 * answer, true when the connection was made within CONNECT_TIMEOUT_MS, goes to consumer on the
 * main thread.
 */
public class InternetCheck extends AsyncTask<Void, Void, Boolean> {

    private static final int CONNECT_TIMEOUT_MS = 1500;

    public Consumer consumer;

    public InternetCheck(Consumer consumer) {
        this.consumer = consumer;
        execute();
    }

    public interface Consumer {
        void accept(Boolean internet);
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            URL url = new URL(UrlProvider.getSettingUrl(SettingsManager.getInstance().getSettings()));
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MS);
                return true;
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean internet) {
        consumer.accept(internet);
    }

}
