package com.brarovex.videotray.utility;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog tag is only stored here; nothing in this builder reads it back.
 */
public class VideoTrayAlertDialogBuilder extends AlertDialog.Builder {
    private String dialogTag;

    public VideoTrayAlertDialogBuilder(Context context) {
        super(context);
    }

    public void setDialogTag(String tag) {
        dialogTag = tag;
    }
}
