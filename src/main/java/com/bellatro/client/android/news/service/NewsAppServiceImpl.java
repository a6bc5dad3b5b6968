/*
 * Wraps the news server's endpoints on top of BaseApi: each call builds its own query parameters,
 * adds the shared statistics parameters and passes the result to the caller's callback. Article
 * lists returned by the top, common and site-news calls queue a SaveNewsContentCacheTask for each
 * link on a two-thread pool. That task fetches the article body once into a file under
 * /content/industry/site/plate/news, and doGetNewsContent serves that file before going to the
 * network. The industry tree is kept in memory keyed by industry id. A favourite flag is a marker
 * file ending in _r beside the content path, and a background sweep started by the constructor
 * deletes cached content older than seven days.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NewsStatisticsUtils;
import com.bellatro.client.android.api.BaseApi;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LaunchMode;
import com.bellatro.client.android.api.LoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAppServiceImpl extends BaseApi implements NewsAppService {

	public static final String GLOBAL_DOMAIN = "http://newsapp.example";
	private static final String NEW_SDCARD_CACHE_DIRECTORY_NAME = "/.newsapp/news/cache";

	/**
	 * 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int.
	 */
	private static final int CACHE_MAX_AGE_MILLIS = 7 * 24 * 60 * 60 * 1000; // 7天
	/**
	 * Set once at the start of each sweep so that every file is compared against the same instant.
	 */
	private long __removeExcessCacheFileList_CurrentTimeMills;

	/**
	 * Acts both as the Runnable queued on cacheNewsExecutor and as its own download callback. run
	 * skips the work when a non-empty file already exists; otherwise it requests the article with
	 * this object as the callback, and onFinish writes the raw bytes.
	 */
	final class SaveNewsContentCacheTask extends DelegatingCallback<byte[]> implements Runnable {

		private int industryId, siteId, plateId, newsId;
		private String cacheFileName;

		public SaveNewsContentCacheTask(int industryId, int siteId, int plateId, int newsId) {
			super();
			this.industryId = industryId;
			this.siteId = siteId;
			this.plateId = plateId;
			this.newsId = newsId;
			// Computed once so that existsNewsContent, run and onFinish all use the same path that
			// doGetNewsContent later reads.
			cacheFileName = getNewsContentCacheFileName(industryId, siteId, plateId, newsId);
		}

		/**
		 * Sends only inid and newsid; siteId and plateId only shape the cache path. Raw bytes are
		 * fetched on cacheNewsExecutor with LAUNCH_NEW_DATA, so the server is asked each time.
		 */
		void doGetNewsContentData(int industryId, int siteId, int plateId, int newsId,
				LoadCallback<byte[]> callback) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("inid", String.valueOf(industryId));
			params.put("newsid", String.valueOf(newsId));
			NewsStatisticsUtils.addStatisticsParam(params);
			processHttpData(cacheNewsExecutor, GLOBAL_DOMAIN + "/sqt/industry/loadNewsContent.do",
					LaunchMode.LAUNCH_NEW_DATA,
					HttpMethod.GET,
					params, callback);
		}

		boolean existsNewsContent() {
			// 已经缓存过的内容不需要再次缓存
			File cacheFile = getCacheFile(cacheFileName);
			// A zero-length file counts as missing, so an empty or failed write is fetched again
			// next time.
			return cacheFile.exists() && cacheFile.length() > 0;
		}

		@Override
		public void onFinish(byte[] datas, LoadCallback.LoadState state) throws Exception {
			// Writes only a non-empty body, and only when the state has both accepted and hasData
			// set; in every other case the cache is left as it was.
			if (datas != null && datas.length > 0 && state.accepted && state.hasData) {
				putCache(cacheFileName, datas);
			}
		}

		@Override
		public void run() {
			if (!existsNewsContent()) {
				// The nested directories are created before the request, so the later write of the
				// body has its parent folders.
				File parentFile = getCacheFile(cacheFileName).getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				doGetNewsContentData(industryId, siteId, plateId, newsId, this);
			}
		}
	}

	private static NewsAppServiceImpl instance;
	/**
	 * Industry tree nodes keyed by their id; filled by doMemoryIndustriesDatas and read by
	 * getIndustryJsonObject.
	 */
	private final SparseArray<JSONObject> industries = new SparseArray<JSONObject>();
	/**
	 * Shared by every prefetch task, so at most two article downloads run at once no matter how
	 * many links a list returns.
	 */
	private final Executor cacheNewsExecutor = Executors.newFixedThreadPool(2);

	/**
	 * Lazily creates the single instance; the context passed on the first call is the one kept.
	 */
	public static final NewsAppServiceImpl getServiceInstance(Context context) {
		if (instance == null) {
			instance = new NewsAppServiceImpl(context);
		}
		return instance;
	}

	/**
	 * setCacheDir comes first because the sweep started at the end resolves its folder through
	 * getCacheFile.
	 */
	private NewsAppServiceImpl(Context context) {
		super(context);
		setCacheDir(context, NEW_SDCARD_CACHE_DIRECTORY_NAME);
		DatabaseHelper.init(context);
		// 清除过期的缓存
		startRemoveExcessCacheFileTask();
	}

	/**
	 * Reads Result.industryTree. An empty or missing array returns early and keeps the current
	 * map; otherwise the map is cleared and rebuilt. Nodes without an id go under -1, and for a
	 * repeated id the later node replaces the earlier one.
	 */
	private final void doMemoryIndustriesDatas(JSONObject root) throws JSONException {
		final JSONObject result = JSONUtils.getJSONObject(root, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray children = JSONUtils.getJSONArray(result, "industryTree", JSONUtils.EMPTY_JSONARRAY);

		if (!JSONUtils.isNotEmpty(children)) {
			return;
		}
		industries.clear();

		for (int i = 0, size = children.length(), id; i < size; i++) {
			JSONObject item = children.getJSONObject(i);
			id = JSONUtils.getInt(item, "id", -1);
			industries.put(id, item);
		}
	}

	@Override
	public void startRemoveExcessCacheFileTask() {
		// The recursive file walk runs on a background thread so construction does not wait on
		// disk I/O.
		runOnBackstageThread(new Runnable() {

			@Override
			public void run() {
				// 开始清除过期缓存
				__removeExcessCacheFileList_CurrentTimeMills = System.currentTimeMillis();
				_removeExcessCacheFileList(getCacheFile("content"));
			}
		});
	}

	/**
	 * Walks depth-first; directories are only descended into, and only plain files reach
	 * _removeFile, so emptied folders remain.
	 */
	private void _removeExcessCacheFileList(final File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File subfile : files) {
				_removeExcessCacheFileList(subfile);
			}
		} else {
			_removeFile(file);
		}
	}

	private void _removeFile(final File file) {
		if (file != null && file.isFile()) {
			final long modified = file.lastModified();
			// A lastModified of 0 (unknown time) is skipped. For example, a file written at time T
			// is deleted once the sweep starts at or after T + 604,800,000 ms.
			if (modified > 0 && modified + CACHE_MAX_AGE_MILLIS <= __removeExcessCacheFileList_CurrentTimeMills) {
				// 如果不是.nomedia文件，则删除
				if (!file.getName().contains(".nomedia")) {
					boolean deleteOK = file.delete();
					LogUtils.i("newsapp_extra_service", "remove cache file " + file.getPath() + " " + deleteOK);
				}
			}
		}
	}

	@Override
	protected int getHttpThreadConnectTimeOut() {
		return 6000;
	}

	@Override
	public void doGetIndustryTree(final LoadCallback<JSONObject> callback) {
		// The device id from TelephonyManager is sent as the unitType parameter.
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("unitType", deviceId);
		NewsStatisticsUtils.addStatisticsParam(params);
		// LAUNCH_DATA_IN_LAST_CACHE lets a cached tree be delivered. Each finished response is
		// also stored in the industries map.
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/loadTree.do", LaunchMode.LAUNCH_DATA_IN_LAST_CACHE, HttpMethod.GET, params, new DelegatingCallback<JSONObject>() {

			@Override
			public void onFinish(JSONObject datas, LoadCallback.LoadState state) throws Exception {
				super.onFinish(datas, state);
				// super.onFinish runs first, so the caller receives the data before the in-memory
				// map is refreshed.
				doMemoryIndustriesDatas(datas);
			}
		}.setCallback(callback));
	}

	@Override
	public void doGetTopAticles(int industryId, final LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/loadTopAticles.do",
				LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED,
				HttpMethod.GET,
				params,
				new DelegatingCallback<JSONObject>() {

					@Override
					public void onFinish(JSONObject datas, LoadCallback.LoadState state) throws Exception {
						super.onFinish(datas, state);
						JSONObject resJson = JSONUtils.getJSONObject(datas, "Result", JSONUtils.EMPTY_JSONOBJECT);
						JSONArray linkArray = JSONUtils.getJSONArray(resJson, "links", JSONUtils.EMPTY_JSONARRAY);

						// The industry id is taken from the response, not from the argument;
						// without it, or with no links, nothing is prefetched.
						final int inid = JSONUtils.getInt(resJson, "industryId", -1);
						if (!JSONUtils.isNotEmpty(linkArray) || inid == -1) {
							return;
						}

						int newsId, siteId;
						for (int i = 0, size = linkArray.length(); i < size; i++) {
							JSONObject linkJson = linkArray.getJSONObject(i);
							newsId = JSONUtils.getInt(linkJson, "id", -1);
							siteId = JSONUtils.getInt(linkJson, "webSitId", -1);
							// Top-article links carry no plate, so their cache path uses plate 0;
							// a missing id or webSitId becomes -1 in the path.
							cacheNewsExecutor.execute(new SaveNewsContentCacheTask(inid, siteId, 0, newsId));
						}
					}
				}.setCallback(callback));
	}

	@Override
	public void doPraiseNew(int industryId, int newsId, final LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("newsid", String.valueOf(newsId));
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/praise.do", LaunchMode.LAUNCH_NEW_DATA, HttpMethod.GET, params, callback);

	}

	@Override
	public void doGetCommonAticles(int industryId,
			final int siteId, final int plateId, final int pageNumber,
			LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("pn", String.valueOf(pageNumber));
		// Page size is fixed at 20 items; pn selects the page.
		params.put("ps", "20");

		// A per-industry value from NewsFiveDaysNumberService joins the request, and the Result of
		// the response is handed back to that service in onFinish.
		NewsFiveDaysNumberService.addNewsFiveDaysNumber(industryId, params);
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/loadRandomNewsIndustry.do",
				LaunchMode.LAUNCH_NEW_DATA,
				HttpMethod.GET, params,
				new DelegatingCallback<JSONObject>() {
					@Override
					public void onFinish(JSONObject datas, LoadCallback.LoadState state) throws Exception {
						super.onFinish(datas, state);
						JSONObject resJson = JSONUtils.getJSONObject(datas, "Result", JSONUtils.EMPTY_JSONOBJECT);

						NewsFiveDaysNumberService.putNewsFiveDaysNumber(industryId, resJson);

						JSONArray linkArray = JSONUtils.getJSONArray(resJson, "links", JSONUtils.EMPTY_JSONARRAY);
						if (!JSONUtils.isNotEmpty(linkArray)) {
							return;
						}

						for (int i = 0, size = linkArray.length(); i < size; i++) {
							JSONObject linkJson = linkArray.getJSONObject(i);
							int newsId = JSONUtils.getInt(linkJson, "id", -1);
							// Links without a positive id are not prefetched, since -1 marks a
							// missing id.
							if (newsId > 0) {
								cacheNewsExecutor.execute(new SaveNewsContentCacheTask(industryId, siteId, plateId, newsId));
							}
						}
					}
				}.setCallback(callback));
	}

	@Override
	public void doGetSiteNews(int industryId, final int siteId, final int plateId, final int pageNumber, LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("webSitId", String.valueOf(siteId));
		params.put("pn", String.valueOf(pageNumber));
		params.put("ps", "20");

		NewsStatisticsUtils.addStatisticsParam(params);
		// Same prefetch pattern as doGetCommonAticles, but the request is narrowed to one site
		// through webSitId and carries no five-day value.
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/loadCommonAticles.do",
				LaunchMode.LAUNCH_NEW_DATA,
				HttpMethod.GET, params, new DelegatingCallback<JSONObject>() {

					@Override
					public void onFinish(JSONObject datas, LoadCallback.LoadState state) throws Exception {
						super.onFinish(datas, state);
						final JSONObject object = JSONUtils.getJSONObject(datas, "Result", JSONUtils.EMPTY_JSONOBJECT);
						final JSONArray linkArray = JSONUtils.getJSONArray(object, "links", JSONUtils.EMPTY_JSONARRAY);
						if (!JSONUtils.isNotEmpty(linkArray)) {
							return;
						}
						for (int i = 0, size = linkArray.length(); i < size; i++) {
							JSONObject linkJson = linkArray.getJSONObject(i);
							int newsId = JSONUtils.getInt(linkJson, "id", -1);
							if (newsId > 0) {
								cacheNewsExecutor.execute(new SaveNewsContentCacheTask(industryId, siteId, plateId, newsId));
							}
						}
					}
				}.setCallback(callback));
	}

	@Override
	public void doGetWebSitePlates(int siteId, LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("websitId", String.valueOf(siteId));
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/loadWebsitPlates.do",
				LaunchMode.LAUNCH_DATA_IN_LAST_CACHE,
				HttpMethod.GET, params,
				callback);
	}

	/**
	 * Builds the relative cache path; for example (3, 5, 0, 42) gives "/content/3/5/0/42". It must
	 * match between prefetch, reading and the _r favourite marker.
	 */
	String getNewsContentCacheFileName(int inId, int siteId, int plateId, int newsId) {
		return new StringBuilder().append("/content").append("/").append(inId).append("/").append(siteId).append("/").append(plateId).append("/").append(newsId).toString();
	}

	@Override
	public void doGetNewsContent(int industryId, final int siteId, final int plateId, final int newsId, final LoadCallback<JSONObject> callback) {
		// With a null callback nothing happens: no cache read and no request.
		if (callback != null) {
			callback.onStart();
			final String cacheFileName = getNewsContentCacheFileName(industryId, siteId, plateId, newsId);
			byte[] cacheBytes = getCache(cacheFileName);
			// On a cache hit the bytes are parsed as UTF-8 JSON and delivered through onCache with
			// LoadState.EMPTY. A parse failure goes to onError, and the network is not tried.
			if (cacheBytes != null && cacheBytes.length > 0) {
				try {
					final String json_string = new String(cacheBytes, "utf-8");
					final JSONObject content = new JSONObject(json_string);
					callback.onCache(content, LoadCallback.LoadState.EMPTY);
				} catch (Exception e) {
					callback.onError(e);
				}
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("inid", String.valueOf(industryId));
				params.put("newsid", String.valueOf(newsId));
				// Unlike the prefetch request, this one also sends websitId.
				params.put("websitId", String.valueOf(siteId));
				NewsStatisticsUtils.addStatisticsParam(params);
				processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/loadNewsContent.do",
						LaunchMode.LAUNCH_NEW_DATA,
						HttpMethod.GET,
						params, new DelegatingCallback<JSONObject>() {
							@Override
							public void onFinish(JSONObject datas, LoadCallback.LoadState state) throws Exception {
								super.onFinish(datas, state);
								// The raw response bytes in state.data are stored under the same
								// path, so the next call for this article is served from the file.
								putCache(cacheFileName, state.data);
							}
						}.setCallback(callback));
			}
			// onComplete is called right after the cache read or after the request is handed off,
			// in both branches.
			callback.onComplete();
		}
	}
	
	@Override
	public void doGetCollectionContent(int industry_id, int newsId,final LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industry_id));
		params.put("newsid", String.valueOf(newsId));
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/loadNewsContent.do",
				LaunchMode.LAUNCH_NEW_DATA,
				HttpMethod.GET,
				params, callback);
	}

	@Override
	public void doReportNewsErrorInfo(int industryId, int siteId, int newsId, String errorInfo,
			final LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("websitid", String.valueOf(siteId));
		params.put("newsid", String.valueOf(newsId));
		params.put("articleName", errorInfo);
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/reportError.do",
				LaunchMode.LAUNCH_NEW_DATA,
				HttpMethod.GET,
				params, callback);		
	}

	@Override
	public void doSaveArticle(int industryId, int newsId, LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("inid", String.valueOf(industryId));
		params.put("contentid", String.valueOf(newsId));
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/shareNews.do", 
				LaunchMode.LAUNCH_NEW_DATA,
				HttpMethod.GET,
				params, callback);		
	}

	@Override
	public void doFeedback(String content, final LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedback", content);
		NewsStatisticsUtils.addStatisticsParam(params);
		processHttpJson(GLOBAL_DOMAIN + "/sqt/industry/feedback.do",
				LaunchMode.LAUNCH_NEW_DATA,
				HttpMethod.GET, params, callback);		
	}

	@Override
	public int getNewsStoreState(int industryId, int siteId, int plateId, int newsId) {
		// Reports 1 when the _r marker file beside the article's cache path exists, and 0
		// otherwise.
		String hashName = getNewsContentCacheFileName(industryId, siteId, plateId, newsId);
		File file = getCacheFile(hashName+"_r");
		if (file.exists()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void storeNewsState(int industryId, int siteId, int plateId, int newsId, int isStores) {
		Log.i("RMT", "save:mIndustryId:"+industryId+"--mSiteId:"+siteId+"--mNewsId:"+newsId);
		String hashName = getNewsContentCacheFileName(industryId, siteId, plateId, newsId);
		File file = getCacheFile(hashName+"_r");
		try {
			// 1 creates the empty marker file and its folders, 0 deletes it, and any other value
			// changes nothing. Calling either one twice leaves the same state.
			switch (isStores) {	
			case 1:
				file.getParentFile().mkdirs();
				file.createNewFile();
				break;
			case 0:		
				file.delete();
				break;
			default:
				break;
			}
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}		
	}

	@Override
	public JSONObject getIndustryJsonObject(int industryId) {
		// When the map is empty, for example before doGetIndustryTree has finished, it is rebuilt
		// from the cached loadTree bytes. That cache is found by hashing the URL, GET and the
		// statistics parameters. Read or parse errors are only logged.
		if (industries.size() == 0) {
			JSONObject json_object = null;
			try {
				final HashMap<String, String> params = new HashMap<String, String>();
				NewsStatisticsUtils.addStatisticsParam(params);
				byte[] cacheBytes = getCache(super.getHash(GLOBAL_DOMAIN + "/sqt/industry/loadTree.do", HttpMethod.GET, params));
				if (cacheBytes != null && cacheBytes.length > 0) {
					json_object = new JSONObject(new String(cacheBytes, "utf-8"));
				}
				if (json_object != null) {
					doMemoryIndustriesDatas(json_object);
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
		// Returns null when no node has this industry id.
		return industries.get(industryId);
	}

	@Override
	public void initIndustryIcons(final Context context) {
	}
}
