package com.jalvebex.miroro.bean;

/**
 * The server's envelope: {"code":0,"message":"...","data":...}.
 */
public class Response<T> {
    public int code;
    public String message;
    public T data;
}
