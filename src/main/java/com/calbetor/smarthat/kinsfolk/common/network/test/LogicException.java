/*
 * Checked exception carrying an integer error code beside its message; BaseJsonResponseHandler
 * uses -3 for bodies that are not a JSON object.
 */
package com.calbetor.smarthat.kinsfolk.common.network.test;

/**
 * 业务逻辑错误：code 为错误码，message 为描述
 */
public class LogicException extends Exception {
    private int code;

    public LogicException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
