package com.bellatro.client.android.adapterbean.timeline;

import java.io.Serializable;

/**
 * 动态中的好友推荐卡片: up to six recommended people and the kind of recommendation.
 */
public class RecommendFriendsBean implements Serializable {

	private static final long serialVersionUID = -1843307551923380785L;

	public int recommendType;

	/** -1: no person in that slot. */
	public long uid0 = -1, uid1 = -1, uid2 = -1, uid3 = -1, uid4 = -1, uid5 = -1;

	public String name0, name1, name2, name3, name4, name5;

	public String avatar0, avatar1, avatar2, avatar3, avatar4, avatar5;

	public int member0, member1, member2, member3, member4, member5;

	public int vAuth0, vAuth1, vAuth2, vAuth3, vAuth4, vAuth5;

	public RecommendFriendsBean() {
	}
}
