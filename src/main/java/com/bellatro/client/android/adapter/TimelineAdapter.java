/*
 * Binds timeline entries to the rows of a ListView. getView chooses a layout from the bean's view
 * type (0 to 37) and inflates it only when the list offers no recycled row. It looks up that
 * layout's child views once into an ExtendedTimelineViewHolder kept as the row's tag, and then
 * calls bindItem on every call. bindItem fills those views from the TimelineAdapterBean at the
 * position. The extended holder handles the newer card layouts and hands any other type to the
 * base holder's per-type switch. Adapter-wide state such as scroll state, delete mode, the
 * old-arrow-layout flag and the shared click listeners is read during each bind.
 * updateTimelineItem patches one entry's counts and name lists in place and redraws the visible
 * rows.
 */
package com.bellatro.client.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.timeline.CommentObject;
import com.bellatro.client.android.adapterbean.timeline.RecommendFriendsBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineBaseBean;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.image.PictureLoader;
import com.bellatro.client.android.image.BaseImageLoader.BitmapCallback;
import com.bellatro.client.android.image.BaseImageLoader.ImageRequest;
import com.bellatro.client.android.api.UserProfile.ProfileColors;
import com.bellatro.client.android.widget.UserNameSpan;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Rows are recycled by the list, so a bind must undo anything an earlier entry may have changed on
 * the same views. That is why most branches set visibility, text, tags and listeners in both
 * directions rather than only in the case that needs them. Bean fields are read by view type, so
 * each type expects its matching sub-bean (updateSupplyDemandInfo, releaseProductDynamic,
 * spreadDynamic and so on) to be filled.
 */
public class TimelineAdapter extends AbstractBaseAdapter {

    /**
     * Created by the first TimelineAdapter constructed, from that adapter's application context.
     * Later adapters reuse the same instance.
     */
    public static VipBirthdayImageGetter imageGetter;

    /**
     * vip，生日图片绘制类
     */
    private static class VipBirthdayImageGetter implements Html.ImageGetter {

        /**
         * Both drawables start null. buildDrawables fills each one only while it is still null, so
         * calling it again keeps the existing drawables instead of decoding the resources a second
         * time.
         */
        Drawable vipDrawable;
        Drawable birthdayDrawable;
        /**
         * The adapter constructor passes the application context here, so this static, long-lived
         * instance does not keep a reference to any single activity.
         */
        private final Context appContext;

        VipBirthdayImageGetter(Context context) {
            appContext = context;
            buildDrawables();
        }

        /**
         * Decodes each icon resource, scales it to a fixed size in dp, and draws it at the
         * top-left of a taller transparent ARGB_8888 bitmap, so both icons end up the same height:
         * 16 dp converted to pixels, minus one. The VIP icon is 46 by 13 dp inside that canvas,
         * and the birthday icon is 16 by 14 dp inside a canvas 2 pixels wider, which leaves a
         * small transparent gap to its right. Bounds are set to the intrinsic size because an Html
         * image span draws the drawable inside its bounds, and empty bounds would draw nothing.
         */
        void buildDrawables() {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The source is decoded in RGB_565, which has no alpha channel. Transparency in the
            // final drawable comes from the ARGB_8888 result bitmap that the scaled icon is drawn
            // onto.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            if (vipDrawable == null) {
                Resources resources = appContext.getResources();
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_profile_vip_2, options);
                int width = DisplayUtil.dip2px(46, resources.getDisplayMetrics().density);
                int height = DisplayUtil.dip2px(13, resources.getDisplayMetrics().density);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // Bitmap.createScaledBitmap may return the source bitmap itself when it already
                // has the requested size. Recycling is therefore done only when a new bitmap came
                // back, so the bitmap about to be drawn is never recycled.
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
                // The result canvas is 16 dp minus one pixel tall while the icon is 13 dp, and the
                // icon is drawn at the top with its top-left corner at (0,0). The remaining rows
                // stay transparent, which evens out the icon's height with text set next to it.
                Bitmap resultBitmap = Bitmap.createBitmap(width, DisplayUtil.dip2px(16, resources.getDisplayMetrics().density) - 1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                vipDrawable = new BitmapDrawable(resources, resultBitmap);
                vipDrawable.setBounds(0, 0, vipDrawable.getIntrinsicWidth(), vipDrawable.getIntrinsicHeight());
            }

            // Same steps as for the VIP icon, with a different resource and size. Only the final
            // canvas size differs: its height is reset to 16 dp minus one, and its width is
            // widened by 2 pixels.
            if (birthdayDrawable == null) {
                Resources resources = appContext.getResources();
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_birthday_1, options);
                int width = DisplayUtil.dip2px(16, resources.getDisplayMetrics().density);
                int height = DisplayUtil.dip2px(14, resources.getDisplayMetrics().density);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
                // The height variable is reused, so from this point it holds the canvas height
                // instead of the icon's scaled height of 14 dp.
                height = DisplayUtil.dip2px(16, resources.getDisplayMetrics().density) - 1;
                width += 2;
                Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                birthdayDrawable = new BitmapDrawable(resources, resultBitmap);
                birthdayDrawable.setBounds(0, 0, birthdayDrawable.getIntrinsicWidth(), birthdayDrawable.getIntrinsicHeight());
            }
        }

        /**
         * Serves as the Html.ImageGetter for img tags. Only the two source names below map to an
         * icon; any other name returns null, which leaves Html to fall back to its own placeholder
         * image. The source must be non-null, because equals is called on it directly.
         */
        @Override
        public Drawable getDrawable(String source) {
            if (source.equals("ic_list_vip.png")) {
                return vipDrawable;
            } else if (source.equals("ic_birthday.png")) {
                return birthdayDrawable;
            } else {
                return null;
            }
        }
    }

    /**
     * Holds every child view that any view type may use. Each layout fills only the fields whose
     * ids it contains and leaves the rest null. The per-type branches of bindItem touch views
     * without null checks, so they rely on the layout inflated for that type providing those ids.
     * The fields are filled in getView through bindHolderViews, bindExtendedHolderViews or
     * per-type lookups, before bindItem runs.
     */
    public class TimelineViewHolder {
        int itemPosition;
        View rootView;
        ImageView tipImage, userIcon, vipIcon, dynamicImage, arrowRightIcon, bidIcon;
        TextView infoText, infoText2, labelText, timeText, commentText, messageText, cityIndustryText;
        TextView infoCampText, infoIndText, campanySysText, indSysText;
        TextView productPriceText, supportMinText, supportUnitText, promoText;
        TextView nameText, priceText, regionText, reasonText;

        TextView recommendName0, recommendName1, recommendName2, recommendName3, recommendName4, visitingCardNumText;
        ImageView recommendIcon0, recommendIcon1, recommendIcon2, recommendIcon3, recommendIcon4;
        ImageView recommendVip0, recommendVip1, recommendVip2, recommendVip3, recommendVip4;

        RelativeLayout visitingCardLayout;
        ImageView visitingCard1, visitingCard2, visitingCard3, visitingCard4, visitingCard5, visitingCard6, visitingCard7, visitingCard8, visitingCard9, visitingCard10;

        View supplyLayout, demandLayout, recruitLayout;
        TextView supplyText, demandText, recruitText;
        /**
         * These four views are public and are also looked up per type in getView (types 7 and 29)
         * and in bindExtendedHolderViews, because bindHolderViews does not look them up.
         */
        public View youSupplyIcon, youDemandIcon, youRecruitIcon;
        public TextView recruitLabel;

        ImageView spreadIcon;
        TextView praiseCountText, commentCountText, spreadCountText;
        /**
         * The praise, comment and spread action areas carry the row's bean under tag_bean. The
         * shared listeners receive the tapped view, and this tag is what identifies the entry.
         */
        public View praiseLayout, commentLayout, spreadLayout;

        ImageView friendIcon0, friendIcon1, friendIcon2, friendIcon3, friendIcon4, friendIcon5, friendIcon6;

        ViewGroup weiboBindLayout, linkedinBindLayout;
        ImageView sinaWeiboIcon, linkedinIcon, tencentQqIcon, wechatIcon;
        TextView companyText, jobText;
        Button addContactButton, messageButton, perfectButton;

        View extraView;
        View spreadItemLayout;
        ImageView spreadUserIcon, spreadVipIcon, shareVipIcon;
        TextView spreadInfoText;

        /**
         * Five product thumbnail slots. The branches below fill slots 0 to 2 for two or three
         * images, and slots 0, 1, 3 and 4 for four or more, so slot 2 stays empty in the
         * four-image case. A lone image goes to slot 0 and may be resized.
         */
        ImageView[] productIcons = new ImageView[5];

        /**
         * Fills the holder's views for the entry at position. First it switches the three image
         * loaders on or off by scroll state. Next comes a shared header block for rows that have a
         * user icon and info text. Last, a switch on mViewType does the type-specific binding. The
         * extended holder overrides this method and calls it for view types it does not handle
         * itself.
         */
        public void bindItem(int position) {
            itemPosition = position;
            TimelineAdapterBean adapterBean = getTimelineBean(position);
            // Images load only while the list is idle, that is, not being dragged or flung. This
            // avoids queueing loads for rows that scroll past quickly. All three loaders receive
            // the same flag, so avatars, product pictures and other images start and stop
            // together.
            boolean enableImageLoad = mState == OnScrollListener.SCROLL_STATE_IDLE;
            mImageLoader.setEnableImageLoad(enableImageLoad);
            userPhotoLoader.setEnableImageLoad(enableImageLoad);
            productImageLoader.setEnableImageLoad(enableImageLoad);
            // INVISIBLE rather than GONE hides the arrow but keeps its space, so the text next to
            // it keeps the same width.
            if (arrowRightIcon != null) {
                arrowRightIcon.setVisibility(View.INVISIBLE);
            }
            // The shared header block runs only when the layout has both a user icon and an info
            // text view and the bean has dynamic info. Layouts without those views, such as the
            // tip, promo and recommendation types, skip straight to the per-type switch.
            if (userIcon != null && infoText != null
            		&& adapterBean.getDynamicInfo() != null) {
                // Types 25 and 26 load their avatar in their own branches from promotionDynamic or
                // sendMembers through the general image loader. Skipping them here keeps two
                // loaders from writing to the same ImageView.
                if(!(adapterBean.mViewType==25 || adapterBean.mViewType==26)){
                    userPhotoLoader.showAvatarDefault(userIcon, adapterBean.getDynamicInfo().uid,adapterBean.getDynamicInfo().avatar);
                }
                if(vipIcon!=null){
                	// A vAuth value of 1 shows the VIP badge; any other value removes the badge
                	// with GONE.
                	vipIcon.setVisibility(adapterBean.getDynamicInfo().vAuth==1?View.VISIBLE:View.GONE);
                }

                // Only when a listener exists is the user's uid stored on the icon, so the one
                // shared listener can serve every row. Types 25 and 26 are left out here, in the
                // same way as for the avatar above.
                if(userIconClickListener!=null&&!(adapterBean.mViewType==25 || adapterBean.mViewType==26)){
                	userIcon.setTag(R.id.tag_user_uid, adapterBean.getDynamicInfo().uid);
                    userIcon.setOnClickListener(userIconClickListener);
                }
                // Text and its black color are set only when mTextInfo has content.
                if (StringUtils.isNotEmpty(adapterBean.mTextInfo)) {
                    infoText.setText(adapterBean.mTextInfo);
                    infoText.setTextColor(Color.BLACK);
                }
                if (timeText != null) {
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(adapterBean.getDynamicInfo().timeDescription);
                    timeText.setTextColor(Color.GRAY);
                }

                // Each count is written as text and shown only when it is above zero. A count of
                // 0, or a negative value, hides the number and leaves just the icon.
                if (praiseCountText!=null) {
					praiseCountText.setText(String.valueOf(adapterBean.getDynamicInfo().praiseCount));
					praiseCountText.setVisibility(adapterBean.getDynamicInfo().praiseCount>0?View.VISIBLE:View.GONE);
				}

				if (commentCountText!=null) {
					commentCountText.setText(String.valueOf(adapterBean.getDynamicInfo().commentCount));
					commentCountText.setVisibility(adapterBean.getDynamicInfo().commentCount>0?View.VISIBLE:View.GONE);
				}

				if (spreadCountText!=null) {
					spreadCountText.setText(String.valueOf(adapterBean.getDynamicInfo().spreadCount));
					spreadCountText.setVisibility(adapterBean.getDynamicInfo().spreadCount>0?View.VISIBLE:View.GONE);
				}

				//点赞
				if (praiseLayout!=null) {
					// The bean stored under tag_bean lets the shared praise listener find the
					// entry. The comment and spread areas below follow the same pattern.
					praiseLayout.setTag(R.id.tag_bean, adapterBean);
		            praiseLayout.setOnClickListener(praiseClickListener);
				}

				//评论
				if (commentLayout!=null) {
					commentLayout.setTag(R.id.tag_bean, adapterBean);
					commentLayout.setOnClickListener(commentClickListener);
				}

				//扩散
				if (spreadLayout!=null) {
					// The spread area starts hidden for every type. The per-type branches show it
					// again, mostly only when mNewsId is not -1, so a recycled row never keeps a
					// spread button that its new entry should not have.
					spreadLayout.setVisibility(View.GONE);
					spreadLayout.setTag(R.id.tag_bean, adapterBean);
					spreadLayout.setOnClickListener(spreadClickListener);
				}
				
				if(spreadUserIcon!=null){
					// The tapped user's uid comes from a different sub-bean depending on the type:
					// types 29, 30 and 31 use spreadDynamic, and type 32 uses shareProduct. Other
					// types leave the existing tag as it is, while the listener is attached in
					// every case.
					switch (adapterBean.mViewType) {
					case 29:
					case 30:
					case 31:
						spreadUserIcon.setTag(R.id.tag_user_uid, adapterBean.spreadDynamic.uid);
						break;
					case 32:
						spreadUserIcon.setTag(R.id.tag_user_uid, adapterBean.shareProduct.uid);
						break;

					default:
						break;
					}
					spreadUserIcon.setOnClickListener(userIconClickListener);
				}
				if (spreadVipIcon!=null) {
					spreadVipIcon.setVisibility(View.GONE);
					// Starts GONE, and only types 29 to 31 can turn it back on, from
					// spreadDynamic.vAuth equal to 1. Type 32 shows its badge through shareVipIcon
					// instead.
					switch (adapterBean.mViewType) {
					case 29:
					case 30:
					case 31:
						spreadVipIcon.setVisibility(adapterBean.spreadDynamic.vAuth==1?View.VISIBLE:View.GONE);
						break;

					default:
						break;
					}
				}
            }

            // Type-specific binding. The layouts for most case labels are chosen in getView. Types
            // with no case here, and types whose views are already set by the header block, keep
            // only the common binding above.
            switch (adapterBean.mViewType) {
            // Profile update row. An empty company or industry hides both the value and its label.
            // INVISIBLE keeps their space, so the other pair stays in place.
            case 0:
                infoCampText.setVisibility(View.VISIBLE);
                infoIndText.setVisibility(View.VISIBLE);
                campanySysText.setVisibility(View.VISIBLE);
                indSysText.setVisibility(View.VISIBLE);
                infoCampText.setText(adapterBean.updatePersonalInfo.company);
                infoIndText.setText(adapterBean.updatePersonalInfo.industry);
                if(StringUtils.isEmpty(adapterBean.updatePersonalInfo.company)){
                    infoCampText.setVisibility(View.INVISIBLE);
                    campanySysText.setVisibility(View.INVISIBLE);
                }
                if(StringUtils.isEmpty(adapterBean.updatePersonalInfo.industry)){
                    infoIndText.setVisibility(View.INVISIBLE);
                    indSysText.setVisibility(View.INVISIBLE);
                }
                break;
            // Relationship row with up to seven friend avatars, filled in order from firstUid to
            // seventhUid. A uid above zero shows and loads the avatar at avatarSize. Zero or below
            // makes the slot INVISIBLE, so the remaining slots keep their positions. For example,
            // firstUid 12 and secondUid 0 show slot 0 and leave slot 1 as an empty gap.
            case 1:
                if (adapterBean.buildRelationship.firstUid > 0) {
                    friendIcon0.setVisibility(View.VISIBLE);
                    // The uid tag and listener are set only when a listener exists. Without one, a
                    // recycled icon keeps whatever tag it had before.
                    if (userIconClickListener != null) {
                        friendIcon0.setTag(R.id.tag_user_uid, adapterBean.buildRelationship.firstUid);
                        friendIcon0.setOnClickListener(userIconClickListener);
                    }
                    userPhotoLoader.showAvatarSizedRefresh(friendIcon0, R.drawable.user_photo, adapterBean.buildRelationship.firstUid, adapterBean.buildRelationship.firstAvatar, avatarSize, avatarSize, false);
                } else {
                    friendIcon0.setVisibility(View.INVISIBLE);
                }

                if (adapterBean.buildRelationship.secondUid > 0) {
                    friendIcon1.setVisibility(View.VISIBLE);
                    if (userIconClickListener != null) {
                        friendIcon1.setTag(R.id.tag_user_uid, adapterBean.buildRelationship.secondUid);
                        friendIcon1.setOnClickListener(userIconClickListener);
                    }
                    userPhotoLoader.showAvatarSizedRefresh(friendIcon1, R.drawable.user_photo, adapterBean.buildRelationship.secondUid, adapterBean.buildRelationship.secondAvatar, avatarSize, avatarSize, false);
                } else {
                    friendIcon1.setVisibility(View.INVISIBLE);
                }

                if (adapterBean.buildRelationship.thirdUid > 0) {
                    friendIcon2.setVisibility(View.VISIBLE);
                    if (userIconClickListener != null) {
                        friendIcon2.setTag(R.id.tag_user_uid, adapterBean.buildRelationship.thirdUid);
                        friendIcon2.setOnClickListener(userIconClickListener);
                    }
                    userPhotoLoader.showAvatarSizedRefresh(friendIcon2, R.drawable.user_photo, adapterBean.buildRelationship.thirdUid, adapterBean.buildRelationship.thirdAvatar, avatarSize, avatarSize, false);
                } else {
                    friendIcon2.setVisibility(View.INVISIBLE);
                }

                if (adapterBean.buildRelationship.fourthUid > 0) {
                    friendIcon3.setVisibility(View.VISIBLE);
                    if (userIconClickListener != null) {
                        friendIcon3.setTag(R.id.tag_user_uid, adapterBean.buildRelationship.fourthUid);
                        friendIcon3.setOnClickListener(userIconClickListener);
                    }
                    userPhotoLoader.showAvatarSizedRefresh(friendIcon3, R.drawable.user_photo, adapterBean.buildRelationship.fourthUid, adapterBean.buildRelationship.fourthAvatar, avatarSize, avatarSize, false);
                } else {
                    friendIcon3.setVisibility(View.INVISIBLE);
                }
                
                if (adapterBean.buildRelationship.fifthUid > 0) {
                	friendIcon4.setVisibility(View.VISIBLE);
                	if (userIconClickListener != null) {
                		friendIcon4.setTag(R.id.tag_user_uid, adapterBean.buildRelationship.fifthUid);
                		friendIcon4.setOnClickListener(userIconClickListener);
                	}
                	userPhotoLoader.showAvatarSizedRefresh(friendIcon4, R.drawable.user_photo, adapterBean.buildRelationship.fifthUid, adapterBean.buildRelationship.fifthAvatar, avatarSize, avatarSize, false);
                } else {
                	friendIcon4.setVisibility(View.INVISIBLE);
                }
                
                if (adapterBean.buildRelationship.sixthUid > 0) {
                	friendIcon5.setVisibility(View.VISIBLE);
                	if (userIconClickListener != null) {
                		friendIcon5.setTag(R.id.tag_user_uid, adapterBean.buildRelationship.sixthUid);
                		friendIcon5.setOnClickListener(userIconClickListener);
                	}
                	userPhotoLoader.showAvatarSizedRefresh(friendIcon5, R.drawable.user_photo, adapterBean.buildRelationship.sixthUid, adapterBean.buildRelationship.sixthAvatar, avatarSize, avatarSize, false);
                } else {
                	friendIcon5.setVisibility(View.INVISIBLE);
                }
                
                if (adapterBean.buildRelationship.seventhUid > 0) {
                	friendIcon6.setVisibility(View.VISIBLE);
                	if (userIconClickListener != null) {
                		friendIcon6.setTag(R.id.tag_user_uid, adapterBean.buildRelationship.seventhUid);
                		friendIcon6.setOnClickListener(userIconClickListener);
                	}
                	userPhotoLoader.showAvatarSizedRefresh(friendIcon6, R.drawable.user_photo, adapterBean.buildRelationship.seventhUid, adapterBean.buildRelationship.seventhAvatar, avatarSize, avatarSize, false);
                } else {
                	friendIcon6.setVisibility(View.INVISIBLE);
                }
                
                break;
            // Meeting evaluation row: only the comment text varies.
            case 5:
                commentText.setText(adapterBean.mettingEvaluation.text);
                break;
            // Account binding row. Each of the two binding sections is shown only when its flag is
            // set. The first section reuses infoText with mTextInfo, and the second uses the
            // pre-built linkedinSpanned text.
            case 6:
                if (adapterBean.bindWeibo.hasSinaBinding) {
                    weiboBindLayout.setVisibility(View.VISIBLE);
                    infoText.setText(adapterBean.mTextInfo);
                }else{
                    weiboBindLayout.setVisibility(View.GONE);
                }
                if (adapterBean.bindWeibo.hasLinkedinBinding) {
                    linkedinBindLayout.setVisibility(View.VISIBLE);
                    infoText2.setText(adapterBean.bindWeibo.linkedinSpanned);
                }else{
                    linkedinBindLayout.setVisibility(View.GONE);
                }
                break;
            // Supply, demand and recruit row. Each of the three sections is shown only when its
            // content is non-empty, and the whole group is hidden when updateSupplyDemandInfo is
            // null. The code then sets the validity text, the city and industry text, and the
            // contact buttons.
            case 7:
                // The spread button appears only when the count is not -1 and the entry has a news
                // id. When spreadCount is -1, the area stays hidden as set in the header.
                if (spreadLayout!=null
                		&&adapterBean.getDynamicInfo().spreadCount!=-1) {
                	spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
				}
                if(adapterBean.updateSupplyDemandInfo!=null){
                	if (StringUtils.isNotEmpty(adapterBean.updateSupplyDemandInfo.supplyContent)) {
                		supplyLayout.setVisibility(View.VISIBLE);
                		// markCode holds one bit per section: bit 0 for supply, bit 1 for demand
                		// and bit 2 for recruit. A set bit shows the matching icon. For example,
                		// markCode 5 (binary 101) shows the supply and recruit icons but not the
                		// demand icon.
                		youSupplyIcon.setVisibility(((adapterBean.updateSupplyDemandInfo.markCode>>0) % 2 ==1)?View.VISIBLE:View.GONE);
                		supplyText.setText(adapterBean.updateSupplyDemandInfo.supplyContent);
                	}else{
                		supplyLayout.setVisibility(View.GONE);
                	}

                	if (StringUtils.isNotEmpty(adapterBean.updateSupplyDemandInfo.demandContent)) {
                		demandLayout.setVisibility(View.VISIBLE);
                		youDemandIcon.setVisibility(((adapterBean.updateSupplyDemandInfo.markCode>>1) % 2 ==1)?View.VISIBLE:View.GONE);
                		demandText.setText(adapterBean.updateSupplyDemandInfo.demandContent);
                	}else{
                		demandLayout.setVisibility(View.GONE);
                	}

                	if (StringUtils.isNotEmpty(adapterBean.updateSupplyDemandInfo.recruitContent)) {
                		recruitLayout.setVisibility(View.VISIBLE);
                		youRecruitIcon.setVisibility(((adapterBean.updateSupplyDemandInfo.markCode>>2) % 2 ==1)?View.VISIBLE:View.GONE);
                		recruitText.setText(adapterBean.updateSupplyDemandInfo.recruitContent);
                		// recruitType 1 uses the apply-for label. Every other value, including 0,
                		// uses the recruit label.
                		recruitLabel.setText(adapterBean.updateSupplyDemandInfo.recruitType==1?R.string.text_apply_for:R.string.text_recruit);
                	}else{
                		recruitLayout.setVisibility(View.GONE);
                	}
                }else{
                    supplyLayout.setVisibility(View.GONE);
                    demandLayout.setVisibility(View.GONE);
                    recruitLayout.setVisibility(View.GONE);
                }
                // validDays 1 to 4 picks entries 0 to 3 of sdrDayNames, replacing the time text.
                // Any other positive value hides the time view. For example, validDays 3 shows
                // sdrDayNames[2], while validDays 7 hides the time. Zero or below leaves the time
                // description from the header in place.
                if (timeText!=null&&adapterBean.updateSupplyDemandInfo.validDays>0&&sdrDayNames!=null) {
                	switch (adapterBean.updateSupplyDemandInfo.validDays) {
					case 1:
						timeText.setText(sdrDayNames[0]);
						break;
					case 2:
						timeText.setText(sdrDayNames[1]);
						break;
					case 3:
						timeText.setText(sdrDayNames[2]);
						break;
					case 4:
						timeText.setText(sdrDayNames[3]);
						break;
					default:
						timeText.setVisibility(View.GONE);
						break;
					}
                }
                // 城市和行业
                if (cityIndustryText != null) {
                    // Shows the industry tags, hidden when empty. When friend info is present, the
                    // block below overwrites this view with the friend's city and industry text.
                    cityIndustryText.setText(adapterBean.updateSupplyDemandInfo.industryTags);
                    cityIndustryText.setVisibility(StringUtils.isEmpty(adapterBean.updateSupplyDemandInfo.industryTags) ? View.GONE : View.VISIBLE);
                }

                // Friend card section. The name is colored by membership level, the social binding
                // icons follow their flags, and the add-contact and message buttons are decided in
                // two steps below.
                if (adapterBean.mFriendInfo != null) {
                    infoText.setText(adapterBean.mFriendInfo.mUserName);
                    infoText.setTextColor(ProfileColors.getMemberColor(adapterBean.mFriendInfo.mMember));

                    // The Weibo icon is shown only when the friend has it bound. The verified flag
                    // then chooses between the verified and plain icon.
                    if(adapterBean.mFriendInfo.mHasSinaWeibo){
                        sinaWeiboIcon.setVisibility(View.VISIBLE);
                        if(adapterBean.mFriendInfo.mSinaWeiboverified){
                            sinaWeiboIcon.setImageResource(R.drawable.wb_v_icon);
                        }else{
                            sinaWeiboIcon.setImageResource(R.drawable.wb_icon);
                        }
                    }else{
                        sinaWeiboIcon.setVisibility(View.GONE);
                    }

                    tencentQqIcon.setVisibility(adapterBean.mFriendInfo.mHasBindTencentQQ?View.VISIBLE:View.GONE);
                    linkedinIcon.setVisibility(adapterBean.mFriendInfo.mLinkedInIsBinded?View.VISIBLE:View.GONE);

                    if (cityIndustryText != null) {
                        cityIndustryText.setText(adapterBean.mFriendInfo.mShowCityAndIndustryInfo);
                        cityIndustryText.setVisibility(StringUtils.isEmpty(adapterBean.mFriendInfo.mShowCityAndIndustryInfo) ? View.GONE : View.VISIBLE);
                    }

                    companyText.setText(adapterBean.mFriendInfo.mCompany);
                    jobText.setText(adapterBean.mFriendInfo.mJob);
                    
                	// First step: when a server id is known, the local contact state decides. A
                	// friend already in local contacts hides both buttons; otherwise add-contact
                	// shows. This step never shows the message button.
                	if (adapterBean.mFriendInfo.mServerId!=-1) {
						if (adapterBean.mFriendInfo.mIsContactsVal) {
							//如果本地联系人中存在，则隐藏添加联系人按钮
							addContactButton.setVisibility(View.GONE);
							messageButton.setVisibility(View.GONE);
						}else{
							messageButton.setVisibility(View.GONE);
							addContactButton.setVisibility(View.VISIBLE);
						}
					}
                	// Second step, run after the first, so a known uid overrides the server-id
                	// result. For the current user, both buttons are hidden. For an existing
                	// friend, only message is shown. For anyone else, message is hidden and
                	// add-contact shows unless cards were already exchanged or a card was already
                	// sent. Example: uid 42, not a friend, no exchange, no card sent: add-contact
                	// is visible.
                	if (adapterBean.mFriendInfo.mUid!=-1) {
                		if(getUserInfo().uid!=adapterBean.mFriendInfo.mUid){
                			if (getUserInfo().isFriend(adapterBean.mFriendInfo.mUid)) {
                				addContactButton.setVisibility(View.GONE);
                				messageButton.setVisibility(View.VISIBLE);
							}else{
                				messageButton.setVisibility(View.GONE);

                				if (adapterBean.mFriendInfo.mIsCardExchage) {
                					//如果已经交换过名片则隐藏按钮
                					addContactButton.setVisibility(View.GONE);
                				} else {
                					addContactButton.setVisibility(View.VISIBLE);
                					// Uses the entry's uid unless it is -1, in which case it falls
                					// back to the friend info's uid.
                					long friendId = adapterBean.updateSupplyDemandInfo.uid!=-1L?adapterBean.updateSupplyDemandInfo.uid:adapterBean.mFriendInfo.mUid;
                					// Even with no exchange recorded, a card already sent to this
                					// id hides the add-contact button, so a second request cannot
                					// be sent from this row.
                					if (getUserInfo().isCardSent(friendId)) {
                						addContactButton.setVisibility(View.GONE);
                					}
                				}
							}
						}else{
							messageButton.setVisibility(View.GONE);
							addContactButton.setVisibility(View.GONE);
						}
					}

                	// Both buttons carry everything their listeners need as view tags, so the
                	// listeners need no position lookup. The account and message tags are
                	// explicitly set to null, so a recycled button cannot carry values from
                	// another row. The success and failure runnables come from the friend info
                	// itself.
                	messageButton.setTag(R.id.tag_user_uid, adapterBean.mFriendInfo.mUid);
                	messageButton.setTag(R.id.tag_uname, adapterBean.mFriendInfo.mUserName);
                	messageButton.setOnClickListener(messageClickListener);

                	addContactButton.setTag(R.id.tag_user_uid, adapterBean.mFriendInfo.mUid);
                	addContactButton.setTag(R.id.tag_user_serverid, adapterBean.mFriendInfo.mServerId);
                	addContactButton.setTag(R.id.tag_user_account, null);
                	addContactButton.setTag(R.id.tag_uname, adapterBean.mFriendInfo.mUserName);
                	addContactButton.setTag(R.id.tag_message, null);
                	addContactButton.setTag(R.id.tag_callback_successful, adapterBean.mFriendInfo.mCardExchangeSuccessfulRunnable);
                	addContactButton.setTag(R.id.tag_callback_failure, adapterBean.mFriendInfo.mCardExchangeFailureRunnable);

                	addContactButton.setOnClickListener(addContactClickListener);
				}
            	break;
            // Daily update row: text, one optional picture, and in delete mode a delete button in
            // place of spread.
            case 8:
            	if (spreadLayout!=null) {
                	spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
				}
                messageText.setText(adapterBean.updateDailyDynamicInfo.eventInfo);
                // The image's uri tag and click listener are cleared first, so a recycled row
                // without a picture keeps no tap target from its previous entry. They are set
                // again below only when a picture exists.
                dynamicImage.setTag(R.id.tag_uri, null);
                dynamicImage.setOnClickListener(null);
                // The picture is shown only when the list of image URLs is non-empty and the
                // single imageUrl is also non-empty. That one URL is displayed at the width and
                // height stored in the bean, over a transparent placeholder, and is also tagged as
                // the uri that the activity's image listener opens on tap.
                if (adapterBean.updateDailyDynamicInfo.imageUrls.isEmpty()) {
                    dynamicImage.setVisibility(View.GONE);
                } else {
                	if (StringUtils.isEmpty(adapterBean.updateDailyDynamicInfo.imageUrl)) {
                		dynamicImage.setVisibility(View.GONE);
                	} else {
                		dynamicImage.setVisibility(View.VISIBLE);
                		mImageLoader.displayImage(dynamicImage, R.color.transparent, adapterBean.updateDailyDynamicInfo.imageUrl, adapterBean.updateDailyDynamicInfo.imageWidth, adapterBean.updateDailyDynamicInfo.imageHeight, false);
                		dynamicImage.setTag(R.id.tag_uri, adapterBean.updateDailyDynamicInfo.imageUrl);
                		dynamicImage.setOnClickListener(((AbstractBaseActivity) mContext).getActivityHelper().imageListener);
                	}
                }

                // In delete mode, the spread area is reused as a delete button: the delete icon
                // replaces the spread icon, the count is hidden, and the click goes to
                // deleteClickListener with the bean as tag. This branch never restores the spread
                // icon, so a view that once showed it keeps it after delete mode ends.
                if (deleteMode) {
                    spreadIcon.setVisibility(View.VISIBLE);
                    spreadIcon.setImageResource(R.drawable.deletetopicbutton);
                    spreadCountText.setVisibility(View.GONE);
                    spreadLayout.setVisibility(View.VISIBLE);
                    spreadLayout.setTag(R.id.tag_bean, adapterBean);
                    spreadLayout.setOnClickListener(deleteClickListener);
                }
                break;
            case 9:
                labelText.setText(adapterBean.commentsDynamicTo.description);
                commentText.setText(adapterBean.commentsDynamicTo.comment);
                break;
            // Product release row, shared by type 35, which is also shown as an ad below. The code
            // fills price, minimum order and unit text, then lays out the product thumbnails
            // according to how many image URLs there are.
            case 10:
            case 35:
            	if (spreadLayout!=null) {
            		spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
            	}
                productPriceText.setVisibility(View.VISIBLE);
                // Price text: an empty price hides the view; "0.00" shows the unit-price label
                // followed by the free label; any other value shows the label followed by the raw
                // string. For example, "12.50" becomes the label plus "12.50", with no currency
                // sign added in this branch.
                if (StringUtils.isEmpty(adapterBean.releaseProductDynamic.price)) {
                	productPriceText.setVisibility(View.GONE);
                } else if ("0.00".equals(adapterBean.releaseProductDynamic.price)) {
                	productPriceText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_danjia) + TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_mianyi));
                } else {
                	productPriceText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_danjia)+adapterBean.releaseProductDynamic.price);
                }
                supportMinText.setVisibility(View.VISIBLE);
                // Minimum order follows the same pattern: empty hides it, the exact string "0"
                // shows the free label, and anything else is appended to the minimum label.
                if (StringUtils.isEmpty(adapterBean.releaseProductDynamic.supportMin)) {
                	supportMinText.setVisibility(View.GONE);
                } else if ("0".equals(adapterBean.releaseProductDynamic.supportMin)) {
                	supportMinText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_supportmin) + TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_mianyi));
                } else {
                	supportMinText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_supportmin)+adapterBean.releaseProductDynamic.supportMin);
                }
                supportUnitText.setVisibility(View.VISIBLE);
                // The unit, shown as "/" plus the unit, is hidden when it is empty or the price is
                // "0.00", since a free price has no per-unit amount. This check calls equals on
                // price directly, so it expects price to be non-null.
                if (StringUtils.isEmpty(adapterBean.releaseProductDynamic.supportUnit)||adapterBean.releaseProductDynamic.price.equals("0.00")) {
                	supportUnitText.setVisibility(View.GONE);
                } else {
                	supportUnitText.setText("/"+adapterBean.releaseProductDynamic.supportUnit);
                }

                // 重置尺寸并清除回调tag
                for (int i = 0; i < productIcons.length; i++) {
                    // Every slot is hidden, its resize callback is cleared, and it is returned to
                    // a thumbSize square. A recycled row therefore starts with no leftover image
                    // or single-image size from its previous entry. The loop expects all five icon
                    // views to exist in the layout.
                    productIcons[i].setVisibility(View.GONE);
                    productIcons[i].setTag(R.id.tag_callback, null);
                    RelativeLayout.LayoutParams productIconLayoutParams = (RelativeLayout.LayoutParams) productIcons[i].getLayoutParams();
                    productIconLayoutParams.width = productIconLayoutParams.height = thumbSize;
                    productIcons[i].setLayoutParams(productIconLayoutParams);
                }

                // Thumbnail layout by count. One image goes to slot 0 at a larger size. Two or
                // three go to slots 0 up to the count minus one. Four or more show the first four
                // in slots 0, 1, 3 and 4, and ignore the rest. With zero images the inner loop
                // does not run, so nothing is shown. Example: six URLs put URLs 0 to 3 into slots
                // 0, 1, 3 and 4.
                if (adapterBean.releaseProductDynamic.imageUrls.size() <= 3) {
                	if (adapterBean.releaseProductDynamic.imageUrls.size() == 1) {
                		productIcons[0].setVisibility(View.VISIBLE);
                		// A lone image gets a callback under tag_callback. The callback receives
                		// the loaded bitmap and its request and resizes the request's view to fit
                		// the bitmap's shape. It does nothing for a missing request or view, or
                		// for a null or recycled bitmap, in which case the slot keeps its
                		// thumbSize square.
                		productIcons[0].setTag(R.id.tag_callback, new BitmapCallback() {
            				@Override
            				public void call(Bitmap bitmap, ImageRequest request) {
            					if (request != null && request.imageView != null) {
            						if (bitmap != null && !bitmap.isRecycled()) {
            							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) request.imageView.getLayoutParams();
            							// Landscape bitmaps get 145 by 98 dp, portrait bitmaps 113
            							// by 140 dp, and square ones 113 by 113 dp. For example, a
            							// 800 by 600 bitmap takes the first branch.
            							if (bitmap.getWidth() > bitmap.getHeight()) {
            								layoutParams.width = DisplayUtil.dip2px(145, mContext.getResources().getDisplayMetrics().density);
            								layoutParams.height = DisplayUtil.dip2px(98, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							} else if (bitmap.getHeight() > bitmap.getWidth()) {
            								layoutParams.width = DisplayUtil.dip2px(113, mContext.getResources().getDisplayMetrics().density);
            								layoutParams.height = DisplayUtil.dip2px(140, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							} else {
            								layoutParams.width = layoutParams.height = DisplayUtil.dip2px(113, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							}
            						}
            					}
            				}
            			});
                		// The single image is requested at 145 dp square, the largest width any of
                		// the three shapes use. The callback then fixes the view's aspect.
                		int width = DisplayUtil.dip2px(145, mContext.getResources().getDisplayMetrics().density);
                		productImageLoader.showImage(productIcons[0], R.drawable.product_icon, adapterBean.releaseProductDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.releaseProductDynamic.imageUrls.get(0)), width, width);
                	} else {
	                    for (int i = 0; i < adapterBean.releaseProductDynamic.imageUrls.size(); i++) {
	                        productIcons[i].setVisibility(View.VISIBLE);
			                productImageLoader.showImage(productIcons[i], R.drawable.product_icon, adapterBean.releaseProductDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.releaseProductDynamic.imageUrls.get(i)), thumbSize, thumbSize);
	                    }
                	}
                } else {
                	productIcons[0].setVisibility(View.VISIBLE);
        		    productImageLoader.showImage(productIcons[0], R.drawable.product_icon, adapterBean.releaseProductDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.releaseProductDynamic.imageUrls.get(0)), thumbSize, thumbSize);
        		    productIcons[1].setVisibility(View.VISIBLE);
        		    productImageLoader.showImage(productIcons[1], R.drawable.product_icon, adapterBean.releaseProductDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.releaseProductDynamic.imageUrls.get(1)), thumbSize, thumbSize);
        		    productIcons[3].setVisibility(View.VISIBLE);
        		    productImageLoader.showImage(productIcons[3], R.drawable.product_icon, adapterBean.releaseProductDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.releaseProductDynamic.imageUrls.get(2)), thumbSize, thumbSize);
        		    productIcons[4].setVisibility(View.VISIBLE);
        		    productImageLoader.showImage(productIcons[4], R.drawable.product_icon, adapterBean.releaseProductDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.releaseProductDynamic.imageUrls.get(3)), thumbSize, thumbSize);
                }
                
                // Type 35 is shown as an ad. The praise, comment and spread areas are removed, and
                // the time view is replaced by the ad label in a fixed orange, overriding the time
                // text set in the header.
                if (adapterBean.mViewType==35) {
        			praiseLayout.setVisibility(View.GONE);
    				commentLayout.setVisibility(View.GONE);
    				if (spreadLayout!=null) {
    					spreadLayout.setVisibility(View.GONE);
    				}
    				timeText.setVisibility(View.VISIBLE);
    				timeText.setText(R.string.text_ad_spread);
    				timeText.setTextColor(0xFFFFA71F);
        		}
                
                // The current user's own product never offers a spread button, whatever the news
                // id.
                if (adapterBean.releaseProductDynamic.uid==getUserInfo().uid&&spreadLayout!=null) {
                	spreadLayout.setVisibility(View.GONE);
                }
                
                break;
            case 16:
                // Tip row: the whole row is the image, and only its resource changes.
                tipImage.setImageResource(adapterBean.mTipsEmptyImageResouceId);
                break;
            case 17:
                // Empty-timeline row: only the button's listener is bound.
                perfectButton.setOnClickListener(perfectClickListener);
                break;
            case 18:
                promoText.setText(adapterBean.mPromoText);
                break;
            // Recommended friends row with five slots, filled in order from uid0 to uid4. A uid of
            // -1 removes the avatar and name with GONE and hides the VIP badge with INVISIBLE. A
            // null recommendation object hides all five slots in the same way.
            case 19:
                RecommendFriendsBean recommendFriends = adapterBean.mRecommendFriendsObject;
                if (recommendFriends != null) {
                    if (recommendFriends.uid0 != -1) {
                        userPhotoLoader.showAvatarDefault(recommendIcon0, recommendFriends.uid0, recommendFriends.avatar0);
                        recommendName0.setText(recommendFriends.name0);
                        recommendName0.setTextColor(ProfileColors.getMemberColor(recommendFriends.member0));
                        recommendName0.setVisibility(View.VISIBLE);
                        recommendIcon0.setVisibility(View.VISIBLE);
                        // A transparent background is set so that any backdrop left on a recycled
                        // icon does not show around the avatar.
                        recommendIcon0.setBackgroundColor(Color.TRANSPARENT);
                        // vAuth equal to 1 shows the badge. INVISIBLE rather than GONE keeps the
                        // badge's space in the layout.
                        recommendVip0.setVisibility(recommendFriends.vAuth0 == 1 ? View.VISIBLE : View.INVISIBLE);
                        recommendIcon0.setTag(R.id.tag_user_uid, recommendFriends.uid0);
                    } else {
                        recommendIcon0.setVisibility(View.GONE);
                        recommendName0.setVisibility(View.GONE);
                        recommendVip0.setVisibility(View.INVISIBLE);
                    }

                    if (recommendFriends.uid1 != -1) {
                        userPhotoLoader.showAvatarDefault(recommendIcon1, recommendFriends.uid1, recommendFriends.avatar1);
                        recommendName1.setText(recommendFriends.name1);
                        recommendName1.setTextColor(ProfileColors.getMemberColor(recommendFriends.member1));
                        recommendName1.setVisibility(View.VISIBLE);
                        recommendIcon1.setVisibility(View.VISIBLE);
                        recommendIcon1.setBackgroundColor(Color.TRANSPARENT);
                        recommendVip1.setVisibility(recommendFriends.vAuth1 == 1 ? View.VISIBLE : View.INVISIBLE);
                        recommendIcon1.setTag(R.id.tag_user_uid, recommendFriends.uid1);
                    } else {
                        recommendIcon1.setVisibility(View.GONE);
                        recommendName1.setVisibility(View.GONE);
                        recommendVip1.setVisibility(View.INVISIBLE);
                    }

                    if (recommendFriends.uid2 != -1) {
                        userPhotoLoader.showAvatarDefault(recommendIcon2, recommendFriends.uid2, recommendFriends.avatar2);
                        recommendName2.setText(recommendFriends.name2);
                        recommendName2.setTextColor(ProfileColors.getMemberColor(recommendFriends.member2));
                        recommendName2.setVisibility(View.VISIBLE);
                        recommendIcon2.setVisibility(View.VISIBLE);
                        recommendIcon2.setBackgroundColor(Color.TRANSPARENT);
                        recommendVip2.setVisibility(recommendFriends.vAuth2 == 1 ? View.VISIBLE : View.INVISIBLE);
                        recommendIcon2.setTag(R.id.tag_user_uid, recommendFriends.uid2);
                    } else {
                        recommendIcon2.setVisibility(View.GONE);
                        recommendName2.setVisibility(View.GONE);
                        recommendVip2.setVisibility(View.INVISIBLE);
                    }

                    if (recommendFriends.uid3 != -1) {
                        userPhotoLoader.showAvatarDefault(recommendIcon3, recommendFriends.uid3, recommendFriends.avatar3);
                        recommendName3.setText(recommendFriends.name3);
                        recommendName3.setTextColor(ProfileColors.getMemberColor(recommendFriends.member3));
                        recommendName3.setVisibility(View.VISIBLE);
                        recommendIcon3.setVisibility(View.VISIBLE);
                        recommendIcon3.setBackgroundColor(Color.TRANSPARENT);
                        recommendVip3.setVisibility(recommendFriends.vAuth3 == 1 ? View.VISIBLE : View.INVISIBLE);
                        recommendIcon3.setTag(R.id.tag_user_uid, recommendFriends.uid3);
                    } else {
                        recommendIcon3.setVisibility(View.GONE);
                        recommendName3.setVisibility(View.GONE);
                        recommendVip3.setVisibility(View.INVISIBLE);
                    }

                    if (recommendFriends.uid4 != -1) {
                        userPhotoLoader.showAvatarDefault(recommendIcon4, recommendFriends.uid4, recommendFriends.avatar4);
                        recommendName4.setText(recommendFriends.name4);
                        recommendName4.setTextColor(ProfileColors.getMemberColor(recommendFriends.member4));
                        recommendName4.setVisibility(View.VISIBLE);
                        recommendIcon4.setVisibility(View.VISIBLE);
                        recommendIcon4.setBackgroundColor(Color.TRANSPARENT);
                        recommendVip4.setVisibility(recommendFriends.vAuth4 == 1 ? View.VISIBLE : View.INVISIBLE);
                        recommendIcon4.setTag(R.id.tag_user_uid, recommendFriends.uid4);
                    } else {
                        recommendIcon4.setVisibility(View.GONE);
                        recommendName4.setVisibility(View.GONE);
                        recommendVip4.setVisibility(View.INVISIBLE);
                    }
                } else {
                    recommendIcon0.setVisibility(View.GONE);
                    recommendIcon1.setVisibility(View.GONE);
                    recommendIcon2.setVisibility(View.GONE);
                    recommendIcon3.setVisibility(View.GONE);
                    recommendIcon4.setVisibility(View.GONE);
                    recommendName0.setVisibility(View.GONE);
                    recommendName1.setVisibility(View.GONE);
                    recommendName2.setVisibility(View.GONE);
                    recommendName3.setVisibility(View.GONE);
                    recommendName4.setVisibility(View.GONE);
                    recommendVip0.setVisibility(View.INVISIBLE);
                    recommendVip1.setVisibility(View.INVISIBLE);
                    recommendVip2.setVisibility(View.INVISIBLE);
                    recommendVip3.setVisibility(View.INVISIBLE);
                    recommendVip4.setVisibility(View.INVISIBLE);
                }
                break;
            // Exchanged-cards row for the older layout, with up to eight avatars. Everything is
            // reset to GONE first, and then one check per count threshold, from above 7 down to
            // above 0, shows the matching card. The layout and count text are made visible only if
            // there is at least one card.
            case 20:
                visitingCardNumText.setVisibility(View.GONE);
                visitingCardLayout.setVisibility(View.GONE);
                visitingCard1.setVisibility(View.GONE);
                visitingCard2.setVisibility(View.GONE);
                visitingCard3.setVisibility(View.GONE);
                visitingCard4.setVisibility(View.GONE);
                visitingCard5.setVisibility(View.GONE);
                visitingCard6.setVisibility(View.GONE);
                visitingCard7.setVisibility(View.GONE);
                visitingCard8.setVisibility(View.GONE);
                // Example: a size of 3 passes the checks for above 2, above 1 and above 0. Cards 1
                // to 3 load and show, the layout becomes visible, and the count text starts with
                // 3. Cards 4 to 8 stay GONE from the reset. Ids past the eighth are not shown.
                int size=adapterBean.exBusinessCards.userIds.size();
                visitingCardNumText.setText(adapterBean.mHtmlTextInfo);
                // The check for more than seven does not set the count text. The following check
                // for more than six runs as well and writes it, so the text ends up the same for
                // any size above zero.
                if (size>7) {
                    userPhotoLoader.showAvatarDefault(visitingCard8, adapterBean.exBusinessCards.userIds.get(7), adapterBean.exBusinessCards.avatars.get(7));
                    visitingCardNumText.setVisibility(View.VISIBLE);
                    visitingCard8.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                }
                if (size>6) {
                    userPhotoLoader.showAvatarDefault(visitingCard7, adapterBean.exBusinessCards.userIds.get(6), adapterBean.exBusinessCards.avatars.get(6));
                    visitingCard7.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                    visitingCardNumText.setText(size+"人交换了名片");
                    visitingCardNumText.setVisibility(View.VISIBLE);
                }
                if (size>5) {
                    userPhotoLoader.showAvatarDefault(visitingCard6, adapterBean.exBusinessCards.userIds.get(5), adapterBean.exBusinessCards.avatars.get(5));
                    visitingCard6.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                    visitingCardNumText.setText(size+"人交换了名片");
                    visitingCardNumText.setVisibility(View.VISIBLE);
                }
                if (size>4) {
                    userPhotoLoader.showAvatarDefault(visitingCard5, adapterBean.exBusinessCards.userIds.get(4), adapterBean.exBusinessCards.avatars.get(4));
                    visitingCard5.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                    visitingCardNumText.setText(size+"人交换了名片");
                    visitingCardNumText.setVisibility(View.VISIBLE);
                }
                if (size>3) {
                    userPhotoLoader.showAvatarDefault(visitingCard4, adapterBean.exBusinessCards.userIds.get(3), adapterBean.exBusinessCards.avatars.get(3));
                    visitingCard4.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                    visitingCardNumText.setText(size+"人交换了名片");
                    visitingCardNumText.setVisibility(View.VISIBLE);
                }
                if (size>2) {
                    userPhotoLoader.showAvatarDefault(visitingCard3, adapterBean.exBusinessCards.userIds.get(2), adapterBean.exBusinessCards.avatars.get(2));
                    visitingCard3.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                    visitingCardNumText.setText(size+"人交换了名片");
                    visitingCardNumText.setVisibility(View.VISIBLE);
                }
                if (size>1) {
                    userPhotoLoader.showAvatarDefault(visitingCard2, adapterBean.exBusinessCards.userIds.get(1), adapterBean.exBusinessCards.avatars.get(1));
                    visitingCard2.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                    visitingCardNumText.setText(size+"人交换了名片");
                    visitingCardNumText.setVisibility(View.VISIBLE);
                }
                if (size>0) {
                    userPhotoLoader.showAvatarDefault(visitingCard1, adapterBean.exBusinessCards.userIds.get(0), adapterBean.exBusinessCards.avatars.get(0));
                    visitingCard1.setVisibility(View.VISIBLE);
                    visitingCardLayout.setVisibility(View.VISIBLE);
                    visitingCardNumText.setText(size+"人交换了名片");
                    visitingCardNumText.setVisibility(View.VISIBLE);
                }else{
                	visitingCardLayout.setVisibility(View.GONE);
                }
                break;
            // Promotion row. Its avatar comes from promotionDynamic and goes through the general
            // image loader with the launcher icon as placeholder, which is why types 25 and 26 are
            // skipped in the header's avatar call.
            case 25:
                mImageLoader.displayImage(userIcon, R.drawable.ic_launcher_2_bp, adapterBean.promotionDynamic.avatar5);
                labelText.setText(adapterBean.promotionDynamic.desc);
                timeText.setText(adapterBean.promotionDynamic.timeDescription);
                break;
            // Member-gift row. Same as type 25 except that the data comes from sendMembers and the
            // time is hidden.
            case 26:
                mImageLoader.displayImage(userIcon, R.drawable.ic_launcher_2_bp, adapterBean.sendMembers.avatar6);
                labelText.setText(adapterBean.sendMembers.desc);
                timeText.setVisibility(View.GONE);
                break;
            // Spread supply-and-demand row. The embedded card is greyed, its own bottom bar and
            // arrow are hidden, and the original poster's avatar, text and three sections are
            // filled in the same way as for type 7.
            case 29:

            	if(spreadLayout!=null){
            		spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
            	}
                //扩散
                if (adapterBean.spreadDynamic != null) {
                    spreadItemLayout.setBackgroundResource(R.color.grey);
                    spreadItemLayout.findViewById(R.id.spreadDynamic_Buttom).setVisibility(View.GONE);
                    spreadItemLayout.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                    userPhotoLoader.showAvatarDefault(spreadUserIcon, adapterBean.spreadDynamic.uid, adapterBean.spreadDynamic.avatar);
                    spreadInfoText.setText(adapterBean.spreadDynamic.spannedText);
                    if (StringUtils.isNotEmpty(adapterBean.spreadDynamic.firstContent)) {
                        supplyLayout.setVisibility(View.VISIBLE);
                        // The same markCode bit test as in type 7: bit 0 shows the supply icon,
                        // bit 1 the demand icon, and bit 2 the recruit icon.
                        youSupplyIcon.setVisibility(((adapterBean.spreadDynamic.markCode >> 0) % 2 == 1) ? View.VISIBLE : View.GONE);
                        supplyText.setText(adapterBean.spreadDynamic.firstContent);
                    } else {
                        supplyLayout.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(adapterBean.spreadDynamic.secondContent)) {
                        demandLayout.setVisibility(View.VISIBLE);
                        youDemandIcon.setVisibility(((adapterBean.spreadDynamic.markCode >> 1) % 2 == 1) ? View.VISIBLE : View.GONE);
                        demandText.setText(adapterBean.spreadDynamic.secondContent);
                    } else {
                        demandLayout.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(adapterBean.spreadDynamic.recruitContent)) {
                        recruitLayout.setVisibility(View.VISIBLE);
                        youRecruitIcon.setVisibility(((adapterBean.spreadDynamic.markCode >> 2) % 2 == 1) ? View.VISIBLE : View.GONE);
                        recruitText.setText(adapterBean.spreadDynamic.recruitContent);
                        recruitLabel.setText(adapterBean.spreadDynamic.recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);
                    } else {
                        recruitLayout.setVisibility(View.GONE);
                    }
                } else {
                    supplyLayout.setVisibility(View.GONE);
                    demandLayout.setVisibility(View.GONE);
                    recruitLayout.setVisibility(View.GONE);
                }
                // The same validity mapping as in type 7: validDays 1 to 4 picks sdrDayNames[0] to
                // [3], and any other positive value hides the time. This check reads spreadDynamic
                // without the null guard used above.
                if (timeText != null && adapterBean.spreadDynamic.validDays > 0 && sdrDayNames != null) {
                    switch (adapterBean.spreadDynamic.validDays) {
                        case 1:
                            timeText.setText(sdrDayNames[0]);
                            break;
                        case 2:
                            timeText.setText(sdrDayNames[1]);
                            break;
                        case 3:
                            timeText.setText(sdrDayNames[2]);
                            break;
                        case 4:
                            timeText.setText(sdrDayNames[3]);
                            break;
                        default:
                            timeText.setVisibility(View.GONE);
                            break;
                    }
                }

                if (cityIndustryText != null) {
                    cityIndustryText.setText(adapterBean.spreadDynamic.cityIndustryText);
                    cityIndustryText.setVisibility(StringUtils.isEmpty(adapterBean.spreadDynamic.cityIndustryText) ? View.GONE : View.VISIBLE);
                }
                break;
            // Spread product row. Same price and minimum rules as type 10, except that a non-free
            // price gets a yuan sign before the number. The thumbnail layout follows type 10
            // except for two or three images, as noted below.
            case 30:

            	if(spreadLayout!=null){
                	spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
                }
                //分享产品
                spreadItemLayout.setBackgroundResource(R.color.grey);
                spreadItemLayout.findViewById(R.id.spreadDynamic_Buttom).setVisibility(View.GONE);
                spreadItemLayout.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                userPhotoLoader.showAvatarDefault(spreadUserIcon, adapterBean.spreadDynamic.uid, adapterBean.spreadDynamic.avatar);
                spreadInfoText.setText(adapterBean.spreadDynamic.spannedText);
                productPriceText.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(adapterBean.spreadDynamic.productPrice)) {
                	productPriceText.setVisibility(View.GONE);
                } else if (adapterBean.spreadDynamic.productPrice.equals("0.00")) {
                	productPriceText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_danjia)+TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_mianyi));
                } else {
                	productPriceText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_danjia)+"￥"+adapterBean.spreadDynamic.productPrice);
                }
                supportMinText.setVisibility(View.VISIBLE);
                // Here only an exactly empty minimum string hides the view; equals is called on
                // supportMin directly, so this branch expects it to be non-null.
                if (adapterBean.spreadDynamic.supportMin.equals("")) {
                	supportMinText.setVisibility(View.GONE);
                } else if (adapterBean.spreadDynamic.supportMin.equals("0")) {
                	supportMinText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_supportmin) + TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_mianyi));
                } else {
                	supportMinText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_supportmin)+adapterBean.spreadDynamic.supportMin);
                }
                supportUnitText.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(adapterBean.spreadDynamic.supportUnit)||adapterBean.spreadDynamic.productPrice.equals("0.00")) {
                	supportUnitText.setVisibility(View.GONE);
                } else {
                	supportUnitText.setText("/"+adapterBean.spreadDynamic.supportUnit);
                }

                // 重置尺寸并清除回调tag
                for (int i = 0; i < productIcons.length; i++) {
                    productIcons[i].setVisibility(View.GONE);
                    productIcons[i].setTag(R.id.tag_callback, null);
                    RelativeLayout.LayoutParams productIconLayoutParams = (RelativeLayout.LayoutParams) productIcons[i].getLayoutParams();
                    productIconLayoutParams.width = productIconLayoutParams.height = thumbSize;
                    productIcons[i].setLayoutParams(productIconLayoutParams);
                }

                if (adapterBean.spreadDynamic.productUrls.size() <= 3) {
                	if (adapterBean.spreadDynamic.productUrls.size() == 1) {
                		productIcons[0].setVisibility(View.VISIBLE);
                		productIcons[0].setTag(R.id.tag_callback, new BitmapCallback() {
            				@Override
            				public void call(Bitmap bitmap, ImageRequest request) {
            					if (request != null && request.imageView != null) {
            						if (bitmap != null && !bitmap.isRecycled()) {
            							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) request.imageView.getLayoutParams();
            							if (bitmap.getWidth() > bitmap.getHeight()) {
            								layoutParams.width = DisplayUtil.dip2px(145, mContext.getResources().getDisplayMetrics().density);
            								layoutParams.height = DisplayUtil.dip2px(98, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							} else if (bitmap.getHeight() > bitmap.getWidth()) {
            								layoutParams.width = DisplayUtil.dip2px(113, mContext.getResources().getDisplayMetrics().density);
            								layoutParams.height = DisplayUtil.dip2px(140, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							} else {
            								layoutParams.width = layoutParams.height = DisplayUtil.dip2px(113, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							}
            						}
            					}
            				}
            			});
                		int width = DisplayUtil.dip2px(145, mContext.getResources().getDisplayMetrics().density);
                		productImageLoader.showImage(productIcons[0], R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(0)), width, width);
                	} else {
                		// For two or three images, the third image goes to slot 3 rather than slot
                		// 2, matching the four-image grid. For example, three URLs fill slots 0, 1
                		// and 3.
                		for (int i = 0; i < adapterBean.spreadDynamic.productUrls.size(); i++) {
        					if (i==2) {
        						productIcons[3].setVisibility(View.VISIBLE);
        						productImageLoader.showImage(productIcons[3], R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(i)), thumbSize, thumbSize);
							} else {
								productIcons[i].setVisibility(View.VISIBLE);
		                		productImageLoader.showImage(productIcons[i], R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(i)), thumbSize, thumbSize);
							}
						}
                	}
                } else {
                	productIcons[0].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[0], R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(0)), thumbSize, thumbSize);
				    productIcons[1].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[1], R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(1)), thumbSize, thumbSize);
				    productIcons[3].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[3], R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(2)), thumbSize, thumbSize);
				    productIcons[4].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[4], R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(3)), thumbSize, thumbSize);
                }
                break;
            // Spread daily-update row: the original text, spanned info text, and at most one
            // picture.
            case 31:

            	if (spreadLayout!=null) {
                	spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
                }

                //扩散话题
                spreadItemLayout.setBackgroundResource(R.color.grey);
                spreadItemLayout.findViewById(R.id.spreadDynamic_Buttom).setVisibility(View.GONE);
                spreadItemLayout.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                userPhotoLoader.showAvatarDefault(spreadUserIcon, adapterBean.spreadDynamic.uid, adapterBean.spreadDynamic.avatar);
                messageText.setText(adapterBean.spreadDynamic.dailyInfo);
                spreadInfoText.setText(adapterBean.spreadDynamic.spannedText);
                dynamicImage.setTag(R.id.tag_uri, null);
                dynamicImage.setOnClickListener(null);
                if (adapterBean.spreadDynamic.imageUrls.isEmpty()) {
                	dynamicImage.setVisibility(View.GONE);
                } else {
                	if (StringUtils.isEmpty(adapterBean.spreadDynamic.firstImageUrl)) {
                		dynamicImage.setVisibility(View.GONE);
                	} else {
                		dynamicImage.setVisibility(View.VISIBLE);
                    	// The middle-size URL is displayed at largeImageSize, while the full
                    	// firstImageUrl is stored as the tap uri, so a tap opens the full image
                    	// rather than the scaled copy.
                    	mImageLoader.displayImage(dynamicImage, R.color.transparent, adapterBean.spreadDynamic.firstMiddleImageUrl, largeImageSize, largeImageSize, false);
                        dynamicImage.setTag(R.id.tag_uri, adapterBean.spreadDynamic.firstImageUrl);
                        dynamicImage.setOnClickListener(((AbstractBaseActivity) mContext).getActivityHelper().imageListener);
                	}
                }
                break;
            // Shared product row. Unlike types 29 to 31, it leaves the spread area as the header
            // set it, and its data comes from shareProduct.
            case 32:
                spreadItemLayout.setBackgroundResource(R.color.grey);
                spreadItemLayout.findViewById(R.id.spreadDynamic_Buttom).setVisibility(View.GONE);
                spreadItemLayout.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                userPhotoLoader.showAvatarDefault(spreadUserIcon, adapterBean.shareProduct.uid, adapterBean.shareProduct.avatar);
                spreadInfoText.setText(adapterBean.shareProduct.text);

                productPriceText.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(adapterBean.shareProduct.price)) {
                	productPriceText.setVisibility(View.GONE);
                } else if (adapterBean.shareProduct.price.equals("0.00")) {
                	productPriceText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_danjia) + TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_mianyi));
                } else {
                	productPriceText.setText((TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_danjia))+"￥"+adapterBean.shareProduct.price);
                }

                supportMinText.setVisibility(View.VISIBLE);
                if (adapterBean.shareProduct.supportMin.equals("")) {
                	supportMinText.setVisibility(View.GONE);
                } else if (adapterBean.shareProduct.supportMin.equals("0")) {
                	supportMinText.setText(TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_supportmin) + TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_price_mianyi));
                } else {
                	supportMinText.setText((TimelineAdapter.this.mContext.getResources().getString(R.string.text_product_supportmin)) + adapterBean.shareProduct.supportMin);
                }
                // The VIP badge here lives in shareVipIcon, which getView sets only for type 32,
                // so the header's spreadVipIcon logic does not cover this type.
                if (shareVipIcon!=null) {
                    shareVipIcon.setVisibility(adapterBean.shareProduct.vAuth == 1 ? View.VISIBLE : View.GONE);
				}
                supportUnitText.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(adapterBean.shareProduct.supportUnit)||adapterBean.shareProduct.price.equals("0.00")) {
                	supportUnitText.setVisibility(View.GONE);
                } else {
                	supportUnitText.setText("/"+adapterBean.shareProduct.supportUnit);
                }

                // 重置尺寸并清除回调tag
                for (int i = 0; i < productIcons.length; i++) {
                    productIcons[i].setVisibility(View.GONE);
                    productIcons[i].setTag(R.id.tag_callback, null);
                    RelativeLayout.LayoutParams productIconLayoutParams = (RelativeLayout.LayoutParams) productIcons[i].getLayoutParams();
                    productIconLayoutParams.width = productIconLayoutParams.height = thumbSize;
                    productIcons[i].setLayoutParams(productIconLayoutParams);
                }

                if (adapterBean.shareProduct.imageUrls.size() <= 3) {
                	if (adapterBean.shareProduct.imageUrls.size() == 1) {
                		productIcons[0].setVisibility(View.VISIBLE);
                		productIcons[0].setTag(R.id.tag_callback, new BitmapCallback() {
            				@Override
            				public void call(Bitmap bitmap, ImageRequest request) {
            					if (request != null && request.imageView != null) {
            						if (bitmap != null && !bitmap.isRecycled()) {
            							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) request.imageView.getLayoutParams();
            							if (bitmap.getWidth() > bitmap.getHeight()) {
            								layoutParams.width = DisplayUtil.dip2px(145, mContext.getResources().getDisplayMetrics().density);
            								layoutParams.height = DisplayUtil.dip2px(98, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							} else if (bitmap.getHeight() > bitmap.getWidth()) {
            								layoutParams.width = DisplayUtil.dip2px(113, mContext.getResources().getDisplayMetrics().density);
            								layoutParams.height = DisplayUtil.dip2px(140, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							} else {
            								layoutParams.width = layoutParams.height = DisplayUtil.dip2px(113, mContext.getResources().getDisplayMetrics().density);
            								request.imageView.setLayoutParams(layoutParams);
            							}
            						}
            					}
            				}
            			});
                		int width = DisplayUtil.dip2px(145, mContext.getResources().getDisplayMetrics().density);
                		// The product loader is keyed by articleId for shared products, while the
                		// other product branches use productId.
                		productImageLoader.showImage(productIcons[0], R.drawable.product_icon, adapterBean.shareProduct.articleId, PictureLoader.toMiddleUrl(adapterBean.shareProduct.imageUrls.get(0)), width, width);
                	} else {

                		for (int i = 0; i < adapterBean.shareProduct.imageUrls.size(); i++) {
        					if (i==2) {
        						productIcons[3].setVisibility(View.VISIBLE);
        						productImageLoader.showImage(productIcons[3], R.drawable.product_icon, adapterBean.shareProduct.articleId, PictureLoader.toMiddleUrl(adapterBean.shareProduct.imageUrls.get(i)), thumbSize, thumbSize);
							} else {
								productIcons[i].setVisibility(View.VISIBLE);
		                		productImageLoader.showImage(productIcons[i], R.drawable.product_icon, adapterBean.shareProduct.articleId, PictureLoader.toMiddleUrl(adapterBean.shareProduct.imageUrls.get(i)), thumbSize, thumbSize);
							}
						}
                	}
                } else {
                	productIcons[0].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[0], R.drawable.product_icon, adapterBean.shareProduct.articleId, PictureLoader.toMiddleUrl(adapterBean.shareProduct.imageUrls.get(0)), thumbSize, thumbSize);
				    productIcons[1].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[1], R.drawable.product_icon, adapterBean.shareProduct.articleId, PictureLoader.toMiddleUrl(adapterBean.shareProduct.imageUrls.get(1)), thumbSize, thumbSize);
				    productIcons[3].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[3], R.drawable.product_icon, adapterBean.shareProduct.articleId, PictureLoader.toMiddleUrl(adapterBean.shareProduct.imageUrls.get(2)), thumbSize, thumbSize);
				    productIcons[4].setVisibility(View.VISIBLE);
				    productImageLoader.showImage(productIcons[4], R.drawable.product_icon, adapterBean.shareProduct.articleId, PictureLoader.toMiddleUrl(adapterBean.shareProduct.imageUrls.get(3)), thumbSize, thumbSize);
                }
                break;
            // Recommended purchase row. mPurchaseType 0 selects the company label and background,
            // and any other value the personal one. The price and region go through format
            // strings, and the time view is replaced by the orange ad label.
            case 34:
            	if (adapterBean.mPurchaseAdapterBean!=null) {
            		labelText.setText(adapterBean.mPurchaseAdapterBean.mPurchaseType==0?R.string.text_purchase_company_purchase:R.string.text_purchase_person_purchase);
            		labelText.setBackgroundResource(adapterBean.mPurchaseAdapterBean.mPurchaseType==0?R.drawable.shape_text_purchase:R.drawable.shape_text_purchase_personal);
            		nameText.setText(adapterBean.mPurchaseAdapterBean.mProductName);
            		priceText.setText(mContext.getString(R.string.text_my_purchase_all_price,adapterBean.mPurchaseAdapterBean.getTotalPriceShowInfo()));
            		regionText.setText(mContext.getString(R.string.text_my_purchase_region, adapterBean.mPurchaseAdapterBean.mCity));
            		timeText.setVisibility(View.VISIBLE);
            		timeText.setText(R.string.text_ad_spread);
            		timeText.setTextColor(0xFFFFA71F);
            		reasonText.setVisibility(View.GONE);
                    bidIcon.setVisibility(View.GONE);

            		// Review status 1 shows the bid icon and a reason line built from the bid sum
            		// for the current user. Every other status keeps both hidden, as reset just
            		// above.
            		switch (adapterBean.mPurchaseAdapterBean.mReviewStatus) {

					case 1:
						reasonText.setVisibility(View.VISIBLE);
                        bidIcon.setVisibility(View.VISIBLE);
	            		reasonText.setText(adapterBean.mPurchaseAdapterBean.getBidSumForUser(getUserInfo())+mContext.getString(R.string.text_my_purchasing_item_info1));
						break;

					default:
						break;
					}
				}
            	break;

            default:
                break;
            }
        }
    }

    /**
     * Holder for the newer card layouts. It adds a common header (avatar, badges, name, company
     * and job, time, type label), a shared-post block, an inner preview block, and a praise,
     * spread and comment section. Its bindItem binds these itself for the types it knows and
     * passes other types to the base bindItem.
     */
    public class ExtendedTimelineViewHolder extends TimelineViewHolder {
        View cellRootView, cutLine;
        public View headLayout;
        ImageView headUserIcon, birthIcon, headVipIcon, memberIcon, contentImage;
        TextView usernameText, companyJobText, timelineTimeText, contentText;

        View usernameSplitLine;
        ImageView sharedUserIcon,sharedVipIcon,sharedMemberIcon,sharedImage;
        TextView sharedUsernameText,sharedCompanyJobText,sharedContentText;

        View borderContentLayout,innerContentLayout;
        ImageView innerIcon;
        TextView innerTitleText,innerTitleText2,innerTitleText3,innerTitleText4,timelineTypeText;

        TextView praiseNamesText,spreadNamesText;

        View pscLayout,praiseNamesCell,spreadNamesCell,commentsCell;
        ViewGroup commentsLayout;
        Drawable spreadIconDrawable;
        /**
         * The spread icon's original drawable is saved the first time delete mode replaces it.
         * spreadIconReplaced tells later binds whether a restore is needed.
         */
        boolean spreadIconReplaced;

        /**
         * Runs in three steps: a shared header and reset for special view types; the praise,
         * spread and comment section; and then a switch on mViewType. Types without a case fall
         * back to the base holder's bindItem, which then overwrites what that base version
         * handles.
         */
        @Override
        public void bindItem(int position) {
        	itemPosition = position;
        	TimelineAdapterBean adapterBean = getTimelineBean(position);
        	boolean enableImageLoad = mState == OnScrollListener.SCROLL_STATE_IDLE;
            mImageLoader.setEnableImageLoad(enableImageLoad);
            userPhotoLoader.setEnableImageLoad(enableImageLoad);
            productImageLoader.setEnableImageLoad(enableImageLoad);
            TimelineBaseBean timelineBase = adapterBean.getDynamicInfo();
            // Only entries that isSpecialViewType accepts, and that have dynamic info, get the
            // card header and the resets below. Other types keep whatever their own branch sets.
            boolean usingExtendedTimelineViewHolder = TimelineAdapterBean.isSpecialViewType(adapterBean);
            if(usingExtendedTimelineViewHolder&&timelineBase!=null){
            	userPhotoLoader.showAvatarDefault(headUserIcon, timelineBase.uid, timelineBase.avatar);
            	headUserIcon.setTag(R.id.tag_user_uid, timelineBase.uid);
            	headUserIcon.setOnClickListener(userIconClickListener);
            	birthIcon.setVisibility(timelineBase.isBirthday?View.VISIBLE:View.GONE);
            	// INVISIBLE keeps the VIP badge's space in the header row. The birthday and member
            	// icons use GONE instead, so they do not reserve space.
            	headVipIcon.setVisibility(timelineBase.vAuth==1?View.VISIBLE:View.INVISIBLE);
            	memberIcon.setVisibility(timelineBase.member>0?View.VISIBLE:View.GONE);
            	usernameText.setText(timelineBase.userName);
            	usernameText.setTextColor(ProfileColors.getMemberColorOrDefault(timelineBase.member, ProfileColors.DEFAULT_COLOR));
            	if(usernameSplitLine!=null){
                    usernameSplitLine.setVisibility(StringUtils.isEmpty(timelineBase.company, timelineBase.job)?View.GONE:View.VISIBLE);
                }
            	// Company and job are joined with a single space through String.valueOf and
            	// append.
            	companyJobText.setText(new StringBuilder(String.valueOf(timelineBase.company)).append(" ").append(timelineBase.job).toString());
            	timelineTimeText.setText(timelineBase.timeDescription);
            	timelineTypeText.setVisibility(View.VISIBLE);
            	// nType 0 shows the friends label, 1 shows the industry-people label, and any
            	// other value hides the type label.
            	switch (timelineBase.nType) {
            	case 0:
            		timelineTypeText.setText(R.string.text_tab_view_2_text_friends);
            		break;
            	case 1:
            		timelineTypeText.setText(R.string.text_tab_view_2_text_industry_people);
            		break;
            	default:
            		timelineTypeText.setVisibility(View.GONE);
            		break;
            	}
            	
            	// These resets come before the switch, so each type starts from two content lines
            	// and no content or shared image. Types that need more lines or a picture override
            	// them below.
            	if (contentText!=null) {
            		contentText.setMaxLines(2);
            	}
            	
            	if (contentImage!=null) {
            		contentImage.setVisibility(View.GONE);
            	}
            	
            	if (sharedImage!=null) {
            		sharedImage.setVisibility(View.GONE);
            	}

            	// Praise and comment are always shown on these cards, and spread only when the
            	// entry has a news id. Each area gets the bean and its shared listener again,
            	// because the layout may have been recycled from another type.
            	praiseLayout.setVisibility(View.VISIBLE);
            	spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
            	commentLayout.setVisibility(View.VISIBLE);

            	praiseLayout.setTag(R.id.tag_bean, adapterBean);
				praiseLayout.setOnClickListener(praiseClickListener);

				spreadLayout.setTag(R.id.tag_bean, adapterBean);
				spreadLayout.setOnClickListener(spreadClickListener);

				commentLayout.setTag(R.id.tag_bean, adapterBean);
				commentLayout.setOnClickListener(commentClickListener);

            	praiseCountText.setText(String.valueOf(timelineBase.praiseCount));
            	spreadCountText.setText(String.valueOf(timelineBase.spreadCount));
            	commentCountText.setText(String.valueOf(timelineBase.commentCount));

            	// A count of zero or below shows the action's label instead of a number, so an
            	// empty count reads as a label rather than "0".
            	if (timelineBase.praiseCount<=0) {
					praiseCountText.setText(R.string.text_praise);
				}
            	if (timelineBase.spreadCount<=0) {
					spreadCountText.setText(R.string.text_spread);
				}
            	if (timelineBase.commentCount<=0) {
					commentCountText.setText(R.string.text_comment);
				}

            	// The three sections and the inner preview are hidden here and shown again only by
            	// the types that use them. The inner and border layouts get the bean as a tag for
            	// the shared item listener.
            	if (supplyLayout!=null) {
					supplyLayout.setVisibility(View.GONE);
				}
            	if (demandLayout!=null) {
            		demandLayout.setVisibility(View.GONE);
            	}
            	if (recruitLayout!=null) {
            		recruitLayout.setVisibility(View.GONE);
            	}

            	if (innerContentLayout!=null) {
					innerContentLayout.setTag(R.id.tag_bean, adapterBean);
					innerContentLayout.setVisibility(View.GONE);
				}

            	if (borderContentLayout!=null) {
            		borderContentLayout.setTag(R.id.tag_bean, adapterBean);
				}

            	if (innerIcon!=null) {
					innerIcon.setVisibility(View.GONE);
				}
            	if (contentImage!=null) {
            		contentImage.setVisibility(View.GONE);
                }
            }

            // This section runs for special types, or for any layout that contains the section,
            // provided the entry has dynamic info. Each of the three cells is shown only when it
            // has data, and the whole section is hidden when none are shown.
            if((usingExtendedTimelineViewHolder||pscLayout!=null)&&timelineBase!=null){
            	//设置“点赞”人信息
            	if (adapterBean.getDynamicInfo().praisePersons!=null&&!adapterBean.getDynamicInfo().praisePersons.isEmpty()) {
            		// formatNames writes the names into the text view. The old arrow layout lets
            		// the names wrap freely, while the newer layout limits them to one line.
            		adapterBean.getDynamicInfo().praisePersons.formatNames(praiseNamesText, useOldArrowLayout);
            		praiseNamesCell.setVisibility(View.VISIBLE);
            		praiseNamesText.setMaxLines(useOldArrowLayout?Integer.MAX_VALUE:1);
				}else{
					praiseNamesCell.setVisibility(View.GONE);
				}

            	//设置“扩散”人信息
            	if (adapterBean.getDynamicInfo().spreadPersons!=null&&!adapterBean.getDynamicInfo().spreadPersons.isEmpty()) {
            		adapterBean.getDynamicInfo().spreadPersons.formatNames(spreadNamesText, useOldArrowLayout);
            		spreadNamesCell.setVisibility(View.VISIBLE);
            		spreadNamesText.setMaxLines(useOldArrowLayout?Integer.MAX_VALUE:1);
				}else{
					spreadNamesCell.setVisibility(View.GONE);
				}

            	//设置评论
            	if (!adapterBean.getDynamicInfo().comments.isEmpty()) {
                    // Existing child TextViews are reused by index, and new ones are inflated only
                    // when the entry has more rows than the layout already holds. Leftover
                    // children are hidden afterwards rather than removed, so later binds can reuse
                    // them.
                    int reuseCount = commentsLayout.getChildCount();

                    int index;
                    boolean isLastItemInflated = false;
            		CommentObject commentObject;
            		Iterator<CommentObject> it = adapterBean.getDynamicInfo().comments.iterator();
            		// index starts at -1 and is raised before each use, so after the loop it holds
            		// the index of the last row written, or -1 if no row was written.
            		for (index = -1; it.hasNext();) {
            			commentObject = it.next();
            			index++;
            			TextView textView;
            			if (index < reuseCount) {
        					textView = (TextView) commentsLayout.getChildAt(index);
        				} else {
        					textView = (TextView) mInflater.inflate(R.layout.textview_for_item_timeline_v2_type_global, null);
        					commentsLayout.addView(textView);
        				}
            			textView.setVisibility(View.VISIBLE);

            			commentObject.bindToTextView(textView);
            			textView.setTag(R.id.tag_data, commentObject);
            			// tag_show false marks a normal comment row. tag_data carries the comment
            			// for the shared comment listener, and tag_bean carries the entry.
            			textView.setTag(R.id.tag_show, false);
            			textView.setTag(R.id.tag_bean, adapterBean);
                        textView.setOnClickListener(commentClickListener);
                        //非旧样式时，第五条起改为显示“查看全部评论”
                        if (index >= 4 && !useOldArrowLayout) {
                            textView.setText("查看全部" + adapterBean.getDynamicInfo().commentCount + "条评论");
                            textView.setTextColor(UserNameSpan.LINK_COLOR);
                            textView.setTag(R.id.tag_data, null);
                            textView.setTag(R.id.tag_show, true);
                            textView.setTag(R.id.tag_bean, adapterBean);
                            textView.setOnClickListener(commentClickListener);
                            isLastItemInflated = true;
                            break;
                        }
    				}

            		// If the loop ran out of comments without placing the link, a link row is
            		// still added when the server count is larger than the rows written. Example:
            		// three loaded comments and a commentCount of 10 give rows 0 to 2 as comments
            		// and row 3 as the link. In the old layout this never happens, and every
            		// loaded comment is listed.
            		if (!isLastItemInflated && adapterBean.getDynamicInfo().commentCount > index + 1 && !useOldArrowLayout) {
            			TextView textView;
            			index++;
            			if (index < reuseCount) {
        					textView = (TextView) commentsLayout.getChildAt(index);
        				} else {
        					textView = (TextView) mInflater.inflate(R.layout.textview_for_item_timeline_v2_type_global, null);
        					commentsLayout.addView(textView);
        				}
            			textView.setVisibility(View.VISIBLE);
            			textView.setText("查看全部"+adapterBean.getDynamicInfo().commentCount+"条评论");
        				textView.setTextColor(UserNameSpan.LINK_COLOR);
        				textView.setTag(R.id.tag_data, null);
        				textView.setTag(R.id.tag_show, true);
        				textView.setTag(R.id.tag_bean, adapterBean);
        				textView.setOnClickListener(commentClickListener);
            		}

            		// Every reused child past the last row written is hidden, so a row that once
            		// showed more comments does not keep showing them.
            		for (index++; index < reuseCount; index++) {
                        commentsLayout.getChildAt(index).setVisibility(View.GONE);
                    }

					commentsCell.setVisibility(View.VISIBLE);
				}else{
					commentsCell.setVisibility(View.GONE);
				}

            	//点赞、扩散、评论三行都不显示时，整块隐藏
            	if (praiseNamesCell.getVisibility()==View.VISIBLE||spreadNamesCell.getVisibility()==View.VISIBLE||commentsCell.getVisibility()==View.VISIBLE) {
            		pscLayout.setVisibility(View.VISIBLE);
				}else{
					pscLayout.setVisibility(View.GONE);
				}
            }

            switch(adapterBean.mViewType){
            // Supply-and-demand card. Unlike the base holder, the section icons use INVISIBLE
            // rather than GONE when their markCode bit is clear, so section text stays aligned.
            case 7:
                contentText.setVisibility(View.GONE);
                if (adapterBean.updateSupplyDemandInfo != null) {
                    if (StringUtils.isNotEmpty(adapterBean.updateSupplyDemandInfo.supplyContent)) {
                        supplyLayout.setVisibility(View.VISIBLE);
                        supplyText.setText(adapterBean.updateSupplyDemandInfo.supplyContent);
                        youSupplyIcon.setVisibility(((adapterBean.updateSupplyDemandInfo.markCode >> 0) % 2 == 1) ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        supplyLayout.setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotEmpty(adapterBean.updateSupplyDemandInfo.demandContent)) {
                        demandLayout.setVisibility(View.VISIBLE);
                        demandText.setText(adapterBean.updateSupplyDemandInfo.demandContent);
                        youDemandIcon.setVisibility(((adapterBean.updateSupplyDemandInfo.markCode >> 1) % 2 == 1) ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        demandLayout.setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotEmpty(adapterBean.updateSupplyDemandInfo.recruitContent)) {
                        recruitLayout.setVisibility(View.VISIBLE);
                        recruitText.setText(adapterBean.updateSupplyDemandInfo.recruitContent);
                        youRecruitIcon.setVisibility(((adapterBean.updateSupplyDemandInfo.markCode >> 2) % 2 == 1) ? View.VISIBLE : View.INVISIBLE);
                        // recruitType 0 sets the recruitment label and 1 sets the apply-for label.
                        // Any other value leaves the label as the layout or an earlier bind left
                        // it.
                        if (adapterBean.updateSupplyDemandInfo.recruitType == 0) {
                            recruitLabel.setText(R.string.text_recruitment);
                        } else if (adapterBean.updateSupplyDemandInfo.recruitType == 1) {
                            recruitLabel.setText(R.string.text_apply_for);
                        }
                    } else {
                        recruitLayout.setVisibility(View.GONE);
                    }
                } else {
                    supplyLayout.setVisibility(View.GONE);
                    demandLayout.setVisibility(View.GONE);
                    recruitLayout.setVisibility(View.GONE);
                }
                break;
            // Daily update card. The text may wrap without limit, and the single picture is
            // requested with sizes -1 and -1 over the cpp_bg placeholder and opens the full URL on
            // tap.
            case 8:
                if (adapterBean.updateDailyDynamicInfo != null) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(adapterBean.updateDailyDynamicInfo.eventInfo);
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    if (adapterBean.updateDailyDynamicInfo.imageUrls.isEmpty()) {
                        contentImage.setVisibility(View.GONE);
                    } else if (StringUtils.isEmpty(adapterBean.updateDailyDynamicInfo.imageUrl)) {
                        contentImage.setVisibility(View.GONE);
                    } else {
                        contentImage.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(contentImage, R.drawable.cpp_bg, adapterBean.updateDailyDynamicInfo.imageUrl, -1, -1, false);
                        contentImage.setTag(R.id.tag_uri, adapterBean.updateDailyDynamicInfo.imageUrl);
                        contentImage.setOnClickListener(((AbstractBaseActivity) mContext).getActivityHelper().imageListener);
                    }
                    // Delete mode turns the spread area into a delete button, showing the icon
                    // with an empty, invisible count. The original drawable is saved only on the
                    // first swap, so repeated binds do not save the delete icon as the original.
                    if (deleteMode) {
                        spreadIcon.setVisibility(View.VISIBLE);
                        if (!spreadIconReplaced) {
                            spreadIconDrawable = spreadIcon.getDrawable();
                            spreadIconReplaced = true;
                        }
                        spreadIcon.setImageResource(R.drawable.icon_timeline_delete);
                        spreadCountText.setText("");
                        spreadCountText.setVisibility(View.INVISIBLE);
                        spreadLayout.setVisibility(View.VISIBLE);
                        spreadLayout.setTag(R.id.tag_bean, adapterBean);
                        spreadLayout.setOnClickListener(deleteClickListener);
                    } else if (spreadIconReplaced) {
                        spreadIcon.setImageDrawable(spreadIconDrawable);
                        spreadCountText.setVisibility(View.VISIBLE);
                        spreadIconReplaced = false;
                    }
                }
                break;
            // Case 10 sets the inner layout's click listener and then, with no break, continues
            // into case 35. Both product types share the binding below, but only type 10 gets this
            // listener.
            case 10:
                innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
            case 35:
                if (adapterBean.releaseProductDynamic != null) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText("更新了商品信息，快来看看");

                    innerContentLayout.setVisibility(View.VISIBLE);

                    // Only the first product image is shown, as a thumbSize square. With no
                    // images, the icon keeps the GONE set in the header reset.
                    if (!adapterBean.releaseProductDynamic.imageUrls.isEmpty()) {//显示图片
                        innerIcon.setVisibility(View.VISIBLE);
                        productImageLoader.showImage(innerIcon, R.drawable.product_icon, adapterBean.releaseProductDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.releaseProductDynamic.imageUrls.get(0)), thumbSize, thumbSize);
                    }

                    innerTitleText.setVisibility(View.VISIBLE);
                    innerTitleText.setMinLines(2);
                    innerTitleText.setMaxLines(2);
                    innerTitleText.setText(adapterBean.releaseProductDynamic.productName);

                    innerTitleText2.setVisibility(View.GONE);

                    //显示价格信息
                    innerTitleText3.setVisibility(View.VISIBLE);
                    // An empty price or "0.00" shows the free label. Otherwise, the price is
                    // joined to the unit with a yuan-per marker, or shown alone when there is no
                    // unit. For example, price "20" and unit "kg" give "20元/kg".
                    if (StringUtils.isEmpty(adapterBean.releaseProductDynamic.price)||"0.00".equals(adapterBean.releaseProductDynamic.price)) {
                        innerTitleText3.setText(R.string.text_product_price_mianyi);
                    } else {
                        if (StringUtils.isNotEmpty(adapterBean.releaseProductDynamic.supportUnit)) {
                            innerTitleText3.setText(new StringBuilder(adapterBean.releaseProductDynamic.price).append("元/").append(adapterBean.releaseProductDynamic.supportUnit).toString());
                        } else {
                            innerTitleText3.setText(adapterBean.releaseProductDynamic.price);
                        }
                    }

                    if(StringUtils.isEmpty(adapterBean.releaseProductDynamic.productArea)){
                        innerTitleText4.setVisibility(View.GONE);
                    }else{
                        innerTitleText4.setVisibility(View.VISIBLE);
                        innerTitleText4.setText("所在地："+adapterBean.releaseProductDynamic.productArea);
                    }

                    // The ad variant removes all three actions and reuses the type label for the
                    // ad text.
                    if (adapterBean.mViewType==35) {
                        praiseLayout.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                        spreadLayout.setVisibility(View.GONE);
                        timelineTypeText.setVisibility(View.VISIBLE);
                        timelineTypeText.setText(R.string.text_ad_spread);
                    }
                }
                break;
            // Group activity card. The spread area starts hidden and is shown only for gType 1 or
            // 4, and then only when there is a news id. The group name goes in the inner title,
            // and gType chooses the content line.
            case 15:

            	spreadLayout.setVisibility(View.GONE);

            	if (adapterBean.groupDynamic!=null) {
            		if(adapterBean.groupDynamic.gType==1||adapterBean.groupDynamic.gType==4){
            			spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
            		}
            		innerContentLayout.setVisibility(View.VISIBLE);
            		innerIcon.setVisibility(View.GONE);
            		innerTitleText.setVisibility(View.VISIBLE);
            		innerTitleText.setText(adapterBean.groupDynamic.name);//显示文字
            		innerTitleText.setMaxLines(Integer.MAX_VALUE);

            		innerTitleText2.setVisibility(View.GONE);
            		innerTitleText2.setMaxLines(Integer.MAX_VALUE);

            		innerTitleText3.setVisibility(View.GONE);
            		innerTitleText4.setVisibility(View.GONE);

            		// gType 0 to 4 each set a fixed content line, and any other value hides it.
            		// Types 1 and 4 cut the title to one line and add the event time on a second
            		// line when formattedTime is non-empty; type 2 allows two title lines.
            		switch (adapterBean.groupDynamic.gType) {
					case 0:
						contentText.setVisibility(View.VISIBLE);
		                contentText.setText("我更新了群资料");
						break;
					case 1:
						contentText.setVisibility(View.VISIBLE);
		                contentText.setText("我举办了一个活动，大家快来参加");
		                innerTitleText.setMaxLines(1);
		                //如果活动时间不为空,显示时间字段
		        		if (StringUtils.isNotEmpty(adapterBean.groupDynamic.formattedTime)) {
		        			innerTitleText2.setVisibility(View.VISIBLE);
		        			innerTitleText2.setText("活动时间："+adapterBean.groupDynamic.formattedTime);
		        			innerTitleText2.setMaxLines(2);
						}
						break;
					case 2:
						contentText.setVisibility(View.VISIBLE);
		                contentText.setText("我发布了一条群话题");
		                innerTitleText.setMaxLines(2);
						break;
					case 3:
						contentText.setVisibility(View.VISIBLE);
		                contentText.setText("我加入了群组");
						break;
					case 4:
						contentText.setVisibility(View.VISIBLE);
		                contentText.setText("我报名参加了一个活动，朋友们来聚聚");
		                innerTitleText.setMaxLines(1);

				        if (StringUtils.isNotEmpty(adapterBean.groupDynamic.formattedTime)) {
			        	    innerTitleText2.setVisibility(View.VISIBLE);
			        	    innerTitleText2.setText("活动时间："+adapterBean.groupDynamic.formattedTime);
			        	    innerTitleText2.setMaxLines(2);
				        }
						break;
					default:
						contentText.setVisibility(View.GONE);
						break;
					}

            	}
            	// The inner layout's listener is set even when groupDynamic is null, in which case
            	// the inner block stays hidden from the header reset.
            	innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
            	break;
            // Exchanged-cards card with up to ten avatars. The first three slots start INVISIBLE
            // so the first row keeps its width, and slots 4 to 10 start GONE. More than five ids
            // turns slots 6 to 10 to INVISIBLE, so the second row also keeps its width. The loop
            // then shows and loads one slot per id.
            case 20:

            	visitingCard1.setVisibility(View.INVISIBLE);
                visitingCard2.setVisibility(View.INVISIBLE);
                visitingCard3.setVisibility(View.INVISIBLE);
                visitingCard4.setVisibility(View.GONE);
                visitingCard5.setVisibility(View.GONE);
                visitingCard6.setVisibility(View.GONE);
                visitingCard7.setVisibility(View.GONE);
                visitingCard8.setVisibility(View.GONE);
                visitingCard9.setVisibility(View.GONE);
                visitingCard10.setVisibility(View.GONE);
                int size=adapterBean.exBusinessCards.userIds.size();
                usernameText.setText(adapterBean.exBusinessCards.titleText);
                timelineTimeText.setText(timelineBase.timeDescription);
                // Example: seven ids show slots 1 to 7 and leave 8 to 10 invisible. Two ids show
                // slots 1 and 2, leave slot 3 invisible and slots 4 to 10 gone.
                if (size>5) {
                    visitingCard6.setVisibility(View.INVISIBLE);
                    visitingCard7.setVisibility(View.INVISIBLE);
                    visitingCard8.setVisibility(View.INVISIBLE);
                    visitingCard9.setVisibility(View.INVISIBLE);
                    visitingCard10.setVisibility(View.INVISIBLE);
                }

                // Index 0 to 9 maps to slots 1 to 10. Ids past the tenth are skipped by the break.
                for (int i = 0; i < size; i++) {
                	ImageView itemView;
                	if (i==0) {
                		itemView=visitingCard1;
					}else if(i==1){
                		itemView=visitingCard2;
                	}else if(i==2){
                		itemView=visitingCard3;
                	}else if(i==3){
                		itemView=visitingCard4;
                	}else if(i==4){
                		itemView=visitingCard5;
                	}else if(i==5){
                		itemView=visitingCard6;
                	}else if(i==6){
                		itemView=visitingCard7;
                	}else if(i==7){
                		itemView=visitingCard8;
                	}else if(i==8){
                		itemView=visitingCard9;
                	}else if(i==9){
                		itemView=visitingCard10;
                	}else{
                		break;
                	}

                	if (itemView!=null) {
    					itemView.setVisibility(View.VISIBLE);

                    	long cardUserId=adapterBean.exBusinessCards.userIds.get(i);
                    	String avatar=adapterBean.exBusinessCards.avatars.get(i);
                        userPhotoLoader.showAvatarDefault(itemView, cardUserId, avatar);
    				}

                }

            	break;
            // Spread supply-and-demand card. The original poster's header goes into the shared
            // block, and the three sections follow the markCode bits with INVISIBLE icons, as in
            // case 7 of this holder.
            case 29:

                contentText.setVisibility(View.VISIBLE);
                contentText.setText("扩散了一条信息");
                //扩散
                if (adapterBean.spreadDynamic!=null) {
                	innerContentLayout.setVisibility(View.VISIBLE);
                	userPhotoLoader.showAvatarDefault(sharedUserIcon, adapterBean.spreadDynamic.uid, adapterBean.spreadDynamic.avatar);
                	sharedUserIcon.setTag(R.id.tag_user_uid, adapterBean.spreadDynamic.uid);
                	sharedUserIcon.setOnClickListener(userIconClickListener);
                    sharedUserIcon.setVisibility(View.VISIBLE);
                    // Any vAuth other than 0 shows the badge here, while the header shows it only
                    // for exactly 1.
                    sharedVipIcon.setVisibility(adapterBean.spreadDynamic.vAuth==0?View.INVISIBLE:View.VISIBLE);
                    sharedMemberIcon.setVisibility(adapterBean.spreadDynamic.member>0?View.VISIBLE:View.GONE);
                    sharedUsernameText.setText(adapterBean.spreadDynamic.userName);
                    sharedUsernameText.setTextColor(ProfileColors.getMemberColorOrDefault(adapterBean.spreadDynamic.member, ProfileColors.DEFAULT_COLOR));
                    sharedCompanyJobText.setText(new StringBuilder(String.valueOf(adapterBean.spreadDynamic.company)).append(" ").append(adapterBean.spreadDynamic.job).toString());
                    sharedContentText.setVisibility(View.GONE);
                    // This check repeats the outer one, so its else branch does not run here.
                    if (adapterBean.spreadDynamic!=null) {
                    	if(StringUtils.isNotEmpty(adapterBean.spreadDynamic.firstContent)){
                    		supplyLayout.setVisibility(View.VISIBLE);
                    		supplyText.setText(adapterBean.spreadDynamic.firstContent);
                    		youSupplyIcon.setVisibility(((adapterBean.spreadDynamic.markCode>>0) % 2 ==1)?View.VISIBLE:View.INVISIBLE);
                    	}else{
                    		supplyLayout.setVisibility(View.GONE);
                    	}
                    	if(StringUtils.isNotEmpty(adapterBean.spreadDynamic.secondContent)){
                    		demandLayout.setVisibility(View.VISIBLE);
                    		demandText.setText(adapterBean.spreadDynamic.secondContent);
                    		youDemandIcon.setVisibility(((adapterBean.spreadDynamic.markCode>>1) % 2 ==1)?View.VISIBLE:View.INVISIBLE);
                    	}else{
                    		demandLayout.setVisibility(View.GONE);
                    	}
                    	if(StringUtils.isNotEmpty(adapterBean.spreadDynamic.recruitContent)){
                    		recruitLayout.setVisibility(View.VISIBLE);
                    		recruitText.setText(adapterBean.spreadDynamic.recruitContent);
						    youRecruitIcon.setVisibility(((adapterBean.spreadDynamic.markCode>>2) % 2 ==1)?View.VISIBLE:View.INVISIBLE);
                    		if (adapterBean.spreadDynamic.recruitType==0) {
			    				recruitLabel.setText(R.string.text_recruitment);
			    			}else if(adapterBean.spreadDynamic.recruitType==1){
			    				recruitLabel.setText(R.string.text_apply_for);
			    			}
                    	}else{
                    		recruitLayout.setVisibility(View.GONE);
                    	}
                    }else{
                		supplyLayout.setVisibility(View.GONE);
                		demandLayout.setVisibility(View.GONE);
                		recruitLayout.setVisibility(View.GONE);
                	}
                    
                }
                
                innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
                break;
            // Spread product card. The shared header is filled as for type 29, and a fixed line in
            // the shared content says the product was updated.
            case 30:

                contentText.setVisibility(View.VISIBLE);
                contentText.setText("扩散了一条信息");
                if (adapterBean.spreadDynamic!=null) {
                    innerContentLayout.setVisibility(View.VISIBLE);
                    userPhotoLoader.showAvatarDefault(sharedUserIcon, adapterBean.spreadDynamic.uid, adapterBean.spreadDynamic.avatar);
                    sharedUserIcon.setTag(R.id.tag_user_uid, adapterBean.spreadDynamic.uid);
            		sharedUserIcon.setOnClickListener(userIconClickListener);
                    sharedUserIcon.setVisibility(View.VISIBLE);
                    sharedVipIcon.setVisibility(adapterBean.spreadDynamic.vAuth==0?View.INVISIBLE:View.VISIBLE);
                    sharedMemberIcon.setVisibility(adapterBean.spreadDynamic.member>0?View.VISIBLE:View.GONE);

                    sharedUsernameText.setText(adapterBean.spreadDynamic.userName);
                    sharedUsernameText.setTextColor(ProfileColors.getMemberColorOrDefault(adapterBean.spreadDynamic.member, ProfileColors.DEFAULT_COLOR));
                    sharedCompanyJobText.setText(new StringBuilder(String.valueOf(adapterBean.spreadDynamic.company)).append(" ").append(adapterBean.spreadDynamic.job).toString());
                    sharedContentText.setText("更新了商品信息，快来看看");

                    //商品
                    if (!adapterBean.spreadDynamic.productUrls.isEmpty()) {//显示图片
                    	innerIcon.setVisibility(View.VISIBLE);
        				productImageLoader.showImage(innerIcon, R.drawable.product_icon, adapterBean.spreadDynamic.productId, PictureLoader.toMiddleUrl(adapterBean.spreadDynamic.productUrls.get(0)), thumbSize, thumbSize);
                    } else {
                    	innerIcon.setVisibility(View.GONE);
                    }

        			innerTitleText.setVisibility(View.VISIBLE);
        			innerTitleText.setText(adapterBean.spreadDynamic.productName);
        			innerTitleText.setMinLines(2);
        			innerTitleText.setMaxLines(2);
        			
        			innerTitleText2.setVisibility(View.GONE);
        			
        			//显示价格信息
        			innerTitleText3.setVisibility(View.VISIBLE);
        			// The price always gets a yuan sign, and a unit adds the per-unit marker.
        			// Unlike type 10, there is no free-price case here, so "0.00" is printed as a
        			// price.
        			if (StringUtils.isNotEmpty(adapterBean.spreadDynamic.supportUnit)) {
        				innerTitleText3.setText("￥"+adapterBean.spreadDynamic.productPrice+"元/"+adapterBean.spreadDynamic.supportUnit);
    				} else {
    					innerTitleText3.setText("￥"+adapterBean.spreadDynamic.productPrice);
    				}
        			
        			if(StringUtils.isEmpty(adapterBean.spreadDynamic.productArea)){
        				innerTitleText4.setVisibility(View.GONE);
        			}else{
        				innerTitleText4.setVisibility(View.VISIBLE);
        				innerTitleText4.setText("所在地: "+adapterBean.spreadDynamic.productArea);
        			}
                }
                innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
                borderContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
    			break;
                
            // Spread daily-update card. The shared content shows the original text, unlimited in
            // lines, when non-empty, and the shared image shows the first image when both the URL
            // list and firstImageUrl are non-empty.
            case 31:

                contentText.setVisibility(View.VISIBLE);
                contentText.setText("扩散了一条信息");
            	if (adapterBean.spreadDynamic!=null) {
                	innerContentLayout.setVisibility(View.VISIBLE);
                	userPhotoLoader.showAvatarDefault(sharedUserIcon, adapterBean.spreadDynamic.uid, adapterBean.spreadDynamic.avatar);
                	sharedUserIcon.setTag(R.id.tag_user_uid, adapterBean.spreadDynamic.uid);
                	sharedUserIcon.setOnClickListener(userIconClickListener);
                    sharedUserIcon.setVisibility(View.VISIBLE);
                    sharedVipIcon.setVisibility(adapterBean.spreadDynamic.vAuth==0?View.INVISIBLE:View.VISIBLE);
                    sharedMemberIcon.setVisibility(adapterBean.spreadDynamic.member>0?View.VISIBLE:View.GONE);

                    sharedUsernameText.setText(adapterBean.spreadDynamic.userName);
                    sharedUsernameText.setTextColor(ProfileColors.getMemberColorOrDefault(adapterBean.spreadDynamic.member, ProfileColors.DEFAULT_COLOR));
                    sharedCompanyJobText.setText(new StringBuilder(String.valueOf(adapterBean.spreadDynamic.company)).append(" ").append(adapterBean.spreadDynamic.job).toString());
                    if (StringUtils.isNotEmpty(adapterBean.spreadDynamic.dailyInfo)) {
                    	sharedContentText.setVisibility(View.VISIBLE);
    					sharedContentText.setText(adapterBean.spreadDynamic.dailyInfo);
    					sharedContentText.setMaxLines(Integer.MAX_VALUE);
				    } else {
					    sharedContentText.setVisibility(View.GONE);
				    }
                    
                    if (adapterBean.spreadDynamic.imageUrls.isEmpty()) {
                    	sharedImage.setVisibility(View.GONE);
                    } else {
                    	if (StringUtils.isEmpty(adapterBean.spreadDynamic.firstImageUrl)) {
                    		sharedImage.setVisibility(View.GONE);
                    	} else {
                    		sharedImage.setVisibility(View.VISIBLE);
                        	mImageLoader.displayImage(sharedImage, R.drawable.cpp_bg, adapterBean.spreadDynamic.firstImageUrl, -1, -1, false);
                        	sharedImage.setTag(R.id.tag_uri, adapterBean.spreadDynamic.firstImageUrl);
                        	sharedImage.setOnClickListener(((AbstractBaseActivity) mContext).getActivityHelper().imageListener);
                    	}
                    }
                    
                }
                
                innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
                break;
            // Spread article card. There is no user in the shared block; the site name takes the
            // name slot, and the inner block shows the article title on one line and its digest on
            // up to four.
            case 33:

                contentText.setVisibility(View.VISIBLE);
                contentText.setText("扩散了一条信息");

                if (adapterBean.spreadArticle!=null) {
                	sharedUserIcon.setVisibility(View.GONE);

                	sharedVipIcon.setVisibility(View.GONE);
                	sharedMemberIcon.setVisibility(View.GONE);
                	sharedUsernameText.setText(adapterBean.spreadArticle.siteName);
                    sharedCompanyJobText.setVisibility(View.GONE);
                    sharedContentText.setVisibility(View.GONE);
                    //文章转发
                	innerContentLayout.setVisibility(View.VISIBLE);
                	innerIcon.setVisibility(View.GONE);
                	innerTitleText.setVisibility(View.VISIBLE);
                	innerTitleText.setText(adapterBean.spreadArticle.articleName);
                	innerTitleText.setMaxLines(1);
                    innerTitleText2.setVisibility(View.VISIBLE);
                    innerTitleText2.setText(adapterBean.spreadArticle.articleDigest);
                    innerTitleText2.setMaxLines(4);
                    innerTitleText3.setVisibility(View.GONE);
                    innerTitleText4.setVisibility(View.GONE);
                }

                innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
                borderContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
                break;
            // Spread group-activity card. It mirrors case 15 but reads the groupEvent fields from
            // spreadDynamic and writes the event line into the shared content instead of the main
            // content. The spread area is shown only for groupEventType 1 or 4 with a news id.
            case 36:

                contentText.setVisibility(View.VISIBLE);
                contentText.setText("扩散了一条信息");
                if (adapterBean.spreadDynamic!=null) {
                    spreadLayout.setVisibility(View.GONE);
            		if(adapterBean.spreadDynamic.groupEventType==1||adapterBean.spreadDynamic.groupEventType==4){
            			spreadLayout.setVisibility(adapterBean.mNewsId==-1?View.GONE:View.VISIBLE);
            		}
                	userPhotoLoader.showAvatarDefault(sharedUserIcon, adapterBean.spreadDynamic.uid, adapterBean.spreadDynamic.avatar);
                	sharedUserIcon.setTag(R.id.tag_user_uid, adapterBean.spreadDynamic.uid);
                	sharedUserIcon.setOnClickListener(userIconClickListener);
                    sharedUserIcon.setVisibility(View.VISIBLE);
                    sharedVipIcon.setVisibility(adapterBean.spreadDynamic.vAuth==0?View.INVISIBLE:View.VISIBLE);
                    sharedMemberIcon.setVisibility(adapterBean.spreadDynamic.member>0?View.VISIBLE:View.GONE);
                    sharedUsernameText.setText(adapterBean.spreadDynamic.userName);
                    sharedUsernameText.setTextColor(ProfileColors.getMemberColorOrDefault(adapterBean.spreadDynamic.member, ProfileColors.DEFAULT_COLOR));
                    sharedCompanyJobText.setText(new StringBuilder(String.valueOf(adapterBean.spreadDynamic.company)).append(" ").append(adapterBean.spreadDynamic.job).toString());

            		innerContentLayout.setVisibility(View.VISIBLE);
            		innerIcon.setVisibility(View.GONE);
            		innerTitleText.setVisibility(View.VISIBLE);
            		innerTitleText.setText(adapterBean.spreadDynamic.groupEventName);//显示文字
            		innerTitleText.setMaxLines(Integer.MAX_VALUE);
            		
            		innerTitleText2.setVisibility(View.GONE);
            		innerTitleText2.setMaxLines(Integer.MAX_VALUE);
            		
            		innerTitleText3.setVisibility(View.GONE);
            		innerTitleText4.setVisibility(View.GONE);
            		
            		switch (adapterBean.spreadDynamic.groupEventType) {
					case 0:
						sharedContentText.setVisibility(View.VISIBLE);
		                sharedContentText.setText("我更新了群资料");
						break;
					case 1:
						sharedContentText.setVisibility(View.VISIBLE);
		                sharedContentText.setText("我举办了一个活动，大家快来参加");
		                innerTitleText.setMaxLines(1);
		                //如果活动时间不为空,显示时间字段
		        		if (StringUtils.isNotEmpty(adapterBean.spreadDynamic.groupEventDate)) {
		        		   innerTitleText2.setVisibility(View.VISIBLE);
		        		   innerTitleText2.setText("活动时间："+adapterBean.spreadDynamic.groupEventDate);
		        		   innerTitleText2.setMaxLines(2);
		        		}
						break;
					case 2:
						sharedContentText.setVisibility(View.VISIBLE);
		                sharedContentText.setText("我发布了一条群话题");
		                innerTitleText.setMaxLines(2);
						break;
					case 3:
						sharedContentText.setVisibility(View.VISIBLE);
		                sharedContentText.setText("我加入了群组");
						break;
					case 4:
						sharedContentText.setVisibility(View.VISIBLE);
		                sharedContentText.setText("我报名参加了一个活动，朋友们来聚聚");
		                innerTitleText.setMaxLines(1);

				        if (StringUtils.isNotEmpty(adapterBean.spreadDynamic.groupEventDate)) {
			        	    innerTitleText2.setVisibility(View.VISIBLE);
			        	    innerTitleText2.setText("活动时间："+adapterBean.spreadDynamic.groupEventDate);
			        	    innerTitleText2.setMaxLines(2);
				        }
						break;

					default:
						sharedContentText.setVisibility(View.GONE);
						break;
					}

            	}

                innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
                borderContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
            	break;
            // Version notice card. The header is bound here directly, the same way as in the
            // shared header block, and the inner block shows the entry's content with a fixed
            // second line. The tag and listener are set even without dynamic info.
            case 37:
            	if (adapterBean.getDynamicInfo()!=null) {
            		userPhotoLoader.showAvatarDefault(headUserIcon, timelineBase.uid, timelineBase.avatar);
                	headUserIcon.setTag(R.id.tag_user_uid, timelineBase.uid);
                	headUserIcon.setOnClickListener(userIconClickListener);
                	birthIcon.setVisibility(timelineBase.isBirthday?View.VISIBLE:View.GONE);
                	headVipIcon.setVisibility(timelineBase.vAuth==1?View.VISIBLE:View.INVISIBLE);
                	memberIcon.setVisibility(timelineBase.member>0?View.VISIBLE:View.GONE);
                	usernameText.setText(timelineBase.userName);
                	usernameText.setTextColor(ProfileColors.getMemberColorOrDefault(timelineBase.member, ProfileColors.DEFAULT_COLOR));
                	if(usernameSplitLine!=null){
                        usernameSplitLine.setVisibility(StringUtils.isEmpty(timelineBase.company, timelineBase.job)?View.GONE:View.VISIBLE);
                    }
                	companyJobText.setText(new StringBuilder(String.valueOf(timelineBase.company)).append(" ").append(timelineBase.job).toString());
                	timelineTimeText.setText(timelineBase.timeDescription);
                	timelineTypeText.setVisibility(View.VISIBLE);
                	switch (timelineBase.nType) {
					case 0:
						timelineTypeText.setText(R.string.text_tab_view_2_text_friends);
						break;
					case 1:
						timelineTypeText.setText(R.string.text_tab_view_2_text_industry_people);
						break;
					default:
						timelineTypeText.setVisibility(View.GONE);
						break;
					}
                	innerContentLayout.setVisibility(View.VISIBLE);
                	innerTitleText.setVisibility(View.VISIBLE);
                	innerTitleText2.setVisibility(View.VISIBLE);
        		    innerTitleText.setText(adapterBean.getDynamicInfo().content);
        		    innerTitleText2.setText("下载新版本后更新内容");
            	}

            	innerContentLayout.setTag(R.id.tag_bean, adapterBean);
            	innerContentLayout.setOnClickListener(getActivityHelper().timelineItemClickListener);
            	break;
            // Types this holder does not handle fall through to the base holder's binding, which
            // uses the fields that getView and bindHolderViews filled for the older layouts.
            default:
                super.bindItem(position);
                break;
            }

            // The old arrow layout lets content text wrap without limit and hides the cut line,
            // after the switch, so it overrides any limit set by a type.
            if (usingExtendedTimelineViewHolder&&timelineBase!=null&&useOldArrowLayout) {
            	contentText.setMaxLines(Integer.MAX_VALUE);
            	if (cutLine!=null) {
            		cutLine.setVisibility(View.GONE);
            	}
            }
        }
    }

    /**
     * The avatar loader and product loader are created in the constructor, and their caches are
     * cleared in clearImageCache. bindItem turns their loading on and off together with the
     * inherited image loader.
     */
    protected AvatarLoader userPhotoLoader;
    protected PictureLoader productImageLoader;

    /**
     * 是否正在删除
     */
    public boolean deleteMode = false;

    /** 列表的滚动状态，0为停止 */
    public int scrollState;

    /**
     * Loaded from a string array resource. Only entries 0 to 3 are read, for validDays 1 to 4, so
     * the array needs at least four entries.
     */
    private String[] sdrDayNames;
    /**
     * Shared by every row. Each icon carries the uid under tag_user_uid when the listener is
     * attached.
     */
    public View.OnClickListener userIconClickListener;
    public Runnable refreshTask;

    public View.OnClickListener perfectClickListener;
    public View.OnClickListener addContactClickListener;
    public View.OnClickListener messageClickListener;
    /**
     * Read both in getView, to pick the old-arrow variant of a layout at inflate time, and in
     * bindItem, for comment and name line limits. Rows already built keep the layout they were
     * inflated with.
     */
    public boolean useOldArrowLayout = false;

    /**
     * Pixel sizes computed once from density: avatarSize 28 dp for friend avatars, thumbSize 70 dp
     * for product thumbnails, largeImageSize 120 dp for type 31's picture. screenWidth is stored
     * as well.
     */
    private int avatarSize, thumbSize,largeImageSize, screenWidth;
    /**
     * Loads the validity labels, creates the avatar and product loaders, and converts the fixed dp
     * sizes to pixels for this display. It also creates the shared VIP and birthday image getter
     * the first time any adapter is built.
     */
    public TimelineAdapter(final Context context, ListView parent) {
        super(context, parent);
        sdrDayNames = mContext.getResources().getStringArray(R.array.system_sdr_list_daies);

        userPhotoLoader = new AvatarLoader(mContext,30,R.drawable.user_photo);
        productImageLoader = new PictureLoader(mContext, 5, R.drawable.product_icon);

        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        float density = mContext.getResources().getDisplayMetrics().density;
        avatarSize = DisplayUtil.dip2px(28, density);
        thumbSize = DisplayUtil.dip2px(70, density);
        largeImageSize = DisplayUtil.dip2px(120, density);
        // The check keeps a single shared image getter, so its icons are decoded only once for all
        // adapters.
        if (imageGetter == null) {
            imageGetter = new VipBirthdayImageGetter(mContext.getApplicationContext());
        }
    }

    /**
     * Looks up every optional child view by id and stores the ones the layout has. Order matters:
     * some later lookups use other ids for the same field and overwrite earlier results, so the
     * later id wins when a layout has both. Extended holders also get their praise, spread and
     * comment section here if the layout contains it.
     */
    protected final void bindHolderViews(int position,View itemView, TimelineViewHolder viewHolder) {
        viewHolder.rootView = itemView;

        // For type 16, the inflated root is itself the tip ImageView, so no lookup is needed.
        if (getItemViewType(position) == 16) {
            viewHolder.tipImage = (ImageView) itemView;
        }

        if(itemView.findViewById(R.id.user_icon)!=null){
            viewHolder.userIcon = (ImageView) itemView.findViewById(R.id.user_icon);
        }

        View child=itemView.findViewById(R.id.ic_vip);//vip图标
        if(child!=null){
            viewHolder.vipIcon = (ImageView) child;
        }

        child = itemView.findViewById(R.id.text_info);
        if (child != null) {
            viewHolder.infoText = (TextView) child;
        }

        child = itemView.findViewById(R.id.text_info2);
        if (child != null) {
            viewHolder.infoText2 = (TextView) child;
        }

        child = itemView.findViewById(R.id.weibo_bind_layout);
        if (child != null) {
            viewHolder.weiboBindLayout = (ViewGroup) child;
        }
        child = itemView.findViewById(R.id.linkedin_bind_layout);
        if (child != null) {
            viewHolder.linkedinBindLayout = (ViewGroup) child;
        }

        View textChild = itemView.findViewById(R.id.text_label);
        if (textChild != null) {
            viewHolder.labelText = (TextView) textChild;
        }

		//时间
		child = itemView.findViewById(R.id.text_time);
        if (child != null) {
            viewHolder.timeText = (TextView) child;
        }

        // When the layout also has text_time2, it replaces text_time as the time field.
        child = itemView.findViewById(R.id.text_time2);
        if (child != null) {
            viewHolder.timeText = (TextView) child;
        }

        child = itemView.findViewById(R.id.text_comment);
        if (child != null) {
            viewHolder.commentText = (TextView) child;
        }

        child = itemView.findViewById(R.id.text_message);
        if (child != null) {
            viewHolder.messageText = (TextView) child;
        }

        child = itemView.findViewById(R.id.text_city_and_industry);
        if (child != null) {
            viewHolder.cityIndustryText = (TextView) child;
        }

        View friendIconlayout = itemView.findViewById(R.id.user_icon_0);
        if (friendIconlayout != null) {
            // Each friend slot is a small included layout. Its avatar is found by the shared
            // user_icon id inside that slot, not on the row.
            child = friendIconlayout.findViewById(R.id.user_icon);
            if (child != null) {
                viewHolder.friendIcon0 = (ImageView) child;
            }
        }

        friendIconlayout = itemView.findViewById(R.id.user_icon_1);
        if (friendIconlayout != null) {
            child = friendIconlayout.findViewById(R.id.user_icon);
            if (child != null) {
                viewHolder.friendIcon1 = (ImageView) child;
            }
        }

        friendIconlayout = itemView.findViewById(R.id.user_icon_2);
        if (friendIconlayout != null) {
            child = friendIconlayout.findViewById(R.id.user_icon);
            if (child != null) {
                viewHolder.friendIcon2 = (ImageView) child;
            }
        }

        friendIconlayout = itemView.findViewById(R.id.user_icon_3);
        if (friendIconlayout != null) {
            child = friendIconlayout.findViewById(R.id.user_icon);
            if (child != null) {
                viewHolder.friendIcon3 = (ImageView) child;
            }
        }

        friendIconlayout = itemView.findViewById(R.id.user_icon_4);
        if (friendIconlayout != null) {
            child = friendIconlayout.findViewById(R.id.user_icon);
            if (child != null) {
                viewHolder.friendIcon4 = (ImageView) child;
            }
        }
        
        friendIconlayout = itemView.findViewById(R.id.user_icon_5);
        if (friendIconlayout != null) {
        	child = friendIconlayout.findViewById(R.id.user_icon);
        	if (child != null) {
        		viewHolder.friendIcon5 = (ImageView) child;
        	}
        }
        
        friendIconlayout = itemView.findViewById(R.id.user_icon_6);
        if (friendIconlayout != null) {
        	child = friendIconlayout.findViewById(R.id.user_icon);
        	if (child != null) {
        		viewHolder.friendIcon6 = (ImageView) child;
        	}
        }

        textChild = itemView.findViewById(R.id.text_price);
        if (textChild != null) {
            viewHolder.productPriceText = (TextView) textChild;
        }

        textChild = itemView.findViewById(R.id.text_supportmin);
        if (textChild != null) {
            viewHolder.supportMinText = (TextView) textChild;
        }

        textChild = itemView.findViewById(R.id.text_supportunit);
        if (textChild != null) {
            viewHolder.supportUnitText = (TextView) textChild;
        }

        // The five product slot ids fill productIcons in order. Branches that reset all five slots
        // need every id to be present.
        child = itemView.findViewById(R.id.product_icon_1);
        if (child != null) {
            viewHolder.productIcons[0] = (ImageView) child;
        }

        child = itemView.findViewById(R.id.product_icon_2);
        if (child != null) {
            viewHolder.productIcons[1] = (ImageView) child;
        }

        child = itemView.findViewById(R.id.product_icon_3);
        if (child != null) {
            viewHolder.productIcons[2] = (ImageView) child;
        }

        child = itemView.findViewById(R.id.product_icon_4);
        if (child != null) {
            viewHolder.productIcons[3] = (ImageView) child;
        }

        child = itemView.findViewById(R.id.product_icon_5);
        if (child != null) {
            viewHolder.productIcons[4] = (ImageView) child;
        }

        child = itemView.findViewById(R.id.supply_layout);
        if (child != null) {
            viewHolder.supplyLayout = child;
        }
        child = itemView.findViewById(R.id.demand_layout);
        if (child != null) {
            viewHolder.demandLayout = child;
        }
        child = itemView.findViewById(R.id.recruit_layout);
        if (child != null) {
            viewHolder.recruitLayout = child;
        }
        child = itemView.findViewById(R.id.text_supply);
        if (child != null) {
            viewHolder.supplyText = (TextView) child;
        }
        child = itemView.findViewById(R.id.text_demand);
        if (child != null) {
            viewHolder.demandText = (TextView) child;
        }
        child = itemView.findViewById(R.id.text_recruit);
        if (child != null) {
            viewHolder.recruitText = (TextView) child;
        }
        child = itemView.findViewById(R.id.text_praise_count);
        if (child != null) {
            viewHolder.praiseCountText = (TextView) child;
        }
        child = itemView.findViewById(R.id.text_comment_count);
        if (child != null) {
            viewHolder.commentCountText = (TextView) child;
        }
        child = itemView.findViewById(R.id.image_spread_icon);
        if (child != null) {
            viewHolder.spreadIcon = (ImageView) child;
        }
        child = itemView.findViewById(R.id.text_spread_count);
        if (child != null) {
            viewHolder.spreadCountText = (TextView) child;//扩散
        }
        View layoutChild = itemView.findViewById(R.id.praise_layout);
        if (layoutChild != null) {
            viewHolder.praiseLayout = (ViewGroup) layoutChild;
        }
        layoutChild = itemView.findViewById(R.id.comment_layout);
        if (layoutChild != null) {
            viewHolder.commentLayout = (ViewGroup) layoutChild;
        }
        layoutChild = itemView.findViewById(R.id.spread_layout);
        if (layoutChild != null) {
            viewHolder.spreadLayout = (ViewGroup) layoutChild;
        }

        // The ids ending in 2 are looked up after the plain ones, so in layouts that have both,
        // the counts and action areas bound are the second set.
        child = itemView.findViewById(R.id.text_praise_count2);
        if (child != null) {
            viewHolder.praiseCountText = (TextView) child;
        }
        child = itemView.findViewById(R.id.text_comment_count2);
        if (child != null) {
            viewHolder.commentCountText = (TextView) child;
        }
        child = itemView.findViewById(R.id.text_spread_count2);
        if (child != null) {
            viewHolder.spreadCountText = (TextView) child;//扩散
        }

        layoutChild = itemView.findViewById(R.id.praise_layout2);
        if (layoutChild != null) {
            viewHolder.praiseLayout = (ViewGroup) layoutChild;
        }
        layoutChild = itemView.findViewById(R.id.comment_layout2);
        if (layoutChild != null) {
            viewHolder.commentLayout = (ViewGroup) layoutChild;
        }
        layoutChild = itemView.findViewById(R.id.spread_layout2);
        if (layoutChild != null) {
            viewHolder.spreadLayout = (ViewGroup) layoutChild;
        }

        child = itemView.findViewById(R.id.ic_sina_weibo);
        if(child!=null)
        viewHolder.sinaWeiboIcon = (ImageView) child;
        child = itemView.findViewById(R.id.ic_tencent_qq);
        if(child!=null)
        viewHolder.tencentQqIcon = (ImageView) child;
        child = itemView.findViewById(R.id.ic_wechat);
        if(child!=null)
        viewHolder.wechatIcon = (ImageView) child;
        child = itemView.findViewById(R.id.ic_linkedin);
        if (child != null) {
            viewHolder.linkedinIcon = (ImageView) child;
        }
        child = itemView.findViewById(R.id.text_company);
        if (child != null) {
            viewHolder.companyText = (TextView) child;
        }

        child = itemView.findViewById(R.id.text_job);
        if (child != null) {
            viewHolder.jobText = (TextView) child;
        }

        child = itemView.findViewById(R.id.button_add_to_contact);
        if(child!=null){
        	viewHolder.addContactButton=(Button) child;
        }
        child = itemView.findViewById(R.id.button_message);
        if(child!=null){
        	viewHolder.messageButton=(Button) child;
        }

        child = itemView.findViewById(R.id.button_perfect);
        if (child != null) {
            viewHolder.perfectButton = (Button) child;
        }

        child = itemView.findViewById(R.id.arrow_right);
        if(child!=null){
        	viewHolder.arrowRightIcon = (ImageView) child;
        }

        // The section's cells are stored only on extended holders. Base-holder binding never reads
        // them.
        if (itemView.findViewById(R.id.psc_layout)!=null&&viewHolder instanceof ExtendedTimelineViewHolder) {
        	ExtendedTimelineViewHolder extendedHolder=(ExtendedTimelineViewHolder) viewHolder;
        	extendedHolder.pscLayout = itemView.findViewById(R.id.psc_layout);
        	extendedHolder.praiseNamesCell = itemView.findViewById(R.id.cell_praise_names);
        	extendedHolder.spreadNamesCell = itemView.findViewById(R.id.cell_spread_names);
        	extendedHolder.commentsCell = itemView.findViewById(R.id.cell_comments);
        	extendedHolder.praiseNamesText = (TextView) itemView.findViewById(R.id.text_praise_names);
        	extendedHolder.spreadNamesText = (TextView) itemView.findViewById(R.id.text_spread_names);
        	extendedHolder.commentsLayout = (ViewGroup) itemView.findViewById(R.id.comments_layout);
        }
    }

    /**
     * Runs bindHolderViews first, then assigns the card-layout fields directly without null
     * checks, so a field ends up null when the layout lacks its id. These plain assignments also
     * reset the praise, spread and comment fields to the ids without the 2 suffix, overriding what
     * bindHolderViews chose.
     */
    protected void bindExtendedHolderViews(int position,View itemView, ExtendedTimelineViewHolder holder) {
    	bindHolderViews(position, itemView, holder);
        holder.youSupplyIcon = itemView.findViewById(R.id.ic_you_supply);
        holder.youDemandIcon = itemView.findViewById(R.id.ic_you_demand);
        holder.youRecruitIcon = itemView.findViewById(R.id.ic_you_recruit);
        holder.recruitLabel = (TextView) itemView.findViewById(R.id.lable_recruit);
        holder.cellRootView = itemView;
        holder.headLayout = itemView.findViewById(R.id.timeline_item_head_layout);
        holder.headUserIcon = (ImageView) itemView.findViewById(R.id.user_icon);
        holder.birthIcon = (ImageView) itemView.findViewById(R.id.icon_timeline_birth);
        holder.headVipIcon = (ImageView) itemView.findViewById(R.id.ic_vip);
        holder.memberIcon = (ImageView) itemView.findViewById(R.id.icon_timeline_member);
        holder.usernameText = (TextView) itemView.findViewById(R.id.text_timeline_username);
        holder.companyJobText = (TextView) itemView.findViewById(R.id.text_timeline_company_job);
        holder.timelineTimeText = (TextView) itemView.findViewById(R.id.text_timeline_time);
        holder.contentText = (TextView) itemView.findViewById(R.id.text_timeline_content);
        holder.contentImage = (ImageView) itemView.findViewById(R.id.image_content);
        holder.usernameSplitLine = itemView.findViewById(R.id.split_username_line);
        holder.sharedUserIcon = (ImageView) itemView.findViewById(R.id.user_icon_2);
        holder.sharedVipIcon = (ImageView) itemView.findViewById(R.id.ic_vip_2);
        holder.sharedMemberIcon = (ImageView) itemView.findViewById(R.id.icon_timeline_member_2);
        holder.sharedUsernameText = (TextView) itemView.findViewById(R.id.text_timeline_username_2);
        holder.sharedCompanyJobText = (TextView) itemView.findViewById(R.id.text_timeline_company_job_2);
        holder.sharedContentText = (TextView) itemView.findViewById(R.id.text_timeline_content_2);
        holder.sharedImage = (ImageView) itemView.findViewById(R.id.image_content_2);
        holder.borderContentLayout = itemView.findViewById(R.id.border_content_layout);
        holder.innerContentLayout = itemView.findViewById(R.id.inner_content_layout);
        holder.innerIcon = (ImageView) itemView.findViewById(R.id.image_inner_icon_1);
        holder.innerTitleText = (TextView) itemView.findViewById(R.id.text_timeline_inner_title);
        holder.innerTitleText2 = (TextView) itemView.findViewById(R.id.text_timeline_inner_title_2);
        holder.innerTitleText3 = (TextView) itemView.findViewById(R.id.text_timeline_inner_title_3);
        holder.innerTitleText4 = (TextView) itemView.findViewById(R.id.text_timeline_inner_title_4);
        holder.timelineTypeText = (TextView) itemView.findViewById(R.id.text_timeline_type);
        holder.praiseLayout = itemView.findViewById(R.id.praise_layout);
        holder.spreadLayout = itemView.findViewById(R.id.spread_layout);
        holder.commentLayout = itemView.findViewById(R.id.comment_layout);
        holder.praiseCountText = (TextView) itemView.findViewById(R.id.text_praise_count);
        holder.spreadCountText = (TextView) itemView.findViewById(R.id.text_spread_count);
        holder.commentCountText = (TextView) itemView.findViewById(R.id.text_comment_count);
        holder.pscLayout = itemView.findViewById(R.id.psc_layout);
        holder.praiseNamesCell = itemView.findViewById(R.id.cell_praise_names);
        holder.spreadNamesCell = itemView.findViewById(R.id.cell_spread_names);
        holder.commentsCell = itemView.findViewById(R.id.cell_comments);
        holder.praiseNamesText = (TextView) itemView.findViewById(R.id.text_praise_names);
        holder.spreadNamesText = (TextView) itemView.findViewById(R.id.text_spread_names);
        holder.commentsLayout = (ViewGroup) itemView.findViewById(R.id.comments_layout);
        holder.cutLine = itemView.findViewById(R.id.cut_line);
    }

    /**
     * Both bean accessors route through getTimelineBean, so every item is treated as a
     * TimelineAdapterBean.
     */
    @Override
    public AbstractBaseAdapter.AdapterBean getBean(int position) {
        return getTimelineBean(position);
    }

    public TimelineAdapterBean getTimelineBean(int position) {
        // The cast throws ClassCastException if the list holds any other bean type.
        return (TimelineAdapterBean) super.getBean(position);
    }

    /**
     * Clears the inherited image cache and then the caches of the two loaders this adapter
     * creates. The null checks allow calls before they exist.
     */
    @Override
    public void clearImageCache() {
        super.clearImageCache();
        if (userPhotoLoader != null) {
            userPhotoLoader.clearCache();
        }
        if (productImageLoader != null) {
            productImageLoader.clearCache();
        }
    }

    @Override
    public Object getItem(int position) {
        return getTimelineBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's mViewType drives both layout choice in getView and binding in bindItem, and
        // the list recycles a row only into a row of the same type.
        return getTimelineBean(position).mViewType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count, so mViewType
        // must lie between 0 and 37.
        return 38;
    }

    @Override
    public boolean isEnabled(int position) {
        // Tip, empty-timeline and promo rows (types 16, 17 and 18) are not selectable. All other
        // types are.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 16 || itemViewType == 17 || itemViewType == 18) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Builds a row only when no recycled view is offered. Newer card types get the v2 layouts and
     * the extended lookups. Any other type falls through to an older layout, a per-type lookup and
     * bindHolderViews. The holder is stored as the row's tag, and every call binds it, whether the
     * row is new or recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExtendedTimelineViewHolder holder;
        if (convertView == null) {
            // An ExtendedTimelineViewHolder is created for every type, which is what makes the
            // cast of the tag below work for recycled rows.
            holder = new ExtendedTimelineViewHolder();
            View itemView;
            // First choice: the card layouts for types 7, 8, 10, 15, 20, 29 to 31, 33 and 35 to
            // 37. Each is inflated against the parent without attaching, and bound with
            // bindExtendedHolderViews.
            switch (getItemViewType(position)) {
            case 7:
            case 8:
            case 10:
            case 15:
            case 35:
            	itemView = mInflater.inflate(R.layout.item_timeline_v2_type_global, parent,false);
                bindExtendedHolderViews(position, itemView, holder);
                break;
            case 20:
            	// Type 20's card layout is inflated straight into convertView. The ten card slots
            	// are looked up and given transparent backgrounds, and then itemView is set to it
            	// so the older-layout switch below is skipped.
            	convertView = mInflater.inflate(R.layout.item_timeline_v2_visiting_card, parent,false);
                bindExtendedHolderViews(position, convertView, holder);
                holder.visitingCard1 = (ImageView) convertView.findViewById(R.id.visting_card_1);
                holder.visitingCard2 = (ImageView) convertView.findViewById(R.id.visting_card_2);
                holder.visitingCard3 = (ImageView) convertView.findViewById(R.id.visting_card_3);
                holder.visitingCard4 = (ImageView) convertView.findViewById(R.id.visting_card_4);
                holder.visitingCard5 = (ImageView) convertView.findViewById(R.id.visting_card_5);
                holder.visitingCard6 = (ImageView) convertView.findViewById(R.id.visting_card_6);
                holder.visitingCard7 = (ImageView) convertView.findViewById(R.id.visting_card_7);
                holder.visitingCard8 = (ImageView) convertView.findViewById(R.id.visting_card_8);
                holder.visitingCard9 = (ImageView) convertView.findViewById(R.id.visting_card_9);
                holder.visitingCard10 = (ImageView) convertView.findViewById(R.id.visting_card_10);
                holder.visitingCard1.setBackgroundResource(R.color.transparent);
                holder.visitingCard2.setBackgroundResource(R.color.transparent);
                holder.visitingCard3.setBackgroundResource(R.color.transparent);
                holder.visitingCard4.setBackgroundResource(R.color.transparent);
                holder.visitingCard5.setBackgroundResource(R.color.transparent);
                holder.visitingCard6.setBackgroundResource(R.color.transparent);
                holder.visitingCard7.setBackgroundResource(R.color.transparent);
                holder.visitingCard8.setBackgroundResource(R.color.transparent);
                holder.visitingCard9.setBackgroundResource(R.color.transparent);
                holder.visitingCard10.setBackgroundResource(R.color.transparent);
                itemView = convertView;
                break;
            case 29:
            case 31:
            	itemView = mInflater.inflate(R.layout.item_timeline_v2_type_25_7_8, parent,false);
                bindExtendedHolderViews(position, itemView, holder);
                break;
            case 30:
            case 33:
            case 36:
            	itemView = mInflater.inflate(R.layout.item_timeline_v2_type_25_10, parent,false);
                bindExtendedHolderViews(position, itemView, holder);
                break;
            case 37:
            	itemView = mInflater.inflate(R.layout.item_timeline_v2_type_28, parent,false);
                bindExtendedHolderViews(position, itemView, holder);
                break;
            default:
                // convertView is null here, so itemView is null and the older-layout switch below
                // takes over.
                itemView = convertView;
                break;
            }

        	// Older layouts, used for types the first switch did not handle. Most come in an
        	// old-arrow variant chosen by useOldArrowLayout, and they are inflated without a
        	// parent. Only some types need extra lookups beyond bindHolderViews.
        	if (itemView == null) {
                switch (getItemViewType(position)) {
                case 0:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_0_old_arrow_right:R.layout.item_trend_0, null);
                    holder.infoCampText = (TextView) itemView.findViewById(R.id.info_camp_item_txt);
                    holder.infoIndText = (TextView) itemView.findViewById(R.id.info_ind_item_txt);
                    holder.campanySysText = (TextView)itemView.findViewById(R.id.text_campany_sys);
                    holder.indSysText = (TextView)itemView.findViewById(R.id.text_ind_sys);
                    break;
                case 1:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_1_old_arrow_right:R.layout.item_trend_1, null);
                    break;
                case 2:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_2_old_arrow_right:R.layout.item_trend_2, null);
                    break;
                case 3:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_3_old_arrow_right:R.layout.item_trend_3, null);
                    break;
                case 4:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_4_old_arrow_right:R.layout.item_trend_4, null);
                    break;
                case 5:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_5_old_arrow_right:R.layout.item_trend_5, null);
                    break;
                case 6:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_6_old_arrow_right:R.layout.item_trend_6, null);
                    break;
                case 7:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_7_old_arrow_right:R.layout.item_trend_7, null);
                    holder.youSupplyIcon = itemView.findViewById(R.id.ic_you_supply);
                    holder.youDemandIcon = itemView.findViewById(R.id.ic_you_demand);
                    holder.youRecruitIcon = itemView.findViewById(R.id.ic_you_recruit);
                    holder.recruitLabel = (TextView)itemView.findViewById(R.id.lable_recruit);
                    break;
                case 8:
                	itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_8_old_arrow_right:R.layout.item_trend_8, null);
                	holder.dynamicImage = (ImageView) itemView.findViewById(R.id.image);
                	break;
                case 9:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_9_old_arrow_right:R.layout.item_trend_9, null);
                    break;
                case 10:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_10_old_arrow_right:R.layout.item_trend_10, null);
                    break;
                case 11:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_11_old_arrow_right:R.layout.item_trend_11, null);
                    break;
                case 12:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_12_old_arrow_right:R.layout.item_trend_12, null);
                    break;
                case 13:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_13_old_arrow_right:R.layout.item_trend_13, null);
                    break;
                case 14:
                    // Type 14 reuses type 0's layout but skips the company and industry lookups
                    // that type 0 performs.
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_0_old_arrow_right:R.layout.item_trend_0, null);
                    break;
                case 15:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_15_old_arrow_right:R.layout.item_trend_15, null);
                    break;
                case 16:
                    // These rows are inflated against the parent without attaching, so the root
                    // layout parameters of the XML apply. The layouts inflated with a null parent
                    // lose them.
                    itemView = mInflater.inflate(R.layout.image_tip, parent,false);
                    break;
                case 17:
                    itemView = mInflater.inflate(R.layout.first_friend_trend_empty_view, parent,false);
                    break;
                case 18:
                    itemView = mInflater.inflate(R.layout.text_word, parent,false);
                    holder.promoText = (TextView) itemView.findViewById(R.id.text);
                    break;
                case 19:
                	itemView = mInflater.inflate(R.layout.item_trend_recommend_friends, parent, false);
                    holder.recommendIcon0 = (ImageView) itemView.findViewById(R.id.user_icon_0);
                    holder.recommendIcon1 = (ImageView) itemView.findViewById(R.id.user_icon_1);
                    holder.recommendIcon2 = (ImageView) itemView.findViewById(R.id.user_icon_2);
                    holder.recommendIcon3 = (ImageView) itemView.findViewById(R.id.user_icon_3);
                    holder.recommendIcon4 = (ImageView) itemView.findViewById(R.id.user_icon_4);
                    holder.recommendVip0 = (ImageView) itemView.findViewById(R.id.ic_vip_0);
                    holder.recommendVip1 = (ImageView) itemView.findViewById(R.id.ic_vip_1);
                    holder.recommendVip2 = (ImageView) itemView.findViewById(R.id.ic_vip_2);
                    holder.recommendVip3 = (ImageView) itemView.findViewById(R.id.ic_vip_3);
                    holder.recommendVip4 = (ImageView) itemView.findViewById(R.id.ic_vip_4);
                    holder.recommendName0 = (TextView) itemView.findViewById(R.id.text_name_0);
                    holder.recommendName1 = (TextView) itemView.findViewById(R.id.text_name_1);
                    holder.recommendName2 = (TextView) itemView.findViewById(R.id.text_name_2);
                    holder.recommendName3 = (TextView) itemView.findViewById(R.id.text_name_3);
                    holder.recommendName4 = (TextView) itemView.findViewById(R.id.text_name_4);
                    break;
                case 20:
                    itemView = mInflater.inflate(R.layout.lain_visiting_card, null);
                    holder.visitingCard1 = (ImageView) itemView.findViewById(R.id.visting_card_1);
                    holder.visitingCard2 = (ImageView) itemView.findViewById(R.id.visting_card_2);
                    holder.visitingCard3 = (ImageView) itemView.findViewById(R.id.visting_card_3);
                    holder.visitingCard4 = (ImageView) itemView.findViewById(R.id.visting_card_4);
                    holder.visitingCard5 = (ImageView) itemView.findViewById(R.id.visting_card_5);
                    holder.visitingCard6 = (ImageView) itemView.findViewById(R.id.visting_card_6);
                    holder.visitingCard7 = (ImageView) itemView.findViewById(R.id.visting_card_7);
                    holder.visitingCard8 = (ImageView) itemView.findViewById(R.id.visting_card_8);
                    holder.visitingCardNumText = (TextView) itemView.findViewById(R.id.visiting_card_num);
                    holder.visitingCardLayout=(RelativeLayout) itemView.findViewById(R.id.visiting_card_layout);
                    holder.visitingCard1.setBackgroundResource(R.color.transparent);
                    holder.visitingCard2.setBackgroundResource(R.color.transparent);
                    holder.visitingCard3.setBackgroundResource(R.color.transparent);
                    holder.visitingCard4.setBackgroundResource(R.color.transparent);
                    holder.visitingCard5.setBackgroundResource(R.color.transparent);
                    holder.visitingCard6.setBackgroundResource(R.color.transparent);
                    holder.visitingCard7.setBackgroundResource(R.color.transparent);
                    holder.visitingCard8.setBackgroundResource(R.color.transparent);
                    break;
                case 21:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_17_old_arrow_right:R.layout.item_trend_17, null);
                    break;
                case 22:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_17_old_arrow_right:R.layout.item_trend_17, null);
                    break;
                case 24:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_20_old_arrow_right:R.layout.item_trend_20, null);
                    break;
                case 25:
                case 26:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_21_old_arrow_right:R.layout.item_trend_21, null);
                    break;
                case 27:
                    itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_20_old_arrow_right:R.layout.item_trend_20, null);
                	break;
                case 28:
                	itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_24_old_arrow_right:R.layout.item_trend_24, null);
                	break;
                case 29:
                	// The spread layouts keep the original poster's views inside an inner
                	// container. They are looked up through it because ids such as user_icon and
                	// ic_vip also appear elsewhere in the row.
                	itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_25_7_new_arrow_right:R.layout.item_trend_25_7, null);
                    holder.spreadItemLayout = itemView.findViewById(R.id.item_trend_25_7);
                    holder.spreadUserIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.user_icon);
                    holder.spreadVipIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.ic_vip);
                    holder.spreadInfoText = (TextView) holder.spreadItemLayout.findViewById(R.id.text_info);
                    holder.youSupplyIcon = itemView.findViewById(R.id.ic_you_supply);
                    holder.youDemandIcon = itemView.findViewById(R.id.ic_you_demand);
                    holder.youRecruitIcon = itemView.findViewById(R.id.ic_you_recruit);
                    holder.recruitLabel = (TextView)itemView.findViewById(R.id.lable_recruit);
                    break;
                case 30:
                	itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_25_10_old_arrow_right:R.layout.item_trend_25_10, null);
                	holder.spreadItemLayout = itemView.findViewById(R.id.item_trend_25_10);
                    holder.spreadUserIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.user_icon);
                    holder.spreadVipIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.ic_vip);
                    holder.spreadInfoText = (TextView) holder.spreadItemLayout.findViewById(R.id.text_info);
                    break;
                case 31:
                	itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_25_8_old_arrow_right:R.layout.item_trend_25_8, null);
                    holder.spreadItemLayout = itemView.findViewById(R.id.item_trend_25_8);
                    holder.spreadUserIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.user_icon);
                    holder.spreadVipIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.ic_vip);
                    holder.spreadInfoText = (TextView) holder.spreadItemLayout.findViewById(R.id.text_info);
                    holder.dynamicImage = (ImageView) holder.spreadItemLayout.findViewById(R.id.image);
                    break;
                case 32:
                	itemView = mInflater.inflate(useOldArrowLayout?R.layout.item_trend_25_10_old_arrow_right:R.layout.item_trend_25_10, null);
                	holder.spreadItemLayout = itemView.findViewById(R.id.item_trend_25_10);
                    holder.spreadUserIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.user_icon);
                    holder.spreadInfoText = (TextView) holder.spreadItemLayout.findViewById(R.id.text_info);
                    holder.shareVipIcon = (ImageView) holder.spreadItemLayout.findViewById(R.id.ic_vip);
                    break;
                case 34:
                	itemView = mInflater.inflate(R.layout.item_trend_recommend_top_purchase, parent,false);
                	holder.labelText = (TextView) itemView.findViewById(R.id.text_label);
                	holder.nameText = (TextView) itemView.findViewById(R.id.text_name);
                	holder.priceText = (TextView) itemView.findViewById(R.id.text_price);
                	holder.regionText = (TextView) itemView.findViewById(R.id.text_region);
                	holder.timelineTimeText = (TextView) itemView.findViewById(R.id.text_time);
                	holder.bidIcon = (ImageView) itemView.findViewById(R.id.icon_bid);
                	holder.reasonText = (TextView) itemView.findViewById(R.id.text_reason);
                	break;
                case 35:
                	itemView = mInflater.inflate(R.layout.item_trend_10, null);
                	break;
                default:
                	break;
                }
                
                int viewType = getItemViewType(position);
                // bindHolderViews then fills the shared fields for whichever older layout was
                // inflated.
                if (viewType != 19 || viewType != 34) {
                	bindHolderViews(position, itemView, holder);
    			}
        	}

            // The holder is kept on the row, so a recycled row skips all lookups and goes straight
            // to bindItem.
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (ExtendedTimelineViewHolder) convertView.getTag();
        }
        // Binding happens on every call, new or recycled, which is why bindItem resets the views
        // it may have changed.
        holder.bindItem(position);
        return convertView;
    }

    // 删除朋友圈
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation before deleting. On confirm, it removes the entry locally,
            // refreshes the list, and then asks the server to delete it by mId. The bean comes
            // from the tapped view's tag_bean. A view without that tag does nothing.
            final TimelineAdapterBean dynamicInfo = (TimelineAdapterBean) v.getTag(R.id.tag_bean);
            if (dynamicInfo != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.confirm_delete);
                builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeItem(dynamicInfo);
                        notifyDataSetChanged();
                        getAppHelper().deleteTimeline(dynamicInfo.mId, null);
                    }
                }).show();
            }
        }
    };
    
    /**
     * The praise, spread and comment listeners are created once per adapter and shared by all
     * rows. They receive the adapter and read the entry from each view's tag.
     */
    public final View.OnClickListener praiseClickListener=new PraiseClickListener(this);
    public final View.OnClickListener spreadClickListener=new SpreadClickListener(this);

    public final View.OnClickListener commentClickListener=new CommentClickListener(this);

    /**
     * 更新指定动态的点赞、扩散、评论数据
     */
    public final void updateTimelineItem(int timelineId,int praiseCount,int spreadCount,int commentCount,String commentsJson,String praisePersonsJson,String spreadPersonsJson){
    	// Finds the first loaded entry whose mId matches and that has dynamic info, and overwrites
    	// its three counts. It then replaces its comment list and praise and spread name lists
    	// from the JSON strings, redraws the list and stops. If no entry matches, nothing changes.
    	TimelineAdapterBean timelineBean;
        // The raw Collection cast turns the inherited item collection into a typed one without
        // copying. Items that are not TimelineAdapterBean would fail at it.next().
        Collection<TimelineAdapterBean> timelineList=(Collection<TimelineAdapterBean>) (Collection) getItems();
    	for (Iterator<TimelineAdapterBean> it = timelineList.iterator(); it.hasNext();) {
    		timelineBean = it.next();
    		if (timelineBean!=null&&timelineId==timelineBean.mId&&timelineBean.getDynamicInfo()!=null) {
				timelineBean.getDynamicInfo().praiseCount=praiseCount;//点赞
				timelineBean.getDynamicInfo().spreadCount=spreadCount;//扩散
				timelineBean.getDynamicInfo().commentCount=commentCount;//评论
				// The counts above are already written before parsing starts. If one JSON string
				// fails to parse, the exception is logged and the steps that succeeded are kept.
				// For example, a bad praise string keeps the new comment list but leaves the
				// praise and spread names unchanged.
				try {
					JSONArray commentsJsonArray=new JSONArray(commentsJson);
					timelineBean.getDynamicInfo().comments.clear();
					timelineBean.getDynamicInfo().comments.addAll(CommentObject.parseList(commentsJsonArray));//评论列表
					JSONArray praiseJsonArray=new JSONArray(praisePersonsJson);
					timelineBean.getDynamicInfo().praisePersons.setUsers(praiseJsonArray, praiseCount);//点赞名单
					JSONArray spreadJsonArray=new JSONArray(spreadPersonsJson);
					timelineBean.getDynamicInfo().spreadPersons.setUsers(spreadJsonArray, spreadCount);//扩散名单
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
				
				// For a ListView, invalidateViews rebuilds and redraws every visible row, so the
				// changed entry is re-bound through getView. Any other parent is only invalidated.
				if (mParent instanceof ListView) {
            		((ListView)mParent).invalidateViews();
            	} else {
            		mParent.invalidate();
            	}
				// The loop stops at the first match, so a second entry with the same mId is not
				// updated.
				break;
			}
		}
    }
}
