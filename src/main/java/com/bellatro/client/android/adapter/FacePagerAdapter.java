/*
 * Builds a five-page emoji picker for a ViewPager and turns taps into edits of a given EditText.
 * The constructor inflates the pages and wires every emoji and delete button to one shared click
 * listener. It also builds one indicator dot per page, sizes the pager to the first page's
 * measured height and hides the outer container, so all setup is finished before the pager asks
 * for items. Tapping an emoji appends a SpannableString whose text is the emoji name and whose
 * ImageSpan draws a scaled bitmap; tapping a delete button forwards a delete key press.
 * instantiateItem and destroyItem only attach and detach the same five prebuilt page views.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.message.EmojiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情适配器
 */
public class FacePagerAdapter extends android.support.v4.view.PagerAdapter {

    /**
     * Pages in pager order: the index here is the ViewPager position, and the list size is
     * getCount(), so it must be filled before getCount() is used to build the indicators.
     */
    private final List<View> facePages = new ArrayList<View>();

    private Context context;

    /**
     * Kept as separate fields only so initViews can wire each page's buttons; after that the pages
     * are reached through facePages.
     */
    private View facePage1, facePage2, facePage3, facePage4, facePage5;

    private LayoutInflater inflater;

    /**
     * Outer panel holding the picker; initViews sets it GONE, so it starts hidden until a caller
     * shows it.
     */
    private ViewGroup container;

    /**
     * Target of every insertion and delete; when null, taps do nothing beyond the one-time size
     * setup.
     */
    private EditText inputEditText;

    /**
     * Receives one indicator view per page; initViews clears it first, so any children it already
     * had are removed.
     */
    private ViewGroup indicatorContainer;

    private ViewPager viewPager;
    /**
     * Indicator images parallel to facePages: entry i marks page i.
     */
    private final List<ImageView> indicators = new ArrayList<ImageView>();

    /**
     * One listener serves all 90 emoji buttons and the five delete buttons and tells them apart by
     * view id.
     */
    private final View.OnClickListener emojiClickListener = new View.OnClickListener() {

        // The emoji pixel size is computed on the first click and cached; initEmojiSize always
        // returns true, so the computation runs once per adapter.
        private boolean sizeReady = false;
        private int emojiSize;

        // Decodes the emoji drawable, scales it to an emojiSize square and wraps it in an
        // ImageSpan over the whole name, so the text holds the name while the view draws the
        // picture. createScaledBitmap can return the source bitmap itself when no scaling is
        // needed, so the original is recycled only when a new bitmap was made; recycling the
        // bitmap the span uses would leave it nothing to draw.
        private SpannableString createEmojiSpan(String emojiName, int resId) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resId);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, emojiSize,
                    emojiSize, true);
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            ImageSpan imageSpan = new ImageSpan(context, scaledBitmap);
            SpannableString spannableString = new SpannableString(emojiName);
            // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the emoji out of its
            // span.
            spannableString.setSpan(imageSpan, 0, emojiName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        private boolean initEmojiSize() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // A fixed 20 dp converted to pixels with the display density, so the emoji keeps the
            // same physical size on screens of different density.
            emojiSize = DisplayUtil.dip2px(20.0F, metrics.density);
            return true;
        }

        @Override
        public void onClick(View v) {
            if (!sizeReady) {
                sizeReady = initEmojiSize();
            }
            int id = v.getId();
            // Every page has its own face_del button with the same id, so this one check covers
            // all five. The delete path sends a key-down DEL through the EditText's own key
            // handling instead of editing the text directly, so deletion acts like a normal
            // backspace at the cursor.
            if (id == R.id.face_del) {
                if (inputEditText != null)
                    inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                // The clicked view's id is the key into EmojiHelper.emojiNames, and the name it
                // yields then selects the drawable id in emojiResIds. When no non-empty name comes
                // back, the click ends with nothing appended.
                String name = EmojiHelper.emojiNames.get(id);
                if (!StringUtils.isNotEmpty(name)) {
                    return;
                }
                if (inputEditText != null)
                    inputEditText.append(createEmojiSpan(name, EmojiHelper.emojiResIds.get(name).intValue()));
            }
        }
    };

    /**
     * Stores the views it will drive and runs initViews at once. indicatorContainer, viewPager and
     * container are used there without null checks, and viewPager must already have layout params.
     */
    public FacePagerAdapter(Context context, EditText inputEditText, ViewGroup indicatorContainer, ViewPager viewPager, ViewGroup container) {
        this.context = context;

        inflater = LayoutInflater.from(this.context);

        this.indicatorContainer = indicatorContainer;
        this.viewPager = viewPager;
        this.container = container;
        this.inputEditText = inputEditText;

        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the root layout params in these layouts are not applied;
        // the pager adds the views itself later.
        facePage1 = inflater.inflate(R.layout.include_qq_face_1, null);
        facePage2 = inflater.inflate(R.layout.include_qq_face_2, null);
        facePage3 = inflater.inflate(R.layout.include_qq_face_3, null);
        facePage4 = inflater.inflate(R.layout.include_qq_face_4, null);
        facePage5 = inflater.inflate(R.layout.include_qq_face_5, null);

        facePage1.setBackgroundResource(R.color.transparent);
        facePage2.setBackgroundResource(R.color.transparent);
        facePage3.setBackgroundResource(R.color.transparent);
        facePage4.setBackgroundResource(R.color.transparent);
        facePage5.setBackgroundResource(R.color.transparent);

        // The order of these adds fixes page order: facePage1 is position 0 and facePage5 is
        // position 4.
        facePages.add(facePage1);
        facePages.add(facePage2);
        facePages.add(facePage3);
        facePages.add(facePage4);
        facePages.add(facePage5);

        // Page 1 wires smiley_0 to smiley_19. Pages 2 to 4 continue in blocks of twenty (20–39,
        // 40–59, 60–79), and each page also wires its own face_del.
        facePage1.findViewById(R.id.smiley_0).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_1).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_2).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_3).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_4).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_5).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_6).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_7).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_8).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_9).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_10).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_11).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_12).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_13).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_14).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_15).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_16).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_17).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_18).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.smiley_19).setOnClickListener(
                emojiClickListener);
        facePage1.findViewById(R.id.face_del).setOnClickListener(
                emojiClickListener);

        facePage2.findViewById(R.id.smiley_20).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_21).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_22).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_23).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_24).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_25).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_26).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_27).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_28).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_29).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_30).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_31).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_32).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_33).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_34).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_35).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_36).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_37).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_38).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.smiley_39).setOnClickListener(
                emojiClickListener);
        facePage2.findViewById(R.id.face_del).setOnClickListener(
                emojiClickListener);

        facePage3.findViewById(R.id.smiley_40).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_41).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_42).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_43).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_44).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_45).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_46).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_47).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_48).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_49).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_50).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_51).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_52).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_53).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_54).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_55).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_56).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_57).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_58).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.smiley_59).setOnClickListener(
                emojiClickListener);
        facePage3.findViewById(R.id.face_del).setOnClickListener(
                emojiClickListener);

        facePage4.findViewById(R.id.smiley_60).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_61).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_62).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_63).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_64).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_65).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_66).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_67).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_68).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_69).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_70).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_71).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_72).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_73).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_74).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_75).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_76).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_77).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_78).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.smiley_79).setOnClickListener(
                emojiClickListener);
        facePage4.findViewById(R.id.face_del).setOnClickListener(
                emojiClickListener);

        // The last page carries only ten emojis, smiley_80 to smiley_89, plus its delete button.
        facePage5.findViewById(R.id.smiley_80).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_81).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_82).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_83).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_84).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_85).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_86).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_87).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_88).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.smiley_89).setOnClickListener(
                emojiClickListener);
        facePage5.findViewById(R.id.face_del).setOnClickListener(
                emojiClickListener);

        //添加指标
        indicatorContainer.removeAllViews();
        // Runs after facePages is filled, so getCount() is 5 and five dots are made. Dot 0 starts
        // focused to match the pager's initial page.
        for (int i = 0; i < getCount(); i++) {
            View v = inflater.inflate(R.layout.image_pager_indicator, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.pager_indicator);
            if (i == 0) {
                imageView.setImageResource(R.drawable.pager_indicator_focused);
            }
            indicators.add(imageView);
            indicatorContainer.addView(v);
        }
        // On each page change the selected dot becomes focused and every other dot plain; for
        // example, moving to position 2 focuses dot 2 and resets dots 0, 1, 3 and 4. This setter
        // replaces any page-change listener set on viewPager earlier.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicators.size(); i++) {
                    indicators.get(position).setImageResource(R.drawable.pager_indicator_focused);
                    if (position != i) {
                        indicators.get(i).setImageResource(R.drawable.pager_indicator);
                    }
                }
            }
        });

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // UNSPECIFIED for both dimensions lets page 1 report its natural
        // height. The pager is fixed to that height, so no other page may be taller. viewPager
        // must already have layout params here.
        facePage1.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layoutParams.height = facePage1.getMeasuredHeight();
        // Setting the params again makes the pager lay itself out with the new height.
        viewPager.setLayoutParams(layoutParams);

        container.setVisibility(View.GONE);
    }

    /**
     * Detaches the page view but keeps it in facePages, so the same view, with its listeners still
     * wired, is re-added later instead of re-inflated. The cast assumes the container passed in is
     * the ViewPager itself.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(facePages.get(position));
    }

    @Override
    public int getCount() {
        // Five, because initViews adds exactly five pages and nothing else in the class changes
        // the list.
        return facePages.size();
    }

    /**
     * Adds the prebuilt page and returns the view itself as the page key, which is why
     * isViewFromObject can compare by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(facePages.get(position));
        return facePages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
