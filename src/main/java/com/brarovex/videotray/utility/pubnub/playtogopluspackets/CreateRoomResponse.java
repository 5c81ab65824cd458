/*
 * Holds a room packet's action, room id and room name, starting as empty strings and zero; keys
 * gives their JSON names in the same order.
 */
package com.brarovex.videotray.utility.pubnub.playtogopluspackets;

public class CreateRoomResponse implements IPacket {
    private static final String logTag = CreateRoomResponse.class.getSimpleName();
    private static CreateRoomResponse instance = null;
    public static String[] keys = {
            "action",
            "room_id",
            "room_name",
    };

    private String action;
    private int roomId;
    private String roomName;

    public CreateRoomResponse() {
        reset();
    }

    private void reset() {
        action = "";
        roomId = 0;
        roomName = "";
    }
}
