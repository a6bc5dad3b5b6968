/*
 * Part of the backend server's stand-in (see StubServer): people — profiles of other users,
 * friends, card-exchange / friend requests, blocks, reports, visitors, user searches and
 * recommendations, the uploaded phone book and stored business cards.
 */
package com.quadavik.server;

import com.quadavik.server.StubServer.Fail;
import com.quadavik.server.StubServer.Req;
import com.quadavik.server.StubServer.Root;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.quadavik.server.StubServer.a;
import static com.quadavik.server.StubServer.contains;
import static com.quadavik.server.StubServer.now;
import static com.quadavik.server.StubServer.o;
import static com.quadavik.server.StubServer.put;

final class People {

    static List<Long> friendIds(StubServer s, long uid) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject f : s.t("friends").of(uid)) ids.add(f.optLong("fid"));
        return ids;
    }

    static boolean isFriend(StubServer s, long a, long b) {
        return s.t("friends").first(f -> f.optLong("uid") == a && f.optLong("fid") == b) != null;
    }

    static void befriend(StubServer s, long a, long b) {
        if (a == b || isFriend(s, a, b)) return;
        s.t("friends").add(o("uid", a, "fid", b, "modifyTime", now()));
        s.t("friends").add(o("uid", b, "fid", a, "modifyTime", now()));
    }

    static boolean unfriend(StubServer s, long a, long b) {
        int n = s.t("friends").removeWhere(f -> f.optLong("uid") == a && f.optLong("fid") == b
                || f.optLong("uid") == b && f.optLong("fid") == a);
        return n > 0;
    }

    static boolean blocked(StubServer s, long uid, long target) {
        return s.t("blocks").first(b -> b.optLong("uid") == uid && b.optLong("target") == target) != null;
    }

    /** A user card as seen by the viewer (isContacts = is my friend, distance in metres when both located). */
    static JSONObject cardFor(StubServer s, JSONObject u, long viewer) {
        JSONObject c = s.card(u);
        put(c, "isContacts", isFriend(s, viewer, u.optLong("uid")) ? 1 : 0);
        JSONObject me = s.user(viewer);
        if (me != null && me.has("latitude") && u.has("latitude")) {
            double dy = (me.optDouble("latitude") - u.optDouble("latitude")) * 111.0;
            double dx = (me.optDouble("longitude") - u.optDouble("longitude")) * 111.0 * Math.cos(Math.toRadians(me.optDouble("latitude")));
            put(c, "distance", Math.round(Math.sqrt(dx * dx + dy * dy) * 1000));
        }
        return c;
    }

    /** Other (signed-up, named) users matching the test, newest first, as cards for the viewer. */
    static List<JSONObject> users(StubServer s, Req r, Predicate<JSONObject> test) {
        long viewer = r.viewer();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (u.optLong("uid") != viewer && !u.optString("chineseName").isEmpty() && test.test(u)) out.add(cardFor(s, u, viewer));
        }
        java.util.Collections.reverse(out);
        return out;
    }

    static boolean inCity(JSONObject u, String city) {
        return city == null || city.isEmpty() || u.optString("city").contains(city) || city.contains(u.optString("city", "-"));
    }

    /** Industry codes nest by suffix: "0201" is a child of "01" (src/main/res/raw/subindustry.txt). */
    static boolean inIndustry(JSONObject u, String code) {
        return code == null || code.isEmpty() || code.equals("0") || u.optString("personIUCode").endsWith(code);
    }

    /** The full profile page of a user (and a visit recorded for the owner). */
    static JSONObject profilePage(StubServer s, Req r, JSONObject u) {
        long uid = u.optLong("uid");
        long viewer = r.viewer();
        if (viewer != 0 && viewer != uid) {
            s.t("visits").removeWhere(v -> v.optLong("uid") == uid && v.optLong("visitor") == viewer && v.optString("kind").equals("profile"));
            s.t("visits").add(o("uid", uid, "visitor", viewer, "kind", "profile", "targetId", uid));
        }
        List<Long> common = new ArrayList<>(friendIds(s, uid));
        common.retainAll(friendIds(s, viewer));
        JSONObject profile = cardFor(s, u, viewer);
        return o("Profile", profile, "isFriend", isFriend(s, viewer, uid),
                "commonFriendsArray", s.cards(common), "commonFriendsCount", common.size(),
                "frFriendsCount", friendIds(s, uid).size(),
                "EducationArray", a(s.t("educations").of(uid)),
                "ExperienceArray", a(s.t("jobs").of(uid)),
                "productList", a(Trade.productsOf(s, uid)),
                "userNewsCount", s.t("posts").of(uid).size());
    }

    /** Sends my card (a contact request) to a user; Message answers as CardExchangeCallback reads it. */
    static Root request(StubServer s, Req r, long to) {
        JSONObject me = r.me();
        long uid = me.optLong("uid");
        if (to == 0 || s.user(to) == null) throw new Fail("用户不存在");
        if (to == uid) throw new Fail("不能和自己交换名片");
        if (isFriend(s, uid, to)) throw new Fail("已经是好友");
        s.t("requests").removeWhere(q -> q.optLong("from") == uid && q.optLong("to") == to && q.optInt("state") == 0);
        JSONObject q = s.t("requests").add(o("from", uid, "to", to, "message", r.str("message", "requestMessage", "greetings"),
                "purchaseId", r.i("purchaseId"), "bidId", r.i("bidId"), "state", 0, "requestTime", now()));
        Posts.notice(s, to, 1, uid, "请求交换名片", o("requestId", q.optLong("id")));
        return Accounts.tips(o("back", 0, "message", 0, "requestId", q.optLong("id")), "名片已发送");
    }

    /** Answers a pending request of the other user: 1 accept (become friends), 2 refuse. */
    static JSONObject reply(StubServer s, Req r, long other, int answer) {
        long uid = r.uid();
        JSONObject q = s.t("requests").first(x -> x.optLong("from") == other && x.optLong("to") == uid && x.optInt("state") == 0);
        if (q == null) return o("message", -1);
        put(q, "state", answer == 1 ? 1 : 2);
        if (answer == 1) befriend(s, uid, other);
        return o("message", 0);
    }

    static void register(StubServer s) {
        s.on("loadUserProfile,getUserProfile,queryWithStatistics", r -> {
            return profilePage(s, r, s.needUser(r.l("uid", "productUserUid")));
        });
        s.on("loadUserProfileByServerId", r -> {
            long serverId = r.l("serverId");
            JSONObject card = s.t("nameCards").get(serverId);
            long uid = card == null ? serverId : card.optLong("cardUid", serverId);
            return profilePage(s, r, s.needUser(uid));
        });
        s.on("requestFriendState", r -> o("isFriend", isFriend(s, r.uid(), r.l("userId", "uid"))));
        s.on("deleteContact", r -> o("messageCode", unfriend(s, r.uid(), r.l("uid")) ? 1 : 0));
        s.on("deleteContacts", r -> {
            long uid = r.uid();
            long other = r.l("uid");
            if (other == 0) {
                JSONObject card = s.t("nameCards").get(r.l("serverId"));
                other = card == null ? 0 : card.optLong("cardUid");
            }
            boolean ok = unfriend(s, uid, other);
            return new Root(o("Result", o("back", ok ? 0 : -1), "Message", ok ? "success" : "failure"));
        });
        s.on("exchangeNameCardByUid,sendCardToUid,sendFriendRequest", r -> request(s, r, r.l("uid", "targetUid")));
        s.on("exchangeNameCardByAccount,sendCardToAccount", r -> {
            String account = r.str("account").trim().toLowerCase();
            Long to = s.accounts.get(account);
            if (to == null) {
                for (JSONObject u : s.users.values()) {
                    if (account.equals(u.optString("mobilePhone")) || account.equals(u.optString("emailAddress"))) to = u.optLong("uid");
                }
            }
            if (to == null) throw new Fail("该帐号未注册");
            return request(s, r, to);
        });
        s.on("sendCardToServerId", r -> {
            JSONObject card = s.t("nameCards").need(r.l("serverId"));
            return request(s, r, card.optLong("cardUid"));
        });
        s.on("sendCardByPhone", r -> {
            JSONArray phones = r.arr("mobiles");
            JSONArray uids = r.arr("uids");
            int sent = 0;
            for (int i = 0; i < uids.length(); i++) {
                request(s, r, uids.optLong(i));
                sent++;
            }
            for (int i = 0; i < phones.length(); i++) {
                String phone = phones.optString(i);
                for (JSONObject u : s.users.values()) {
                    if (phone.equals(u.optString("mobilePhone"))) {
                        request(s, r, u.optLong("uid"));
                        sent++;
                    }
                }
            }
            if (sent == 0) throw new Fail("该号码还未注册");
            return Accounts.tips(o("back", 0), "名片已发送");
        });
        s.on("sendFriendRequests", r -> {
            JSONArray ids = r.arr("userIds");
            JSONArray phones = r.arr("phoneNumbers");
            int n = 0;
            for (int i = 0; i < ids.length(); i++) {
                long to = ids.optLong(i);
                if (to != r.uid() && s.user(to) != null && !isFriend(s, r.uid(), to)) {
                    request(s, r, to);
                    n++;
                }
            }
            for (int i = 0; i < phones.length(); i++) s.t("invites").add(o("uid", r.uid(), "mobile", phones.optString(i)));
            // RecommendUserListActivity reads Message as a String ("success") and Result.Result as the error text
            return new Root(o("Result", o("Result", "", "count", n + phones.length()), "Message", "success"));
        });
        s.on("replyCardExchange,requestCardExchange", r -> reply(s, r, r.l("uid"), r.i("reply", "requestType")));
        s.on("loadCardExchangeRequests", r -> {
            long uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : StubServer.before(s.t("requests").where(x -> x.optLong("to") == uid && x.optInt("state") == 0),
                    "requestTime", r.l("cursorTime"), r.size(50))) {
                JSONObject c = s.card(q.optLong("from"));
                StubServer.merge(c, o("id", q.optLong("id"), "message", q.optString("message"), "requestTime", q.optLong("requestTime"),
                        "typeOf", 0, "sourceType", 0, "complaint", new JSONArray())); // typeOf 0: not answered yet (agree / disagree)
                list.add(c);
                put(q, "seen", true);
            }
            return o("ContactsArray", a(list));
        });
        s.on("getTrendCardExchangeContacts", r -> {
            long uid = r.l("contactUid", "uid");
            return o("contactProfile", s.card(uid), "moreContactsArray", s.cards(friendIds(s, uid)));
        });
        s.on("setUserBlock", r -> {
            long uid = r.uid(), target = r.l("targetUserUid");
            s.t("blocks").removeWhere(b -> b.optLong("uid") == uid && b.optLong("target") == target);
            if (r.i("blockStatus", "status") == 1) s.t("blocks").add(o("uid", uid, "target", target));
            return o("back", 1);
        });
        s.on("getUserBlockInfo", r -> o("blockInfo", blocked(s, r.uid(), r.l("targetUserUid", "uid")) ? 1 : 0));
        s.on("requestBlockState", r -> {
            long uid = r.uid(), peer = r.l("peerId", "uid");
            return o("block", blocked(s, uid, peer) ? 1 : 0, "isBlocked", blocked(s, peer, uid) ? 1 : 0);
        });
        s.on("requestBannedUserState", r -> o("isBannedUser", 0, "msg", ""));
        s.on("reportUser,submitComplaint,reportChatMessage", r -> {
            s.t("reports").add(o("uid", r.uid(), "kind", r.name, "params", new JSONObject(r.p)));
            return o("success", 1, "back", 0);
        });
        s.on("inviteToCompleteProfile", r -> {
            long target = r.l("uid");
            s.needUser(target);
            Posts.notice(s, target, 2, r.uid(), "邀请你完善资料", new JSONObject());
            return o("messageCode", 1);
        });
        // ---- lists of users
        s.on("searchUsers", r -> {
            String k = r.str("keyword"), city = r.str("cityName");
            String industry = r.str("industryCode", "industry", "arg3");
            return o("userArray", StubServer.pageA(users(s, r, u -> contains(u, k, "chineseName", "englishName", "company", "job",
                    "supplyInfo", "demandInfo", "recruitInfo", "summary") && inCity(u, city) && inIndustry(u, industry)), r, 30));
        });
        s.on("getCityUsers", r -> o("info", "", "userArray", StubServer.pageA(users(s, r, u -> inCity(u, r.str("cityName", "city"))
                && contains(u, r.str("keyword"), "chineseName", "company", "job")), r, 20)));
        s.on("getNearbyUsers,loadNearbyUsers", r -> {
            List<JSONObject> list = users(s, r, u -> u.has("latitude"));
            list.sort(java.util.Comparator.comparingDouble(c -> c.optDouble("distance", 1e9)));
            return o("info", "", "hasActive", 1, "userArray", StubServer.pageA(list, r, 20));
        });
        s.on("loadIndustryUsers", r -> o("hasActive", r.str("hasActive"), "userArray", StubServer.pageA(users(s, r,
                u -> inIndustry(u, r.str("categoryCode")) && inCity(u, r.str("city"))), r, 20)));
        s.on("getIndustryNewContacts", r -> o("userArray", StubServer.pageA(users(s, r,
                u -> inIndustry(u, r.str("industry")) && inCity(u, r.str("city"))), r, 20)));
        s.on("getIndustryRecommendUsers,loadRecommendUsers", r -> o("userArray", StubServer.pageA(users(s, r,
                u -> inIndustry(u, r.str("industryCode", "industryId", "subIndustryId"))), r, 20)));
        s.on("getDailyRecommendUsers,getRecommendUsers", r -> {
            long uid = r.uid();
            JSONArray list = StubServer.pageA(users(s, r, u -> !isFriend(s, uid, u.optLong("uid"))), r, 20);
            return o("switch", 1, "userArray", list, "UserArray", list);
        });
        s.on("getJustJoinUsers", r -> o("UserArray", StubServer.pageA(users(s, r, u -> true), r, 20)));
        s.on("getUsersFriends", r -> {
            List<Long> ids = friendIds(s, r.l("friendUid", "uid"));
            return o("ContactArray", StubServer.pageA(cardsFor(s, r, ids), r, 20), "ContactCount", ids.size());
        });
        s.on("listCommonFriends", r -> {
            List<Long> ids = friendIds(s, r.l("friendUid", "uid"));
            ids.retainAll(friendIds(s, r.uid()));
            return o("ContactArray", StubServer.pageA(cardsFor(s, r, ids), r, 20), "ContactCount", ids.size());
        });
        s.on("getBatchFriends,getUsersByUids,loadFromJson", r -> {
            JSONArray ids = r.arr("uids", "mUids", "ids", "friendIds", "requestFriendIdsJA", "arg0");
            List<Long> list = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) list.add(ids.optLong(i));
            return o("FriendsArray", a(cardsFor(s, r, list)));
        });
        s.on("downloadFriendIds", r -> {
            // friendIDS: all my friends (absent ones are dropped by the app); modifyIDS: friends whose
            // profile changed since lastModifyTime (fetched again).
            long uid = r.uid(), since = r.l("lastModifyTime");
            JSONArray ids = new JSONArray(), changed = new JSONArray();
            for (long id : friendIds(s, uid)) {
                ids.put(id);
                if (s.user(id).optLong("modifyTime") > since) changed.put(id);
            }
            return o("friendIDS", ids, "modifyIDS", changed, "lastM", now());
        });
        s.on("loadMyVisitors,loadMySDRVisitors,loadProductVisitors", r -> {
            long uid = r.uid();
            String kind = r.name.equals("loadMyVisitors") ? "profile" : r.name.equals("loadMySDRVisitors") ? "sdr" : "product";
            long target = r.l("productId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject v : s.t("visits").where(v -> v.optLong("uid") == uid && v.optString("kind").equals(kind)
                    && (target == 0 || v.optLong("targetId") == target))) {
                JSONObject c = cardFor(s, s.needUser(v.optLong("visitor")), uid);
                put(c, "visitTime", v.optLong("createTime"));
                list.add(c);
            }
            JSONObject me = r.me();
            long read = me.optLong("readVisitorTime");
            if (kind.equals("profile")) put(me, "readVisitorTime", now());
            return o("ReadVisitorTime", read, "UserArray", StubServer.pageA(list, r, 20));
        });
        s.on("loadVisitorChartData", r -> chart(s, r.uid(), "profile"));
        s.on("loadSdrChartData", r -> chart(s, r.uid(), "sdr"));
        s.on("loadProductChartData", r -> chart(s, r.uid(), "product"));
        s.on("getVisitorNum", r -> o("VisitorNum", s.t("visits").where(v -> v.optLong("uid") == r.uid()).size()));
        // ---- phone book
        s.on("uploadContacts,uploadLocalContacts", r -> {
            long uid = r.uid();
            JSONArray list = r.arr("contacts", "phoneBook", "localContacts");
            s.t("phoneBook").removeWhere(c -> c.optLong("uid") == uid);
            for (int i = 0; i < list.length(); i++) {
                Object item = list.get(i);
                JSONObject c = item instanceof JSONObject ? StubServer.copy((JSONObject) item) : o("mobile", String.valueOf(item));
                put(c, "mobile", c.optString("mobile", c.optString("mobilePhone", c.optString("phone", c.optString("number")))).replaceAll("[^0-9]", ""));
                put(c, "uid", uid);
                s.t("phoneBook").add(c);
            }
            put(r.me(), "contactsUploaded", true);
            return o("back", 0, "contacts", a(s.t("phoneBook").of(uid)));
        });
        s.on("matchLocalContacts,getLocalContactsStatus", r -> {
            long uid = r.uid();
            boolean byServerId = r.name.equals("getLocalContactsStatus");
            JSONObject users = new JSONObject(), friends = new JSONObject();
            for (JSONObject c : s.t("phoneBook").of(uid)) {
                String key = byServerId ? c.optString("serverId", c.optString("id")) : c.optString("mobile");
                if (key.isEmpty()) continue;
                for (JSONObject u : s.users.values()) {
                    if (!c.optString("mobile").isEmpty() && c.optString("mobile").equals(u.optString("mobilePhone"))) {
                        put(users, key, u.optLong("uid"));
                        if (isFriend(s, uid, u.optLong("uid"))) put(friends, key, u.optLong("uid"));
                    }
                }
            }
            return o("rmtUsersArray", users, "rmtFriendsArray", friends);
        });
        s.on("addInvitee,addMobileContact", r -> {
            s.t("invites").add(o("uid", r.uid(), "mobile", r.str("mMobile", "mobile"), "type", r.i("inviteType", "type")));
            return o("back", 0);
        });
        // ---- stored business cards (mine; OCR is not available, so uploads keep only the photo)
        s.on("getNameCards", r -> {
            long uid = r.uid();
            JSONArray ids = r.arr("ids", "cardIds", "arg0");
            List<JSONObject> list = s.t("nameCards").where(c -> c.optLong("uid") == uid && (ids.length() == 0 || ids.toString().contains(String.valueOf(c.optLong("id")))));
            return o("ContactArray", a(list), "ContactCount", list.size());
        });
        s.on("deleteNameCard", r -> {
            long uid = r.uid();
            int n = s.t("nameCards").removeWhere(c -> c.optLong("uid") == uid && c.optLong("id") == r.l("mId", "id"));
            return o("messageCode", n > 0 ? 2 : 0, "back", n > 0 ? 0 : -1);
        });
        s.on("uploadNameCard,uploadBusinessCard", r -> {
            // uploadNameCard(chineseName, company, job, photo) is the verification overload.
            if (r.s("chineseName") != null && r.s("job") != null && r.s("card", "basicInfo", "json") == null) return Misc.auth(s, r);
            JSONObject card = r.obj("card", "arg0", "basicInfo", "json");
            for (String k : Accounts.PROFILE_KEYS) if (r.s(k) != null) put(card, k, r.s(k));
            if (r.name.equals("uploadBusinessCard")) {
                // my own e-business card: its fields go to my profile (BusinessCardImageActivity then marks the card state)
                JSONObject me = r.me();
                for (String k : Accounts.PROFILE_KEYS) if (card.has(k)) put(me, k, card.opt(k));
                put(me, "modifyTime", now());
                return o("back", 1, "messageCode", 2);
            }
            put(card, "uid", r.uid());
            put(card, "cardPic", r.body.length > 0 ? s.store(r.body) : "");
            put(card, "modifyTime", now());
            put(card, "localState", 0);
            put(card, "accountUid", new JSONArray());
            s.t("nameCards").add(card);
            return Accounts.tips(o("card", card, "serverId", card.optLong("id"), "back", 1, "messageCode", 2), "");
        });
    }

    static List<JSONObject> cardsFor(StubServer s, Req r, List<Long> ids) {
        long viewer = r.viewer();
        List<JSONObject> out = new ArrayList<>();
        for (long id : ids) {
            JSONObject u = s.user(id);
            if (u != null) {
                JSONObject c = cardFor(s, u, viewer);
                JSONObject f = s.t("friends").first(x -> x.optLong("uid") == viewer && x.optLong("fid") == id);
                if (f != null) put(c, "friendCreateTime", f.optLong("createTime"));
                out.add(c);
            }
        }
        return out;
    }

    /** Visits per day of the last 7 days: data[].vCount. */
    static JSONObject chart(StubServer s, long uid, String kind) {
        JSONArray data = new JSONArray();
        long day = 24L * 3600 * 1000, today = now() / day;
        for (long d = today - 6; d <= today; d++) {
            final long dd = d;
            int n = s.t("visits").where(v -> v.optLong("uid") == uid && v.optString("kind").equals(kind)
                    && v.optLong("createTime") / day == dd).size();
            data.put(o("day", d * day, "vCount", n));
        }
        return o("data", data);
    }
}
