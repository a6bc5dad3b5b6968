/*
 * Two request methods; HttpTask sends the chosen one by its enum name to HttpURLConnection.
 */
package com.bellatro.android.http;

/**
 * HTTP请求方式
 */
public enum HttpMethod {
    GET, POST
}
