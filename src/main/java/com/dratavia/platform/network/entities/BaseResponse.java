/*
 * Holds one reply: a numeric code, a message and a payload of caller-chosen type T. Each is a
 * public field with a plain getter and setter, and Java's defaults of 0 and null.
 */
package com.dratavia.platform.network.entities;

/** Reply envelope; success is code == 200. */
public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
