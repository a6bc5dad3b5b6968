/*
 * Part of the backend server's stand-in (see StubServer): groups (create, join, apply, invite,
 * members), group topics and their comments, group events, and meetings (read from data.json;
 * favourites, check-ins and comments are stored).
 */
package com.quadavik.server;

import com.quadavik.server.StubServer.Fail;
import com.quadavik.server.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.quadavik.server.StubServer.a;
import static com.quadavik.server.StubServer.contains;
import static com.quadavik.server.StubServer.now;
import static com.quadavik.server.StubServer.o;
import static com.quadavik.server.StubServer.put;

final class Groups {

    static final String[] KINDS = {"", "area", "industry", "meeting", "official"};

    static List<JSONObject> joined(StubServer s, long uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.t("groupMembers").of(uid)) {
            JSONObject g = s.t("groups").get(m.optLong("groupId"));
            if (g != null) out.add(g);
        }
        return out;
    }

    static JSONObject member(StubServer s, long groupId, long uid) {
        return s.t("groupMembers").first(m -> m.optLong("groupId") == groupId && m.optLong("uid") == uid);
    }

    /** 1 owner, 2 member, 0 none. */
    static int role(StubServer s, long groupId, long uid) {
        JSONObject m = member(s, groupId, uid);
        return m == null ? 0 : m.optInt("role");
    }

    static void join(StubServer s, long groupId, long uid, int role) {
        if (member(s, groupId, uid) == null) s.t("groupMembers").add(o("groupId", groupId, "uid", uid, "role", role));
    }

    static int count(StubServer s, long groupId) {
        return s.t("groupMembers").where(m -> m.optLong("groupId") == groupId).size();
    }

    static JSONObject brief(StubServer s, JSONObject g) {
        JSONObject v = StubServer.copy(g);
        long id = g.optLong("id");
        JSONObject owner = s.card(g.optLong("uid"));
        StubServer.merge(v, o("groupId", id, "memberCount", count(s, id), "recommend", 0, "state", 1,
                "groupName", g.optString("name"), "groupDesc", g.optString("intro"), "desc", g.optString("intro"),
                "owner", g.optLong("uid"), "ownerUid", g.optLong("uid"), "ownerName", owner.optString("chineseName")));
        return v;
    }

    static JSONObject group(StubServer s, Req r) {
        JSONObject g = s.t("groups").get(r.l("groupId", "mGroupId", "id"));
        if (g == null) throw new Fail("群不存在", o("messageCode", 1090001));
        return g;
    }

    static JSONObject owned(StubServer s, Req r) {
        JSONObject g = group(s, r);
        if (g.optLong("uid") != r.uid()) throw new Fail("只有群主可以操作", o("messageCode", 1090002));
        return g;
    }

    static JSONArray members(StubServer s, long groupId, Req r) {
        List<Long> ids = new ArrayList<>();
        List<JSONObject> list = s.t("groupMembers").where(m -> m.optLong("groupId") == groupId);
        java.util.Collections.reverse(list);
        for (JSONObject m : list) ids.add(m.optLong("uid"));
        List<JSONObject> cards = People.cardsFor(s, r, ids);
        for (JSONObject c : cards) put(c, "role", role(s, groupId, c.optLong("uid")));
        return StubServer.pageA(cards, r, 20);
    }

    static JSONObject meeting(StubServer s, long id, long viewer) {
        JSONArray all = s.data.optJSONArray("meetings");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject m = all.optJSONObject(i);
            if (m.optLong("id") == id) return meetingView(s, m, viewer);
        }
        throw new Fail("会议不存在", o("back", -1));
    }

    static JSONObject meetingView(StubServer s, JSONObject m, long viewer) {
        JSONObject v = StubServer.copy(m);
        long id = m.optLong("id");
        List<JSONObject> checkins = s.t("checkins").where(c -> c.optLong("meetingId") == id);
        JSONArray users = new JSONArray();
        for (JSONObject c : checkins) {
            JSONObject u = s.card(c.optLong("uid"));
            users.put(o("uid", u.optLong("uid"), "avatar", u.optString("avatar")));
        }
        put(v, "checkinCount", checkins.size());
        put(v, "checkinList", checkins.size());
        put(v, "checkinUserInfoList", users);
        put(v, "isFavorite", s.t("meetingFavorites").first(f -> f.optLong("meetingId") == id && f.optLong("uid") == viewer) != null ? 1 : 0);
        return v;
    }

    static List<JSONObject> meetings(StubServer s, Req r, java.util.function.Predicate<JSONObject> test) {
        long viewer = r.viewer();
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.data.optJSONArray("meetings");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (test.test(all.optJSONObject(i))) out.add(meetingView(s, all.optJSONObject(i), viewer));
        }
        return out;
    }

    /** The pending applications to the groups the owner made, as cards with the group and the time (under timeKey); listed, they are seen. */
    static List<JSONObject> applies(StubServer s, long owner, String timeKey) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject x : s.t("groupApplies").where(x -> x.optInt("state") == 0)) {
            JSONObject g = s.t("groups").get(x.optLong("groupId"));
            if (g != null && g.optLong("uid") == owner) {
                put(x, "seen", true);
                list.add(StubServer.merge(s.card(x.optLong("uid")), o("groupId", g.optLong("id"), "groupName", g.optString("name"),
                        timeKey, x.optLong("createTime"))));
            }
        }
        return list;
    }

    static void register(StubServer s) {
        // the operator's groups (owner uid 0) of data.json
        JSONArray seeded = s.data.optJSONArray("groups");
        for (int i = 0; seeded != null && i < seeded.length(); i++) s.t("groups").add(StubServer.copy(seeded.optJSONObject(i)));
        s.on("getGroupTypes", r -> o("groupTypes", s.data.optJSONArray("groupTypes")));
        s.on("createGroup", r -> {
            long uid = r.uid();
            // only VIP members create groups (the create screen answers 1090002 with its VIP dialog)
            if (r.me().optInt("member") == 0) return o("messageCode", 1090002);
            String name = r.str("groupName", "name").trim();
            if (name.isEmpty()) throw new Fail("请填写群名称", o("messageCode", 1090003));
            JSONObject g = s.t("groups").add(o("uid", uid, "name", name, "intro", r.str("groupIntro", "intro"),
                    "type", r.i("groupTypeId", "type")));
            join(s, g.optLong("id"), uid, 1);
            return o("messageCode", 2, "groupId", g.optLong("id"));
        });
        s.on("updateGroupInfo", r -> {
            JSONObject g = owned(s, r);
            if (r.s("groupName", "mGroupName", "name") != null) put(g, "name", r.str("groupName", "mGroupName", "name"));
            if (r.s("groupDesc", "intro") != null) put(g, "intro", r.str("groupDesc", "intro"));
            return StubServer.merge(o("messageCode", 2), brief(s, g));
        });
        s.on("getGroupInfo,requestGroupDetail", r -> {
            JSONObject g = group(s, r);
            JSONObject me = r.user();
            int role = me == null ? 0 : role(s, g.optLong("id"), me.optLong("uid"));
            JSONObject info = brief(s, g);
            // the caller's relation to the group (ImGroupBean: 0 not joined, 1 applied, 3 joined)
            boolean applied = me != null && s.t("groupApplies").first(x -> x.optLong("groupId") == g.optLong("id")
                    && x.optLong("uid") == me.optLong("uid") && x.optInt("state") == 0) != null;
            put(info, "relationType", role > 0 ? 3 : applied ? 1 : 0);
            // the group's latest event (GroupMainActivity shows it in the room)
            List<JSONObject> events = s.t("events").where(e -> e.optLong("groupId") == g.optLong("id"));
            return StubServer.merge(o("messageCode", 2, "groupInfo", info, "groupRole", role, "role", role,
                    "eventInfo", events.isEmpty() ? new JSONObject() : events.get(0)), info);
        });
        s.on("getHotGroups", r -> {
            long uid = r.uid();
            List<JSONObject> mine = new ArrayList<>(), others = new ArrayList<>();
            for (JSONObject g : s.t("groups").where(g -> true)) {
                (role(s, g.optLong("id"), uid) > 0 ? mine : others).add(brief(s, g));
            }
            return o("myGroupList", r.page() == 1 ? a(mine) : new JSONArray(), "recommendedList", StubServer.pageA(others, r, 20));
        });
        s.on("loadJoinedGroups,requestGroupIndex", r -> {
            long uid = r.uid();
            JSONObject out = o("joined", new JSONArray(), "area", new JSONArray(), "industry", new JSONArray(),
                    "meeting", new JSONArray(), "official", new JSONArray());
            for (JSONObject g : joined(s, uid)) out.optJSONArray("joined").put(brief(s, g));
            for (JSONObject g : s.t("groups").where(g -> role(s, g.optLong("id"), uid) == 0)) {
                int type = g.optInt("type");
                if (type > 0 && type < KINDS.length) out.optJSONArray(KINDS[type]).put(brief(s, g));
            }
            return out;
        });
        s.on("applyToGroup,applyJoinGroup", r -> {
            long uid = r.uid();
            JSONObject g = group(s, r);
            long id = g.optLong("id");
            if (role(s, id, uid) > 0) return o("messageCode", 1090008);
            s.t("groupApplies").removeWhere(x -> x.optLong("groupId") == id && x.optLong("uid") == uid);
            s.t("groupApplies").add(o("groupId", id, "uid", uid, "inviter", r.l("inviteUserId"), "state", 0));
            Posts.notice(s, g.optLong("uid"), 10, uid, "申请加入群 " + g.optString("name"), o("groupId", id, "owner", g.optLong("uid")));
            return o("messageCode", 2);
        });
        s.on("getGroupApplyUsers", r -> {
            List<JSONObject> list = applies(s, r.uid(), "applyTime");
            return o("userArray", StubServer.pageA(list, r, 20), "data", StubServer.pageA(list, r, 20));
        });
        s.on("agreeGroupApply", r -> {
            JSONObject g = owned(s, r);
            long who = r.l("uid");
            JSONObject x = s.t("groupApplies").first(y -> y.optLong("groupId") == g.optLong("id") && y.optLong("uid") == who && y.optInt("state") == 0);
            if (x == null) return o("messageCode", 1090004);
            put(x, "state", 1);
            join(s, g.optLong("id"), who, 2);
            return o("messageCode", 2);
        });
        s.on("refuseGroupApply", r -> {
            JSONObject g = owned(s, r);
            JSONArray uids = r.arr("data", "uids");
            for (int i = 0; i < uids.length(); i++) {
                long who = uids.optLong(i);
                for (JSONObject x : s.t("groupApplies").where(y -> y.optLong("groupId") == g.optLong("id") && y.optLong("uid") == who)) {
                    put(x, "state", 2);
                }
            }
            return o("messageCode", 2);
        });
        s.on("resetGroupApplyNotice", r -> {
            long uid = r.uid();
            for (JSONObject n : s.t("notices").where(n -> n.optLong("uid") == uid && n.optInt("type") == 10)) put(n, "unRead", 0);
            return o("back", 0);
        });
        s.on("inviteFriendsToGroup", r -> {
            long uid = r.uid();
            JSONObject g = group(s, r);
            if (role(s, g.optLong("id"), uid) == 0) return o("messageCode", 1090002);
            JSONArray ids = r.arr("userIds");
            for (int i = 0; i < ids.length(); i++) {
                Posts.notice(s, ids.optLong(i), 11, uid, "邀请你加入群 " + g.optString("name"),
                        o("groupId", g.optLong("id"), "owner", uid));
            }
            return o("messageCode", 2);
        });
        s.on("inviteContactToGroup,inviteMobileToGroup", r -> {
            JSONObject g = group(s, r);
            s.t("invites").add(o("uid", r.uid(), "mobile", r.str("mMobile", "mobile"), "groupId", g.optLong("id")));
            return o("messageCode", 2);
        });
        s.on("acceptGroupInvite", r -> {
            long uid = r.uid();
            JSONObject g = group(s, r);
            if (role(s, g.optLong("id"), uid) > 0) return o("messageCode", 1090008);
            boolean invited = s.t("notices").first(n -> n.optLong("uid") == uid && n.optInt("type") == 11
                    && n.optLong("groupId") == g.optLong("id")) != null;
            if (!invited) return o("messageCode", 1090005);
            join(s, g.optLong("id"), uid, 2);
            return o("messageCode", 2);
        });
        s.on("quitGroup", r -> {
            long uid = r.uid();
            JSONObject g = group(s, r);
            long id = g.optLong("id");
            if (g.optLong("uid") == uid) {
                s.t("groups").remove(id);
                s.t("groupMembers").removeWhere(m -> m.optLong("groupId") == id);
            } else {
                s.t("groupMembers").removeWhere(m -> m.optLong("groupId") == id && m.optLong("uid") == uid);
            }
            return o("messageCode", 2);
        });
        s.on("removeMembers,removeGroupMembers", r -> {
            JSONObject g = owned(s, r);
            JSONArray ids = r.arr("memberIds", "uids");
            for (int i = 0; i < ids.length(); i++) {
                long who = ids.optLong(i);
                if (who != g.optLong("uid")) s.t("groupMembers").removeWhere(m -> m.optLong("groupId") == g.optLong("id") && m.optLong("uid") == who);
            }
            return o("messageCode", 2);
        });
        s.on("getGroupMembers", r -> {
            JSONObject g = group(s, r);
            JSONArray list = members(s, g.optLong("id"), r);
            return o("members", list, "userArray", list, "data", list);
        });
        s.on("getGroupInviteUrl,getGroupQRCode", r -> {
            JSONObject g = group(s, r);
            return o("data", "http://api.example/group/" + g.optLong("id") + "?inviter=" + r.uid());
        });
        s.on("getGroupApplyList", r -> {
            List<JSONObject> list = applies(s, r.uid(), "time");
            return o("applyList", StubServer.pageA(list, r, 20));
        });
        // ---- topics
        s.on("getGroupTopics", r -> {
            JSONObject g = group(s, r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : s.t("groupTopics").where(t -> t.optLong("groupId") == g.optLong("id"))) {
                JSONObject v = StubServer.merge(s.card(t.optLong("uid")), t);
                put(v, "praiseCount", s.t("praises").where(x -> x.optLong("targetId") == t.optLong("id") && x.optInt("type") == 15).size());
                put(v, "replyCount", Posts.comments(s, t.optLong("id"), "topic").size());
                list.add(v);
            }
            return o("messageCode", 2, "topicArray", StubServer.pageA(list, r, 20));
        });
        s.on("publishGroupTopic", r -> {
            long uid = r.uid();
            JSONObject g = group(s, r);
            if (role(s, g.optLong("id"), uid) == 0) return o("messageCode", 1090002);
            JSONObject t = s.t("groupTopics").add(o("groupId", g.optLong("id"), "uid", uid, "keywords", r.str("keywords", "content"),
                    "contactMobile", r.str("contactMobile"), "contactEmail", r.str("contactEmail")));
            return o("messageCode", 2, "topicId", t.optLong("id"));
        });
        s.on("deleteGroupTopic", r -> {
            long uid = r.uid();
            JSONObject t = s.t("groupTopics").need(r.l("id", "topicId"));
            JSONObject g = s.t("groups").get(t.optLong("groupId"));
            if (t.optLong("uid") != uid && (g == null || g.optLong("uid") != uid)) return o("messageCode", 1090002);
            s.t("groupTopics").remove(t.optLong("id"));
            return o("messageCode", 2);
        });
        s.on("praiseGroupTopic", r -> Posts.praise(s, r, r.l("topicId"), 15, "topic"));
        s.on("sendGroupTopicComment", r -> {
            JSONObject t = s.t("groupTopics").need(r.l("topicId"));
            JSONObject c = Posts.comment(s, r, t.optLong("id"), "topic", 0, t.optLong("uid"));
            return o("messageCode", 2, "commentId", c.optLong("id"));
        });
        s.on("replyGroupTopicComment", r -> {
            JSONObject parent = s.t("comments").need(r.l("commentId"));
            JSONObject c = Posts.comment(s, r, parent.optLong("typeId"), "topic", parent.optLong("id"), r.l("targetUid", "touid"));
            put(c, "quoteText", r.str("quoteText"));
            return o("back", 0, "commentId", c.optLong("id"));
        });
        s.on("deleteGroupTopicComment", r -> {
            long uid = r.uid();
            int n = s.t("comments").removeWhere(c -> c.optLong("id") == r.l("id", "commentId") && c.optLong("uid") == uid);
            return o("messageCode", n > 0 ? 2 : 0);
        });
        s.on("getGroupTopicComments", r -> {
            JSONObject t = s.t("groupTopics").need(r.l("topicId"));
            JSONObject info = StubServer.merge(s.card(t.optLong("uid")), t);
            put(info, "praiseCount", s.t("praises").where(x -> x.optLong("targetId") == t.optLong("id") && x.optInt("type") == 15).size());
            JSONObject me = r.user();
            return o("messageCode", 2, "topicInfo", info, "groupRole", me == null ? 0 : role(s, t.optLong("groupId"), me.optLong("uid")),
                    "CommentArray", StubServer.pageA(Posts.comments(s, t.optLong("id"), "topic"), r, 20));
        });
        s.on("publishGroupMessage", r -> {
            long uid = r.uid();
            JSONObject g = group(s, r);
            if (role(s, g.optLong("id"), uid) == 0) return o("messageCode", 1090002);
            s.t("groupTopics").add(o("groupId", g.optLong("id"), "uid", uid, "keywords", r.str("shareToRMT", "content")));
            return o("messageCode", 2);
        });
        // ---- events
        s.on("createGroupEvent", r -> {
            long uid = r.uid();
            JSONObject e = r.obj("eventJson", "event");
            long groupId = e.optLong("groupId");
            if (s.t("groups").get(groupId) == null || role(s, groupId, uid) == 0) return o("messageCode", 1090002);
            put(e, "uid", uid);
            s.t("events").add(e);
            s.t("eventMembers").add(o("eventId", e.optLong("id"), "uid", uid, "role", 1));
            return o("messageCode", 2, "eventId", e.optLong("id"));
        });
        s.on("updateGroupEvent", r -> {
            JSONObject src = r.obj("eventJson", "event");
            JSONObject e = s.t("events").need(src.optLong("id"));
            if (e.optLong("uid") != r.uid()) return o("messageCode", 1090002);
            src.remove("uid");
            StubServer.merge(e, src);
            return o("messageCode", 2);
        });
        s.on("deleteGroupEvent", r -> {
            JSONObject e = s.t("events").need(r.l("id", "eventId"));
            if (e.optLong("uid") != r.uid()) return o("messageCode", 1090002);
            s.t("events").remove(e.optLong("id"));
            s.t("eventMembers").removeWhere(m -> m.optLong("eventId") == e.optLong("id"));
            return o("messageCode", 2);
        });
        s.on("joinGroupEvent", r -> {
            long uid = r.uid();
            JSONObject e = s.t("events").need(r.l("id", "eventId"));
            if (s.t("eventMembers").first(m -> m.optLong("eventId") == e.optLong("id") && m.optLong("uid") == uid) == null) {
                s.t("eventMembers").add(o("eventId", e.optLong("id"), "uid", uid, "role", 2));
            }
            return o("messageCode", 2);
        });
        s.on("getGroupEventDetail", r -> {
            JSONObject e = s.t("events").need(r.l("eventId", "id"));
            JSONObject me = r.user();
            JSONObject m = me == null ? null : s.t("eventMembers").first(x -> x.optLong("eventId") == e.optLong("id") && x.optLong("uid") == me.optLong("uid"));
            JSONObject profile = StubServer.copy(e);
            put(profile, "memberCount", s.t("eventMembers").where(x -> x.optLong("eventId") == e.optLong("id")).size());
            return o("messageCode", 2, "profile", profile, "eventRole", m == null ? 0 : m.optInt("role"));
        });
        s.on("getGroupEventMembers", r -> {
            long id = r.l("groupEventId", "eventId");
            List<Long> ids = new ArrayList<>();
            for (JSONObject m : s.t("eventMembers").where(m -> m.optLong("eventId") == id)) ids.add(m.optLong("uid"));
            return o("messageCode", 2, "members", StubServer.pageA(People.cardsFor(s, r, ids), r, 20));
        });
        // ---- meetings
        s.on("getFilterMeetingList", r -> {
            // dateType 0: not yet ended, 1: ended (by EndDateTime)
            String today = new java.text.SimpleDateFormat("yyyyMMdd-HHmmss").format(new java.util.Date());
            int dateType = r.i("dateType"), city = r.i("cityId"), industry = r.i("industryId");
            return o("MeetingArray", StubServer.pageA(meetings(s, r, m -> (m.optString("EndDateTime").compareTo(today) < 0) == (dateType == 1)
                    && (industry <= 0 || m.optInt("industryId") == industry) && (city <= 0 || m.optInt("cityId") == city)), r, 20));
        });
        s.on("getHotMeetings", r -> {
            List<JSONObject> list = meetings(s, r, m -> true);
            list.sort((x, y) -> y.optInt("checkinCount") - x.optInt("checkinCount"));
            return o("MeetingArray", StubServer.pageA(list, r, 20));
        });
        s.on("getMeetingList", r -> {
            // meetingType as the lists send it: 0 recent (not yet ended), 1 past (ended), 2 all
            int industry = r.i("meetingIndustryId", "industryId"), type = r.i("getMeetingType", "meetingType");
            String today = new java.text.SimpleDateFormat("yyyyMMdd-HHmmss").format(new java.util.Date());
            return o("MeetingArray", StubServer.pageA(meetings(s, r, m -> (industry <= 0 || m.optInt("industryId") == industry)
                    && (type == 2 || (m.optString("EndDateTime").compareTo(today) < 0) == (type == 1))), r, 20));
        });
        s.on("searchMeetings", r -> o("MeetingArray", StubServer.pageA(meetings(s, r,
                m -> contains(m, r.str("keyword"), "meetingName", "meetingPlace", "Story")), r, 20)));
        s.on("getMeetingDetail", r -> {
            JSONObject m = meeting(s, r.l("meetingId", "id"), r.viewer());
            List<JSONObject> comments = Posts.comments(s, m.optLong("id"), "meeting");
            return o("MeetingInfo", m, "CommentArray", a(comments.subList(0, Math.min(10, comments.size()))), "CommentCount", comments.size());
        });
        s.on("addMeetingFavorite", r -> {
            long uid = r.uid(), id = meeting(s, r.l("meetingId"), uid).optLong("id");
            if (s.t("meetingFavorites").first(f -> f.optLong("meetingId") == id && f.optLong("uid") == uid) != null) return o("back", -1);
            s.t("meetingFavorites").add(o("meetingId", id, "uid", uid));
            return o("back", 0);
        });
        s.on("removeMeetingFavorite", r -> {
            long uid = r.uid(), id = r.l("meetingId");
            return o("back", s.t("meetingFavorites").removeWhere(f -> f.optLong("meetingId") == id && f.optLong("uid") == uid) > 0 ? 1 : 0);
        });
        s.on("getMyFavoriteMeetingList", r -> {
            long uid = r.uid();
            return o("myFavoriteList", StubServer.pageA(meetings(s, r, m -> s.t("meetingFavorites").first(f -> f.optLong("uid") == uid
                    && f.optLong("meetingId") == m.optLong("id")) != null), r, 20));
        });
        s.on("getMoreTrendMeetingList", r -> {
            long uid = r.l("userId", "uid");
            List<JSONObject> list = meetings(s, r, m -> s.t("meetingFavorites").first(f -> f.optLong("uid") == uid
                    && f.optLong("meetingId") == m.optLong("id")) != null);
            return o("damicFavoriteList", StubServer.pageA(list, r, 20), "otherFavoriteList", new JSONArray());
        });
        s.on("meetingCheckin,checkinMeeting", r -> {
            long uid = r.uid(), id = meeting(s, r.l("meetingId"), uid).optLong("id");
            if (s.t("checkins").first(c -> c.optLong("meetingId") == id && c.optLong("uid") == uid) != null) return o("back", 1);
            s.t("checkins").add(o("meetingId", id, "uid", uid, "checkinTime", now()));
            return o("back", 0);
        });
        s.on("getMeetingCheckinUserList", r -> {
            long id = r.l("meetingId");
            List<Long> ids = new ArrayList<>();
            for (JSONObject c : s.t("checkins").where(c -> c.optLong("meetingId") == id)) ids.add(c.optLong("uid"));
            return o("CheckinArray", StubServer.pageA(People.cardsFor(s, r, ids), r, 20));
        });
    }
}
