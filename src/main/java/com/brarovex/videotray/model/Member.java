/*
 * Holds one chat room member's uuid, nickname and count as fixed values and flattens them into a
 * Parcel and back through CREATOR.
 */
package com.brarovex.videotray.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a chat room, written into its Room's parcel.
 */
public class Member implements Parcelable {

    /**
     * Parcel uses this to rebuild members and arrays of members when the containing Room is read
     * back.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    private final String uuid;
    private final String nickName;
    private final int count;

    /**
     * Must read in the order writeToParcel writes: uuid, nickName, count.
     */
    private Member(Parcel in) {
        uuid = in.readString();
        nickName = in.readString();
        count = in.readInt();
    }

    public Member(String uuid, String nickName, int count) {
        this.uuid = uuid;
        this.nickName = nickName;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Text for logs only; nothing reads it back.
     */
    public String toString() {
        return "uuid : " + uuid + " , nickName : " + nickName + " , count : " + count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the private constructor, or the fields read back shifted.
        dest.writeString(uuid);
        dest.writeString(nickName);
        dest.writeInt(count);
    }
}
