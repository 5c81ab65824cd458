/*
 * Holds one video's id, link, name, thumbnail, optional length and custom flag, and flattens them
 * into a Parcel and back through CREATOR. Every field is set once in a constructor and then only
 * read through getters.
 */
package com.brarovex.videotray.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a channel; the thumbnail is held once and served by both getThumbnail and
 * getThumbnailUrl. secondsLong stays null when the source gives no length.
 */
public class Video implements Parcelable {

    /**
     * Parcel uses this to rebuild videos and video arrays when a parcel is read back.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    private String videoId;
    private String downloadUrl;
    private String name;
    private String thumbnail;
    /**
     * Kept as text, in the form the source gave it, and may be null.
     */
    private String secondsLong;
    private boolean customVideo;

    /**
     * Must read in the order writeToParcel writes.
     */
    private Video(Parcel in) {
        videoId = in.readString();
        downloadUrl = in.readString();
        name = in.readString();
        thumbnail = in.readString();
        secondsLong = in.readString();
        // Read back as an int, where any non-zero value means a custom video.
        customVideo = in.readInt() != 0;
    }

    public Video(String videoId, String downloadUrl, String name, String thumbnail, boolean customVideo) {
        // Delegates with a null length, so getSecondsLong returns null for videos built this way.
        this(videoId, downloadUrl, name, thumbnail, null, customVideo);
    }

    public Video(String videoId, String downloadUrl, String name, String thumbnail, String secondsLong,
                 boolean customVideo) {
        this.videoId = videoId;
        this.downloadUrl = downloadUrl;
        this.name = name;
        this.thumbnail = thumbnail;
        this.secondsLong = secondsLong;
        this.customVideo = customVideo;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns the same field as getThumbnail.
     */
    public String getThumbnailUrl() {
        return thumbnail;
    }

    public String getSecondsLong() {
        return secondsLong;
    }

    public boolean isCustomVideo() {
        return customVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        return getClass().getSimpleName() + "=[videoId=" + videoId + ", name=" + name
                + ", downloadUrl=" + downloadUrl + ", thumbnail=" + thumbnail
                + ", secondsLong=" + secondsLong + ", custom=" + customVideo + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(downloadUrl);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeString(secondsLong);
        // The flag goes out as 1 or 0 and must stay last to match the read order.
        dest.writeInt(customVideo ? 1 : 0);
    }
}
