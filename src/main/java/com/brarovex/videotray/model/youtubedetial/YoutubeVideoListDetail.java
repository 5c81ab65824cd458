/*
 * Top-level holder pairing an Items array with a PageInfo; getItems returns the stored array
 * itself, not a copy.
 */
package com.brarovex.videotray.model.youtubedetial;

public class YoutubeVideoListDetail {
    private Items[] items;
    private PageInfo pageInfo;

    public Items[] getItems() {
        return items;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
