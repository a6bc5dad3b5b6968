/*
 * String keys for logged user events, grouped in the nested EventType class. Each field is a
 * static final String set from a literal, so it is a compile-time constant that Java copies into
 * the calling classes, and changing a value takes effect only after those callers are recompiled.
 * What is logged is the literal, not the field name; for example, SAVE_PODUCT_PY_HOME_SHANGXINHUO
 * sends "save_product_by_home_shangxinhuo".
 */
package com.bellatro.client.android.entity.constant;

/**
 * EventType is a non-static inner class, but its constants are still reached as
 * LogEventConstant.EventType.NAME without any instance, because Java allows compile-time constant
 * fields in inner classes.
 */
public class LogEventConstant {
	/**
	 * 事件类型常量
	 *
	 */
	public final class EventType {
		/**
		 * 加速推送提交<br>
		 */
		public static final String ACCPUSH_SUBMIT = "accpush_submit";

		/**
		 * 付款成功(加速推送)<br>
		 */
		public static final String ACCPUSH_PAY_SUCCESS = "accpush_pay_success";

		/**
		 * The logged key is exactly this mixed-case literal, spelling included.
		 */
		public static final String MY_COMPLATEPROFILE_TOP = "my_complateProfile_top";

		/**
		 * 推广服务-置顶名片<br>
		 */
		public static final String MY_PROMOTESERVICES_TOPPROFILE = "my_promoteServices_topProfile";

		/**
		 * 推广服务-置顶人脉圈<br>
		 */
		public static final String MY_PROMOTESERVICES_TOPNEWS = "my_promoteServices_topNews";

		/**
		 * 推广服务-置顶商品<br>
		 */
		public static final String MY_PROMOTESERVICES_TOPPRODUCT = "my_promoteServices_topProduct";

		/**
		 * 推广服务-置顶供求<br>
		 */
		public static final String MY_PROMOTESERVICES_TOPSDR = "my_promoteServices_topSDR";

		/**
		 * 推广服务-加速推送<br>
		 */
		public static final String MY_PROMOTESERVICES_ACCPUSH = "my_promoteServices_accpush";

		/**
		 * 推广服务-去支付-名片<br>
		 */
		public static final String my_promoteServices_toPayTopProfile = "my_promoteServices_toPayTopProfile";

		/**
		 * 推广服务-已支付-名片<br>
		 */
		public static final String my_promoteServices_donePayTopProfile = "my_promoteServices_donePayTopProfile";

		/**
		 * 推广服务-去支付-人脉圈<br>
		 */
		public static final String my_promoteServices_toPayTopNews = "my_promoteServices_toPayTopNews";

		/**
		 * 推广服务-已支付-人脉圈<br>
		 */
		public static final String my_promoteServices_donePayTopNews = "my_promoteServices_donePayTopNews";

		/**
		 * 推广服务-去支付-商品<br>
		 */
		public static final String my_promoteServices_toPayTopProduct = "my_promoteServices_toPayTopProduct";

		/**
		 * 推广服务-已支付-商品<br>
		 */
		public static final String my_promoteServices_donePayTopProduct = "my_promoteServices_donePayTopProduct";

		/**
		 * 推广服务-去支付-供求<br>
		 */
		public static final String my_promoteServices_toPayTopSDR = "my_promoteServices_toPayTopSDR";

		/**
		 * 推广服务-已支付-供求<br>
		 */
		public static final String my_promoteServices_donePayTopSDR = "my_promoteServices_donePayTopSDR";

		/**
		 * 推广服务-去支付-加速推送<br>
		 */
		public static final String my_promoteServices_toPayAccpush = "my_promoteServices_toPayAccpush";

		/**
		 * 推广服务-已支付-加速推送<br>
		 */
		public static final String my_promoteServices_donePayAccpush = "my_promoteServices_donePayAccpush";

		/**
		 * 首页-上新货-保存商品<br>
		 */
		public static final String SAVE_PODUCT_PY_HOME_SHANGXINHUO = "save_product_by_home_shangxinhuo";

		/**
		 * 首页-发布采购-保存采购<br>
		 */
		public static final String SAVE_PURCHASE_BY_HOME_FABUCAIGOOU = "save_purchase_by_home_fabucaigoou";

		/**
		 * 首页-推广<br>
		 */
		public static final String CLICK_HOME_TUIGUANG = "click_home_tuiguang";

		/**
		 * 首页-资讯轮播<br>
		 */
		public static final String CLICK_HOME_ZIXUNLUNBO = "click_home_zixunlunbo";

		/**
		 * 首页-展会<br>
		 */
		public static final String CLICK_HOME_ZHANHUI = "click_home_zhanhui";

		/**
		 * 首页-我要代理<br>
		 */
		public static final String CLICK_HOME_WOYAODAILI = "click_home_woyaodaili";

		/**
		 * 首页-找人脉<br>
		 */
		public static final String CLICK_HOME_ZHAORENMAI = "click_home_zhaorenmai";

		/**
		 * 首页-发布采购<br>
		 */
		public static final String CLICK_HOME_FABUCAIGOOU = "click_home_fabucaigoou";

		/**
		 * 首页-上新货<br>
		 */
		public static final String CLICK_HOME_SHANGXINHUO = "click_home_shangxinhuo";

		/**
		 * 首页-发布动态<br>
		 */
		public static final String CLICK_HOME_FABUDONGTAI = "click_home_fabudongtai";

		/**
		 * 首页-名片夹<br>
		 */
		public static final String CLICK_HOME_MINGPIANJIA = "click_home_mingpianjia";

		/**
		 * 首页-名片<br>
		 */
		public static final String CLICK_HOME_PROFILECARD = "click_home_profilecard";

		/**
		 * 名片编辑成功<br>
		 */
		public static final String CLICK_PROFILECARD_EDIT = "click_profilecard_edit";

		/**
		 * 名片发送成功(名片编辑)<br>
		 */
		public static final String CLICK_PROFILECARD_SEND = "click_profilecard_send";

		/**
		 * 首页-名片扫描<br>
		 */
		public static final String INDEX_CARD_SCAN = "index_card_scan";

		/**
		 * 推荐群-申请入群<br>
		 */
		public static final String GROUP_APPLY_BY_RECOMMENDGROUP = "group_apply_by_recommendGroup";

		/**
		 * 首页搜索-全部-人脉<br>
		 */
		public static final String HOME_SEARCH_ALL_RENMAI = "home_search_all_renmai";

		/**
		 * 首页搜索-全部-产品<br>
		 */
		public static final String HOME_SEARCH_ALL_PRODUCT = "home_search_all_product";

		/**
		 * 首页搜索-全部Tab<br>
		 */
		public static final String HOME_SEARCH_TAB_ALL = "home_search_tab_all";

		/**
		 * 首页搜索-人脉Tab<br>
		 */
		public static final String HOME_SEARCH_TAB_RENMAI = "home_search_tab_renmai";

		/**
		 * 首页搜索-产品Tab<br>
		 */
		public static final String HOME_SEARCH_TAB_PRODUCT = "home_search_tab_product";

		/**
		 * 品牌推广-进入品牌推广页<br>
		 */
		public static final String CLICK_PROMOTE_SERVER = "click_promote_service";

		/**
		 * 数据周报-添加联系人<br>
		 */
		public static final String CLICK_WEEKDATA_ADDCONTACT = "click_weekData_addContact";

		/**
		 * 数据周报-查看资讯<br>
		 */
		public static final String CLICK_WEEKDATA_NEWS = "click_weekData_news";

		/**
		 * 数据周报-查看名片<br>
		 */
		public static final String CLICK_WEEKDATA_PROFILE = "click_weekData_profile";

		/**
		 * 数据周报-访客<br>
		 */
		public static final String CLICK_WEEKDATA_VISITOR = "click_weekData_visitor";

		/**
		 * 数据周报-商品访客<br>
		 */
		public static final String CLICK_WEEKDATA_PRODUCTVISITOR = "click_weekData_productVisitor";

		/**
		 * 数据周报-去加速推送<br>
		 */
		public static final String CLICK_WEEKDATA_TOACCPUSH = "click_weekData_toAccPush";

		/**
		 * 数据周报-加速推送订单<br>
		 */
		public static final String CLICK_WEEKDATA_ACCPUSHORDER = "click_weekData_accPushOrder";

		/**
		 * 数据周报-置顶动态订单<br>
		 */
		public static final String CLICK_WEEKDATA_STICKNEWSORDER = "click_weekData_stickNewsOrder";

		/**
		 * 数据周报-去置顶动态<br>
		 */
		public static final String CLICK_WEEKDATA_TOSTOCKNEWS = "click_weekData_toStockNews";

		/**
		 * 数据周报-资讯列表<br>
		 */
		public static final String CLICK_WEEKDATA_NEWS_LIST = "click_weekData_news_list";

		/**
		 * 保存产品并设置推广后分享<br>
		 */
		public static final String SHAREAFTERSAVEPRODUCTANDSETPROMOTE = "shareAfterSaveProductAndSetPromote";

		/**
		 * 联系人Meeting-添加联系人点击数<br>
		 */
		public static final String CONTACT_MEETING = "contact_meeting";

		/**
		 * 联系人Recommend-添加联系人点击数<br>
		 */
		public static final String CONTACT_RECOMMEND = "contact_recommend";

		/**
		 * 联系人Nearby-添加联系人点击数<br>
		 */
		public static final String CONTACT_NEARBY = "contact_nearby";

		/**
		 * 联系人Search-添加联系人点击数<br>
		 */
		public static final String CONTACT_SEARCH = "contact_search";

		/**
		 * 联系人行业-修改个人行业<br>
		 */
		public static final String CONTACT_INDUSRTY_CHANGEPERSONIUCODE = "contact_indusrty_changePersonIUCOde";

		/**
		 * 联系人行业-添加联系人点击数<br>
		 */
		public static final String CONTACT_INDUSTRY_ADDCONTACT = "contact_industry_addContact";

		/**
		 * 联系人行业-切换城市<br>
		 */
		public static final String CONTACT_INDUSTRY_CHANGECITY = "contact_industry_changeCity";

		/**
		 * 联系人IndustryNew-添加联系人点击数<br>
		 */
		public static final String CONTACT_INDUSTRYNEW = "contact_industryNew";

		/**
		 * 搜索-热门广告关键词<br>
		 */
		public static final String SEARCH_ADHOT_KEYWORD = "search_adhot_keyword";

		/**
		 * 搜索-热门广告关键词-搜索列表<br>
		 */
		public static final String SEARCH_ADHOT_KEYWORD_SEARCHLIST = "search_adhot_keyword_searchList";

		/**
		 * 点击热门关键词<br>
		 */

		public static final String CLICK_HOTKEYWORD = "click_hotKeyword";

		/**
		 * 点击底部的联系人Tab<br>
		 */
		public static final String BOTTOMTAB_CONTACT = "bottomTab_contact";

		/**
		 * 点击底部的News<br>
		 */
		public static final String BOTTOMTAB_NEWS = "bottomTab_news";

		/**
		 * 动态-修改个人行业<br>
		 */
		public static final String INDEX_NEWS_CHANGEPERSONIUCODE = "index_news_changePersonIUCode";

		/**
		 * 点赞事件<br>
		 */
		public static final String INDEX_NEWS_PRAISE = "index_news_praise";

		/**
		 * 评论事件<br>
		 */
		public static final String INDEX_NEWS_COMMENT = "index_news_comment";

		/**
		 * 扩散事件<br>
		 */
		public static final String INDEX_NEWS_SPREAD = "index_news_spread";

		/**
		 * 收藏<br>
		 */
		public static final String INDEX_NEWS_SAVE = "index_news_save";

		/**
		 * Plain business key, distinct from BOTTOMTAB_BUSINESS ("bottomTab_business") and
		 * BUSINESS_CLICKFILTEROPTION.
		 */
		public static final String BUSINESS_CLICK = "business_click";

		/**
		 * 人脉圈-资讯主题-点查看<br>
		 */
		public static final String CLICK_THEME = "click_theme";

		/**
		 * A separate key from INDEX_NEWS_SPREAD ("index_news_spread"), so the two spread events
		 * are logged under different names.
		 */
		public static final String CLICK_SPREAD = "click_spread";

		/**
		 * 人脉圈-资讯主题-搜索<br>
		 */
		public static final String CLICK_SEARCH = "click_search";

		/**
		 * 人脉圈-资讯主题-产品<br>
		 */
		public static final String CLICK_THEME_PRODUCT = "click_theme_product";

		/**
		 * 动态-发送给好友成功<br>
		 */
		public static final String CLICK_NEWS_SENDFRIEND_SUCCESS = "click_news_sendfriend_success";

		/**
		 * 动态-发送到群成功<br>
		 */
		public static final String CLICK_NEWS_SENDGROUP_SUCCESS = "click_news_sendgroup_success";

		/**
		 * 动态列表-点击群<br>
		 */
		public static final String NEWSLIST_CLICKGROUP = "newsList_clickGroup";

		/**
		 * 点击底部的Business<br>
		 */
		public static final String BOTTOMTAB_BUSINESS = "bottomTab_business";

		/**
		 * Business-点击筛选项<br>
		 */
		public static final String BUSINESS_CLICKFILTEROPTION = "business_clickFilterOption";

		/**
		 * 人脉圈勾搭<br>
		 */
		public static final String CLICK_INDUSTRYUSER_MEETINGUSER = "click_industryUser_meetingUser";

		/**
		 * 人脉圈勾搭查看MeetingUser<br>
		 */
		public static final String CLICK_INDUSTRYUSER_MEETINGUSER_DATALIST = "click_industryUser_meetingUser_dataList";

		/**
		 * 点击底部的我<br>
		 */
		public static final String BOTTOMTAB_ME = "bottomTab_me";

		/**
		 * 我Tab-我要推广<br>
		 */
		public static final String CLICK_METAB_PROMOTE = "click_meTab_promote";

		/**
		 * 点击屏蔽用户动态<br>
		 */
		public static final String CLICK_BANUSERNEWS = "click_banUserNews";

		/**
		 * 发布动态后点击置顶<br>
		 */
		public static final String CLICK_TOP_AFTER_SAVE_NEWS = "click_top_after_save_news";

		/**
		 * 发布产品后点击加速推送<br>
		 */
		public static final String CLICK_ACCPUSH_AFTER_SAVE_PRODUCT = "click_accpush_after_save_product";

		/**
		 * 发布采购后点击加速推送<br>
		 */
		public static final String CLICK_ACCPUSH_AFTER_SAVE_PURCHASE = "click_accpush_after_save_purchase";

		/**
		 * 添加联系人达到上限后点击购买VIP<br>
		 */
		public static final String CLICK_BUGVIP_AFTER_ADDCONTACTLIMIT = "click_bugvip_after_addcontactlimit";

		/**
		 * 点击底部的资讯Tab<br>
		 */
		public static final String BOTTOMTAB_MSG = "bottomTab_msg";

		/**
		 * 点击第三个Tab的资讯<br>
		 */
		public static final String CLICK_THIRDTAB_MSG = "click_thirdTab_msg";

		/*
		 * 点击数据周报<br>
		 */
		public static final String CLICK_WEEKDATA = "click_weekData";

		/**
		 * 加速推送-点击价格<br>
		 */
		public static final String CLICK_ACCPUSH_PRICE = "click_accpush_price";

		/**
		 * 供求-更新供应-置顶<br>
		 */
		public static final String SDR_UPDATESUPPLY_TOP = "sdr_updateSupply_top";

		/**
		 * 供求-更新需求-置顶<br>
		 */
		public static final String SDR_UPDATEDEMAND_TOP = "sdr_updateDemand_top";

		/**
		 * 供求-更新招聘0-置顶<br>
		 */
		public static final String SDR_UPDATERECUIT0_TOP = "sdr_updateRecruit0_top";

		/**
		 * 供求-更新招聘1-置顶<br>
		 */
		public static final String SDR_UPDATERECUIT1_TOP = "sdr_updateRecruit1_top";

		/*
		 * 点击供求按钮<br>
		 */
		public static final String CLICK_SUPPLYDEMAND_BUTTON = "click_supplyDemandButton";

		/**
		 * 供求列表-点击添加联系按钮<br>
		 */
		public static final String CLICK_SUPPLYDEMAND_LIST_ADDCONTACT = "click_supplyDemand_list_addContact";

		/**
		 * 供求列表-点击名片按钮<br>
		 */
		public static final String CLICK_SUPPLYDEMAND_LIST_PROFILE = "click_supplyDemand_list_profile";

		/**
		 * 供求-点击招聘<br>
		 */
		public static final String CLICK_SUPPLYDEMAND_RECRUIT = "click_supply_demand_recruit";

		/**
		 * 供求-更新招聘<br>
		 */
		public static final String UPDATE_SUPPLYDEMAND_RECRUIT = "update_supply_demand_recruit";

		/**
		 * 在查看产品的页面点击了出价<br>
		 */
		public static final String CLICK_TOBID_IN_VIEWPRODUCT = "click_toBid_in_viewProduct";

	}
}
