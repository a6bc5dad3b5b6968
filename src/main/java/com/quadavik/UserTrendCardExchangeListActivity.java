/*
 * Lists the contacts of one user under a header card describing that user, all loaded in a single
 * request without paging. Intent extras give the contact uid, name, member level, info line and an
 * id list; initAdapterOptions puts these into an ExchangeHeader and adds its view to the list,
 * hidden. loadData asks the app service for the contacts, and friendsCallback passes the JSON to
 * updateUserList. parseUsers fills the header from the contactProfile object, posts the title and
 * header binding to mHandler, and turns moreContactsArray into user beans.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换贴-显示人脉圈的好友
 */
public final class UserTrendCardExchangeListActivity extends AbstractUserListActivity {
    /**
     * These are the intent extra keys read in initAdapterOptions; callers must use the same names
     * when starting this activity.
     */
    public static String contactIdKey = "extra_contactId";
    public static String userNameKey = "extra_userName";
    public static String textLineInfoKey = "extra_textLineInfo";
    public static String idArrayKey = "extra_idArray";
    public static String userMemberValueKey = "extra_userMemberValue";

    private ExchangeHeader header;
    
    /**
     * Holds the header card's data and views. The views are inflated in the instance initializer,
     * so an instance can only be built once the activity can inflate layouts.
     */
    class ExchangeHeader {
        private long contactUid;
        private String userName;
        private int memberLevel;
        private String textLineInfo;
        private String company;
        private String department;
        private String job;
        private int vAuth;
        private String avatar;
        private ArrayList<Long> idArray;

        private View headView;

        private ImageView userIconView;
        private ImageView vipIconView;
        private TextView userNameView;
        private ImageView memberVipView;
        private TextView companyView;
        private TextView jobView;
        private TextView infoView;

        {
            headView = getLayoutInflater().inflate(R.layout.item_trend_card_exchange_head, null);
            userIconView = (ImageView) headView.findViewById(R.id.user_icon);
            vipIconView = (ImageView) headView.findViewById(R.id.ic_vip);
            userNameView = (TextView) headView.findViewById(R.id.text_user_name);
            memberVipView = (ImageView) headView.findViewById(R.id.ic_member_vip);
            companyView = (TextView) headView.findViewById(R.id.text_user_company);
            jobView = (TextView) headView.findViewById(R.id.text_user_job);
            infoView = (TextView) headView.findViewById(R.id.text_info);

            // Fields still hold their defaults here, so memberLevel is 0 and the member badge
            // starts hidden until bindHeader runs.
            vipIconView.setVisibility(View.GONE);
            userNameView.setText("");
            memberVipView.setVisibility(memberLevel > 0 ? View.VISIBLE : View.GONE);
            companyView.setText("");
            jobView.setText("");
        }

        /**
         * Copies the parsed fields into the views and makes the header visible; because it touches
         * views, parseUsers runs it through mHandler.
         */
        final void bindHeader() {
            headView.setVisibility(View.VISIBLE);
            vipIconView.setVisibility(vAuth == 1 ? View.VISIBLE : View.GONE);
            userNameView.setText(userName);
            mUserIconImageLoader.showAvatarDefault(userIconView, contactUid, avatar);
            memberVipView.setVisibility(memberLevel > 0 ? View.VISIBLE : View.GONE);
            companyView.setText(company);

            // Department and job are joined by two spaces, so Sales and Lead give "Sales  Lead".
            // With an empty department, only the job is shown.
            if(StringUtils.isNotEmpty(department)) {
                jobView.setText(new StringBuilder(department).append("  ").append(job).toString());
            } else {
                jobView.setText(job);
            }

            // The info line is rendered as HTML, with embedded images resolved through
            // TimelineAdapter.imageGetter.
            infoView.setText(Html.fromHtml(textLineInfo, TimelineAdapter.imageGetter, null));
        }

        /**
         * A missing member key keeps the level already taken from the intent. Department and job
         * fall back to empty strings and are trimmed, while company and avatar fall back to null.
         */
        void parseFromJson(JSONObject jsonObject) throws JSONException {
            // 用户名
            String userChineseName = JSONUtils.getString(jsonObject, "chineseName",null);
            String userEnglishName = JSONUtils.getString(jsonObject, "englishName",null);
            
            // The Chinese name comes first, then a space and the English name. For example, A and
            // B give "A B", only B gives " B", and neither gives an empty string.
            userName = new StringBuilder().append(userChineseName == null ? "" : userChineseName).append(userEnglishName == null ? "" : " " + userEnglishName).toString();

            // 用户的会员数据
            memberLevel = JSONUtils.getInt(jsonObject, "member", memberLevel);

            // 公司
            company = JSONUtils.getString(jsonObject, "company",null);

            // 职位
            department = JSONUtils.getString(jsonObject, "department","").trim();
            job = JSONUtils.getString(jsonObject, "job","").trim();

            // Only a vAuth of exactly 1 shows the verified icon in bindHeader; a missing key
            // counts as 0.
            vAuth = JSONUtils.getInt(jsonObject, "vAuth", 0);

            // 头像地址
            avatar = JSONUtils.getString(jsonObject, "avatar",null);
        }
    }
    
    @Override
    protected void initAdapterOptions() {
        // The header must exist before loadData, parseUsers and the rest of onCreate read
        // header.contactUid and header.userName.
        header = new ExchangeHeader();

        Intent intent = getIntent();
        header.contactUid = intent.getLongExtra(contactIdKey, -1);
        header.userName = intent.getStringExtra(userNameKey);
        header.memberLevel = intent.getIntExtra(userMemberValueKey, 0);
        header.textLineInfo = intent.getStringExtra(textLineInfoKey);
        // This is an unchecked cast: the extra is expected to be a serialized ArrayList of Long,
        // and it is null when absent.
        header.idArray = (ArrayList<Long>) intent.getSerializableExtra(idArrayKey);
        
        // header.avatar is not yet set here, since only parseFromJson assigns it; bindHeader calls
        // the loader again once the profile is parsed.
        mUserIconImageLoader.showAvatarDefault(header.userIconView, header.contactUid, header.avatar);
        getListView().addHeaderView(header.headView);

        // 头部视图暂时隐藏，数据加载完成后再显示
        header.headView.setVisibility(View.GONE);
    }
    
    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }
    
    /**
     * Remembers the refresh flag of the latest loadData, so the single shared friendsCallback can
     * pass it on.
     */
    private boolean refreshing;
    
    @Override
    public void loadData(boolean refresh) {
        this.refreshing = refresh;
        
        prepareForLaunchData(refreshing);
        
        getAppService().getTrendCardExchangeContacts(header.contactUid, header.idArray, friendsCallback);
    }

    /**
     * One callback instance serves every load, so it reads the refreshing field instead of
     * carrying its own flag.
     */
    private LoadCallback<JSONObject> friendsCallback = new DelegatingCallback() {
        public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
            updateUserList(refreshing, result);
            
            notifyLaunchDataCompleted(refreshing, true);
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
            // The untyped result is cast to JSONObject and handled by handleResult.
            handleResult((JSONObject) result, loadState);
        }
    };

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject jsonObject) throws JSONException {
        JSONObject resultJobj = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);

        final JSONObject profileJobj = JSONUtils.getJSONObject(resultJobj, "contactProfile", JSONUtils.EMPTY_JSONOBJECT);
        header.parseFromJson(profileJobj);
        // The title and header view updates are posted to mHandler, so they run on that handler's
        // thread rather than the thread doing the parsing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getNavigationBarHelper().titleLabel.setText(getString(R.string.text_n_user_friends, header.userName));
                header.bindHeader();
            }
        });
        // Missing Result, contactProfile or moreContactsArray entries fall back to empty JSON
        // values. That gives an empty list and a blank profile instead of an exception.
        return UserAdapterBean.createList(this, JSONUtils.getJSONArray(resultJobj, "moreContactsArray", JSONUtils.EMPTY_JSONARRAY), false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place when the superclass
        // sets up the screen.
        super.setContentView(R.layout.listview);
        
        super.onCreate(savedInstanceState);
        
        // header is already built here, since super.onCreate has returned. The name still comes
        // from the intent until parseUsers replaces it.
        getNavigationBarHelper().titleLabel.setText(getString(R.string.text_n_user_friends, header.userName));
        
        getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_back);
        getNavigationBarHelper().navLeft.setOnClickListener(getActivityHelper().finishClickListener);
        
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_people);
        // The contact uid is stored under tag_user_uid on the button, for the shared
        // profileClickListener to read.
        getNavigationBarHelper().navRight.setTag(R.id.tag_user_uid, header.contactUid);
        getNavigationBarHelper().navRight.setOnClickListener(getActivityHelper().profileClickListener);
    }
    
}
