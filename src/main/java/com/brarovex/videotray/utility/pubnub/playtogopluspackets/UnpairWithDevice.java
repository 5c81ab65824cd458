/*
 * Holds an unpair packet's action and device UUID, both reset to empty strings on construction;
 * keys lists their JSON names, action then device_uuid.
 */
package com.brarovex.videotray.utility.pubnub.playtogopluspackets;

import de.greenrobot.event.EventBus;

/**
 * 其他手機端解除配對
 */
public class UnpairWithDevice implements IPacket {

    private static final String logTag = UnpairWithDevice.class.getSimpleName();
    private static UnpairWithDevice instance = null;

    public static String[] keys = {
            "action",
            "device_uuid",
    };

    private EventBus eventBus = EventBus.getDefault();
    private String action;
    private String deviceUuid;

    public UnpairWithDevice() {
        reset();
    }

    private void reset() {
        action = "";
        deviceUuid = "";
    }
}
