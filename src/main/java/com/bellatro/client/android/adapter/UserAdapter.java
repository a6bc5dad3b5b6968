/*
 * Shows a mixed list of user rows and helper rows, choosing the layout from each UserAdapterBean's
 * mViewType: 0 is a full user row, 1 a split-word header, 2 an image tip and 3 a business-card
 * row. getView inflates a layout per type and keeps its children in a UserViewHolder tag; the
 * holder remembers its position so its choose button toggles the right bean. Selection lives in
 * each bean's mIsChoosedAtEditableOrChooseable flag, and getChoosedUsers, getChoosedUids and
 * getChoosedPhones collect the selected user rows. The static comparators order beans by name
 * pinyin, by company pinyin or by newest creation time.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 用户列表 适配器
 */
public class UserAdapter extends AbstractBaseAdapter {

    /**
     * mOnRecruitClickListener is attached to the business-card button on type-3 rows.
     */
    public View.OnClickListener mOnAddClickListener, mOnDemandClickListener, mOnRecruitClickListener, mOnSupplyClickListener;
    /**
     * When false, getChoosedUsers returns an empty list however many beans are flagged, and so the
     * uid and phone getters return empty arrays too.
     */
    public boolean mEditable = true;
    public boolean mDefaultChecked = false;
    private HashMap<String, Integer> mIndexMap = new HashMap<String, Integer>();
    public static final Comparator<UserAdapterBean> COMPARATOR_BY_SORT_KEY = new Comparator<UserAdapterBean>() {
        @Override
        public int compare(UserAdapterBean lhs, UserAdapterBean rhs) {
            return lhs.getUserNamePinyin().compareTo(rhs.getUserNamePinyin());
        }
    };
    /**以时间降序排序**/
    public static final Comparator<UserAdapterBean> COMPARATOR_BY_CREATE_TIME = new Comparator<UserAdapterBean>() {
        @Override
        public int compare(UserAdapterBean lhs, UserAdapterBean rhs) {
            // A larger mCreateTime sorts first, so times 200 and 100 come out as 200 then 100;
            // equal times compare as 0.
            if (rhs.mCreateTime > lhs.mCreateTime) {
                return 1;
            } else if (rhs.mCreateTime < lhs.mCreateTime) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    /**
     * Orders ascending by getCompanyPinyin(), the company field, not the user name.
     */
    public static final Comparator<UserAdapterBean> COMPARATOR_BY_NAME = new Comparator<UserAdapterBean>() {
        @Override
        public int compare(UserAdapterBean lhs, UserAdapterBean rhs) {
            return lhs.getCompanyPinyin().compareTo(rhs.getCompanyPinyin());
        }
    };

    /**
     * Initialized after the super constructor, so mContext is already available.
     */
    protected AvatarLoader mAvatarLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);

    public UserAdapter(Context context, ListView parent) {
        super(context, parent);
    }

    @Override
    public AdapterBean getBean(int position) {
        return getUserBean(position);
    }

    public UserAdapterBean getUserBean(int position) {
        return (UserAdapterBean) super.getBean(position);
    }

    @Override
    public void clearImageCache() {
        super.clearImageCache();

        if (mAvatarLoader != null) {
            mAvatarLoader.clearCache();
        }

    }



    @Override
    public Object getItem(int position) {
        return getUserBean(position);
    }

    /**
     * Row type comes straight from the bean. Values must stay within 0 to 3, because
     * getViewTypeCount returns 4 and getView inflates only those four cases.
     */
    @Override
    public int getItemViewType(int position) {
        return getUserBean(position).mViewType;
    }

    public int getLayoutId(){
        return R.layout.reg_item_user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new UserViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    // inflateView fills this holder's user-row fields and tags the view itself;
                    // the setTag below stores the same holder again.
                    convertView = inflateView(mInflater, viewHolder, getLayoutId());
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.text_word, parent, false);
                    viewHolder.mSplitWordText = (TextView) convertView.findViewById(R.id.text);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.image_tip, parent, false);
                    // The image_tip layout's root view is itself the ImageView.
                    viewHolder.mUserIcon = (ImageView) convertView;
                    break;
                case 3:
                    convertView = mInflater.inflate(R.layout.item_business_card_activity, parent, false);
                    viewHolder.mUserIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                    viewHolder.mBusinessCardButton = (Button) convertView.findViewById(R.id.card_exchange);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }

        viewHolder.bindPosition(position);
        return convertView;
    }

    /**
     * Inflates with a null root, so no parent is used to generate the row root's layout parameters
     * from XML. If given a null holder it creates one, binds every user-row child into it and tags
     * the view with it.
     */
    public final View inflateView(LayoutInflater inflater, UserViewHolder holder, int resource) {
        if (holder == null) {
            holder = new UserViewHolder();
        }

        View convertView = inflater.inflate(resource, null);
        holder.mUserIcon = (ImageView) convertView.findViewById(R.id.user_icon);
        holder.mVipIcon = (ImageView) convertView.findViewById(R.id.ic_vip);
        holder.mNameView = (TextView) convertView.findViewById(R.id.text_name);
        holder.mCityView = (TextView) convertView.findViewById(R.id.text_city_and_industry);
        holder.mMemberVip = (ImageView) convertView.findViewById(R.id.ic_member_vip);
        holder.mCompanyView = (TextView) convertView.findViewById(R.id.text_company_and_job);
        holder.mSupplyDemandLayout = (ViewGroup) convertView.findViewById(R.id.supply_demand_recruit_layout);
        holder.mSupplyLayout = (ViewGroup) convertView.findViewById(R.id.supply_layout);
        holder.mSupplyMark = convertView.findViewById(R.id.ic_you_supply);
        holder.mSupplyText = (TextView) convertView.findViewById(R.id.text_supply);
        holder.mDemandLayout = (ViewGroup) convertView.findViewById(R.id.demand_layout);
        holder.mDemandMark = convertView.findViewById(R.id.ic_you_demand);
        holder.mDemandText = (TextView) convertView.findViewById(R.id.text_demand);
        holder.mRecruitLayout = (ViewGroup) convertView.findViewById(R.id.recruit_layout);
        holder.mRecruitMark = convertView.findViewById(R.id.ic_you_recruit);
        holder.mRecruitText = (TextView) convertView.findViewById(R.id.text_recruit);
        holder.mRecruitLabel = (TextView) convertView.findViewById(R.id.lable_recruit);
        holder.mIdentityView = (TextView) convertView.findViewById(R.id.text_identity);
        holder.mCutLine = (ImageView) convertView.findViewById(R.id.cut_line);
        holder.mChooseButton = (ImageButton) convertView.findViewById(R.id.choose_button);
        convertView.setTag(holder);

        return convertView;
    }

    class UserViewHolder {

        ImageView mUserIcon, mVipIcon, mCutLine;
        TextView mNameView, mCityView, mCompanyView, mIdentityView, mSplitWordText;
        ViewGroup mSupplyDemandLayout, mSupplyLayout, mDemandLayout, mRecruitLayout;
        TextView mSupplyText, mDemandText, mRecruitText, mRecruitLabel;
        View mSupplyMark, mDemandMark, mRecruitMark;

        ImageView mMemberVip;

        ImageButton mChooseButton;

        Button mBusinessCardButton;

        /**
         * Set on each bindPosition call. The choose listener reads it at click time, so after
         * recycling, a click acts on the row most recently bound to this holder.
         */
        private int mPosition;

        void bindPosition(int position) {
            mPosition = position;
            bind(getUserBean(position));
        }

        /**
         * Flips the bean's selection flag and updates only this button's icon, without notifying
         * the adapter.
         */
        final View.OnClickListener mChooseClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserAdapterBean user = getUserBean(mPosition);
                user.mIsChoosedAtEditableOrChooseable = !user.mIsChoosedAtEditableOrChooseable;
                mChooseButton.setImageResource(user.mIsChoosedAtEditableOrChooseable ? R.drawable.reg_item_user_selected : R.drawable.reg_item_user_no_selected);
            }
        };

        void bind(UserAdapterBean user) {
            switch (user.mViewType) {
                case 0:
                    // The card-sent lookup runs only while the flag is false, so once it is true
                    // it stays true for that bean. The lookup uses mUid, or mServerId when mUid is
                    // -1.
                    if (!user.mIsCardExchage)
                        user.mIsCardExchage = getUserInfo().isCardSent(user.mUid != -1 ? user.mUid : user.mServerId);

                    if (user.mIsWeiboOrLinkedInUser) {
                        mCityView.setVisibility(View.GONE);
                        mAvatarLoader.showAvatar(mUserIcon, R.drawable.user_photo, user.mUid, user.mAvatar);
                    } else {
                        // 获取用户头像
                        mAvatarLoader.showAvatar(mUserIcon, R.drawable.user_photo, user.mUid, user.mAvatar);
                    }

                    // Null-checked, so a layout from an overriding getLayoutId may omit
                    // ic_member_vip; the other child views are used without checks and must exist.
                    if (mMemberVip != null) {
                        mMemberVip.setVisibility(user.mMember > 0 ? View.VISIBLE : View.GONE);
                    }
                    mVipIcon.setVisibility(user.mVAuth == 1 ? View.VISIBLE : View.GONE);
                    mNameView.setText(user.mUserName);
                    mNameView.setTextColor(UserProfile.ProfileColors.getMemberColor(user.mMember));
                    mCityView.setText(user.mShowCityAndIndustryInfo);

                    if (StringUtils.isEmpty(user.mShowCityAndIndustryInfo)) {
                        mCityView.setVisibility(View.GONE);
                    } else {
                        mCityView.setVisibility(View.VISIBLE);
                    }

                    if (StringUtils.isEmpty(user.mCompany, user.mJob)) {
                        mCompanyView.setText("");
                    } else {
                        mCompanyView.setText(user.mCompany + " | " + user.mJob);
                    }

                    // The outer check on all three texts decides whether the block shows at all.
                    // Inside it, each sub-row is shown or hidden by its own non-empty test.
                    if (StringUtils.isEmpty(user.mSupplyInfo, user.mDemandInfo, user.mRecruitInfo)) {
                        mSupplyDemandLayout.setVisibility(View.GONE);

                    } else {
                        mSupplyDemandLayout.setVisibility(View.VISIBLE);

                        if (StringUtils.isNotEmpty(user.mSupplyInfo)) {
                            mSupplyLayout.setVisibility(View.VISIBLE);
                            // mMarkCode is a bit set: bit 0 marks supply, bit 1 demand and bit 2
                            // recruit. For example, 5 (binary 101) gives (5>>0)%2=1 and
                            // (5>>2)%2=1, so the supply and recruit marks show, while (5>>1)%2=0
                            // hides the demand mark.
                            mSupplyMark.setVisibility((user.mMarkCode >> 0) % 2 == 1 ? View.VISIBLE : View.GONE);
                            mSupplyText.setText(user.mSupplyInfo);
                        } else {
                            mSupplyLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(user.mDemandInfo)) {
                            mDemandLayout.setVisibility(View.VISIBLE);
                            mDemandMark.setVisibility((user.mMarkCode >> 1) % 2 == 1 ? View.VISIBLE : View.GONE);
                            mDemandText.setText(user.mDemandInfo);
                        } else {
                            mDemandLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(user.mRecruitInfo)) {
                            mRecruitLayout.setVisibility(View.VISIBLE);
                            mRecruitMark.setVisibility((user.mMarkCode >> 2) % 2 == 1 ? View.VISIBLE : View.GONE);
                            mRecruitText.setText(user.mRecruitInfo);

                            // mRecruitType 1 labels the row with text_apply_for; any other value
                            // uses text_recruit.
                            mRecruitLabel.setText(user.mRecruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);
                        } else {
                            mRecruitLayout.setVisibility(View.GONE);
                        }
                    }

                    // Identity label binding is delegated to UserListAdapter's static helper.
                    UserListAdapter.bindIdentityLabel(mIdentityView, user.mIdentityCode, user.mSourceType);

                    // The divider shows unless a following row exists and is a header or tip (type
                    // 1 or 2). Before another user or business-card row, and on the last row, it
                    // stays visible. For example, with types [0,1,0], row 0 hides its line and row
                    // 2 keeps it.
                    mCutLine.setVisibility(View.VISIBLE);
                    int nextPosition = mPosition + 1;
                    if (nextPosition < getCount() && (getItemViewType(nextPosition) != 0 && getItemViewType(nextPosition) != 3)) {
                        mCutLine.setVisibility(View.GONE);
                    }
                    if (user.mIsChoosedAtEditableOrChooseable) {
                        mChooseButton.setImageResource(R.drawable.reg_item_user_selected);
                    } else {
                        mChooseButton.setImageResource(R.drawable.reg_item_user_no_selected);
                    }
                    mChooseButton.setOnClickListener(mChooseClickListener);

                    break;
                case 1:
                    mSplitWordText.setText(user.mSplitWord);
                    break;
                case 2:
                    // Type-2 beans carry their own drawable id in mImageTipsResouceId.
                    mUserIcon.setImageResource(user.mImageTipsResouceId);
                    break;
                case 3:
                    mUserIcon.setImageResource(R.drawable.business_card_logo);
                    mBusinessCardButton.setOnClickListener(mOnRecruitClickListener);
                    break;
            }
        }
    }

    /**
     * Removes the row and, when it sits between two split-word headers (type 1 before and after),
     * also removes the header before it, so an emptied section leaves no header. For example,
     * [header A, user, header B] minus position 1 becomes [header B]. Only the first removed row
     * is returned; at position 0 and in all other cases just that row is removed.
     */
    @Override
    public AdapterBean removeItem(int position) {
        AdapterBean adapterBean;
        if (position >= 1) {
            if (getUserBean(position - 1).mViewType == 1 && position + 1 < getCount() && getUserBean(position + 1).mViewType == 1) {
               adapterBean = super.removeItem(position);
               super.removeItem(position - 1);
            } else {
                adapterBean = super.removeItem(position);
            }

        } else {
            adapterBean =super.removeItem(position);

        }
        return adapterBean;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Only user rows are enabled in the ListView; headers, tips and business-card rows are not
     * clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    /**
     * Scans every position and keeps, in list order, only type-0 beans whose selection flag is
     * set.
     */
    public ArrayList<UserAdapterBean> getChoosedUsers() {
        ArrayList<UserAdapterBean> result = new ArrayList<UserAdapterBean>();
        if (!mEditable) return result;
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) == 0) {
                if (getUserBean(i).mIsChoosedAtEditableOrChooseable) {
                    result.add(getUserBean(i));
                }
            }
        }

        return result;
    }

    public JSONArray getChoosedUids() {
        JSONArray uids = new JSONArray();
        for (UserAdapterBean user : getChoosedUsers()) {
            // Leaves out selected users whose uid is 0 or -1, so this array can be shorter than
            // getChoosedUsers().
            if (user.mUid != 0 && user.mUid != -1) {
                uids.put(user.mUid);
            }
        }
        return uids;
    }

    public JSONArray getChoosedPhones() {
        JSONArray phones = new JSONArray();
        for (UserAdapterBean user : getChoosedUsers()) {
            // Only selected users with mSourceType 8 contribute their phone; the rest are skipped.
            if (user.mSourceType == 8) {
                phones.put(user.mPhone);
            }
        }
        return phones;
    }
}
