/*
 * Part of the backend server's stand-in (see StubServer): products (publish, edit, pictures,
 * delete, favourites, price inquiries, promotion to users), purchases (publish, edit, close,
 * lists, details), bids on purchases, and the take-business offers and their evaluations.
 */
package com.quadavik.server;

import com.quadavik.server.StubServer.Fail;
import com.quadavik.server.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static com.quadavik.server.StubServer.a;
import static com.quadavik.server.StubServer.contains;
import static com.quadavik.server.StubServer.now;
import static com.quadavik.server.StubServer.o;
import static com.quadavik.server.StubServer.put;

final class Trade {

    static final long DAY = 24L * 3600 * 1000;

    /** A product as the lists read it (owner fields, pictures, counts). */
    static JSONObject product(StubServer s, JSONObject p) {
        JSONObject v = StubServer.copy(p);
        long id = p.optLong("id");
        JSONObject u = s.card(p.optLong("uid"));
        JSONArray pics = p.optJSONArray("picList") == null ? new JSONArray() : p.optJSONArray("picList");
        String front = pics.length() > 0 ? pics.optJSONObject(0).optString("url") : "";
        JSONArray urls = new JSONArray();
        for (int i = 0; i < pics.length(); i++) urls.put(pics.optJSONObject(i).optString("url"));
        StubServer.merge(v, o("productId", id, "UID", p.optLong("uid"), "name", p.optString("productName"),
                "brand", p.optString("productBrand", p.optString("brand")), "pic", front, "url", front, "url300", front,
                "url500", front, "pics", urls, "urls", urls, "personIUCode", u.optString("personIUCode"), "avatar", u.optString("avatar"),
                "isDelete", 0, "reviewStatus", 1, "updateTime", p.optLong("modifyTime"), "width", 0, "height", 0,
                "favoriteCount", s.t("favorites").where(f -> f.optLong("productId") == id).size(),
                "promoteCount", s.t("promotions").where(x -> x.optLong("productId") == id).size(), "opType", 0));
        return v;
    }

    static List<JSONObject> productsOf(StubServer s, long uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.t("products").of(uid)) out.add(product(s, p));
        return out;
    }

    static List<JSONObject> products(StubServer s, java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.t("products").where(test)) out.add(product(s, p));
        return out;
    }

    static JSONObject mine(StubServer s, Req r, String table, String... idKeys) {
        JSONObject row = s.t(table).need(r.l(idKeys));
        if (row.optLong("uid") != r.uid()) throw new Fail("无权操作", o("messageCode", -1, "result", -1));
        return row;
    }

    /** A purchase as the lists read it (bid counts, days left, buyer fields). */
    static JSONObject purchase(StubServer s, JSONObject p) {
        JSONObject v = StubServer.copy(p);
        long id = p.optLong("id");
        JSONObject u = s.card(p.optLong("uid"));
        List<JSONObject> bids = s.t("bids").where(b -> b.optLong("purchaseId") == id);
        long end = p.optLong("soldOutTime");
        StubServer.merge(v, o("purchaseId", id, "bidCount", bids.size(), "bidSum", bids.size(),
                "noticeCount", s.t("promotions").where(x -> x.optLong("purchaseId") == id).size(),
                "days", end > 0 ? Math.max(0, (end - now() + DAY - 1) / DAY) : 0, "industryUnionCode", p.optString("productIUCode"),
                "userInfo", o("city", u.optString("city"), "member", u.optInt("member"), "personIUCode", u.optString("personIUCode"),
                        "vAuth", u.optInt("vAuth"), "avatar", u.optString("avatar"), "chineseName", u.optString("chineseName"),
                        "uid", u.optLong("uid"), "UID", u.optLong("uid"), "UName", u.optString("chineseName"))));
        return v;
    }

    static JSONArray purchases(StubServer s, List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject p : list) out.put(purchase(s, p));
        return out;
    }

    /** A bid as the bid lists read it (bidder and product fields). */
    static JSONObject bid(StubServer s, JSONObject b) {
        JSONObject v = s.card(b.optLong("uid"));
        JSONObject p = s.t("products").get(b.optLong("productId"));
        if (p != null) StubServer.merge(v, product(s, p));
        StubServer.merge(v, b);
        put(v, "proName", v.optString("productName"));
        put(v, "UID", b.optLong("uid"));
        return v;
    }

    static void savePurchase(Req r, JSONObject p) {
        put(p, "productName", r.str("productName"));
        put(p, "purchaseCount", r.str("count", "purchaseCount"));
        put(p, "unit", r.str("unit"));
        put(p, "productDesc", r.str("productDescribe", "productDesc"));
        String end = r.str("endTimeView", "deliveryTime");
        put(p, "deliveryTime", end);
        long endTime = 0;
        try {
            endTime = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(end).getTime() + DAY - 1;
        } catch (Exception e) {
            endTime = now() + 30 * DAY;
        }
        put(p, "soldOutTime", endTime);
        put(p, "tel", r.str("phone", "tel"));
        put(p, "sample", r.b("sampleChecked", "sample") ? 1 : 0);
        put(p, "priceCeiling", r.str("maxPrice", "priceCeiling"));
        put(p, "purchaseType", r.i("purchaseType"));
        put(p, "province", r.str("province"));
        put(p, "city", r.str("city"));
        put(p, "area", r.str("area"));
        put(p, "address", r.str("province") + r.str("city") + r.str("area"));
        put(p, "needPostFee", r.b("freightChecked", "needPostFee") ? 1 : 0);
        put(p, "contact", r.str("userName", "contact"));
        put(p, "productIUCode", r.str("industryCode", "productIUCode"));
        put(p, "specsParameter", r.str("specsParameter"));
        put(p, "reviewStatus", 1);
        put(p, "offlineTime", 0);
        put(p, "modifyTime", now());
    }

    static boolean open(JSONObject p) {
        return p.optLong("offlineTime") == 0 && p.optLong("soldOutTime") > now();
    }

    static List<JSONObject> purchaseSearch(StubServer s, Req r, String keyword, String industry, String city) {
        return s.t("purchases").where(p -> open(p) && contains(p, keyword, "productName", "productDesc")
                && (industry == null || industry.isEmpty() || p.optString("productIUCode").endsWith(industry))
                && (city == null || city.isEmpty() || p.optString("city").contains(city)));
    }

    /** A price inquiry as BargainBidAdapterBean reads it: the asker's card, the inquiry, the product owner's contact. */
    static JSONObject inquiry(StubServer s, JSONObject q) {
        JSONObject v = StubServer.merge(s.card(q.optLong("uid")), q);
        JSONObject owner = s.card(q.optLong("productOwner"));
        JSONObject p = s.t("products").get(q.optLong("productId"));
        put(v, "productOwnerInfo", o("chineseName", owner.optString("chineseName"),
                "mobilePhone", p == null ? owner.optString("mobilePhone") : p.optString("mobile", owner.optString("mobilePhone"))));
        return v;
    }

    static JSONObject favorite(StubServer s, Req r, boolean add) {
        long uid = r.uid();
        long id = r.l("productId", "mId", "id");
        s.t("products").need(id);
        JSONObject f = s.t("favorites").first(x -> x.optLong("uid") == uid && x.optLong("productId") == id);
        if (add) {
            if (f != null) return o("result", -1, "messageCode", 2);
            s.t("favorites").add(o("uid", uid, "productId", id));
        } else {
            if (f == null) return o("result", 0, "messageCode", 2);
            s.t("favorites").remove(f.optLong("id"));
        }
        return o("result", 1, "messageCode", 2);
    }

    /** A user's text as it stands in a page. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static void register(StubServer s) {
        s.on("saveProduct", r -> {
            long uid = r.uid();
            JSONObject info = r.obj("basicInfo", "product");
            long id = info.optLong("id", r.l("productId", "id"));
            // an edit names its product in basicInfo.id (the form sends no productId param)
            JSONObject p = id > 0 ? s.t("products").need(id) : null;
            if (p != null && p.optLong("uid") != uid) throw new Fail("无权操作", o("messageCode", -1, "result", -1));
            if (info.optString("productName").trim().isEmpty() && p == null) return o("messageCode", 1080100);
            info.remove("id");
            info.remove("uid");
            if (p == null) {
                put(info, "uid", uid);
                put(info, "picList", new JSONArray());
                p = s.t("products").add(info);
            } else {
                StubServer.merge(p, info);
            }
            put(p, "modifyTime", now());
            return o("messageCode", 1, "productId", p.optLong("id"));
        });
        s.on("uploadProductPictures", r -> {
            JSONObject p = mine(s, r, "products", "productId", "id");
            JSONArray pics = p.optJSONArray("picList");
            JSONArray deletedIds = r.arr("deletedPicIds");
            JSONArray deletedUrls = r.arr("deletedPics");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < pics.length(); i++) {
                JSONObject pic = pics.optJSONObject(i);
                String all = deletedIds.toString() + deletedUrls.toString();
                if (!all.contains("\"" + pic.optString("url") + "\"") && !all.matches(".*[\\[,\"]" + pic.optLong("id") + "[\\],\"].*")) kept.put(pic);
            }
            JSONArray added = r.arr("newPics");
            for (int i = 0; i < added.length(); i++) {
                String b64 = added.optJSONObject(i).optString("file");
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(b64);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                kept.put(o("id", s.nextUpload, "url", s.store(bytes), "description", added.optJSONObject(i).optString("description")));
            }
            int front = r.i("frontIndex");
            if (front > 0 && front < kept.length()) {
                Object first = kept.get(front);
                kept.put(front, kept.get(0));
                kept.put(0, first);
            }
            put(p, "picList", kept);
            return o("messageCode", 1, "result", 1, "picList", kept);
        });
        s.on("deleteProduct", r -> {
            JSONObject p = mine(s, r, "products", "mId", "productId", "id");
            s.t("products").remove(p.optLong("id"));
            s.t("favorites").removeWhere(f -> f.optLong("productId") == p.optLong("id"));
            return o("messageCode", 1);
        });
        s.on("getProductDetail,getProductInfo", r -> {
            JSONObject p = s.t("products").need(r.l("productId", "id"));
            JSONObject me = r.user();
            if (me != null && me.optLong("uid") != p.optLong("uid")) {
                s.t("visits").add(o("uid", p.optLong("uid"), "visitor", me.optLong("uid"), "kind", "product", "targetId", p.optLong("id")));
            }
            JSONObject info = product(s, p);
            JSONObject owner = s.card(p.optLong("uid"));
            put(info, "mobile", p.optString("mobile", owner.optString("mobilePhone")));
            put(info, "isFavorite", me != null && s.t("favorites").first(f -> f.optLong("uid") == me.optLong("uid")
                    && f.optLong("productId") == p.optLong("id")) != null ? 1 : 0);
            return o("basicInfo", info, "picList", p.optJSONArray("picList"), "userInfo", owner);
        });
        s.on("loadProductShareInfo", r -> {
            JSONObject p = s.t("products").need(r.l("productId", "id"));
            return o("basicInfo", product(s, p), "picList", p.optJSONArray("picList"));
        });
        // the product detail H5 page (AppH5Constant.getDetailProductH5Url, any host), shown in WebContentActivity: its links
        // call the app through the screen's "rmt" object (price inquiry, the owner's profile, a message, share); an unknown product is refused
        s.pages.put("/h5/product/detail.html", r -> {
            JSONObject p = s.t("products").get(r.l("productId"));
            if (p == null) throw new Fail("商品不存在或已删除");
            JSONObject owner = s.card(p.optLong("uid"));
            String ids = "'" + p.optLong("id") + "','" + p.optLong("uid") + "'";
            return Misc.page(html(p.optString("productName")), "<p>价格: " + html(p.optString("price")) + " 元/" + html(p.optString("supportUnit"))
                    + "</p><p>" + html(p.optString("description")) + "</p><p>卖家: " + html(owner.optString("chineseName")) + "</p>"
                    + "<p><a href=\"#\" onclick=\"rmt.requestProductPrice(" + ids + ",'" + html(p.optString("productIUCode")) + "');return false;\">询价</a> "
                    + "<a href=\"#\" onclick=\"rmt.productOwner(" + ids + ",'');return false;\">卖家资料</a> "
                    + "<a href=\"#\" onclick=\"rmt.sendMsg(" + html(JSONObject.quote(owner.optString("chineseName"))) + ",'" + p.optLong("uid") + "');return false;\">联系卖家</a> "
                    + "<a href=\"#\" onclick=\"rmt.productSnsShare('0','" + p.optLong("id") + "','" + r.l("uid") + "');return false;\">分享</a></p>");
        });
        s.on("loadMyProducts,getMyProductList,refreshMyProducts", r -> o("productList", a(productsOf(s, r.uid()))));
        s.on("getShopList", r -> o("productList", a(productsOf(s, r.l("userUid", "uid")))));
        s.on("getPromotedProducts", r -> {
            long uid = r.uid();
            return o("productList", a(products(s, p -> p.optLong("uid") == uid
                    && s.t("promotions").first(x -> x.optLong("productId") == p.optLong("id")) != null)));
        });
        s.on("searchProducts", r -> {
            long last = r.l("lastProductId");
            String k = r.str("keyword"), city = r.str("cityName");
            List<JSONObject> list = products(s, p -> contains(p, k, "productName", "productBrand", "description", "tag")
                    && (last <= 0 || p.optLong("id") < last) && (city.isEmpty() || p.optString("salesArea").isEmpty()
                    || p.optString("salesArea").contains(city) || p.optString("productArea").contains(city)));
            return o("productsArray", a(StubServer.page(list, last > 0 ? 1 : r.page(), r.size(20))));
        });
        s.on("getProductList,recommendProducts,loadRecommendProductList", r -> {
            long last = r.l("lastId");
            String code = r.str("iuCode", "industryCode");
            long uid = r.viewer();
            String k = r.str("keyword");
            List<JSONObject> list = products(s, p -> (last <= 0 || p.optLong("id") < last) && p.optLong("uid") != uid
                    && (code.isEmpty() || p.optString("productIUCode").endsWith(code))
                    && contains(p, k, "productName", "productBrand", "description", "tag"));
            List<JSONObject> promoted = new ArrayList<>();
            for (JSONObject p : list) if (p.optInt("promoteCount") > 0) promoted.add(p);
            return o("productsArray", a(StubServer.page(list, last > 0 ? 1 : r.page(), r.size(20))), "promoteArray", a(promoted),
                    "adArray", new JSONArray(), "bannerInfo", new JSONArray(), "bannerConfigInfo", o("width", 0, "height", 0));
        });
        s.on("getFavoriteProducts", r -> {
            long uid = r.uid();
            List<JSONObject> list = products(s, p -> s.t("favorites").first(f -> f.optLong("uid") == uid && f.optLong("productId") == p.optLong("id")) != null);
            return o("productsArray", StubServer.pageA(list, r, 20));
        });
        s.on("favoriteProduct,addFavoriteProduct", r -> favorite(s, r, true));
        s.on("unfavoriteProduct,removeFavoriteProduct", r -> favorite(s, r, false));
        s.on("askPrice", r -> {
            long uid = r.uid();
            JSONObject p = s.t("products").need(r.l("productId"));
            // state 2 = waiting for the owner's quote, 3 = quoted (BargainBidAdapterBean's keys)
            JSONObject q = s.t("inquiries").add(o("uid", uid, "productId", p.optLong("id"), "productOwner", p.optLong("uid"),
                    "productName", r.str("productName", "name"), "purchaseCount", r.str("purchaseCount"), "unit", r.str("productUnit"),
                    "productDesc", r.str("purchaseDesc"), "mobilePhone", r.str("mobilePhone"), "state", 2, "price", ""));
            Posts.notice(s, p.optLong("uid"), 20, uid, "询价: " + p.optString("productName"), o("inquiryId", q.optLong("id"), "productId", p.optLong("id")));
            return o("result", s.t("inquiries").of(uid).size());
        });
        s.on("getBargainList", r -> {
            long uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : s.t("inquiries").where(x -> x.optLong("uid") == uid || x.optLong("productOwner") == uid)) {
                list.add(inquiry(s, q));
            }
            return o("result", StubServer.pageA(list, r, 20));
        });
        s.on("getBargainDetail", r -> {
            long uid = r.uid();
            JSONObject q = s.t("inquiries").need(r.l("bargainId"));
            if (q.optLong("uid") != uid && q.optLong("productOwner") != uid) throw new Fail("无权查看");
            return o("result", inquiry(s, q));
        });
        s.on("replyBargain", r -> {
            JSONObject q = s.t("inquiries").need(r.l("bargainId"));
            if (q.optLong("productOwner") != r.uid()) throw new Fail("无权操作", o("result", -1));
            if (r.str("price").trim().isEmpty()) return o("result", -1);
            put(q, "price", r.str("price"));
            put(q, "state", 3);
            put(q, "lastTime", now());
            Posts.notice(s, q.optLong("uid"), 20, r.uid(), "报价: " + q.optString("productName"), o("inquiryId", q.optLong("id"), "productId", q.optLong("productId")));
            return o("result", 1);
        });
        s.on("getPotentialUsers,getPotentialUsersByKeyword,searchPromoteUsers", r -> {
            String k = r.str("keyWord", "keyword", "purchaseDescribe");
            // the callers join several keywords with commas (name,description / tag,name,description): any one may match
            List<JSONObject> list = People.users(s, r, u -> {
                for (String w : k.split("[,，]")) if (!w.trim().isEmpty() && contains(u, w, "demandInfo", "supplyInfo", "company", "job", "chineseName")) return true;
                return k.replaceAll("[,，]", "").trim().isEmpty();
            });
            // PromotePurchase's "startIndex" is its list's page number (1, 2, ...)
            return o("result", r.name.equals("searchPromoteUsers")
                    ? a(StubServer.page(list, r.i("startIndex"), 20)) : StubServer.pageA(list, r, 20));
        });
        s.on("pushProductToUsers", r -> {
            JSONObject p = mine(s, r, "products", "productId");
            String[] ids = r.str("userIds").replaceAll("[\\[\\]\" ]", "").split(",");
            // a push costs 10 points a user (members 8), paid from the user's points: -2 = too few points
            JSONObject me = r.me();
            int users = 0;
            for (String id : ids) if (!id.isEmpty()) users++;
            int cost = me.optInt("member") > 0 ? users * 10 * 8 / 10 : users * 10;
            if (users > 0 && cost > me.optInt("integral")) return o("result", -2);
            put(me, "integral", me.optInt("integral") - cost);
            int n = 0;
            for (String id : ids) {
                if (id.isEmpty()) continue;
                long to = Long.parseLong(id);
                s.t("promotions").add(o("uid", r.uid(), "productId", p.optLong("id"), "to", to));
                Posts.notice(s, to, 21, r.uid(), "向你推荐产品: " + p.optString("productName"), o("productId", p.optLong("id")));
                n++;
            }
            return o("result", n > 0 ? 1 : 0);
        });
        s.on("getPromotedUsers", r -> {
            JSONObject p = mine(s, r, "products", "productId");
            List<Long> ids = new ArrayList<>();
            for (JSONObject x : s.t("promotions").where(x -> x.optLong("productId") == p.optLong("id"))) ids.add(x.optLong("to"));
            return o("product", product(s, p), "users", a(People.cardsFor(s, r, ids)));
        });
        // ---- purchases
        s.on("publishPurchase,republishPurchase", r -> {
            long uid = r.uid();
            if (r.str("productName").trim().isEmpty()) return o("result", -1);
            JSONObject p = r.name.equals("republishPurchase") ? mine(s, r, "purchases", "mId", "purchaseId") : new JSONObject();
            savePurchase(r, p);
            if (!p.has("id")) {
                put(p, "uid", uid);
                s.t("purchases").add(p);
            }
            return o("result", 1, "purchaseId", p.optLong("id"));
        });
        s.on("soldOutPurchase", r -> {
            JSONObject p = mine(s, r, "purchases", "purchaseId");
            put(p, "offlineTime", now());
            put(p, "closeReason", r.str("closeReason"));
            return o("result", 1);
        });
        s.on("getPurchaseList,getIndustryPurchaseList,loadPurchaseList", r -> {
            if (r.s("codes") != null) {
                JSONArray codes = r.arr("codes");
                long since = r.l("currentTime");
                List<JSONObject> list = s.t("purchases").where(p -> {
                    boolean match = codes.length() == 0;
                    for (int i = 0; i < codes.length(); i++) match |= p.optString("productIUCode").endsWith(codes.optString(i));
                    return match && open(p) && p.optLong("createTime") > since;
                });
                return o("data", o("currentTime", now(), "purchaseList", purchases(s, list)));
            }
            String industry = r.str("industryName", "industryCode");
            List<JSONObject> list = purchaseSearch(s, r, r.str("keyword"), industry, r.str("cityName"));
            return o("CurrentTime", now(), "PurchaseArray", purchases(s, StubServer.before(list, "createTime", r.l("lastCreateTime"), r.size(20))));
        });
        s.on("getMyPurchaseList", r -> {
            long uid = r.uid();
            return o("PurchaseArray", purchases(s, StubServer.page(s.t("purchases").of(uid), r.page(), r.size(20))));
        });
        s.on("getPurchaseBatchList", r -> {
            String ids = "," + r.str("extraData", "ids").replaceAll("[\\[\\]\" ]", "") + ",";
            return o("PurchaseInfoArray", purchases(s, s.t("purchases").where(p -> ids.contains("," + p.optLong("id") + ","))));
        });
        s.on("getPurchaseInfo", r -> o("PurchaseInfo", purchase(s, s.t("purchases").need(r.l("purchaseId")))));
        s.on("getPurchaseDetail", r -> {
            JSONObject p = s.t("purchases").need(r.l("purchaseId", "id"));
            long uid = r.viewer();
            JSONObject mine = s.t("bids").first(b -> b.optLong("purchaseId") == p.optLong("id") && b.optLong("uid") == uid);
            JSONObject v = purchase(s, p);
            put(v, "userInfo", StubServer.merge(s.card(p.optLong("uid")), v.optJSONObject("userInfo")));
            JSONArray bids = new JSONArray();
            for (JSONObject b : s.t("bids").where(b -> b.optLong("purchaseId") == p.optLong("id"))) bids.put(bid(s, b));
            put(v, "bidInfoList", bids);
            put(v, "myBidInfo", mine == null ? new JSONObject() : bid(s, mine));
            return o("data", v, "PurchaseInfo", v, "UserInfo", v.optJSONObject("userInfo"), "IsBided", mine == null ? 0 : 1, "CurrentTime", now());
        });
        // ---- bids
        s.on("submitBidPrice", r -> {
            long uid = r.uid();
            JSONObject p = s.t("purchases").get(r.l("purchaseId"));
            if (p == null) return o("result", -1);
            if (p.optLong("uid") == uid) return o("result", -2);
            if (!open(p)) return o("result", -3);
            JSONObject prod = s.t("products").get(r.l("productId"));
            if (prod == null || prod.optLong("uid") != uid) return o("result", -4);
            s.t("bids").removeWhere(b -> b.optLong("purchaseId") == p.optLong("id") && b.optLong("uid") == uid);
            JSONObject b = s.t("bids").add(o("uid", uid, "purchaseId", p.optLong("id"), "productId", prod.optLong("id"),
                    "bidPrice", r.d("bidPrice", "price"), "reviewStatus", 0));
            Posts.notice(s, p.optLong("uid"), 22, uid, "报价: " + p.optString("productName"), o("purchaseId", p.optLong("id"), "bidId", b.optLong("id")));
            return o("result", 1, "bidId", b.optLong("id"));
        });
        s.on("getToMeBidList", r -> {
            JSONObject p = mine(s, r, "purchases", "purchaseId");
            JSONArray out = new JSONArray();
            for (JSONObject b : s.t("bids").where(b -> b.optLong("purchaseId") == p.optLong("id"))) out.put(bid(s, b));
            return o("ToMeBidInfoArray", out);
        });
        s.on("getMySendBidList", r -> {
            long uid = r.uid();
            JSONArray out = new JSONArray();
            for (JSONObject b : StubServer.page(s.t("bids").of(uid), r.page(), r.size(20))) {
                JSONObject p = s.t("purchases").get(b.optLong("purchaseId"));
                // a row is a bid (the list opens the bid's detail by the row's id), with its purchase's fields
                if (p != null) out.put(StubServer.merge(purchase(s, p), o("id", b.optLong("id"), "bidId", b.optLong("id"), "bidPrice", b.optDouble("bidPrice"), "reviewStatus", b.optInt("reviewStatus"))));
            }
            return o("BidInfoArray", out);
        });
        s.on("getBidDetail,getMyBidDetail", r -> {
            JSONObject b = s.t("bids").need(r.l("bidId", "id"));
            JSONObject p = s.t("purchases").need(b.optLong("purchaseId"));
            long uid = r.uid();
            if (uid != b.optLong("uid") && uid != p.optLong("uid")) throw new Fail("无权查看");
            JSONObject v = bid(s, b);
            put(v, "userInfo", s.card(b.optLong("uid")));
            return o("BidInfo", v, "UserInfo", s.card(b.optLong("uid")), "BuyerInfo", s.card(p.optLong("uid")),
                    "PurchaseInfo", purchase(s, p), "data", v);
        });
        s.on("updateBidInterest", r -> {
            JSONObject p = mine(s, r, "purchases", "purchaseId");
            JSONObject b = s.t("bids").need(r.l("bidId"));
            if (b.optLong("purchaseId") != p.optLong("id")) return o("ResCode", -1);
            put(b, "reviewStatus", r.i("usergoodflag", "interest"));
            return o("ResCode", 200);
        });
        s.on("promotePurchase", r -> {
            JSONObject p = mine(s, r, "purchases", "purchaseId");
            JSONArray to = r.arr("jArray", "uids", "userIds");
            for (int i = 0; i < to.length(); i++) {
                Object x = to.get(i);
                long uid = x instanceof JSONObject ? ((JSONObject) x).optLong("uid", ((JSONObject) x).optLong("UID")) : to.optLong(i);
                s.t("promotions").add(o("uid", r.uid(), "purchaseId", p.optLong("id"), "to", uid));
                Posts.notice(s, uid, 23, r.uid(), "采购: " + p.optString("productName"), o("purchaseId", p.optLong("id")));
            }
            return o("res", to.length() > 0 ? 1 : 0);
        });
        s.on("contactBuyer,recordBidPhoneCall,reportContactPhone,recordContactAction", r -> {
            s.t("contactLog").add(o("uid", r.uid(), "kind", r.name, "params", new JSONObject(r.p)));
            return o("back", 0);
        });
        // ---- take-business offers and evaluations: an offer is the older screens' bid; its
        // takeBusinessId is the purchase taken (TakeBusinessDetailActivity passes the purchase id)
        s.on("publishTakeBusiness", r -> {
            long uid = r.uid();
            JSONObject p = s.t("purchases").get(r.l("takeBusinessId"));
            if (p == null || p.optLong("uid") == uid || !open(p)) return o("code", -1);
            s.t("bids").removeWhere(b -> b.optLong("purchaseId") == p.optLong("id") && b.optLong("uid") == uid);
            JSONObject t = o("uid", uid, "purchaseId", p.optLong("id"), "reviewStatus", 0, "bidPrice", r.d("price"));
            for (String k : new String[] {"productId", "productName", "brandName", "price", "unit", "bookingType", "productInfo",
                    "regionCode", "phoneNumber"}) {
                put(t, k, r.str(k));
            }
            // pictures come as kept urls or as Base64 bytes, which are stored and served
            JSONArray sent = r.arr("array", "images", "imageArray"), images = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                String x = sent.optString(i);
                images.put(x.startsWith("http") ? x : s.store(Base64.getMimeDecoder().decode(x)));
            }
            put(t, "images", images);
            s.t("bids").add(t);
            Posts.notice(s, p.optLong("uid"), 22, uid, "报价: " + p.optString("productName"), o("purchaseId", p.optLong("id"), "bidId", t.optLong("id")));
            return o("code", 0, "id", t.optLong("id"));
        });
        s.on("getMyTakeBusinessList", r -> {
            long uid = r.uid();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject b : s.t("bids").of(uid)) {
                JSONObject p = s.t("purchases").get(b.optLong("purchaseId"));
                if (p != null) rows.add(StubServer.merge(purchase(s, p), o("bidId", b.optLong("id"), "bidPrice", b.optDouble("bidPrice"))));
            }
            return o("data", StubServer.pageA(rows, r, 20));
        });
        s.on("submitBidEvaluation,submitPurchaseEvaluation", r -> {
            s.t("evaluations").add(o("uid", r.uid(), "purchaseId", r.l("purchaseId"), "bidId", r.l("id", "bidId"),
                    "rating", r.i("selectedRating", "selectedOption"), "content", r.str("content")));
            return o("data", 1);
        });
    }
}
