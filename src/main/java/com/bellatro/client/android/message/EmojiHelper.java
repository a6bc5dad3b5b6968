package com.bellatro.client.android.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;

import java.util.HashMap;

/**
 * 聊天表情：表情面板上的按钮 id（R.id.smiley_N）→ 表情文字（如 "[微笑]"），表情文字 → 图片（R.drawable.smiley_N），
 * 以及把消息文字中的表情文字换成图片的 ImageSpan。
 * <br/>emoticonNames / emoticonResIds 是同一张表（私信界面用这两个名字）。
 */
public final class EmojiHelper {

    /** 表情文字，顺序与面板上的按钮、图片一致 */
    private static final String[] NAMES = {
            "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]",
            "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
            "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]",
            "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]",
            "[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]",
            "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]",
            "[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]",
            "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]",
            "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]",
            "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
            "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]",
            "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]",
            "[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]",
            "[示爱]", "[爱心]", "[心碎]", "[蛋糕]", "[闪电]",
            "[炸弹]", "[刀]", "[足球]", "[瓢虫]", "[便便]",
            "[月亮]", "[太阳]", "[礼物]", "[拥抱]", "[强]",
            "[弱]", "[握手]", "[胜利]", "[抱拳]", "[勾引]",
            "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]"
    };

    private static final int[] BUTTON_IDS = {
            R.id.smiley_0, R.id.smiley_1, R.id.smiley_2, R.id.smiley_3, R.id.smiley_4, R.id.smiley_5,
            R.id.smiley_6, R.id.smiley_7, R.id.smiley_8, R.id.smiley_9, R.id.smiley_10, R.id.smiley_11,
            R.id.smiley_12, R.id.smiley_13, R.id.smiley_14, R.id.smiley_15, R.id.smiley_16, R.id.smiley_17,
            R.id.smiley_18, R.id.smiley_19, R.id.smiley_20, R.id.smiley_21, R.id.smiley_22, R.id.smiley_23,
            R.id.smiley_24, R.id.smiley_25, R.id.smiley_26, R.id.smiley_27, R.id.smiley_28, R.id.smiley_29,
            R.id.smiley_30, R.id.smiley_31, R.id.smiley_32, R.id.smiley_33, R.id.smiley_34, R.id.smiley_35,
            R.id.smiley_36, R.id.smiley_37, R.id.smiley_38, R.id.smiley_39, R.id.smiley_40, R.id.smiley_41,
            R.id.smiley_42, R.id.smiley_43, R.id.smiley_44, R.id.smiley_45, R.id.smiley_46, R.id.smiley_47,
            R.id.smiley_48, R.id.smiley_49, R.id.smiley_50, R.id.smiley_51, R.id.smiley_52, R.id.smiley_53,
            R.id.smiley_54, R.id.smiley_55, R.id.smiley_56, R.id.smiley_57, R.id.smiley_58, R.id.smiley_59,
            R.id.smiley_60, R.id.smiley_61, R.id.smiley_62, R.id.smiley_63, R.id.smiley_64, R.id.smiley_65,
            R.id.smiley_66, R.id.smiley_67, R.id.smiley_68, R.id.smiley_69, R.id.smiley_70, R.id.smiley_71,
            R.id.smiley_72, R.id.smiley_73, R.id.smiley_74, R.id.smiley_75, R.id.smiley_76, R.id.smiley_77,
            R.id.smiley_78, R.id.smiley_79, R.id.smiley_80, R.id.smiley_81, R.id.smiley_82, R.id.smiley_83,
            R.id.smiley_84, R.id.smiley_85, R.id.smiley_86, R.id.smiley_87, R.id.smiley_88, R.id.smiley_89
    };

    private static final int[] RES_IDS = {
            R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4,
            R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7, R.drawable.smiley_8, R.drawable.smiley_9,
            R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12, R.drawable.smiley_13, R.drawable.smiley_14,
            R.drawable.smiley_15, R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19,
            R.drawable.smiley_20, R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23, R.drawable.smiley_24,
            R.drawable.smiley_25, R.drawable.smiley_26, R.drawable.smiley_27, R.drawable.smiley_28, R.drawable.smiley_29,
            R.drawable.smiley_30, R.drawable.smiley_31, R.drawable.smiley_32, R.drawable.smiley_33, R.drawable.smiley_34,
            R.drawable.smiley_35, R.drawable.smiley_36, R.drawable.smiley_37, R.drawable.smiley_38, R.drawable.smiley_39,
            R.drawable.smiley_40, R.drawable.smiley_41, R.drawable.smiley_42, R.drawable.smiley_43, R.drawable.smiley_44,
            R.drawable.smiley_45, R.drawable.smiley_46, R.drawable.smiley_47, R.drawable.smiley_48, R.drawable.smiley_49,
            R.drawable.smiley_50, R.drawable.smiley_51, R.drawable.smiley_52, R.drawable.smiley_53, R.drawable.smiley_54,
            R.drawable.smiley_55, R.drawable.smiley_56, R.drawable.smiley_57, R.drawable.smiley_58, R.drawable.smiley_59,
            R.drawable.smiley_60, R.drawable.smiley_61, R.drawable.smiley_62, R.drawable.smiley_63, R.drawable.smiley_64,
            R.drawable.smiley_65, R.drawable.smiley_66, R.drawable.smiley_67, R.drawable.smiley_68, R.drawable.smiley_69,
            R.drawable.smiley_70, R.drawable.smiley_71, R.drawable.smiley_72, R.drawable.smiley_73, R.drawable.smiley_74,
            R.drawable.smiley_75, R.drawable.smiley_76, R.drawable.smiley_77, R.drawable.smiley_78, R.drawable.smiley_79,
            R.drawable.smiley_80, R.drawable.smiley_81, R.drawable.smiley_82, R.drawable.smiley_83, R.drawable.smiley_84,
            R.drawable.smiley_85, R.drawable.smiley_86, R.drawable.smiley_87, R.drawable.smiley_88, R.drawable.smiley_89
    };

    /** 面板按钮 id → 表情文字 */
    public static final HashMap<Integer, String> emojiNames = new HashMap<Integer, String>();

    /** 表情文字 → 图片资源 id */
    public static final HashMap<String, Integer> emojiResIds = new HashMap<String, Integer>();

    public static final HashMap<Integer, String> emoticonNames = emojiNames;

    public static final HashMap<String, Integer> emoticonResIds = emojiResIds;

    static {
        for (int i = 0; i < NAMES.length; i++) {
            emojiNames.put(BUTTON_IDS[i], NAMES[i]);
            emojiResIds.put(NAMES[i], RES_IDS[i]);
        }
    }

    private EmojiHelper() {
    }

    /**
     * 表情文字对应的 ImageSpan（20dp 见方），不是已知的表情文字时返回 null
     */
    public static ImageSpan getEmojiSpan(final Context context, final String name) {
        Integer resId = emojiResIds.get(name);
        if (context == null || resId == null) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId.intValue());
        if (drawable == null) {
            return null;
        }
        int size = DisplayUtil.dip2px(20.0F, context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    public static ImageSpan getImageSpan(final Context context, final String name) {
        return getEmojiSpan(context, name);
    }
}
