/*
 * Keeps one Preferences object in memory that mirrors a single database row, and hands it out
 * through one shared instance. The row is loaded or created when the instance is built, or later
 * by getPreferences. Getters read the in-memory object and return 0, false, null or "" when no row
 * is loaded. Some call-state flags, the client key and the mobile client id have in-memory fields
 * that answer before the row. Setters change the shared object and then reinsert the whole row,
 * either at once on the calling thread or by queuing a persist method on ThreadPoolProvider.
 */
package com.obrazo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.Preferences;
import com.obrazo.sdk.database.dao.PreferencesDAO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences storing class.
 */
public class PreferencesManager {

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance. It is
     * public because the constructor reads it to refuse a second instance.
     */
    public static volatile PreferencesManager instance;

    /**
     * The in-memory row. It stays null when there is no database or construction failed. Every
     * setter changes this one object and persists it as a whole.
     */
    public Preferences preferences;
    /**
     * Null when there is no database. Setters still change the in-memory row in that case but skip
     * persistence.
     */
    public PreferencesDAO preferencesDao;
    /**
     * A null override means unset. A non-null value wins over the row and holds even when no row
     * is loaded. setCallStatus sets this field and the next two.
     */
    public Boolean ringingOverride;
    public Boolean onCallOverride;
    public Boolean callEndedOverride;
    /**
     * Set by putIsMeasurementsStopped before its null check on the row.
     */
    public Boolean measurementsStoppedOverride;
    /**
     * An in-memory counter only; this class never writes it to the row.
     */
    public int foregroundStarts = 0;
    /**
     * Checked first by getClientKey. putClientKey and setInitialData fill it even when there is no
     * row.
     */
    public String clientKeyCache;
    /**
     * Checked first by getMobileClientId. When a stored value exists in SharedPreferences, it is
     * replaced by that value.
     */
    public String mobileClientIdCache;

    /**
     * The singleton getter method to ensure that only one instance of this class is used.
     *
     * @return The single instance of this class
     */
    public static PreferencesManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops a second
        // thread that also saw null from building another instance.
        if (instance == null) {
            synchronized (PreferencesManager.class) {
                if (instance == null) {
                    instance = new PreferencesManager();
                }
            }
        }

        return instance;
    }

    /**
     * Loads the stored preferences, or creates and stores new ones.
     * Fails if an instance already exists.
     */
    public PreferencesManager() {
        //Only one instance may exist.
        if (instance != null) {
            // A direct new after the instance exists lands here. During getInstance the field is
            // still null, so the first construction passes.
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        } else {
            try {
                // With no database both fields stay null, and getPreferences can try again later.
                if (DatabaseClient.getAppDatabase() == null) return;
                preferencesDao = DatabaseClient.getAppDatabase().prefDao();
                List<Preferences> preferenceList = preferencesDao.getPreferences();
                // Only exactly one stored row is trusted. Zero rows, or duplicates such as two
                // rows, are wiped and replaced by a single default row.
                if (preferenceList.size() == 1) {
                    preferences = preferenceList.get(0);
                } else {
                    preferences = new Preferences();
                    // New rows start with background measurement enabled.
                    preferences.isBackgroundMeasurementEnabled = true;
                    preferencesDao.deleteAll();
                    preferencesDao.insert(preferences);
                }
            } catch (OutOfMemoryError | Exception e) {
                return;
            }
        }
    }

    /**
     * Resets only the in-memory row to defaults. The stored row is overwritten only when a later
     * setter persists this object.
     */
    public void clear() {
        preferences = new Preferences();
        preferences.isBackgroundMeasurementEnabled = true;
    }

    /**
     * Parses the stored ranks JSON, takes the "ranks" object, reads the entry for the upper-cased
     * country code as text and wraps it back under "ranks". For example, code "de" with
     * {"ranks":{"DE":{"a":1}}} gives {"ranks":{"a":1}}. A bad parse or a missing key gives null.
     */
    public @Nullable String getCachedRanksByCountry(String countryCode) {
        String ranksJson = getRanksJson();
        if (ranksJson == null) {
            return null;
        }
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(ranksJson);
        } catch (JSONException e) {
            return null;
        }

        try {
            JSONObject rankObject = jsonObject.getJSONObject("ranks");
            // Locale.ROOT keeps the upper-casing independent of the device locale. A null
            // countryCode throws NullPointerException, which the second catch turns into null.
            String wrappedInRanks = "{\"ranks\":" + rankObject.getString(countryCode.toUpperCase(Locale.ROOT)) + "}";
            return wrappedInRanks;
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Like the other plain getters, it returns the type's zero when no row is loaded. Callers
     * therefore get the same value for "no row" as for an unset field.
     */
    public long getCallStartTime() {
        if(preferences == null) {
            return 0;
        }
        return preferences.callStartTime;
    }

    /**
     * Decodes the JSON text written by putCdnDownloadAccessTechs with Gson into a Map. For
     * example, {"LTE":3} becomes LTE→3.
     */
    public Map<String, Integer> getCdnDownloadAccessTechs() {
        if(preferences == null || preferences.cdnDownloadAccessTechs == null) {
            return null;
        }

        return new Gson().fromJson(preferences.cdnDownloadAccessTechs,
                new TypeToken<Map<String, Integer>>() {
                }.getType());
    }

    public String getCellInfoDebug() {
        if(preferences == null) {
            return null;
        }

        return preferences.cellInfoDebug;
    }

    public long getCellularReceivedUsage() {
        if(preferences == null) {
            return 0;
        }

        return preferences.cellularReceivedUsage;
    }

    public long getCellularSentUsage() {
        if(preferences == null) {
            return 0;
        }

        return preferences.cellularSentUsage;
    }

    /**
     * The cache comes first, so a key set while no row was loaded is still returned.
     */
    public String getClientKey() {
        if (clientKeyCache != null) {
            return clientKeyCache;
        }

        if(preferences == null) {
            return null;
        }

        return preferences.clientKey;
    }

    public String getCodename() {
        if(preferences == null) {
            return null;
        }

        return preferences.codename;
    }

    public String getCountriesJson() {
        if(preferences == null) {
            return null;
        }

        return preferences.countriesJson;
    }

    public long getCurrentRefreshCache() {
        if(preferences == null) {
            return 0;
        }

        return preferences.currentRefreshCache;
    }

    public long getDataUsageMeasurementTimestamp() {
        if(preferences == null) {
            return 0;
        }

        return preferences.dataUsageMeasurementTimestamp;
    }

    public Map<String, Integer> getFileTransferAccessTechs() {
        if(preferences == null || preferences.fileTransferAccessTechs == null) {
            return null;
        }

        return new Gson().fromJson(preferences.fileTransferAccessTechs,
                new TypeToken<Map<String, Integer>>() {
                }.getType());
    }

    public long getFileTransferTimeout() {
        if(preferences == null) {
            return 0;
        }

        return preferences.fileTransferTimeout;
    }

    /**
     * Returns false without a row, although new rows default to true.
     */
    public boolean getIsBackgroundMeasurementEnabled() {
        if(preferences == null) {
            return false;
        }

        return preferences.isBackgroundMeasurementEnabled;
    }

    public boolean getIsCallEnded() {
        // The override is consulted before the null check, so it holds without a row. The same
        // holds for getIsOnCall and getIsRinging.
        if (callEndedOverride != null) return callEndedOverride;
        if(preferences == null) {
            return false;
        }

        return preferences.isCallEnded;
    }

    public boolean getIsMeasurementsStopped() {
        if (measurementsStoppedOverride != null) return measurementsStoppedOverride;
        if(preferences == null) {
            return false;
        }

        return preferences.isMeasurementsStopped;
    }

    public boolean getIsOnCall() {
        if (onCallOverride != null) return onCallOverride;
        if(preferences == null) {
            return false;
        }

        return preferences.isOnCall;
    }

    public boolean getIsRinging() {
        if (ringingOverride != null) return ringingOverride;
        if(preferences == null) {
            return false;
        }

        return preferences.isRinging;
    }

    public String getLocationDebug() {
        if(preferences == null) {
            return null;
        }

        return preferences.locationDebug;
    }

    /**
     * Returns an empty string rather than null when there is no row; getToken does the same.
     */
    public String getManufacturer() {
        if(preferences == null) {
            return "";
        }

        return preferences.manufacturer;
    }

    public String getMarketName() {
        if(preferences == null) {
            return null;
        }

        return preferences.marketName;
    }

    /**
     * Order of lookup: the memory cache, then the row. If the row or its id is missing, the
     * "mobileClientId" entry in the default SharedPreferences is tried. A value found there is
     * copied back into the row when a row exists.
     */
    public String getMobileClientId(Context context) {
        try {
            if (mobileClientIdCache != null) {
                return mobileClientIdCache;
            }

            if(preferences == null || preferences.mobileClientId == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs.contains("mobileClientId")) {
                    String mobileClientIdPrefs = prefs.getString("mobileClientId", null);
                    if(mobileClientIdPrefs != null) {
                        if(preferences != null) {
                            // putMobileClientId finds the same SharedPreferences entry, so it
                            // stores that value in the cache and the row and then inserts the row.
                            putMobileClientId(mobileClientIdPrefs, context);
                        }
                        return mobileClientIdPrefs;
                    }
                }
            }

            // This is reached with a null row when SharedPreferences had no id. The resulting
            // NullPointerException is caught below and null is returned.
            return preferences.mobileClientId;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    public long getOnLoadRefreshCache() {
        if(preferences == null) {
            return 0;
        }

        return preferences.onLoadRefreshCache;
    }

    /**
     * Loads the row lazily. It gets the DAO if it was missing and uses the stored row only if
     * there is exactly one. Otherwise it builds a default row and stores it through
     * setPreferences; unlike the constructor, this does not delete other rows.
     */
    public Preferences getPreferences() {
        try {
            if (preferences != null) return preferences;

            if(preferencesDao == null && DatabaseClient.getAppDatabase() != null) {
                preferencesDao = DatabaseClient.getAppDatabase().prefDao();
            }

            if (preferencesDao != null) {
                List<Preferences> preferenceList = preferencesDao.getPreferences();
                if (preferenceList.size() == 1) {
                    preferences = preferenceList.get(0);
                    return preferences;
                }
            }

            preferences = new Preferences();
            preferences.isBackgroundMeasurementEnabled = true;

            setPreferences(preferences);
            return preferences;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    public long getRanksTimestamp() {
        if(preferences == null) {
            return 0;
        }

        return preferences.ranksTimestamp;
    }

    public String getToken() {
        if(preferences == null) {
            return "";
        }

        return preferences.token;
    }

    public long getWiFiReceivedUsage() {
        if(preferences == null) {
            return 0;
        }

        return preferences.wiFiReceivedUsage;
    }

    public long getWiFiSentUsage() {
        if(preferences == null) {
            return 0;
        }

        return preferences.wiFiSentUsage;
    }

    /**
     * Sets the three device fields together and inserts synchronously on the calling thread.
     * Unlike putCodename and the others, it does not skip null or empty values.
     */
    public void initDevice(String marketName, String manufacturerValue, String codenameValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.manufacturer = manufacturerValue;
            preferences.codename = codenameValue;
            preferences.marketName = marketName;

            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {}
    }

    public final String getRanksJson() {
        if(preferences == null) {
            return null;
        }

        return preferences.ranksJson;
    }

    /**
     * Unlike most setters there is no null check here. A missing row raises NullPointerException,
     * which the catch discards.
     */
    public void putCallStartTime(long time) {
        try {
            preferences.callStartTime(time);

            if (preferencesDao == null) return;
            // The queued callable runs later on a pool thread and inserts whatever the shared
            // object holds at that moment. Several quick puts may therefore each write the latest
            // combined state.
            ThreadPoolProvider.getInstance().addCallable(this::persistCallStartTime);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Encodes the map to JSON text with an explicit Map<String, Integer> type, so
     * getCdnDownloadAccessTechs can decode it back.
     */
    public void putCdnDownloadAccessTechs(Map<String, Integer> cdnDownloadAccessTechs) {
        try {
            String jsonCdnDownloadAccessTechs = new Gson().toJson(cdnDownloadAccessTechs,
                    new TypeToken<Map<String, Integer>>() {
                    }.getType());

            preferences.cdnDownloadAccessTechs(jsonCdnDownloadAccessTechs);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistCdnDownloadAccessTechs);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putCellInfoDebug(String cellInfoDebugValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.cellInfoDebug(cellInfoDebugValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistCellInfoDebug);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * The cache is set first, so getClientKey returns the new key even when the row is null and
     * the next line throws. The insert runs synchronously.
     */
    public void putClientKey(String clientKeyValue) {
        try {
            clientKeyCache = clientKeyValue;
            preferences.clientKey(clientKeyValue);
            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * Null or empty codenames are ignored, so a known value is never blanked. putManufacturer and
     * putMarketName do the same.
     */
    public void putCodename(String codenameValue) {
        try {
            if(codenameValue == null || codenameValue.isEmpty()) {
                return;
            }

            if(preferences == null) {
                return;
            }

            preferences.codename(codenameValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistCodename);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putCountriesJson(String countriesJsonValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.countriesJson(countriesJsonValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistCountriesJson);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putCurrentRefreshCache(long unixtimeValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.currentRefreshCache(unixtimeValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistCurrentRefreshCache);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * All five usage fields are updated together and written in one synchronous insert. This keeps
     * the stored counters and their timestamp consistent with each other.
     */
    public void putDataUsage(long wifiSent,
                             long wifiReceived,
                             long totalCellularDataSent,
                             long totalCellularDataReceived,
                             long unixtimeValue) {

        try {
            if(preferences == null) {
                return;
            }

            preferences.wiFiSentUsage(wifiSent);
            preferences.wiFiReceivedUsage(wifiReceived);
            preferences.cellularSentUsage(totalCellularDataSent);
            preferences.cellularReceivedUsage(totalCellularDataReceived);
            preferences.dataUsageMeasurementTimestamp(unixtimeValue);

            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putFileTransferAccessTechs(Map<String, Integer> fileTransferAccessTechs) {
        try {
            String jsonDownloadAccessTechs = new Gson().toJson(fileTransferAccessTechs,
                    new TypeToken<Map<String, Integer>>() {
                    }.getType());

            preferences.fileTransferAccessTechs(jsonDownloadAccessTechs);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistFileTransferAccessTechs);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putFileTransferTimeout(long fileTransferTimeoutValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.fileTransferTimeout(fileTransferTimeoutValue);
            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putIsBackgroundMeasurementEnabled(boolean isEnabled) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.isBackgroundMeasurementEnabled(isEnabled);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistIsBackgroundMeasurementEnabled);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * The override is set before the null check, so getIsMeasurementsStopped reflects it even
     * without a row.
     */
    public void putIsMeasurementsStopped(boolean isStopped) {
        try {
            measurementsStoppedOverride = isStopped;

            if(preferences == null) {
                return;
            }

            preferences.isMeasurementsStopped(isStopped);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistIsMeasurementsStopped);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putLocationDebug(String locationDebugValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.locationDebug(locationDebugValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistLocationDebug);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putManufacturer(String manufacturerValue) {
        try {
            if(manufacturerValue == null || manufacturerValue.isEmpty()) {
                return;
            }

            // There is no null check on the row. A missing row throws, and the catch discards the
            // exception.
            preferences.manufacturer(manufacturerValue);

            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putMarketName(String marketNameValue) {
        try {
            if(marketNameValue == null || marketNameValue.isEmpty()) {
                return;
            }

            preferences.marketName(marketNameValue);

            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * The SharedPreferences value wins over the argument. With "a" stored, a call with "b" leaves
     * the cache and the row at "a". With nothing stored, "b" is saved with apply(), which writes
     * asynchronously, and put into the row. If there is no row, the cache keeps the argument and
     * nothing else changes.
     */
    public void putMobileClientId(String mobileClientId, Context context) {
        try {
            mobileClientIdCache = mobileClientId;
            String mobileClientIdPrefs = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if(preferences == null) {
                return;
            }

            if (prefs.contains("mobileClientId")) {
                mobileClientIdPrefs = prefs.getString("mobileClientId", null);
                if(mobileClientIdPrefs != null) {
                    mobileClientIdCache = mobileClientIdPrefs;
                    preferences.mobileClientId(mobileClientIdPrefs);
                }
            } else {
                prefs.edit().putString("mobileClientId", mobileClientId).apply();
                preferences.mobileClientId(mobileClientId);
            }

            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putOnLoadRefreshCache(long unixtimeValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.onLoadRefreshCache(unixtimeValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistOnLoadRefreshCache);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putRanksJson(String ranksJsonValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.ranksJson(ranksJsonValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistRanksJson);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putRanksTimestamp(long ranksTimestampValue) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.ranksTimestamp(ranksTimestampValue);

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistRanksTimestamp);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    public void putToken(String token) {
        try {
            if(preferences == null) {
                return;
            }

            preferences.token(token);
            if (preferencesDao == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * The overrides are set before the null check, so the call-state getters answer from them even
     * without a row.
     */
    public void setCallStatus(boolean isRinging, boolean isOnCall, boolean isCallEnded) {
        try {
            ringingOverride = isRinging;
            onCallOverride = isOnCall;
            callEndedOverride = isCallEnded;

            if(preferences == null) {
                return;
            }

            preferences.isRinging = isRinging;
            preferences.isOnCall = isOnCall;
            preferences.isCallEnded = isCallEnded;

            if (preferencesDao == null) return;
            ThreadPoolProvider.getInstance().addCallable(this::persistCallStatus);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * Combines putClientKey and putMobileClientId. Unlike those, it updates SharedPreferences and
     * both caches even when no row is loaded. The row is inserted only when both the DAO and the
     * row exist.
     */
    public void setInitialData(String mobileClientId, String clientKeyValue, Context context) {
        try {
            clientKeyCache = clientKeyValue;
            mobileClientIdCache = mobileClientId;
            if (preferences != null) preferences.clientKey(clientKeyValue);

            String mobileClientIdPrefs;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            if (pref.contains("mobileClientId")) {
                mobileClientIdPrefs = pref.getString("mobileClientId", null);
                if(mobileClientIdPrefs != null) {
                    mobileClientIdCache = mobileClientIdPrefs;
                    if (preferences != null) preferences.mobileClientId(mobileClientIdPrefs);
                }
            } else {
                pref.edit().putString("mobileClientId", mobileClientId).apply();
                if (preferences != null) preferences.mobileClientId(mobileClientId);
            }

            if (preferencesDao == null) return;
            if (preferences == null) return;
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * Takes the DAO again from DatabaseClient on every call, then inserts the given row
     * synchronously. A null argument is ignored.
     */
    public void setPreferences(Preferences preferences) {
        if (preferences == null) return;

        try {
            this.preferences = preferences;
            if (DatabaseClient.getAppDatabase() == null) return;
            preferencesDao = DatabaseClient.getAppDatabase().prefDao();
            preferencesDao.insert(preferences);
        } catch (OutOfMemoryError | Exception e) {
            return;
        }
    }

    /**
     * Each persist method reinserts the whole shared row, not just the field in its name. They
     * read preferencesDao when they run and rely on the caller's earlier null check. The null
     * String return only gives them a value-returning shape for addCallable.
     */
    private String persistRanksJson() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistRanksTimestamp() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistCallStatus() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistCallStartTime() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistCdnDownloadAccessTechs() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistCellInfoDebug() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistCodename() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistCountriesJson() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistCurrentRefreshCache() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistFileTransferAccessTechs() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistIsBackgroundMeasurementEnabled() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistIsMeasurementsStopped() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistLocationDebug() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    private String persistOnLoadRefreshCache() throws Exception {
        preferencesDao.insert(preferences);
        return null;
    }

    /**
     * The count lives only in this field and starts at 0 in each new instance.
     */
    public int getForegroundStarts() {
        return foregroundStarts;
    }

    public void incrementForegroundStarts() {
        foregroundStarts += 1;
    }
}
