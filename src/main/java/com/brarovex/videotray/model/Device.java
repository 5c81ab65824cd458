/*
 * Parcelable record of a device: an identifier, a name, a numeric version and a country. Instances
 * come from the public constructor or from a Parcel via CREATOR, and copy and clone rebuild all
 * four fields.
 */
package com.brarovex.videotray.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {

    /**
     * createFromParcel goes through read to the private Parcel constructor; newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        public Device read(Parcel in) {
            return new Device(in);
        }

        public Device[] newDeviceArray(int size) {
            return new Device[size];
        }

        @Override
        public Device createFromParcel(Parcel source) {
            return read(source);
        }

        @Override
        public Device[] newArray(int size) {
            return newDeviceArray(size);
        }
    };

    private String uuid;
    private String name;
    private int version;
    private String country;

    /**
     * Reads uuid, name, version, country in the same order writeToParcel writes them; reordering
     * either side shifts every later value.
     */
    private Device(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        version = in.readInt();
        country = in.readString();
    }

    public Device(String uuid, String name, int version, String country) {
        this.uuid = uuid;
        this.name = name;
        this.version = version;
        this.country = country;
    }

    public String getUuid() {
        return uuid;
    }


    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public Device copy() {
        return new Device(uuid, name, version, country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * version has no getter and is left out here; it is visible only in the Parcel and in copies.
     */
    public String toString() {
        return "uuid : " + uuid + " , name : " + name + " , country : " + country;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(version);
        dest.writeString(country);
    }
}
