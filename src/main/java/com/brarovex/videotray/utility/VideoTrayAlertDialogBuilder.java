package com.brarovex.videotray.utility;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The custom title is only stored here; nothing in this builder reads it back.
 */
public class VideoTrayAlertDialogBuilder extends AlertDialog.Builder {
    private String customTitle;

    public VideoTrayAlertDialogBuilder(Context context) {
        super(context);
    }

    public void setCustomTitle(String title) {
        customTitle = title;
    }
}
