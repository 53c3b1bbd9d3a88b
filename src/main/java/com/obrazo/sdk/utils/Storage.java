/*
 * Keeps one row of long values (launch times, per-test timestamps and a reporting periodicity) in
 * a table reached through TimestampsDAO, and mirrors that row in one shared in-memory Timestamps
 * object. getInstance lazily builds the single Storage, whose constructor fetches the DAO from
 * DatabaseClient and seeds an empty table with a default row. Every long getter reads through
 * getTimestamps, which loads the first stored row once and then serves the cached object without
 * querying again. Every setter changes a field of that cached object and rewrites the table as
 * deleteAll followed by insert, so the table holds at most one row. clear drops both the cache and
 * the rows. Database failures, including OutOfMemoryError, are swallowed everywhere, and the
 * in-memory object is the fallback.
 */
package com.obrazo.sdk.utils;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.Timestamps;
import com.obrazo.sdk.database.dao.TimestampsDAO;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;

/**
 * Intended to exist once per process: the constructor refuses to run once instance is set, and
 * getInstance is the path that creates and publishes it.
 */
public class Storage {

    /**
     * Written only by getInstance in this class; volatile so a thread that sees it non-null also
     * sees the fully built object, which the unlocked first check in getInstance relies on. It is
     * public and not final, so other code can read or replace it directly.
     */
    public static volatile Storage instance = null;
    /**
     * Set once in the constructor and left null when DatabaseClient has no database or returns no
     * DAO; the setters and clear test it before touching the table, while getTimestamps handles
     * that case through its catch.
     */
    public TimestampsDAO timestampsDao;
    /**
     * Shared copy of the stored row used by all getters and setters; null means not loaded yet or
     * just cleared, so the next getTimestamps goes back to the DAO. Volatile so a replacement made
     * by one thread's setter or clear is visible to readers on others.
     */
    public volatile Timestamps cachedTimestamps;

    /**
     * A direct call after instance is set fails with RuntimeException before any database work;
     * the constructor does not assign instance itself, that is left to getInstance.
     */
    public Storage() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        // Any failure from here on, including OutOfMemoryError, is swallowed by the empty catch
        // below, keeping whatever fields were set before it; for example, if getAll throws after
        // the DAO was fetched, timestampsDao stays set and the cache stays null, so the first read
        // retries the query.
        try{
            // Without a database the object is still built, with timestampsDao null, and from then
            // on works from memory only.
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }

            timestampsDao = DatabaseClient.getAppDatabase().timestampsDAO();
            if (timestampsDao == null) {
                return;
            }
            List<Timestamps> timestampsList = timestampsDao.getAll();
            // CollectionUtils.isEmpty treats a null list the same as an empty one. On an empty
            // table a default row is inserted but not cached: cachedTimestamps stays null, so the
            // first getTimestamps queries again and picks up that inserted row.
            if (CollectionUtils.isEmpty(timestampsList)) {
                timestampsDao.insert(new Timestamps());
            }else{
                // Only index 0 is ever used; with two stored rows the second is never read, and
                // the next setter's deleteAll removes it.
                cachedTimestamps = timestampsList.get(0);
            }
        } catch (OutOfMemoryError | Exception e) {

        }
    }

    /**
     * Double-checked locking: the outer test skips the lock once the object exists, and the inner
     * test stops a second thread that also saw null from calling the constructor, which would
     * throw because instance is already set by then.
     */
    public static Storage getInstance() {
        if (instance == null) {
            synchronized (Storage.class) {
                if (instance == null) {
                    // Failures inside the constructor are caught there, so this assignment still
                    // happens when no database is available; the result then serves defaults from
                    // memory.
                    instance = new Storage();
                }
            }
        }
        return instance;
    }

    /**
     * Resets to an empty state. Nulling the cache first means the next getTimestamps queries the
     * now-empty table and caches a default Timestamps in memory only; no row is written back until
     * some setter runs. With no DAO only the cache is reset. If deleteAll throws, the old row
     * stays in the table and is reloaded on the next read.
     */
    public void clear(){
        try {
            cachedTimestamps = null;
            if (timestampsDao != null)
                timestampsDao.deleteAll();
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    //Getters
    public long getBackgroundLaunchTime(){
        // Each long getter below follows this pattern: read through getTimestamps and fall back to
        // a new Timestamps when that returns null, so a getter does not throw for a missing
        // database and then returns whatever default a freshly built Timestamps holds for the
        // field.
        Timestamps timestamps = getTimestamps();
        // getTimestamps rereads the volatile field when it returns, so it can give null if clear
        // runs on another thread between its load and its return; this check covers that case.
        if (timestamps == null){
            // The fallback object is local and neither cached nor stored, so the next call tries
            // getTimestamps again.
            timestamps = new Timestamps();
        }
        return timestamps.backgroundLaunchTime;
    }

    public long getCdnDownloadTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.cdnDownload;
    }

    /**
     * This value shares the row and the persistence path of the timestamps; Storage attaches no
     * unit to it and returns exactly what the matching setter last stored.
     */
    public long getCellInfoReportingPeriodicity(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.cellInfoReportingPeriodicity;
    }

    public long getConnectionTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.connection;
    }

    public long getCoverageReportingTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.coverageReporting;
    }

    public long getCoverageTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.coverage;
    }

    public long getDataUsageTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.dataUsage;
    }

    public long getDeviceInfoTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.deviceInfo;
    }

    public long getFileTransferTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.fileTransfer;
    }

    public long getForegroundCdnDownloadTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundCdnDownload;
    }

    /**
     * WiFi variants are separate fields of the same row, not derived from their non-WiFi
     * counterparts; setting one leaves the other unchanged, so each pair is tracked independently.
     */
    public long getForegroundCdnDownloadTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundCdnDownloadWiFi;
    }

    /**
     * Foreground variants likewise read their own fields: getCoverageTimestamp returns coverage
     * while this returns foregroundCoverage, and the two never overwrite each other.
     */
    public long getForegroundCoverageTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundCoverage;
    }

    public long getForegroundCoverageTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundCoverageWiFi;
    }

    public long getForegroundDataUsageTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundDataUsage;
    }

    public long getForegroundDataUsageTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundDataUsageWiFi;
    }

    public long getForegroundDeviceInfoTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundDeviceInfo;
    }

    public long getForegroundFileTransferTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundFileTransfer;
    }

    public long getForegroundFileTransferTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundFileTransferWiFi;
    }

    public long getForegroundGameTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundGame;
    }

    public long getForegroundGameTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundGameWiFi;
    }

    public long getForegroundLaunchTime(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundLaunchTime;
    }

    public long getForegroundLaunchTimeWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundLaunchTimeWiFi;
    }

    public long getForegroundLoadedLatencyTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundLoadedLatency;
    }

    public long getForegroundLoadedLatencyTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundLoadedLatencyWiFi;
    }

    public long getForegroundPageLoadTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundPageLoad;
    }

    public long getForegroundPageLoadTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundPageLoadWiFi;
    }

    public long getForegroundTracerouteTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundTraceroute;
    }

    public long getForegroundTracerouteTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundTracerouteWiFi;
    }

    public long getForegroundVideoTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundVideo;
    }

    public long getForegroundVideoTimestampWiFi(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.foregroundVideoWiFi;
    }

    public long getGameTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.game;
    }

    public long getLoadedLatencyTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.loadedLatency;
    }

    /**
     * Backed by the field metaWorkerLaunchTme, which the matching setter writes.
     */
    public long getMetaWorkerLaunchTime(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.metaWorkerLaunchTme;
    }

    public long getPageLoadTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.pageLoad;
    }

    /**
     * When nothing is cached yet, the first getter call in a process runs the DAO query on the
     * calling thread; later calls only read the cached object.
     */
    public long getSettingsRefreshTime(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.settingsRefreshTime;
    }

    /**
     * Lazy loader behind every getter and setter. When the cache is null it queries getAll; a null
     * or empty list yields a new Timestamps that is cached but not inserted, otherwise row 0 is
     * cached. Once non-null, the cache is returned without touching the database, so rows changed
     * in the table by other code are not seen until clear nulls the cache.
     */
    public Timestamps getTimestamps(){
        try {
            if (cachedTimestamps == null){
                // If timestampsDao is null this call throws, and the catch caches a default
                // Timestamps, so an instance without a database works purely in memory from then
                // on.
                List<Timestamps> timestampsList = timestampsDao.getAll();
                if (CollectionUtils.isEmpty(timestampsList)) {
                    cachedTimestamps = new Timestamps();
                }else{
                    cachedTimestamps = timestampsList.get(0);
                }
            }
            // The field is read again here, not the local list entry, so a concurrent clear
            // between the load and this line makes the result null.
            return cachedTimestamps;
        } catch (OutOfMemoryError | Exception e) {
            // Any failure, including OutOfMemoryError, installs a default object as the cache;
            // because the cache is now non-null the query is not retried, and the next setter's
            // rewrite persists these defaults plus its one field, so a stored video value, for
            // example, would be replaced by the default.
            cachedTimestamps = new Timestamps();
        }
        // Reached only after the catch above has set the cache.
        return cachedTimestamps;
    }

    /**
     * Reads from the same object the setters change, so it reflects the latest
     * setTracerouteTimestamp in this process, persisted or not, unless clear has run since.
     */
    public long getTracerouteTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.traceroute;
    }

    /**
     * Last of the long getters; like the rest it shares the null fallback, so an unavailable
     * database shows up as default values, not as an exception.
     */
    public long getVideoTimestamp(){
        Timestamps timestamps = getTimestamps();
        if (timestamps == null){
            timestamps = new Timestamps();
        }
        return timestamps.video;
    }

    //Setters
    public void setBackgroundLaunchTime(long backgroundLaunchTime){
        // Each setter follows this read-modify-write: fetch the shared object through
        // getTimestamps, change one field in place, then replace the table contents with it.
        // Because the cached object itself changes, getters see the new value at once, even if the
        // later persistence fails or there is no DAO.
        try {
            // Assigning the result back matters when it is null after a concurrent clear; the null
            // check then puts a new object in the cache before the field is written, so the value
            // is not written to a discarded object.
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.backgroundLaunchTime = backgroundLaunchTime;
            // With no DAO the value lives only in this object's memory and is lost with it.
            if (timestampsDao == null) {
                return;
            }
            // deleteAll before insert keeps at most one row, matching getTimestamps, which only
            // reads row 0. For example, with one stored row, setBackgroundLaunchTime(1200) sets
            // the field on the cached row, empties the table and inserts that row back, leaving
            // one row holding 1200.
            timestampsDao.deleteAll();
            // If insert throws after deleteAll succeeded, the table is left empty while the cache
            // keeps every value; a later load from the table, after clear or in a newly built
            // Storage, finds no row and falls back to defaults.
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setCdnDownloadTimestamp(long cdnDownloadTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.cdnDownload = cdnDownloadTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    /**
     * Goes through the same path as the timestamp setters; no range check is made, so zero or
     * negative values are stored as given.
     */
    public void setCellInfoReportingPeriodicity(long cellInfoReportingPeriodicity){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.cellInfoReportingPeriodicity = cellInfoReportingPeriodicity;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    /**
     * Every setter writes the whole cached row, so one call also persists any earlier changes that
     * stayed in memory only, such as a value set while a previous insert was failing.
     */
    public void setConnectionTimestamp(long connectionTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.connection = connectionTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setCoverageReportingTimestamp(long coverageReportingTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.coverageReporting = coverageReportingTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setCoverageTimestamp(long coverageTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.coverage = coverageTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setDataUsageTimestamp(long dataUsageTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.dataUsage = dataUsageTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setDeviceInfoTimestamp(long deviceInfoTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.deviceInfo = deviceInfoTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setFileTransferTimestamp(long fileTransferTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.fileTransfer = fileTransferTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundCdnDownloadTimestamp(long foregroundCdnDownloadTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundCdnDownload = foregroundCdnDownloadTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    /**
     * Writes only the WiFi field; the value kept by setForegroundCdnDownloadTimestamp is untouched
     * and is rewritten unchanged as part of the same row.
     */
    public void setForegroundCdnDownloadTimestampWiFi(long foregroundCdnDownloadTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundCdnDownloadWiFi = foregroundCdnDownloadTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundCoverageTimestamp(long foregroundCoverageTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundCoverage = foregroundCoverageTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundCoverageTimestampWiFi(long foregroundCoverageTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundCoverageWiFi = foregroundCoverageTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundDataUsageTimestamp(long foregroundDataUsageTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundDataUsage = foregroundDataUsageTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundDataUsageTimestampWiFi(long foregroundDataUsageTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundDataUsageWiFi = foregroundDataUsageTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundDeviceInfoTimestamp(long foregroundDeviceInfoTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundDeviceInfo = foregroundDeviceInfoTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundFileTransferTimestamp(long foregroundFileTransferTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundFileTransfer = foregroundFileTransferTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundFileTransferTimestampWiFi(long foregroundFileTransferTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundFileTransferWiFi = foregroundFileTransferTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundGameTimestamp(long foregroundGameTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundGame = foregroundGameTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    /**
     * Like each WiFi setter, this changes one field but still deletes and reinserts the full row,
     * carrying every other field along as it stands in the cache.
     */
    public void setForegroundGameTimestampWiFi(long foregroundGameTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundGameWiFi = foregroundGameTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundLaunchTime(long foregroundLaunchTime){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundLaunchTime = foregroundLaunchTime;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundLaunchTimeWiFi(long foregroundLaunchTimeWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundLaunchTimeWiFi = foregroundLaunchTimeWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundLoadedLatencyTimestamp(long foregroundLoadedLatencyTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundLoadedLatency = foregroundLoadedLatencyTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundLoadedLatencyTimestampWiFi(long foregroundLoadedLatencyTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundLoadedLatencyWiFi = foregroundLoadedLatencyTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundPageLoadTimestamp(long foregroundPageLoadTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundPageLoad = foregroundPageLoadTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundPageLoadTimestampWiFi(long foregroundPageLoadTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundPageLoadWiFi = foregroundPageLoadTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundTracerouteTimestamp(long foregroundTracerouteTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundTraceroute = foregroundTracerouteTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundTracerouteTimestampWiFi(long foregroundTracerouteTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundTracerouteWiFi = foregroundTracerouteTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundVideoTimestamp(long foregroundVideoTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundVideo = foregroundVideoTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setForegroundVideoTimestampWiFi(long foregroundVideoTimestampWiFi){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.foregroundVideoWiFi = foregroundVideoTimestampWiFi;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setGameTimestamp(long gameTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.game = gameTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setLoadedLatencyTimestamp(long loadedLatencyTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.loadedLatency = loadedLatencyTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    /**
     * Writes the field metaWorkerLaunchTme, which getMetaWorkerLaunchTime reads.
     */
    public void setMetaWorkerLaunchTime(long metaWorkerLaunchTime){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.metaWorkerLaunchTme = metaWorkerLaunchTime;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    public void setPageLoadTimestamp(long pageLoadTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.pageLoad = pageLoadTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    /**
     * Since the row is replaced wholesale, calling this with the value already stored still
     * deletes and reinserts the row.
     */
    public void setSettingsRefreshTime(long settingsRefreshTime){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.settingsRefreshTime = settingsRefreshTime;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }

    /**
     * Like the other setters it swallows OutOfMemoryError and every Exception, so a caller cannot
     * tell whether the value reached the table or stayed in memory only.
     */
    public void setVideoTimestamp(long videoTimestamp){
        try {
            cachedTimestamps = getTimestamps();
            if (cachedTimestamps == null){
                cachedTimestamps = new Timestamps();
            }
            cachedTimestamps.video = videoTimestamp;
            if (timestampsDao == null) {
                return;
            }
            timestampsDao.deleteAll();
            timestampsDao.insert(cachedTimestamps);
        } catch (OutOfMemoryError | Exception exception) {

        }
    }
}
