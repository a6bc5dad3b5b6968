/*
 * Lists the users who praised a target, identified by the intent extras extra_id and
 * extra_praiseType. Results are paged 20 at a time, with the create time of the last parsed user
 * used as the cursor. loadData resets the cursor to 0 on a refresh, and parseUsers moves it
 * forward on each result, so each later page continues from the previous one.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞过 用户列表界面
 *
 */
public class PraiseUserListActivity extends AbstractUserListActivity {

  /**
   * Paging cursor: 0 asks for the first page, and otherwise it holds the mCreateTime of the last
   * user parsed.
   */
  private long lastCreateTime;
  private boolean isRefresh;

  /** 赞的目标ID **/
  private long targetId;
  /** 赞的类型 **/
  private int praiseType;

  @Override
  public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
    JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
    JSONArray userAttention = JSONUtils.getJSONArray(result, "userArray", JSONUtils.EMPTY_JSONARRAY);

    List<UserAdapterBean> users = UserAdapterBean.createList(PraiseUserListActivity.this, userAttention,false);

    if (users != null && !users.isEmpty()) {
      // If the parsed users have create times 500, 400 and 300, the cursor becomes 300 for the
      // next page; an empty result leaves it unchanged.
      lastCreateTime = users.get(users.size()-1).mCreateTime;
    }

    return users;
  }

  @Override
  protected int getActivityFinishAminationAction() {
    return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
  }

  @Override
  public void loadData(boolean isRefresh) {
    this.isRefresh = isRefresh;
    if (this.isRefresh) {
      lastCreateTime = 0;
    }

    prepareForLaunchData(this.isRefresh);

    // Asks for 20 users per page; targetId is -1 and praiseType is 0 when the extras are missing.
    getAppService().getPraiseUsers(targetId , lastCreateTime, praiseType, 20, new DelegatingCallback() {

      public void onSuccess(JSONObject result, LoadCallback.LoadState snapshot) throws Exception {
        int size = updateUserList(PraiseUserListActivity.this.isRefresh,result);

        // An empty update is reported as having no data.
        notifyLaunchDataCompleted(PraiseUserListActivity.this.isRefresh, size==0);
      }

      @Override
      public void onError(Exception exception) {
        notifyLaunchDataFail(exception);
      }

      @Override
      public void onFinish(Object o, LoadCallback.LoadState snapshot) throws Exception {
        onSuccess((JSONObject) o, snapshot);
      }
    });

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.setContentView(R.layout.listview);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // The target and praise type are read once here and reused for every page request.
    targetId = intent.getLongExtra("extra_id",-1L);

    praiseType = intent.getIntExtra("extra_praiseType",0);
    getNavigationBarHelper().showBackButton();
    getNavigationBarHelper().titleLabel.setText(R.string.text_praise_user_list);
    getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

  }
}
