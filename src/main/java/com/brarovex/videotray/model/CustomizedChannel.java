/*
 * Channel subtype adding a type, an external channel id and two extra strings. The constructor
 * maps summary to the parent's introduction and thumbnailLink to thumbnailUrl, fixing code and
 * sort at 0 with category and channelCategory null. Parcelling and copy come from Channel, so they
 * carry none of the added fields and rebuild a plain Channel.
 */
package com.brarovex.videotray.model;

public class CustomizedChannel extends Channel {

    private String summary;
    private String extra;
    private String channelType;
    private String youtubeChannelId;
    private String thumbnailLink;

    public CustomizedChannel(int channelId, String name,
                             String summary, String extra, String channelType, String youtubeChannelId, String thumbnailLink,
                             int totalAmount) {

        // summary and thumbnailLink are also kept in this class's own fields, so a later
        // setThumbnailUrl changes only the parent's value.
        super(channelId, 0, null, name, summary, null, totalAmount, thumbnailLink, 0);

        this.summary = summary;
        this.extra = extra;

        this.channelType = channelType;
        this.youtubeChannelId = youtubeChannelId;
        this.thumbnailLink = thumbnailLink;
    }

    public String getChannelType() {
        return this.channelType;
    }

    public String getYoutubeChannelId() {
        return this.youtubeChannelId;
    }
    /**
     * Same layout as Channel's toString plus channel_type and youtubeChannelId; summary, extra and
     * thumbnailLink are not printed.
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
        buffer.append("sort=").append(sort).append(", ");
        buffer.append("channel_type=").append(channelType).append(", ");
        buffer.append("youtubeChannelId=").append(youtubeChannelId).append("]");

        return buffer.toString();
    }
}
