/*
 * Shows a list of recommended users, all selected when they load, lets the user toggle rows and
 * sends the chosen phone numbers and user ids as friend requests through
 * SendFriendRequestsCallback. loadData asks the app service for the users, parseUsers turns the
 * JSON into list beans and records how many arrived in userCount, and that count decides whether
 * registration mode jumps straight to MainActivity. isRegisterMode also decides where the skip
 * link goes. The static currentInstance points at the live screen from onCreate until onDestroy.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.AbstractNewUserListActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.app.me.MePersonalInformationActivity;
import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户列表，可选择用户加为好友
 */
public class RecommendUserListActivity extends AbstractNewUserListActivity {

    /**
     * 跳过
     */
    public TextView skipTextView;
    /**
     * 完成
     */
    public Button finishButton;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * is alive.
     */
    public static AbstractBaseActivity currentInstance;
    public boolean isRegisterMode = false;
    /**
     * Both are written by loadData and read inside its callback; userCount is filled by parseUsers
     * with the raw length of the server's array.
     */
    public boolean isRefreshing;
    public int userCount;

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection counts both chosen phone numbers and chosen user ids, so one of either
            // is enough to submit.
            if (adapter.getChoosedPhones().length()
                    + adapter.getChoosedUids().length() <= 0) {
                // 没有选择任何好友
                Toast.makeText(getApplicationContext(), R.string.text_product_min_choose_contact, Toast.LENGTH_LONG).show();
            } else {
                // 完成
                MobclickAgentUtils.onEvent(RecommendUserListActivity.this, "FinishRegistration");
                submitSelectedContacts();
            }
            // This event is logged on every tap, whether or not anything was selected.
            MobclickAgentUtils.onEvent(getMainActivity(),"ClickAddtofriends","加为好友点击");
        }
    };
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In register mode skip simply closes this screen; otherwise it goes on to the
            // personal information screen.
            if (isRegisterMode) {
                // 我不感兴趣
                ShareHelper.ShareTracker.logButton2();
                finish();
                MobclickAgentUtils.onEvent(getMainActivity(),"Imnotinterestedskipclick","我不感兴趣跳过点击");
            } else {
                // 进入个人信息界面
                Intent intent = new Intent(RecommendUserListActivity.this, MePersonalInformationActivity.class);
                // The extra marks the next screen as part of registration, and finish removes this
                // list from the back stack.
                intent.putExtra("extra_is_register", true);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 处理在列表项被点击时
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            UserAdapterBean itemBean = (UserAdapterBean) parent.getItemAtPosition(position);
            if (itemBean != null) {
                // Toggles only the in-memory flag; invalidateViews redraws the visible rows so the
                // change shows at once. A null item is ignored.
                itemBean.mIsChoosedAtEditableOrChooseable = !itemBean.mIsChoosedAtEditableOrChooseable;
                getListView().invalidateViews();
            }
        }
    };

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(boolean refresh) {
        // userCount is reset before the request so a response that never reaches parseUsers leaves
        // it at 0.
        this.isRefreshing = refresh;
        this.userCount = 0;

        prepareForLaunchData(this.isRefreshing);
        getAppService().getRecommendUsers(new DelegatingCallback() {
            public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
                // userCount is read only after this call, so it holds whatever parseUsers set
                // while the response was being turned into list items.
                updateUserList(isRefreshing, response);

                if (isRegisterMode) {
                    // In register mode an empty recommendation list skips this step and goes
                    // straight to the main screen.
                    if (userCount == 0) {
                        // 跳过到主页
                        Intent intent = new Intent(RecommendUserListActivity.this, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity to the front and drops the
                        // screens above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startFadeActivity(intent);
                        finish();
                    }

                    // Register mode always passes true here, while the other mode passes true only
                    // when no users came back.
                    notifyLaunchDataCompleted(isRefreshing, true);
                } else {
                    notifyLaunchDataCompleted(isRefreshing, (userCount == 0));
                }
            }

            @Override
            public void onError(Exception error) {
                notifyLaunchDataFail(error);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                // The result is cast to JSONObject and handled by the same path as handleResponse.
                handleResponse((JSONObject) result, loadState);
            }
        });
    }

    @Override
    protected boolean isNeedLoadMore() {
        // The recommendations come in one response, so no further pages are requested.
        return false;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists while the base class's
        // onCreate runs.
        super.setContentView(R.layout.reg_home_listview);
        super.onCreate(savedInstanceState);

        currentInstance = this;
        getNavigationBarHelper().titleLabel.setText(R.string.text_reg_finish_register);

        // Both navigation buttons are hidden, so this screen is left only through the skip link,
        // the finish button or a jump to the main screen.
        getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

        skipTextView = (TextView) findViewById(R.id.home_list_button_skip);
        finishButton = (Button) findViewById(R.id.home_list_button);
        finishButton.setOnClickListener(finishClickListener);
        skipTextView.setOnClickListener(skipClickListener);
        getListView().setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        currentInstance = null;
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {

        // A missing Result object or userArray falls back to an empty value, so the list is empty
        // and userCount becomes 0 instead of throwing.
        JSONObject resultJsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray userJsonArray = JSONUtils.getJSONArray(resultJsonObject, "userArray",
                JSONUtils.EMPTY_JSONARRAY);
        // The count is taken before duplicates are removed, so it can exceed the number of users
        // returned.
        userCount = userJsonArray.length();
        List<UserAdapterBean> results = UserAdapterBean.createList(this, userJsonArray, false);
        List<UserAdapterBean> allSourceNames = UserAdapterBean.updateSourceNamesFromContacts(getCurrentUser(), results);
        // On refresh there are no existing items to compare against, so null is passed; otherwise
        // the new users are checked against the adapter's current items.
        UserAdapterBean.removeDuplicatesByUid(isRefreshing ? null : adapter.getItems(), allSourceNames, 0);

        // Every loaded user starts selected, so tapping finish without changes sends requests to
        // all of them.
        for (UserAdapterBean user : allSourceNames) {
            user.mIsChoosedAtEditableOrChooseable = true;
        }

        return allSourceNames;
    }

    /**
     * 发送选中的用户联系人到服务器
     */
    public void submitSelectedContacts() {
        getActivityHelper().setStatusFromResId(R.string.text_enter_rmt);

        // Both arrays are taken once and given to the request and the callback, so the callback
        // sees exactly what was sent.
        final JSONArray phoneNumbers = adapter.getChoosedPhones();
        final JSONArray userIds = adapter.getChoosedUids();
        getAppService().sendFriendRequests(phoneNumbers, userIds, getCurrentUser().uid,
                new SendFriendRequestsCallback(this, phoneNumbers, userIds));
    }
}
