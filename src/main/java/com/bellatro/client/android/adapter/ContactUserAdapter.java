/*
 * Lists phone contacts either as pinyin-letter groups with header rows or as one flat list, and
 * shows for each contact whether they can be added or invited, or are already linked. Callers
 * prepare items with the static groupByLetter or sortByRmtPriority before handing them to the
 * superclass, then call updateLetterIndex so the side bar can jump to a letter. Contact rows
 * depend on three modes. Select mode shows only a checkbox. Normal mode shows add or sent state
 * from the bean's RMT flags and mInvitedServerIds. Invite mode replaces that with invite or
 * already-invited buttons driven by mRmtUserIds and mAddedServerIds. All buttons report to the
 * single mOnClickListener with the bean under R.id.tag_bean.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**通讯录用户列表适配器*/
public class ContactUserAdapter extends AbstractBaseAdapter {
	/**
	 * Maps each letter to its header position; only updateLetterIndex rebuilds it.
	 */
	private HashMap<String, Integer> mLetterPositions = new HashMap<String, Integer>();
	/**
	 * Server ids of non-RMT contacts that show the clickable already-invited button in invite
	 * mode.
	 */
	public final ArrayList<Long> mAddedServerIds = new ArrayList<Long>();
	/**
	 * User ids of RMT users and friends that show the already-invited button, with no click
	 * listener, in invite mode.
	 */
	public final ArrayList<Long> mRmtUserIds = new ArrayList<Long>();
    /**
     * Server ids of non-RMT contacts that show the sent text instead of the add button outside
     * invite mode.
     */
    public final ArrayList<Long> mInvitedServerIds = new ArrayList<Long>();
	public View.OnClickListener mOnClickListener;
	/**
	 * Every bind reads these flags, so the caller refreshes the list after changing them; select
	 * mode wins over invite mode because bind breaks out before reaching it.
	 */
	public boolean mInviteMode = false;
    public boolean mSelectMode = false;
    /** 按优先级平铺排列（不按字母分组） */
    public boolean isSortedMode = false;

	public ContactUserAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * Puts RMT users who are not friends first, then contacts with neither flag, then RMT friends,
	 * each group sorted by lower-case pinyin. mIsRMTFriend is checked before mIsRMTUser, so a bean
	 * with both flags counts as a friend. For example, friend "an", user "zhao" and plain contact
	 * "bo" sort as zhao, bo, an.
	 */
	public static final Comparator<ContactUserAdapterBean> BY_RMT_PRIORITY = new Comparator<ContactUserAdapterBean>() {

		public int compareByRmtPriority(ContactUserAdapterBean lhs, ContactUserAdapterBean rhs) {
            // 已有名片夹
			if (lhs.mIsRMTFriend) {
				if (rhs.mIsRMTFriend) {
					return lhs.getLowerCasePinyin().compareTo(rhs.getLowerCasePinyin());
				} else if (rhs.mIsRMTUser) {
					return 1;
				} else {
					return 1;
				}
			} else if (lhs.mIsRMTUser) {
				if (rhs.mIsRMTFriend) {
					return -1;
				} else if (rhs.mIsRMTUser) {
					return lhs.getLowerCasePinyin().compareTo(rhs.getLowerCasePinyin());
				} else {
					return -1;
				}
			} else {
				if (rhs.mIsRMTFriend) {
					return -1;
				} else if(rhs.mIsRMTUser){
					return 1;
                }else{
					return lhs.getLowerCasePinyin().compareTo(rhs.getLowerCasePinyin());
				}
			}
		}

		@Override
		public int compare(ContactUserAdapterBean lhs, ContactUserAdapterBean rhs) {
			return compareByRmtPriority(lhs, rhs);
		}
	};

	public static final Comparator<ContactUserAdapterBean> BY_NAME = new Comparator<ContactUserAdapterBean>() {

		public int compareByName(ContactUserAdapterBean lhs, ContactUserAdapterBean rhs) {
			return lhs.getLowerCasePinyin().compareTo(rhs.getLowerCasePinyin());
		}

		@Override
		public int compare(ContactUserAdapterBean lhs, ContactUserAdapterBean rhs) {
			return compareByName(lhs, rhs);
		}
	};

	public int getPositionForLetter(String title) {
		return mLetterPositions.get(title);
	}
	
	/**
	 * Returns a new sorted list of the non-null contact rows (type 0), dropping header rows, so it
	 * also works on a list that is already grouped; the input collection is not reordered.
	 */
	public final static Collection<? extends ContactUserAdapterBean> sortByRmtPriority(final Collection<? extends ContactUserAdapterBean> items) {
		ArrayList<ContactUserAdapterBean> copyItems = new ArrayList<ContactUserAdapterBean>();
		for (ContactUserAdapterBean adapterBean : items) {
			if (adapterBean != null && adapterBean.mViewType == 0) {
				copyItems.add(adapterBean);
			}
		}

		Collections.sort(copyItems, BY_RMT_PRIORITY);
		return copyItems;
	}

	/**
	 * Sorts the contact rows by pinyin, then inserts a header built from mUNameUpperCaseFirstChar
	 * each time that first character changes. For example, first characters A, A, B give [A
	 * header, A, A, B header, B].
	 */
	public final static Collection<? extends ContactUserAdapterBean> groupByLetter(final Collection<? extends ContactUserAdapterBean> items) {
		ArrayList<ContactUserAdapterBean> copyItems = new ArrayList<ContactUserAdapterBean>();
		for (ContactUserAdapterBean adapterBean : items) {
			if (adapterBean != null && adapterBean.mViewType == 0) {
				copyItems.add(adapterBean);
			}
		}

		Collections.sort(copyItems, BY_NAME);
		List<ContactUserAdapterBean> groupItems = new ArrayList<ContactUserAdapterBean>();
		String prevFirstChar = null;
		
		for (ContactUserAdapterBean adapterBean : copyItems) {
			final String currFirstChar = adapterBean.mUNameUpperCaseFirstChar;
			// A bean with no first character gets no header and leaves prevFirstChar unchanged, so
			// it stays under the group before it and the next bean still compares with the last
			// known letter.
			if (currFirstChar != null) {
				if (!currFirstChar.equals(prevFirstChar)) {
					groupItems.add(ContactUserAdapterBean.createSectionHeader(currFirstChar));
				}
				prevFirstChar = currFirstChar;
			}
			groupItems.add(adapterBean);
		}
		return groupItems;
	}

	/**
	 * 更新邀请关系
	 */
	public final void updateInviteStatus(UserProfile userProfile){
		// Refreshes the sent flag only for RMT users, looking up each uid in the profile; it
		// changes only the beans, so the caller refreshes the list to show the result.
		int size = getCount();
		for(int i = 0; i < size; i++){
			ContactUserAdapterBean currBean = getContact(i);
			if(currBean.mIsRMTUser){
				currBean.mIsRMTUserInviteSent = userProfile.isCardSent(currBean.mUid);
			}
		}
	}

	@Override
	public AdapterBean getBean(int position) {
		return getContact(position);			
	}
	
	public ContactUserAdapterBean getContact(int position) {
		// The superclass must hold only ContactUserAdapterBean items, or this cast throws.
		return (ContactUserAdapterBean) super.getBean(position);			
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

    @Override
    public int getItemViewType(int position) {
        // Header beans use 1 and contacts use 0, matching getViewTypeCount.
        return getContact(position).mViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactViewHolder viewHolder = null;

        // Each view type fills only its own holder fields, so bind must take the branch for the
        // same type; a recycled view reuses the holder in its tag.
        if(convertView == null){
            viewHolder = new ContactViewHolder();
            switch(getItemViewType(position)){
                case 0:
                    convertView = mInflater.inflate(R.layout.item_contacts_user, parent, false);
                    viewHolder.mNameText = (TextView) convertView.findViewById(R.id.text_name);
                    viewHolder.mNameReasonText = (TextView) convertView.findViewById(R.id.text_name_reason);
                    viewHolder.mMobileText = (TextView) convertView.findViewById(R.id.text_mobile);
                    viewHolder.mChooseButton = (ImageView) convertView.findViewById(R.id.choose_button);
                    viewHolder.mAddButton = convertView.findViewById(R.id.add_button);
                    viewHolder.mInviteButton = convertView.findViewById(R.id.invite_button);
                    viewHolder.mAlreadyInvitedButton = convertView.findViewById(R.id.already_invited_button);
                    viewHolder.mAlreadyAddView = convertView.findViewById(R.id.already_add);
                    viewHolder.mReasonText = (TextView) convertView.findViewById(R.id.text_reason);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.text_word, parent, false);
                    viewHolder.mSplitWordText = (TextView) convertView.findViewById(R.id.text);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        viewHolder.bind(position);
        return convertView;
    }

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Uses the same three passes as the city list. All letters start at 0, each header (type 1)
	 * records its position under mSplitWord, and letters without a header take the nearest earlier
	 * position above 0, or 0.
	 */
	public void updateLetterIndex() {
		mLetterPositions.clear();

		for (int i = 0; i < PinyinSideBar.WORDS.length; i++) {
			mLetterPositions.put(PinyinSideBar.WORDS[i], 0);
		}

		for (int i = 0; i < getCount(); i++) {
			ContactUserAdapterBean adapterBean = getContact(i);
			if (adapterBean.mViewType == 1) {
				mLetterPositions.put(adapterBean.mSplitWord, i);
			}
		}

		for (int i = 0; i < PinyinSideBar.WORDS.length; i++) {
			// Zero stands for no header; the first letter has nothing earlier and keeps its value.
			if (mLetterPositions.get(PinyinSideBar.WORDS[i]) == 0 && i > 0) {
				int beforePosition = i - 1;
				while (true) {
					int pos = mLetterPositions.get(PinyinSideBar.WORDS[beforePosition]);
					mLetterPositions.put(PinyinSideBar.WORDS[i], pos);
					if (pos > 0 || beforePosition == 0) {
						break;
					}
					beforePosition--;
				}
			}
		}
	}
	
    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable.
        return getItemViewType(position) == 0;
    }
	
	/**
	 * One holder type serves both layouts: header rows fill only mSplitWordText, and contact rows
	 * fill only the other fields.
	 */
	private class ContactViewHolder {

        TextView mNameText;
        TextView mNameReasonText;
        TextView mMobileText;

        ImageView mChooseButton;
        TextView mSplitWordText;
        View mAddButton;
        View mInviteButton;
        View mAlreadyInvitedButton;
        View mAlreadyAddView;
        TextView mReasonText;

        void bind(int position) {
            ContactUserAdapterBean bean = getContact(position);

            switch(getItemViewType(position)){
                case 0:
                    mNameText.setText(bean.mName);
                    mMobileText.setText(bean.mMobile);
                    // Every control is hidden first because the row may be recycled from another
                    // contact; the branches below then show only what applies.
                    mChooseButton.setVisibility(View.GONE);
                    mAddButton.setVisibility(View.GONE);
                    mInviteButton.setVisibility(View.GONE);
                    mAlreadyAddView.setVisibility(View.GONE);
                    mReasonText.setVisibility(View.GONE);
                    mNameReasonText.setVisibility(View.GONE);
                    mAlreadyInvitedButton.setVisibility(View.GONE);

                    // Select mode shows just the checkbox state of mIsSelected and skips every
                    // button and listener below.
                    if (mSelectMode) {
                        mChooseButton.setVisibility(View.VISIBLE);
                        mChooseButton.setImageResource(bean.mIsSelected ? R.drawable.cb_mono_on : R.drawable.cb_mono_off);
                        break;
                    }

                    // Outside invite mode, friends show the already-added view. RMT users show add
                    // unless a card was already sent, and other contacts show add unless their
                    // server id is in mInvitedServerIds.
                    if (bean.mIsRMTFriend) {
                        mAlreadyAddView.setVisibility(View.VISIBLE);
                    } else if (bean.mIsRMTUser) {
                        mAddButton.setVisibility(View.VISIBLE);
                        if (bean.mIsRMTUserInviteSent) {
                            mAddButton.setVisibility(View.GONE);
                            mReasonText.setVisibility(View.VISIBLE);
                            mReasonText.setText(R.string.text_card_exchange_sent);
                        }
                        // This check runs after the sent check, so the user's own row hides add in
                        // every case and can still show the sent text.
                        if (getUserInfo().uid == bean.mUid) // 当前用户本身不能向自己发送名片夹请求
                            mAddButton.setVisibility(View.GONE);
                    } else {
                        mAddButton.setVisibility(View.VISIBLE);
                        if (mInvitedServerIds.contains(bean.mServerId)) {
                            mAddButton.setVisibility(View.GONE);
                            mReasonText.setVisibility(View.VISIBLE);
                            mReasonText.setText(R.string.text_card_exchange_sent);
                        }
                    }

                    // Only a visible add button gets the bean tag and the click listener.
                    if (mAddButton.getVisibility() == View.VISIBLE) {
                        mAddButton.setTag(R.id.tag_bean, bean);
                        mAddButton.setOnClickListener(mOnClickListener);
                    }
                    // Overrides what the normal branches showed: add, already-added and reason
                    // views are hidden, and the invite button is shown and wired to the listener.
                    if (mInviteMode) { // 邀请好友模块的特殊逻辑
                        mAddButton.setVisibility(View.GONE);
                        mInviteButton.setVisibility(View.VISIBLE);
                        mAlreadyInvitedButton.setVisibility(View.GONE);
                        mAlreadyAddView.setVisibility(View.GONE);
                        mReasonText.setVisibility(View.GONE);

                        mInviteButton.setTag(R.id.tag_bean, bean);
                        mInviteButton.setOnClickListener(mOnClickListener);
                        // RMT users and friends get the already-a-user note; if their uid is in
                        // mRmtUserIds, the invite button gives way to an already-invited button
                        // that doesn't respond to clicks.
                        if (bean.mIsRMTUser || bean.mIsRMTFriend) {
                            // 显示 text_already_is_rmt_user
                            mNameReasonText.setVisibility(View.VISIBLE);
                            mNameReasonText.setText(R.string.text_already_is_rmt_user);
                            if (mRmtUserIds.contains(bean.mUid)) {
                                mAddButton.setVisibility(View.GONE);
                                mInviteButton.setVisibility(View.GONE);
                                mAlreadyInvitedButton.setVisibility(View.VISIBLE);
                                mAlreadyAddView.setVisibility(View.GONE);
                                mReasonText.setVisibility(View.GONE);
                                mAlreadyInvitedButton.setTag(R.id.tag_bean, bean);
                                mAlreadyInvitedButton.setOnClickListener(null);
                            }
                        } else {
                            // Other contacts switch to the already-invited button only when their
                            // server id is in mAddedServerIds, and that button still reports
                            // clicks.
                            if (mAddedServerIds.contains(bean.mServerId)) {
                                mAddButton.setVisibility(View.GONE);
                                mInviteButton.setVisibility(View.GONE);
                                mAlreadyInvitedButton.setVisibility(View.VISIBLE);
                                mAlreadyAddView.setVisibility(View.GONE);
                                mReasonText.setVisibility(View.GONE);
                                mAlreadyInvitedButton.setTag(R.id.tag_bean, bean);
                                mAlreadyInvitedButton.setOnClickListener(mOnClickListener);
                            }
                        }
                    }
                    break;
                case 1:
                    // Header rows show only their letter.
                    mSplitWordText.setText(bean.mSplitWord);
                    break;
            }
        }
    }
}
