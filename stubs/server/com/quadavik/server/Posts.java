/*
 * Part of the backend server's stand-in (see StubServer): the timeline (daily posts, supply /
 * demand / recruit posts, spreads), comments, replies, praise, notifications, private messages
 * and system notices.
 */
package com.quadavik.server;

import com.quadavik.server.StubServer.Fail;
import com.quadavik.server.StubServer.Req;
import com.quadavik.server.StubServer.Root;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.quadavik.server.StubServer.a;
import static com.quadavik.server.StubServer.contains;
import static com.quadavik.server.StubServer.now;
import static com.quadavik.server.StubServer.o;
import static com.quadavik.server.StubServer.put;

final class Posts {

    /** Timeline op codes (TimelineAdapterBean): 7 supply/demand, 8 daily post, 25 spread. */
    static final int OP_SDR = 7, OP_DAILY = 8, OP_SPREAD = 25;

    /** Stores a notice for a user (system notices and comment/praise/spread notifications). */
    static void notice(StubServer s, long to, int type, long from, String text, JSONObject extra) {
        if (to == from || s.user(to) == null) return;
        JSONObject n = StubServer.merge(o("uid", to, "type", type, "fromUid", from, "content", text, "sendTime", now(), "unRead", 1), extra);
        s.t("notices").add(n);
    }

    /** A notice as the lists read it: the sender's fields, then the notice's own (id, type, content, sendTime ...). */
    static JSONObject noticeView(StubServer s, JSONObject n) {
        JSONObject v = s.card(n.optLong("fromUid"));
        for (java.util.Iterator<String> it = n.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("uid")) put(v, k, n.opt(k));
        }
        put(v, "sFrom", n.optLong("fromUid"));
        return v;
    }

    /**
     * A comment/praise/spread notice as CPSAdapterBean reads it: notifyType 1 with the comment as data
     * (typeOf 0 reply, 1 meeting, 2 trend, 3 topic, 4 supply/demand), 2 with the praiser and the
     * praised post (type 0, id) as data, 3 for a spread.
     */
    static JSONObject notifyView(StubServer s, JSONObject n) {
        String kind = n.optString("kind");
        JSONObject c = kind.equals("comment") ? s.t("comments").get(n.optLong("commentId")) : null;
        if (c != null) {
            JSONObject data = commentView(s, c);
            put(data, "typeOf", c.optLong("commentId") > 0 ? 0
                    : java.util.Arrays.asList("meeting", "cast", "topic", "sdr").indexOf(c.optString("typeOf")) + 1);
            return o("notifyType", 1, "data", data);
        }
        JSONObject data = StubServer.merge(s.card(n.optLong("fromUid")), o("id", n.optLong("typeId"), "type", 0,
                "castId", n.optLong("typeId"), "content", n.optString("content"), "createTime", n.optLong("sendTime")));
        return o("notifyType", kind.equals("praise") ? 2 : 3, "data", data);
    }

    /** A new timeline post of the user. */
    static JSONObject post(StubServer s, long uid, int opCode, JSONArray events) {
        JSONObject p = s.t("posts").add(o("uid", uid, "opCode", opCode, "events", events, "modifyTime", now()));
        put(p, "newsId", p.optLong("id"));
        return p;
    }

    /** A post as the timeline reads it: author fields, counts, praisers, last comments. */
    static JSONObject view(StubServer s, JSONObject p) {
        JSONObject v = StubServer.copy(p);
        JSONObject u = s.card(p.optLong("uid"));
        for (String k : new String[] {"UID", "UName", "avatar", "vAuth", "member", "company", "job", "city", "personIUCode",
                "birthMonth", "birthDay", "markCode"}) {
            if (!v.has(k)) put(v, k, u.opt(k));
        }
        long id = p.optLong("id");
        List<JSONObject> praises = s.t("praises").where(x -> x.optLong("targetId") == id);
        JSONArray praisers = new JSONArray();
        JSONArray uids = new JSONArray();
        for (JSONObject x : praises) {
            JSONObject c = s.card(x.optLong("uid"));
            praisers.put(o("uid", c.optLong("uid"), "avatar", c.optString("avatar"), "chineseName", c.optString("chineseName")));
            uids.put(c.optLong("uid"));
        }
        List<JSONObject> spreads = s.t("posts").where(x -> x.optInt("opCode") == OP_SPREAD && x.optLong("sourceId") == id);
        JSONArray spreaders = new JSONArray();
        for (JSONObject x : spreads) {
            JSONObject c = s.card(x.optLong("uid"));
            spreaders.put(o("uid", c.optLong("uid"), "avatar", c.optString("avatar"), "chineseName", c.optString("chineseName")));
        }
        List<JSONObject> comments = flatComments(s, id, "cast");
        put(v, "praiseCount", praises.size());
        put(v, "praiseUserInfo", praisers);
        put(v, "praiseUids", uids);
        put(v, "spreadCount", spreads.size());
        put(v, "spreadUserInfo", spreaders);
        put(v, "commentCount", comments.size());
        put(v, "commentArray", a(comments.subList(0, Math.min(3, comments.size()))));
        return v;
    }

    static JSONArray views(StubServer s, List<JSONObject> posts) {
        JSONArray out = new JSONArray();
        for (JSONObject p : posts) out.put(view(s, p));
        return out;
    }

    /** Comments on a target of a kind ("cast" post, "sdr", "meeting", "product"), newest first. */
    static List<JSONObject> comments(StubServer s, long targetId, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.t("comments").where(c -> c.optLong("typeId") == targetId && c.optString("typeOf").equals(kind)
                && c.optLong("commentId") == 0)) {
            out.add(commentView(s, c));
        }
        return out;
    }

    /**
     * Comments on a post as the timeline reads them (CommentObject): one list, newest first, replies
     * beside the comments with rUid/rName, and commentId = the comment that a reply to it answers.
     */
    static List<JSONObject> flatComments(StubServer s, long targetId, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.t("comments").where(c -> c.optLong("typeId") == targetId && c.optString("typeOf").equals(kind))) {
            JSONObject v = commentView(s, c);
            put(v, "commentId", c.optLong("commentId") > 0 ? c.optLong("commentId") : c.optLong("id"));
            out.add(v);
        }
        return out;
    }

    static JSONObject commentView(StubServer s, JSONObject c) {
        JSONObject v = StubServer.copy(c);
        JSONObject u = s.card(c.optLong("uid"));
        put(v, "UID", c.optLong("uid"));
        put(v, "UName", u.optString("chineseName"));
        put(v, "name", u.optString("chineseName"));
        put(v, "avatar", u.optString("avatar"));
        put(v, "vAuth", u.optInt("vAuth"));
        put(v, "member", u.optInt("member"));
        if (c.optLong("rUid") > 0) put(v, "rName", s.card(c.optLong("rUid")).optString("chineseName"));
        long id = c.optLong("id");
        JSONArray replies = new JSONArray();
        List<JSONObject> list = s.t("comments").where(x -> x.optLong("commentId") == id);
        java.util.Collections.reverse(list);
        for (JSONObject x : list) replies.put(commentView(s, x));
        put(v, "reply", replies);
        put(v, "hasReply", replies.length() > 0 ? 1 : 0);
        return v;
    }

    /** The uid owning a commented/praised target of a kind. */
    static long ownerOf(StubServer s, long targetId, String kind) {
        if (kind.equals("sdr")) return targetId;
        JSONObject t = kind.equals("meeting") ? null : kind.equals("topic") ? s.t("groupTopics").get(targetId) : s.t("posts").get(targetId);
        return t == null ? 0 : t.optLong("uid");
    }

    static JSONObject comment(StubServer s, Req r, long targetId, String kind, long commentId, long rUid) {
        long uid = r.uid();
        String content = r.str("inputKey", "text", "content");
        if (content.trim().isEmpty()) throw new Fail("评论内容不能为空", o("resultId", -1, "replyId", -1));
        JSONObject c = s.t("comments").add(o("uid", uid, "typeId", targetId, "typeOf", kind, "content", content,
                "commentId", commentId, "rUid", rUid, "eventDesc", r.s("inputKey") != null ? r.str("content") : ""));
        long owner = commentId > 0 ? rUid : ownerOf(s, targetId, kind);
        notice(s, owner, 3, uid, content, o("kind", "comment", "typeId", targetId, "typeOf", kind, "commentId", c.optLong("id")));
        JSONObject p = kind.equals("cast") ? s.t("posts").get(targetId) : null;
        if (p != null) put(p, "modifyTime", now());
        return c;
    }

    static JSONObject praise(StubServer s, Req r, long targetId, int type, String kind) {
        long uid = r.uid();
        if (s.t("praises").first(x -> x.optLong("uid") == uid && x.optLong("targetId") == targetId && x.optInt("type") == type) != null) {
            return o("ret", -1, "back", -1);
        }
        s.t("praises").add(o("uid", uid, "targetId", targetId, "type", type, "content", r.str("content")));
        notice(s, ownerOf(s, targetId, kind), 4, uid, r.str("content"), o("kind", "praise", "typeId", targetId));
        return o("ret", 1, "back", 0);
    }

    /** A private-message topic between two users (created on first use). */
    static JSONObject topic(StubServer s, long a, long b, int topicId) {
        JSONObject t = topicId > 0 ? s.t("topics").get(topicId) : null;
        if (t != null && (t.optLong("UID") == a || t.optLong("UID2") == a)) return t;
        t = s.t("topics").first(x -> x.optLong("UID") == a && x.optLong("UID2") == b || x.optLong("UID") == b && x.optLong("UID2") == a);
        if (t == null) t = s.t("topics").add(o("UID", a, "UID2", b, "modifyTime", now()));
        return t;
    }

    /** A topic as the message list reads it, for the viewing user (peer's name, last message, unread count). */
    static JSONObject topicView(StubServer s, JSONObject t, long viewer) {
        long id = t.optLong("id");
        long peer = t.optLong("UID") == viewer ? t.optLong("UID2") : t.optLong("UID");
        JSONObject u1 = s.card(t.optLong("UID")), u2 = s.card(t.optLong("UID2")), p = s.card(peer);
        List<JSONObject> msgs = s.t("messages").where(m -> m.optLong("parentId") == id && !m.optBoolean("deleted" + viewer));
        JSONObject last = msgs.isEmpty() ? new JSONObject() : msgs.get(0);
        int unread = 0;
        for (JSONObject m : msgs) if (m.optLong("to") == viewer && m.optInt("unRead") == 1) unread++;
        return o("id", id, "UID", t.optLong("UID"), "UID2", t.optLong("UID2"), "UName", p.optString("chineseName"),
                "uName", u1.optString("chineseName"), "UName2", u2.optString("chineseName"), "avatar", p.optString("avatar"),
                "avatar2", u2.optString("avatar"), "member", p.optInt("member"), "member2", u2.optInt("member"),
                "vAuth", p.optInt("vAuth"), "vAuth2", u2.optInt("vAuth"), "content", last.optString("content"),
                "sendTime", last.optLong("sendTime", t.optLong("createTime")), "sendUid", last.optLong("uid"),
                "count", msgs.size(), "unRead", unread, "typeOf", 0, "localState", 1);
    }

    static JSONObject messageView(StubServer s, JSONObject m, long viewer) {
        JSONObject v = StubServer.copy(m);
        JSONObject u = s.card(m.optLong("uid"));
        put(v, "avatar", u.optString("avatar"));
        put(v, "sFrom", m.optLong("uid") == viewer ? 0 : 1);
        put(v, "localState", 1);
        return v;
    }

    static JSONObject send(StubServer s, Req r, long to, String content, String voiceUrl, int seconds) {
        long uid = r.uid();
        if (s.user(to) == null) throw new Fail("用户不存在", o("back", -1));
        if (People.blocked(s, to, uid)) return o("back", 2, "notice", 0, "replyId", -1, "topicId", -1);
        JSONObject t = topic(s, uid, to, r.i("topicId"));
        JSONObject m = s.t("messages").add(o("uid", uid, "to", to, "parentId", t.optLong("id"), "content", content,
                "voiceUrl", voiceUrl, "voiceLength", seconds, "sendTime", now(), "unRead", 1,
                "typeContent", o("type", r.b("fromReceiveBid") ? 1 : 0, "purchaseId", r.i("purchaseId"), "bidId", r.i("bidId"))));
        put(t, "modifyTime", now());
        return o("back", 1, "notice", 0, "replyId", m.optLong("id"), "topicId", t.optLong("id"));
    }

    static int sdrType(Req r) {
        String t = r.str("infoType", "type", "sdrMethod").toUpperCase();
        return t.contains("DEMAND") || t.equals("1") ? 1 : t.contains("RECRUIT") || t.equals("2") ? 2 : 0;
    }

    /** Supply/demand/recruit posts as SDRList items (post + author fields). */
    static JSONArray sdrList(StubServer s, List<JSONObject> posts) {
        JSONArray out = new JSONArray();
        for (JSONObject p : posts) {
            JSONObject v = s.card(p.optLong("uid"));
            StubServer.merge(v, view(s, p));
            put(v, "state", 1);
            out.put(v);
        }
        return out;
    }

    /** Supply/demand/recruit posts (newest first) of the event type (0/1/2; -1 = any). */
    static List<JSONObject> sdrPosts(StubServer s, Req r, String keyword, int type, String city, String industry) {
        return s.t("posts").where(p -> {
            if (p.optInt("opCode") != OP_SDR) return false;
            if (type >= 0 && !p.optJSONArray("events").toString().contains("\"type\":" + type)) return false;
            JSONObject u = s.card(p.optLong("uid"));
            return (keyword == null || keyword.isEmpty() || p.optJSONArray("events").toString().contains(keyword)
                    || contains(u, keyword, "chineseName", "company"))
                    && People.inCity(u, city) && People.inIndustry(u, industry);
        });
    }

    static void register(StubServer s) {
        s.on("publishDailyDynamic", r -> {
            JSONObject me = r.me();
            String url = r.body.length > 0 ? s.store(r.body) : "";
            JSONObject p = post(s, me.optLong("uid"), OP_DAILY, new JSONArray().put(o("info", r.str("content"))));
            put(p, "imgs", url.isEmpty() ? new JSONArray() : new JSONArray().put(url));
            put(me, "signature", r.str("content"));
            if (!url.isEmpty()) put(me, "signaturePic", url);
            return o("back", 1, "url", url, "id", p.optLong("id"));
        });
        s.on("publishSdrInfo", r -> {
            JSONObject me = r.me();
            int type = sdrType(r);
            String content = r.str("content");
            put(me, type == 0 ? "supplyInfo" : type == 1 ? "demandInfo" : "recruitInfo", content);
            if (type == 2) put(me, "recruitType", r.i("recuitType", "recruitType"));
            JSONObject p = post(s, me.optLong("uid"), OP_SDR, new JSONArray().put(o("type", type, "content", content,
                    "recruitType", r.i("recuitType", "recruitType"))));
            return o("back", 1, "keyword", content.length() > 10 ? content.substring(0, 10) : content, "id", p.optLong("id"));
        });
        s.on("deleteTimeline", r -> {
            long uid = r.uid();
            return o("back", s.t("posts").removeWhere(p -> p.optLong("id") == r.l("timelineId", "id") && p.optLong("uid") == uid) > 0 ? 0 : -1);
        });
        s.on("loadFriendTimeline,loadFriendTrends", r -> {
            long uid = r.uid();
            List<Long> ids = People.friendIds(s, uid);
            ids.add(uid);
            String industry = r.str("industryCode");
            List<JSONObject> list = s.t("posts").where(p -> ids.contains(p.optLong("uid"))
                    && (industry.isEmpty() || People.inIndustry(s.card(p.optLong("uid")), industry)));
            StubServer.sortDesc(list, "modifyTime");
            return o("UserNewsArray", views(s, StubServer.page(list, r.page(), r.size(20))), "RecommendNewsArray", new JSONArray(),
                    "bannerInfo", new JSONArray(), "bannerConfigInfo", o("width", 0, "height", 0));
        });
        s.on("getUserTimeline,getUserSignatureNewsList", r -> {
            long uid = r.l("friendUid", "uid");
            boolean daily = r.name.equals("getUserSignatureNewsList");
            List<JSONObject> list = s.t("posts").where(p -> p.optLong("uid") == uid && (!daily || p.optInt("opCode") == OP_DAILY));
            return o("UserNewsArray", views(s, StubServer.page(list, r.page(), r.size(20))));
        });
        s.on("getVisitingCardList", r -> {
            String ids = "," + r.str("eventIdList", "ids").replaceAll("[\\[\\]\" ]", "") + ",";
            return o("UserNewsArray", views(s, s.t("posts").where(p -> ids.contains("," + p.optLong("id") + ","))));
        });
        s.on("loadNewsDetail,loadSdrDetail", r -> {
            JSONObject p = s.t("posts").get(r.l("extraId", "id", "newsId"));
            if (p == null && r.l("extraUid") > 0) {
                p = s.t("posts").first(x -> x.optLong("uid") == r.l("extraUid") && x.optInt("opCode") == OP_SDR);
            }
            if (p == null) throw new Fail("内容不存在或已删除", o("messageCode", -1));
            if (p.optInt("opCode") == OP_SDR && r.user() != null && r.uid() != p.optLong("uid")) {
                s.t("visits").add(o("uid", p.optLong("uid"), "visitor", r.uid(), "kind", "sdr", "targetId", p.optLong("id")));
            }
            return o("messageCode", 2, "newsInfo", view(s, p), "friendInfo", s.card(p.optLong("uid")));
        });
        // ---- supply / demand / recruit lists
        // One row per user (the user's newest matching post), of the kind whose keyword slot is filled; any kind if none is.
        s.on("getSDRList,searchSDRUsers", r -> {
            String supply = r.str("supplyKeyword"), demand = r.str("demandKeyword"), recruit = r.str("recruitKeyword");
            int type = !supply.isEmpty() ? 0 : !demand.isEmpty() ? 1 : !recruit.isEmpty() ? 2 : -1;
            List<JSONObject> list = sdrPosts(s, r, type == 0 ? supply : type == 1 ? demand : type == 2 ? recruit : r.str("keyword"), type,
                    r.str("cityName", "cityCode"), r.str("iuCode", "industryCode"));
            Set<Long> seen = new HashSet<>();
            list.removeIf(p -> !seen.add(p.optLong("uid")));
            return o("SDRList", sdrList(s, StubServer.page(list, r.page(), r.size(20))));
        });
        s.on("loadRecommendSDRList,recommendDemand,recommendSupply", r -> {
            long uid = r.uid();
            List<JSONObject> list = sdrPosts(s, r, null, -1, null, null);
            list.removeIf(p -> p.optLong("uid") == uid);
            if (r.name.equals("recommendDemand")) list.removeIf(p -> !p.optJSONArray("events").toString().contains("\"type\":1"));
            if (r.name.equals("recommendSupply")) list.removeIf(p -> !p.optJSONArray("events").toString().contains("\"type\":0"));
            Set<Long> seen = new HashSet<>();
            list.removeIf(p -> !seen.add(p.optLong("uid")));
            return o("SDRList", sdrList(s, StubServer.page(list, 1, 20)));
        });
        // ---- comments, replies, praise, spread
        // sendComment: ownerUid is the post id, or the author's uid for a supply/demand (sdr) comment,
        // where targetUid is the same uid; inputKey holds the text, content the post's description.
        s.on("sendComment", r -> {
            long target = r.l("ownerUid"), to = r.l("targetUid");
            String kind = target == to ? "sdr" : "cast";
            return o("resultId", comment(s, r, target, kind, 0, 0).optLong("id"));
        });
        s.on("sendReply", r -> {
            JSONObject parent = s.t("comments").need(r.l("commentId", "targetCommentId"));
            JSONObject c = comment(s, r, parent.optLong("typeId"), parent.optString("typeOf"), parent.optLong("id"),
                    r.l("touid", "targetUid", "toUid") > 0 ? r.l("touid", "targetUid", "toUid") : parent.optLong("uid"));
            return o("replyId", c.optLong("id"));
        });
        s.on("sendMeetingComment", r -> o("resultId", comment(s, r, r.l("meetingId"), "meeting", 0, 0).optLong("id")));
        s.on("loadComments", r -> {
            String kind = r.str("kind", "type", "arg3");
            long id = r.l("extraId", "id");
            // meeting comments are read with their replies inside (CommentAdapterBean); trend and sdr ones as one list
            return o("CommentArray", StubServer.pageA(kind.equals("meeting") ? comments(s, id, kind) : flatComments(s, id, kind.isEmpty() ? "cast" : kind), r, 10));
        });
        s.on("getCommentList", r -> {
            long uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.t("comments").where(c -> c.optLong("uid") != uid
                    && (ownerOf(s, c.optLong("typeId"), c.optString("typeOf")) == uid || c.optLong("rUid") == uid))) {
                list.add(commentView(s, c));
            }
            for (JSONObject n : s.t("notices").where(n -> n.optLong("uid") == uid && n.optString("kind").equals("comment"))) put(n, "unRead", 0);
            return o("CommentArray", StubServer.pageA(list, r, 20));
        });
        s.on("getComment", r -> {
            JSONObject c = s.t("comments").need(r.l("typeId", "id"));
            return o("typeId", c.optLong("typeId"), "typeOf", c.optString("typeOf"));
        });
        s.on("praise", r -> praise(s, r, r.l("id"), r.i("type"), "cast"));
        s.on("praiseSupplyDemand", r -> praise(s, r, r.l("infoId"), 1, "cast"));
        s.on("getPraiseList", r -> {
            long uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : s.t("praises").where(x -> ownerOf(s, x.optLong("targetId"), "cast") == uid)) {
                JSONObject v = StubServer.merge(s.card(x.optLong("uid")), o("id", x.optLong("id"), "typeId", x.optLong("targetId"),
                        "createTime", x.optLong("createTime"), "content", x.optString("content")));
                list.add(v);
            }
            for (JSONObject n : s.t("notices").where(n -> n.optLong("uid") == uid && n.optString("kind").equals("praise"))) put(n, "unRead", 0);
            return o("PraiseArray", StubServer.pageA(list, r, 20));
        });
        s.on("getPraiseUsers", r -> {
            long target = r.l("targetId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : StubServer.before(s.t("praises").where(x -> x.optLong("targetId") == target), "createTime",
                    r.l("lastCreateTime"), r.size(20))) {
                list.add(StubServer.merge(s.card(x.optLong("uid")), o("createTime", x.optLong("createTime"))));
            }
            return o("userArray", a(list));
        });
        s.on("spread", r -> {
            long uid = r.uid();
            JSONObject src = s.t("posts").need(r.l("mNewsId", "newsId", "id"));
            if (s.t("posts").first(p -> p.optLong("uid") == uid && p.optInt("opCode") == OP_SPREAD && p.optLong("sourceId") == src.optLong("id")) != null) {
                return o("resCode", 0); // already spread: SpreadCallback shows its toast for 0
            }
            JSONObject p = post(s, uid, OP_SPREAD, new JSONArray().put(o("spreadType", src.optInt("opCode"), "newsId", src.optLong("id"),
                    "puid", src.optLong("uid"), "content", src.optJSONArray("events"))));
            put(p, "sourceId", src.optLong("id"));
            notice(s, src.optLong("uid"), 5, uid, "", o("kind", "spread", "typeId", src.optLong("id")));
            return o("resCode", 1);
        });
        s.on("spreadNews", r -> {
            post(s, r.uid(), OP_SPREAD, new JSONArray().put(o("spreadType", 27, "newsId", r.i("mNewsId", "newsId"),
                    "industryId", r.i("mIndustryId", "industryId"), "siteId", r.i("mSiteId", "siteId"),
                    "articleDigest", r.str("simpleContent"), "articleName", r.str("mArticleName", "articleName"),
                    "siteName", r.str("mSiteName", "siteName"))));
            return o("messageCode", 1);
        });
        s.on("loadNotifyList", r -> {
            long uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : s.t("notices").where(n -> n.optLong("uid") == uid && n.has("kind"))) {
                list.add(notifyView(s, n));
                put(n, "unRead", 0);
            }
            return o("notifyArray", StubServer.pageA(list, r, 20));
        });
        s.on("getSysNotifyMessageList", r -> {
            long uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : s.t("notices").where(n -> n.optLong("uid") == uid && !n.has("kind"))) {
                // SysNotifyMessageAdapterBean reads the notice as text and what a tap opens as kind
                JSONObject v = noticeView(s, n);
                put(v, "text", n.optString("content"));
                put(v, "kind", n.has("groupId") ? "group" : "user");
                list.add(v);
                put(n, "unRead", 0);
            }
            return o("messageArray", StubServer.pageA(list, r, 20));
        });
        // ---- private messages
        s.on("sendMessage", r -> send(s, r, r.l("otherUserId", "uid", "contactUid"), r.str("content", "message", "text"), "", 0));
        s.on("sendVoiceMessage", r -> {
            if (r.body.length == 0) throw new Fail("语音为空", o("back", -1));
            return send(s, r, r.l("contactUid", "otherUserId", "uid"), "", s.store(r.body).replace(".jpg", ".amr"), r.i("lengthInSeconds", "voiceLength"));
        });
        s.on("getMessageDetail", r -> {
            long uid = r.uid();
            long topicId = r.l("topicId");
            JSONArray msgs = new JSONArray(), history = new JSONArray();
            for (JSONObject m : s.t("messages").where(m -> m.optLong("parentId") == topicId && !m.optBoolean("deleted" + uid))) {
                msgs.put(messageView(s, m, uid));
                history.put(o("id", m.optLong("id"), "unRead", m.optInt("unRead")));
                if (m.optLong("to") == uid) put(m, "unRead", 0);
            }
            return o("messageArray", msgs, "historyArray", history);
        });
        s.on("loadMessageHistory", r -> {
            long uid = r.uid();
            long topicId = r.l("topicId"), before = r.l("messageId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : s.t("messages").where(m -> m.optLong("parentId") == topicId && !m.optBoolean("deleted" + uid)
                    && (before <= 0 || m.optLong("id") < before))) {
                if (list.size() < r.size(20)) list.add(messageView(s, m, uid));
            }
            return o("messageArray", a(list));
        });
        s.on("getMessageTopicIds", r -> {
            long uid = r.uid(), since = r.l("lastM");
            JSONArray changed = new JSONArray(), all = new JSONArray();
            long last = since;
            for (JSONObject t : s.t("topics").where(t -> t.optLong("UID") == uid || t.optLong("UID2") == uid)) {
                all.put(t.optLong("id"));
                if (t.optLong("modifyTime") > since) changed.put(t.optLong("id"));
                last = Math.max(last, t.optLong("modifyTime"));
            }
            return o("topicArray", changed, "topicArrayAll", all, "lastM", last);
        });
        s.on("getTopicsByIds", r -> {
            long uid = r.uid();
            JSONArray ids = r.arr("topicIds", "ids");
            JSONArray out = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject t = s.t("topics").get(ids.optLong(i));
                if (t != null && (t.optLong("UID") == uid || t.optLong("UID2") == uid)) out.put(topicView(s, t, uid));
            }
            return o("topicArray", out);
        });
        s.on("listUnReadMessages", r -> {
            long uid = r.uid();
            JSONArray out = new JSONArray();
            for (JSONObject t : s.t("topics").where(t -> t.optLong("UID") == uid || t.optLong("UID2") == uid)) {
                JSONObject v = topicView(s, t, uid);
                if (v.optInt("unRead") > 0) out.put(v);
            }
            return o("messageArray", out);
        });
        s.on("deleteMessage", r -> {
            long uid = r.uid();
            JSONObject m = s.t("messages").get(r.l("messageId", "id"));
            if (m != null && (m.optLong("uid") == uid || m.optLong("to") == uid)) put(m, "deleted" + uid, true);
            return o("back", m == null ? -1 : 0);
        });
        s.on("deleteMessageTopic", r -> {
            long uid = r.uid();
            long topicId = r.l("topicId");
            for (JSONObject m : s.t("messages").where(m -> m.optLong("parentId") == topicId)) put(m, "deleted" + uid, true);
            return o("back", 0);
        });
        s.on("feedbackToMe,requestFeedbackToMe", r -> {
            long uid = r.uid();
            return o("data", a(s.t("reports").where(x -> x.optJSONObject("params") != null
                    && String.valueOf(uid).equals(x.optJSONObject("params").optString("targetUid")))));
        });
        s.on("getMessageBanner", r -> new Root(o("result", o("bannerInfo", new JSONArray()), "Message", o("Level", "success", "Tips", ""))));
    }
}
