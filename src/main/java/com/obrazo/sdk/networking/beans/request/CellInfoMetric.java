/*
 * Turns one platform CellInfo into a Room row. fill tests the concrete cell class and sets
 * cellType plus whichever identity and signal fields that class offers, with each getter gated by
 * the API level it needs. It then reads dBm, ASU and level from the shared CellSignalStrength. The
 * private helpers turn the platform's unavailable markers into null, so boxed columns hold null
 * rather than sentinel numbers. Fields that a type or API level does not supply are left
 * untouched. CoverageMetric stores these rows as JSON text, so the field names are also JSON keys
 * there.
 */
package com.obrazo.sdk.networking.beans.request;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * One cell seen by the device. Values the platform reports as unavailable are stored as null.
 */
@Entity
@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class CellInfoMetric extends BaseMetric {
    /**
     * Room gives each row a new id on insert while id is zero.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * GSM, WCDMA, TDSCDMA, CDMA, LTE or NR.
     */
    public String cellType;
    /**
     * Copied from CellInfo.isRegistered() for every non-null cell, even one whose type no branch
     * recognises.
     */
    public boolean isRegistered;
    public String mcc;
    /**
     * On API 28+ this is the platform string, so an MNC of "01" stays "01". Older devices give the
     * int 1, which is stored as "1".
     */
    public String mnc;
    /**
     * CID, CI, NCI, or the CDMA base station id.
     */
    public Long cellId;
    /**
     * LAC, TAC, or the CDMA network id.
     */
    public Integer lac;
    /**
     * PCI, PSC, BSIC or CPID.
     */
    public Integer pci;
    /**
     * ARFCN, UARFCN, EARFCN or NR-ARFCN.
     */
    public Integer arfcn;
    public Integer dbm;
    public Integer asuLevel;
    public Integer level;
    /**
     * LTE RSRP/RSRQ/RSSNR, or NR SS-RSRP/SS-RSRQ/SS-SINR.
     */
    public Integer rsrp;
    public Integer rsrq;
    public Integer rssnr;
    /**
     * Only LTE, and GSM from API 26, set this.
     */
    public Integer timingAdvance;

    /**
     * Copies identity and signal values of a platform cell into this metric.
     */
    public void fill(CellInfo cellInfo) {
        // A null cell leaves the object exactly as it was.
        if (cellInfo == null) {
            return;
        }
        isRegistered = cellInfo.isRegistered();
        // Stays null when no branch matches, for example NR or TDSCDMA below API 29. In that case
        // cellType, dbm, asuLevel and level are left unset.
        CellSignalStrength signal = null;

        if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte identity = ((CellInfoLte) cellInfo).getCellIdentity();
            CellSignalStrengthLte strength = ((CellInfoLte) cellInfo).getCellSignalStrength();
            cellType = "LTE";
            // getCi returns int. The cast sends it to the long overload, which also treats a
            // widened Integer.MAX_VALUE as unavailable.
            cellId = available((long) identity.getCi());
            lac = available(identity.getTac());
            pci = available(identity.getPci());
            // getEarfcn needs API 24 (N); on older devices arfcn stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                arfcn = available(identity.getEarfcn());
            }
            // API 28 (P) adds the string MCC/MNC getters. Before that, the int getters are
            // converted by code(), and the GSM and WCDMA branches work the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mcc = identity.getMccString();
                mnc = identity.getMncString();
            } else {
                mcc = code(identity.getMcc());
                mnc = code(identity.getMnc());
            }
            // RSRP, RSRQ and RSSNR are read only from API 26 (O); below that they stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                rsrp = available(strength.getRsrp());
                rsrq = available(strength.getRsrq());
                rssnr = available(strength.getRssnr());
            }
            // Read on every API level, unlike the GSM timing advance below.
            timingAdvance = available(strength.getTimingAdvance());
            signal = strength;
        } else if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm identity = ((CellInfoGsm) cellInfo).getCellIdentity();
            CellSignalStrengthGsm strength = ((CellInfoGsm) cellInfo).getCellSignalStrength();
            cellType = "GSM";
            cellId = available((long) identity.getCid());
            lac = available(identity.getLac());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // BSIC and ARFCN are read only from API 24.
                pci = available(identity.getBsic());
                arfcn = available(identity.getArfcn());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mcc = identity.getMccString();
                mnc = identity.getMncString();
            } else {
                mcc = code(identity.getMcc());
                mnc = code(identity.getMnc());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // GSM timing advance is read only from API 26.
                timingAdvance = available(strength.getTimingAdvance());
            }
            signal = strength;
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellIdentityWcdma identity = ((CellInfoWcdma) cellInfo).getCellIdentity();
            cellType = "WCDMA";
            cellId = available((long) identity.getCid());
            lac = available(identity.getLac());
            pci = available(identity.getPsc());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                arfcn = available(identity.getUarfcn());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mcc = identity.getMccString();
                mnc = identity.getMncString();
            } else {
                mcc = code(identity.getMcc());
                mnc = code(identity.getMnc());
            }
            signal = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
        } else if (cellInfo instanceof CellInfoCdma) {
            CellIdentityCdma identity = ((CellInfoCdma) cellInfo).getCellIdentity();
            cellType = "CDMA";
            // CDMA sets no MCC, MNC, PCI, ARFCN or RSRP-style values, so those fields stay as they
            // were.
            cellId = available((long) identity.getBasestationId());
            lac = available(identity.getNetworkId());
            signal = ((CellInfoCdma) cellInfo).getCellSignalStrength();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
            // CellInfoNr's getters return the base CellIdentity and CellSignalStrength types,
            // hence the casts to the NR classes.
            CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
            CellSignalStrengthNr strength = (CellSignalStrengthNr) ((CellInfoNr) cellInfo).getCellSignalStrength();
            cellType = "NR";
            // getNci already returns long. CellInfo.UNAVAILABLE_LONG, which is Long.MAX_VALUE,
            // maps to null.
            cellId = available(identity.getNci());
            lac = available(identity.getTac());
            pci = available(identity.getPci());
            arfcn = available(identity.getNrarfcn());
            mcc = identity.getMccString();
            mnc = identity.getMncString();
            rsrp = available(strength.getSsRsrp());
            rsrq = available(strength.getSsRsrq());
            rssnr = available(strength.getSsSinr());
            signal = strength;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma) {
            CellIdentityTdscdma identity = ((CellInfoTdscdma) cellInfo).getCellIdentity();
            cellType = "TDSCDMA";
            cellId = available((long) identity.getCid());
            lac = available(identity.getLac());
            pci = available(identity.getCpid());
            arfcn = available(identity.getUarfcn());
            mcc = identity.getMccString();
            mnc = identity.getMncString();
            signal = ((CellInfoTdscdma) cellInfo).getCellSignalStrength();
        }

        if (signal != null) {
            dbm = available(signal.getDbm());
            int asu = signal.getAsuLevel();
            // 99 and 255 are the platform's "unknown" ASU values.
            asuLevel = asu == 99 || asu == 255 ? null : available(asu);
            // Stored as returned, with no unavailable mapping.
            level = signal.getLevel();
        }
    }

    /**
     * Integer.MAX_VALUE is the platform's "unavailable" (CellInfo.UNAVAILABLE).
     */
    private static Integer available(int value) {
        // Example: a getPci() of 2147483647 becomes null, while 0 stays 0.
        return value == Integer.MAX_VALUE ? null : value;
    }

    /**
     * Long.MAX_VALUE (CellInfo.UNAVAILABLE_LONG) and a widened Integer.MAX_VALUE are unavailable.
     */
    private static Long available(long value) {
        return value == Long.MAX_VALUE || value == Integer.MAX_VALUE ? null : value;
    }

    /**
     * Converts a pre-API-28 int MCC or MNC to text: 310 becomes "310", and Integer.MAX_VALUE
     * becomes null.
     */
    private static String code(int value) {
        return value == Integer.MAX_VALUE ? null : String.valueOf(value);
    }
}
