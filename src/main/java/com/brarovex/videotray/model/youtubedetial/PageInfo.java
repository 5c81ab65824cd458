/*
 * Read-only holder of totalResults, kept as a string and never assigned within the class.
 */
package com.brarovex.videotray.model.youtubedetial;

public class PageInfo {
    private String totalResults;

    public String getTotalResults() {
        return this.totalResults;
    }
}
