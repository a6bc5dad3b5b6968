/*
 * Wraps one timeline entry parsed from JSON. The constructor reads id, newsId and opCode, then
 * builds at most one typed sub-bean chosen by opCode and passes itself to that sub-bean's
 * constructor. getDynamicInfo finds that same sub-bean again through a matching opCode switch.
 * Static helpers turn a JSON array into a list of beans, filtering mixed lists with isDisplayable
 * and single-type lists with isAlwaysShown plus applyAdInfo. Other helpers remove beans that
 * repeat a uid for a given view type and test for special view types. buildDisplayText derives
 * plain text from mViewType, mHtmlTextInfo and the relevant sub-bean.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新鲜事的适配器Bean
 */
public class TimelineAdapterBean extends AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = -3058759357288689071L;

    private static final TimelineAdapterBean EMPTY = new TimelineAdapterBean();
    /**
     * This is the shared instance that emptyPlaceholder hands out.
     */
    private static final TimelineAdapterBean EMPTY_2 = new TimelineAdapterBean();

    public int mId;
    /**
     * The JSON constructor also falls back to -1 when "newsId" is absent.
     */
    public int mNewsId = -1;// 新鲜事的ID
    public int mTipsEmptyImageResouceId;
    public int mOpCode;// 新鲜事操作码
    public int mViewType;// 新鲜事显示类型
    public String mHtmlTextInfo;// 富文本显示内容
    public Spanned mTextInfo;// 纯文本显示内容
    public Spanned mSpreadDynamicTextInfo;// 转发事件的文本描述
    public String mSpreadDynamicHtmlTextInfo;// 转发事件的html文本
    public String mPromoText;// 活动内容
    public UserAdapterBean mFriendInfo;
    public boolean mIsSpread;// 是否是转发贴
    public boolean mIsPraise;// 是否点赞
    public FriendsCardTrend exBusinessCards;
    public SpreadArticleBean spreadArticle;
    public TimelineProfileAdapterBean updatePersonalInfo;
    public CardExchangeTrend buildRelationship;
    public JoinMeetingTimelineBean mettingSignin;
    public CommentTimelineBean mettingEvaluation;
    public TimelineWeiboAdapterBean bindWeibo;
    public TimelineSupplyDemandAdapterBean updateSupplyDemandInfo;
    public TimelinePhotoAdapterBean updateDailyDynamicInfo;
    public TimelineQqAdapterBean bindQQ;
    public ProductTimelineBean releaseProductDynamic;
    public TimelineWechatAdapterBean bindWechat;
    public ArticleSocialTimelineBean shareArticle;
    public LikeTimelineBean praiseDynamic;
    public AdvanceVipTimelineBean seniorMember;
    public UserTimelineBean promotionDynamic;
    public PurchaseAdapterBean mPurchaseAdapterBean;
    public CompanyValidatedTrend companyCertification;
    public CommentTrend commentsDynamicTo;
    public InvitedVipTrend inviteFriendDynamicTo;
    public TypedUserTimelineBean sendMembers;
    public GroupTrend groupDynamic;
    public SpreadEventBean spreadDynamic;
    public SpreadTimelineBean shareProduct;
    public MeetingCollectTrend mettingCollect;
    public RecommendFriendsBean mRecommendFriendsObject;
    public AccessApplicationTrend certified;

    /**
     * Uses the same opCode-to-field mapping as the constructor, so it returns whichever sub-bean
     * that constructor built. It returns null for opCodes the constructor does not handle and for
     * beans made by the no-argument constructor. The one exception is an unknown opCode with view
     * type 35, which returns releaseProductDynamic.
     */
    public TimelineBaseBean getDynamicInfo() {
        switch (mOpCode) {
        case -1:
            return exBusinessCards;
        case 0:
            return updatePersonalInfo;
        case 1:
            return buildRelationship;
        case 2:
            return mettingSignin;
        case 3:
            return mettingCollect;
        case 5:
            return mettingEvaluation;
        case 6:
            return bindWeibo;
        case 7:
            return updateSupplyDemandInfo;
        case 8:
            return updateDailyDynamicInfo;
        case 12:
            return bindQQ;
        case 10:
            return releaseProductDynamic;
        case 24:
            return bindWechat;
        case 11:
            return shareArticle;
        case 17:
            return praiseDynamic;
        case 20:
            return seniorMember;
        case 21:
            return promotionDynamic;
        case 18:
            return companyCertification;
        case 9:
            return commentsDynamicTo;
        case 23:
            return inviteFriendDynamicTo;
        case 22:
            return sendMembers;
        case 15:
            return groupDynamic;
        case 25:
            // For opCode 25 the constructor fills exactly one of these two fields, depending on
            // the spreadType of the first event.
            return (spreadDynamic != null) ? spreadDynamic : spreadArticle;
        case 27:
            return spreadArticle;
        case 26:
            return shareProduct;
        case 13:
            return certified;
        default:
            // This fallback keys on the display type rather than the operation code.
            switch (mViewType) {
            case 35:
                return releaseProductDynamic;
            default:
                break;
            }
        }
        return null;
    }

    public TimelineAdapterBean() {
        super();
    }

    public TimelineAdapterBean(Context context, JSONObject jsonObject) {
        // -99 matches no case in the constructor's switch, so when the JSON has no "opCode" the
        // bean gets no sub-bean and getDynamicInfo returns null.
        this(context, jsonObject, -99);
    }

    /**
     * defOpCode serves as the fallback when "opCode" is missing, and it is also passed to the
     * chosen sub-bean's constructor.
     */
    public TimelineAdapterBean(Context context, JSONObject jsonObject, int defOpCode) {
        super(context, jsonObject);

        mId = JSONUtils.getInt(jsonObject, "id", -1);
        mNewsId = JSONUtils.getInt(jsonObject, "newsId", -1);
        mOpCode = JSONUtils.getInt(jsonObject, "opCode", defOpCode);
        // Each handled opCode creates exactly one sub-bean and passes it this bean. OpCodes with
        // no case here, such as 4, 14, 16, 19 or -99, leave every sub-bean field null.
        switch (mOpCode) {
        case -1:
            exBusinessCards = new FriendsCardTrend(this, context, jsonObject, defOpCode);
            break;
        case 0:
            updatePersonalInfo = new TimelineProfileAdapterBean(this, context, jsonObject, defOpCode);
            break;
        case 1:
            buildRelationship = new CardExchangeTrend(this, context, jsonObject, defOpCode);
            break;
        case 2:
            mettingSignin = new JoinMeetingTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 3:
            mettingCollect = new MeetingCollectTrend(this, context, jsonObject, defOpCode);
            break;
        case 5:
            mettingEvaluation = new CommentTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 6:
            bindWeibo = new TimelineWeiboAdapterBean(this, context, jsonObject, defOpCode);
            break;
        case 7:
            updateSupplyDemandInfo = new TimelineSupplyDemandAdapterBean(this, context, jsonObject, defOpCode);
            break;
        case 8:
            updateDailyDynamicInfo = new TimelinePhotoAdapterBean(this, context, jsonObject, defOpCode);
            break;
        case 12:
            bindQQ = new TimelineQqAdapterBean(this, context, jsonObject, defOpCode);
            break;
        case 10:
            releaseProductDynamic = new ProductTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 24:
            bindWechat = new TimelineWechatAdapterBean(this, context, jsonObject, defOpCode);
            break;
        case 11:
            shareArticle = new ArticleSocialTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 17:
            praiseDynamic = new LikeTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 20:
            seniorMember = new AdvanceVipTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 21:
            promotionDynamic = new UserTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 18:
            companyCertification = new CompanyValidatedTrend(this, context, jsonObject, defOpCode);
            break;
        case 9:
            commentsDynamicTo = new CommentTrend(this, context, jsonObject, defOpCode);
            break;
        case 23:
            inviteFriendDynamicTo = new InvitedVipTrend(this, context, jsonObject, defOpCode);
            break;
        case 22:
            sendMembers = new TypedUserTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 15:
            groupDynamic = new GroupTrend(this, context, jsonObject, defOpCode);
            break;
        case 26:
            shareProduct = new SpreadTimelineBean(this, context, jsonObject, defOpCode);
            break;
        case 25:
            // 转发类型为27时按文章转发解析
            JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "events", null);
            // Only the first entry of "events" decides the type. When there is no events array,
            // spreadType is -1 and a SpreadEventBean is built.
            final int spreadType = (jsonArray != null) ? JSONUtils.getInt(jsonArray.optJSONObject(0), "spreadType", -1) : -1;
            if (spreadType == 27) {
                spreadArticle = new SpreadArticleBean(this, context, jsonObject, defOpCode);
            } else {
                spreadDynamic = new SpreadEventBean(this, context, jsonObject, defOpCode);
            }
            break;
        case 27:
            spreadArticle = new SpreadArticleBean(this, context, jsonObject, defOpCode);
            break;
        case 13:
            certified = new AccessApplicationTrend(this, context, jsonObject, defOpCode);
            break;
        }
    }

    /**
     * 共享的空占位Bean
     */
    public static TimelineAdapterBean emptyPlaceholder() {
        // Every call sets view type 17 on the same static instance and returns it. All callers
        // therefore share one object and see one another's changes.
        EMPTY_2.mViewType = 17;
        return EMPTY_2;
    }

    /**
     * 广告信息
     * 
     * @param bean
     * @param adInfo
     */
    public static TimelineAdapterBean applyAdInfo(TimelineAdapterBean bean, AdInfo adInfo) {
        // The view type becomes 37, and the ad's html and plain text are copied into the sub-bean
        // from getDynamicInfo. That sub-bean must be non-null, which parseBeansWithOpCode checks
        // before calling. The bean passed in is modified in place and returned.
        bean.mViewType = 37;
        bean.getDynamicInfo().htmlText = adInfo.htmlText;
        bean.getDynamicInfo().plainText = adInfo.plainText;
        return bean;
    }

    /**
     * 评论广播文字
     */
    public static final String getCommentNewsText(Context context, String content) {
        // Fills the comment format with the localized "me" text as the author and the given
        // content.
        return context.getString(R.string.text_who_comment_news_comment, context.getString(R.string.text_me), content);
    }

    /**
     * 将新鲜事的JSON数组解析成Bean对象列表。
     * 
     * @param context 上下文
     * @param jsonArw 新鲜事的JSON数组
     * @param adInfo 广告
     * @param defOpCode 不能获取OPCode时的默认OPCode
     * @param isSingleType 是否是单一类型的新鲜事列表
     * @return TimelineAdapterBean对象列表
     */
    public static List<TimelineAdapterBean> parseBeansWithOpCode(Context context, JSONArray jsonArw, AdInfo adInfo, final int defOpCode, final boolean isSingleType) {

        List<TimelineAdapterBean> abl = new ArrayList<TimelineAdapterBean>();
        // jsonArw must be non-null. The output keeps the input order, minus any entries that are
        // filtered out.
        final int length = jsonArw.length();
        for (int i = 0; i < length; i++) {
            TimelineAdapterBean bean = new TimelineAdapterBean(context, jsonArw.optJSONObject(i), defOpCode);
            // A single-type list keeps every entry that is always shown or has a sub-bean, turning
            // those not always shown into ad items; a mixed list drops whatever isDisplayable rejects.
            if (isSingleType) {
                if (isAlwaysShown(bean)) {
                    abl.add(bean);
                } else if (bean.getDynamicInfo() != null) {
                    // For example, in a single-type list an opCode 17 bean with a praiseDynamic is
                    // not always shown, so it is kept as a view type 37 ad item. A bean with no
                    // sub-bean, such as one with opCode -99, is dropped.
                    abl.add(applyAdInfo(bean, adInfo));
                }
            } else {// 过滤掉不该显示的新鲜事类型
                if (isDisplayable(bean)) {
                    abl.add(bean);
                }
            }
        }

        return abl;
    }

    /**
     * 将新鲜事的JSON数组解析成Bean对象列表。
     * 
     * @param context 上下文
     * @param jsonArw 新鲜事的JSON数组
     * @param adInfo 广告
     * @param isSingleType 是否是单一类型的新鲜事列表
     * @return TimelineAdapterBean对象列表
     */
    public static List<TimelineAdapterBean> parseBeans(Context context, JSONArray jsonArw, AdInfo adInfo, final boolean isSingleType) {
        // Uses the same -99 fallback as the two-argument constructor, so entries without "opCode"
        // get no sub-bean.
        return parseBeansWithOpCode(context, jsonArw, adInfo, -99, isSingleType);
    }

    /**
     * 去除重复的需求/产品新鲜事，也就是相同UID的数据项。
     * 
     * @param oldList 旧的新鲜事集合
     * @param newList 新的新鲜事集合
     * @param type 新鲜事类型
     * @return 重复的数据项
     */
    public static final List<TimelineAdapterBean> removeDuplicates(List<TimelineAdapterBean> oldList, List<TimelineAdapterBean> newList, int type) {
        // 重复项集合
        List<TimelineAdapterBean> duplicates = new ArrayList<TimelineAdapterBean>();
        // 步骤一：从新集合中移除与旧集合重复的数据
        if (oldList != null && !oldList.isEmpty()) {
            // Only beans whose mViewType equals type take part, and they are compared by
            // updateSupplyDemandInfo.uid. Beans of that type must therefore carry that sub-bean.
            // Each new bean stops at the first old match.
            for (TimelineAdapterBean b : newList) {
                if (type != b.mViewType) continue;
                for (int i = 0; i < oldList.size(); i++) {
                    if (type != oldList.get(i).mViewType) continue;
                    if (b.updateSupplyDemandInfo.uid == oldList.get(i).updateSupplyDemandInfo.uid) {
                        duplicates.add(b);
                        break;
                    }
                }
            }

            // The list is cleared after removal, so matches against oldList are not part of the
            // returned list. Only duplicates found within newList in step two are returned.
            if (!duplicates.isEmpty()) {
                newList.removeAll(duplicates);
                duplicates.clear();
            }
        }

        // 步骤二：清理掉当前集合的相同数据
        for (int i = newList.size() - 1; i >= 0; i--) {
            TimelineAdapterBean data = newList.get(i);
            if (type != data.mViewType) continue;
            for (int j = 0; j < i; j++) {
                if (type != newList.get(j).mViewType) continue;
                if (data.updateSupplyDemandInfo.uid == newList.get(j).updateSupplyDemandInfo.uid) {
                    duplicates.add(data);
                    break;
                }
            }
        }

        if (!duplicates.isEmpty()) {
            // newList is changed in place; oldList is only read.
            newList.removeAll(duplicates);
        }

        return duplicates;
    }

    /**
     * 返回true代表在单一类型列表中直接展示，否则会套用广告信息。
     * 
     * @param bean 新鲜事的适配器Bean
     */
    public final static boolean isAlwaysShown(TimelineAdapterBean bean) {
        // Decides whether a single-type list keeps an entry as is. Any opCode without a case here
        // returns false unless the view type is 33.
        boolean isAlwaysShown = false;
        switch (bean.mOpCode) {
        case -1:
            isAlwaysShown = true;
            break;
        case 8:
            isAlwaysShown = true;
            break;
        case 7:
            isAlwaysShown = true;
            break;
        case 10:
            isAlwaysShown = true;
            break;
        case 15:
            // A group entry counts only when it exists and its gType is 1, 2 or 4.
            isAlwaysShown = (bean.groupDynamic != null && (bean.groupDynamic.gType == 1 || bean.groupDynamic.gType == 2 || bean.groupDynamic.gType == 4));
            break;
        case 25:
            // An opCode 25 bean built as a SpreadArticleBean has a null spreadDynamic and so falls
            // through as false.
            if (bean.spreadDynamic != null) {
                if (bean.spreadDynamic.spreadType == 7 || bean.spreadDynamic.spreadType == 8
                        || bean.spreadDynamic.spreadType == 10) {
                    isAlwaysShown = true;
                } else if (bean.spreadDynamic.spreadType == 15) {
                    // A spread of type 15 counts only for group event types 1 and 4. Any other
                    // spreadType stays false.
                    isAlwaysShown = (bean.spreadDynamic.groupEventType == 1 || bean.spreadDynamic.groupEventType == 4);
                }
            }
            break;
        case 27:
            isAlwaysShown = true;
            break;
        default:
            break;
        }

        // View type 33 is shown regardless of opCode, and the same override appears in
        // isDisplayable and isSpecialViewType.
        return isAlwaysShown || (bean.mViewType == 33);
    }

    /**
     * 判断新鲜事是否可以显示
     * 
     * @param bean 新鲜事的适配器Bean
     * @return boolean
     */
    public final static boolean isDisplayable(TimelineAdapterBean bean) {
        // Filters mixed lists. Explicit false cases (4, 14, 16, 19) and any opCode with no case,
        // such as -99, are rejected unless the view type is 33.
        boolean isDisplayable = false;
        switch (bean.mOpCode) {
        case 17:
            isDisplayable = (bean.praiseDynamic != null && (bean.praiseDynamic.targetType == 0 || bean.praiseDynamic.targetType == 1 || bean.praiseDynamic.targetType == 2));
            break;
        case 15:
            isDisplayable = (bean.groupDynamic != null && (bean.groupDynamic.gType == 0 || bean.groupDynamic.gType == 1 || bean.groupDynamic.gType == 2 || bean.groupDynamic.gType == 3 || bean.groupDynamic.gType == 4));
            break;
        case 9:
            isDisplayable = (bean.commentsDynamicTo != null && (bean.commentsDynamicTo.gType == 0 || bean.commentsDynamicTo.gType == 1 || bean.commentsDynamicTo.gType == 2
                    || bean.commentsDynamicTo.gType == 3 || bean.commentsDynamicTo.gType == 4));
            break;
        case 24:
            // A WeChat binding is displayed only when its sources include 5. QQ below needs 2.
            isDisplayable = (bean.bindWechat != null && bean.bindWechat.sources.contains(5));
            break;
        case 18:
            isDisplayable = true;
            break;
        case 11:
            isDisplayable = (bean.shareArticle != null && (bean.shareArticle.socialType == 0 || bean.shareArticle.socialType == 1
                    || bean.shareArticle.socialType == 2 || bean.shareArticle.socialType == 3 || bean.shareArticle.socialType == 4));
            break;
        case 12:
            isDisplayable = (bean.bindQQ != null && bean.bindQQ.sources.contains(2));
            break;
        case 20:
            isDisplayable = true;
            break;
        case 3:
            isDisplayable = true;
            break;
        case 7:
            isDisplayable = true;
            break;
        case 4:
            isDisplayable = false;// 不显示
            break;
        case 14:
            isDisplayable = false;// 不显示
            break;
        case 10:
            isDisplayable = true;
            break;
        case 1:
            isDisplayable = true;
            break;
        case -1:
            isDisplayable = true;
            break;
        case 23:
            isDisplayable = true;
            break;
        case 2:
            isDisplayable = true;
            break;
        case 21:
            isDisplayable = true;
            break;
        case 22:
            isDisplayable = (bean.sendMembers != null && bean.sendMembers.type == 3);
            break;
        case 6:
            // A Weibo binding passes with source 0 or 1, or with an empty source list.
            isDisplayable = (bean.bindWeibo != null && (bean.bindWeibo.sources.contains(0) || bean.bindWeibo.sources.contains(1) || bean.bindWeibo.sources
                    .isEmpty()));
            break;
        case 0:
            isDisplayable = true;
            break;
        case 5:
            isDisplayable = true;
            break;
        case 8:
            isDisplayable = true;
            break;
        case 16:
            isDisplayable = false;// 不显示
            break;
        case 19:
            isDisplayable = false;// 不显示
            break;
        case 25:
            // Uses the same spread rules as isAlwaysShown, so opCode 25 entries built as
            // SpreadArticleBean are rejected here.
            if (bean.spreadDynamic != null) {
                if (bean.spreadDynamic.spreadType == 7 || bean.spreadDynamic.spreadType == 8
                        || bean.spreadDynamic.spreadType == 10) {
                    isDisplayable = true;
                } else if (bean.spreadDynamic.spreadType == 15) {
                    isDisplayable = (bean.spreadDynamic.groupEventType == 1 || bean.spreadDynamic.groupEventType == 4);
                }
            }
            break;
        case 26:
            isDisplayable = true;
            break;
        case 27:
            isDisplayable = true;
            break;
        case 13:
            isDisplayable = true;
            break;
        default:
            break;
        }

        return isDisplayable || (bean.mViewType == 33);
    }

    /**
     * 判断是否为特殊的显示类型
     * 
     * @param bean 新鲜事的适配器Bean
     */
    public final static boolean isSpecialViewType(TimelineAdapterBean bean) {
        boolean isSpecialViewType = false;
        // These conditions are OR-ed step by step, so the result is true for view types 7, 8, 10,
        // 15, 29, 30, 31, 35, 36, and 33 from the return line.
        isSpecialViewType = (bean.mViewType == 7)
                || (bean.mViewType == 8);
        isSpecialViewType = isSpecialViewType
                || (bean.mViewType == 10);
        isSpecialViewType = isSpecialViewType
                || (bean.mViewType == 35);
        isSpecialViewType = isSpecialViewType
                || (bean.mViewType == 15);
        isSpecialViewType = isSpecialViewType
                || (bean.mViewType == 29);
        isSpecialViewType = isSpecialViewType
                || (bean.mViewType == 31);
        isSpecialViewType = isSpecialViewType
                || (bean.mViewType == 30);
        isSpecialViewType = isSpecialViewType
                || (bean.mViewType == 36);

        return isSpecialViewType || (bean.mViewType == 33);
    }

    /**
     * 构建显示文字，不同的显示类型，构建不同的显示文字。
     * 
     * @param context
     * @param me 自己
     * @return 显示文字
     */
    @SuppressWarnings("deprecation")
    public final String buildDisplayText(Context context, UserProfile me) {
        // The suppression covers the single-argument Html.fromHtml, which newer Android versions
        // deprecate. Every case shown reads mHtmlTextInfo or a sub-bean field, so those must be
        // set for the bean's view type. Any view type without a case returns "".
        StringBuilder displayText = new StringBuilder();
        // 拼接自己的名字
        String myFullName = me.name.trim();
        // For example, name " Li " with suffix "Jr" gives "Li Jr". The full name is used only by
        // view type 9 when the comment has no userName.
        if (StringUtils.isNotEmpty(me.nameSuffix)) {
            myFullName = new StringBuilder(myFullName).append(" ").append(me.nameSuffix.trim()).toString();
        }

        switch (mViewType) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
        case 7:
        case 8:
            // The regex removes only those two exact img tags, character for character, before the
            // HTML is converted. Appending the Spanned result keeps only its characters.
            displayText.append(Html.fromHtml(mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()));
            break;
        case 9:
            String who = "";
            if (StringUtils.isNotEmpty(commentsDynamicTo.userName)) {
                who = commentsDynamicTo.userName;
            } else {
                who = myFullName;
            }
            displayText.append(context.getString(R.string.text_who_comment_news_comment, who, commentsDynamicTo.comment));
            break;
        case 21:
        case 22:
        case 24:
        case 28:
            displayText.append(Html.fromHtml(mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()));
            break;
        case 12:
            displayText.append(Html.fromHtml(mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()));
            break;
        case 6:
            StringBuilder weiboBindInfo = new StringBuilder();
            // With both bindings the text becomes the Sina html, a newline, then the LinkedIn
            // text. With only one binding, no newline is added.
            if (bindWeibo.hasSinaBinding) {
                weiboBindInfo.append(mHtmlTextInfo);
            }

            if (bindWeibo.hasLinkedinBinding) {
                if (bindWeibo.hasSinaBinding) {
                    weiboBindInfo.append("\n");
                }
                weiboBindInfo.append(bindWeibo.linkedinText);
            }
            displayText.append(Html.fromHtml(weiboBindInfo.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString());
            break;
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 27:
            displayText.append(Html.fromHtml(mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()));
            break;
        case 29:
        case 30:
        case 31:
        case 36:
            String spreadName = Html.fromHtml(mHtmlTextInfo.replaceAll(
                    "<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
            // The spread display types need spreadDynamic to be non-null. The name and spread text
            // are joined with no separator.
            String spreadText = Html.fromHtml(spreadDynamic.spannedText.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
            displayText.append(spreadName).append(spreadText);
            break;
        case 32:
            String productText = Html.fromHtml(mHtmlTextInfo.replaceAll(
                    "<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
            // View type 32 reads shareProduct, so that sub-bean must exist. As in the spread case,
            // the two parts are concatenated directly.
            String productTextInfo = Html.fromHtml(shareProduct.text.toString().replaceAll(
                    "<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
            displayText.append(productText).append(productTextInfo);
            break;
        case 33:
            String reviewText = Html.fromHtml(mHtmlTextInfo.replaceAll(
                    "<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
            displayText.append(reviewText);
            break;
        default:
            break;
        }

        return displayText.toString();
    }

}
