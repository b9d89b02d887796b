package com.pelmerex;

/**
 * An error reported by the SDK or its server: a code and a message.
 */
public class Error {

    private final String code;
    private final String message;

    public Error(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
