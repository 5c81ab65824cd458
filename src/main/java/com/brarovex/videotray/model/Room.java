/*
 * Parcelable record of a room: a fixed id and name plus a growing list of Member entries. Members
 * are added only through addMembers. copy and clone build a new Room holding a new list with the
 * same Member objects, and the Parcel path writes and restores the list after the two scalar
 * fields.
 */
package com.brarovex.videotray.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Room implements Parcelable {

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        public Room read(Parcel in) {
            return new Room(in);
        }

        public Room[] newRoomArray(int size) {
            return new Room[size];
        }

        @Override
        public Room createFromParcel(Parcel source) {
            return read(source);
        }

        @Override
        public Room[] newArray(int size) {
            return newRoomArray(size);
        }
    };

    private final int roomId;
    private final String roomName;
    /**
     * Final and created empty here, so every constructor, including the Parcel one, fills this
     * same list instead of replacing it.
     */
    private final ArrayList<Member> members = new ArrayList<Member>();

    public Room(int roomId, String roomName) {
        this.roomId = roomId;
        this.roomName = roomName;
    }

    private Room(Parcel in) {
        roomId = in.readInt();
        roomName = in.readString();
        in.readList(members, getClass().getClassLoader());
    }

    public Room copy() {
        Room r = new Room(roomId, roomName);
        // ArrayList clone is shallow: the copy gets its own list, but changes to a Member object
        // show in both rooms.
        r.addMembers((ArrayList<Member>) members.clone());
        return r;
    }

    /**
     * Appends in order and keeps duplicates.
     */
    public void addMembers(List<Member> memberList) {
        members.addAll(memberList);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getClass().getSimpleName() + "=[");
        buffer.append("RoomId=").append(roomId).append(", ");
        buffer.append("RoomName=").append(roomName).append(", ");
        buffer.append("MemberList=").append(members);
        buffer.append("]");

        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomId);
        dest.writeString(roomName);
        dest.writeList(members);
    }
}
