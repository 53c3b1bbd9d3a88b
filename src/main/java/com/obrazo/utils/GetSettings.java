/*
 * Fetches Settings from the SettingsManager singleton on a background thread and passes the result
 * to a Consumer on the main thread. The constructor starts the task itself.
 */
package com.obrazo.utils;

import android.os.AsyncTask;

import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;

public class GetSettings extends AsyncTask<Void, Settings, Settings> {

    public Consumer consumer;

    public GetSettings(Consumer consumer) {
        this.consumer = consumer;
        // The consumer is assigned before execute, so onPostExecute finds it; an AsyncTask runs
        // only once, so each fetch needs a new instance.
        execute();
    }

    public interface Consumer {
        void accept(Settings settings);
    }

    @Override
    public Settings doInBackground(Void... voids) {
        return SettingsManager.getInstance().getSettings();
    }

    @Override
    public void onPostExecute(Settings settings) {
        consumer.accept(settings);
    }

}
