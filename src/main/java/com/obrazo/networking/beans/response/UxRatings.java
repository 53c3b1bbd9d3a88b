/*
 * Five integers read from the JSON keys 1 through 5 into fields _1 to _5, because a Java name
 * cannot begin with a digit. total() adds them. The class is parceled inside Operator in 1-to-5
 * order and read back in that same order.
 */
package com.obrazo.networking.beans.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UxRatings implements Parcelable {
    @SerializedName("1")
    @Expose
    public int _1;
    @SerializedName("2")
    @Expose
    public int _2;
    @SerializedName("3")
    @Expose
    public int _3;
    @SerializedName("4")
    @Expose
    public int _4;
    @SerializedName("5")
    @Expose
    public int _5;

    /**
     * Plain int sum: 4, 0, 1, 2 and 3 give 10, and a sum past Integer.MAX_VALUE wraps to a
     * negative value.
     */
    public int total() {
        return _1 + _2 + _3 + _4 + _5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(_1);
        parcel.writeInt(_2);
        parcel.writeInt(_3);
        parcel.writeInt(_4);
        parcel.writeInt(_5);
    }

    public static final Creator<UxRatings> CREATOR = new Creator<UxRatings>() {
        @Override
        public UxRatings createFromParcel(Parcel parcel) {
            return new UxRatings(parcel);
        }

        @Override
        public UxRatings[] newArray(int i) {
            return new UxRatings[i];
        }
    };

    public UxRatings(Parcel parcel) {
        this._1 = parcel.readInt();
        this._2 = parcel.readInt();
        this._3 = parcel.readInt();
        this._4 = parcel.readInt();
        this._5 = parcel.readInt();
    }
}
