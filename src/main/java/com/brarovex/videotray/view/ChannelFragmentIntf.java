/*
 * Declares one method, handleBack, for implementers to react to a back action.
 */
package com.brarovex.videotray.view;

public interface ChannelFragmentIntf {
    void handleBack();
}
