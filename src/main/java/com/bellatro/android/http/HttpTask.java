/*
 * Performs one blocking HTTP request over HttpURLConnection. Parameters are encoded in sorted
 * order and go either into the query string or, for a POST without upload data, into a form body.
 * execute() builds the connection from the headers and timeouts set beforehand, stores the status
 * code and lowercased response headers in the instance, and returns the body or throws. run()
 * wraps execute() and routes the outcome to the Listener, so an exception thrown by onResponse
 * also reaches onError. Headers, timeouts and upload must be set before execute().
 */
package com.bellatro.android.http;

import com.bellatro.android.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一次HTTP请求（HttpURLConnection，因此遵循JVM的代理设置 http.proxyHost/http.proxyPort）。
 * run() 在当前线程执行请求，并把结果交给 {@link Listener}。
 */
public class HttpTask implements Runnable {

    /**
     * 请求结果的接收者
     */
    public interface Listener {

        /**
         * 请求成功（2xx），或者服务器回答 304（未修改，body 为空数组）
         * 
         * @param body 应答数据
         * @param headers 应答头，名称为小写（例如 "last-modified"、"etag"）
         * @param statusCode HTTP状态码
         */
        void onResponse(byte[] body, Map<String, String> headers, int statusCode) throws Exception;

        /**
         * 请求失败：非成功状态码时为 {@link HttpStatusException}，其他为 IOException 等
         */
        void onError(Exception e);
    }

    private final String url;
    private final HttpMethod method;
    private final Map<String, String> params;
    private final Listener listener;
    /**
     * Insertion-ordered, so headers are set in the order they were added; adding the same name
     * again replaces the earlier value.
     */
    private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
    /**
     * Filled by execute(); keys are lowercased and each keeps only the first value of that header.
     */
    private final Map<String, String> responseHeaders = new HashMap<String, String>();
    /**
     * Milliseconds, passed straight to the connection.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 30000;
    /**
     * Stays -1 if the connection fails before a response code is read.
     */
    private int statusCode = -1;
    /**
     * When non-null, a POST sends these bytes as its body and the params move to the query string;
     * a GET ignores it.
     */
    private byte[] upload;

    /**
     * @param url 请求地址
     * @param method 请求方式：GET 时参数加在地址后面，POST 时以表单方式发送
     * @param params 请求参数，可以为 null
     * @param listener 结果接收者，可以为 null（只使用 {@link #execute()} 时）
     */
    public HttpTask(String url, HttpMethod method, Map<String, String> params, Listener listener) {
        this.url = url;
        // Defaulting here lets execute() call method.name() without a null check.
        this.method = method != null ? method : HttpMethod.GET;
        // The map is kept by reference and encoded only when execute() runs, so changes made to it
        // before then still take effect.
        this.params = params;
        this.listener = listener;
    }

    public void addHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * POST 时以这些数据（application/octet-stream）为请求体，参数加在地址后面
     */
    public void setUpload(byte[] upload) {
        this.upload = upload;
    }

    /**
     * 执行后的HTTP状态码，未执行时为 -1
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 执行后的应答头，名称为小写
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * 在当前线程执行请求
     * 
     * @return 应答数据；304 时为空数组
     * @throws HttpStatusException 状态码不是 2xx 或 304 时
     * @throws IOException 连接或读取失败时
     */
    public byte[] execute() throws IOException {
        // Encoded up front because both paths need it: the query string for a GET or an upload
        // POST, and the body for a form POST.
        String query = encodeParams(params);
        boolean form = method == HttpMethod.POST && upload == null;
        String requestUrl = url;
        if (!form && query.length() > 0) {
            requestUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.name());
            connection.setUseCaches(false);
            // Custom headers are applied before Content-Type is set below, so for a POST a
            // caller's Content-Type is replaced.
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpMethod.POST) {
                // A form body is the UTF-8 bytes of the same encoded text, e.g. "a=1&b=x+y".
                byte[] body = form ? query.getBytes("utf-8") : upload;
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        form ? "application/x-www-form-urlencoded; charset=utf-8" : "application/octet-stream");
                // Fixed-length streaming sends the exact byte count as Content-Length without
                // buffering; the bytes written must match body.length.
                connection.setFixedLengthStreamingMode(body.length);
                // The body has to be written before getResponseCode(), because reading the
                // response completes the request.
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            // This call performs the exchange; an IOException here or during the body write leaves
            // execute() after the disconnect in finally.
            statusCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key; that entry and any
                // empty value lists are skipped.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    // Locale.ENGLISH keeps lowercasing independent of the device locale, for
                    // example the Turkish dotless i.
                    responseHeaders.put(header.getKey().toLowerCase(java.util.Locale.ENGLISH), header.getValue().get(0));
                }
            }

            // Checked before the 2xx test below, which would otherwise throw HttpStatusException
            // for 304.
            if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new byte[0];
            }
            if (statusCode < 200 || statusCode >= 300) {
                // The error body is read and discarded before the throw; its content does not
                // reach the exception.
                InputStream error = connection.getErrorStream();
                if (error != null) {
                    IOUtils.readStream(error);
                }
                // A 500 with message "Internal Server Error" throws with the message "HTTP 500
                // Internal Server Error".
                throw new HttpStatusException(statusCode, connection.getResponseMessage());
            }
            byte[] data = IOUtils.readStream(connection.getInputStream());
            // readStream returns null when the read fails, so the failure is turned back into an
            // exception here.
            if (data == null) {
                throw new IOException("Read failed: " + requestUrl);
            }
            return data;
        } finally {
            // Runs on every path, including throws and the 304 return.
            connection.disconnect();
        }
    }

    /**
     * 执行请求，结果交给 Listener：成功时 onResponse，失败时 onError
     */
    @Override
    public void run() {
        byte[] data;
        try {
            // Any Exception from execute(), including HttpStatusException and runtime exceptions,
            // goes to onError, and onResponse is skipped.
            data = execute();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        // With a null listener the result or failure is dropped without logging.
        if (listener != null) {
            try {
                // Hands over the live responseHeaders map, not a copy.
                listener.onResponse(data, responseHeaders, statusCode);
            } catch (Exception e) {
                // A failure inside onResponse is reported through onError, so one run can call
                // onResponse and then onError.
                listener.onError(e);
            }
        }
    }

    /**
     * 参数按名称排序编码，值为 null 的参数不发送（相同的参数总是得到相同的文本）
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            // Copying into a TreeMap sorts by key, so equal maps give equal text; a null key makes
            // the TreeMap throw NullPointerException.
            for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
                // Example: {b="x y", a="1", c=null} encodes as "a=1&b=x+y".
                if (param.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                try {
                    builder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // The Java platform must support UTF-8, so this branch is not expected to run.
                    throw new IllegalStateException(e);
                }
            }
        }
        return builder.toString();
    }
}
