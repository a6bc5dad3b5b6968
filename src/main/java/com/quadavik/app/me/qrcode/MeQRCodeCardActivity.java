/*
 * Shows the current user's QR code card with name, round avatar and a QR image built from a short
 * URL. onCreate fills in the name, loads the avatar on a background thread, and requests a short
 * URL tagged "local"; its callback draws the QR code into qrcodeView. The navigation bar's right
 * button opens a menu to share or scan. Each share option asks for its own tagged short URL,
 * redraws the QR code, and captures the whole card layout as a bitmap for the share tools.
 * Background work returns its results to the UI through mHandler.
 */
package com.quadavik.app.me.qrcode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.dialog.ShareGridDialog;
import com.bellatro.client.android.dialog.SimpleItemsDialog;

public class MeQRCodeCardActivity extends AbstractBaseActivity {

    private View qrcodeLayout;
    private ImageView userIconView;
    private TextView nameView;
    private ImageView qrcodeView;

    private final View.OnClickListener moreClickListener = new View.OnClickListener() {
        // Renders the QR code into the card layout and captures the layout as a bitmap
        Bitmap buildQrBitmap(String qrString) {
            // Three quarters of the screen width, computed as a double and then truncated. For
            // 1080 px: 270 × 3 = 810. For 1082 px: 270.5 × 3 = 811.5, giving 811. onCreate uses
            // integer division and gets 810 for 1082, so the two sizes can differ slightly.
            int qrcoderWidth = (int) (((double) getResources().getDisplayMetrics().widthPixels / 4) * 3);
            Bitmap qrBitmap = BitmapUtils.createQRCode(qrString, qrcoderWidth);
            // Replaces the on-screen QR image first, so the snapshot below contains the new code.
            qrcodeView.setImageBitmap(qrBitmap);
            // The bitmap takes the layout's current size, so the layout must already be laid out
            // (nonzero width and height). ARGB_4444 uses 2 bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(qrcodeLayout.getWidth(), qrcodeLayout.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            // Draws the whole card (avatar, name and QR image) into the bitmap.
            qrcodeLayout.draw(canvas);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return bitmap;
        }

        // Created on the first showShareDialog call and reused after that, so the items and
        // listener are set up only once.
        private ShareGridDialog shareDialog;

        @SuppressLint("HandlerLeak")
        void showShareDialog() {
            if (shareDialog == null) {
                final ShareGridDialog.ShareItem weiboItem = new ShareGridDialog.ShareItem(R.drawable.snspanelweibo, R.string.text_sinaweibo);
                final ShareGridDialog.ShareItem weixinItem = new ShareGridDialog.ShareItem(R.drawable.snspanelwechatsession, R.string.text_wechat_friend);
                final ShareGridDialog.ShareItem weixinquanItem = new ShareGridDialog.ShareItem(R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);

                shareDialog = new ShareGridDialog(getMainActivity());
                shareDialog.addItems(weiboItem, weixinItem, weixinquanItem);

                shareDialog.setItemListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item's position in the order given to addItems: 0, 1 and 2
                        // for the three items.
                        switch (which) {
                            case 0: {
                                // Each item asks for a short URL with its own tag ("wb", "wx",
                                // "wxq"). The bitmap is built inside the callback, once the URL is
                                // known.
                                ShareHelper.shareUrl(getActivityHelper(), "qrcode", "wb", getCurrentUser().uid, "qrcode", new ShareHelper.ShareCallback() {
                                    @Override
                                    public void geted(String shortUrl) {
                                        String qrString = getCurrentUser().buildQRCodeContent(shortUrl);
                                        Bitmap bitmap = buildQrBitmap(qrString);
                                        getThirdPartShareTools().shareQrcodeNamecardToWeibo(bitmap, null);
                                    }
                                }, mHandler);
                                break;
                            }
                            case 1: {
                                // Items 1 and 2 do nothing, with no message, when
                                // isWeixinInstalled returns false.
                                if (getThirdPartShareTools().isWeixinInstalled()) {
                                    ShareHelper.shareUrl(getActivityHelper(), "qrcode", "wx", getCurrentUser().uid, "qrcode", new ShareHelper.ShareCallback() {
                                        @Override
                                        public void geted(String shortUrl) {
                                            String qrString = getCurrentUser().buildQRCodeContent(shortUrl);
                                            Bitmap bitmap = buildQrBitmap(qrString);
                                            // Items 1 and 2 differ only in their tag and in this
                                            // flag: true for item 1, false for item 2.
                                            getThirdPartShareTools().shareBitmapToWeixin(bitmap, true);
                                        }
                                    }, mHandler);
                                }
                                break;
                            }
                            case 2: {
                                if (getThirdPartShareTools().isWeixinInstalled()) {
                                    ShareHelper.shareUrl(getActivityHelper(), "qrcode", "wxq", getCurrentUser().uid, "qrcode", new ShareHelper.ShareCallback() {
                                        @Override
                                        public void geted(String shortUrl) {
                                            String qrString = getCurrentUser().buildQRCodeContent(shortUrl);
                                            Bitmap bitmap = buildQrBitmap(qrString);
                                            getThirdPartShareTools().shareBitmapToWeixin(bitmap, false);
                                        }
                                    }, mHandler);
                                }
                                break;
                            }
                        }
                    }
                });
            }
            shareDialog.show();
        }

        void openScanner() {
            Intent intent = new Intent(getMainActivity(), ScanQRCodeActivity.class);
            startActivity(intent);
        }

        Dialog showMoreMenu() {
            SimpleItemsDialog menuDialog = new SimpleItemsDialog(MeQRCodeCardActivity.this.getMainActivity());

            // Two entries: index 0 opens the share dialog and index 1 opens the scanner.
            String[] items = new String[]{getString(R.string.text_me_qrcode_share_qrcode), getString(R.string.text_me_qrcode_scan_qrcode),};

            menuDialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            showShareDialog();
                            MobclickAgentUtils.onEvent(getMainActivity(), "Clicktoshareatwodimensionalcode",
                                    "\u5206\u4eab\u4e8c\u7ef4\u7801\u70b9\u51fb");
                            MobclickAgentUtils.onEvent(getMainActivity(), "Me_QRCode_Share_v1635",
                                    "\u6211_\u6211\u7684\u4e8c\u7ef4\u7801\u540d\u7247_\u70b9\u51fb\u5206\u4eab");
                            break;
                        }
                        case 1: {
                            openScanner();
                            MobclickAgentUtils.onEvent(getMainActivity(), "ClicktoscantheQRcode",
                                    "\u626b\u63cf\u4e8c\u7ef4\u7801\u70b9\u51fb");
                            MobclickAgentUtils.onEvent(getMainActivity(), "Me_QRCode_Scaning_v1635",
                                    "\u6211_\u6211\u7684\u4e8c\u7ef4\u7801\u540d\u7247_\u70b9\u51fb\u626b\u63cf");
                            break;
                        }
                    }
                }

            });
            menuDialog.show();
            return menuDialog;
        }

        @Override
        public void onClick(View v) {
            showMoreMenu();
        }

    };

    private final void loadUserIcon() {
        getAppService().runOnBackstageThread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. When no avatar bitmap comes back, the bundled
                // user_photo2 drawable is decoded instead.
                Bitmap iconBitmap = mUserIconImageLoader.loadAvatarBitmap(getCurrentUser().uid, getCurrentUser().avatarUrl, false);
                iconBitmap = iconBitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.user_photo2) : iconBitmap;
                final Bitmap roundBitmap = BitmapUtils.toRoundBitmap(iconBitmap);
                // The view is updated through mHandler rather than from the background thread. If
                // rounding returns null, the ImageView keeps its current image.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (roundBitmap != null) {
                            userIconView.setImageBitmap(roundBitmap);
                        }
                    }

                });
            }

        });
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_qrcode_card);
        super.onCreate(savedInstanceState);

        qrcodeLayout = findViewById(R.id.qrcode_layout);
        userIconView = (ImageView) findViewById(R.id.user_icon);
        nameView = (TextView) findViewById(R.id.text_name);
        qrcodeView = (ImageView) findViewById(R.id.icon_qrcode);

        nameView.setText(getCurrentUser().chineseName);

        loadUserIcon();

        // Uses integer division, e.g. 1080 / 4 = 270, times 3 = 810.
        final int qrcoderWidth = ((getResources().getDisplayMetrics().widthPixels / 4)) * 3;
        // Tagged "local" to draw the QR code shown on screen. Sharing later asks for separately
        // tagged URLs and redraws it.
        ShareHelper.shareUrl(getActivityHelper(), "qrcode", "local", getCurrentUser().uid, "qrcode", new ShareHelper.ShareCallback() {
            @Override
            public void geted(String shortUrl) {
                String qrString = getCurrentUser().buildQRCodeContent(shortUrl);
                Bitmap qrBitmap = BitmapUtils.createQRCode(qrString, qrcoderWidth);
                qrcodeView.setImageBitmap(qrBitmap);
            }
        }, mHandler);

        getNavigationBarHelper().titleLabel.setText(R.string.text_me_qrcode_my_qrcode_card);
        getNavigationBarHelper().showBackButton();
        // The right navigation area is shown with only its image button; the text is hidden and
        // the button opens the share/scan menu.
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText.setVisibility(View.GONE);

        getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_more);
        getNavigationBarHelper().navRight.setOnClickListener(moreClickListener);
    }

}
