/*
 * Read-only holder of a duration string; the class itself never assigns it.
 */
package com.brarovex.videotray.model.youtubedetial;

public class ContentDetails {
    private String duration;

    public String getDuration() {
        return this.duration;
    }
}
