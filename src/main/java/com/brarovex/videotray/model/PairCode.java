/*
 * Immutable Parcelable holding an int code and a long expiry value; both fields are final and set
 * once, either by the public constructor or by reading a Parcel. copy and clone return a new
 * instance with the same two values. There are no getters, so the values leave the object only
 * through toString and the Parcel.
 */
package com.brarovex.videotray.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PairCode implements Parcelable {

    public static final Creator<PairCode> CREATOR = new Creator<PairCode>() {
        public PairCode read(Parcel in) {
            return new PairCode(in);
        }

        public PairCode[] newPairCodeArray(int size) {
            return new PairCode[size];
        }

        @Override
        public PairCode createFromParcel(Parcel source) {
            return read(source);
        }

        @Override
        public PairCode[] newArray(int size) {
            return newPairCodeArray(size);
        }
    };

    private final int pairCode;
    private final long expiredDate;

    public PairCode(int pairCode, long expiredDate) {
        this.pairCode = pairCode;
        this.expiredDate = expiredDate;
    }

    /**
     * Reads the int and then the long, matching writeToParcel; swapping the order on either side
     * would misread both values.
     */
    private PairCode(Parcel in) {
        pairCode = in.readInt();
        expiredDate = in.readLong();
    }

    public PairCode copy() {
        return new PairCode(pairCode, expiredDate);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints expiredDate as the raw long, for example PairCode=[PairCode=1234, ExpiredDate=5000].
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getClass().getSimpleName() + "=[");
        buffer.append("PairCode=").append(pairCode).append(", ");
        buffer.append("ExpiredDate=").append(expiredDate);
        buffer.append("]");

        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pairCode);
        dest.writeLong(expiredDate);
    }
}
