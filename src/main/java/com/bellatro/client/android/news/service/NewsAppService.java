package com.bellatro.client.android.news.service;

import android.content.Context;

import com.bellatro.client.android.api.CacheBase;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * Every method here maps to one server call, except the state and cache helpers at the end.
 */
public interface NewsAppService extends CacheBase {

	/**
	 * 加载每日新闻的行业树状结构数据<br>
	 * <p>
	 * 请求地址：GLOBAL_DOMAIN + "/sqt/industry/loadTree.do"
	 * <p>
	 * 请求参数：unitType:String
	 */
	void doGetIndustryTree(final LoadCallback<JSONObject> callback);

	/**
	 * 加载头条文章
	 * 
	 * @param industryId
	 * @param callback
	 */
	void doGetTopAticles(int industryId, final LoadCallback<JSONObject> callback);

	/**
	 * 获取网站共同点列表<br>
	 * 
	 * 请求接口：/sqt/industry/loadRandomNewsIndustry.do<br>
	 * 
	 * @param industryId
	 *            行业id;int
	 * @param siteId
	 *            站点id;int
	 * @param plateId
	 *            板块id;int
	 * @param pageNumber
	 *            页码;int
	 * @param callback
	 *            回调接口;LoadCallback
	 */
	void doGetCommonAticles(int industryId, final int siteId, final int plateId, final int pageNumber, LoadCallback<JSONObject> callback);

	/**
	 * 获取站点新闻列表<br>
	 * 
	 * 请求接口：/sqt/industry/loadCommonAticles.do<br>
	 * 
	 * @param industryId
	 *            行业id;int
	 * @param siteId
	 *            站点id;int
	 * @param plateId
	 *            板块id;int
	 * @param pageNumber
	 *            页码;int
	 * @param callback
	 *            回调接口;LoadCallback
	 * 
	 * @see #doGetCommonAticles(int, int, int, int, LoadCallback)
	 */
	void doGetSiteNews(int industryId, final int siteId, final int plateId, final int pageNumber, LoadCallback<JSONObject> callback);

	/**
	 * 获取站点下的文章列表<br>
	 * 
	 * 请求接口：/sqt/industry/loadWebsitPlates.do<br>
	 * 
	 * @param siteId
	 *            站点id;int
	 * @param callback
	 *            回调接口;LoadCallback
	 */
	void doGetWebSitePlates(int siteId, final LoadCallback<JSONObject> callback);

	/**
	 * 获取文章内容页<br>
	 * 
	 * 请求接口：/sqt/industry/loadNewsContent.do<br>
	 * 
	 * @param industryId
	 *            行业id;int
	 * @param siteId
	 *            站点id;int
	 * @param plateId
	 *            板块id;int
	 * @param newsId
	 *            新闻id
	 * @param callback
	 *            回调函数;LoadCallback
	 */
	void doGetNewsContent(int industryId, final int siteId, final int plateId, final int newsId, final LoadCallback<JSONObject> callback);
	/**
	 * Loads an article by industry id and news id only, with no site or plate id.
	 */
	void doGetCollectionContent(int industry_id, int newsId, final LoadCallback<JSONObject> callback);

	/**
	 * 反馈建议<br>
	 * 
	 * 请求接口：/sqt/industry/feedback.do<br>
	 * 
	 * @param content
	 *            内容
	 * @param callback
	 *            回调函数;LoadCallback
	 */
	void doFeedback(final String content, final LoadCallback<JSONObject> callback);

	/**
	 * 点赞新闻<br>
	 * 
	 * 接口: /sqt/industry/praise.do
	 * 
	 * 请求示例：/sqt/industry/praise.do?newsid=&inid=
	 * 
	 * 请求参数：
	 * 
	 * newsid 新闻ID;String
	 * 
	 * inid 行业ID;String
	 * 
	 * @param industryId
	 *            行业ID
	 * @param newsId
	 *            新闻id
	 * @param callback
	 *            回调
	 */
	void doPraiseNew(final int industryId, final int newsId, final LoadCallback<JSONObject> callback);

	/**
	 * 反馈新闻错误接口
	 * 
	 * 接口: /sqt/industry/reportError.do
	 * 
	 * 请求示例：/sqt/industry/reportError.do?newsid=&inid=&websitid=&articleName=
	 * 
	 * @param industryId
	 *            行业ID;int
	 * @param siteId
	 *            站点ID;int
	 * @param newsId
	 *            新闻ID;String
	 * @param errorInfo
	 *            反馈错误信息;String
	 */
	void doReportNewsErrorInfo(final int industryId, final int siteId, final int newsId, final String errorInfo, final LoadCallback<JSONObject> callback);

	/**
	 * 保存信息接口
	 * 
	 * 接口: /sqt/industry/shareNews.do
	 * 
	 * 请求示例：/sqt/industry/shareNews.do?contentid=&inid=
	 * 
	 * @param industryId
	 *            行业ID
	 * @param newsId
	 *            新闻id
	 * @param callback
	 */
	void doSaveArticle(final int industryId, final int newsId, final LoadCallback<JSONObject> callback);
	
	/**
	 * 获取新闻文章的状态,0为未收藏的，1为收藏的
	 * @param industryId 行业id
	 * @param siteId 站点id
	 * @param plateId 板块id
	 * @param newsId 新闻的id
	 * @return 返回0该文章没有被收藏；返回1该文章存在被收藏
	 */
	int getNewsStoreState(int industryId, int siteId, int plateId, int newsId);

	/**
	 * 保存收藏的文章状态
	 * @param industryId 行业id
	 * @param siteId 站点id
	 * @param plateId 板块id
	 * @param newsId 新闻id
	 * @param isStores 该文章是否是被收藏的，1为收藏，0为没收藏
	 */
	void storeNewsState(int industryId, int siteId, int plateId, int newsId, int isStores);
	
	/**
	 * Deletes cached article files more than seven days old, on a background thread.
	 */
	void startRemoveExcessCacheFileTask();

	/**
	 * Returns the node for this industry id from the in-memory industry tree. Returns null when
	 * the id is unknown or no tree has been loaded.
	 */
	JSONObject getIndustryJsonObject(final int industryId);
	
	/**
	 * Prepares industry icons for the given context.
	 */
	void initIndustryIcons(final Context context) ;
}
