/*
 * Numeric codes for custom message kinds: 0 to 7 for card, exchange, bid and product messages, and
 * 101 to 105 for recommendation pushes.
 */
package com.bellatro.client.android.message;

public enum CustomMessageType {
	// 自定义消息相关

	// 名片消息
	JMSGCustomMsgType_None(0),
	JMSGCustomMsgType_Card(1),
	JMSGCustomMsgType_PhoneExchangeRequest(2),
	JMSGCustomMsgType_PhoneExchangeResponse(3),
	JMSGCustomMsgType_WeiXinExchangeRequest(4),
	JMSGCustomMsgType_WeiXinExchangeResponse(5),

    // 出价
    JMSGCustomMsgType_BidInterest(6),
    // 分享的商品
    JMSGCustomMsgType_BrowseProduct(7),

	// 推荐推送
    JMSGCustomMsgType_RecommendUsers(101),
    JMSGCustomMsgType_RecommendProducts(102),
    JMSGCustomMsgType_RecommendPurchases(103),
    JMSGCustomMsgType_RecommendSpreadResult(104),
    // 广告推送图片 
    JMSGCustomMsgType_RecommendPromotePictureContent(105);


    /**
     * Use value rather than ordinal(): the two diverge from RecommendUsers on, whose ordinal is 8
     * and value 101.
     */
    public final int value;

    CustomMessageType(int value) {
        this.value = value; 
    }

}
