/*
 * Screen for adding contacts, built on the restyled tab bar, with a local-contacts tab and a Weibo
 * tab. onCreate sets the layout before the base onCreate chain, then looks up two tabs and sets up
 * the tabs and navigation bar. Each tab's intent factory logs analytics events, then applies the
 * tab intent only if it has not been applied yet. Every applied tab intent also sets the
 * navigation bar up again. The bar's right button opens a dialog that starts the name-card list in
 * camera or gallery mode.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.MobclickAgentUtils;

public class AddContacts2Activity extends AbstractViewPagerV4StyleTabViewActivityGroup {

    /**
     * Scan card click listener
     */
    private final View.OnClickListener scanCardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Logs the scan click before showing the dialog, so a click is counted even if the
            // user then cancels.
            MobclickAgentUtils.onEvent(getMainActivity(), "SC_AddOthers_Scanning_v1635",
                    "\u641c\u4eba\u8109_\u6dfb\u52a0\u4eba\u8109_\u70b9\u51fb\u626b\u63cf\u540d\u7247");
            new AlertDialog.Builder(getMainActivity()) //
                    .setItems(new String[]{
                            getString(R.string.text_play_card),// 用相机拍名片
                            getString(R.string.text_scan_card_phone),// 相册选名片
                            getString(R.string.text_cancel),// 取消
                    }, new DialogInterface.OnClickListener() {

                        /**
                         * 用相机拍名片
                         */
                        void openCardCamera() {
                            Intent intent = new Intent(getMainActivity(), NameCardListActivity.class);
                            // Both launch paths open the same list activity and differ only in
                            // which boolean extra is set, so that activity must read these exact
                            // key strings.
                            intent.putExtra("extra_takePhoto", true);
                            startActivity(intent);
                        }

                        void openCardGallery() {
                            Intent intent = new Intent(getMainActivity(), NameCardListActivity.class);
                            intent.putExtra("extra_takePhotoFromGallery", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Item 2, the cancel entry, matches no case and does nothing. An item
                            // click always dismisses the list dialog anyway.
                            switch (which) {
                                case 0:
                                    openCardCamera();
                                    break;
                                case 1:
                                    openCardGallery();
                                    break;
                            }
                        }
                    }).show();
        }
    };

    /**
     * 初始化导航条
     */
    private void initNavigationBar() {
        // The title, back button and right scan button are all set here, so calling this again
        // after a tab switch puts them back in place.
        getNavigationBarHelper().titleLabel.setText(R.string.text_add_user);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_card_4);
        getNavigationBarHelper().navRight.setOnClickListener(scanCardClickListener);
    }

    @Override
    protected Intent createLocalContactsIntent(boolean forRefresh) {
        // Two separate analytics events are logged for the same tab click, so counts for both keys
        // rise on every call.
        MobclickAgentUtils.onEvent(getMainActivity(), "addcontactsTabs",
                "\u6dfb\u52a0\u4eba\u8109\u4e2d\u901a\u8baf\u5f55\u70b9\u51fb\u6570");
        MobclickAgentUtils.onEvent(getMainActivity(), "SC_AddOthers_MailListClick_v1635",
                "\u641c\u4eba\u8109_\u6dfb\u52a0\u4eba\u8109_\u70b9\u51fb\u901a\u8baf\u5f55tab");
        Intent intent = new Intent(this, MyLocalContactsListActivity.class);
        // The guard keeps an intent that was already applied from being applied again when this
        // factory runs again, for example on refresh.
        if (!isTabIntentApplied(intent)) {
            applyTabIntent(intent);
        }
        return intent;
    }

    @Override
    protected Intent createWeiboContactsIntent(boolean forRefresh) {
        MobclickAgentUtils.onEvent(getMainActivity(), "addcontactsTabs",
                "\u6dfb\u52a0\u4eba\u8109\u4e2d\u5fae\u535a\u70b9\u51fb\u6570");
        Intent intent = new Intent(this, PeopleFromWeiboListActivity.class);
        if (!isTabIntentApplied(intent)) {
            applyTabIntent(intent);
        }
        return intent;
    }

    @Override
    public void applyTabIntent(Intent intent) {
        super.applyTabIntent(intent);
        // The navigation bar is set up again after the base class handles the intent, so the
        // add-contact title and scan button are in place after each tab change.
        initNavigationBar();
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
    }

    @Override
    protected Activity getMainActivity() {
        // Analytics calls and dialog builders in this class use this activity as their context.
        return this;
    }

    @Override
    protected int getTabStyle() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist when the inherited onCreate
        // chain styles the tab container and inserts separators.
        super.setContentView(R.layout.new_add_people_view_ios_style);
        super.onCreate(savedInstanceState);
        MobclickAgentUtils.onEvent(this, "addcontacts");
        // 控件初始化
        tab1 = findViewById(R.id.tab1);
        // Only two tab slots are filled. The style methods skip any tab field that is null, so the
        // unused slots cause no errors.
        tab2 = findViewById(R.id.tab2);

        // initTabs runs after tab1 and tab2 are assigned, so it sees the looked-up views rather
        // than unset fields.
        initTabs();
        initNavigationBar();
        getAppService().requestUpdate(true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
