package com.brarovex.videotray.model.youtubedetial;

/**
 * One entry of a videos list reply; fields are filled by the parser.
 */
public class Items {
    private String id;
    private ContentDetails contentDetails;
    private Snippet snippet;

    public String getId() {
        return this.id;
    }

    /**
     * Its duration is what updateDurations turns into seconds.
     */
    public ContentDetails getContentDetails() {
        return this.contentDetails;
    }
}
