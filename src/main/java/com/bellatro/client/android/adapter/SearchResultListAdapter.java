/*
 * Binds timeline beans into item_sdr_user_list rows for supply/demand lists. A bean with no
 * dynamic info still gets a row: uid -1, an empty name, member level 0 and no badges. The body
 * text is built from the labelled texts of a supply/demand post, or else from the bean's text
 * info. Only the message button gets click tags and a listener.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineBaseBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineSupplyDemandAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;
import com.quadavik.R;

/**
 * 供求搜索结果/广场: each supply/demand post with its author. The message button goes to
 * sdrActionListener (or adapterActionListener) with the author's uid (tag_user_uid) and name
 * (tag_uname). type: 0 the plaza, 1 search results.
 */
public class SearchResultListAdapter extends AbstractBaseAdapter {

	public View.OnClickListener sdrActionListener;

	public View.OnClickListener adapterActionListener;

	public final int type;

	protected AvatarLoader avatarLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);

	public SearchResultListAdapter(Context context, ListView listView, int type) {
		super(context, listView);
		this.type = type;
	}

	public TimelineAdapterBean getTimelineBean(int position) {
		return (TimelineAdapterBean) getBean(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sdr_user_list, parent, false);
		}
		TimelineAdapterBean bean = getTimelineBean(position);
		TimelineBaseBean info = bean.getDynamicInfo();
		// A missing info still yields a row, and its message button then carries uid -1.
		long uid = info != null ? info.uid : -1;
		String name = info != null ? info.userName : "";
		ImageView avatar = (ImageView) convertView.findViewById(R.id.user_icon);
		avatarLoader.showAvatarDefault(avatar, uid, info != null ? info.avatar : "");
		TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
		nameText.setText(name);
		nameText.setTextColor(UserProfile.ProfileColors.getNameColor(info != null ? info.member : 0));
		convertView.findViewById(R.id.ic_vip).setVisibility(info != null && info.vAuth == 1 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.ic_member_vip).setVisibility(info != null && info.member > 0 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.text_company)).setText(info == null ? ""
				: StringUtils.isEmpty(info.job) ? info.company : info.company + " " + info.job);
		// Content stays empty when info is not a supply/demand bean and the bean has no text info.
		String content = "";
		if (info instanceof TimelineSupplyDemandAdapterBean) {
			TimelineSupplyDemandAdapterBean sdr = (TimelineSupplyDemandAdapterBean) info;
			// Each non-empty one of the user's supply, demand and recruit texts, on its own line with its label.
			String[] labels = {mContext.getString(R.string.text_supply), mContext.getString(R.string.text_demand),
					mContext.getString(sdr.recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit)};
			String[] texts = {sdr.supplyContent, sdr.demandContent, sdr.recruitContent};
			for (int i = 0; i < texts.length; i++) {
				// A newline goes only between entries, never before the first, and the label is
				// joined by a full-width colon. For example, supply "a", demand empty and recruit
				// "b" give label0：a, a newline, then label2：b.
				if (StringUtils.isNotEmpty(texts[i])) content += (content.isEmpty() ? "" : "\n") + labels[i] + "：" + texts[i];
			}
		} else if (bean.mTextInfo != null) {
			// The text info is shown through its toString.
			content = bean.mTextInfo.toString();
		}
		((TextView) convertView.findViewById(R.id.text_content)).setText(content);
		View action = convertView.findViewById(R.id.send_message);
		// Set on every bind so that a recycled row never keeps the previous author's uid or name.
		action.setTag(R.id.tag_user_uid, uid);
		action.setTag(R.id.tag_uname, name);
		// sdrActionListener wins whenever it is non-null; adapterActionListener is used only as
		// the fallback.
		action.setOnClickListener(sdrActionListener != null ? sdrActionListener : adapterActionListener);
		return convertView;
	}
}
