/*
 * Wraps one comment-or-praise notification, parsing its data object into a nested bean chosen by
 * notifyType. createList builds such wrappers from a JSON array. Empty entries, entries with no
 * nested bean, and comments filtered out by onlyNormal are all dropped. Later code can tell the
 * kind of notification by which nested bean is non-null.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 评论/赞通知: one entry of notifyArray[], {notifyType, data}: notifyType 1 carries a comment
 * (parsed as CommentAdapterBean), 2 a praise (PraiseAdapterBean).
 */
public class CPSAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 4350963938640437417L;

	public static final int NOTIFY_COMMENT = 1;
	public static final int NOTIFY_PRAISE = 2;

	public int mNotifyType;

	public CommentAdapterBean mCommentAdapterBean;

	public PraiseAdapterBean mPraiseAdapterBean;

	public CPSAdapterBean(Context context, JSONObject json) {
		super(context, json);
		mNotifyType = JSONUtils.getInt(json, "notifyType", 0);
		// A missing data key gives an empty object, so a comment or praise bean is still built,
		// holding only its own defaults.
		JSONObject data = JSONUtils.getJSONObject(json, "data", JSONUtils.EMPTY_JSONOBJECT);
		// Any notifyType other than 1 or 2 leaves both nested beans null, and createList relies on
		// that to drop the entry.
		if (mNotifyType == NOTIFY_COMMENT) {
			mCommentAdapterBean = new CommentAdapterBean(context, data);
		} else if (mNotifyType == NOTIFY_PRAISE) {
			mPraiseAdapterBean = new PraiseAdapterBean(context, data);
		}
	}

	/**
	 * Entries of unknown kind are skipped; with onlyNormal, so are comments of a kind the comment
	 * list does not show (meeting invitations and unknown types).
	 */
	public static Collection<? extends CPSAdapterBean> createList(Context context, JSONArray array, boolean onlyNormal) {
		ArrayList<CPSAdapterBean> list = new ArrayList<CPSAdapterBean>();
		// A null array returns an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (JSONUtils.isEmpty(json)) {
				continue;
			}
			CPSAdapterBean bean = new CPSAdapterBean(context, json);
			if (bean.mCommentAdapterBean != null) {
				int typeOf = bean.mCommentAdapterBean.typeOf;
				// This filter runs only for comments and only when onlyNormal is true. Four typeOf
				// values pass: comment reply, trend comment, group topic comment and sdr comment.
				// Praises are added without any check.
				if (onlyNormal && typeOf != CommentAdapterBean.TYPE_OF_COMMENT_REPLY
						&& typeOf != CommentAdapterBean.TYPE_OF_TREND_COMMENT
						&& typeOf != CommentAdapterBean.TYPE_OF_GROUP_TOPIC_COMMENT
						&& typeOf != CommentAdapterBean.TYPE_OF_SDR_COMMENT) {
					continue;
				}
				list.add(bean);
			} else if (bean.mPraiseAdapterBean != null) {
				list.add(bean);
			}
		}
		return list;
	}
}
