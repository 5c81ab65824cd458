/*
 * Enum names double as action strings, matched ignoring case.
 */
package com.brarovex.videotray.utility.pubnub;

public class PubNubAccount{

    public enum VIDEO_TRAY_RESPONSE_API {
        UpdatePlayingStatus, //PlayTogoPlus上播放狀態改變
        UnpairWithDevice, // 其他手機端解除配對
    }
}
