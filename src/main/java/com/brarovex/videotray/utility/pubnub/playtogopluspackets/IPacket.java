/*
 * Marker interface with no methods, implemented by packet classes.
 */
package com.brarovex.videotray.utility.pubnub.playtogopluspackets;

public interface IPacket {
}
