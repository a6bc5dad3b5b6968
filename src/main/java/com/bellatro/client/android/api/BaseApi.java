package com.bellatro.client.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.MD5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Requests over HTTP (HttpURLConnection, so the JVM proxy settings apply) on background
 * threads, with their callbacks on the main thread, and a file cache.
 */
public abstract class BaseApi implements CacheBase {

	static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "api");
			thread.setDaemon(true);
			return thread;
		}
	};

	protected final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService httpExecutor = Executors.newCachedThreadPool(DAEMON_THREADS);
	private final ExecutorService backstageExecutor = Executors.newCachedThreadPool(DAEMON_THREADS);
	private File cacheDir;

	public BaseApi(Context context) {
		this.context = context;
		this.cacheDir = new File(context.getCacheDir(), "api");
	}

	/** Puts the cache under subdir of the external cache (the internal one when there is none). */
	public void setCacheDir(Context context, String subdir) {
		File root = context.getExternalCacheDir();
		cacheDir = new File(root != null ? root : context.getCacheDir(), subdir);
		cacheDir.mkdirs();
	}

	public File getCacheDir() {
		cacheDir.mkdirs();
		return cacheDir;
	}

	protected int getHttpThreadConnectTimeOut() {
		return 15000;
	}

	protected int getHttpThreadReadTimeOut() {
		return 30000;
	}

	// ---------------------------------------------------------------- cache

	@Override
	public File getCacheFile(String name) {
		return new File(cacheDir, name);
	}

	@Override
	public byte[] getCache(String name) {
		return IOUtils.toByteArray(getCacheFile(name));
	}

	@Override
	public boolean putCache(String name, byte[] data) {
		return IOUtils.writeFile(getCacheFile(name), data);
	}

	public void deleteCache(String name) {
		getCacheFile(name).delete();
	}

	/** Files in the app's own cache directory (image marks and such). */
	public File getContextCacheFile(String name) {
		return new File(context.getCacheDir(), name);
	}

	public byte[] getContextCache(String name) {
		return IOUtils.toByteArray(getContextCacheFile(name));
	}

	public boolean putContextCache(String name, byte[] data) {
		return IOUtils.writeFile(getContextCacheFile(name), data);
	}

	@Override
	public String getHash(String text) {
		try {
			return MD5.getMD5(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Cache name of a request: the same URL, method and parameters give the same name. */
	public String getHash(String url, HttpMethod method, Map<String, String> params) {
		return getHash(method + " " + url + "?" + encode(params));
	}

	@Override
	public void runOnBackstageThread(Runnable runnable) {
		backstageExecutor.execute(runnable);
	}

	protected void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	// ---------------------------------------------------------------- requests

	public void processHttpJson(String url, LaunchMode mode, HttpMethod method, Map<String, String> params,
			LoadCallback<JSONObject> callback) {
		process(httpExecutor, url, mode, method, params, null, callback, true);
	}

	public void processHttpData(Executor executor, String url, LaunchMode mode, HttpMethod method,
			Map<String, String> params, LoadCallback<byte[]> callback) {
		process(executor, url, mode, method, params, null, callback, false);
	}

	/** POST of raw bytes (application/octet-stream) with the params in the query string. */
	protected void processUpload(String url, Map<String, String> params, byte[] upload,
			LoadCallback<JSONObject> callback) {
		process(httpExecutor, url, LaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params, upload, callback, true);
	}

	/** Makes the request on the calling thread and returns the parsed answer. */
	protected JSONObject requestJson(String url, HttpMethod method, Map<String, String> params) throws IOException,
			org.json.JSONException {
		Response response = execute(url, method, params, null, null);
		if (response.status / 100 != 2) {
			throw new HttpStatusException(response.status, response.message);
		}
		return new JSONObject(new String(response.body, "UTF-8"));
	}

	@SuppressWarnings("unchecked")
	private <T> void process(Executor executor, final String url, final LaunchMode mode, final HttpMethod method,
			final Map<String, String> params, final byte[] upload, final LoadCallback<T> callback,
			final boolean json) {
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String key = getHash(url, method, params);
					byte[] cached = mode == LaunchMode.LAUNCH_NEW_DATA ? null : getCache(key);
					boolean hasCache = cached != null && cached.length > 0;
					if (hasCache && mode == LaunchMode.LAUNCH_DATA_IN_LAST_CACHE && callback != null) {
						deliver(callback, true, (T) parse(cached, json), new LoadCallback.LoadState(cached, null, false));
					}
					Map<String, String> headers = new HashMap<String, String>();
					if (hasCache && mode == LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED) {
						byte[] lastModified = getCache(key + ".lm");
						if (lastModified != null) {
							headers.put("If-Modified-Since", new String(lastModified, "UTF-8"));
						}
					}
					Response response = execute(url, method, params, upload, headers);
					byte[] body = response.body;
					if (response.status == HttpURLConnection.HTTP_NOT_MODIFIED && hasCache) {
						body = cached;
					} else if (response.status / 100 != 2) {
						throw new HttpStatusException(response.status, response.message);
					} else if (mode != LaunchMode.LAUNCH_NEW_DATA) {
						putCache(key, body);
						String modified = response.headers.get("last-modified");
						if (mode == LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED && modified != null) {
							putCache(key + ".lm", modified.getBytes("UTF-8"));
						}
					}
					Object data = parse(body, json);
					if (callback != null) {
						deliver(callback, false, (T) data, new LoadCallback.LoadState(body, response.headers, accepted(data)));
					}
				} catch (final Exception e) {
					if (callback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(e);
							}
						});
					}
				}
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onComplete();
						}
					});
				}
			}
		});
	}

	private <T> void deliver(final LoadCallback<T> callback, final boolean cache, final T data,
			final LoadCallback.LoadState state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (cache) {
						callback.onCache(data, state);
					} else {
						callback.onFinish(data, state);
					}
				} catch (Exception e) {
					callback.onError(e);
				}
			}
		});
	}

	private static Object parse(byte[] body, boolean json) throws Exception {
		return json ? new JSONObject(new String(body, "UTF-8")) : body;
	}

	/** A JSON answer is accepted unless its Message.Level is "Error". */
	private static boolean accepted(Object data) {
		if (data instanceof JSONObject) {
			JSONObject message = ((JSONObject) data).optJSONObject("Message");
			return message == null || !"error".equalsIgnoreCase(message.optString("Level"));
		}
		return true;
	}

	static final class Response {
		int status;
		String message;
		byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();
	}

	/** One HTTP exchange. GET and uploads carry the params in the query, a POST form in the body. */
	Response execute(String url, HttpMethod method, Map<String, String> params, byte[] upload,
			Map<String, String> headers) throws IOException {
		String query = encode(params);
		boolean form = method == HttpMethod.POST && upload == null;
		String target = url;
		if (!form && query.length() > 0) {
			target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setConnectTimeout(getHttpThreadConnectTimeOut());
			connection.setReadTimeout(getHttpThreadReadTimeOut());
			connection.setRequestMethod(method.name());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			byte[] out = form ? query.getBytes("UTF-8") : upload;
			if (out != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", form ? "application/x-www-form-urlencoded; charset=UTF-8"
						: "application/octet-stream");
				connection.setFixedLengthStreamingMode(out.length);
				OutputStream os = connection.getOutputStream();
				os.write(out);
				os.close();
			}
			Response response = new Response();
			response.status = connection.getResponseCode();
			response.message = connection.getResponseMessage();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					response.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
				}
			}
			InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = IOUtils.readStream(in);
			response.body = body != null ? body : new byte[0];
			return response;
		} finally {
			connection.disconnect();
		}
	}

	static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
				if (param.getValue() == null)
					continue;
				try {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return sb.toString();
	}
}
