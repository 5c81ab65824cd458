package com.brarovex.videotray.utility.network;

/**
 * Values of the result_code the backend puts in every reply.
 */
public enum ResultCodeValue {
    /**
     * Codes are compared as strings, so the leading zeros are part of the value.
     */
    Success("00000"),
    HasNewVersion("00001");

    private final String code;

    ResultCodeValue(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
