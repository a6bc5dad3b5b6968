/*
 * Binds rows of a Cursor of user records to list item views. Each row is converted into a
 * UserAdapterBean through DatabaseHelper, and the bean's mViewType chooses among a user card, a
 * letter header and an empty-state tip. newView inflates the layout for the type and stores a
 * UserViewHolder as the view's tag; bindView fetches that holder and fills it from the current
 * row. The owner sets the public fields (padding, orientation, selection mode and its id lists,
 * click listeners), which are read during inflation or binding. buildLetterIndex scans header rows
 * to map each side-bar letter to a list position for getLetterPosition.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人的列表适配器
 */
public class UserListAdapter2 extends CursorAdapter {

    /**
     * 一个字母在列表中位置的map
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

    /**
     * 右侧布局的右边距(dp)
     */
    public int rightPaddingDp = 0;

    /**
     * When true, the name line of each user card is laid out vertically on every bind; otherwise
     * it is laid out horizontally.
     */
    public boolean verticalLayout = false;

    /**
     * 选择模式显示
     */
    public boolean selectionMode = false;
    /**
     * Compared with each bean's mUid during binding in selection mode; a contained id shows the
     * checked box image.
     */
    public final ArrayList<Long> selectedUserIds = new ArrayList<Long>();
    /**
     * Users whose mUid is listed here get the invite-sent text and an invisible check box in
     * selection mode, which keeps the box's space but hides it.
     */
    public final ArrayList<Long> invitedUserIds = new ArrayList<Long>();

    /**
     * Each of these listeners is attached during binding only when it is non-null, so setting one
     * reaches rows only as they are bound again.
     */
    public View.OnClickListener sendMessageClickListener;
    public View.OnClickListener cardExchangeClickListener;
    public View.OnClickListener emptyTipsClickListener;
    
    private LayoutInflater inflater;
    private Context context;
    /**
     * Fetched once in the constructor; getFriendDataManager asks it for the profile on each call.
     */
    private final ApiClient appDataManager;
    
    protected AvatarLoader avatarLoader;
    
    public UserListAdapter2(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.appDataManager = ApiClient.getInstance(context);
        this.avatarLoader = new AvatarLoader(this.context, 6, R.drawable.user_photo);
    }
    
    /**
     * 将Cursor转换为UserBean
     * 
     * @param cursor the cursor to convert,using the projection query columns fields 
     * @return user bean
     */
    public static final UserAdapterBean cursorToUserBean(Cursor cursor) {
        // Returns null after logging the stack trace when the conversion throws, so callers get no
        // bean rather than an exception. The cursor must already sit on the wanted row.
        UserAdapterBean userBean = null;
        try {
            userBean = (UserAdapterBean) DatabaseHelper.newInstanceFromCursor(UserAdapterBean.class, cursor);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return userBean;
    }

    /**
     * 返回字母在列表中的位置
     * 
     * @param section a index word string
     * @return the position of the specified index word
     */
    public int getLetterPosition(String section) {
        // The stored Integer is unboxed, so section must be a key put by buildLetterIndex; an
        // unknown key yields null and a NullPointerException.
        return letterPositions.get(section);
    }

    public UserAdapterBean getUserBean(int position) {
        // Moves the shared cursor to position before converting it, so the bean reflects that row.
        return cursorToUserBean(getCursorAt(position));
    }

    /**
     * @return the appDataManager
     */
    public final ApiClient getAppDataManager() {
        return appDataManager;
    }

    public Cursor getCursorAt(int position) {
        // CursorAdapter.getItem moves the adapter's single cursor to position and returns it.
        // Every caller shares the same object, so a later call at another position moves it under
        // any earlier caller.
        return (Cursor) super.getItem(position);
    }

    /**
     * @return the friendDataManager
     */
    public final UserProfile getFriendDataManager() {
        // Looked up through the ApiClient on every call rather than cached.
        return getAppDataManager().getProfile();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView stored the holder as the tag, and ListView recycles views per view type, so the
        // holder here was built for this row's type.
        final UserViewHolder viewCache = (UserViewHolder) view.getTag();
        viewCache.bindData(cursor);
    }

    /**
     * @return R.layout.item_user
     */
    public int getItemLayoutId() {
        // Layout inflated for user-card rows in newView; a subclass returning another layout must
        // keep the same view ids.
        return R.layout.item_user;
    }
    
    /**
     * 清除头像缓存
     */
    public void clearAvatarCache() {
        if (avatarLoader != null) {
            avatarLoader.clearCache();
        }
    }
    
    /**
     * Rebuilds letterPositions from the current cursor. Nothing else updates the map, so call this
     * after the cursor's rows change and before getLetterPosition.
     */
    public void buildLetterIndex() {
        // 建立字母map
        letterPositions.clear();
        // Every side-bar letter starts at 0, which the last pass treats as absent.
        for (int j = 0; j < PinyinSideBar.WORDS.length; j++) {
            letterPositions.put(PinyinSideBar.WORDS[j], 0);
        }

        for (int j = 0; j < getCount(); j++) {
            // Columns are read by name. mViewType is stored as text and parsed, so a value that is
            // not a number throws NumberFormatException.
            final Cursor cursor = (Cursor) super.getItem(j);
            final int viewType = Integer.valueOf(cursor.getString(cursor.getColumnIndex("mViewType")));
            final String splitWord = cursor.getString(cursor.getColumnIndex("mSplitWord"));
            // 如果是标题view
            if (viewType == 1) {
                // A header row records its own position under its split word; a word that is not a
                // side-bar letter is added as an extra key.
                letterPositions.put(splitWord, j);
            }
        }
        // Letters still at 0 take the position of the nearest earlier letter with a nonzero
        // position, or the first letter's value if there is none. Example: letters A, B, C with
        // headers A at row 0, B at row 4 and no C rows: C walks back to B, so
        // getLetterPosition("C") returns 4. Earlier gaps are already filled as j rises, so the
        // walk usually stops one step back.
        for (int j = 0; j < PinyinSideBar.WORDS.length; j++) {
            // 如果该字母在通讯录中不存在，则默认设置为与上一个字母相同位置
            if (0 == letterPositions.get(PinyinSideBar.WORDS[j]) && j > 0) {
                int pos = j - 1;
                int posValue = 0;
                while (true) {
                    posValue = letterPositions.get(PinyinSideBar.WORDS[pos]);
                    // The letter is overwritten on each step, so its final value is the one found
                    // when the loop breaks.
                    letterPositions.put(PinyinSideBar.WORDS[j], posValue);
                    if (posValue > 0 || pos == 0) {
                        break;
                    }
                    pos--;
                }
            }
        }
    }
    
    @Override
    public Object getItem(int position) {
        return getCursorAt(position);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Converts the whole row just to read mViewType; the value must lie in 0 to 3 because
        // getViewTypeCount returns 4.
        return getUserBean(position).mViewType;
    }
    
    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate pool of recycled views for each type, so a reused view always
        // matches the row's type.
        return 4;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Only user-card rows (type 0) are clickable; header and empty-tip rows are not.
        return getItemViewType(position) == 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final UserViewHolder viewHolder = new UserViewHolder();
        // 首次加载item view的时候，初始化itemview中的各个引用
        final UserAdapterBean userBean = cursorToUserBean(cursor);
        View view = null;
        switch (userBean.mViewType) {

            case 0:
                // Inflated without a parent, unlike the other types, so the layout params of the
                // XML root are not applied.
                view = inflater.inflate(getItemLayoutId(), null);

                // 获得xml view的句柄
                viewHolder.userIcon = (ImageView) view.findViewById(R.id.user_icon);

                viewHolder.vipIcon = (ImageView) view.findViewById(R.id.ic_vip);

                viewHolder.nameLine = (LinearLayout) view.findViewById(R.id.top_name_line_layout);

                viewHolder.nameText = (TextView) view.findViewById(R.id.text_name);

                viewHolder.identityLabel = (TextView) view.findViewById(R.id.lable_identity);

                viewHolder.cityIndustryText = (TextView) view.findViewById(R.id.text_city_and_industry);

                viewHolder.memberVipIcon = (ImageView) view.findViewById(R.id.ic_member_vip);

                viewHolder.sinaWeiboIcon = (ImageView) view.findViewById(R.id.ic_sina_weibo);
                viewHolder.tencentQqIcon = (ImageView) view.findViewById(R.id.ic_tencent_qq);
                viewHolder.wechatIcon = (ImageView) view.findViewById(R.id.ic_wechat);
                viewHolder.linkedInIcon = (ImageView) view.findViewById(R.id.ic_linkedin);
                viewHolder.birthdayIcon = (ImageView) view.findViewById(R.id.ic_birthday);
                viewHolder.companyText = (TextView) view.findViewById(R.id.text_company);

                viewHolder.jobText = (TextView) view.findViewById(R.id.text_job);
                viewHolder.reasonText = (TextView) view.findViewById(R.id.text_reason);
                viewHolder.distanceText = (TextView) view.findViewById(R.id.text_distance);
                viewHolder.industryAddIconLayout = (RelativeLayout) view.findViewById(R.id.industry_addicon_layout);

                viewHolder.sendMessageButton = (ImageButton) view.findViewById(R.id.send_message_myfriend);
                viewHolder.cardExchangeButton = (ImageButton) view.findViewById(R.id.card_exchange_myfriend);

                viewHolder.supplyLayout = (ViewGroup) view.findViewById(R.id.supply_layout);
                viewHolder.supplyMarkIcon = view.findViewById(R.id.ic_you_supply);
                viewHolder.supplyText = (TextView) view.findViewById(R.id.text_supply);
                viewHolder.demandLayout = (ViewGroup) view.findViewById(R.id.demand_layout);
                viewHolder.demandMarkIcon = view.findViewById(R.id.ic_you_demand);
                viewHolder.demandText = (TextView) view.findViewById(R.id.text_demand);
                viewHolder.recruitLayout = (ViewGroup) view.findViewById(R.id.recruit_layout);
                viewHolder.recruitMarkIcon = view.findViewById(R.id.ic_you_recruit);
                viewHolder.recruitText = (TextView) view.findViewById(R.id.text_recruit);
                viewHolder.recruitLabel = (TextView) view.findViewById(R.id.lable_recruit);

                viewHolder.visitTimeText = (TextView) view.findViewById(R.id.visit_text_time);
                viewHolder.cutLineIcon = (ImageView) view.findViewById(R.id.cut_line);
                viewHolder.chooseButton = (ImageButton) view.findViewById(R.id.choose_button);

                viewHolder.chooseModeText = (TextView) view.findViewById(R.id.choose_mode_holder_text);

                final View rightLayout = view.findViewById(R.id.right_layout);
                final Resources resources = this.context.getResources();
                final DisplayMetrics dm = resources.getDisplayMetrics();
                // rightPaddingDp is read only here, when a card row is first created, so a later
                // change affects only rows inflated afterwards. Only the right padding is
                // replaced; the other three sides are kept.
                final int paddingRightPx = DisplayUtil.dip2px(rightPaddingDp, dm.density);
                rightLayout.setPadding(rightLayout.getPaddingLeft(), rightLayout.getPaddingTop(), paddingRightPx, rightLayout.getPaddingBottom());
                break;

            case 1:
                // Header row showing the group's split word.
                view = inflater.inflate(R.layout.text_word, parent, false);
                viewHolder.wordText = (TextView) view.findViewById(R.id.text);
                break;
                
            case 2:
                // Empty-state row; its button gets emptyTipsClickListener on each bind.
                view = inflater.inflate(R.layout.empty_tips_no_my_friends, parent, false);
                viewHolder.emptyTipsButton = (Button) view.findViewById(R.id.button);
                break;
        }
        // The holder keeps only the references found for this type and the rest stay null, so
        // bindData must touch only the fields of the same type.
        view.setTag(viewHolder);
        return view;
    }

    private class UserViewHolder {
        
        /**
         * Last bean bound into this row, replaced on every bindData. cardExchangeRunnable reads it
         * when it runs, so it acts on whichever user the row shows at that moment.
         */
        private UserAdapterBean userBean;
        
        /******************************************** start 分组字母 **********************************************************/
        TextView wordText;
        /******************************************** end 分组字母 **********************************************************/

        /******************************************** start 空布局 ********************************************************/
        Button emptyTipsButton;
        /******************************************** end 空布局 **********************************************************/

        /**
         * 分割线
         */
        ImageView cutLineIcon;

        /**
         * 名称行布局
         */
        LinearLayout nameLine;
        
        /******************************************** start 名片内容区 ******************************************************/
        /**
         * 用户头像
         */
        ImageView userIcon;
        /**
         * 大V图标
         */
        ImageView vipIcon;
        /**
         * 会员类型
         */
        ImageView memberVipIcon;
        /**
         * 生日提醒（联系人）
         */
        ImageView birthdayIcon;
        /**
         * 用户名称
         */
        TextView nameText;
        /**
         * 身份标识(联系人)
         */
        TextView identityLabel;
        /**
         * 地点和行业
         */
        TextView cityIndustryText;
        /**
         * 新浪微博图标
         */
        ImageView sinaWeiboIcon;
        /**
         * 腾讯QQ图标
         */
        ImageView tencentQqIcon;
        /**
         * 绑定了微信
         */
        ImageView wechatIcon;
        /**
         * 绑定领英
         */
        ImageView linkedInIcon;
        /**
         * 公司
         */
        TextView companyText;
        /**
         * 职位
         */
        TextView jobText;
        /**
         * 推荐原因
         */
        TextView reasonText;
        /**
         * 用户距离
         */
        TextView distanceText;
        /**
         * 发布信息布局
         */
        RelativeLayout industryAddIconLayout;
        /**
         * 查看时间（联系人）
         */
        TextView visitTimeText;
        /**
         * 名片交换(通知/非联系人)
         */
        ImageView cardExchangeButton;
        /**
         * 发送信息(联系人布局)(聊天)
         */
        ImageView sendMessageButton;

        TextView recruitLabel;
        ViewGroup supplyLayout;
        View supplyMarkIcon;
        TextView supplyText;
        ViewGroup demandLayout;
        View demandMarkIcon;
        TextView demandText;
        ViewGroup recruitLayout;
        View recruitMarkIcon;
        TextView recruitText;
        /******************************************** end 名片内容区 ******************************************************/

        /******************************************** start 名片交换处理区 *****************************************************/
        /**
         * 勾选区域（选择模式使用）
         */
        ImageButton chooseButton;
        /**
         * 选择模式占位文本
         */
        TextView chooseModeText;

        /******************************************** end 名片交换处理区 *****************************************************/
        
        /**
         * 名片交换开始时的回调
         */
        Runnable cardExchangeRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses mUid when it is set (not -1), otherwise mServerId; this is the same choice
                // bindData makes when reading the sent state.
                final long serverId = userBean.mUid != -1 ? userBean.mUid : userBean.mServerId;
                // Records the sent state with the profile, then updates the visible row directly
                // instead of waiting for a rebind.
                getFriendDataManager().markCardSent(serverId);
                
                //更新界面元素
                userBean.mIsCardExchage = true;
                // The button is hidden and the reason line shows the sent message, with distance
                // hidden so the two never show together.
                cardExchangeButton.setVisibility(View.GONE);
                reasonText.setVisibility(View.VISIBLE);
                reasonText.setText(R.string.text_card_exchange_sent);
                distanceText.setVisibility(View.GONE);
            }
        };

        void bindData(Cursor cursor) {

            // 获得当前列表项的数据
            final UserAdapterBean userBean = cursorToUserBean(cursor);
            // Stored for cardExchangeRunnable, which has no other way to reach the current bean.
            this.userBean = userBean;

            // 根据当前列表项的数据设置各个组件
            switch (userBean.mViewType) {
                case 0:

                    // 校验是否处于交换名片的状态
                    if (!userBean.mIsCardExchage) {
                        // A bean already marked as exchanged keeps its flag; otherwise the flag is
                        // filled from the profile, using the same id rule as cardExchangeRunnable.
                        final long serverId = userBean.mUid != -1 ? userBean.mUid : userBean.mServerId;
                        userBean.mIsCardExchage = getFriendDataManager().isCardSent(serverId);
                    }

                    // Both branches load the same avatar. The weibo/LinkedIn branch also hides the
                    // city line, but its visibility is set again below from the text.
                    if (userBean.mIsWeiboOrLinkedInUser) {
                        cityIndustryText.setVisibility(View.GONE);
                        avatarLoader.showAvatarDefault(userIcon, userBean.mUid, userBean.mAvatar);
                    } else {
                        avatarLoader.showAvatarDefault(userIcon, userBean.mUid, userBean.mAvatar);
                    }

                    if (memberVipIcon != null) {
                        // Shown for any positive mMember, always with the same drawable.
                        memberVipIcon.setVisibility(userBean.mMember > 0 ? View.VISIBLE : View.GONE);
                        memberVipIcon.setImageResource(R.drawable.ic_list_vip_2);
                    }
                    if (userBean.mHasSinaWeibo) {
                        this.sinaWeiboIcon.setVisibility(View.VISIBLE);
                        if (userBean.mSinaWeiboverified) {
                            this.sinaWeiboIcon.setImageResource(R.drawable.wb_v_icon);
                        } else {
                            this.sinaWeiboIcon.setImageResource(R.drawable.wb_icon);
                        }
                    } else {
                        this.sinaWeiboIcon.setVisibility(View.GONE);
                    }

                    tencentQqIcon.setVisibility(userBean.mHasBindTencentQQ ? View.VISIBLE : View.GONE);
                    this.wechatIcon.setVisibility(StringUtils.isEmpty(userBean.mWeChat) ? View.GONE : View.VISIBLE);
                    this.linkedInIcon.setVisibility(userBean.mLinkedInIsBinded ? View.VISIBLE : View.GONE);

                    visitTimeText.setVisibility(View.GONE);

                    // INVISIBLE rather than GONE keeps the icon's space, so names line up whether
                    // or not mVAuth is 1.
                    this.vipIcon.setVisibility(userBean.mVAuth == 1 ? View.VISIBLE : View.INVISIBLE);

                    if (verticalLayout) {
                        nameLine.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        nameLine.setOrientation(LinearLayout.HORIZONTAL);
                    }

                    // 生日提醒
                    if (birthdayIcon != null) {
                        // The check uses the bean's month and day. The animation below is started
                        // only while the icon is visible and stopped when it is hidden, and
                        // isRunning is checked first so a rebind does not restart a running
                        // animation.
                        final boolean isBirthDay = TimeUtil.isDifferenceOfBirthDay(userBean.mBirthMonth, userBean.mBirthDay);
                        birthdayIcon.setVisibility(isBirthDay ? View.VISIBLE : View.GONE);
                        // 播放或停止生日图标动画
                        if (birthdayIcon.getDrawable() instanceof AnimationDrawable) {
                            final AnimationDrawable animationDrawable = (AnimationDrawable) birthdayIcon.getDrawable();
                            if (birthdayIcon.getVisibility() == View.VISIBLE) {
                                if (!animationDrawable.isRunning()) {
                                    animationDrawable.start();
                                }
                            } else {
                                if (animationDrawable.isRunning()) {
                                    animationDrawable.stop();
                                }
                            }
                        }
                    }

                    nameText.setText(userBean.mUserName);

                    UserListAdapter.bindIdentityLabel(identityLabel, userBean.mIdentityCode, userBean.mSourceType);

                    if (identityLabel != null) {
                        identityLabel.setVisibility(View.GONE);
                    }

                    // The name colour is chosen from mMember.
                    nameText.setTextColor(UserProfile.ProfileColors.getNameColor(userBean.mMember));

                    cityIndustryText.setText(userBean.mShowCityAndIndustryInfo);
                    // Hidden when the text is empty, so rows without location and industry take no
                    // space.
                    cityIndustryText.setVisibility(StringUtils.isEmpty(userBean.mShowCityAndIndustryInfo) ? View.GONE : View.VISIBLE);

                    companyText.setText(userBean.mCompany);

                    jobText.setText(userBean.mJob);

                    if (userBean.mIsShowReason) {
                        reasonText.setVisibility(View.VISIBLE);
                        // A positive mReasonNum is formatted into the count message; 0 or less
                        // shows the generic text.
                        if (userBean.mReasonNum > 0) {
                            reasonText.setText(context.getResources().getString(R.string.text_recommend_reason, userBean.mReasonNum));
                        } else {
                            reasonText.setText(R.string.text_recommend_with_you);
                        }
                    } else {
                        reasonText.setVisibility(View.GONE);
                    }

                    if (!StringUtils.isEmpty(userBean.mKilometerDistanceText)) {
                        distanceText.setVisibility(View.VISIBLE);
                        distanceText.setText(userBean.mKilometerDistanceText);
                    } else {
                        distanceText.setVisibility(View.GONE);
                    }

                    // Button visibility is settled in stages, and later stages win: the server-id
                    // check, then the uid check, then weibo/LinkedIn users, an exchange in
                    // progress and selection mode. Example: mServerId 5, not a contact, and mUid 7
                    // differing from the own uid: the first block shows card exchange, then the
                    // second hides it and shows send message.
                    if (userBean.mServerId != -1) {
                        if (userBean.mIsContactsVal) {
                            // 我的联系人
                            cardExchangeButton.setVisibility(View.GONE);
                            sendMessageButton.setVisibility(View.GONE);
                        } else {
                            // 非我的联系人
                            sendMessageButton.setVisibility(View.GONE);
                            cardExchangeButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (userBean.mUid != -1) {
                        // Comparing with the profile's own uid hides both buttons on the current
                        // user's own row.
                        if (getFriendDataManager().uid != userBean.mUid) {
                            cardExchangeButton.setVisibility(View.GONE);
                            sendMessageButton.setVisibility(View.VISIBLE);
                        } else {
                            sendMessageButton.setVisibility(View.GONE);
                            cardExchangeButton.setVisibility(View.GONE);
                        }
                    }
                    if (sendMessageClickListener != null) {
                        // The listener reads the target user from these tags; tag_from marks the
                        // click as coming from this list.
                        sendMessageButton.setTag(R.id.tag_user_uid, userBean.mUid);
                        sendMessageButton.setTag(R.id.tag_uname, userBean.mUserName);
                        sendMessageButton.setTag(R.id.tag_from, "myfriend_list");
                        sendMessageButton.setOnClickListener(sendMessageClickListener);
                    }
                    if (cardExchangeClickListener != null) {
                        cardExchangeButton.setTag(R.id.tag_user_uid, userBean.mUid);
                        cardExchangeButton.setTag(R.id.tag_user_serverid, userBean.mServerId);
                        cardExchangeButton.setTag(R.id.tag_user_account, null);
                        cardExchangeButton.setTag(R.id.tag_uname, userBean.mUserName);
                        cardExchangeButton.setTag(R.id.tag_message, null);
                        cardExchangeButton.setTag(R.id.tag_notification, false);
                        // The start, success and failure callbacks are passed as tags for the
                        // listener to run; the start one is this holder's cardExchangeRunnable.
                        cardExchangeButton.setTag(R.id.tag_callback_start, cardExchangeRunnable);
                        cardExchangeButton.setTag(R.id.tag_callback_successful, userBean.mCardExchangeSuccessfulRunnable);
                        cardExchangeButton.setTag(R.id.tag_callback_failure, userBean.mCardExchangeFailureRunnable);
                        cardExchangeButton.setOnClickListener(cardExchangeClickListener);
                    }

                    if (StringUtils.isNotEmpty(userBean.mSupplyInfo)) {
                        supplyLayout.setVisibility(View.VISIBLE);
                        final int markCode = userBean.mMarkCode;
                        // mMarkCode holds flags in its low bits: bit 0 supply, bit 1 demand, bit 2
                        // recruit. Example: 5 (binary 101) marks supply and recruit but not
                        // demand. For a negative code, % 2 gives -1 or 0, so no mark shows.
                        final boolean isSupply = ((markCode >> 0) % 2) == 1;
                        supplyMarkIcon.setVisibility(isSupply ? View.VISIBLE : View.GONE);
                        supplyText.setText(userBean.mSupplyInfo);
                        supplyText.setSingleLine(true);
                    } else {
                        supplyLayout.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(userBean.mDemandInfo)) {
                        demandLayout.setVisibility(View.VISIBLE);
                        final int markCode = userBean.mMarkCode;
                        final boolean isDemand = ((markCode >> 1) % 2) == 1;
                        demandMarkIcon.setVisibility(isDemand ? View.VISIBLE : View.GONE);
                        demandText.setText(userBean.mDemandInfo);
                        demandText.setSingleLine(true);
                    } else {
                        demandLayout.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(userBean.mRecruitInfo)) {
                        recruitLayout.setVisibility(View.VISIBLE);
                        int markCode = userBean.mMarkCode;
                        boolean isRecruit = ((markCode >> 2) % 2) == 1;
                        recruitMarkIcon.setVisibility(isRecruit ? View.VISIBLE : View.GONE);
                        recruitText.setText(userBean.mRecruitInfo);
                        recruitText.setSingleLine(true);
                        // An mRecruitType of 1 picks the apply-for label; any other value picks
                        // the recruit label.
                        recruitLabel.setText(userBean.mRecruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);
                    } else {
                        recruitLayout.setVisibility(View.GONE);
                    }

                    cutLineIcon.setVisibility(View.VISIBLE);

                    if (userBean.mIsWeiboOrLinkedInUser) {
                        sendMessageButton.setVisibility(View.GONE);
                        // These users get the card-exchange button with the whole bean attached as
                        // tag_bean, in place of the send button.
                        cardExchangeButton.setTag(R.id.tag_bean, userBean);
                        cardExchangeButton.setVisibility(View.VISIBLE);
                    }

                    if (userBean.mIsProcessCardExchange) {
                        cardExchangeButton.setVisibility(View.GONE);
                    }

                    // Once a card is exchanged with another user, distance and reason are hidden;
                    // this also hides a sent message that cardExchangeRunnable set before the
                    // rebind.
                    if (getFriendDataManager().uid != userBean.mUid && userBean.mIsCardExchage) {
                        distanceText.setVisibility(View.GONE);
                        reasonText.setVisibility(View.GONE);
                    }

                    chooseModeText.setVisibility(View.GONE);
                    // Selection mode replaces both action buttons with the check box, whose image
                    // follows selectedUserIds.
                    if (selectionMode) {
                        cardExchangeButton.setVisibility(View.GONE);
                        sendMessageButton.setVisibility(View.GONE);
                        chooseButton.setVisibility(View.VISIBLE);
                        if (selectedUserIds.contains(userBean.mUid)) {
                            chooseButton.setImageResource(R.drawable.cb_mono_on);
                        } else {
                            chooseButton.setImageResource(R.drawable.cb_mono_off);
                        }
                        // Checked after the selection image, so an invited user shows the invite
                        // text and an invisible check box whatever its selection state.
                        if (invitedUserIds.contains(userBean.mUid)) {
                            reasonText.setVisibility(View.VISIBLE);
                            reasonText.setText(R.string.text_send_invite_message_2);
                            chooseButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        chooseButton.setVisibility(View.GONE);
                    }

                    // The add-icon layout is always hidden on card rows.
                    industryAddIconLayout.setVisibility(View.GONE);
                    break;

                case 1:
                    wordText.setText(userBean.mSplitWord);
                    break;

                case 2:
                    // Set on every bind, so a null emptyTipsClickListener removes the button's
                    // handler.
                    emptyTipsButton.setOnClickListener(emptyTipsClickListener);
                    break;
            }
        }
    }
}
