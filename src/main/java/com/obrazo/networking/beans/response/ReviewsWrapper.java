/*
 * Holds an operator's review total and its Data entries, and is parceled inside Operator through
 * writeParcelable.
 */
package com.obrazo.networking.beans.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewsWrapper implements Parcelable {
    @SerializedName("total")
    @Expose
    public int total;
    @SerializedName("data")
    @Expose
    public List<Data> data = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(total);
        // writeTypedList stores the element count and then each Data through its own
        // writeToParcel, without class names. A null list is written as -1, which
        // createTypedArrayList turns back into null.
        parcel.writeTypedList(data);
    }

    public static final Creator<ReviewsWrapper> CREATOR = new Creator<ReviewsWrapper>() {
        @Override
        public ReviewsWrapper createFromParcel(Parcel parcel) {
            return new ReviewsWrapper(parcel);
        }

        @Override
        public ReviewsWrapper[] newArray(int i) {
            return new ReviewsWrapper[i];
        }
    };

    public ReviewsWrapper(Parcel parcel) {
        this.total = parcel.readInt();
        // total must be read before the list to match the write order; Data.CREATOR rebuilds each
        // element.
        this.data = parcel.createTypedArrayList(Data.CREATOR);
    }
}
