/*
 * Read-only holder of a title and a description string; neither is assigned inside the class.
 */
package com.brarovex.videotray.model.youtubedetial;

public class Snippet {
    private String title;
    private String description;

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }
}
