/*
 * A Room entity holding one table row of long values, one per named task or event, with separate
 * foreground and foreground WiFi copies of most task values. Callers build or change a row through
 * fluent setters that return the same object, and read it back through zero-argument accessors of
 * the same names. `equals`, `hashCode` and `toString` all read the values through those accessors
 * in one fixed order that includes the key. No value is checked or derived here, so a value that
 * is never set stays 0.
 */
package com.obrazo.sdk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room maps this class to a table named after the class and each public field to a column of the
 * same name. Renaming a field therefore renames a column, and the database schema and any query
 * that names that column must change with it.
 */
@Entity
public class Timestamps {
    /**
     * With autoGenerate, Room treats an id of 0 on insert as unset and lets the database assign a
     * new key, while a nonzero id is written as given. A fresh instance therefore gets a new row
     * unless `id(long)` is called first.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * This and the plain task fields that follow default to 0 until a setter or Room fills them,
     * and equals and hashCode treat 0 like any other value.
     */
    public long pageLoad;
    public long fileTransfer;
    public long cdnDownload;
    public long video;
    public long coverage;
    public long dataUsage;
    public long connection;
    public long coverageReporting;
    public long game;
    public long traceroute;
    public long deviceInfo;
    public long loadedLatency;
    public long cellInfoReportingPeriodicity;

    /**
     * This pair and the two fields below are read and written only through their own accessors,
     * and this class applies no rule linking them to the task fields.
     */
    public long foregroundLaunchTime;
    public long foregroundLaunchTimeWiFi;

    public long backgroundLaunchTime;
    /**
     * The column, setter and getter all use this exact spelling, so a query or caller must name it
     * as written.
     */
    public long metaWorkerLaunchTme;

    /**
     * Like every field here this is a raw long with no unit enforced, so callers must agree among
     * themselves on what they store.
     */
    public long settingsRefreshTime;

    /**
     * The foreground group has ten fields, one for each plain task name from pageLoad to
     * dataUsage, apart from connection, coverageReporting and cellInfoReportingPeriodicity.
     */
    public long foregroundPageLoad;
    public long foregroundDeviceInfo;
    public long foregroundFileTransfer;
    public long foregroundCdnDownload;
    public long foregroundVideo;
    public long foregroundTraceroute;
    public long foregroundCoverage;
    public long foregroundGame;
    public long foregroundLoadedLatency;
    public long foregroundDataUsage;

    /**
     * The WiFi group repeats the foreground group without a device-info field, so it has nine
     * columns.
     */
    public long foregroundPageLoadWiFi;
    public long foregroundFileTransferWiFi;
    public long foregroundCdnDownloadWiFi;
    public long foregroundVideoWiFi;
    public long foregroundTracerouteWiFi;
    public long foregroundCoverageWiFi;
    public long foregroundGameWiFi;
    public long foregroundDataUsageWiFi;
    public long foregroundLoadedLatencyWiFi;

    /**
     * Every setter has the same shape: it assigns one field and returns this, so calls chain, e.g.
     * `new Timestamps().pageLoad(5).video(7)` yields one object with pageLoad 5, video 7 and every
     * other field 0. The setter and getter for a field share a name and differ only in arity.
     */
    public Timestamps backgroundLaunchTime(long backgroundLaunchTime) {
        this.backgroundLaunchTime = backgroundLaunchTime;
        return this;
    }

    public Timestamps cdnDownload(long cdnDownload) {
        this.cdnDownload = cdnDownload;
        return this;
    }

    public Timestamps cellInfoReportingPeriodicity(long cellInfoReportingPeriodicity) {
        this.cellInfoReportingPeriodicity = cellInfoReportingPeriodicity;
        return this;
    }

    public Timestamps connection(long connection) {
        this.connection = connection;
        return this;
    }

    public Timestamps coverage(long coverage) {
        this.coverage = coverage;
        return this;
    }

    public Timestamps coverageReporting(long coverageReporting) {
        this.coverageReporting = coverageReporting;
        return this;
    }

    public Timestamps dataUsage(long dataUsage) {
        this.dataUsage = dataUsage;
        return this;
    }

    public Timestamps deviceInfo(long deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public Timestamps fileTransfer(long fileTransfer) {
        this.fileTransfer = fileTransfer;
        return this;
    }

    public Timestamps foregroundCdnDownload(long foregroundCdnDownload) {
        this.foregroundCdnDownload = foregroundCdnDownload;
        return this;
    }

    public Timestamps foregroundCdnDownloadWiFi(long foregroundCdnDownloadWiFi) {
        this.foregroundCdnDownloadWiFi = foregroundCdnDownloadWiFi;
        return this;
    }

    public Timestamps foregroundCoverage(long foregroundCoverage) {
        this.foregroundCoverage = foregroundCoverage;
        return this;
    }

    public Timestamps foregroundCoverageWiFi(long foregroundCoverageWiFi) {
        this.foregroundCoverageWiFi = foregroundCoverageWiFi;
        return this;
    }

    public Timestamps foregroundDataUsage(long foregroundDataUsage) {
        this.foregroundDataUsage = foregroundDataUsage;
        return this;
    }

    public Timestamps foregroundDataUsageWiFi(long foregroundDataUsageWiFi) {
        this.foregroundDataUsageWiFi = foregroundDataUsageWiFi;
        return this;
    }

    public Timestamps foregroundDeviceInfo(long foregroundDeviceInfo) {
        this.foregroundDeviceInfo = foregroundDeviceInfo;
        return this;
    }

    public Timestamps foregroundFileTransfer(long foregroundFileTransfer) {
        this.foregroundFileTransfer = foregroundFileTransfer;
        return this;
    }

    public Timestamps foregroundFileTransferWiFi(long foregroundFileTransferWiFi) {
        this.foregroundFileTransferWiFi = foregroundFileTransferWiFi;
        return this;
    }

    public Timestamps foregroundGame(long foregroundGame) {
        this.foregroundGame = foregroundGame;
        return this;
    }

    public Timestamps foregroundGameWiFi(long foregroundGameWiFi) {
        this.foregroundGameWiFi = foregroundGameWiFi;
        return this;
    }

    public Timestamps foregroundLaunchTime(long foregroundLaunchTime) {
        this.foregroundLaunchTime = foregroundLaunchTime;
        return this;
    }

    public Timestamps foregroundLaunchTimeWiFi(long foregroundLaunchTimeWiFi) {
        this.foregroundLaunchTimeWiFi = foregroundLaunchTimeWiFi;
        return this;
    }

    public Timestamps foregroundLoadedLatency(long foregroundLoadedLatency) {
        this.foregroundLoadedLatency = foregroundLoadedLatency;
        return this;
    }

    public Timestamps foregroundLoadedLatencyWiFi(long foregroundLoadedLatencyWiFi) {
        this.foregroundLoadedLatencyWiFi = foregroundLoadedLatencyWiFi;
        return this;
    }

    public Timestamps foregroundPageLoad(long foregroundPageLoad) {
        this.foregroundPageLoad = foregroundPageLoad;
        return this;
    }

    public Timestamps foregroundPageLoadWiFi(long foregroundPageLoadWiFi) {
        this.foregroundPageLoadWiFi = foregroundPageLoadWiFi;
        return this;
    }

    public Timestamps foregroundTraceroute(long foregroundTraceroute) {
        this.foregroundTraceroute = foregroundTraceroute;
        return this;
    }

    public Timestamps foregroundTracerouteWiFi(long foregroundTracerouteWiFi) {
        this.foregroundTracerouteWiFi = foregroundTracerouteWiFi;
        return this;
    }

    public Timestamps foregroundVideo(long foregroundVideo) {
        this.foregroundVideo = foregroundVideo;
        return this;
    }

    public Timestamps foregroundVideoWiFi(long foregroundVideoWiFi) {
        this.foregroundVideoWiFi = foregroundVideoWiFi;
        return this;
    }

    public Timestamps game(long game) {
        this.game = game;
        return this;
    }

    /**
     * Calling this with a nonzero value before an insert makes Room use that key instead of
     * generating one. Because id also takes part in equals and hashCode, changing it changes both
     * results.
     */
    public Timestamps id(long id) {
        this.id = id;
        return this;
    }

    public Timestamps loadedLatency(long loadedLatency) {
        this.loadedLatency = loadedLatency;
        return this;
    }

    /**
     * The same spelling rule as the field applies here: the setter name matches the column
     * exactly.
     */
    public Timestamps metaWorkerLaunchTme(long metaWorkerLaunchTme) {
        this.metaWorkerLaunchTme = metaWorkerLaunchTme;
        return this;
    }

    public Timestamps pageLoad(long pageLoad) {
        this.pageLoad = pageLoad;
        return this;
    }

    public Timestamps settingsRefreshTime(long settingsRefreshTime) {
        this.settingsRefreshTime = settingsRefreshTime;
        return this;
    }

    public Timestamps traceroute(long traceroute) {
        this.traceroute = traceroute;
        return this;
    }

    public Timestamps video(long video) {
        this.video = video;
        return this;
    }

    /**
     * The accessors return the raw field and never compute anything. equals, hashCode and toString
     * call these accessors rather than reading the fields, so a subclass that overrides one of
     * them changes all three methods consistently.
     */
    public long backgroundLaunchTime() {
        return backgroundLaunchTime;
    }

    public long cdnDownload() {
        return cdnDownload;
    }

    public long cellInfoReportingPeriodicity() {
        return cellInfoReportingPeriodicity;
    }

    public long connection() {
        return connection;
    }

    public long coverage() {
        return coverage;
    }

    public long coverageReporting() {
        return coverageReporting;
    }

    public long dataUsage() {
        return dataUsage;
    }

    public long deviceInfo() {
        return deviceInfo;
    }

    public long fileTransfer() {
        return fileTransfer;
    }

    public long foregroundCdnDownload() {
        return foregroundCdnDownload;
    }

    public long foregroundCdnDownloadWiFi() {
        return foregroundCdnDownloadWiFi;
    }

    public long foregroundCoverage() {
        return foregroundCoverage;
    }

    public long foregroundCoverageWiFi() {
        return foregroundCoverageWiFi;
    }

    public long foregroundDataUsage() {
        return foregroundDataUsage;
    }

    public long foregroundDataUsageWiFi() {
        return foregroundDataUsageWiFi;
    }

    public long foregroundDeviceInfo() {
        return foregroundDeviceInfo;
    }

    public long foregroundFileTransfer() {
        return foregroundFileTransfer;
    }

    public long foregroundFileTransferWiFi() {
        return foregroundFileTransferWiFi;
    }

    public long foregroundGame() {
        return foregroundGame;
    }

    public long foregroundGameWiFi() {
        return foregroundGameWiFi;
    }

    public long foregroundLaunchTime() {
        return foregroundLaunchTime;
    }

    public long foregroundLaunchTimeWiFi() {
        return foregroundLaunchTimeWiFi;
    }

    public long foregroundLoadedLatency() {
        return foregroundLoadedLatency;
    }

    public long foregroundLoadedLatencyWiFi() {
        return foregroundLoadedLatencyWiFi;
    }

    public long foregroundPageLoad() {
        return foregroundPageLoad;
    }

    public long foregroundPageLoadWiFi() {
        return foregroundPageLoadWiFi;
    }

    public long foregroundTraceroute() {
        return foregroundTraceroute;
    }

    public long foregroundTracerouteWiFi() {
        return foregroundTracerouteWiFi;
    }

    public long foregroundVideo() {
        return foregroundVideo;
    }

    public long foregroundVideoWiFi() {
        return foregroundVideoWiFi;
    }

    public long game() {
        return game;
    }

    public long id() {
        return id;
    }

    public long loadedLatency() {
        return loadedLatency;
    }

    public long metaWorkerLaunchTme() {
        return metaWorkerLaunchTme;
    }

    public long pageLoad() {
        return pageLoad;
    }

    public long settingsRefreshTime() {
        return settingsRefreshTime;
    }

    public long traceroute() {
        return traceroute;
    }

    public long video() {
        return video;
    }

    /**
     * Two objects are equal only when every one of the 38 long values matches, the generated key
     * included. An object still holding id 0 therefore differs from a copy with the same values
     * that was read back under an assigned key. The checks run in declaration order and stop at
     * the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        // The same reference is equal to itself without comparing any fields.
        if (o == this) return true;
        // null fails instanceof, so `equals(null)` returns false here rather than throwing.
        if (!(o instanceof Timestamps)) return false;
        final Timestamps other = (Timestamps) o;
        // Asking the other object whether it accepts this one keeps equals symmetric. If a
        // subclass overrides canEqual to accept only its own type, a plain Timestamps and that
        // subclass compare unequal whichever side is called.
        if (!other.canEqual(this)) return false;
        // The key is compared first, so rows loaded under different keys are rejected after a
        // single comparison.
        if (this.id() != other.id()) return false;
        if (this.pageLoad() != other.pageLoad()) return false;
        if (this.fileTransfer() != other.fileTransfer()) return false;
        if (this.cdnDownload() != other.cdnDownload()) return false;
        if (this.video() != other.video()) return false;
        if (this.coverage() != other.coverage()) return false;
        if (this.dataUsage() != other.dataUsage()) return false;
        if (this.connection() != other.connection()) return false;
        if (this.coverageReporting() != other.coverageReporting()) return false;
        if (this.game() != other.game()) return false;
        if (this.traceroute() != other.traceroute()) return false;
        if (this.deviceInfo() != other.deviceInfo()) return false;
        if (this.loadedLatency() != other.loadedLatency()) return false;
        if (this.cellInfoReportingPeriodicity() != other.cellInfoReportingPeriodicity()) return false;
        if (this.foregroundLaunchTime() != other.foregroundLaunchTime()) return false;
        if (this.foregroundLaunchTimeWiFi() != other.foregroundLaunchTimeWiFi()) return false;
        if (this.backgroundLaunchTime() != other.backgroundLaunchTime()) return false;
        if (this.metaWorkerLaunchTme() != other.metaWorkerLaunchTme()) return false;
        if (this.settingsRefreshTime() != other.settingsRefreshTime()) return false;
        if (this.foregroundPageLoad() != other.foregroundPageLoad()) return false;
        if (this.foregroundDeviceInfo() != other.foregroundDeviceInfo()) return false;
        if (this.foregroundFileTransfer() != other.foregroundFileTransfer()) return false;
        if (this.foregroundCdnDownload() != other.foregroundCdnDownload()) return false;
        if (this.foregroundVideo() != other.foregroundVideo()) return false;
        if (this.foregroundTraceroute() != other.foregroundTraceroute()) return false;
        if (this.foregroundCoverage() != other.foregroundCoverage()) return false;
        if (this.foregroundGame() != other.foregroundGame()) return false;
        if (this.foregroundLoadedLatency() != other.foregroundLoadedLatency()) return false;
        if (this.foregroundDataUsage() != other.foregroundDataUsage()) return false;
        if (this.foregroundPageLoadWiFi() != other.foregroundPageLoadWiFi()) return false;
        if (this.foregroundFileTransferWiFi() != other.foregroundFileTransferWiFi()) return false;
        if (this.foregroundCdnDownloadWiFi() != other.foregroundCdnDownloadWiFi()) return false;
        if (this.foregroundVideoWiFi() != other.foregroundVideoWiFi()) return false;
        if (this.foregroundTracerouteWiFi() != other.foregroundTracerouteWiFi()) return false;
        if (this.foregroundCoverageWiFi() != other.foregroundCoverageWiFi()) return false;
        if (this.foregroundGameWiFi() != other.foregroundGameWiFi()) return false;
        if (this.foregroundDataUsageWiFi() != other.foregroundDataUsageWiFi()) return false;
        if (this.foregroundLoadedLatencyWiFi() != other.foregroundLoadedLatencyWiFi()) return false;
        // Reaching here means all 38 values matched. Any new field must get a check in this method
        // and a term in hashCode, or equal objects could hash differently.
        return true;
    }

    /**
     * The base version accepts any Timestamps including subclasses. It is public so that equals
     * can call it on the other object.
     */
    public boolean canEqual(final Object other) {
        return other instanceof Timestamps;
    }

    /**
     * The hash starts at 1 and, for each value in the same order as equals, multiplies the running
     * hash by 59 and adds the value folded to 32 bits. For example, id = 3 gives 1*59 + 3 = 62,
     * and a following pageLoad of 0 gives 62*59 = 3658. Int overflow wraps silently, which is
     * expected for a hash.
     */
    @Override
    public int hashCode() {
        // A fixed odd multiplier makes the order of fields matter, so swapping two values usually
        // changes the hash.
        final int PRIME = 59;
        // Starting from 1 rather than 0 keeps leading zero values from vanishing: with all fields
        // 0 the result is still 59 to the 38th power wrapped to an int, not 0.
        int result = 1;
        {
            // Each block reads one value through its accessor, which keeps the order and field set
            // aligned with equals.
            final long $value = this.id();
            // XOR-ing the high 32 bits into the low 32 bits before the int cast lets both halves
            // affect the hash. For example, 0x100000002 becomes 0x100000003, which casts to 3,
            // whereas a plain cast would keep only 2.
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.pageLoad();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.fileTransfer();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.cdnDownload();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.video();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.coverage();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.dataUsage();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.connection();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.coverageReporting();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.game();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.traceroute();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.deviceInfo();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.loadedLatency();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.cellInfoReportingPeriodicity();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundLaunchTime();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundLaunchTimeWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.backgroundLaunchTime();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.metaWorkerLaunchTme();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.settingsRefreshTime();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundPageLoad();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundDeviceInfo();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundFileTransfer();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundCdnDownload();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundVideo();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundTraceroute();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundCoverage();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundGame();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundLoadedLatency();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundDataUsage();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundPageLoadWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundFileTransferWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundCdnDownloadWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundVideoWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundTracerouteWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundCoverageWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundGameWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundDataUsageWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        {
            final long $value = this.foregroundLoadedLatencyWiFi();
            result = result * PRIME + (int) ($value ^ ($value >>> 32));
        }
        // Equal objects always produce this same value because every term comes from a field that
        // equals also compares. Unequal objects may still collide.
        return result;
    }

    /**
     * Builds a single line of name=value pairs for all 38 values in the same order as equals,
     * printed as decimal longs.
     */
    @Override
    public String toString() {
        // The names in this string are literal text, so renaming a field does not update them.
        // Every value appears even when it is 0, which makes the string long but complete for
        // logging or comparison.
        return "Timestamps(id=" + this.id() + ", pageLoad=" + this.pageLoad() + ", fileTransfer=" + this.fileTransfer() + ", cdnDownload=" + this.cdnDownload() + ", video=" + this.video() + ", coverage=" + this.coverage() + ", dataUsage=" + this.dataUsage() + ", connection=" + this.connection() + ", coverageReporting=" + this.coverageReporting() + ", game=" + this.game() + ", traceroute=" + this.traceroute() + ", deviceInfo=" + this.deviceInfo() + ", loadedLatency=" + this.loadedLatency() + ", cellInfoReportingPeriodicity=" + this.cellInfoReportingPeriodicity() + ", foregroundLaunchTime=" + this.foregroundLaunchTime() + ", foregroundLaunchTimeWiFi=" + this.foregroundLaunchTimeWiFi() + ", backgroundLaunchTime=" + this.backgroundLaunchTime() + ", metaWorkerLaunchTme=" + this.metaWorkerLaunchTme() + ", settingsRefreshTime=" + this.settingsRefreshTime() + ", foregroundPageLoad=" + this.foregroundPageLoad() + ", foregroundDeviceInfo=" + this.foregroundDeviceInfo() + ", foregroundFileTransfer=" + this.foregroundFileTransfer() + ", foregroundCdnDownload=" + this.foregroundCdnDownload() + ", foregroundVideo=" + this.foregroundVideo() + ", foregroundTraceroute=" + this.foregroundTraceroute() + ", foregroundCoverage=" + this.foregroundCoverage() + ", foregroundGame=" + this.foregroundGame() + ", foregroundLoadedLatency=" + this.foregroundLoadedLatency() + ", foregroundDataUsage=" + this.foregroundDataUsage() + ", foregroundPageLoadWiFi=" + this.foregroundPageLoadWiFi() + ", foregroundFileTransferWiFi=" + this.foregroundFileTransferWiFi() + ", foregroundCdnDownloadWiFi=" + this.foregroundCdnDownloadWiFi() + ", foregroundVideoWiFi=" + this.foregroundVideoWiFi() + ", foregroundTracerouteWiFi=" + this.foregroundTracerouteWiFi() + ", foregroundCoverageWiFi=" + this.foregroundCoverageWiFi() + ", foregroundGameWiFi=" + this.foregroundGameWiFi() + ", foregroundDataUsageWiFi=" + this.foregroundDataUsageWiFi() + ", foregroundLoadedLatencyWiFi=" + this.foregroundLoadedLatencyWiFi() + ")";
    }
}
