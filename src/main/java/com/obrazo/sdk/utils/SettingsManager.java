/*
 * Caches the server Settings object in memory and keeps one stored copy through the settings DAO.
 * getSettings returns the cached object, or the first stored row on first use. putSettings rounds
 * periodicities, copies nested connection-test values and replaces all stored rows. clear drops
 * only the memory copy, so the next getSettings reloads from the database.
 */
package com.obrazo.sdk.utils;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.SettingsDAO;
import com.obrazo.sdk.networking.beans.response.Settings;

import java.util.List;

/**
 * Settings storing class.
 */
public class SettingsManager {

    public static volatile SettingsManager instance;

    public Settings settings;
    public SettingsDAO settingsDao;

    /**
     * The singleton getter method to ensure that only one instance of this class is used.
     *
     * @return The single instance of this class
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the settings DAO. Fails if an instance already exists.
     */
    public SettingsManager() {
        //Only one instance may exist.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        } else {
            try {
                // If getAppDatabase returns null, the call throws and the catch leaves the DAO
                // null. getSettings then returns null until putSettings sets the cache.
                settingsDao = DatabaseClient.getAppDatabase().settingsDao();
            } catch (OutOfMemoryError | Exception e) {}
        }
    }

    public Settings getSettings() {
        try {
            if (settings != null) {
                return settings;
            }
            if(settingsDao == null) {
                return null;
            }

            List<Settings> settingsList = settingsDao.getSettings();
            // Takes the first row of any number of rows; putSettings deletes before inserting, so
            // normally there is one.
            if (settingsList.size() != 0) {
                settings = settingsList.get(0);
                return settings;
            }
            return null;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    /**
     * The rounding runs outside the try, so a null periodicity throws to the caller.
     */
    public void putSettings(Settings s) {
        // Round the periodicities down to a multiple of 15.
        int pageLoadPeriodicitySteps = s.pageLoadPeriodicityMeasurement().intValue() / 15;
        int fileTransferPeriodicitySteps = s.fileTransferPeriodicityTimer().intValue() / 15;
        int videoBackgroundPeriodicitySteps = s.videoBackgroundPeriodicityMeasurement().intValue() / 15;

        // For example, 100 becomes 6 × 15 = 90, and any value from 0 to 14 becomes 0. Integer
        // division truncates toward zero, so -20 becomes -15.
        s.pageLoadPeriodicityMeasurement(pageLoadPeriodicitySteps * 15);
        s.fileTransferPeriodicityTimer(fileTransferPeriodicitySteps * 15);
        s.videoBackgroundPeriodicityMeasurement(videoBackgroundPeriodicitySteps * 15);

        try {
            // Deleting first keeps a single stored row. If the insert then fails, the store is
            // empty while the memory cache still holds s.
            settingsDao.deleteAll();
            settings = s;
            // Copies the six nested connection-test values onto the settings object's own fields
            // before it is inserted.
            if(s.connectionTestSettings() != null) {
                settings.connectionTestVideoUrl(settings.connectionTestSettings().videoUrl);
                settings.connectionTestVideoTimeout(settings.connectionTestSettings().videoTimeout);
                settings.connectionTestVideoScore(settings.connectionTestSettings().videoScore);
                settings.connectionTestPageLoadUrl(settings.connectionTestSettings().pageLoadUrl);
                settings.connectionTestPageLoadTimeout(settings.connectionTestSettings().pageLoadTimeout);
                settings.connectionTestPageLoadScore(settings.connectionTestSettings().pageLoadScore);
            }
            settingsDao.insert(settings);
        } catch (OutOfMemoryError | Exception e) {}
    }

    public void clear() {
        // The database row is kept.
        settings = null;
    }
}
