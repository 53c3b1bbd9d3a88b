/*
 * An operator entry used by the browsing, downloads, ranking and review responses; Gson fills it
 * from JSON, and it can travel between Android components as a Parcelable. The JSON carries two
 * families of rating keys, camelCase ones such as operatorRating and snake_case ones such as
 * rating_float, each read into its own field. writeToParcel and the Parcel constructor mirror each
 * other in an order that differs from the declaration order. The nested reviews and uxRatings
 * objects are parceled through their own CREATORs.
 */
package com.obrazo.networking.beans.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrazo.sdk.RecommendRatings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Operator implements Parcelable {

    @SerializedName("operatorRatingFloat")
    @Expose
    public double operatorRatingFloat;
    @SerializedName("operatorRating")
    @Expose
    public int operatorRating;
    @SerializedName("mobileOperatorId")
    @Expose
    public int mobileOperatorId;
    @SerializedName("mobileOperator")
    @Expose
    public String mobileOperator;
    @SerializedName("halfStar")
    @Expose
    public int halfStar;
    /**
     * Null when the JSON omits reviews; writeParcelable and readParcelable carry a null through
     * the Parcel as null.
     */
    @SerializedName("reviews")
    @Expose
    public ReviewsWrapper reviews;
    /**
     * Not written to the Parcel, so an Operator rebuilt from one has scores null even if the
     * original had a list.
     */
    @SerializedName("scores")
    @Expose
    public List<Score> scores = null;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("country_code")
    @Expose
    public String countryCode;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("rating_float")
    @Expose
    public double ratingFloat;
    @SerializedName("recommend_float")
    @Expose
    public double recommendFloat;
    @SerializedName("rating_halfstar")
    @Expose
    public int ratingHalfStar;
    @SerializedName("recommend_halfstar")
    @Expose
    public int recommendHalfStar;
    @SerializedName("uxRatings")
    @Expose
    public UxRatings uxRatings;
    @SerializedName("uxRatingsStr")
    @Expose
    public String uxRatingsStr;
    /**
     * Also left out of the Parcel. recommendRatingsStr is written, but this object comes back null
     * after a round trip.
     */
    @SerializedName("recommendRatings")
    @Expose
    public RecommendRatings recommendRatings;
    @SerializedName("recommendRatingsStr")
    @Expose
    public String recommendRatingsStr;
    @SerializedName("rating")
    @Expose
    public int rating;
    @SerializedName("recommend")
    @Expose
    public int recommend;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Eighteen of the twenty fields are written, in an order unlike the declarations. The
        // constructor must read them in exactly this order and type, or every later value shifts;
        // reading recommendFloat before ratingFloat, for example, would swap the two doubles.
        parcel.writeInt(mobileOperatorId);
        parcel.writeString(mobileOperator);
        parcel.writeInt(operatorRating);
        parcel.writeDouble(operatorRatingFloat);
        parcel.writeInt(halfStar);
        parcel.writeParcelable(reviews, i);
        parcel.writeInt(id);
        parcel.writeString(countryCode);
        parcel.writeString(name);
        parcel.writeDouble(ratingFloat);
        parcel.writeDouble(recommendFloat);
        parcel.writeParcelable(uxRatings, i);
        parcel.writeString(uxRatingsStr);
        parcel.writeString(recommendRatingsStr);
        parcel.writeInt(rating);
        parcel.writeInt(recommend);
        parcel.writeInt(ratingHalfStar);
        parcel.writeInt(recommendHalfStar);
    }

    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel parcel) {
            return new Operator(parcel);
        }

        @Override
        public Operator[] newArray(int i) {
            return new Operator[i];
        }
    };

    public Operator(Parcel parcel) {
        this.mobileOperatorId = parcel.readInt();
        this.mobileOperator = parcel.readString();
        this.operatorRating = parcel.readInt();
        this.operatorRatingFloat = parcel.readDouble();
        this.halfStar = parcel.readInt();
        // Each nested readParcelable is given its own class's loader so Android can resolve the
        // app class named in the Parcel. A null written by writeParcelable reads back as null.
        this.reviews = parcel.readParcelable(ReviewsWrapper.class.getClassLoader());
        this.id = parcel.readInt();
        this.countryCode = parcel.readString();
        this.name = parcel.readString();
        this.ratingFloat = parcel.readDouble();
        this.recommendFloat = parcel.readDouble();
        this.uxRatings = parcel.readParcelable(UxRatings.class.getClassLoader());
        this.uxRatingsStr = parcel.readString();
        this.recommendRatingsStr = parcel.readString();
        this.rating = parcel.readInt();
        this.recommend = parcel.readInt();
        this.ratingHalfStar = parcel.readInt();
        this.recommendHalfStar = parcel.readInt();
    }
}
