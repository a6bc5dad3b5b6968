package com.quadavik.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.quadavik.FeedbackActivity;
import com.quadavik.GroupEventDetailActivity;
import com.quadavik.GroupMainActivity;
import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.PraiseUserListActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.app.product.ProductDetailActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryQuotedPriceTimeLineActivity;
import com.quadavik.app.timeline.SiteNewsTimeLineActivity;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.adapterbean.PraiseAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.core.ClientCore;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.pojos.GroupRoleType;

/**
 * 按钮监听器
 */
public final class DialogButtonListeners {

    /**
     * 关闭对话框
     */
    public static final DialogInterface.OnClickListener dismissDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog without firing its OnCancelListener. The instance is static and
            // shared, so it keeps no state.
            dialog.dismiss();
        }
    };

    /**
     * 取消对话框
     */
    public static final DialogInterface.OnClickListener cancelDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Fires the dialog's OnCancelListener and then dismisses it. Like the listener above,
            // it is shared and keeps no state.
            dialog.cancel();
        }
    };

    private ClientCore clientCore;

    String lastInput = null;

    /**
     * Field initializers run top to bottom, so this instance is handed over while the listener
     * fields below, clientCore and activity are still null.
     */
    public final View.OnClickListener dynamicItemClickListener = new CardExchangeClickListener(this);

    /**
     * 采购单项点击事件
     */
    public final View.OnClickListener purchaseDetailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // -1 is the fallback passed in. A tag that yields -1 means no purchase, so nothing
            // opens.
            int purchaseId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
            if(purchaseId != -1) {
                Intent intent = new Intent(getContextActivity(), PurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", purchaseId);
                // The bean tag is optional. When it is present, the screen is told it was reached
                // from a message and receives that message's id and send time.
                MessageAdapterBean messageBean = (MessageAdapterBean) v.getTag(R.id.tag_bean);
                if(messageBean != null) {
                    intent.putExtra("extra_messagecomein", true);
                    intent.putExtra("extra_message_id", messageBean.mId);
                    intent.putExtra("extra_send_time", messageBean.mSendTime);
                }
                launchActivity(intent);
            }
        }
    };

    /**
     * 我的产品点击事件
     */
    public final View.OnClickListener myProductsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int purchaseId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
            if(purchaseId != -1) {
                Intent intent = new Intent(getContextActivity(), MyProductsListActivity.class);
                intent.putExtra("extra_ispurchasing", true);
                intent.putExtra("extra_purchaseId", purchaseId);
                // Request code 226 ties the result back to this launch and must stay in step with
                // the result handling. The tag id is sent as the purchase id, with ispurchasing
                // set to true.
                launchActivityForResult(intent, 226);
            }
        }
    };

    /**
     * 行业快讯项目点击
     */
    public final AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
            IndustryNewsAdapterBean industryNewsAdapterBean = (IndustryNewsAdapterBean) adapterView.getItemAtPosition(index);
            // Only items with viewType 0 open. Other view types in the list ignore the click.
            if(industryNewsAdapterBean != null && industryNewsAdapterBean.viewType == 0) {
                // Classes are compared by exact name, so a subclass of either timeline activity
                // records no event. Unlike publishPurchaseClickListener, activity is not
                // null-checked here and must be set before any click.
                String className = activity.getClass().getName();
                if(className.equals(IndustryNewsTimeLineActivity.class.getName())) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "HP_NewsList_NewsDetail_v1635",
                            "首页_行业资讯_查看行业资讯详情");
                } else if(className.equals(IndustryQuotedPriceTimeLineActivity.class.getName())) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "HP_Quote_QuoteDetail_v1635",
                            "首页_今日报价_查看报价详情");
                }
                Intent intent = new Intent(getContextActivity(), WebNewsActivity.class);
                // The industry id comes from the class constant rather than from the item, and the
                // plate id is fixed at 0.
                intent.putExtra("extra_industyId", IndustryNewsAdapterBean.INDUSTRY_ID);
                intent.putExtra("extra_siteId", industryNewsAdapterBean.webSitId);
                intent.putExtra("extra_plateId", 0);
                intent.putExtra("extra_newsId", industryNewsAdapterBean.id);
                launchActivity(intent);
            }
        }
    };

    /**
     * 点击 点击赞的人数字
     */
    public final View.OnClickListener praiseUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = NumberUtils.getLong(v.getTag(R.id.tag_id), -1L);
            // A missing type tag falls back to 0. Only the id decides whether the list opens.
            int type = NumberUtils.getInt(v.getTag(R.id.tag_type), 0);
            if(id != -1L) {
                Intent intent = new Intent(getContextActivity(), PraiseUserListActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_praiseType", type);
                launchActivity(intent);
            }
        }
    };

    /**
     * 发布采购事件
     */
    public final View.OnClickListener publishPurchaseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // activity may be null here. In that case no event is logged, but the publish screen
            // still opens.
            if(activity != null) {
                // This uses instanceof, so subclasses of these screens also log events.
                if(activity instanceof ProductLineActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "PostBuyClick", "发布采购点击");
                    MobclickAgentUtils.onEvent(getContextActivity(), "Buy_PurchaseClcik_v1635",
                            "我要买_点击发布采购");
                } else if(activity instanceof MyPurchaseListActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "Buy_MyPurchase_PublishBuyList_v1635",
                            "我要买_我的采购_点击发布采购");
                }
            }

            Intent intent = new Intent(getContextActivity(), PublishPurchaseActivity.class);
            // With CLEAR_TOP, if PublishPurchaseActivity is already in the task, the activities
            // above it are closed rather than a second copy stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("extra_openWithSlideFromBottom", true);
            // Request code 225 must match the value the host's result handling checks.
            launchActivityForResult(intent, 225);
            // This must follow the launch call so that it applies to the transition just started.
            // The bottom slide-in pairs with the openWithSlideFromBottom extra set above.
            getContextActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }
    };

    /**
     * 反馈意见
     */
    public final View.OnClickListener feedbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            launchActivity(new Intent(getContextActivity(), FeedbackActivity.class));
        }
    };

    /**
     * CPS动态项点击
     */
    public final AdapterView.OnItemClickListener cpsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
            CPSAdapterBean cpsAdapterBean = (CPSAdapterBean) adapterView.getItemAtPosition(index);
            if(cpsAdapterBean != null) {
                if(cpsAdapterBean.mPraiseAdapterBean != null) {
                    // These fields are read when the click happens, not when this listener is
                    // built, so it does not matter that both are declared further down. A praise
                    // bean wins when a CPS item carries both a praise and a comment bean; with
                    // neither, the click does nothing.
                    praiseItemClickListener.onItemClick(adapterView, v, index, id);
                } else if(cpsAdapterBean.mCommentAdapterBean != null) {
                    commentItemClickListener.onItemClick(adapterView, v, index, id);
                }
            }
        }
    };

    /**
     * 评论项点击
     */
    public final AdapterView.OnItemClickListener commentItemClickListener = new CommentItemClickListener(this);

    /**
     * 赞项点击
     */
    public final AdapterView.OnItemClickListener praiseItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
            Object item = adapterView.getItemAtPosition(index);
            PraiseAdapterBean praiseAdapterBean = null;
            if(item instanceof PraiseAdapterBean) {
                praiseAdapterBean = (PraiseAdapterBean) item;
            } else if(item instanceof CPSAdapterBean) {
                // This branch is reached when cpsItemClickListener delegates with the same
                // position, so the CPS wrapper is unwrapped here.
                praiseAdapterBean = ((CPSAdapterBean) item).mPraiseAdapterBean;
            }
            if(praiseAdapterBean != null) {
                // 首页_评论通知_查看赞的详情
                MobclickAgentUtils.onEvent(getContextActivity(), "HP_CommentNotification_PraiseDetail_v1635",
                        "首页_评论通知_查看赞的详情");
                switch (praiseAdapterBean.type) {
                    case 1:
                        Intent groupTopicIntent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
                        // The topic id is put as an int, so the receiver must read an int extra.
                        // castId is narrowed to int here.
                        groupTopicIntent.putExtra("extra_groupTopicId", (int) praiseAdapterBean.castId);
                        // This flag is false here but true in the timeline topic paths.
                        groupTopicIntent.putExtra("extra_activity_name", false);
                        launchActivity(groupTopicIntent);
                    break;
                    case 2:
                        // 进入陌生人事件
                        Intent sdrIntent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                        // For stranger events the trend id is passed as -1, and castId travels as
                        // the UID extra.
                        sdrIntent.putExtra("extra_Id", -1);
                        sdrIntent.putExtra("extra_UID", praiseAdapterBean.castId);
                        sdrIntent.putExtra("extra_isSDRComments", true);
                        launchActivity(sdrIntent);
                    break;
                    // Types 0 and 3 share one path keyed by the bean's own mId.
                    case 0:
                    case 3:
                        Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                        intent.putExtra("extra_Id", praiseAdapterBean.mId);
                        launchActivity(intent);
                    break;
                    default:
                    break;
                }
            }
        }
    };

    /**
     * 扩散项点击
     */
    public final View.OnClickListener spreadDynamicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Here view types 30 and 36 go to the comment page or a profile, and 33 opens the
            // site's news timeline. In timelineItemClickListener the same types open product
            // detail, group pages and the news article, so which listener a view gets decides
            // where a click leads.
            TimelineAdapterBean mTimelineListItemBean = (TimelineAdapterBean) v.getTag(R.id.tag_bean);
            if(mTimelineListItemBean != null) {
                Intent intent;
                switch (mTimelineListItemBean.mViewType) {
                    case 30:
                    case 36:
                        if(mTimelineListItemBean.spreadDynamic != null) {
                            // A trendId of -1 or 0 means there is no trend to comment on, so the
                            // author's profile opens instead.
                            if (mTimelineListItemBean.spreadDynamic.trendId != -1 && mTimelineListItemBean.spreadDynamic.trendId != 0) {
                                // 进入评论页面
                                intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.trendId);
                                intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                launchActivity(intent);
                            } else {
                                // The current user's own uid opens MeProfileActivity, which takes
                                // no uid extra. Any other uid opens UserProfileActivity.
                                if (mTimelineListItemBean.spreadDynamic.uid == getCurrentUser().uid) {
                                    // 进入我自己的个人名片
                                    intent = new Intent(getContextActivity(), MeProfileActivity.class);
                                    launchActivity(intent);
                                } else {
                                    // 进入好友的个人名片
                                    intent = new Intent(getContextActivity(), UserProfileActivity.class);
                                    intent.putExtra("extra_uid", mTimelineListItemBean.spreadDynamic.uid);
                                    launchActivity(intent);
                                }
                            }
                        }
                        break;
                    case 33:
                        if(mTimelineListItemBean.spreadArticle != null) {
                            intent = new Intent(getContextActivity(), SiteNewsTimeLineActivity.class);
                            intent.putExtra("extra_industryId", mTimelineListItemBean.spreadArticle.industryId);
                            intent.putExtra("extra_siteId", mTimelineListItemBean.spreadArticle.siteId);
                            intent.putExtra("extra_site_name", mTimelineListItemBean.spreadArticle.siteName);
                            launchActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 人脉动态项点击
     */
    public final View.OnClickListener timelineItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TimelineAdapterBean mTimelineListItemBean = (TimelineAdapterBean) v.getTag(R.id.tag_bean);

            if(mTimelineListItemBean != null) {
                Intent intent;
                switch (mTimelineListItemBean.mViewType) {
                    case 10:
                        if (mTimelineListItemBean.releaseProductDynamic != null) {
                            // 进入产品信息页面
                            intent = new Intent(getContextActivity(), ProductDetailActivity.class);
                            intent.putExtra("extra_productId", mTimelineListItemBean.releaseProductDynamic.productId);
                            intent.putExtra("extra_friendUid", mTimelineListItemBean.releaseProductDynamic.uid);
                            launchActivity(intent);
                        }
                        break;
                    case 15:
                        if (mTimelineListItemBean.groupDynamic != null) {
                            // A user who is not founder, manager or member always lands on the
                            // group main screen at tab index 3. This holds whatever the dynamic
                            // type is, and it skips the groupId > 0 check that the member branches
                            // make.
                            if (!GroupRoleType.in(getCurrentUser().getGroupRoleManager().getRoleType(mTimelineListItemBean.groupDynamic.groupId), GroupRoleType.FOUNDER, GroupRoleType.MANAGER, GroupRoleType.MEMBER)) {
                                // 非群成员进入群
                                intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                intent.putExtra("extra_tabbarIndex", 3);
                                intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                launchActivity(intent);
                            } else {
                                // 进入群
                                switch (mTimelineListItemBean.groupDynamic.dynamicType) {
                                    case 0:
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0) {
                                            intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                            intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                            launchActivity(intent);
                                        }
                                        break;
                                    case 2:
                                        // Topics need both a group id and a content id above zero.
                                        // A zero or negative id leaves the click with no effect.
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0 && mTimelineListItemBean.groupDynamic.contentId > 0) {
                                            intent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
                                            intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                            intent.putExtra("extra_groupTopicId", mTimelineListItemBean.groupDynamic.contentId);
                                            intent.putExtra("extra_activity_name", true);
                                            launchActivity(intent);
                                        }
                                        break;
                                    // Types 1 and 4 both open the event detail page.
                                    case 1:
                                    case 4:
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0 && mTimelineListItemBean.groupDynamic.contentId > 0) {
                                            intent = new Intent(getContextActivity(), GroupEventDetailActivity.class);
                                            intent.putExtra("extra_createGroupEventAtGroupId", mTimelineListItemBean.groupDynamic.groupId);
                                            intent.putExtra("extra_groupEventInfoBeanId", mTimelineListItemBean.groupDynamic.contentId);
                                            launchActivity(intent);
                                        }
                                        break;
                                    case 3:
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0) {
                                            intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                            intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                            launchActivity(intent);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 29:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            // A uid of 0 or -1 means the spread has no author of its own. The
                            // item's own mId and its dynamic info's uid are used instead, and the
                            // stranger-comment flag is not set.
                            if (mTimelineListItemBean.spreadDynamic.uid == 0L || mTimelineListItemBean.spreadDynamic.uid == -1L) {
                                intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                intent.putExtra("extra_Id", mTimelineListItemBean.mId);
                                intent.putExtra("extra_UID", mTimelineListItemBean.getDynamicInfo().uid);
                                launchActivity(intent);
                            } else {
                                // Returns whether an upgrade dialog was shown. The runnable and
                                // the block below open the same stranger-comment screen with the
                                // same three extras, so any change to the extras must be made in
                                // both places.
                                boolean isDialogShow = UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        // 进入陌生人点评详情
                                        Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                        intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.trendId);
                                        intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                        intent.putExtra("extra_isSDRComments", true);
                                        launchActivity(intent);
                                    }
                                });
                                // The screen is opened here only when no dialog was shown. When a
                                // dialog was shown, this path opens nothing and leaves it to the
                                // runnable handed over above.
                                if (!isDialogShow) {
                                    // 进入陌生人点评详情
                                    intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                    intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.trendId);
                                    intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                    intent.putExtra("extra_isSDRComments", true);
                                    launchActivity(intent);
                                }
                            }
                        }
                        break;
                    case 31:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            if (mTimelineListItemBean.spreadDynamic.trendId != -1 && mTimelineListItemBean.spreadDynamic.trendId != 0) {
                                // 进入评论页面
                                intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.trendId);
                                intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                launchActivity(intent);

                            } else {

                                if (mTimelineListItemBean.spreadDynamic.uid == getCurrentUser().uid) {
                                    // 进入我自己的个人名片
                                    intent = new Intent(getContextActivity(), MeProfileActivity.class);
                                    launchActivity(intent);
                                } else {
                                    // 进入好友的个人名片
                                    intent = new Intent(getContextActivity(), UserProfileActivity.class);
                                    intent.putExtra("extra_uid", mTimelineListItemBean.spreadDynamic.uid);
                                    launchActivity(intent);
                                }
                            }
                        }
                        break;
                    case 30:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            // 进入产品信息页面
                            intent = new Intent(getContextActivity(), ProductDetailActivity.class);
                            intent.putExtra("extra_productId", mTimelineListItemBean.spreadDynamic.productId);
                            intent.putExtra("extra_friendUid", mTimelineListItemBean.spreadDynamic.uid);
                            // The spread product path also carries the industry union code, which
                            // case 10 does not send.
                            intent.putExtra("extra_industryUnionCode", mTimelineListItemBean.spreadDynamic.industryUnionCode);
                            launchActivity(intent);
                        }
                        break;
                    case 37:
                        if (mTimelineListItemBean.getDynamicInfo() != null) {
                            // 进入网页内容页面
                            intent = new Intent(getContextActivity(), WebContentActivity.class);
                            intent.putExtra("extra_url", mTimelineListItemBean.getDynamicInfo().url);
                            launchActivity(intent);
                        }
                        break;
                    case 33:
                        if(mTimelineListItemBean.spreadArticle != null) {
                            // 首页_人脉动态_查看扩散的行业资讯详情
                            MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_SpreadingNewsDetail_v1635",
                                    "首页_人脉动态_查看扩散的行业资讯详情");
                            intent = new Intent(getContextActivity(), WebNewsActivity.class);
                            intent.putExtra("extra_industyId", mTimelineListItemBean.spreadArticle.industryId);
                            intent.putExtra("extra_siteId", mTimelineListItemBean.spreadArticle.siteId);
                            intent.putExtra("extra_plateId", mTimelineListItemBean.spreadArticle.plateId);
                            intent.putExtra("extra_newsId", mTimelineListItemBean.spreadArticle.newsId);
                            launchActivity(intent);
                        }
                        break;
                    case 36:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            // This mirrors the member branch of case 15 but reads groupDynamicType
                            // and groupContentId, and it makes no membership check.
                            switch (mTimelineListItemBean.spreadDynamic.groupDynamicType) {
                                case 0:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0) {
                                        intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                        intent.putExtra("extra_groupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        launchActivity(intent);
                                    }
                                    break;
                                case 1:
                                case 4:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0 && mTimelineListItemBean.spreadDynamic.groupContentId > 0) {
                                        intent = new Intent(getContextActivity(), GroupEventDetailActivity.class);
                                        intent.putExtra("extra_createGroupEventAtGroupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        intent.putExtra("extra_groupEventInfoBeanId", mTimelineListItemBean.spreadDynamic.groupContentId);
                                        launchActivity(intent);
                                    }
                                    break;
                                case 2:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0 && mTimelineListItemBean.spreadDynamic.groupContentId > 0) {
                                        intent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
                                        intent.putExtra("extra_groupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        intent.putExtra("extra_groupTopicId", mTimelineListItemBean.spreadDynamic.groupContentId);
                                        intent.putExtra("extra_activity_name", true);
                                        launchActivity(intent);
                                    }
                                    break;
                                case 3:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0) {
                                        intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                        intent.putExtra("extra_groupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        launchActivity(intent);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * This field is set outside this class. It is used for the class checks in the listeners and
     * as the host passed to the upgrade check.
     */
    Activity activity;

}
