/*
 * Parcelable record for a channel: nine scalar fields plus a list of Video entries. Instances come
 * from the public constructor, which starts with an empty video list, or from a Parcel through
 * CREATOR, which restores the list too. writeToParcel and the private Parcel constructor must
 * agree field for field, while copy and clone rebuild only the scalar fields.
 */
package com.brarovex.videotray.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Channel implements Parcelable {

    /**
     * createFromParcel delegates to read, which runs the private Parcel constructor; newArray
     * returns an array of the given size whose slots are all null.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        public Channel read(Parcel in) {
            return new Channel(in);
        }

        public Channel[] newChannelArray(int size) {
            return new Channel[size];
        }

        @Override
        public Channel createFromParcel(Parcel source) {
            return read(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return newChannelArray(size);
        }
    };

    protected int channelId;

    protected int code;

    protected String category;

    protected String name;

    protected String introduction;

    protected String channelCategory;

    protected int totalAmount;

    protected int sort;

    protected String thumbnailUrl;

    /**
     * Initialised here so a channel built with the public constructor has an empty, non-null list
     * that addVideos can append to.
     */
    protected ArrayList<Video> videos = new ArrayList<Video>();

    /**
     * Reads fields in the exact order writeToParcel writes them, with totalAmount before thumbnailUrl and
     * sort last; changing one side without the other misreads every later field.
     */
    private Channel(Parcel in) {
        channelId = in.readInt();
        code = in.readInt();
        category = in.readString();
        name = in.readString();
        introduction = in.readString();
        channelCategory = in.readString();
        totalAmount = in.readInt();
        thumbnailUrl = in.readString();
        sort = in.readInt();
        videos = new ArrayList<Video>();
        // readList uses Channel's own class loader to rebuild each Video entry that writeList
        // wrote.
        in.readList(videos, getClass().getClassLoader());
    }

    /**
     * Argument order differs from the Parcel order: channelCategory is the sixth argument here,
     * but it is read and written right after introduction.
     */
    public Channel(int channelId, int code, String category, String name,
                   String introduction, String channelCategory, int totalAmount, String thumbnailUrl,
                   int sort) {

        this.channelId = channelId;
        this.code = code;
        this.category = category;
        this.name = name;
        this.introduction = introduction;
        this.totalAmount = totalAmount;
        this.thumbnailUrl = thumbnailUrl;
        this.sort = sort;
        this.channelCategory = channelCategory;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Appends every entry of the given list after the existing ones; duplicates are kept, and a
     * null list makes addAll throw NullPointerException.
     */
    public void addVideos(List<Video> videos) {
        this.videos.addAll(videos);
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns copy(), so the clone starts with an empty video list.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public String getIntroduction() {
        return introduction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getChannelCategory() {
        return channelCategory;
    }

    /**
     * Passes only the nine scalar fields to the public constructor; the videos list is not carried
     * over, so the copy starts with none.
     */
    public Channel copy() {
        return new Channel(channelId, code, category, name, introduction, channelCategory, totalAmount, thumbnailUrl, sort);
    }

    /**
     * Leaves out totalAmount, thumbnailUrl and videos.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getClass().getSimpleName() + "=[");
        buffer.append("ChannelId=").append(channelId).append(", ");
        buffer.append("Code=").append(code).append(", ");
        buffer.append("category=").append(category).append(", ");
        buffer.append("name=").append(name).append(", ");
        buffer.append("introduction=").append(introduction).append(", ");
        buffer.append("channel_category=").append(channelCategory).append(", ");
        buffer.append("sort=").append(sort).append("]");

        return buffer.toString();
    }

    /**
     * Field order matches the private Parcel constructor exactly; videos goes last through
     * writeList and is read back by readList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(code);
        dest.writeString(category);
        dest.writeString(name);
        dest.writeString(introduction);
        dest.writeString(channelCategory);
        dest.writeInt(totalAmount);
        dest.writeString(thumbnailUrl);
        dest.writeInt(sort);
        dest.writeList(videos);
    }
}
