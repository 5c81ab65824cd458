/*
 * Parcelable record of one sent message: its send-time string, the sent text, a reply text and an
 * int status. getLocalSendAt converts the stored time from UTC into the device's default time zone
 * for display, falling back to the raw string when it cannot be parsed. copy, clone and the Parcel
 * path all carry the four fields.
 */
package com.brarovex.videotray.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarovex.videotray.utility.QLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Message implements Parcelable {

    private static final String TAG = Message.class.getSimpleName();

    public static final Creator<Message> CREATOR = new Creator<Message>() {

        public Message read(Parcel in) {
            return new Message(in);
        }

        public Message[] newMessageArray(int size) {
            return new Message[size];
        }

        @Override
        public Message createFromParcel(Parcel source) {
            return read(source);
        }

        @Override
        public Message[] newArray(int size) {
            return newMessageArray(size);
        }
    };

    private String sendAt = null;
    private String sendMessage = null;
    private String replyMessage = null;
    private int status;

    private Message(Parcel in) {
        sendAt = in.readString();
        sendMessage = in.readString();
        replyMessage = in.readString();
        status = in.readInt();
    }

    public Message(String sendAt, String sendMessage,
                   String replyMessage, int status) {
        this.sendAt = sendAt;
        this.sendMessage = sendMessage;
        this.replyMessage = replyMessage;
        this.status = status;
    }

    public String getSendMessage() {
        return sendMessage;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    /**
     * Convert TimeZone to current location .
     *
     * @return String
     */
    public String getLocalSendAt() {

        // Starts as the raw value so a ParseException leaves it untouched; a value not in
        // yyyy-MM-dd HH:mm:ss form is returned as stored.
        String result = sendAt;

        // Both formatters share one pattern and differ only in zone, so 12:00:00 UTC becomes
        // 13:00:00 in a zone one hour ahead, with the date shifting when the change crosses
        // midnight. Each call builds its own formatters, so no instance is shared.
        SimpleDateFormat dataFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat dataFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataFormatLocal.setTimeZone(TimeZone.getDefault());

        try {
            // parse reads from the start of the string and ignores anything after the seconds, so
            // such trailing text is dropped from the result.
            Date utcDate = dataFormatUTC.parse(sendAt);
            result = dataFormatLocal.format(utcDate);
        } catch (ParseException e) {
            QLog.logDebug(TAG, e.toString());
        }

        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Message copy() {

        return new Message(sendAt, sendMessage, replyMessage, status);
    }

    public String toString() {

        return getClass().getSimpleName() + "=["
               + "SendAt=" + sendAt + ", "
               + "mSendMessage=" + sendMessage + ", "
               + "mReplyMessage=" + replyMessage + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sendAt);
        dest.writeString(sendMessage);
        dest.writeString(replyMessage);
        dest.writeInt(status);
    }
}
