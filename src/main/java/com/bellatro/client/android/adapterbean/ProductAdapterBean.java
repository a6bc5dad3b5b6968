/*
 * Builds a display-ready product record from one server JSON object, used as an item in list
 * adapters. The constructor reads the raw fields and reconciles alternate keys sent by different
 * endpoints. It then sizes the image for a two-column waterfall from the screen width, picks which
 * image URL to load, and precomputes several label strings from the sale-mode bits, price, unit
 * and minimum order. parseList turns a JSON array into beans and, for a signed-in user, marks
 * favorites from a local store. removeDuplicateBeans then prunes a new page against the already
 * loaded items and against itself.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.quadavik.R;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.image.PictureLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品数据实体对象<br>
 * 用于提供服务产品数据
 */
public class ProductAdapterBean extends AbstractBaseAdapter.AdapterBean{
    private static final long serialVersionUID = 1779191037508970184L;
    
    /**
     * Together with local_w this gives the fixed 280:226 height-to-width ratio that the
     * constructor uses for images too tall to show at their own proportions.
     */
    static final int local_h = 280;
    
    static final int local_w = 226;
    
    /**
     * 产品ID
     */
    public int mId;

    /**
     * 发布产品用户的UserID
     */
    public long mUid;

    /**
     * 产品名称
     */
    public String mName;
    
    /**
     * Read from the "href" key and trimmed; an empty string when absent.
     */
    public String mHref;

    /**
     * 销售地
     */
    public String mSalesArea;

    /**
     * 供货单位
     */
    public String mSupportUnit;

    /**
     * 销售行业
     */
    public String mPersonIUCode;
    /**
     * Product industry code; the constructor looks it up first when building
     * mShowCityAndIndustryInfo and falls back to mPersonIUCode only when it finds no match.
     */
    public String mProductIUCode;

    /**
     * 产品的销售（分销、出租）方式，按位组合<br>
     * 位0 (1) 表示销售<br>
     * 位1 (2) 表示分销<br>
     * 位2 (4) 表示出租<br>
     */
    public int mBusinessModel;

    /**
     * 单价,每产品
     */
    public float mPrice;

    /**
     * 图片
     */
    public String mPicUrl;

    /**
     * 最后更新时间
     */
    public long mUpdateTime;

    /**
     * 起订量
     */
    public int mSupportMin;
    /**
     * 商品图片的宽度，为0时按600处理
     */
    public int mWidth;
    /**
     * 商品图片的高度，为0时按600处理
     */
    public int mHeight;
    /**
     * 商品被收藏的数量
     */
    public int mFavoriteCount;
    /**
     * 是否已被收藏
     */
    public boolean mIsFavorited = false;

    /**
     * Full list label: sale modes, then price with unit, then the minimum-order text, with two
     * spaces between groups.
     */
    public String mShowInfo;
    
    /**
     * Label of "售价: " with price and unit and, when a minimum order is set, the minimum order with
     * unit; no currency suffix is added.
     */
    public String mSpraedItemShowInfo;
    
    /**
     * Label of "售价: " with the price in 元 and the unit, followed by the minimum-order text when
     * one is set.
     */
    public String mMyWantSaleItemShowInfo;
    /**
     * 瀑布流中产品的显示信息
     */
    public String mWaterfallShowInfo;


    /**
     * 被productId覆盖之前的原产品ID
     */
    public int mFavoriteId;

    /**
     * 是否是删除商品（下架）<br>
     * 值：-1 表示未知状态<br>
     */
    public int mIsDelete;

    /**
     * 产品的最佳显示标识
     */
    public int mBestCode;

    /**
     * 创建时间
     */
    public long mCreateTime;
    
    /**
     * Both promotion counters default to 0 when their keys are missing.
     */
    public int mPromoteCount;
    
    public int mPromoteNo;
    
    /**
     * 审核状态<br>
     * -1=待完善；0=待审核；1=审核成功；2=审核失败<br>
     */
    public int mReviewStatus;
    
    /**
     * 该产品最新出价
     */
    public float mBidPrice;

    /**
     * 产品标签
     */
    public String mTag;
    
    /**
     * 产品品牌
     */
    public String mBrand;
    
    /**
     * 产品产地
     */
    public String mProductArea;
    
    /**
     * 产品详细介绍
     */
    public String mDesc;
    
    /**
     * 图集
     */
    public ArrayList<String> mPicList = new ArrayList<String>();

    /**
     * 瀑布流图片在本模块展示的显示宽度
     */
    public int mImageWidth = -1;

    /**
     * 瀑布流图片在本模块展示的显示高度
     */
    public int mImageHeight = -1;
    
    /**
     * true表示图片高宽比超过3:1，按固定比例显示；false表示按原图比例显示
     */
    public boolean isImageRules;

    /**
     * 瀑布流内部图片在展示时的真实url;
     */
    public String mPicInWaterFallUrl;

    /**
     * 瀑布流中插入的广告和其它产品列表插入的广告时插入位置的索引<br>
     * 值：-1 表示不插入<br>
     */
    public int mInsertPosition;

    /**
     * 大于0或等于-987时，瀑布流直接使用原图url
     */
    public int mOpType;

    /**
     * 是否为推广广告中的产品
     */
    public boolean mIsPromoteAdV310 = false;
    
    /**
     * Bracketed "sales area•industry name" line; it stays null when there is neither a sales area
     * nor an industry match with a non-empty parent code.
     */
    public String mShowCityAndIndustryInfo;
    
    /**
     * Parses everything in one pass, and later steps read earlier results, so the order matters:
     * the image size depends on mWidth and mHeight, the URL choice on mImageWidth, and the labels
     * on mPrice after the bidPrice override.
     */
    public ProductAdapterBean(Context context, JSONObject directObject) {
        super(context, directObject);

        mId = JSONUtils.getInt(directObject, "id", -1);
        mUid = JSONUtils.getLong(directObject, "UID", -1);
        mName = JSONUtils.getString(directObject, "name", "").trim();
        mSalesArea = JSONUtils.getString(directObject, "salesArea", "").trim();
        mSupportUnit = JSONUtils.getString(directObject, "supportUnit", "")
                .trim();
        mPersonIUCode = JSONUtils.getString(directObject, "personIUCode", "")
                .trim();
        mProductIUCode = JSONUtils.getString(directObject, "productIUCode", "")
                .trim();
        mBusinessModel = JSONUtils.getInt(directObject, "businessModel", 0);
        mPrice = JSONUtils.getFloat(directObject, "price", 0.0f);
        mPicUrl = JSONUtils.getString(directObject, "url", "").trim();
        mUpdateTime = JSONUtils.getLong(directObject, "updateTime", 0);
        mSupportMin = JSONUtils.getInt(directObject, "supportMin", 0);
        mBestCode = JSONUtils.getInt(directObject, "bestCode", 0);
        mWidth = JSONUtils.getInt(directObject, "width", 600);
        mHeight = JSONUtils.getInt(directObject, "height", 600);
        mFavoriteCount = JSONUtils.getInt(directObject, "favoriteCount", 0);
        mIsDelete = JSONUtils.getInt(directObject, "isDelete", -1);
        mPromoteCount = JSONUtils.getInt(directObject, "promoteCount", 0);
        mPromoteNo = JSONUtils.getInt(directObject, "promoteNo", 0);
        mTag = JSONUtils.getString(directObject, "tag", "");
        mBrand = JSONUtils.getString(directObject, "brand", "");
        mProductArea = JSONUtils.getString(directObject, "productArea", "");
        mDesc = JSONUtils.getString(directObject, "description", "");
        mReviewStatus = JSONUtils.getInt(directObject, "reviewStatus", 0);
        mBidPrice = JSONUtils.getFloat(directObject, "bidPrice", 0.0f);
        
        // A missing "pics" key yields an empty array, and entries StringUtils treats as empty are
        // skipped, so mPicList may be empty.
        JSONArray picArray = JSONUtils.getJSONArray(directObject, "pics", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0 ; i < picArray.length();i++) {
            String picUrl = picArray.optString(i);
            if (StringUtils.isNotEmpty(picUrl)) {
                mPicList.add(picUrl);
            }
        }
        // productId有值时，覆盖并重置mId
        int productId = JSONUtils.getInt(directObject, "productId", -1);
        // Only a positive productId takes over mId, and a differing earlier id is kept in
        // mFavoriteId: id 12 with productId 40 gives mId 40 and mFavoriteId 12, while equal ids
        // leave mFavoriteId at 0.
        if (productId > 0){
            if (mId != productId){
                mFavoriteId = mId;
            }
            mId = productId;
        }

        // Alternate keys from other endpoints: "uid", "productName" and "pic" replace the values
        // read from "UID", "name" and "url" when present, and otherwise keep them.
        mUid = JSONUtils.getLong(directObject, "uid", mUid);
        mName = JSONUtils.getString(directObject, "productName", mName).trim();
        mPicUrl = JSONUtils.getString(directObject, "pic", mPicUrl).trim();
        mCreateTime = JSONUtils.getLong(directObject,"createTime",0);
        
        // isNull is true for a missing key as well as for JSON null, so the listed price is
        // replaced only when a bid price is actually sent.
        if (!directObject.isNull("bidPrice")) {
            mPrice = JSONUtils.getFloat(directObject, "bidPrice", mPrice);
        }
        
        // Half the screen width after a 12dp gap plus 2px; on a 1080px screen where dip2px returns
        // 36, the column is (1080 - 38) / 2 = 521px.
        mImageWidth = (context.getResources().getDisplayMetrics().widthPixels - (DisplayUtil.dip2px(12.0f, context.getResources().getDisplayMetrics().density) + 2)) / 2;
        
        // Zero sizes fall back to 600 before the integer division below, which would otherwise
        // throw on a zero width.
        if (mWidth == 0) {
            mWidth = 600;
        }
        
        if (mHeight == 0) {
            mHeight = 600;
        }
        
        // Integer division: 2400/600 = 4 takes the fixed ratio, so a 521px column gets 521*280/226
        // = 645px, while 900/600 = 1 keeps the image's own proportion, 521*900/600 = 781px.
        if (mHeight/mWidth > 3) {
            mImageHeight = mImageWidth * local_h / local_w;
            isImageRules = true;
        } else {
            mImageHeight = mImageWidth * mHeight / mWidth;
            isImageRules = false;
        }

        // Both become empty strings when the server omits them.
        String url300 = JSONUtils.getString(directObject, "url300", "").trim();
        String url500 = JSONUtils.getString(directObject, "url500", "").trim();
        
        // Narrow columns load a smaller rendition and wider ones a larger one, but an original no
        // wider than that rendition is used directly; a 521px column with a 480px-wide image loads
        // mPicUrl, not url500. Above 620px the original is used unless it is at least 700px wide.
        if (mImageWidth <= 250) {
            mPicInWaterFallUrl = PictureLoader.toMiddleUrl(mPicUrl);
            if (mWidth<=150) {
                mPicInWaterFallUrl = mPicUrl;
            }
        } else if (mImageWidth <= 400){
            mPicInWaterFallUrl = url300;
            if (mWidth <= 300) {
                mPicInWaterFallUrl = mPicUrl;
            }
        } else if (mImageWidth <= 620) {
            mPicInWaterFallUrl = url500;
            if (mWidth <= 500) {
                mPicInWaterFallUrl = mPicUrl;
            }
        } else {
            mPicInWaterFallUrl = mPicUrl;
            if (mWidth >= 700) {
                mPicInWaterFallUrl = url500;
            }
        }

        mInsertPosition = JSONUtils.getInt(directObject, "insertPosition", -1);
        mOpType = JSONUtils.getInt(directObject, "opType", -1);
        mHref = JSONUtils.getString(directObject, "href", "").trim();
        
        // Runs after the size-based choice, so these op types always end up with the original URL.
        if (mOpType > 0 || mOpType == -987) {
            mPicInWaterFallUrl = mPicUrl;
        }
        
        // The product's code is tried first, then the poster's code.
        IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(mProductIUCode);
        if (industryUniteCode == null) {
            industryUniteCode = UserIndustryConstant.getIndustryUniteCode(mPersonIUCode);
        }
        
        // Sales area "S" with an industry named "N" gives 【S•N】, and the area alone gives 【S】; an
        // industry match whose parentIUCode is empty contributes nothing.
        if (StringUtils.isNotEmpty(mSalesArea) || (industryUniteCode != null && StringUtils.isNotEmpty(industryUniteCode.parentIUCode))) {
            mShowCityAndIndustryInfo = "【";
            
            if (StringUtils.isNotEmpty(mSalesArea)) {
                mShowCityAndIndustryInfo += mSalesArea;
            }
            
            if (industryUniteCode != null && StringUtils.isNotEmpty(industryUniteCode.parentIUCode)) {
                if (StringUtils.isNotEmpty(mSalesArea)) {
                    mShowCityAndIndustryInfo += "•";
                }
                mShowCityAndIndustryInfo += industryUniteCode.name;
            }
            
            mShowCityAndIndustryInfo += "】";
        }
        
        StringBuilder showInfoBuilder = new StringBuilder();
        // Entries 0, 1 and 2 of this resource array label bits 0, 1 and 2 of mBusinessModel, so it
        // needs at least three entries.
        String[] saleModes = context.getResources().getStringArray(R.array.product_sale_mode);
        // Only ever receives the formatted price, and becomes mWaterfallShowInfo.
        StringBuilder shortShowInfo = new StringBuilder();
        
        // 处理提供方式
        if ((mBusinessModel >> 0) % 2 == 1) {
            // Each bit test shifts and takes % 2; a model of 5 yields saleModes[0] and
            // saleModes[2] joined by ", ". For a negative model every remainder is -1 or 0, so no
            // mode is shown.
            showInfoBuilder.append(saleModes[0]);
        }
        
        if ((mBusinessModel >> 1) % 2 == 1) {
            if (showInfoBuilder.length() > 0) {
                showInfoBuilder.append(", ");
            }
            showInfoBuilder.append(saleModes[1]);
        }
        
        if ((mBusinessModel >> 2) % 2 == 1) {
            if (showInfoBuilder.length() > 0) {
                showInfoBuilder.append(", ");
            }
            showInfoBuilder.append(saleModes[2]);
        }
        
        // This separator is appended only when a mode was written, so a model with no bits set
        // starts directly with the price.
        if (showInfoBuilder.length() > 0) {
            showInfoBuilder.append("  ");
        }
        
        // Both branches format with toThousandSymbolString, so whole and fractional prices produce
        // priceHint the same way.
        String priceHint;
        
        if (mPrice - (int)mPrice > 0) {
            priceHint = NumberUtils.toThousandSymbolString(mPrice);
        } else {
            priceHint = NumberUtils.toThousandSymbolString(mPrice);
        }
        StringBuilder spraedItemShowInfo = new StringBuilder();
        StringBuilder myWantSaleItemShowInfo = new StringBuilder();
        // 处理价格
        if (mPrice > 0) {
            // A price of zero or less leaves out all price text, and the unit step below is
            // skipped along with it.
            showInfoBuilder.append(priceHint).append("元");
            spraedItemShowInfo.append("售价: ");
            spraedItemShowInfo.append(priceHint);
            myWantSaleItemShowInfo.append("售价: ");
            myWantSaleItemShowInfo.append(priceHint).append("元");
            shortShowInfo.append(priceHint);
        }
        
        // 处理单位
        if (StringUtils.isNotEmpty(mSupportUnit) && mPrice > 0) {
            showInfoBuilder.append("/");
            spraedItemShowInfo.append("/");
            myWantSaleItemShowInfo.append("/");
            spraedItemShowInfo.append(mSupportUnit);
            showInfoBuilder.append(mSupportUnit);
            myWantSaleItemShowInfo.append(mSupportUnit);
        }
        
        // 处理起订量
        if (mSupportMin > 0) {
            // This is appended even when mSupportUnit is empty, which then leaves the text ending
            // in "N/".
            spraedItemShowInfo.append("    ").append("起订量: ").append(mSupportMin).append("/").append(mSupportUnit);
        }
        
        // This second separator follows any price text and comes before the minimum-order label.
        if (showInfoBuilder.length() > 0) {
            showInfoBuilder.append("  ");
        }
        
        if (mSupportMin > 0) {
            // Model 1, unit 件 and minimum 10 give mShowInfo "<mode 0>  <price>元/件  <label>10".
            showInfoBuilder.append(context.getString(R.string.text_product_item_info)).append(mSupportMin);
            myWantSaleItemShowInfo.append("  ");
            myWantSaleItemShowInfo.append(context.getString(R.string.text_product_sale_item_info)).append(mSupportMin);
        }
        
        mSpraedItemShowInfo = spraedItemShowInfo.toString();
        mMyWantSaleItemShowInfo = myWantSaleItemShowInfo.toString();
        mShowInfo = showInfoBuilder.toString();
        mWaterfallShowInfo = shortShowInfo.toString();
    }

    /**
     * 解析商品列表
     * 
     * @param uid 大于0时获取该用户的收藏状态
     */
    public static List<ProductAdapterBean> parseList(Context context,
            long uid, JSONArray jsonArray) throws JSONException {
        // Returns an empty list when the array check fails; getJSONObject throws JSONException for
        // an element that is not an object, which aborts the whole parse.
        List<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();
        if (!StringUtils.isNotEmpty(jsonArray)) {
            return products;
        }

        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            ProductAdapterBean productBean = new ProductAdapterBean(context,
                    jsonArray.getJSONObject(i));
            // Favorite state is looked up by user and by the final mId, after any productId
            // override; with uid 0 or less mIsFavorited stays false.
            if (uid > 0){
                productBean.mIsFavorited = ProductFavoriteLocaleTempStore.isFavorite(uid, productBean.mId);
            }
            products.add(productBean);
        }
        return products;
    }

    /**
     * 去除重复产品
     */
    public static final List<ProductAdapterBean> removeDuplicateBeans(List<ProductAdapterBean> lists, List<ProductAdapterBean> newList) {
        // Null or empty input is returned unchanged; otherwise newList itself is modified and
        // returned.
        if(newList == null || newList.isEmpty()){
            return newList;
        }

        List<ProductAdapterBean> duplicateProducts = new ArrayList<ProductAdapterBean>();
        // 比较 ab -> b
        if (lists != null && !lists.isEmpty()) {
            // First pass collects each new bean whose positive mId already appears in lists; beans
            // with an mId of 0 or less never count as duplicates.
            for (ProductAdapterBean product : newList) {
                for (int i = 0; i < lists.size(); i++) {
                    if (product.mId > 0 && product.mId == lists.get(i).mId) {
                        duplicateProducts.add(product);
                        break;
                    }
                }
            }
            if (!duplicateProducts.isEmpty()) {
                newList.removeAll(duplicateProducts);
                duplicateProducts.clear();
            }
        }
        // 比较 b -> b
        for (int i = newList.size() - 1; i >= 0; i--) {
            // Second pass walks from the end and collects any entry whose positive mId matches an
            // earlier index, so the earliest index of each id is never collected. An entry can be
            // collected more than once before removeAll runs.
            ProductAdapterBean product = newList.get(i);
            for (int j = 0; j < i ; j++) {
                if (product.mId > 0 && product.mId == newList.get(j).mId) {
                    duplicateProducts.add(product);
                }
            }
        }

        if (!duplicateProducts.isEmpty()) {
            newList.removeAll(duplicateProducts);
            duplicateProducts.clear();
        }
        return newList;
    }
    
    /**
     * Not set by the constructor, so every bean starts unselected.
     */
    public boolean mIsSelected;

}
