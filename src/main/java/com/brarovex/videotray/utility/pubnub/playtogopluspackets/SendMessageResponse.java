/*
 * Holds a chat message packet's sender, room, time and text; keys names them in JSON order, which
 * differs from the field order below. reset() empties the strings and sets both roomId and the
 * boxed sendAt to -1, not zero.
 */
package com.brarovex.videotray.utility.pubnub.playtogopluspackets;

public class SendMessageResponse implements IPacket {
    private static final String logTag = SendMessageResponse.class.getSimpleName();
    private static SendMessageResponse instance = null;
    public static String[] keys = {
            "action",
            "sender_uuid",
            "sender_name",
            "room_id",
            "send_at",
            "message",
    };
    private String action;
    private String senderUuid;
    private String senderName;
    private int roomId;
    private String message;
    private Long sendAt;

    public SendMessageResponse() {
        reset();
    }

    private void reset() {
        action = "";
        senderUuid = "";
        senderName = "";
        message = "";
        roomId = -1;
        sendAt = (long) -1;
    }
}
