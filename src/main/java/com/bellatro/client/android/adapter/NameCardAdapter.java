/*
 * Backs a ListView of name cards that mixes three row kinds: type 0 is an image tip, type 1 a card
 * row and type 2 a letter divider. getView inflates one layout per type and keeps its child views
 * in a ViewHolder stored as the view's tag, then ViewHolder.bind fills the views from the bean at
 * that position. buildLetterIndex maps each side-bar letter to a divider row, which
 * getPositionForLetter reads, so it has to run after the items change. The comparators sort beans
 * newest first or by the pinyin of company or name, and card photos load through imageLoader.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.image.PhotoImageLoader;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.Comparator;
import java.util.HashMap;

/**
 * 名片管理的适配器
 *
 */
public class NameCardAdapter extends AbstractBaseAdapter {

	/** 修改时间的比较器 */
	public static final Comparator<NameCardAdapterBean> MODIFY_TIME_COMPARATOR = new Comparator<NameCardAdapterBean>() {
		@Override
		public int compare(NameCardAdapterBean lhs, NameCardAdapterBean rhs) {
			// Sorts in descending order, so a larger mModifyTime comes first: with lhs 100 and rhs
			// 200 it returns 1, which places lhs after rhs.
			if (rhs.mModifyTime > lhs.mModifyTime) {
				return 1;
			} else if (rhs.mModifyTime < lhs.mModifyTime) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/** 按照公司名拼音排序的比较器 */
	public static final Comparator<NameCardAdapterBean> COMPANY_PINYIN_COMPARATOR = new Comparator<NameCardAdapterBean>() {
		@Override
		public int compare(NameCardAdapterBean lhs, NameCardAdapterBean rhs) {
			// Uses String.compareTo, so the order follows character codes and not any locale
			// collation.
			return lhs.mCompanyPinyin.compareTo(rhs.mCompanyPinyin);
		}
	};

	/** 按照名字拼音排序的比较器 */
	public static final Comparator<NameCardAdapterBean> NAME_PINYIN_COMPARATOR = new Comparator<NameCardAdapterBean>() {
		@Override
		public int compare(NameCardAdapterBean lhs, NameCardAdapterBean rhs) {
			return lhs.mUNamePinyin.compareTo(rhs.mUNamePinyin);
		}
	};

	// 名片图片的点击事件
	public View.OnClickListener itemClickListener;

	/** 存放界面上每一个拼音的开头位置 */
	private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

	/** 异步加载位图 */
	public PhotoImageLoader imageLoader = new PhotoImageLoader(mContext, 6, R.drawable.namecard);

	/** 默认的图片高宽 */
	private int cardImageWidth = DisplayUtil.dip2px(80.0F, mContext.getResources().getDisplayMetrics().density);

	/**
	 * The size is given in dp and converted with the screen density, so cards keep the same
	 * physical size on any screen; the loader receives it as the target size.
	 */
	private int cardImageHeight = DisplayUtil.dip2px(60.0F, mContext.getResources().getDisplayMetrics().density);

	/**
	 * The field initializers above run after super returns, so the mContext they read is whatever
	 * the base constructor has set.
	 */
	public NameCardAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * The letter must be a key that buildLetterIndex put into the map, since the stored Integer is
	 * unboxed to int.
	 */
	public int getPositionForLetter(String letter) {
		return letterPositions.get(letter);
	}

	@Override
	public AdapterBean getBean(int position) {
		return getCard(position);
	}

	/**
	 * Counts the loaded items whose mViewType matches, for example the number of card rows when
	 * type is 1.
	 */
	public int countViewType(int type) {
		int count = 0;
		for (AdapterBean adapterBean : getItems()) {
			if (((NameCardAdapterBean) adapterBean).mViewType == type) {
				count = count + 1;
			}
		}
		return count;
	}

	public NameCardAdapterBean getCard(int position) {
		return (NameCardAdapterBean) super.getBean(position);
	}

	/**
	 * 清除位图缓存
	 */
	@Override
	public void clearImageCache() {
		super.clearImageCache();

		// The base cache is cleared first, then the cached photos held by this adapter's own
		// loader.
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	@Override
	public Object getItem(int position) {
		return getCard(position);
	}

	@Override
	public int getItemViewType(int position) {
		return getCard(position).mViewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();

			// The layout depends on the row type. ListView only hands back a convertView of the
			// same type, so a reused holder already has the fields that bind needs.
			switch (getItemViewType(position)) {
			case 0:
				convertView = mInflater.inflate(R.layout.image_tip, parent, false);
				holder.tipImage = (ImageView) convertView;
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.item_card, parent, false);
				holder.cardIcon = (ImageView) convertView.findViewById(R.id.card_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				holder.companyText = (TextView) convertView.findViewById(R.id.text_company);
				holder.jobText = (TextView) convertView.findViewById(R.id.text_job);
				holder.stateText = (TextView) convertView.findViewById(R.id.text_state);
				holder.contactLayout = (ViewGroup) convertView.findViewById(R.id.text_contact_layout);
				holder.contactText = (TextView) convertView.findViewById(R.id.text_contact);
				holder.arrowRight = (ImageView) convertView.findViewById(R.id.arrow_right);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.text_word, parent, false);
				holder.splitText = (TextView) convertView.findViewById(R.id.text);
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bind(position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Has to cover every mViewType value (0, 1 and 2), because ListView expects
		// getItemViewType to fall within this count.
		return 3;
	}

	/**
	 * Works in three passes: every side-bar letter is reset to 0, each divider row records its
	 * position under its mSplitText, and then any letter still at 0 copies the nearest earlier
	 * letter's position. A divider at position 0 therefore looks the same as no divider.
	 */
	public void buildLetterIndex() {
		letterPositions.clear();

		for (int i = 0; i < PinyinSideBar.WORDS.length; i++) {
			letterPositions.put(PinyinSideBar.WORDS[i], 0);
		}

		for (int i = 0; i < getCount(); i++) {
			NameCardAdapterBean nameCard = getCard(i);
			if (nameCard.mViewType == 2) {
				letterPositions.put(nameCard.mSplitText, i);
			}
		}

		for (int i = 0; i < PinyinSideBar.WORDS.length; i++) {
			// 如果这是一个没有数据的letter，则将会使用前一个字段（比如如果C没有数据，则用B的段来填充用）
			int p = 0;
			// The first letter has no earlier letter to copy from. For example, with A=0, B=5, C=0
			// and D=0, C takes 5 from B, and D then takes 5 from the already filled C.
			if (letterPositions.get(PinyinSideBar.WORDS[i]) == 0 && i > 0) {
				// Walks backwards and writes each value it reads into letter i, stopping at the
				// first positive position or at the first letter.
				for (p = i - 1; p >= 0; p--) {
					int headerPosition = letterPositions.get(PinyinSideBar.WORDS[p]);
					letterPositions.put(PinyinSideBar.WORDS[i], headerPosition);
					if (headerPosition > 0) {
						break;
					}

					if (p == 0)
						break;
				}
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		// Divider rows are not clickable. Tip rows and card rows are.
		return type == 1 || type == 0;
	}

	/**
	 * Only the fields of this holder's row type get set. Because the class is inner, bind can use
	 * the adapter's getCard, imageLoader and itemClickListener.
	 */
	class ViewHolder {

		ImageView cardIcon;
		TextView nameText;
		TextView companyText;
		TextView jobText;
		TextView stateText;
		TextView contactText;
		ViewGroup contactLayout;

		TextView splitText;

		ImageView tipImage;
		ImageView arrowRight;

		void bind(int position) {

			NameCardAdapterBean nameCardAdapterBean = getCard(position);

			switch (getItemViewType(position)) {
			case 0:
				tipImage.setImageResource(nameCardAdapterBean.mEmptyImageTipsResouceId);
				break;
			case 1:
				// 加载位图
				String url = nameCardAdapterBean.mCardPic.startsWith("file:///") ? nameCardAdapterBean.mCardPic : PhotoImageLoader
						.photoUrl(nameCardAdapterBean.mCardPic);
				imageLoader.displayPhoto(cardIcon, R.drawable.namecard, nameCardAdapterBean.mId, url, cardImageWidth, cardImageHeight);

				// The bean is stored on the icon under tag_bean, so the one shared listener can
				// tell which card was tapped.
				if (itemClickListener != null) {
					cardIcon.setTag(R.id.tag_bean, nameCardAdapterBean);
					cardIcon.setOnClickListener(itemClickListener);
				}

				// 设置文本信息
				nameText.setText(nameCardAdapterBean.mUName);
				companyText.setText(nameCardAdapterBean.mCompany);
				jobText.setText(nameCardAdapterBean.mJob);

				// 先显示一个默认值
				stateText.setVisibility(View.GONE);

				// 如果是在扫描中，那么显示一个提示"正在扫描"
				if (nameCardAdapterBean.mLocalState == 0) {
					// 正在扫描
					stateText.setText(R.string.text_scaning);
					stateText.setVisibility(View.VISIBLE);

					// 如果是扫描完毕的，则显示一个提示"点击后编辑"，不过如果有的是联系人的，则根本不显示
				} else if (nameCardAdapterBean.mLocalState == 1) {
					// 编辑资料
					if (nameCardAdapterBean.mIsContacts == 1) {
						// Since the label was hidden just above, a contact never shows it. A
						// non-contact shows the edit hint only when mCreateTime is positive, and
						// any other mLocalState keeps it hidden.
						stateText.setVisibility(View.GONE);
					} else if (nameCardAdapterBean.mCreateTime > 0) {
						stateText.setText(R.string.text_ocr_complete_click_on_edit);
						stateText.setVisibility(View.VISIBLE);
					}

				} else if (nameCardAdapterBean.mLocalState == -1) {
					// 扫描失败
					stateText.setText(R.string.text_scan_failure);
					stateText.setVisibility(View.VISIBLE);
				} else if (nameCardAdapterBean.mLocalState == -2) {
					// 正在扫描
					stateText.setText(R.string.text_scaning);
					// State -2 shows the same scanning text as state 0.
					stateText.setVisibility(View.VISIBLE);
				}

				// 显示是否是通讯录中的
				if (nameCardAdapterBean.mRelationshipUid <= 0 || !getUserInfo().isFriend(nameCardAdapterBean.mRelationshipUid)) {
					// The check for a positive mRelationshipUid comes first, so isFriend is only
					// called for a set id. Rows are reused, so both branches set the visibility.
					contactLayout.setVisibility(View.GONE);
				} else {
					contactLayout.setVisibility(View.VISIBLE);
					contactText.setText(R.string.text_has_been_added_to_my_friend);
				}

				break;
			case 2:
				// 设置分组索引
				splitText.setText(nameCardAdapterBean.mSplitText);
				break;
			default:
				break;
			}
		}
	}
}
