/*
 * Handles a spread (share) tap on a timeline row, in the same shape as the praise handler. onClick
 * runs an upgrade gate for op code 7, then blocks spreading the user's own content. Each item kind
 * has its own message. It then checks PraiseOrSpreadStore with kind 1 and raises spreadCount
 * optimistically. It sends the spread to the item's owner, adds the user to spreadPersons and
 * records the spread. SpreadCallback reads resCode and, unless it is 1, rolls back according to
 * the code.
 */
package com.bellatro.client.android.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.db.PraiseOrSpreadStore;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.UpgradeInfos;

import org.json.JSONObject;

class SpreadClickListener implements View.OnClickListener {
    final TimelineAdapter adapter;
    // Cleared only for the repeated click made after the upgrade prompt lets the action go on
    boolean checkUpgrade;


    SpreadClickListener(TimelineAdapter adapter) {
        this.adapter = adapter;
        this.checkUpgrade = true;
    }

    @Override
    public void onClick(View rawView) {
        TimelineAdapterBean bean = (TimelineAdapterBean) rawView.getTag(R.id.tag_bean);
        // The upgrade helper is reached only when checkUpgrade is true and the op code is 7; its
        // runnable repeats the click with the check turned off.
        if (!this.checkUpgrade || bean.mOpCode != 7 || !UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(this.adapter.mContext, new Runnable() {
            @Override
            public void run() {
                SpreadClickListener.this.checkUpgrade = false;
                SpreadClickListener.this.onClick(rawView);
            }
        })) {
            this.checkUpgrade = true;
            // Own-item checks give each op code its own message. Passing them does not return, so
            // control continues to the store check below.
            if (bean.mOpCode == 7) {
                if (bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                    Toast.makeText(this.adapter.mContext, R.string.text_spread_supplyInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if (bean.mOpCode == 8) {
                if (bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                    Toast.makeText(this.adapter.mContext, R.string.text_spread_dailyInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if (bean.mOpCode == 10) {
                if (bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                    Toast.makeText(this.adapter.mContext, R.string.text_spread_productInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if (bean.mOpCode == 15) {
                if (bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                    Toast.makeText(this.adapter.mContext, R.string.text_spread_group_event_info, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if (bean.mOpCode == 25 && bean.spreadDynamic != null) {
                if (bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                    if (bean.spreadDynamic.spreadType == 7 || bean.spreadDynamic.spreadType == 8 || bean.spreadDynamic.spreadType == 10 || bean.spreadDynamic.spreadType == 15) {
                        Toast.makeText(this.adapter.mContext, R.string.text_spread_info, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (bean.spreadDynamic.authorUid == this.adapter.getUserInfo().uid) {
                    if (bean.spreadDynamic.spreadType == 7) {
                        Toast.makeText(this.adapter.mContext, R.string.text_spread_supplyInfo, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bean.spreadDynamic.spreadType == 8) {
                        Toast.makeText(this.adapter.mContext, R.string.text_spread_dailyInfo, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bean.spreadDynamic.spreadType == 10) {
                        Toast.makeText(this.adapter.mContext, R.string.text_spread_productInfo, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bean.spreadDynamic.spreadType == 15) {
                        Toast.makeText(this.adapter.mContext, R.string.text_spread_group_event_info, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else if ((bean.mOpCode == 27 || bean.mViewType == 33) && bean.getDynamicInfo().uid == this.adapter.getUserInfo().uid) {
                Toast.makeText(this.adapter.mContext, R.string.text_spread_info1, Toast.LENGTH_SHORT).show();
                return;
            }
            // Keyed by mNewsId and kind 1, separate from the praise record of the same row.
            bean.mIsSpread = PraiseOrSpreadStore.isPraisedOrSpread(this.adapter.getUserInfo().uid, bean.mNewsId, 1);
            if (bean.mIsSpread) {
                Toast.makeText(this.adapter.mContext, R.string.text_spread_info, Toast.LENGTH_SHORT).show();
                return;
            }
            // Optimistic increment; SpreadCallback subtracts it for every resCode other than 1.
            bean.getDynamicInfo().spreadCount += 1;
            ((ListView) this.adapter.mParent).invalidateViews();
            // The owner defaults to -1. When no branch below sets it, no request is sent, but the
            // local count, list entry and store flag are still updated.
            long ownerId = -1L;
            if (bean.mOpCode == 7 || bean.mOpCode == 8 || bean.mOpCode == 10 || bean.mOpCode == 15) {
                ownerId = bean.getDynamicInfo().uid;
            } else if (bean.mOpCode == 25 && bean.spreadDynamic != null) {
                ownerId = bean.spreadDynamic.authorUid;
            } else if (bean.mOpCode == 27 || bean.mViewType == 33) {
                ownerId = bean.getDynamicInfo().uid;
            }
            if (ownerId > 0L) {
                this.adapter.getAppHelper().spread(bean.mNewsId, ownerId, new SpreadCallback(bean));
            }
            bean.getDynamicInfo().spreadPersons.addUser(this.adapter.getUserInfo());
            ((ListView) this.adapter.mParent).invalidateViews();
            if (this.adapter.refreshTask != null) {
                this.adapter.refreshTask.run();
            }
            // Recorded before the server answers. SpreadCallback clears it when the spread fails,
            // so later clicks can try again.
            PraiseOrSpreadStore.savePraiseOrSpread(this.adapter.getUserInfo().uid, bean.mNewsId, 1, true);
            // A general spread event is always logged; the switch adds a second event for view
            // types 7, 8 and 10.
            MobclickAgentUtils.onEvent(this.adapter.mContext, "DiffusionClick", "首页扩散按钮点击");
            switch (bean.mViewType) {
                case 7:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_DiffuseDeal_v1635", "首页_人脉动态_扩散买卖聘动态");
                    return;
                case 8:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_DiffuseDynamic_v1635", "首页_人脉动态_扩散每日动态");
                    return;
                case 10:
                    MobclickAgentUtils.onEvent(this.adapter.mContext, "HP_DynamicList_DiffuseGoods_v1635", "首页_人脉动态_扩散商品动态");
                    return;
                default:
                    return;
            }
        }
    }


    /**
     * Reply handler for one spread request. It keeps resCode from the response and undoes the
     * optimistic changes in onComplete according to it.
     */
    class SpreadCallback extends DelegatingCallback {
        final Runnable resultTask = new Runnable() {
            @Override
            public void run() {
                // resCode 0 shows the "already spread" message. The redraw and refresh run for
                // every code.
                if (SpreadCallback.this.result == 0) {
                    Toast.makeText(adapter.mContext,
                            R.string.text_spread_info, Toast.LENGTH_SHORT)
                            .show();
                }
                ((ListView) adapter.mParent).invalidateViews();
                if (adapter.refreshTask != null) {
                    adapter.refreshTask.run();
                }
            }
        };
        /**
         * Starts at -1, so a completion without a parsed response takes the full rollback: count,
         * store flag and user entry.
         */
        int result = -1;
        TimelineAdapterBean bean;

        SpreadCallback(TimelineAdapterBean bean) {
            this.bean = bean;
        }

        @Override
        public void onComplete() {
            // resCode 1 keeps everything. resCode 0 undoes only the count, keeping the store flag
            // and user entry. resCode -1 undoes all three. Any other code undoes the count and
            // store flag but leaves the user in spreadPersons.
            if (this.result != 1) {
                this.bean.getDynamicInfo().spreadCount -= 1;
                if (result != 0) {
                    PraiseOrSpreadStore.savePraiseOrSpread(adapter.getUserInfo().uid, bean.mNewsId, 1, false);
                }
                if (result == -1) {
                    bean.getDynamicInfo().spreadPersons
                            .removeUser(adapter.getUserInfo().uid);
                }
                adapter.mHandler.post(this.resultTask);
            }
        }

        @Override
        public void onError(Exception e) {
            adapter.getActivityHelper().handleError(e);
        }

        @Override
        public void onFinish(Object response, LoadCallback.LoadState loadState)
                throws Exception {
            parseResult((JSONObject) response, loadState);
        }

        public void parseResult(JSONObject rootObject,
                                LoadCallback.LoadState loadState) throws Exception {
            // Reads Result.resCode, with an empty object when Result is absent and -1 passed as
            // the fallback for resCode.
            this.result = JSONUtils.getInt(JSONUtils.getJSONObject(rootObject,
                    "Result", JSONUtils.EMPTY_JSONOBJECT), "resCode", -1);
        }
    }
}
