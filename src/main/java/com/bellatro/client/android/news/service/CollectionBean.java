/*
 * Holds one favourited article as a database row: its ids for site, content and news, plus title,
 * URL, picture, top flag, publish time, body and site name. CollectionService stores these and
 * looks them up by mContentId.
 */
package com.bellatro.client.android.news.service;

import com.quadavik.db.ModelBase;

/**
 * 收藏的文章
 */
@SuppressWarnings("serial")
public class CollectionBean extends ModelBase {

	/**
	 * id
	 */
	public int mId;
	
	/**
	 * 站点id
	 */
	public int mSiteId;
	
	/**
	 * 内容Id
	 */
	public int mContentId;
	
	/**
	 * 文章的名字
	 */
	public String mArticleName;
	
	/**
	 * url
	 */
	public String mUrl;
	
	/**
	 * 图片
	 */
	public String mPic;
	
	/**
	 * 置顶状态
	 */
	public int mIsTop;
	
	/**
	 * 发布时间
	 */
	public String mPublishTime;
	
	/**
	 * 内容
	 */
	public String mContent;
	
	/**
	 * 站点的名字
	 */
	public String mSiteName;
	
	/**
	 * 新闻ID
	 */
	public int mNewsId;
	
	public CollectionBean() {
		
	}
	
	/**
	 * Copies all eleven arguments into their fields in declaration order. The no-argument
	 * constructor leaves the ints at 0 and the strings null.
	 */
	public CollectionBean(int id,int site_id,int contentId, String article_name, String url, 
			String pic, int isTop, String publishTime, String content, String site_name,int news_id) {
		super();
		this.mId = id;
		this.mSiteId = site_id;
		this.mContentId = contentId;
		this.mArticleName = article_name;
		this.mUrl = url;
		this.mPic = pic;
		this.mIsTop = isTop;
		this.mPublishTime = publishTime;
		this.mContent = content;
		this.mSiteName = site_name;
		this.mNewsId = news_id;
	}

	
	
}
