/*
 * Pairs an error code with its message as a fixed value, and toString prints both fields.
 */
package com.pritelor.core.error.model;

/**
 * An error code with the message to show for it.
 */
public class ErrorInfo {

    public final String code;
    public final String message;

    public ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorInfo(code=" + code + ", message=" + message + ")";
    }
}
