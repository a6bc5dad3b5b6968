/*
 * Handles a praise tap on a timeline row, using the bean stored in the view's tag. onClick stops
 * on an upgrade prompt, on the user's own post or on an earlier praise. Otherwise it raises
 * praiseCount, builds a plain-text summary of the item and sends it through the adapter's app
 * helper with a PraiseCallback. It then adds the user to praisePersons and records the praise in
 * PraiseOrSpreadStore. PraiseCallback reads the server's ret code and, unless it is 1, reverses
 * the count and posts a redraw through the adapter's handler.
 */
package com.bellatro.client.android.adapter;

import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.db.PraiseOrSpreadStore;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.UpgradeInfos;

import org.json.JSONObject;

class PraiseClickListener implements View.OnClickListener {
    final TimelineAdapter adapter;
    // Cleared only for the repeated click made after the upgrade prompt lets the action go on
    boolean checkUpgrade;


    PraiseClickListener(TimelineAdapter adapter) {
        this.adapter = adapter;
        this.checkUpgrade = true;
    }

    @Override
    public void onClick(View rawView) {
        TimelineAdapterBean bean = (TimelineAdapterBean) rawView.getTag(R.id.tag_bean);
        // Short-circuit order matters: the upgrade helper is only called when checkUpgrade is true
        // and the op code is 7, and a true answer ends the click here. The runnable handed over
        // re-enters onClick with checkUpgrade false, so that second pass skips the helper.
        if (!this.checkUpgrade || bean.mOpCode != 7 || !UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(this.adapter.mContext, new Runnable() {
            @Override
            public void run() {
                PraiseClickListener.this.checkUpgrade = false;
                PraiseClickListener.this.onClick(rawView);
            }
        })) {
            // Restored at once, so only the single repeated click bypasses the upgrade check.
            this.checkUpgrade = true;
            // Praising one's own post only shows a toast; no count or store is touched.
            if (bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                Toast.makeText(this.adapter.mContext, R.string.text_you_can_not_praise_you_timeline, Toast.LENGTH_SHORT).show();
                return;
            }
            // The store is the source of truth here, keyed by user uid, item mId and kind 0.
            // SpreadClickListener uses kind 1 with mNewsId instead.
            bean.mIsPraise = PraiseOrSpreadStore.isPraisedOrSpread(this.adapter.getUserInfo().uid, bean.mId, 0);
            if (bean.mIsPraise) {
                Toast.makeText(this.adapter.mContext, R.string.text_praise_info, Toast.LENGTH_SHORT).show();
                return;
            }
            // Optimistic update made before any request; PraiseCallback subtracts it again for
            // every ret other than 1.
            bean.getDynamicInfo().praiseCount += 1;
            ((ListView) this.adapter.mParent).invalidateViews();
            String content = null;
            // Default summary: the row's HTML with the two badge image tags removed, trimmed, then
            // converted to plain text. For example, "<b>Hi</b><img src='ic_list_vip.png' /> "
            // becomes "Hi".
            if (StringUtils.isNotEmpty(bean.mHtmlTextInfo)) {
                content = Html.fromHtml(bean.mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
            }
            // View type 6 replaces the default with the bound texts. The newline is added only
            // when both bindings exist, and the adapter's imageGetter is used for any remaining
            // images.
            if (bean.mViewType == 6) {
                StringBuilder builder = new StringBuilder();
                if (bean.bindWeibo.hasSinaBinding) {
                    builder.append(bean.mHtmlTextInfo);
                }
                if (bean.bindWeibo.hasLinkedinBinding) {
                    if (bean.bindWeibo.hasSinaBinding) {
                        builder.append("\n");
                    }
                    builder.append(bean.bindWeibo.linkedinText);
                }
                content = Html.fromHtml(builder.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim(), TimelineAdapter.imageGetter, (Html.TagHandler) null).toString();
            }
            // Op code 9 uses a formatted "name + comment" string. An empty name falls back to the
            // current user's name only when the post is the user's own, and otherwise to "", so
            // the format never receives null.
            if (bean.mOpCode == 9) {
                String userName = bean.commentsDynamicTo.userName;
                if (StringUtils.isEmpty(userName) && bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                    userName = this.adapter.getUserInfo().name;
                }
                if (StringUtils.isEmpty(userName)) {
                    userName = "";
                }
                content = this.adapter.mContext.getString(R.string.text_who_comment_news_comment, new Object[]{userName, bean.commentsDynamicTo.comment});
            } else if (bean.mOpCode == 5) {
                String userName = bean.getDynamicInfo().userName;
                if (StringUtils.isEmpty(userName) && bean.mettingEvaluation.uid == this.adapter.getUserInfo().uid) {
                    userName = this.adapter.getUserInfo().name;
                }
                if (StringUtils.isEmpty(userName)) {
                    userName = "";
                }
                content = this.adapter.mContext.getString(R.string.text_who_comment_news_comment, new Object[]{userName, bean.mettingEvaluation.text});
            } else if (bean.mOpCode == 8) {
                // Appends a colon, a newline and the event info to the summary built above,
                // treating a null summary as empty. For example, "Hi" with event "Trip" gives
                // "Hi：\nTrip".
                content = new StringBuilder(content == null ? "" : content).append("：\n").append(StringUtils.isNotEmpty(bean.updateDailyDynamicInfo.eventInfo) ? bean.updateDailyDynamicInfo.eventInfo : "").toString();
            } else if (bean.mOpCode == 25) {
                // These four view types build the same text: the stripped row text followed by the
                // stripped spread text. Any other view type keeps the earlier summary.
                if (bean.mViewType == 29) {
                    String text = Html.fromHtml(bean.mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
                    content = new StringBuilder(String.valueOf(text)).append(Html.fromHtml(bean.spreadDynamic.spannedText.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString()).toString();
                } else if (bean.mViewType == 31) {
                    String text = Html.fromHtml(bean.mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
                    content = new StringBuilder(String.valueOf(text)).append(Html.fromHtml(bean.spreadDynamic.spannedText.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString()).toString();
                } else if (bean.mViewType == 30) {
                    String text = Html.fromHtml(bean.mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
                    content = new StringBuilder(String.valueOf(text)).append(Html.fromHtml(bean.spreadDynamic.spannedText.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString()).toString();
                } else if (bean.mViewType == 36) {
                    String text = Html.fromHtml(bean.mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
                    content = new StringBuilder(String.valueOf(text)).append(Html.fromHtml(bean.spreadDynamic.spannedText.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString()).toString();
                }
            } else if (bean.mOpCode == 26) {
                // Only view type 32 uses the shared product text; other view types under op code
                // 26 keep the earlier summary.
                if (bean.mViewType == 32) {
                    String text = Html.fromHtml(bean.mHtmlTextInfo.replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString();
                    content = new StringBuilder(String.valueOf(text)).append(Html.fromHtml(bean.shareProduct.text.toString().replaceAll("<img src='ic_list_vip.png' />|<img src='ic_birthday.png' />", "").trim()).toString()).toString();
                }
            }
            if (bean.mOpCode == 7) {
                // Supply/demand items go through a separate call that passes the item owner's uid
                // twice with a fixed 1.
                this.adapter.getAppHelper().praiseSupplyDemand(bean.updateSupplyDemandInfo.uid, bean.mId, bean.updateSupplyDemandInfo.uid, 1, content, new PraiseCallback(bean));
            } else {
                // All other items are praised with type 1, except op code 17, which uses type 0.
                int type = 1;
                if (bean.mOpCode == 17) {
                    type = 0;
                }
                this.adapter.getAppHelper().praise(bean.getDynamicInfo().uid, bean.mId, type, content, new PraiseCallback(bean));
            }
            // Added locally before the reply; PraiseCallback removes the user only when ret is 0.
            bean.getDynamicInfo().praisePersons.addUser(this.adapter.getUserInfo());
            ((ListView) this.adapter.mParent).invalidateViews();
            if (this.adapter.refreshTask != null) {
                this.adapter.refreshTask.run();
            }
            // Recorded before the server answers, so later clicks stop at the local check.
            // PraiseCallback clears it again on a ret of 0.
            PraiseOrSpreadStore.savePraiseOrSpread(this.adapter.getUserInfo().uid, bean.mId, 0, true);
            // Analytics event chosen by view type. Every branch returns, so nothing may be placed
            // after this switch.
            switch (bean.mViewType) {
                case 1:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_PraiseAddContacts_v1635", "首页_人脉动态_赞交换名片动态");
                    return;
                case 7:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_PraiseDeal_v1635", "首页_人脉动态_赞买卖聘动态");
                    return;
                case 8:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_PraiseDynamic_v1635", "首页_人脉动态_赞每日动态");
                    return;
                case 10:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_PraiseGoods_v1635", "首页_人脉动态_赞商品动态");
                    return;
                case 15:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_PraiseTopic_v1635", "首页_人脉动态_赞群话题动态");
                    return;
                default:
                    return;
            }
        }
    }


    /**
     * Server reply handler for one praise. onFinish stores ret, and onComplete rolls back the
     * optimistic changes made in onClick based on it.
     */
    class PraiseCallback extends DelegatingCallback {
        /**
         * Runs through the adapter's handler. It toasts "already praised" only when ret is -1,
         * then redraws and refreshes in every case.
         */
        final Runnable resultTask = new Runnable() {
            @Override
            public void run() {
                if (result == -1) {
                    Toast.makeText(
                            adapter.mContext,
                            R.string.text_praise_info,
                            Toast.LENGTH_SHORT).show();
                }
                ((ListView) adapter.mParent)
                        .invalidateViews();
                if (adapter.refreshTask != null)
                    adapter.refreshTask.run();
            }
        };
        /**
         * Starts at 0, so an onComplete that runs without onFinish having set a value takes the
         * full rollback path.
         */
        int result = 0;
        TimelineAdapterBean bean;

        PraiseCallback(TimelineAdapterBean bean) {
            this.bean = bean;
        }

        @Override
        public void onComplete() {
            // ret 1 keeps everything. ret 0 undoes the count, the user entry and the store flag.
            // ret -1 undoes only the count and keeps the stored praise, so later clicks are still
            // blocked locally. Any other value also undoes only the count.
            if (this.result != 1) {
                bean.getDynamicInfo().praiseCount -= 1;
                if (result == 0) {
                    bean.getDynamicInfo().praisePersons
                            .removeUser(adapter.getUserInfo().uid);
                    PraiseOrSpreadStore.savePraiseOrSpread(adapter.getUserInfo().uid, bean.mId, 0, false);
                }
                adapter.mHandler.post(resultTask);
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors are passed to the adapter's activity helper; no local rollback happens in
            // this method.
            adapter.getActivityHelper().handleError(e);
        }

        @Override
        public void onFinish(Object response, LoadCallback.LoadState loadState)
                throws Exception {
            parseResult((JSONObject) response, loadState);
        }

        public void parseResult(JSONObject rootObject,
                                LoadCallback.LoadState loadState) throws Exception {
            // Reads Result.ret, with an empty object when Result is absent and 0 passed as the
            // fallback for ret.
            this.result = JSONUtils.getInt(JSONUtils.getJSONObject(rootObject,
                    "Result", JSONUtils.EMPTY_JSONOBJECT), "ret", 0);
        }
    }
}
