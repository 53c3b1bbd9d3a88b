/*
 * A single review entry that Gson fills from JSON and that Android can pass between components as
 * a Parcelable. A Parcel holds no field names, so the Parcel constructor must read the seven
 * values in the exact order and types that writeToParcel wrote them. The only constructor takes a
 * Parcel, so Gson creates instances without calling any constructor.
 */
package com.obrazo.networking.beans.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data implements Parcelable {
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("details")
    @Expose
    public String details;
    @SerializedName("author")
    @Expose
    public String author;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("ux_rating")
    @Expose
    public int uxRating;
    @SerializedName("diff")
    @Expose
    public String diff;
    @SerializedName("added")
    @Expose
    public String added;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is six strings around a single int: title, details, author and createdAt, then
        // uxRating, then diff and added. Reading the int at any other position would shift every
        // later value.
        parcel.writeString(title);
        parcel.writeString(details);
        parcel.writeString(author);
        parcel.writeString(createdAt);
        parcel.writeInt(uxRating);
        parcel.writeString(diff);
        parcel.writeString(added);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a Data from a
     * Parcel. newArray serves typed arrays.
     */
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel parcel) {
            return new Data(parcel);
        }

        @Override
        public Data[] newArray(int i) {
            return new Data[i];
        }
    };

    public Data(Parcel parcel) {
        this.title = parcel.readString();
        this.details = parcel.readString();
        this.author = parcel.readString();
        this.createdAt = parcel.readString();
        this.uxRating = parcel.readInt();
        this.diff = parcel.readString();
        this.added = parcel.readString();
    }
}
