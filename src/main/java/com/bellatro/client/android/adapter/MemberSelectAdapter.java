package com.bellatro.client.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择群成员: my friends (rows of the synced friends table, with letter title rows of view type
 * 1) with a choose button each. In chooseMode a row shows whether its uid is in selectedUids;
 * friends in invitedUids (or disabled for choosing) show as not choosable. The letter index
 * serves the side bar.
 */
public class MemberSelectAdapter extends CursorBaseAdapter {

	public boolean chooseMode;

	/** Which parts of a row to show, as the screen asks. */
	public int displayFlags;

	public final List<Long> selectedUids = new ArrayList<Long>();

	public final List<Long> invitedUids = new ArrayList<Long>();

	public View.OnClickListener userHeadClickListener;

	private final HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

	private final AvatarLoader avatarLoader;

	public MemberSelectAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		avatarLoader = new AvatarLoader(context, 8, R.drawable.user_photo);
	}

	public UserAdapterBean getUserBean(int position) {
		Cursor cursor = (Cursor) getItem(position);
		return cursor == null ? null : UserListAdapter2.cursorToUserBean(cursor);
	}

	/**
	 * Rebuilds the letter index from the title rows: a letter without a title row takes the
	 * position of the letter before it.
	 */
	public void refreshLetterIndex() {
		letterPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			UserAdapterBean bean = getUserBean(i);
			if (bean != null && bean.mViewType == 1 && bean.mSplitWord != null && !letterPositions.containsKey(bean.mSplitWord)) {
				letterPositions.put(bean.mSplitWord, i);
			}
		}
		int last = 0;
		for (String word : PinyinSideBar.WORDS) {
			Integer position = letterPositions.get(word);
			if (position == null) {
				letterPositions.put(word, last);
			} else {
				last = position;
			}
		}
	}

	public int getPositionForLetter(String letter) {
		Integer position = letterPositions.get(letter);
		return position == null ? 0 : position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		UserAdapterBean bean = getUserBean(position);
		return bean != null && bean.mViewType == 1 ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		UserAdapterBean bean = UserListAdapter2.cursorToUserBean(cursor);
		boolean title = bean != null && bean.mViewType == 1;
		return mInflater.inflate(title ? R.layout.text_word : R.layout.row_member_select, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		UserAdapterBean bean = UserListAdapter2.cursorToUserBean(cursor);
		if (bean == null) {
			return;
		}
		if (bean.mViewType == 1) {
			((TextView) view.findViewById(R.id.text)).setText(bean.mSplitWord);
			return;
		}
		ImageView avatar = (ImageView) view.findViewById(R.id.user_icon);
		avatarLoader.showAvatarDefault(avatar, bean.mUid, bean.mAvatar);
		avatar.setTag(R.id.tag_user_uid, bean.mUid);
		avatar.setOnClickListener(userHeadClickListener);
		((TextView) view.findViewById(R.id.text_name)).setText(bean.mUserName);
		((TextView) view.findViewById(R.id.text_company)).setText(bean.mCompany);
		ImageView chooseButton = (ImageView) view.findViewById(R.id.choose_button);
		chooseButton.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
		boolean disabled = invitedUids.contains(bean.mUid) || bean.mIsDisableAtChooseMode;
		chooseButton.setEnabled(!disabled);
		chooseButton.setSelected(disabled || selectedUids.contains(bean.mUid));
		// Taps go to the row (the list's item click toggles the choice).
		chooseButton.setClickable(false);
		chooseButton.setFocusable(false);
	}

	@Override
	public void release() {
		avatarLoader.clearCache();
	}
}
