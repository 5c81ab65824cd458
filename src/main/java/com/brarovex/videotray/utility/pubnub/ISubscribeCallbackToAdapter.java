package com.brarovex.videotray.utility.pubnub;

/**
 * 給Adapter實現
 */
public interface ISubscribeCallbackToAdapter {

}
