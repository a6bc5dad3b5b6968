/*
 * Part of the backend server's stand-in (see StubServer): accounts, sign-in (password and
 * third-party ids), the current user's profile, validation codes, account binds and settings.
 */
package com.quadavik.server;

import com.quadavik.server.StubServer.Fail;
import com.quadavik.server.StubServer.Req;
import com.quadavik.server.StubServer.Root;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.quadavik.server.StubServer.a;
import static com.quadavik.server.StubServer.now;
import static com.quadavik.server.StubServer.o;
import static com.quadavik.server.StubServer.put;

/**
 * Serves the account requests that register() attaches to the server, each reading parameters
 * through Req, changing the server's shared maps and user JSON objects, and answering JSON or
 * throwing Fail. Accounts are looked up by trimmed lower-case name, passwords by uid, and signIn
 * maps a fresh random token to the uid. login succeeds only after register sends a code,
 * registerPhoneUser checks it and sets the name and verified bit, and improveUserInfo or
 * updateIndustryAndIdentity sets personIUCode. authCode holds the verified bits (mobile 8, e-mails
 * 1, 2, 4); set clears one when its address changes, and confirmEmail or bindMobile set them.
 */
final class Accounts {

    /** The profile keys a user may set (as UserProfile2 reads them back). */
    static final String[] PROFILE_KEYS = {"chineseName", "englishName", "avatar", "sex", "birthYear", "birthMonth",
            "birthDay", "job", "department", "company", "companyAddress", "city", "province", "country", "homePage",
            "mobilePhone", "homePhone", "officePhone", "faxPhone", "otherPhone1st", "otherPhone2nd", "otherPhone3rd",
            "emailAddress", "email2nd", "email3rd", "personIUCode", "summary", "imQq", "weChat", "supplyInfo",
            "demandInfo", "recruitInfo", "recruitType", "supplyType", "demandType", "supplyKey", "demandKey",
            "privacySetting", "signature", "signaturePic", "identityType", "upIndustry", "downIndustry",
            "upIdentityType", "downIdentityType", "defaultPhone"};

    // The app tells these apart by its code_judgment_account_* strings (LoginResponseHandler: Tips contains the string).
    static final String NOT_REGISTERED = "该账号尚未注册";
    static final String NO_PROFILE = "该账号尚未完善个人资料";
    static final String NO_INDUSTRY = "该账号尚未选择行业";
    static final String NOT_ACTIVATED = "该账号尚未激活";

    static Root tips(JSONObject result, String tips) {
        return new Root(o("Result", result, "Message", o("Level", "success", "Tips", tips)));
    }

    /** Whether the user's mobile or e-mail was verified (authCode bit 3 or 0). */
    static boolean verified(JSONObject u) {
        return (u.optInt("authCode") & 9) != 0;
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static long uidOf(StubServer s, String account) {
        Long uid = account == null ? null : s.accounts.get(account.trim().toLowerCase());
        if (uid == null) throw new Fail(NOT_REGISTERED, o("result", "error"));
        return uid;
    }

    /** A user by account name whose password matches (registration steps send both). */
    static JSONObject byAccount(StubServer s, Req r) {
        long uid = uidOf(s, r.s("username", "account", "phone", "mobile"));
        String pw = r.s("password");
        if (pw != null && !pw.equals(s.passwords.get(uid))) throw new Fail("密码错误", o("result", "error"));
        return s.user(uid);
    }

    /** The Summary object: counters computed from the stored tables. */
    static JSONObject summary(StubServer s, long uid) {
        return o("purchaseCount", s.t("purchases").of(uid).size(),
                "bidCount", s.t("bids").of(uid).size(),
                "recommendCount", s.t("promotions").of(uid).size(),
                "favoriteCount", s.t("favorites").of(uid).size(),
                "best", 0, "person2ProductCode", "");
    }

    /** Profile, Summary, Contacts, Communities, Events and the token of a signed-in user. */
    static JSONObject session(StubServer s, long uid, String token) {
        JSONObject u = s.user(uid);
        JSONArray groups = new JSONArray();
        for (JSONObject g : Groups.joined(s, uid)) groups.put(Groups.brief(s, g));
        JSONArray events = new JSONArray();
        for (JSONObject e : s.t("eventMembers").of(uid)) {
            JSONObject ev = s.t("events").get(e.optLong("eventId"));
            if (ev != null) events.put(ev);
        }
        // Jobs, Products and Educations are what UserProfile keeps from the answer (getJobArray, getProducts, getEducationArray).
        return o("result", "success", "ban", false, "token", token, "Profile", u, "Summary", summary(s, uid),
                "Contacts", s.cards(People.friendIds(s, uid)), "Communities", groups, "Events", events,
                "Jobs", a(s.t("jobs").of(uid)), "Products", a(Trade.productsOf(s, uid)),
                "Educations", a(s.t("educations").of(uid)));
    }

    static Root signIn(StubServer s, long uid) {
        String token = UUID.randomUUID().toString();
        s.tokens.put(token, uid);
        return tips(session(s, uid, token), "登录成功");
    }

    /** The keys whose verified mark is authCode bit 0, 1, 2 and 3 (as MeBasicInformationActivity reads verifyFlags). */
    static final List<String> VERIFIED_KEYS = Arrays.asList("emailAddress", "email2nd", "email3rd", "mobilePhone");

    /** Sets a profile key; a changed address or mobile loses its verified mark until a texted code or mailed link sets it again. */
    static void set(JSONObject u, String k, Object v) {
        int bit = VERIFIED_KEYS.indexOf(k);
        if (bit >= 0 && !String.valueOf(v).equalsIgnoreCase(u.optString(k))) put(u, "authCode", u.optInt("authCode") & ~(1 << bit));
        put(u, k, v);
    }

    /** Sets the profile keys found in the parameters or in a JSON "profile"/"user"/"basicInfo" param. */
    static void apply(JSONObject u, Req r) {
        for (String k : PROFILE_KEYS) {
            String v = r.s(k);
            if (v != null) set(u, k, v.matches("-?\\d{1,9}") && !k.contains("Phone") && !k.equals("imQq") ? (Object) Integer.valueOf(v) : v);
        }
        for (String json : new String[] {"profile", "user", "Profile", "basicInfo", "userProfile"}) {
            JSONObject src = r.obj(json);
            for (String k : PROFILE_KEYS) if (src.has(k)) set(u, k, src.opt(k));
        }
        put(u, "modifyTime", now());
    }

    /** Binds a third-party id to the signed-in user: back 1 = bound, -2 = bound to someone else. */
    static JSONObject bind(StubServer s, Req r, String key, String... params) {
        JSONObject me = r.me();
        String id = r.str(params);
        if (id.isEmpty() || id.equals("0")) return o("back", 0);
        for (JSONObject u : s.users.values()) {
            if (u != me && id.equals(u.optString(key))) return o("back", -2);
        }
        put(me, key, key.equals("sinaWeiboId") ? (Object) Long.valueOf(id) : id);
        return o("back", 1);
    }

    /** A mail to the address with a link that confirms it (printed, as no mail gateway exists; its code is the one sendCode printed). */
    static void mailLink(StubServer s, String target, JSONObject me, String kind, int slot) {
        s.t("mailLinks").add(o("target", target, "uid", me.optLong("uid"), "kind", kind, "slot", slot));
        System.err.println("[StubServer] mail to " + target + ": http://api.example/api/confirmEmail?email=" + target + "&code="
                + s.codes.get(target));
    }

    static void register(StubServer s) {
        // ---- web pages of signing up (RegisterActivity's privacy and service terms) and the older sign-in index
        // (IndexActivity), whose link asks the app (its "rmt" object) to offer signing in or up
        s.pages.put("/assets/rmt/privacy.html", r -> Misc.page("隐私政策", "<p>我们只把你的资料用于提供服务；未经你同意不向第三方公开你的手机号和邮箱。</p>"));
        s.pages.put("/assets/rmt/serviceAgreement.html", r -> Misc.page("服务协议", "<p>注册即表示你同意遵守本服务的使用规则，发布真实的产品与采购信息。</p>"));
        s.pages.put("/user/homePageData.do", r -> Misc.page("首页", "<p>已有 " + s.users.size() + " 位用户在这里找生意。</p>"
                + "<p><a href=\"#\" onclick=\"rmt.openLoginDialog();return false;\">查看更多</a></p>"));
        s.on("register", r -> {
            String account = r.str("account", "username").trim().toLowerCase();
            String password = r.str("password");
            if (!isMobile(account) && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("帐号格式不正确");
            if (password.length() < 6) throw new Fail("密码至少6位");
            if (s.accounts.containsKey(account)) throw new Fail("该帐号已注册");
            long uid = s.nextUid++;
            JSONObject u = o("uid", uid, "account", account, "chineseName", "", "englishName", "", "avatar", "",
                    "member", 0, "vAuth", 0, "createTime", now(), "modifyTime", now(),
                    isMobile(account) ? "mobilePhone" : "emailAddress", account,
                    // not yet verified (authCode bits: 3 the mobile, 0 the first e-mail): a texted code or a mailed link verifies it
                    "authCode", 0);
            s.users.put(uid, u);
            s.accounts.put(account, uid);
            s.passwords.put(uid, password);
            s.sendCode(account);
            if (!isMobile(account)) mailLink(s, account, u, "bind", 0);
            return tips(o("uid", uid), "注册成功");
        });
        s.on("registerPhoneUser", r -> {
            JSONObject u = byAccount(s, r);
            String account = u.optString("account");
            if (!verified(u) && !s.checkCode(account, r.s("code"))) throw new Fail("验证码错误", o("result", "error"));
            String name = r.str("chineseName").trim();
            if (name.isEmpty()) throw new Fail("请填写姓名", o("result", "error"));
            put(u, "chineseName", name);
            put(u, "authCode", u.optInt("authCode") | (isMobile(account) ? 8 : 1));
            return o("result", "success");
        });
        s.on("improveUserInfo", r -> {
            JSONObject u = byAccount(s, r);
            String name = r.str("chineseName").trim();
            if (name.isEmpty()) throw new Fail("请填写姓名", o("result", "error"));
            put(u, "chineseName", name);
            put(u, "personIUCode", r.str("iuCode"));
            put(u, "identityType", r.i("identityCode"));
            return o("result", "success");
        });
        s.on("updateIndustryAndIdentity", r -> {
            JSONObject u = r.user() != null ? r.user() : byAccount(s, r);
            put(u, "personIUCode", r.str("iuCode"));
            put(u, "identityType", r.i("code"));
            return o("result", "success");
        });
        s.on("login", r -> {
            long uid = uidOf(s, r.s("username", "account"));
            if (!r.str("password").equals(s.passwords.get(uid))) throw new Fail("密码错误", o("result", "error"));
            JSONObject u = s.user(uid);
            if (!verified(u)) throw new Fail(NOT_ACTIVATED, o("result", "error"));
            if (u.optString("chineseName").isEmpty()) throw new Fail(NO_PROFILE, o("result", "error"));
            if (u.optString("personIUCode").isEmpty()) throw new Fail(NO_INDUSTRY, o("result", "error"));
            return signIn(s, uid);
        });
        String[][] third = {{"loginByQQ", "qqOpenId", "openId", "mOpenId"}, {"loginByWeibo", "sinaWeiboId", "uid", "weiboUid"},
                {"loginByLinkedIn", "linkedInId", "linkedInId", "id"}, {"loginByWeixin", "weChatOpenId", "openid", "openId"}};
        for (String[] t : third) {
            s.on(t[0], r -> {
                String id = r.str(t[2], t[3]);
                for (JSONObject u : s.users.values()) {
                    if (!id.isEmpty() && id.equals(u.optString(t[1]))) return signIn(s, u.optLong("uid"));
                }
                throw new Fail("该帐号未绑定");
            });
        }
        s.on("loadCurrentUser,refreshCurrentUser,reloadCurrentUser,refreshAccountInfo,loadProfile,getMyProfile,"
                + "refreshUserData,loadUserStatistics,getBusinessCardState,prepareSession,extendLogin,requestUpdate",
                r -> session(s, r.uid(), r.str("token")));
        s.on("saveUserProfile,updateProfile,updateUserProfile,submitUserProfile", r -> {
            JSONObject me = r.me();
            apply(me, r);
            return o("back", 0, "Message", "", "Profile", me);
        });
        s.on("refreshSupplyDemandInfo,refreshSupplyDemandRecruit", r -> {
            JSONObject me = r.me();
            for (String k : new String[] {"supplyInfo", "demandInfo", "recruitInfo"}) put(me, k, r.str(k));
            put(me, "modifyTime", now());
            return o("back", 1);
        });
        s.on("updateUserIndustry", r -> {
            put(r.me(), "followIndustryCodes", r.str("userIndustryCodes", "industryCodes"));
            return o("back", 0);
        });
        s.on("uploadUserPhoto,uploadUserImage", r -> {
            JSONObject me = r.me();
            if (r.body.length == 0) throw new Fail("图片为空", o("back", -1));
            put(me, "avatar", s.store(r.body));
            return o("back", 0, "url", me.optString("avatar"), "avatar", me.optString("avatar"));
        });
        s.on("changePassword", r -> {
            long uid = r.uid();
            if (!r.str("oldPassword").equals(s.passwords.get(uid))) return o("back", 0);
            if (r.str("newPassword").length() < 6) return o("back", 0);
            s.passwords.put(uid, r.str("newPassword"));
            return o("back", 1);
        });
        s.on("checkPassword", r -> o("result", r.str("password").equals(s.passwords.get(r.uid()))));
        s.on("sendVerifyCode", r -> {
            String target = r.str("phoneText", "phone", "email", "mobile", "account").trim().toLowerCase();
            if (!s.accounts.containsKey(target)) return o("back", -1);
            s.sendCode(target);
            return o("back", 1);
        });
        s.on("sendForgetPasswordEmail", r -> {
            String target = r.str("email").trim().toLowerCase();
            if (!s.accounts.containsKey(target)) return o("back", -1);
            s.sendCode(target);
            return o("back", 1);
        });
        s.on("resetPassword", r -> {
            String target = r.str("phoneText", "phone", "mobile", "account").trim().toLowerCase();
            if (!s.accounts.containsKey(target)) return o("back", -1);
            if (!s.checkCode(target, r.s("codeText", "code"))) return o("back", 2);
            if (r.str("pwdText", "password").length() < 6) return o("back", 0);
            s.passwords.put(s.accounts.get(target), r.str("pwdText", "password"));
            s.codes.remove(target);
            return o("back", 1);
        });
        // Codes to a mobile or e-mail: messageCode 2 = sent, 1010001 = bad number, 1010002 = taken.
        s.on("sendValidationCode,sendMobileValidation,sendValidateCode,applySysVerify,sendEmailValidation,bindEmail", r -> {
            String target = r.str("mobile", "phone", "email", "mobileOrEmail", "phoneNumber", "target").trim().toLowerCase();
            boolean mail = target.contains("@");
            if (!mail && !isMobile(target)) return o("messageCode", 1010001);
            JSONObject me = r.user();
            Long owner = s.accounts.get(target);
            for (JSONObject u : s.users.values()) {
                if (target.equals(u.optString(mail ? "emailAddress" : "mobilePhone"))) owner = u.optLong("uid");
            }
            if (me != null && owner != null && owner != me.optLong("uid")) return o("messageCode", 1010002);
            s.sendCode(target);
            if (mail && me != null) {
                // the callers pass the address slot (0, 1, 2) as codeType
                int pos = r.i("emailPosition", "codeType");
                put(me, pos == 2 ? "email3rd" : pos == 1 ? "email2nd" : "emailAddress", target);
                mailLink(s, target, me, "bind", pos);
            }
            return o("messageCode", 2, "back", 0);
        });
        s.on("verifyRegCode,checkValidateCode,validateMobile,bindMobile", r -> {
            String target = r.str("mobile", "phone", "contact", "mobileOrEmail", "phoneNumber").trim().toLowerCase();
            if (!s.checkCode(target, r.s("code", "verifyCode", "validateCode"))) return o("messageCode", 1010003);
            if (r.name.equals("bindMobile")) {
                put(r.me(), target.contains("@") ? "emailAddress" : "mobilePhone", target);
                // authCode holds the verified bits UserProfile reads as verifyFlags (bit 3 the mobile, bit 0 the e-mail)
                put(r.me(), "authCode", r.me().optInt("authCode") | (target.contains("@") ? 1 : 8));
            }
            return o("messageCode", 2);
        });
        s.on("sendAccountValidation", r -> {
            String target = r.str("account", "phone", "email").trim().toLowerCase();
            JSONObject me = r.me();
            if (!isMobile(target) && !target.contains("@")) return o("result", "error");
            if (target.equals(me.optString("account"))) return o("result", "identical");
            if (s.accounts.containsKey(target)) return o("result", "checked");
            s.sendCode(target);
            if (target.contains("@")) mailLink(s, target, me, "account", 0);
            return o("result", "success");
        });
        s.on("validatePhoneAccount", r -> {
            String phone = r.str("phone").trim();
            JSONObject me = r.me();
            if (!s.checkCode(phone, r.s("code"))) return o("result", 0);
            s.accounts.remove(me.optString("account"));
            s.accounts.put(phone, me.optLong("uid"));
            put(me, "account", phone);
            put(me, "mobilePhone", phone);
            return o("result", 2);
        });
        // The link in a mail sent by mailLink: opening it verifies that address slot, or makes the address the login account.
        s.on("confirmEmail", r -> {
            String target = r.str("email").trim().toLowerCase();
            JSONObject link = s.t("mailLinks").where(l -> l.optString("target").equals(target)).stream().findFirst().orElse(null);
            if (link == null || !s.checkCode(target, r.s("code"))) throw new Fail("链接已失效", o("result", "error"));
            JSONObject u = s.needUser(link.optLong("uid"));
            if (link.optString("kind").equals("company")) {
                // the company e-mail of the user's application: verified (2: colleagues next), and the user joins that company
                JSONObject x = s.t("companyApplies").first(y -> y.optLong("uid") == u.optLong("uid"));
                JSONObject c = s.t("companies").first(y -> y.optString("title").equals(x.optString("company")));
                if (c == null) c = s.t("companies").add(o("uid", u.optLong("uid"), "title", x.optString("company"), "industry", x.optString("industryCode")));
                put(x, "verified", 2);
                put(u, "companyId", c.optLong("id"));
            } else if (link.optString("kind").equals("account")) {
                s.accounts.remove(u.optString("account"));
                s.accounts.put(target, u.optLong("uid"));
                put(u, "account", target);
                put(u, "emailAddress", target);
            } else {
                put(u, "authCode", u.optInt("authCode") | (1 << link.optInt("slot")));
            }
            s.t("mailLinks").removeWhere(l -> l.optString("target").equals(target));
            s.codes.remove(target);
            return o("result", "success");
        });
        s.on("resendActivationCode,sendActiveEmail", r -> {
            String target = r.str("account", "email").trim().toLowerCase();
            long uid = uidOf(s, target);
            s.sendCode(target);
            if (target.contains("@")) mailLink(s, target, s.user(uid), "bind", 0);
            return o("result", "success");
        });
        s.on("bindQq,bindTencentQQ,updateQqOpenId", r -> bind(s, r, "qqOpenId", "mOpenId", "openId", "qqOpenId"));
        s.on("bindSinaWeibo,bindWeiboUid,updateWeiboUid,loadUser", r -> bind(s, r, "sinaWeiboId", "weiboUid", "uid"));
        s.on("bindWeChat,bindWechat,bindWeiXin,updateWeixinOpenId", r -> bind(s, r, "weChatOpenId", "openId", "weChatOpenId", "openid"));
        s.on("bindLinkedIn", r -> bind(s, r, "linkedInId", "id", "linkedInId"));
        s.on("signOut,updateSessionToken", r -> {
            s.tokens.remove(r.str("token"));
            return o("back", 0);
        });
        s.on("updateUserSettings,savePrivacySetting", r -> {
            JSONObject me = r.me();
            JSONObject settings = me.optJSONObject("settings");
            if (settings == null) put(me, "settings", settings = new JSONObject());
            for (String k : r.p.keySet()) if (!k.equals("token")) put(settings, k, r.p.get(k));
            // The settings are the bits of privacySetting, as UserProfile reads them (isShowEmail, isShowPhone, getSoundSetting, isSlot3 .. isSlot7).
            String[][] slots = {{"showEmail", "slot0"}, {"showPhone", "slot1"}, {"sound", "voice"}, {"messageNotify", "push"},
                    {"vibrate", "disturb"}, {"commentNotify", "cardIndustry"}, {"feedNotify", "cardCity"}, {"addFriendVerify", "cardAgree"}};
            int bits = me.optInt("privacySetting");
            for (int i = 0; i < slots.length; i++) {
                String v = r.s(slots[i]);
                if (v != null) bits = "true".equals(v) ? bits | (1 << i) : bits & ~(1 << i);
            }
            put(me, "privacySetting", bits);
            return o("back", 0);
        });
        s.on("updateLocation,uploadLocation,saveGps,saveGps2", r -> {
            JSONObject me = r.me();
            put(me, "longitude", r.d("longitude", "lng", "arg0"));
            put(me, "latitude", r.d("latitude", "lat", "arg1"));
            return o("back", 0);
        });
        // Jobs, educations and works: added / edited / deleted arrays of the signed-in user.
        String[][] lists = {{"updateJobs", "jobs", "Jobs"}, {"updateEducations,updateEducation", "educations", "Educations"},
                {"updateWorks", "works", "Works"}};
        for (String[] l : lists) {
            s.on(l[0], r -> {
                long uid = r.uid();
                StubServer.Table t = s.t(l[1]);
                JSONArray added = r.arr("added" + l[2], "added");
                for (int i = 0; i < added.length(); i++) {
                    JSONObject row = StubServer.copy(added.getJSONObject(i));
                    put(row, "uid", uid);
                    t.add(row);
                }
                JSONArray edited = r.arr("edited" + l[2], "edited");
                for (int i = 0; i < edited.length(); i++) {
                    JSONObject e = edited.getJSONObject(i);
                    JSONObject row = t.get(e.optLong("id"));
                    if (row != null && row.optLong("uid") == uid) StubServer.merge(row, e);
                }
                JSONArray deleted = r.arr("deleted" + l[2], "deleted");
                for (int i = 0; i < deleted.length(); i++) {
                    Object d = deleted.get(i);
                    long id = d instanceof JSONObject ? ((JSONObject) d).optLong("id") : Long.parseLong(String.valueOf(d));
                    JSONObject row = t.get(id);
                    if (row != null && row.optLong("uid") == uid) t.remove(id);
                }
                return o("back", 0, l[1], a(t.of(uid)));
            });
        }
    }
}
