/*
 * Declares string constants in two nested classes that serve as event identifiers; a caller reads
 * a field and gets its literal value, and nothing in this file records or sends anything.
 * UMENG_EVENT holds a smaller set of plain camel-case ids. UMENG_EVENT_V2 holds a much larger set,
 * many of whose values end in "_v1635". Every field is a public static final String set from a
 * literal, so the compiler copies the value into each class that uses it; a changed value only
 * reaches a calling class when that class is recompiled. The string value, not the field name, is
 * the identifier, and in several fields the two are spelled differently.
 */
package com.bellatro.client.android.entity.constant;

/**
 * Umeng 统计事件的常量
 */
public final class UmengConstant {
	
	/**
	 * No value in this class carries a version suffix. Three values reappear verbatim in
	 * UMENG_EVENT_V2: "AddPeople", "CityChoosecity" and "GetGenerateUidFail". A field from either
	 * class therefore yields the same identifier, and the two cannot be told apart by value.
	 * Several values are spelled differently from their field names: BTN_LOGOIN_CLICK holds
	 * "BtnLoginClick", FIRST_RELEASE_DUGC holds "FirstReleasedUGC", and PERSONAL_AUTH_ENTICATION
	 * holds "PersonalAuthentication". Code that matches on the string must use the value. String
	 * equality in Java is case sensitive, so "CityChoosecity" and a spelling with a capital C
	 * would be different ids.
	 */
	public static final class UMENG_EVENT {
		/**
		 * 注册成功
		 */
		public static final String REGIST_SUCCESS = "RegistSuccess";
		/**
		 * 开始注册
		 */
		public static final String BEGIN_REGIST = "BeginRegist";
		/**
		 * 登录成功
		 */
		public static final String LOGIN_SUCCESS = "LoginSuccess";
		
		/**
		 * 左侧功能区功能
		 */
		public static final String LEFT_DECK_FUNC = "LeftDeckFunc";
		/**
		 * 底部功能区功能
		 */
		public static final String TABBAR_DECK_FUNC = "TabbarDeckFunc";
		/**
		 * 供求推送返回
		 */
		public static final String SUPPLY_DEMAND_PUSH_BACK = "SupplyDemandPushBack";
		/**
		 * 首次发布UGC
		 */
		public static final String FIRST_RELEASE_DUGC = "FirstReleasedUGC";

		/**
		 * 新用户
		 */
		public static final String NEW_USER = "NewUser";
		
		/**
		 * 审核上线的城市的有效用户数
		 */
		public static final String OPEN_CITY_USERS = "OpenCityUsers";
		/**
		 * 进入个人用户认证信息
		 */
		public static final String PERSONAL_AUTH_ENTICATION = "PersonalAuthentication";
		/**
		 * 添加好友
		 */
		public static final String ADDPEOPLE = "AddPeople";
		
		/**
		 * 开始手机注册
		 */
		public static final String BEGIN_REGISTER_VIA_MOBILE_PHONE = "BeginRegisterViaMobilePhone";
		
		/**
		 * 开始邮箱注册
		 */
		public static final String BEGIN_REGISTER_VIA_EMAIL = "BeginRegisterViaEmail";
		
		/**
		 * 开始微博注册
		 */
		public static final String BEGIN_REGISTER_VIA_WEIBO = "BeginRegisterViaWeibo";

		/**
		 * 开始领英注册
		 */
		public static final String BEGIN_REGISTER_VIA_LINKEDIN = "BeginRegisterViaLinkedIn";
		/**
		 * 开始腾讯注册
		 */
		public static final String BEGIN_REGISTER_VIA_TENCENT = "BeginRegisterViaTencent";
		
		/**
		 * 开始激活
		 */
		public static final String BEGIN_ACTIVE = "BeginActive";
		
		/**
		 * 开始输入真实姓名
		 */
		public static final String BEGIN_INPUT_REAL_NAME = "BeginInputRealName";
		
		/**
		 * 登录
		 */
		public static final String BTN_LOGOIN_CLICK = "BtnLoginClick";
		
		/**
		 * 选择城市
		 */
		public static final String CITY_CHOOSE_CITY = "CityChoosecity";
		
		
		/**
		 * 选择行业
		 */
		public static final String INDUSTRY_CHOOSE_INDUSTRY = "IndustryChooseIndustry";
		
		/**
		 * 点击添加联系人
		 */
		public static final String ACTION_ADD_CONTACT = "ActionAddContact";
		
		/**
		 * 点击搜索
		 */
		public static final String ACTION_SEARCH_PEOPLE = "ActionSearchPeople";
		/**
		 * 让更多人看到
		 */
		public static final String ACTION_LETMORE_PEOPLESEE = "ActionLetMorePeopleSee";
		/**
		 * 发布产品供求
		 */
		public static final String ACTION_RELEASE_SUPPLY = "ActionReleaseSupply";
		/**
		 * 进入主页时间
		 */
		public static final String NETWORKING_PROFILE = "NetworkingProfile";
		
		/**
		 * 发布UGC
		 */
		public static final String ACTIONTIMELINEUGC = "ActionTimelineUGC";
		

		/**
		 * 高级搜索
		 */
		public static final String ACTIONADVANCEDSEARCH = "ActionAdvancedSearch";
		
		/**
		 * 搜索 top search
		 */
		public static final String ACTIONSEARCH = "ActionSearch";
		
		/**
		 * 消息界面 消息提醒
		 */
		public static final String MESSAGE_FROM_OWN_PEOPLE = "MessageFromOwnpeople";
		
		/**
		 * 打开右侧栏
		 */
		public static final String ACTION_OPEN_RIGHT_DECK = "ActionOpenRightDeck";
		/**
		 * 开通名片秒拨服务
		 */
		public static final String PUBLIC_CONTACT_ON = "PublicContactOn";
		/**
		 * 点击直拨联系人
		 */
		public static final String CLICK_DIRECT_CONTACT = "ClickDirectContact";
		/**
		 * 左侧栏点击搜索人脉
		 */
		public static final String LEFT_SEARCH_PEOPLE_CLICK = "LeftSearchPeopleClick";
		/**
		 * 点击发布商品
		 */
		public static final String CLICK_PUBLISH_PRODUCT = "ClickPublishProduct";
		/**
		 * 在我的资料中点击发布商品
		 */
		public static final String CLICK_PUBLISH_PRODUCT_MYDOCUMENT = "ClickPublishProductMyDocument";
		/**
		 * 获取生成的uid失败
		 */
		public static final String GET_GENERATE_UID_FAIL = "GetGenerateUidFail";
		
		/**
		 * 好友为空时点击添加
		 */
		public static final String FIREND_NULL_ADD_CLICK = "FirendNullAddClick";
		
		/**
		 * 通讯录搜索
		 */
		public static final String CONTACTS_SEARCH = "ContactsSearch";
		
		/**
		 * 通讯录执行搜索
		 */
		public static final String CONTACTS_SEARCH_ACTION = "ContactsSearchAction";
		
		/**
		 * 通讯录筛选
		 */
		public static final String CONTACTS_SEARCH_FILTER = "ContactsSearchFilter";
		/**
		 * 城市Tab的PV
		 */
		public static final String CITY_TAB_PV = "CitytabPv";
		/**
		 * 行业页选择城市
		 */
		public static final String INDUSTRY_CHOOSE_CITY = "IndustryChooseCity";
		/**
		 * 行业Tab的PV
		 */
		public static final String INDUSTRY_TAB_PV = "IndustrytabPv";
		/**
		 * 绑定微信
		 */
		public static final String BIND_WECHAT = "BindWechat";
		/**
		 * 分享名片到微信好友
		 */
		public static final String SHARE_VIA_WECHAT = "ShareViaWechat";
		/**
		 * 分享名片到邮箱
		 */
		public static final String SHARE_EMAIL = "ShareEmail";
		/**
		 * 分享名片到微博
		 */
		public static final String SHARE_VIA_WEIBO = "ShareViaWeibo";
		/**
		 * 分享名片到领英
		 */
		public static final String SHARE_VIA_LINKEDIN = "ShareViaLinkedIn";
		/**
		 * 进入推荐联系人页面
		 */
		public static final String RECOMMEND_TAB_PV = "RecommendtabPv";
		/**
		 * 好友Tab的PV
		 */
		public static final String FRIEND_TAB_PV = "FriendtabPv";
		/**
		 * 点击广告
		 */
		public static final String AD_RMT_CLICK = "AdRMTClick";
		/**
		 * 新消息提醒
		 */
		public static final String NEWS_TIP = "NewsTip";
		/**
		 * 用于统计用户在"资讯"栏目下的活跃度
		 */
		public static final String VIEW_NEWS_CONTENT = "ViewNewsContent";
		
	}

	/**
	 * The Version field holds "_v1635", but no other declaration refers to it. Each suffixed id
	 * writes "_v1635" straight into its own literal, so editing Version alone changes none of
	 * them. Suffixed and unsuffixed ids sit side by side; for example, HomeClick holds "HomeClick"
	 * while HomepageClick holds "HomepageClick_v1635". Whether a value has the suffix must
	 * therefore be checked field by field, not assumed from its group or prefix.
	 */
	public static final class UMENG_EVENT_V2 {
		
		/**
		 * 统计版本
		 */
		public static final String Version = "_v1635";
		/**
		 * 用户登录
		 */
		public static final String SignIn = "SignIn";
		/**
		 * 添加好友
		 */
		public static final String AddPeople = "AddPeople";
		
		/**
		 * 选择城市
		 */
		public static final String CityChoosecity = "CityChoosecity";
		/**
		 * 获取生成的uid失败
		 */
		public static final String GetGenerateUidFail = "GetGenerateUidFail";
		/**
		 * 人脉Tab的PV
		 */
		public static final String PeopleTabPV1255 = "PeopleTabPV1255";
		/**
		 * 群组Tab的PV
		 */
		public static final String GroupTabPV1255 = "GroupTabPV1255";
		/**
		 * 商机Tab的PV
		 */
		public static final String OpportunityTabPV1255 = "OpportunityTabPV1255";
		/**
		 * 停留在"发现"页面点击"更多搜索项"checkbox后，点开面板的停留时间(合并最近浏览)
		 */
		public static final String SearchFilterHits = "SearchFilterHits";
		/**
		 * "发现"-"商机"页面停留时间
		 */
		public static final String OpportunityResidenceTime = "OpportunityResidenceTime";
		/**
		 * 停留在"发现"页面点击团购搜索按钮的点击数
		 */
		public static final String SearchGroupClick1255 = "SearchGroupClick1255";
		/**
		 * 商机选择行业
		 */
		public static final String OpportunityIndustrySelect = "OpportunityIndustrySelect";
		/**
		 * 点击消息-系统消息
		 */
		public static final String Click_xiaoxi_xitongxiaoxi = "Click_xiaoxi_xitongxiaoxi";
		/**
		 * 点击消息-询价
		 */
		public static final String Click_xiaoxi_xunjia = "Click_xiaoxi_xunjia";

		/*
		 * 速接速发界面添加的统计
		 */
		public static final String DealSubClick = "DealSubClick"; // 点击建议交易的提交按钮的点击数
		/**
		 * The value puts an underscore after "Click" that the field name does not have, so the
		 * recorded id is "Click_supersixin", not the field's spelling.
		 */
		public static final String Clicksupersixin = "Click_supersixin"; // 点击超会私信的超会标签的点击数
		/**
		 * This follows the same shape as the field above: the name has no underscore, and the
		 * value "Click_buybanner" has one.
		 */
		public static final String Clickbuybanner = "Click_buybanner"; // 点击速接页面头部banner的点击数
		/**
		 * The underscore in "Click_playphone" is part of the id, even though the field name leaves
		 * it out.
		 */
		public static final String Clickplayphone = "Click_playphone"; // 点击速发商品的图片、播放电话图标、赞、转发
		/**
		 * The value matches the field name exactly, unlike the three underscore-bearing Click_ ids
		 * just above.
		 */
		public static final String DealRefreshSDH = "DealRefreshSDH"; // 点击速接页下拉刷新的下拉刷新次数
		/**
		 * The value matches the field name. Later HP_ and Buy_ fields cover product details under
		 * other, separate strings.
		 */
		public static final String DealImageClick = "DealImageClick"; // 点击速接页面点击商品图片跳转到商品详情的点击数
		/**
		 * "DealSDSerch" here and "DealPSerch" on the next line differ only in their middle
		 * letters. Referring to the field rather than retyping the literal keeps the two from
		 * being mixed up.
		 */
		public static final String DealSDSerch = "DealSDSerch"; // 点击速接页的搜索按钮打开搜索页面的点击数
		/**
		 * The value keeps the spelling "Serch" exactly as written. A lookup using "Search" would
		 * be a different string.
		 */
		public static final String DealPSerch = "DealPSerch"; // 点击速发页面搜索keywordbar的点击数
		/**
		 * This is another field whose value adds an underscore after "Click": the value is
		 * "Click_collectgoods", while the name is Clickcollectgoods.
		 */
		public static final String Clickcollectgoods = "Click_collectgoods"; // 点击速接页收藏商品数
		/**
		 * "AdvertisementClick" is a separate id from UMENG_EVENT.AD_RMT_CLICK ("AdRMTClick"), so
		 * the two are counted apart.
		 */
		public static final String AdvertisementClick = "AdvertisementClick";//点击广告数
		/**
		 * The value carries "_v1635" although the field name does not. It also differs from
		 * SearchContacts ("SearchContacts") and Clicktosearchcontacts, so the three ids are
		 * counted separately.
		 */
		public static final String SearchContactsClick = "SearchContactsClick_v1635";//点击搜索数
		/**
		 * The value matches the name. It shares no prefix with the HP_DynamicList_Diffuse* ids
		 * further down, which are separate strings.
		 */
		public static final String DiffusionClick = "DiffusionClick";//点击转采品数
		/**
		 * The value equals the field name, with a lowercase "c" after the leading "I".
		 */
		public static final String Iclicked = "Iclicked";//  点击自己的转采品数
		/**
		 * This field and the next carry no version suffix, like the rest of this small block.
		 */
		public static final String LoansClick = "LoansClick";//  点击货款物流服务数
		public static final String FinanceDynamicClick = "FinanceDynamicClick";//  点击金融动态数
		/*
		 * 统计数据列表
		 */
		public static final String Clickinterestedcontacts = "Clickinterestedcontacts";
		/**
		 * From here to the end of the list, each value equals its field name character for
		 * character, so the field name can be searched directly in recorded data. This id and the
		 * next three share the stem "Clickprocurementopportunities" but are four distinct strings.
		 */
		public static final String Clickprocurementopportunities = "Clickprocurementopportunities";
		/**
		 * The search-box variant places "thesearchbox" before the shared stem, so a prefix match
		 * on "Clickprocurementopportunities" does not catch it.
		 */
		public static final String Clickthesearchboxprocurementopportunities = "Clickthesearchboxprocurementopportunities";
		/**
		 * The city variant also puts its qualifier before the stem. By contrast, the industry
		 * variant on the next line appends "Industry" after it, so only the industry variant
		 * starts with the plain stem.
		 */
		public static final String Clickonthecityprocurementopportunities = "Clickonthecityprocurementopportunities";
		/**
		 * The value starts with "Clickprocurementopportunities", so a prefix search for the bare
		 * stem returns this id as well as the bare one.
		 */
		public static final String ClickprocurementopportunitiesIndustry = "ClickprocurementopportunitiesIndustry";
		/**
		 * This id is separate from Basicinformationclick and ClickmyBasicinformation further down;
		 * all three are distinct strings.
		 */
		public static final String Personalinformationclick = "Personalinformationclick";
		/**
		 * The value ends in "done", a word no other id in this list ends with.
		 */
		public static final String Promotionofprocurementdone = "Promotionofprocurementdone";
		/**
		 * "Potentialbuyerclicks" is distinct from Sell_PotentialBuyersClick
		 * ("Sell_PotentialBuyersClick_v1635"). Letter case and the suffix both differ.
		 */
		public static final String Potentialbuyerclicks = "Potentialbuyerclicks";
		/**
		 * The value uses "akey" written as one word, exactly as in the field name.
		 */
		public static final String Clickonakeypromotion = "Clickonakeypromotion";
		/**
		 * This id is separate from Sell_PushBuyerClick, which holds its own suffixed value.
		 */
		public static final String Clicktopushpotentialbuyers = "Clicktopushpotentialbuyers";
		/**
		 * This is a self-contained id; its stem "Iwanttobuy" is also the start of IwanttobuyClick
		 * further down, so a prefix match on "Iwanttobuy" returns both.
		 */
		public static final String IwanttobuymerchandisesearchboxClick = "IwanttobuymerchandisesearchboxClick";
		/**
		 * "Mypurchaseclick", MyPurchaseClick ("MyPurchaseClick") and Clickmypurchase differ only
		 * in letter case or word order. Because string comparison is case sensitive, these are
		 * three separate ids.
		 */
		public static final String Mypurchaseclick = "Mypurchaseclick";
		/**
		 * This id is distinct from the HP_DynamicList* ids, which carry both a prefix and the
		 * "_v1635" suffix.
		 */
		public static final String Clickmydynamic = "Clickmydynamic";
		/**
		 * This id shares the "Iwantto" opening with the next line, but the remaining words differ,
		 * so the two count separately.
		 */
		public static final String Iwanttopromoteclick = "Iwanttopromoteclick";
		/**
		 * The value equals the field name, including "commodities" spelled out in full.
		 */
		public static final String Iwanttopushothercommoditiesclick = "Iwanttopushothercommoditiesclick";
		/**
		 * This is one of several QR-code ids; it differs from ShareDimensionalCodeCard,
		 * MytwodimensionalcodecardClick and Me_QRCode_Share, each its own string.
		 */
		public static final String Clicktoshareatwodimensionalcode = "Clicktoshareatwodimensionalcode";
		/**
		 * This id is separate from Me_PersonalData_Educational_v1635, which carries a prefix and
		 * the suffix.
		 */
		public static final String Clickeducationalexperience = "Clickeducationalexperience";
		/**
		 * This field and the next three form a group of "Clickmy" ids, each a distinct value
		 * matching its field name.
		 */
		public static final String Clickmyneeds = "Clickmyneeds";
		public static final String Clickmysupply = "Clickmysupply";
		public static final String Clickmypurchase = "Clickmypurchase";
		/**
		 * "Clickmybid" shares no text with Sell_MyBidClick_v1635 apart from letters in a different
		 * case, so the two are separate ids.
		 */
		public static final String Clickmybid = "Clickmybid";
		/**
		 * The value keeps the words run together exactly as in the name, starting "Howto".
		 */
		public static final String Howtopromotemypurchaseclick = "Howtopromotemypurchaseclick";
		/**
		 * This id matches its name; it is not connected by value to any Deal-prefixed id.
		 */
		public static final String Clicksaledemand = "Clicksaledemand";
        /**
         * The value matches the name. The extra indentation of this and the next four lines has no
         * effect on the constants.
         */
        public static final String Clickmerchandisetradeoptions = "Clickmerchandisetradeoptions";
        /**
         * This id is separate from the many Share-prefixed ids further down, such as
         * ShareMyProduct.
         */
        public static final String Clickthebuttontoshareproductinformation = "Clickthebuttontoshareproductinformation";
        /**
         * "ProductInquiry" is distinct from Buy_ProductDetail_Inquiry_v1635 and
         * ProductinformationInquirybuttonclicks; the three do not share a value.
         */
        public static final String ProductInquiry = "ProductInquiry";
        /**
         * The trailing digit appears in both the field name and the value. The 1 and 2 variants
         * are two separate ids, and nothing here assigns either digit to a particular screen.
         */
        public static final String HowtopushmytradedescriptionClick1 = "HowtopushmytradedescriptionClick1";
        public static final String HowtopushmytradedescriptionClick2 = "HowtopushmytradedescriptionClick2";
		/**
		 * The final capital "V" is part of the value, so lowercase "v" would name a different id.
		 */
		public static final String ClicktoapplyforcertificationplusV = "ClicktoapplyforcertificationplusV";
		/**
		 * This id is separate from addcontacts, addcontactsTabs and
		 * UMENG_EVENT.ACTION_ADD_CONTACT. Each holds its own string.
		 */
		public static final String Clicktoaddcontacts = "Clicktoaddcontacts";
		/**
		 * This id is distinct from Me_QRCode_Scaning_v1635 and SC_ScanningClick_v1635, which use
		 * different spellings and the version suffix.
		 */
		public static final String ClicktoscantheQRcode = "ClicktoscantheQRcode";
		/**
		 * "Clicktosearchcontacts" differs from SearchContactsClick, whose value ends in "_v1635",
		 * and from SearchContacts.
		 */
		public static final String Clicktosearchcontacts = "Clicktosearchcontacts";
		/**
		 * As with the Click1/Click2 pair above, the digit separates two ids that share every other
		 * character.
		 */
		public static final String Clicktoskip1 = "Clicktoskip1";
		public static final String Clicktoskip2 = "Clicktoskip2";
		/**
		 * The value matches the name and carries no suffix.
		 */
		public static final String Clicktogetpoints = "Clicktogetpoints";
		/**
		 * "Clickfriend" differs from FriendTabPV1255 and Click_haoyoutianjia; all are separate
		 * strings.
		 */
		public static final String Clickfriend = "Clickfriend";
		/**
		 * This id is distinct from Me_BindingLinkedin_v1635 and from
		 * UMENG_EVENT.SHARE_VIA_LINKEDIN.
		 */
		public static final String Clicklinkedin = "Clicklinkedin";
		/**
		 * "Clickqq" is all lowercase; Me_BindingQQ_v1635 uses capitals and a suffix, so the two
		 * never compare equal.
		 */
		public static final String Clickqq = "Clickqq";
		/**
		 * This field and the next two share the stem "Clickonanetworkof", so a prefix match on
		 * that stem returns all three.
		 */
		public static final String Clickonanetworkofdynamic = "Clickonanetworkofdynamic";
		public static final String Clickonanetworkofurbanoptions = "Clickonanetworkofurbanoptions";
		public static final String Clickonanetworkofindustryoptions = "Clickonanetworkofindustryoptions";
		/**
		 * This id is separate from Me_CardClick_v1635 and the other Me_Card ids.
		 */
		public static final String Clickonmybusinesscardholder = "Clickonmybusinesscardholder";
		/**
		 * The value matches the name and has no suffix, unlike the SC_ ids that also cover search.
		 */
		public static final String Clickonthestationsnetworkofsearch = "Clickonthestationsnetworkofsearch";
		/**
		 * The capital "C" in "Channel" is part of the value; a fully lowercase spelling would be a
		 * different string.
		 */
		public static final String ClickmicroChannel = "ClickmicroChannel";
		/**
		 * This id is distinct from Me_VIPClick_v1635 and Membersclick, even though all three name
		 * membership.
		 */
		public static final String Clicktobecomeavipmembers = "Clicktobecomeavipmembers";
		/**
		 * The value matches the name exactly.
		 */
		public static final String Clicktoopenmicroshop = "Clicktoopenmicroshop";
		/**
		 * This field and the next form a Card/Banner pair. MessageCenterCreditCard and
		 * MessageCenterCreditBanner below repeat the same pattern with a different prefix, giving
		 * four separate ids.
		 */
		public static final String MySupplyandDemandCreditCard = "MySupplyandDemandCreditCard";
		public static final String MySupplyandDemandCreditBanner = "MySupplyandDemandCreditBanner";
		/**
		 * "ClickDealSupplyandDemand" is distinct from ClickDealNewSupplyandDemand further down;
		 * the extra "New" makes a different string.
		 */
		public static final String ClickDealSupplyandDemand= "ClickDealSupplyandDemand";
		/**
		 * This differs from ClickDealNewProducts by the word "New" in the same way.
		 */
		public static final String ClickDealProducts =  "ClickDealProducts";
		/**
		 * This id is separate from RegisteredBinding and the Me_Binding* ids.
		 */
		public static final String BindingOtherAccount = "BindingOtherAccount";
		/**
		 * "ActivateAccount" and AutoActivateAccount are distinct strings, and
		 * UMENG_EVENT.BEGIN_ACTIVE is a third.
		 */
		public static final String ActivateAccount = "ActivateAccount";
		/**
		 * Membership is expressed only by picking this field or the next one. The values differ in
		 * the leading "no" and in "Member" versus "noMember", so a caller must choose the field by
		 * membership status itself.
		 */
		public static final String MemberclickAddProducts = "MemberclickAddProducts";
		/**
		 * This id is separate from noMemberMyProfileAddProcucts further down, which has a
		 * different stem.
		 */
		public static final String noMemberclickAddProducts = "noMemberclickAddProducts";
		/**
		 * This field and the next two are three separate ids around the word "Industrymember";
		 * their word orders differ.
		 */
		public static final String industryMemberClick = "industryMemberClick";
		public static final String memberClickIndustrymember = "memberClickIndustrymember";
		/**
		 * The value ends with "no" exactly as the field name does, so it must be copied character
		 * for character.
		 */
		public static final String noMemberClickIndustrymemberno = "noMemberClickIndustrymemberno";
		/**
		 * "Membersclick" has a plural "Members" and lowercase "click"; it does not equal
		 * MemberViewClick or Me_VIPClick_v1635.
		 */
		public static final String Membersclick = "Membersclick";
	
		/**
		 * This mirrors MySupplyandDemandCreditCard with a "MessageCenter" prefix; the two are
		 * distinct ids.
		 */
		public static final String MessageCenterCreditCard = "MessageCenterCreditCard";
		/**
		 * This is the Banner counterpart of the field above.
		 */
		public static final String MessageCenterCreditBanner = "MessageCenterCreditBanner";
		
		/**
		 * 企业信誉	Trust Credit可信铆钉波数
		 */
		public static final String ClickCreditCooperation = "ClickCreditCooperation";
		
		/**
		 *公司认证成功后继续邀请好友送vip	Tryagain试一试点击数
		 */
		public static final String ClickInvitedToSendVIP = "ClickInvitedToSendVIP";
		/**
		 * "CardsSort" is distinct from SearchCards, ScanCards and ShareCards; all four start or
		 * end with "Cards" in different places.
		 */
		public static final String CardsSort = "CardsSort";//名片分类选择
		/**
		 * “我的－企业会员卡“001.2	httpLinks点击数
		 */
		public static final String MyShopListClick = "MyShopListClick";
		/**
		 * “我的－企业会员卡“bannerPVtimes
		 */
		public static final String MyShopClick = "MyShopClick";//我的会员卡bannerPV
		/**
		 * The spaces and tabs before each semicolon in this block do not affect the value. Every
		 * value from here to SignInInStartPage equals its field name.
		 */
		public static final String  	ForgetPassword = "ForgetPassword"	                ;//用户点击忘记密码
		/**
		 * This id is distinct from ForgetPassword above, although the two sit together.
		 */
		public static final String  	RetrievePassword = "RetrievePassword"	            ;//系统默认显示手机找回密码界面，用户点击邮箱找回
        /**
         * "Registration" is a prefix of nothing else here. FinishRegistration and
         * PerfectRegisterInformation use other spellings and are separate ids.
         */
        public static final String  	Registration = "Registration"	                ;//注册页用户填写注册信息
        /**
         * This is separate from BindingOtherAccount; the words appear in a different order.
         */
        public static final String  	RegisteredBinding = "RegisteredBinding"             ;//注册页用户直接点击登陆（或用三方）
        /**
         * The value has no suffix and matches the name.
         */
        public static final String  	GetVerificationCode = "GetVerificationCode"	            ; //注册页获取验证码
        /**
         * "ChangePassword" is distinct from Me_Setup_ChangePassword_v1635, so the two are counted
         * apart.
         */
        public static final String  	ChangePassword = "ChangePassword"	                ; //用户选择A账户修改密码
        /**
         * The value matches the name; it is unrelated by string to ActivateAccount.
         */
        public static final String  	ResendActivation = "ResendActivation"	            ; //重发激活邮件
        /**
         * "SynchronousCancel" on the next line starts with "Synchronous", so a prefix match on
         * this value returns both.
         */
        public static final String  	Synchronous = "Synchronous"	                    ; //绑定时选择同步新建数据
        public static final String  	SynchronousCancel = "SynchronousCancel"	            ; //绑定时不选择同步新建数据
        /**
         * "CertifiedMail" and CertificationMailCancel on the next line do not share the stem
         * "Certification". A prefix search on one misses the other.
         */
        public static final String  	CertifiedMail = "CertifiedMail"	                ; //注册通过后选择填写真实姓名
        public static final String  	CertificationMailCancel = "CertificationMailCancel"	    ; // 注册通过后取消填写真实姓名
        /**
         * "Certification" is a prefix of CertificationCancel, CertificationMailCancel,
         * CertificationScan, CertificationIdentified and CertificationOCRCancel, so a prefix match
         * on this value returns all six ids.
         */
        public static final String  	Certification = "Certification"	                ; // 注册通过后选择去认证
        public static final String  	CertificationCancel = "CertificationCancel"	        ; //注册通过后取消认证
        /**
         * "FinishProfile" and FinishRegistration share the "Finish" prefix but are separate
         * strings.
         */
        public static final String  	FinishProfile = "FinishProfile"	                ; //注册通过后选择完善名片
        /**
         * This id is distinct from SaveBasicInformation and SaveCards further down.
         */
        public static final String  	SaveInformation = "SaveInformation"	            ; //显示完善名片界面进行保存
        /**
         * The value matches the name; it is separate from Me_Certification_Scaning_v1635.
         */
        public static final String  	CertificationScan = "CertificationScan"	            ; //认证通过后选择扫描(选择人员类型)
        /**
         * This field and the next share the "InStartPage" ending. SignInInStartPage starts with
         * "SignIn", so a prefix match on UMENG_EVENT_V2.SignIn also returns it.
         */
        public static final String      RegisterInStartPage = "RegisterInStartPage"     ; //启动页点击注册
        public static final String      SignInInStartPage = "SignInInStartPage"     ; //启动页点击登录
		
		//------------------只统计次数------------------------------
        /**
         *公司认证成功后继续邀请好友
         */
        public static final String      InviteFriendsFinishCancel = "InviteFriendsFinishCancel";
        /**
         * 邀请好友送VIP
         */
        public static final String      InviteFriends = "InviteFriends";
        /**
         * 私拨次数
         */
        public static final String      CallMember = "CallMember";
        /**
         * 邮件
         */
        public static final String      MailMember = "MailMember";
        /**
         * 私信
         */
        public static final String      PrivateLetter = "PrivateLetter";
        /**
         * 基本资料
         */
        public static final String      SaveBasicInformation = "SaveBasicInformation";
        /**
         * 个人信息保存界面
         */
        public static final String      SaveCards = "SaveCards";
        /**
         * 推送展示
         */
        public static final String      LocalPush = "LocalPush";
        /**
         * 推送点击
         */
        public static final String      LocalPushClick = "LocalPushClick";
        /**
         * 推送点击登录
         */
        public static final String      LocalPushSignIn = "LocalPushSignIn";
        /**
         * 推送点击注册
         */
        public static final String      LocalPushSignUp = "LocalPushSignUp";
        /**
         * The values of this field and the next differ only by the leading "Non" and the case of
         * "member"/"Member", so each must be used exactly as written.
         */
        public static final String      NonmemberClickSuperMessage = "NonmemberClickSuperMessage";
        /**
         * This is the member counterpart of the field above.
         */
        public static final String      MemberClickSuperMessage = "MemberClickSuperMessage";
        /**
         * 超会在我的界面的数据统计
         */
        public static final String      SuperServiceInMe = "SuperServiceInMe";
        
        /**
         * 会员服务在我的界面的数据统计
         */
        public static final String      MemberServicesInMe = "MemberServicesInMe";
        /**
         * 完成注册流程
         */
        public static final String      FinishRegistration = "FinishRegistration";
        /**
         * 交易Tab
         */
        public static final String      TabDeal = "TabDeal";
        /**
         * 点击是
         */
        public static final String      yesToask = "yesToask";
        /**
         * 点击否
         */
        public static final String      noToAdk = "noToAdk";
        /**
         * 新手任务分享资讯
         */
        public static final String      newGusMissionSharenews = "newGusMissionSharenews";
        /**
         * 自动激活账号
         */
        public static final String      AutoActivateAccount = "AutoActivateAccount";
        /**
         * 点击微营销按钮
         */
        public static final String      Clickabuttonmicromarketingin = "Clickabuttonmicromarketingin";
        /**
         * 微营销，发布我的采购，
         */
        public static final String      Clickabuttonmicromarketingout = "Clickabuttonmicromarketingout";
        /**
         * 新消息横幅
         */
        public static final String      NewMessageBanner = "NewMessageBanner";
        /**
         * 对话框中点击邀请好友
         */
        public static final String      DialogClickInviteFriends = "DialogClickInviteFriends";
        /**
         * -------------------------------------------------------------------------------
         * 	新手任务的统计START
		 *  
         */
        
        /**
         * 完成新手任务
         */
        public static final String completeNewGuyMission = "completeNewGuyMission";
        /**
         * 新手任务
         */
        public static final String newGuyMission = "newGuyMission";
        /**
         * 新手任务完成邀请朋友
         */
        public static final String newGuyMissionInviteFriend = "newGuyMissionInviteFriend";
        /**
         * 新手任务完成名片切换
         */
        public static final String newGuyMissionChangeMingpian = "newGuyMissionChangeMingpian";
        /**
         * 新手任务完成发布	
         */
        public static final String newGuyMissionPublishedNews = "newGuyMissionPublishedNews";
        /**
         * 新手任务完善个人信息	
         */
        public static final String newGuyMissionCompeletProfile = "newGuyMissionCompeletProfile";
        /**
         * 新手任务的统计END  
         * 
		 * -------------------------------------------------------------------------------
         */
        
        /**
         * 按钮点击事件
         */
        public static final String Clickcontacts = "Clickcontacts";
        /**
         * "Clickmicroblogging" is separate from the SC_Weibo_Add and Me_BindingWeibo ids.
         */
        public static final String Clickmicroblogging = "Clickmicroblogging";
        /**
         * This is another value that starts with "Certification", so it falls under a prefix match
         * on "Certification".
         */
        public static final String CertificationIdentified = "CertificationIdentified";//验证通过
        
        /**
         * 主页首次PV
         */
        public static final String HomepageClick = "HomepageClick_v1635";//首页//1
        /**
         * This field holds the same string as HomepageClick, so both fields record under one id.
         * Because identical literals are interned, the two references even compare equal with ==.
         * Although the field name ends in 1255, its value uses "_v1635"; FriendTabPV1255 and the
         * other TabPV1255 fields further down hold values equal to their names.
         */
        public static final String HomeTabPV1255 = "HomepageClick_v1635";
        /**
         * "SC_SearchClick_v1635", HP_SearchClick_v1635 and Buy_SearchClick_v1635 differ only in
         * their prefix, so the prefix alone separates these search counts.
         */
        public static final String SC_SearchClick = "SC_SearchClick_v1635";//顶部搜索//2
        /**
         * The "_Times" ids here and under HP_, Buy_ and Sell_ are parallel but distinct strings.
         */
        public static final String SC_Search_Times = "SC_Search_Times_v1635";//搜索结果次数//3
        /**
         * "Userprofile" here is spelled in full, unlike the "Userprofie" spelling used by some ids
         * below.
         */
        public static final String SC_Search_Userprofile = "SC_Search_Userprofile_v1635";//搜索结果用户详情//4
        public static final String SC_Search_Message = "SC_Search_Message_v1635";//搜索结果私信//5
        public static final String SC_Search_Add = "SC_Search_Add_v1635";//搜索内容添加//6
        /**
         * The City and Industry filters appear as separate ids under several prefixes; each prefix
         * gives its own string.
         */
        public static final String SC_Search_CityClick = "SC_Search_CityClick_v1635";//搜索结果按城市筛选//7
        public static final String SC_Search_IndustryClick = "SC_Search_IndustryClick_v1635";//搜索结果按行业筛选//8
        /**
         * The value embeds "VIPOnly" in mixed case, exactly as the field name does.
         */
        public static final String SC_Search_VIPOnly = "SC_Search_VIPOnly_v1635";//搜索结果VIP/超级会员//9
        
        /*
         * Tabbar
         */
        
        public static final String HomeClick = "HomeClick";//首页//10
        /**
         * "SC_GroupClick_v1635" is distinct from ClickGroup and Click_qunzu further down.
         */
        public static final String SC_GroupClick = "SC_GroupClick_v1635";//群组//11
        /**
         * 群组界面
         */
        public static final String SC_Group_Detail = "SC_Group_Detail_v1635";//群组首页//12
        /**
         * The SC_Group ids from here to SC_GroupMember_Message all carry the "_v1635" suffix
         * inside their literals.
         */
        public static final String SC_Group_ApplyClick = "SC_Group_ApplyClick_v1635";//群组申请停留//13
        /**
         * Both the field name and the value use "Userprofie" without the "l". Neighbouring ids use
         * "Userprofile", and the two spellings are different strings.
         */
        public static final String SC_Apply_Userprofie = "SC_Apply_Userprofie_v1635";//群组申请用户详情
        /**
         * SC_GroupDetail_Data and the next five ids share the "SC_GroupDetail_" prefix, so a
         * prefix match on it returns all six.
         */
        public static final String SC_GroupDetail_Data = "SC_GroupDetail_Data_v1635";//群组资料//14
        public static final String SC_GroupDetail_Join = "SC_GroupDetail_Join_v1635";//群组加入//15
        public static final String SC_GroupDetail_Member = "SC_GroupDetail_Member_v1635";//群组成员//16
        public static final String SC_GroupDetail_PublishTopic = "SC_GroupDetail_PublishTopic_v1635";//群组发布新帖//17
        public static final String SC_GroupDetail_GroupDynamic = "SC_GroupDetail_GroupDynamic_v1635";//群组动态//18
        /**
         * Note the "SC_GroupData_" prefix, which is distinct from "SC_GroupDetail_", even though
         * the two differ in only a few letters.
         */
        public static final String SC_GroupData_Signout = "SC_GroupData_Signout_v1635";//群组资料退出群//19
        /**
         * The SC_GroupDynamic ids share a prefix with nothing in the SC_GroupDetail group;
         * "SC_GroupDetail_GroupDynamic" is a separate id.
         */
        public static final String SC_GroupDynamic_Comment = "SC_GroupDynamic_Comment_v1635";//群组动态评论//20
        public static final String SC_GroupDynamic_Praise = "SC_GroupDynamic_Praise_v1635";//群组动态点赞//21
        public static final String SC_GroupDynamic_Share = "SC_GroupDynamic_Share_v1635";//群组动态分享//22
        public static final String SC_GroupDynamic_DynamicDetail = "SC_GroupDynamic_DynamicDetail_v1635";//群组动态动态详情//23
        /**
         * SC_GroupMember ids share the prefix "SC_GroupMember_", which does not match "SC_Group_"
         * or "SC_GroupDetail_".
         */
        public static final String SC_GroupMember_Add = "SC_GroupMember_Add_v1635";//群组成员增加//24
        public static final String SC_GroupMember_Userprofile = "SC_GroupMember_Userprofile_v1635";//群组成员用户详情//25
        public static final String SC_GroupMember_Message = "SC_GroupMember_Message_v1635";//群组成员私信//26
        /**
         * 人脉界面
         */
        public static final String SC_ScanningClick = "SC_ScanningClick_v1635";//扫一扫//27
        /**
         * This id uses "Weibo", while SC_AddOthers_Werbo uses "Werbo", so the two never compare
         * equal.
         */
        public static final String SC_Weibo_Add = "SC_Weibo_Add_v1635";//微博上添加人脉//28
        /**
         * "SC_MailList_Add_v1635" and SC_AddOthers_MailListClick_v1635 are separate ids, even
         * though their trailing comments read alike.
         */
        public static final String SC_MailList_Add = "SC_MailList_Add_v1635";//手机通讯录添加人脉//29
        
        /**
         * The SC_MailList_ prefix is shared with the previous line, so a prefix match returns Add,
         * Search and Userprofile together.
         */
        public static final String SC_MailList_Search = "SC_MailList_Search_v1635";//通讯录查找人脉//30
        public static final String SC_MailList_Userprofile = "SC_MailList_Userprofile_v1635";//点击通讯录中已有的人名//31
        /**
         * "SC_AddOthersClick_v1635" is a prefix of none of the SC_AddOthers_ ids, because they
         * continue with an underscore instead of "Click".
         */
        public static final String SC_AddOthersClick = "SC_AddOthersClick_v1635";//添加人脉//32
        public static final String SC_AddOthers_Scanning = "SC_AddOthers_Scanning_v1635";//扫一扫添加人脉//33
        public static final String SC_AddOthers_MailListClick = "SC_AddOthers_MailListClick_v1635";//手机通讯录添加人脉//34
        /**
         * As noted for SC_Weibo_Add, "Werbo" is the exact spelling of this value.
         */
        public static final String SC_AddOthers_Werbo = "SC_AddOthers_Werbo_v1635";//微博添加人脉
        /**
         * The SC_Nearby ids from here to SC_Nearby_LBS share the "SC_Nearby" prefix, including the
         * bare SC_NearbyClick.
         */
        public static final String SC_NearbyClick = "SC_NearbyClick_v1635";//附近停留//35
        public static final String SC_Nearby_Userprofile = "SC_Nearby_Userprofile_v1635";//附近用户详情//36
        public static final String SC_Nearby_Message = "SC_Nearby_Message_v1635";//附近私信//37
        public static final String SC_Nearby_Add = "SC_Nearby_Add_v1635";//附近增加好友//38
        /**
         * The value keeps "LBS" in capitals.
         */
        public static final String SC_Nearby_LBS = "SC_Nearby_LBS_v1635";//附近LBS重置//39
        /**
         * The SC_MyContacts ids follow the same Click/Userprofile/Message shape as the SC_Nearby
         * and SC_TradeContacts groups, each under its own prefix.
         */
        public static final String SC_MyContactsClick = "SC_MyContactsClick_v1635";//我的人脉停留//40
        public static final String SC_MyContacts_Userprofile = "SC_MyContacts_Userprofile_v1635";//我的人脉用户详情//41
        public static final String SC_MyContacts_Message = "SC_MyContacts_Message_v1635";//我的人脉私信//42
        public static final String SC_MyContacts_Search = "SC_MyContacts_Search_v1635";//我的人脉搜索//43
        /**
         * The extra slash at the start of the trailing comment is still an ordinary line comment
         * and does not touch the value.
         */
        public static final String SC_MyContacts_IndustryClick = "SC_MyContacts_IndustryClick_v1635";///筛选后每个人选择//44
        /**
         * The numbers in the trailing comments of this group are not part of the values; only the
         * literal is the id.
         */
        public static final String SC_TradeContactsClick = "SC_TradeContactsClick_v1635";//6.4	交易人脉停留
        public static final String SC_TradeContacts_Userprofile = "SC_TradeContacts_Userprofile_v1635";//6.5	交易人脉用户详情
        public static final String SC_TradeContacts_Message = "SC_TradeContacts_Message_v1635";//6.6	交易人脉私信
        public static final String SC_TradeContacts_Add = "SC_TradeContacts_Add_v1635";//6.7	交易人脉增加好友
        public static final String SC_TradeContacts_IndustryClick = "SC_TradeContacts_IndustryClick_v1635";//6.8	交易人脉筛选后每个人选择
        /**
         * SC_TradeContacts has both CityClick and IndustryClick, while SC_MyContacts above has
         * only IndustryClick.
         */
        public static final String SC_TradeContacts_CityClick = "SC_TradeContacts_CityClick_v1635";//6.9	交易人脉按城市筛选
        //群组搜索
        public static final String SC_GroupSearchClick = "SC_GroupSearchClick_v1635";//7.0	群组搜索
        /**
         * "SC_GroupSearch_Times_v1635" begins with "SC_GroupSearch", the value of the field above
         * minus its "Click" ending, so the two do not share a prefix beyond "SC_GroupSearch".
         */
        public static final String SC_GroupSearch_Times = "SC_GroupSearch_Times_v1635";//7.1	群组搜索次数
        
        /**
         * 卖界面
         */        
        public static final String Sell_BuySearch_Times = "Sell_BuySearch_Times_v1635";//采购搜索次数
        /**
         * The Sell_ ids all carry the "_v1635" suffix, in contrast with SellClick, whose value
         * "SellClick_v1635" has no underscore after "Sell".
         */
        public static final String Sell_MarketingClick = "Sell_MarketingClick_v1635";//促销停留
        public static final String Sell_ExtensionClick = "Sell_ExtensionClick_v1635";//推广停留
        /**
         * The Sell_Extension* ids from here to Sell_Extension_Result share the prefix
         * "Sell_Extension", together with Sell_ExtensionClick above.
         */
        public static final String Sell_ExtensionResult_Members = "Sell_ExtensionResult_Members_v1635";//推广结果成员画像
        public static final String Sell_ExtensionMembers_Message = "Sell_ExtensionMembers_Message_v1635";//推广结果会员私信
        public static final String Sell_ExtensionMembers_Add = "Sell_ExtensionMembers_Add_v1635";//推广结果会员加群
        /**
         * This value uses "Userprofie" like SC_Apply_Userprofie, unlike the full "Userprofile" in
         * Sell_PotentialBuyers_Userprofile.
         */
        public static final String Sell_ExtensionMembers_Userprofie = "Sell_ExtensionMembers_Userprofie_v1635";//推广结果会员用户画像
        public static final String Sell_Extension_ExtendOthers = "Sell_Extension_ExtendOthers_v1635"; //推广其他第一次
        public static final String Sell_Extension_Result = "Sell_Extension_Result_v1635";//推广结果
        
        
        /**
         * This id shares no prefix with the Sell_Extension group. It is separate from
         * Sell_ProductDetailClick further down.
         */
        public static final String Sell_ProductDetail_Edit = "Sell_ProductDetail_Edit_v1635";//商品详情编辑
        /**
         * The Sell_PotentialBuyers ids share one prefix; the bare Click form and the Extension,
         * Message, Add and Userprofile forms are five separate strings.
         */
        public static final String Sell_PotentialBuyersClick = "Sell_PotentialBuyersClick_v1635";//推广Tab潜在买家停留
        public static final String Sell_PotentialBuyers_Extension = "Sell_PotentialBuyers_Extension_v1635";//推广Tab潜在买家推广
        public static final String Sell_PotentialBuyers_Message = "Sell_PotentialBuyers_Message_v1635";//推广Tab潜在买家私信
        public static final String Sell_PotentialBuyers_Add = "Sell_PotentialBuyers_Add_v1635";//推广Tab潜在买家添加
        public static final String Sell_PotentialBuyers_Userprofile = "Sell_PotentialBuyers_Userprofile_v1635";//推广Tab潜在买家user profile
        /**
         * "Sell_BuyListClick_v1635" and the Sell_BuyList_ ids below share "Sell_BuyList", but only
         * the latter continue with an underscore.
         */
        public static final String Sell_BuyListClick = "Sell_BuyListClick_v1635";//竞价产品停留
        public static final String Sell_ProductDetailClick = "Sell_ProductDetailClick_v1635";//商品详情停留
        public static final String Sell_PublishClick = "Sell_PublishClick_v1635";//发布
        public static final String Sell_BuyList_Detail = "Sell_BuyList_Detail_v1635";//采购列表进入详情次数
        /**
         * Sell_BuySearch_Detail, Sell_BuySearch_IndustryClick and Sell_BuySearch_CityClick share
         * their prefix with Sell_BuySearch_Times near the top of this group.
         */
        public static final String Sell_BuySearch_Detail = "Sell_BuySearch_Detail_v1635";
        public static final String Sell_BuyList_Search = "Sell_BuyList_Search_v1635";
        public static final String Sell_BuyList_CityClick = "Sell_BuyList_CityClick_v1635";
        /**
         * Sell_BuyList and Sell_BuySearch each have their own City and Industry ids, giving four
         * distinct filter strings.
         */
        public static final String Sell_BuyList_IndustryClick = "Sell_BuyList_IndustryClick_v1635";
        public static final String Sell_BuySearch_IndustryClick = "Sell_BuySearch_IndustryClick_v1635";
        public static final String Sell_BuySearch_CityClick = "Sell_BuySearch_CityClick_v1635";
        /**
         * This id is separate from Clicktopushpotentialbuyers and Sell_PotentialBuyers_Extension.
         */
        public static final String Sell_PushBuyerClick = "Sell_PushBuyerClick_v1635";//我的产品列表里点推广潜在买家
        
        /**
         * The Sell_MyBid ids share a prefix. Sell_MyBidDetail_* begins with "Sell_MyBid" too, so a
         * prefix match on "Sell_MyBid" returns all six.
         */
        public static final String Sell_MyBidClick = "Sell_MyBidClick_v1635";//我的竞价
        public static final String Sell_MyBid_Detail = "Sell_MyBid_Detail_v1635";//我的竞价详情
        public static final String Sell_MyBidDetail_Add = "Sell_MyBidDetail_Add_v1635";//我的竞价详情加好友
        public static final String Sell_MyBidDetail_Call = "Sell_MyBidDetail_Call_v1635";//竞价成功去私信会员页面
        public static final String Sell_MyBidDetail_Message = "Sell_MyBidDetail_Message_v1635";//我的竞价详情私信
        /**
         * "Smessage" is part of the value and differs from the "Message" used on the line above.
         */
        public static final String Sell_MyBidDetail_Smessage = "Sell_MyBidDetail_Smessage_v1635";//我的竞价详情超会私信
        
        /**
         * 买界面
         */
        public static final String Buy_ProductDetailClick = "Buy_ProductDetailClick_v1635";//商品详情停留
        /**
         * "Buy_MyPurchaseClick_v1635" differs from the unprefixed MyPurchaseClick further down.
         */
        public static final String Buy_MyPurchaseClick = "Buy_MyPurchaseClick_v1635";//我的采购停留
        /**
         * This value ends with "PublishBuyList", as HP_DynamicList_PublishBuyList also does; the
         * prefixes keep them distinct.
         */
        public static final String Buy_MyPurchase_PublishBuyList = "Buy_MyPurchase_PublishBuyList_v1635";//发布采购成功详情
        public static final String Buy_MyCollectionClick = "Buy_MyCollectionClick_v1635";//我的收藏
        public static final String Buy_MyCollection_GoodsDetail = "Buy_MyCollection_GoodsDetail_v1635";//我的收藏商品详情
        public static final String Buy_SearchClick = "Buy_SearchClick_v1635";//在搜索界面
        /**
         * This field and the next carry the same trailing comment but hold different strings, so
         * they are counted separately.
         */
        public static final String Buy_MyPurchase_Detail = "Buy_MyPurchase_Detail_v1635";//采购列表中自己发布的商品
        /**
         * The value spells "Clcik" exactly as the field name does; "Buy_PurchaseClick_v1635" would
         * be a different string.
         */
        public static final String Buy_PurchaseClcik = "Buy_PurchaseClcik_v1635";//采购列表中自己发布的商品
        /**
         * .私信
         */
        public static final String HP_MessageCenterClick = "HP_MessageCenterClick_v1635";//1.	消息中心顶部栏
        /**
         * The HP_MessageCenter ids share that prefix; the HP_Browsing ids below continue the same
         * area under a different prefix.
         */
        public static final String HP_MessageCenter_BrowsingList = "HP_MessageCenter_BrowsingList_v1635";//2.	最近浏览列表
        public static final String HP_Browsing_Userprofile = "HP_Browsing_Userprofile_v1635";//3.	最近浏览点击头像进入用户详情
        public static final String HP_Browsing_Message = "HP_Browsing_Message_v1635";//4.	最近浏览私信次数
        public static final String HP_Browsing_Add = "HP_Browsing_Add_v1635";//5.	最近浏览添加
    
        /**
         * "HP_MessageCenter_AddRequest" and the HP_AddRequest_ ids below do not share a prefix
         * beyond "HP_".
         */
        public static final String HP_MessageCenter_AddRequest = "HP_MessageCenter_AddRequest_v1635";//6.	好友添加请求
        public static final String HP_AddRequest_Agree = "HP_AddRequest_Agree_v1635";//7.	好友添加请求同意
        public static final String HP_AddRequest_Disagree = "HP_AddRequest_Disagree_v1635";//8.	好友添加请求忽略
        /**
         * This value uses the HP_AddRequest_ prefix, so it is grouped by prefix with the Agree and
         * Disagree ids.
         */
        public static final String HP_AddRequest_Disturb = "HP_AddRequest_Disturb_v1635";//9.	自动消息免打扰
        public static final String HP_MessageCenter_CustomerService = "HP_MessageCenter_CustomerService_v1635";//10.	客服热线
        public static final String HP_MessageCenter_Feedback = "HP_MessageCenter_Feedback_v1635";//11.	意见反馈，QQ群
        public static final String HP_MessageCenter_SystemMessage = "HP_MessageCenter_SystemMessage_v1635";//12.	系统消息
        public static final String HP_SystemMessage_Detail = "HP_SystemMessage_Detail_v1635";//系统消息详情
        /**
         * Unlike its HP_ neighbours, this value has neither a prefix nor the "_v1635" suffix.
         */
        public static final String SearchInHomepage = "SearchInHomepage";//13.	首页搜索
        
        /**
         * HP_MessageCenter ids continue here after the unprefixed SearchInHomepage. A prefix match
         * on "HP_MessageCenter_" still returns them with the ones above.
         */
        public static final String HP_MessageCenter_InquiryList = "HP_MessageCenter_InquiryList_v1635";//3.2	询价函列表
        public static final String HP_MessageCenter_CommentNotification = "HP_MessageCenter_CommentNotification_v1635";//3.3	评论通知
        /**
         * The HP_CommentNotification_ ids share a prefix but not the "HP_MessageCenter_" one used
         * by HP_MessageCenter_CommentNotification.
         */
        public static final String HP_CommentNotification_CommentDetail = "HP_CommentNotification_CommentDetail_v1635";//评论通知评论详情
        public static final String HP_CommentNotification_PraiseDetail = "HP_CommentNotification_PraiseDetail_v1635";//评论通知点赞详情
        /**
         * This value carries the suffix like the rest of the group and matches its field name.
         */
        public static final String HP_MessageCenter_MessageList = "HP_MessageCenter_MessageList_v1635";
        
        /**
         * 私信详情
         */
        public static final String HP_MessageDetail_Userprofile = "HP_MessageDetail_Userprofile_v1635";//私信详情info查看用户信息
        /**
         * The HP_MessageDetail_ ids share a prefix. HP_Message_MessageDetail below uses
         * "HP_Message_" instead and is not matched by it.
         */
        public static final String HP_MessageDetail_Report = "HP_MessageDetail_Report_v1635";//私信详情info举报垃圾信息
        public static final String HP_MessageDetail_Delete = "HP_MessageDetail_Delete_v1635";//私信详情info删除聊天记录
        public static final String HP_MessageDetail_History = "HP_MessageDetail_History_v1635";//聊天记录中载入历史记录
        /**
         * There is no space before the equals sign here, but that has no effect on the value.
         */
        public static final String HP_Message_MessageDetail= "HP_Message_MessageDetail_v1635";//聊天详情
        /**
         * "HP_NewsListClick_v1635" does not start with "HP_NewsList_", so a prefix match on the
         * latter misses it.
         */
        public static final String HP_NewsListClick = "HP_NewsListClick_v1635";//资讯列表
        public static final String HP_NewsList_QuoteClick = "HP_NewsList_QuoteClick_v1635";//4.5	行情入口
        public static final String HP_NewsList_IndustryClick = "HP_NewsList_IndustryClick_v1635";//4.6	点击更多行业快讯
        public static final String HP_NewsList_ExhibitionClick = "HP_NewsList_ExhibitionClick_v1635";//4.7	点击预约展会
        public static final String HP_NewsList_NewsDetail = "HP_NewsList_NewsDetail_v1635";//4.8	新闻详情入口
        /**
         * HP_Quote_QuoteDetail and HP_Exhibition_ExhibitionDetail each use their own prefix rather
         * than "HP_NewsList_".
         */
        public static final String HP_Quote_QuoteDetail = "HP_Quote_QuoteDetail_v1635";//行情详情
        public static final String HP_Exhibition_ExhibitionDetail = "HP_Exhibition_ExhibitionDetail_v1635";//展会详情
        /**
         * 资讯
         */
        public static final String NewsClick = "NewsClick";//资讯//2
        /**
         * The News* ids in this group carry no suffix, unlike the HP_NewsList ids above.
         */
        public static final String NewsSharetoGroup = "NewsSharetoGroup";//消息中心转发到群组
        public static final String NewsFeedback = "NewsFeedback";//资讯反馈
        public static final String NewsMyFavorite = "NewsMyFavorite";//我的收藏
        /**
         * The value spells "Fliter" exactly as the field name does.
         */
        public static final String NewsIndustryFliter = "NewsIndustryFliter";//筛选
        
        /**
         * 动态界面
         */
        public static final String HP_DynamicListClick = "HP_DynamicListClick_v1635";//动态列表停留//4
        /**
         * The HP_DynamicList_ ids from here through HP_DynamicList_PublishBuyList share one
         * prefix. HP_DynamicListClick above does not, because it lacks the underscore.
         */
        public static final String HP_DynamicList_IndustryClick = "HP_DynamicList_IndustryClick_v1635";//动态列表按行业筛选
        public static final String HP_DynamicList_PublishClick = "HP_DynamicList_PublishClick_v1635";//动态列表发布
        /**
         * This field and the next six are the Detail ids of this group. Each ends in "Detail", so
         * a suffix match on "Detail_v1635" also catches detail ids from other groups.
         */
        public static final String HP_DynamicList_DiffusionDetail = "HP_DynamicList_DiffusionDetail_v1635";//推广详情//6
        public static final String HP_DynamicList_SpreadingNewsDetail = "HP_DynamicList_SpreadingNewsDetail_v1635";//资讯详情//7
        public static final String HP_DynamicList_AddContactsDetail = "HP_DynamicList_AddContactsDetail_v1635";//好友详情//8
        public static final String HP_DynamicList_DynamicDetail = "HP_DynamicList_DynamicDetail_v1635";//动态详情//9
        public static final String HP_DynamicList_GoodsDetail = "HP_DynamicList_GoodsDetail_v1635";//商品详情//10
        public static final String HP_DynamicList_TopicDetail = "HP_DynamicList_TopicDetail_v1635";//动态主帖详情//11
        public static final String HP_DynamicList_DealDetail = "HP_DynamicList_DealDetail_v1635";//建议交易详情//12
    
        /**
         * The Diffuse ids cover Deal, Goods and Dynamic only. There is no DiffuseTopic or
         * DiffuseAddContacts value in this group.
         */
        public static final String HP_DynamicList_DiffuseDeal = "HP_DynamicList_DiffuseDeal_v1635";//转采建议交易//13
        public static final String HP_DynamicList_DiffuseGoods = "HP_DynamicList_DiffuseGoods_v1635";//转采商品//14
        public static final String HP_DynamicList_DiffuseDynamic = "HP_DynamicList_DiffuseDynamic_v1635";//转采动态//15
        /**
         * The Praise ids cover Deal, Goods, Dynamic, Topic and AddContacts, five separate strings.
         */
        public static final String HP_DynamicList_PraiseDeal = "HP_DynamicList_PraiseDeal_v1635";//点赞建议交易//16
        public static final String HP_DynamicList_PraiseGoods = "HP_DynamicList_PraiseGoods_v1635";//点赞建议商品//17
        public static final String HP_DynamicList_PraiseDynamic = "HP_DynamicList_PraiseDynamic_v1635";//点赞建议动态//18
        public static final String HP_DynamicList_PraiseTopic = "HP_DynamicList_PraiseTopic_v1635";//点赞建议帖子//19
        public static final String HP_DynamicList_PraiseAddContacts = "HP_DynamicList_PraiseAddContacts_v1635";//点赞好友//20
        /**
         * The Comment ids cover Deal, Goods, Topic and AddContacts. There is no CommentDynamic
         * value in this group.
         */
        public static final String HP_DynamicList_CommentDeal = "HP_DynamicList_CommentDeal_v1635";//评论建议交易//21
        public static final String HP_DynamicList_CommentGoods = "HP_DynamicList_CommentGoods_v1635";//评论建议商品//22
        public static final String HP_DynamicList_CommentTopic = "HP_DynamicList_CommentTopic_v1635";//评论建议动态//23
        public static final String HP_DynamicList_CommentAddContacts = "HP_DynamicList_CommentAddContacts_v1635";//评论好友//24
        /**
         * The value ends in the singular "PublishGood". HP_DynamicList_PublishClick above is a
         * separate id.
         */
        public static final String HP_DynamicList_PublishGood = "HP_DynamicList_PublishGood_v1635";//发布商品//25
        public static final String HP_DynamicList_PublishDynamic = "HP_DynamicList_PublishDynamic_v1635";//发布动态//26
        public static final String HP_DynamicList_PublishBuyList = "HP_DynamicList_PublishBuyList_v1635";//发布采购//27
        
        /*
         * 首页采购列表与搜索
         */
        public static final String HP_BuyListClick = "HP_BuyListClick_v1635";
        /**
         * The HP_BuyList_ ids share a prefix. HP_BuyListClick does not, because it has "Click"
         * where the others have an underscore.
         */
        public static final String HP_BuyList_BuyDetail = "HP_BuyList_BuyDetail_v1635";
        public static final String HP_BuyList_CityClick = "HP_BuyList_CityClick_v1635";
        public static final String HP_BuyList_IndustryClick = "HP_BuyList_IndustryClick_v1635";
        /**
         * The HP_Search ids from here to the end of the group share the "HP_Search" prefix,
         * including the bare HP_SearchClick.
         */
        public static final String HP_SearchClick = "HP_SearchClick_v1635";
        public static final String HP_Search_Times = "HP_Search_Times_v1635";
        public static final String HP_Search_CityClick = "HP_Search_CityClick_v1635";
        public static final String HP_Search_IndustryClick = "HP_Search_IndustryClick_v1635";
        /**
         * Buyer, Seller, Contacts and Goods each have a base id and one or two follow-up ids, all
         * under "HP_Search_".
         */
        public static final String HP_Search_Buyer = "HP_Search_Buyer_v1635";
        public static final String HP_Search_Buyer_Userprofile = "HP_Search_Buyer_Userprofile_v1635";
        public static final String HP_Search_Seller = "HP_Search_Seller_v1635";
        public static final String HP_Search_Seller_Userprofile = "HP_Search_Seller_Userprofile_v1635";
        public static final String HP_Search_Contacts = "HP_Search_Contacts_v1635";
        public static final String HP_Search_Contacts_Add = "HP_Search_Contacts_Add_v1635";
        public static final String HP_Search_Contacts_Userprofile = "HP_Search_Contacts_Userprofile_v1635";
        public static final String HP_Search_Goods = "HP_Search_Goods_v1635";
        /**
         * The value repeats "Goods" and "Good" exactly as the field name does.
         */
        public static final String HP_Search_Goods_GoodDetail = "HP_Search_Goods_GoodDetail_v1635";
        
        /*
         * About 我
         */
        public static final String MeClick = "MeClick_v1635";//我
        /**
         * The Me_PersonalData ids share a prefix with Me_PersonalDataClick only up to
         * "Me_PersonalData".
         */
        public static final String Me_PersonalDataClick = "Me_PersonalDataClick_v1635";//1.	个人资料点击
        public static final String Me_PersonalData_Picture = "Me_PersonalData_Picture_v1635";//2.	编辑头像
        public static final String Me_PersonalData_BasicData = "Me_PersonalData_BasicData_v1635";//3.	查看或编辑个人资料，企业访问4
        
        /**
         * The numbers at the end of the trailing comments in this group are not part of any value.
         */
        public static final String Me_PersonalData_Information = "Me_PersonalData_Information_v1635";//4.	查看或编辑个人资料，个人访问5
    
        public static final String Me_PersonalData_Deal = "Me_PersonalData_Deal_v1635";//5.	查看或编辑个人资料，个人访问6
    
        public static final String Me_PersonalData_WorkExperience = "Me_PersonalData_WorkExperience_v1635";//6.	查看或编辑个人资料，个人访问7
    
        public static final String Me_PersonalData_Educational = "Me_PersonalData_Educational_v1635";//7.	查看或编辑个人资料，个人访问8
    
        public static final String Me_PersonalData_Interest = "Me_PersonalData_Interest_v1635";//8.	查看或编辑个人资料，个人访问9
    
        /**
         * "Me_CertificationClick_v1635" and Me_Certification_Scaning_v1635 share the prefix
         * "Me_Certification"; the second uses "Scaning" as written.
         */
        public static final String Me_CertificationClick = "Me_CertificationClick_v1635";//9.	请求或者查看认证2
        
        public static final String Me_Certification_Scaning = "Me_Certification_Scaning_v1635";//10.	扫描名片认证
        /**
         * This id is distinct from Clicktogetpoints and ClickmyREWARDS.
         */
        public static final String Me_IntegralClick = "Me_IntegralClick_v1635";//11.	积分详情1
        
        /**
         * The Me_Card ids and Me_CardDetail ids share the "Me_Card" prefix, so a match on it
         * returns all of them.
         */
        public static final String Me_CardClick = "Me_CardClick_v1635";
        public static final String Me_Card_Scaning = "Me_Card_Scaning_v1635";//14.	扫描添加名片2
        public static final String Me_Card_Detail = "Me_Card_Detail_v1635";//15.	名片详情2
        public static final String Me_CardDetail_Edit = "Me_CardDetail_Edit_v1635";//16.	名片详情编辑2
        public static final String Me_CardDetail_MailList = "Me_CardDetail_MailList_v1635";//17.	名片详情邮件2
        public static final String Me_CardDetail_Invitation = "Me_CardDetail_Invitation_v1635";//18.	名片详情上台好友邀请码2
        public static final String Me_CardDetail_Share = "Me_CardDetail_Share_v1635";//19.	名片详情分享
        
        /**
         * Me_Card_Search is separate from SearchCards and CardsSort.
         */
        public static final String Me_Card_Search = "Me_Card_Search_v1635";//20.	名片搜索
        /**
         * The Me_Setup ids share a prefix. Me_Setup_ChangePassword is distinct from ChangePassword
         * above.
         */
        public static final String Me_SetupClick = "Me_SetupClick_v1635";//21.	设置
        public static final String Me_Setup_Privacy = "Me_Setup_Privacy_v1635";//22.	设置里面隐私设置
        public static final String Me_Setup_ChangePassword = "Me_Setup_ChangePassword_v1635";//23.	设置里面修改密码
        public static final String Me_Setup_NewNotice = "Me_Setup_NewNotice_v1635";  //24.	设置里面新消息通知
        public static final String Me_Setup_Signout = "Me_Setup_Signout_v1635"; //25.	设置里面退出登录
        /**
         * The four Me_Binding ids each name a single service. They are separate from Clickqq,
         * Clicklinkedin and the UMENG_EVENT BIND_WECHAT value.
         */
        public static final String Me_BindingQQ = "Me_BindingQQ_v1635";//26.	绑定/解绑qq
        public static final String Me_BindingWeChat = "Me_BindingWeChat_v1635";//27.	绑定/解绑微信
        public static final String Me_BindingWeibo = "Me_BindingWeibo_v1635";//28.	绑定/解绑微博
        public static final String Me_BindingLinkedin = "Me_BindingLinkedin_v1635";//29.	绑定/解绑Linkedin
        /**
         * The Me_QRCode ids share a prefix, with "Scaning" spelled as written in the Scaning id.
         */
        public static final String Me_QRCodeClick = "Me_QRCodeClick_v1635";//30.	二维码主页面，代表4-14-1
        
        public static final String Me_QRCode_Scaning = "Me_QRCode_Scaning_v1635";//31.	二维码扫描，代表4-14-2
        
        /**
         * This value has no prefix or suffix. It differs from Me_PersonalData_WorkExperience_v1635
         * and ClickmyWorkExperience.
         */
        public static final String WorkExperienceClick = "WorkExperienceClick";     // 工作经验点击数
        public static final String Me_QRCode_Share = "Me_QRCode_Share_v1635";//32.	二维码分享，代表4-14-3
        /**
         * "Me_VIPClick_v1635" does not start with "Me_VIP_", so a prefix match on "Me_VIP_"
         * returns the Apply and month ids but not this one.
         */
        public static final String Me_VIPClick = "Me_VIPClick_v1635";//33.	开通VIP
        public static final String Me_VIP_Apply = "Me_VIP_Apply_v1635";//34.	VIP申请

        
        /**
         * The four Me_VIP month ids are separate from BuyOneMonth through BuyTwelveMonth further
         * down. The twelve-month value spells "12Moneth" exactly as its field name does.
         */
        public static final String Me_VIP_1Month = "Me_VIP_1Month_v1635";//35.	VIP一个月月购买
        public static final String Me_VIP_3Month = "Me_VIP_3Month_v1635";//36.	VIP三个月购买
        public static final String Me_VIP_6Month = "Me_VIP_6Month_v1635";//37.	VIP六个月购买
        public static final String Me_VIP_12Moneth = "Me_VIP_12Moneth_v1635";//38.	VIP十二个月购买
        /**
         * The Me_Deal ids share the prefix "Me_Deal" with Me_DealClick.
         */
        public static final String Me_DealClick = "Me_DealClick_v1635";//39.	进入建议交易2
    
        public static final String Me_Deal_Share = "Me_Deal_Share_v1635";//40.	建议交易分享次数2
        
        public static final String Me_Deal_Refresh = "Me_Deal_Refresh_v1635";//41.	建议交易下拉次数
    
        /**
         * This value uses the Sell_ prefix, although it sits among Buy_ ids.
         */
        public static final String Sell_BuyDetail_Bid = "Sell_BuyDetail_Bid_v1635";//采购详情竞价的按钮
        /**
         * The Buy_ProductDetail_ ids share a prefix with Buy_ProductDetailClick only up to
         * "Buy_ProductDetail".
         */
        public static final String Buy_ProductDetail_Add = "Buy_ProductDetail_Add_v1635";//商品详情加好友
        public static final String Buy_ProductDetail_Inquiry = "Buy_ProductDetail_Inquiry_v1635";//商品详情询价
        public static final String Buy_ProductDetail_Call = "Buy_ProductDetail_Call_v1635";//商品详情打电话
        public static final String Buy_ProductDetail_SMessage = "Buy_ProductDetail_SMessage_v1635";//商品详情私信
        public static final String Buy_ProductDetail_Userprofile = "Buy_ProductDetail_Userprofile_v1635";//商品详情点击头像进入用户详情
        public static final String Buy_ProductDetail_Share = "Buy_ProductDetail_Share_v1635";//商品详情分享
        public static final String Buy_ProductDetail_Collection = "Buy_ProductDetail_Collection_v1635";//商品详情收藏
        /**
         * The value repeats "Detail" in both the group prefix and the final word, exactly as the
         * field name does.
         */
        public static final String Buy_ProductDetail_GoodsDetail = "Buy_ProductDetail_GoodsDetail_v1635";//商品详情商品详情点击数
    
        /**
         * This field and the next differ only in "Second" versus "Third".
         */
        public static final String Buy_SecondTradeClick = "Buy_SecondTradeClick_v1635";//次级交易行业按钮点击
        public static final String Buy_ThirdTradeClick = "Buy_ThirdTradeClick_v1635";//三级交易行业按钮点击
        /**
         * The Buy_MyPurchaseDetail_ ids share a prefix. Buy_BidMe_Detail, between them, uses its
         * own prefix.
         */
        public static final String Buy_MyPurchaseDetail_Edit = "Buy_MyPurchaseDetail_Edit_v1635";//采购主页详情页面下拉编辑次数
        
        public static final String Buy_MyPurchaseDetail_BidMe = "Buy_MyPurchaseDetail_BidMe_v1635";//采购主页下拉竞价我们次数
        public static final String Buy_BidMe_Detail = "Buy_BidMe_Detail_v1635";//采购主页详情页面下拉竞价我们次数
        
        public static final String Buy_MyPurchaseDetail_Close = "Buy_MyPurchaseDetail_Close_v1635";//关闭次数
        /**
         * The Buy_Search_ ids share a prefix with Buy_SearchClick only up to "Buy_Search".
         */
        public static final String Buy_Search_Times = "Buy_Search_Times_v1635";//搜索采购页面搜索
        
        public static final String Buy_Search_GoodsDetail = "Buy_Search_GoodsDetail_v1635";//进入采购主页详情页面的搜索
        public static final String Buy_Search_CityClick = "Buy_Search_CityClick_v1635";//城市点击
        public static final String Buy_Search_IndustryClick = "Buy_Search_IndustryClick_v1635";//行业点击
    
        /**
         * The Buy_BidDetail ids cover Add, Call, Message, Interest and Uninterested, five separate
         * strings.
         */
        public static final String Buy_BidDetail_Add = "Buy_BidDetail_Add_v1635";//加好友
        
        public static final String Buy_BidDetail_Call = "Buy_BidDetail_Call_v1635";//打电话
        public static final String Buy_BidDetail_Message = "Buy_BidDetail_Message_v1635";
        public static final String Buy_BidDetail_Interest = "Buy_BidDetail_Interest_v1635";
        public static final String Buy_BidDetail_Uninterested = "Buy_BidDetail_Uninterested_v1635";
        /**
         * "BuyClick_v1635" carries the suffix, while most neighbouring ids in this run have none.
         */
        public static final String BuyClick = "BuyClick_v1635";//买
        /**
         * From here to SearchPeopleClick1255, values equal their field names, apart from
         * SellClick, whose value adds "_v1635".
         */
        public static final String ReadNews = "ReadNews";
        public static final String BackFromNewsList = "BackFromNewsList";
        public static final String PurchaseLetterClick = "PurchaseLetterClick";
        public static final String PurchaseListClick = "PurchaseListClick";
        public static final String PurchaseClick = "PurchaseClick";
        public static final String QuotationLetterClick = "QuotationLetterClick";
        public static final String MyfavoritesClick = "MyfavoritesClick";
        /**
         * "MyPurchaseClick" differs from Mypurchaseclick and Clickmypurchase only by case or word
         * order, so the three are separate ids.
         */
        public static final String MyPurchaseClick= "MyPurchaseClick";
        public static final String OffShelvesClick = "OffShelvesClick";
        public static final String PostBuyClick= "PostBuyClick";
        /**
         * Like BuyClick, this value adds "_v1635" to the field name.
         */
        public static final String SellClick = "SellClick_v1635";
        /**
         * "SDH" is in capitals here and in DealRefreshSDH. The two share that ending but are
         * separate ids.
         */
        public static final String ShareSDH = "ShareSDH";
        public static final String IbidClick = "IbidClick";
        public static final String RecommendedClick = "RecommendedClick";
        public static final String MemberViewClick = "MemberViewClick";
        public static final String DemandakeytradingupdateClick = "DemandakeytradingupdateClick";
        /**
         * There is no space before the equals sign, which has no effect on the value.
         */
        public static final String KeywordBarClick= "KeywordBarClick";
        public static final String MessageRecentVisitClick = "MessageRecentVisitClick";
        public static final String TodiscovernewcontactsClick  = "TodiscovernewcontactsClick";
        public static final String InviteafriendtogetmembersClick = "InviteafriendtogetmembersClick";
        public static final String DeletePurchase = "DeletePurchase";
        public static final String EditCards = "EditCards";
        public static final String RepublishPurchase = "RepublishPurchase";
        public static final String MytwodimensionalcodecardClick = "MytwodimensionalcodecardClick";
        /**
         * The digit distinguishes the two ClickConfirmPush ids; their values are otherwise
         * identical.
         */
        public static final String ClickConfirmPush1 = "ClickConfirmPush1";
        public static final String ClickConfirmPush2 = "ClickConfirmPush2";
        public static final String ClickSharetradingdemand = "ClickSharetradingdemand";
        public static final String Imnotinterestedskipclick = "Imnotinterestedskipclick";
        public static final String IwanttobuyClick = "IwanttobuyClick";
        public static final String ClickCancel = "ClickCancel";
        public static final String CrossReading = "CrossReading";
        /**
         * The TabPV1255 ids from here to BusinessTabPV1255 hold values equal to their names,
         * unlike HomeTabPV1255 above, whose value is "HomepageClick_v1635".
         */
        public static final String FriendTabPV1255 = "FriendTabPV1255";
        public static final String ContactsTabPV1255 = "ContactsTabPV1255";
        public static final String MeTabPV1255 = "MeTabPV1255";
        public static final String RecommendTabPV1255 = "RecommendTabPV1255";
        public static final String BusinessTabPV1255 = "BusinessTabPV1255";
        /**
         * The SearchClick1255 ids each have a different first word, so no two of them share a
         * value.
         */
        public static final String HomeSearchClick1255 = "HomeSearchClick1255";
        public static final String BusinessSearchClick1255 = "BusinessSearchClick1255";
        public static final String OpportunitySearchClick1255 = "OpportunitySearchClick1255";
        public static final String SearchPeopleClick1255 = "SearchPeopleClick1255";

        /*
         * 首页与消息的点击统计
         */
        public static final String Click_shouye_banner = "Click_shouye_banner";//首页banner
        /**
         * The Click_ ids in this group all match their field names, with underscores in both.
         */
        public static final String Click_shouye_caigoujihui = "Click_shouye_caigoujihui";//首页采购机会
        public static final String Click_shouye_hangyezixun = "Click_shouye_hangyezixun";//首页行业资讯
        public static final String Click_shouye_sousuo = "Click_shouye_sousuo";//首页搜索
        public static final String Click_shouye_xiaoxi = "Click_shouye_xiaoxi";//首页消息
        public static final String Click_fabu_caigou = "Click_fabu_caigou";//发布采购
        public static final String Click_haoyoutianjia = "Click_haoyoutianjia";//好友添加
        public static final String Click_qunzu = "Click_qunzu";//群组
        public static final String Click_renmaidongtai = "Click_renmaidongtai";//人脉动态
        /**
         * The Click_xiaoxi_ ids share a prefix, so a prefix match on it returns this group
         * together with Click_xiaoxi_xitongxiaoxi and Click_xiaoxi_xunjia near the top of
         * UMENG_EVENT_V2.
         */
        public static final String Click_xiaoxi_jiaohuanmingpian = "Click_xiaoxi_jiaohuanmingpian";//消息-交换名片
        public static final String Click_xiaoxi_kanguowo = "Click_xiaoxi_kanguowo";//消息-看过我
        /**
         * This value starts with the value of the field above, Click_xiaoxi_kanguowo, so a prefix
         * match on the shorter id returns both.
         */
        public static final String Click_xiaoxi_kanguowo_tianjiarenmai = "Click_xiaoxi_kanguowo_tianjiarenmai";//消息-看过我-添加人脉
        public static final String Click_xiaoxi_kefurexian = "Click_xiaoxi_kefurexian";//消息-客服热线
        public static final String Click_xiaoxi_pingluntongzhi = "Click_xiaoxi_pingluntongzhi";//消息-评论通知
        public static final String Click_xiaoxi_renmaiqingqiu = "Click_xiaoxi_renmaiqingqiu";//消息-人脉请求
        public static final String Click_xiaoxi_sixin = "Click_xiaoxi_sixin";//消息-私信
        public static final String Click_xiaoxi_yijianfankui = "Click_xiaoxi_yijianfankui";//消息-意见反馈

        /*
         * 其他统计事件
         */
        public static final String AddPeopleInRecommendation = "AddPeopleInRecommendation";
        /**
         * Values in this closing group equal their field names, except ClicExchangeCard, whose
         * value is "Click_ExchangeCard".
         */
        public static final String Basicinformationclick = "Basicinformationclick";
        /**
         * BuyOneMonth through BuyTwelveMonth are separate strings from the Me_VIP month ids.
         */
        public static final String BuyOneMonth = "BuyOneMonth";
        public static final String BuyThreeMonth = "BuyThreeMonth";
        public static final String BuySixMonth = "BuySixMonth";
        public static final String BuyTwelveMonth = "BuyTwelveMonth";
        /**
         * The payment ids are split by method only by choosing this field or the next. They differ
         * in case as well as words ("alipayPay" begins lowercase).
         */
        public static final String alipayPay = "alipayPay";
        public static final String weChatPay = "weChatPay";
        /**
         * This is another value starting with "Certification"; it falls under a prefix match on
         * that word.
         */
        public static final String CertificationOCRCancel = "CertificationOCRCancel";
        public static final String ChangeMyIndustryClick = "ChangeMyIndustryClick";
        public static final String ChangeName = "ChangeName";
        public static final String CheckForUpdates = "CheckForUpdates";
        /**
         * The field name lacks the "k" of "Click" and has no underscore, but the value is
         * "Click_ExchangeCard". The value is the id.
         */
        public static final String ClicExchangeCard = "Click_ExchangeCard";
        public static final String ClickAddtofriends = "ClickAddtofriends";
        public static final String ClickBusinessNewsPush = "ClickBusinessNewsPush";
        /**
         * The ChangeAccount ids and the Bind ids below come in Email/Phone pairs, four separate
         * strings.
         */
        public static final String ClickChangeAccountEmail = "ClickChangeAccountEmail";
        public static final String ClickChangeAccountPhone = "ClickChangeAccountPhone";
        public static final String ClickEmailBind = "ClickEmailBind";
        public static final String ClickPhoneBind = "ClickPhoneBind";
        /**
         * ClickCityFilter and ClickIndustryFilter are separate from every City or Industry id that
         * carries a prefix.
         */
        public static final String ClickCityFilter = "ClickCityFilter";
        public static final String ClickIndustryFilter = "ClickIndustryFilter";
        /**
         * The ClickDeal ids here add "New", "PotentialCustomers" or "SuperService" and are
         * distinct from ClickDealProducts and ClickDealSupplyandDemand above.
         */
        public static final String ClickDealNewProducts = "ClickDealNewProducts";
        public static final String ClickDealNewSupplyandDemand = "ClickDealNewSupplyandDemand";
        public static final String ClickDealPotentialCustomers = "ClickDealPotentialCustomers";
        public static final String ClickDealSuperService = "ClickDealSuperService";
        /**
         * The ClickFeed ids share a prefix and differ only in City, Industry or Person.
         */
        public static final String ClickFeedCityRecommend = "ClickFeedCityRecommend";
        public static final String ClickFeedIndustryRecommend = "ClickFeedIndustryRecommend";
        public static final String ClickFeedPersonRecommend = "ClickFeedPersonRecommend";
        public static final String ClickGroup = "ClickGroup";
        public static final String ClickProfile = "ClickProfile";
        public static final String ClickSettings = "ClickSettings";
        /**
         * The Clickmy ids here capitalise the word after "Clickmy", unlike Clickmyneeds and the
         * other lowercase Clickmy ids above.
         */
        public static final String ClickmyBasicinformation = "ClickmyBasicinformation";
        public static final String ClickmyCompanyinformation = "ClickmyCompanyinformation";
        public static final String ClickmyGoods = "ClickmyGoods";
        public static final String ClickmyQRcode = "ClickmyQRcode";
        public static final String ClickmyREWARDS = "ClickmyREWARDS";
        public static final String ClickmyWorkExperience = "ClickmyWorkExperience";
        public static final String Clickonmypicture = "Clickonmypicture";
        public static final String Clickonmyrecruiting = "Clickonmyrecruiting";
        /**
         * The value contains an underscore inside "anewe_mail", exactly as the field name does.
         */
        public static final String Clicktoaddanewe_mail = "Clicktoaddanewe_mail";
        public static final String Clicktoaddanewphone = "Clicktoaddanewphone";
        public static final String Clicktoaddanewworkexperience = "Clicktoaddanewworkexperience";
        public static final String CommodityOptionsClickcity = "CommodityOptionsClickcity";
        /**
         * The four ComplexSearch ids share a prefix and differ only in their final word.
         */
        public static final String ComplexSearchBuyer = "ComplexSearchBuyer";
        public static final String ComplexSearchDeal = "ComplexSearchDeal";
        public static final String ComplexSearchProduct = "ComplexSearchProduct";
        public static final String ComplexSearchSeller = "ComplexSearchSeller";
        public static final String DeleteContacts = "DeleteContacts";
        /**
         * The value spells "Iater" exactly as the field name does.
         */
        public static final String DialogClickIater = "DialogClickIater";
        public static final String EditUGCTag = "EditUGCTag";
        public static final String IndividualAuthentication = "IndividualAuthentication";
        public static final String LikeProduct = "LikeProduct";
        /**
         * The value begins with "MemberClick". The next field adds a leading lowercase "no", so
         * the membership split is carried by which field is chosen.
         */
        public static final String MemberClickCreatGroup = "MemberClickCreatGroup";
        public static final String noMemberClickCreatGroup = "noMemberClickCreatGroup";
        /**
         * The value spells "Creat" exactly as the two fields above do.
         */
        public static final String SubmissionCreatGroup = "SubmissionCreatGroup";
        public static final String MessageAlert = "MessageAlert";
        public static final String NoRecentVisitorPublishedUGC = "NoRecentVisitorPublishedUGC";
        /**
         * OCRCancelForVIP, OCRFinishForVIP, ScanCancelForVIP and ScanForVIP share the "ForVIP"
         * ending but are four separate ids.
         */
        public static final String OCRCancelForVIP = "OCRCancelForVIP";
        public static final String OCRFinishForVIP = "OCRFinishForVIP";
        public static final String ScanCancelForVIP = "ScanCancelForVIP";
        public static final String ScanForVIP = "ScanForVIP";
        public static final String ScanCards = "ScanCards";
        public static final String ShootMyCard = "ShootMyCard";
        public static final String PerfectRegisterInformation = "PerfectRegisterInformation";
        public static final String PrivacySettings = "PrivacySettings";
        public static final String ProductinformationInquirybuttonclicks = "ProductinformationInquirybuttonclicks";
        public static final String PublishedGoodsclick = "PublishedGoodsclick";
        /**
         * "PublishedUGC" is a prefix of PublishedUGCSucess on the next line, so a prefix match on
         * it returns both. The second value spells "Sucess" as written.
         */
        public static final String PublishedUGC = "PublishedUGC";
        public static final String PublishedUGCSucess = "PublishedUGCSucess";
        public static final String Publisheddynamicclick = "Publisheddynamicclick";
        /**
         * "Report" is a prefix of ReportContacts, so a prefix match returns both.
         */
        public static final String Report = "Report";
        public static final String ReportContacts = "ReportContacts";
        public static final String Score = "Score";
        public static final String SearchCards = "SearchCards";
        /**
         * "SearchContacts" differs from SearchContactsClick, whose value ends in "_v1635", and
         * from UMENG_EVENT.CONTACTS_SEARCH.
         */
        public static final String SearchContacts = "SearchContacts";
        public static final String SearchIndustry = "SearchIndustry";
        public static final String SearchLocals = "SearchLocals";
        public static final String SearchOpportunity = "SearchOpportunity";
        /**
         * The Share ids from here to ShareOthersProduct each end in a different word, so no two of
         * them share a value.
         */
        public static final String ShareBizbook = "ShareBizbook";
        public static final String ShareCards = "ShareCards";
        public static final String ShareContacts = "ShareContacts";
        public static final String ShareDimensionalCodeCard = "ShareDimensionalCodeCard";
        public static final String ShareGroupTopic = "ShareGroupTopic";
        public static final String ShareMyProduct = "ShareMyProduct";
        public static final String ShareNews = "ShareNews";
        public static final String ShareOthersProduct = "ShareOthersProduct";
        /**
         * "SignOut" differs from Me_Setup_Signout_v1635 in letter case as well as prefix.
         */
        public static final String SignOut = "SignOut";
        /**
         * "addcontacts" is a prefix of addcontactsTabs on the next line. Both are distinct from
         * Clicktoaddcontacts.
         */
        public static final String addcontacts = "addcontacts";
        public static final String addcontactsTabs = "addcontactsTabs";
        public static final String howToAddProductClicks = "howToAddProductClicks";
        public static final String inviteFriendInGroup = "inviteFriendInGroup";
        /**
         * The value spells "serach" exactly as the field name does, so it must be used as written.
         */
        public static final String serachInGroup = "serachInGroup";
        /**
         * The value spells "Procucts" as the field name does. It is a separate id from
         * noMemberclickAddProducts.
         */
        public static final String noMemberMyProfileAddProcucts = "noMemberMyProfileAddProcucts";
        public static final String otherShopProductClicks = "otherShopProductClicks";
        /**
         * "viewOthersProductsClicks" and otherShopProductClicks above are separate ids.
         */
        public static final String viewOthersProductsClicks = "viewOthersProductsClicks";
  
    }
}
