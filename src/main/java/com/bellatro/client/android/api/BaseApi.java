/*
 * Runs the API's HTTP requests on daemon background threads and posts every callback to the main
 * thread through one Handler, with a file cache per request keyed by a hash of method, URL and
 * encoded params. process does the work: onStart is posted first, then a pool thread may deliver
 * the cached copy, sends the request (possibly with If-Modified-Since), updates the cache and
 * posts onFinish or onError, then onComplete. Since all posts share the main-looper handler,
 * callbacks run in the order they were posted. setCacheDir may be called after construction,
 * because cache methods read cacheDir at call time.
 */
package com.bellatro.client.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.http.HttpTask;
import com.bellatro.android.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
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

	/**
	 * Threads are daemons named "api", so a request still running does not keep the JVM alive.
	 */
	static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "api");
			thread.setDaemon(true);
			return thread;
		}
	};

	protected final Context context;
	/**
	 * Every callback goes through this one main-looper handler, which keeps callbacks in posting
	 * order.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService httpExecutor = Executors.newCachedThreadPool(DAEMON_THREADS);
	/**
	 * A separate pool for runOnBackstageThread work, so that work does not share threads with the
	 * HTTP requests on httpExecutor.
	 */
	private final ExecutorService backstageExecutor = Executors.newCachedThreadPool(DAEMON_THREADS);
	private File cacheDir;

	public BaseApi(Context context) {
		this.context = context;
		// The default directory is not created here; getCacheDir and setCacheDir call mkdirs.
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
		return CacheKeys.cacheKey(text);
	}

	/** Cache name of a request: the same URL, method and parameters give the same name. */
	public String getHash(String url, HttpMethod method, Map<String, String> params) {
		// The hashed text is the method, a space, the URL, "?" and the encoded params, so a GET
		// and a POST to the same URL get different cache names.
		return getHash(method + " " + url + "?" + HttpTask.encodeParams(params));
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
		// Blocks until the answer is read, so it must not be called on the main thread.
		return new JSONObject(new String(newTask(url, method, params).execute(), "UTF-8"));
	}

	/** A request with this client's timeouts; GET and uploads carry the params in the query, a POST form in the body. */
	private HttpTask newTask(String url, HttpMethod method, Map<String, String> params) {
		HttpTask task = new HttpTask(url, method, params, null);
		task.setConnectTimeout(getHttpThreadConnectTimeOut());
		task.setReadTimeout(getHttpThreadReadTimeOut());
		return task;
	}

	@SuppressWarnings("unchecked")
	private <T> void process(Executor executor, final String url, final LaunchMode mode, final HttpMethod method,
			final Map<String, String> params, final byte[] upload, final LoadCallback<T> callback,
			final boolean json) {
		// onStart is posted before the task is queued, so it comes before every later post for
		// this request.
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
					// LAUNCH_NEW_DATA neither reads the cache here nor writes it after the
					// request.
					byte[] cached = mode == LaunchMode.LAUNCH_NEW_DATA ? null : getCache(key);
					boolean hasCache = cached != null && cached.length > 0;
					// In LAUNCH_DATA_IN_LAST_CACHE mode the cached body goes to onCache before the
					// network call, and the fresh answer later goes to onFinish; a cache file of
					// zero bytes counts as no cache.
					if (hasCache && mode == LaunchMode.LAUNCH_DATA_IN_LAST_CACHE && callback != null) {
						deliver(callback, true, (T) parse(cached, json), new LoadCallback.LoadState(cached, null, false));
					}
					HttpTask task = newTask(url, method, params);
					task.setUpload(upload);
					// If-Modified-Since is sent only in last-modified mode and only when a cached
					// body exists; the saved header value lives under its own cache key.
					if (hasCache && mode == LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED) {
						byte[] lastModified = getCache(CacheKeys.lastModifiedKey(key));
						if (lastModified != null) {
							task.addHeader("If-Modified-Since", new String(lastModified, "UTF-8"));
						}
					}
					byte[] body = task.execute();
					// A 304 reuses the cached body; with no cached body there is nothing to
					// deliver, so it is raised as an error.
					if (task.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
						if (!hasCache) {
							throw new HttpStatusException(HttpURLConnection.HTTP_NOT_MODIFIED, null);
						}
						body = cached;
					} else if (mode != LaunchMode.LAUNCH_NEW_DATA) {
						putCache(key, body);
						String modified = task.getResponseHeaders().get("last-modified");
						if (mode == LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED && modified != null) {
							putCache(CacheKeys.lastModifiedKey(key), modified.getBytes("UTF-8"));
						}
					}
					Object data = parse(body, json);
					if (callback != null) {
						// LoadState carries the raw body, the response headers and whether the
						// JSON answer was accepted.
						deliver(callback, false, (T) data, new LoadCallback.LoadState(body, task.getResponseHeaders(), accepted(data)));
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
				// onComplete is posted after the finish or error post, so it always runs last, on
				// success and on failure alike.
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
		// An exception thrown by onCache or onFinish goes to onError in the same post; an error in
		// onCache does not stop the network request, so onFinish can still follow.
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
		// For example {"Message":{"Level":"ERROR"}} gives false, an answer with no Message gives
		// true, and raw bytes always give true.
		if (data instanceof JSONObject) {
			JSONObject message = ((JSONObject) data).optJSONObject("Message");
			return message == null || !"error".equalsIgnoreCase(message.optString("Level"));
		}
		return true;
	}
}
