/*
 * Part of the backend server's stand-in (see StubServer): the news domain (newsapp.example),
 * industry news, search hints and tags, city areas, version check, VIP info and orders (orders
 * stay unpaid: nothing here grants VIP), companies, identity verification, card photos (no OCR
 * exists here), shares and statistics.
 */
package com.quadavik.server;

import com.quadavik.server.StubServer.Fail;
import com.quadavik.server.StubServer.Req;
import com.quadavik.server.StubServer.Root;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static com.quadavik.server.StubServer.a;
import static com.quadavik.server.StubServer.now;
import static com.quadavik.server.StubServer.o;
import static com.quadavik.server.StubServer.put;

final class Misc {

    static List<JSONObject> news(StubServer s, java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.data.optJSONArray("news");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.optJSONObject(i);
            if (test.test(n)) {
                JSONObject v = StubServer.copy(n);
                put(v, "websitId", n.optInt("webSitId"));
                put(v, "siteName", n.optString("websitName"));
                put(v, "contentId", n.optInt("id"));
                put(v, "praiseCount", s.t("newsPraises").where(p -> p.optLong("newsId") == n.optLong("id")).size());
                out.add(v);
            }
        }
        return out;
    }

    static JSONObject links(StubServer s, Req r, int industryId, java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> list = news(s, n -> (industryId <= 0 || n.optInt("industryId") == industryId) && test.test(n));
        for (JSONObject n : list) n.remove("content");
        return o("industryId", industryId, "links", StubServer.pageA(list, r, 20));
    }

    /** Whether the article is a quote: its plate is flagged "quote" in the news tree. */
    static boolean quote(StubServer s, JSONObject n) {
        JSONArray tree = s.data.optJSONArray("industryTree");
        for (int i = 0; tree != null && i < tree.length(); i++) {
            JSONArray sites = tree.optJSONObject(i).optJSONArray("websites");
            for (int j = 0; sites != null && j < sites.length(); j++) {
                JSONArray plates = sites.optJSONObject(j).optJSONArray("plates");
                for (int k = 0; plates != null && k < plates.length(); k++) {
                    if (plates.optJSONObject(k).optInt("id") == n.optInt("plateId")) return plates.optJSONObject(k).optInt("quote") == 1;
                }
            }
        }
        return false;
    }

    /** The industry id (news tree) whose code starts the given industry code. */
    static int industryOf(StubServer s, String code) {
        JSONArray tree = s.data.optJSONArray("industryTree");
        for (int i = 0; tree != null && i < tree.length(); i++) {
            JSONObject n = tree.optJSONObject(i);
            if (code != null && !code.isEmpty() && code.endsWith(n.optString("code"))) return n.optInt("id");
        }
        return 0;
    }


    /** A plain web page with that title and body. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    /** Stores an identity-verification request (name, company, job, card photo) for review. */
    static JSONObject auth(StubServer s, Req r) {
        JSONObject me = r.me();
        s.t("authRequests").removeWhere(x -> x.optLong("uid") == me.optLong("uid"));
        s.t("authRequests").add(o("uid", me.optLong("uid"), "chineseName", r.str("chineseName", "inputChineseName"),
                "company", r.str("company"), "job", r.str("job"), "mobilePhone", me.optString("mobilePhone"),
                "pic", r.body.length > 0 ? s.store(r.body) : "", "UName", me.optString("chineseName")));
        put(me, "vAuthState", 1);
        return o("messageCode", 1);
    }

    static void register(StubServer s) {
        // ---- newsapp.example (GET, params in the query)
        s.news.put("loadTree", r -> o("industryTree", s.data.optJSONArray("industryTree")));
        s.news.put("loadTopAticles", r -> links(s, r, r.i("inid"), n -> n.optInt("isTop") == 1));
        s.news.put("loadRandomNewsIndustry", r -> links(s, r, r.i("inid"), n -> true));
        s.news.put("loadCommonAticles", r -> links(s, r, r.i("inid"), n -> r.i("webSitId") <= 0 || n.optInt("webSitId") == r.i("webSitId")));
        s.news.put("loadWebsitPlates", r -> {
            JSONArray tree = s.data.optJSONArray("industryTree");
            for (int i = 0; i < tree.length(); i++) {
                JSONArray sites = tree.optJSONObject(i).optJSONArray("websites");
                for (int j = 0; sites != null && j < sites.length(); j++) {
                    if (sites.optJSONObject(j).optInt("id") == r.i("websitId")) return o("plates", sites.optJSONObject(j).optJSONArray("plates"));
                }
            }
            return o("plates", new JSONArray());
        });
        s.news.put("loadNewsContent", r -> {
            List<JSONObject> list = news(s, n -> n.optInt("id") == r.i("newsid"));
            if (list.isEmpty()) throw new Fail("文章不存在");
            return list.get(0);
        });
        s.news.put("praise", r -> {
            s.t("newsPraises").add(o("newsId", r.l("newsid"), "industryId", r.l("inid")));
            return o("messageCode", 1);
        });
        s.news.put("reportError", r -> {
            s.t("newsReports").add(o("newsId", r.l("newsid"), "siteId", r.l("websitid"), "text", r.str("articleName")));
            return o("messageCode", 1);
        });
        s.news.put("shareNews", r -> {
            s.t("newsShares").add(o("newsId", r.l("contentid"), "industryId", r.l("inid")));
            return o("messageCode", 1);
        });
        s.news.put("feedback", r -> {
            s.t("feedback").add(o("content", r.str("feedback")));
            return o("messageCode", 1);
        });
        // ---- web pages that the app opens in its WebView on the app server's host: plain pages
        s.pages.put("/jsp/integrallist.jsp", r -> page("积分", "<p>发布产品、完善资料、邀请好友可获得积分；积分用于精准推送。</p>"));
        s.pages.put("/jsp/pushProduct.jsp", r -> page("精准推送", "<p>把产品推送给可能需要它的采购商。</p>"));
        s.pages.put("/jsp/pushProductDesc.jsp", r -> page("推送说明", "<p>每推送给一位用户扣除相应积分。</p>"));
        s.pages.put("/jsp/pushPurchase.jsp", r -> page("采购推广", "<p>把采购需求推送给合适的供应商。</p>"));
        // the tools pages name their user by _CU (base64 of the uid): an unknown one is not signed in (403)
        s.pages.put("/plugs/web.do", r -> {
            JSONObject u;
            try {
                u = s.users.get(Long.valueOf(new String(Base64.getDecoder().decode(r.str("_CU").trim()), StandardCharsets.UTF_8)));
            } catch (IllegalArgumentException e) {
                u = null;
            }
            if (u == null) throw new Fail("未登录");
            String method = r.str("method");
            String title = method.equals("loan") ? "贷款" : method.equals("card") ? "信用卡" : method.equals("joinIndex") ? "入驻" : "工具";
            return page(title, "<p>" + u.optString("chineseName") + "</p>");
        });
        // ---- news through the app server
        s.on("loadIndustryNews", r -> {
            JSONObject me = r.user();
            String code = r.str("newsType");
            int industry = industryOf(s, code.isEmpty() && me != null ? me.optString("personIUCode") : code);
            // listMode 2 lists the quotes (今日报价); the news list (listMode 1) the other articles
            boolean quotes = r.i("listMode") == 2;
            return links(s, r, industry, n -> quote(s, n) == quotes);
        });
        s.on("likeArticle", r -> {
            s.t("articleActions").add(o("uid", r.uid(), "newsId", r.l("articleId"), "industryId", r.l("industryId"),
                    "kind", r.i("likeType"), "name", r.str("articleName")));
            return o("messageCode", 1);
        });
        // ---- search helpers and read-only tables
        s.on("getHotSearchTags", r -> o("tagList", s.data.optJSONArray("hotTags")));
        s.on("getSearchHints", r -> {
            String q = r.str("query", "keyword").trim();
            java.util.LinkedHashSet<String> hints = new java.util.LinkedHashSet<>();
            if (!q.isEmpty()) {
                for (JSONObject u : s.users.values()) {
                    for (String k : new String[] {"chineseName", "company", "job"}) if (u.optString(k).contains(q)) hints.add(u.optString(k));
                }
                for (JSONObject p : s.t("products").where(p -> p.optString("productName").contains(q))) hints.add(p.optString("productName"));
            }
            return o("hintList", a(new ArrayList<>(hints).subList(0, Math.min(10, hints.size()))));
        });
        s.on("getCityAreaList", r -> o("allArea", s.data.optJSONArray("cityAreas"), "lastTime", 1L));
        s.on("checkAppUpdate,checkNewVersion", r -> new Root(s.data.optJSONObject("latestVersion")));
        // ---- VIP: prices are read-only; an order is stored unpaid and nothing here marks it paid
        s.on("getVipInfo", r -> s.data.optJSONObject("vip"));
        s.on("createVipOrder", r -> {
            long uid = r.uid();
            int month = r.i("month");
            JSONObject price = s.data.optJSONObject("vip").optJSONObject("deadLinePrice").optJSONObject(String.valueOf(month));
            if (price == null) throw new Fail("无效的套餐");
            int way = r.i("payWayType");
            JSONObject order = s.t("orders").add(o("uid", uid, "month", month, "fee", price.opt("price"), "payWay", way, "paid", false));
            String no = "VIP" + order.optLong("id");
            String text = way == 1
                    ? o("retcode", 0, "retmsg", Base64.getEncoder().encodeToString(o("appid", "", "partnerid", "", "prepayid", no,
                            "noncestr", no, "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay", "appkey", "").toString()
                            .getBytes(StandardCharsets.UTF_8))).toString()
                    : Base64.getEncoder().encodeToString(("out_trade_no=\"" + no + "\"&subject=\"VIP " + month + "\"&total_fee=\""
                            + price.opt("price") + "\"").getBytes(StandardCharsets.UTF_8));
            return o("order", text, "orderId", no);
        });
        // ---- precise push (paid): the price is read-only; the history lists only the pushes stored
        // by pushProductToUsers / promotePurchase (after the app's points check); nothing is pushed here
        s.on("getAccuratePushServiceInfo", r -> {
            r.me();
            return s.data.optJSONObject("accuratePush");
        });
        s.on("getAccuratePushHistory,getGeneralizeHistory", r -> {
            long uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JSONObject x : s.t("promotions").of(uid)) {
                boolean product = x.has("productId");
                if (!seen.add((product ? "p" : "q") + x.optLong(product ? "productId" : "purchaseId"))) continue;
                JSONObject item = o("type", product ? 1 : 2, product ? "productId" : "purchaseId", x.optLong(product ? "productId" : "purchaseId"),
                        "createTime", x.optLong("createTime"));
                list.add(r.name.equals("getGeneralizeHistory") ? o("type", 1, "item", item) : item);
            }
            return o("historyList", StubServer.pageA(list, r, 20));
        });
        // ---- companies
        s.on("getCompanyProfile", r -> {
            JSONObject c = s.t("companies").need(r.l("companyId", "id"));
            return o("profile", c, "memberCount", s.users.values().stream().filter(u -> u.optLong("companyId") == c.optLong("id")).count());
        });
        s.on("updateCompanyProfile", r -> {
            JSONObject src = r.obj("requestBody", "profile");
            JSONObject me = r.me();
            long id = src.optLong("id", me.optLong("companyId"));
            JSONObject c = id > 0 ? s.t("companies").get(id) : null;
            src.remove("id");
            if (c == null) {
                c = s.t("companies").add(StubServer.merge(o("uid", me.optLong("uid")), src));
                put(me, "companyId", c.optLong("id"));
            } else if (c.optLong("uid") != me.optLong("uid")) {
                return o("messageCode", -1);
            } else {
                StubServer.merge(c, src);
            }
            return o("messageCode", 2, "companyId", c.optLong("id"));
        });
        s.on("uploadCompanyLogo", r -> {
            JSONObject c = s.t("companies").need(r.l("companyId"));
            if (c.optLong("uid") != r.uid()) return o("messageCode", -1);
            put(c, "logo", s.store(r.body));
            return o("messageCode", 2, "logo", c.optString("logo"));
        });
        s.on("getCompanyMembers", r -> {
            long id = r.l("companyId");
            List<Long> ids = new ArrayList<>();
            for (JSONObject u : s.users.values()) if (u.optLong("companyId") == id) ids.add(u.optLong("uid"));
            return o("members", StubServer.pageA(People.cardsFor(s, r, ids), r, 20));
        });
        s.on("exitCompany", r -> {
            put(r.me(), "companyId", 0);
            return o("messageCode", 2);
        });
        s.on("requestCompanyValidate", r -> {
            long uid = r.uid();
            s.t("companyApplies").removeWhere(x -> x.optLong("uid") == uid);
            s.t("companyApplies").add(o("uid", uid, "email", r.str("inputEmail", "email"), "company", r.str("inputCompanyName", "companyName"),
                    "industryCode", r.str("industryCode"), "cardUrl", r.str("cardUrl"), "verified", 0));
            String email = r.str("inputEmail", "email").trim().toLowerCase();
            if (!email.isEmpty()) {
                s.sendCode(email);
                Accounts.mailLink(s, email, r.me(), "company", 0);
            }
            return o("messageCode", 2);
        });
        s.on("getCompanyApplyInfo", r -> {
            long uid = r.uid();
            JSONObject x = s.t("companyApplies").first(y -> y.optLong("uid") == uid);
            return o("applyInfo", x == null ? new JSONObject() : x);
        });
        s.on("updateCompanyApply", r -> {
            JSONObject x = s.t("companyApplies").need(r.l("applyId", "id"));
            if (x.optLong("uid") != r.uid()) return o("messageCode", -1);
            put(x, "verified", r.i("state", "arg1"));
            return o("messageCode", 2);
        });
        // ---- identity verification: requests are stored for review; nothing here approves them
        s.on("uploadChineseNameCard", r -> auth(s, r));
        s.on("getAuthReviewInfo", r -> {
            long uid = r.uid();
            JSONObject x = s.t("authRequests").first(y -> y.optLong("uid") == uid);
            return x == null ? new JSONObject() : x;
        });
        s.on("getAuthReviewMessage", r -> {
            long uid = r.uid();
            JSONObject x = s.t("authRequests").first(y -> y.optLong("uid") == uid);
            return o("message", x == null ? "" : x.optString("reviewMessage"));
        });
        // Card photos: stored; no OCR engine exists here, so the recognised fields stay empty.
        s.on("ocrCard,scanCard", r -> {
            r.me();
            String url = r.body.length > 0 ? s.store(r.body) : "";
            return o("card", o("chineseName", "", "Company", "", "EmailAddress", "", "Job", "", "MobilePhone", "", "cardPic", url));
        });
        // ---- third-party contact lists: no third-party service is reachable, so they are empty
        s.on("loadLinkedInProfile,loadSinaWeiboUser", r -> {
            throw new Fail("第三方服务不可用");
        });
        s.on("getLinkedInContacts", r -> o("messageCode", 2, "linkedinContactsArray", new JSONArray()));
        s.on("getWeiboContacts", r -> o("messageCode", 2, "weiboContactsArray", new JSONArray()));
        // ---- shares and statistics
        s.on("shareLinkDetail,shareLink", r -> {
            JSONObject link = s.t("shares").add(o("uid", r.viewer(), "url", r.str("url", "_url"),
                    "title", r.str("title"), "platform", r.str("platform", "source")));
            return o("shortUrl", "http://api.example/s/" + link.optLong("id"), "back", 0);
        });
        s.on("trackEvent,syncChatState,syncGroupState,createDefaultConversation", r -> {
            s.t("events_log").add(o("name", r.name, "params", new JSONObject(r.p)));
            return o("back", 0);
        });
        // the message centre's counts: what the user's lists have not returned yet (unread notices by kind,
        // system notices without one; pending card-exchange requests and group applications not yet listed)
        s.on("refreshCounts", r -> {
            long uid = r.uid();
            JSONObject c = o("back", 0, "comment", 0, "praise", 0, "spread", 0, "commentPraiseSpreadLastTime", 0L, "notice", 0,
                    "cardExchangeRequest", s.t("requests").where(q -> q.optLong("to") == uid && q.optInt("state") == 0 && !q.optBoolean("seen")).size(),
                    "groupApply", s.t("groupApplies").where(x -> x.optInt("state") == 0 && !x.optBoolean("seen")
                            && s.t("groups").first(g -> g.optLong("id") == x.optLong("groupId") && g.optLong("uid") == uid) != null).size());
            for (JSONObject n : s.t("notices").where(n -> n.optLong("uid") == uid && n.optInt("unRead") == 1)) {
                String kind = n.optString("kind", "notice");
                put(c, kind, c.optInt(kind) + 1);
                if (n.has("kind")) put(c, "commentPraiseSpreadLastTime", Math.max(c.optLong("commentPraiseSpreadLastTime"), n.optLong("sendTime")));
            }
            return c;
        });
    }
}
