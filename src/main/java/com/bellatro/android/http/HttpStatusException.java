/*
 * IOException subclass that carries the HTTP status code and builds its message from that code and
 * an optional description.
 */
package com.bellatro.android.http;

import java.io.IOException;

/**
 * 服务器返回了非成功的HTTP状态码（例如 404、500）
 */
public class HttpStatusException extends IOException {

    private static final long serialVersionUID = 2950126364740577314L;

    /**
     * HTTP状态码，未知时为 -1
     */
    private final int statusCode;

    /**
     * Produces the message "HTTP -1" and status -1.
     */
    public HttpStatusException() {
        this(-1, null);
    }

    /**
     * For 404 and "Not Found" the message is "HTTP 404 Not Found"; a null description leaves just
     * "HTTP 404".
     */
    public HttpStatusException(int statusCode, String description) {
        super("HTTP " + statusCode + (description != null ? " " + description : ""));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
