/*
 * Builds the relative names under which images are stored in the disk cache. Each name comes from
 * an id or a URL hash, so the same image always maps to the same file. It extends CacheKeys, whose
 * cacheKey and urlKey helpers it uses.
 */
package com.bellatro.client.android.image;

import com.bellatro.android.util.MD5;
import com.bellatro.client.android.api.CacheKeys;

public final class CacheFileNames extends CacheKeys {

    /**
     * 行业ICON缓存文件名
     */
    public static String industryIconPath(int industryId) {
        return "industry/icon/" + industryId + ".png";
    }

    /**
     * 微博ICON缓存文件名
     */
    public static String weiboIconPath(long weiboId) {
        return "/.icon/weibo/" + weiboId;
    }

    /**
     * 产品图片缓存文件名
     */
    public static String productImagePath(long ownerId, int productId, String imageUrl) {
        // A null URL gives the literal segment "null"; otherwise the MD5 of the URL's bytes in the
        // platform charset.
        return new StringBuilder("/.u/").append(ownerId).append("/product/")
                .append(productId).append("/").append(imageUrl != null ? MD5.getMD5(imageUrl.getBytes()) : "null").toString();
    }

    /**
     * 领英图标缓存文件名
     */
    public static String linkedinIconPath(String linkedinKey) {
        return "/.icon/linkedin/" + linkedinKey;
    }

    /**
     * 企业图标缓存文件名
     */
    public static String companyIconPath(int companyId) {
        return "/.icon/company/" + companyId + ".jpg";
    }

    /**
     * 按 id 分目录（512 个）的图标缓存文件名
     */
    public static String shardedIconPath(long uid) {
        // uid % 512 spreads files over 512 directories, e.g. uid 1025 gives "/.icon/1/1025"; a
        // negative uid gives a negative directory.
        return "/.icon/" + uid % 512 + "/" + uid;
    }

    /**
     * 名片图片缓存文件名
     */
    public static String cardImagePath(long uid, int cardId, String imageUrl) {
        // A positive cardId names the file directly; 0 or below falls back to a key derived from
        // the image URL.
        if (cardId > 0) {
            return "/.u/" + uid + "/cards/" + cardId + ".jpg";
        } else {
            return "/.u/" + uid + "/cards/" + cacheKey(imageUrl) + ".jpg";
        }
    }


    /**
     * 内容图片缓存文件名
     */
    public static String contentImagePath(int id) {
        return "/content/" + id + ".png";
    }

    /**
     * 行业网站ICON缓存文件名
     */
    public static String industrySitePath(int id) {
        return "/industry/site/" + id + ".png";
    }
}
