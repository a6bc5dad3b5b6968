package com.quadavik.app.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;
import com.quadavik.MyFriendListActivity;
import com.quadavik.R;
import com.quadavik.event2.DefaultEvent;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageCentreActivityV2 extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    /**
     * 第一个消息页面
     */
    @ViewInject(R.id.text_red_point_1)
    private TextView redPointOne;

    /**
     * 第二个消息页面
     */
    @ViewInject(R.id.text_red_point_2)
    private TextView redPointTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_view_message_centre_v2_ios_white_style_in_lable_title);
        super.onCreate(savedInstanceState);


        //初始化聊天屏幕控件
        this.firstTab = findViewById(R.id.tab1);
        //初始化好友控件
        this.secondTab = findViewById(R.id.tab2);
        initTabs();

        getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }


    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    protected Intent createFirstTabIntent(boolean update) {
        // 聊天标签
        Intent intent = new Intent(this, ChatActivityV2.class);
        prepareTabIntent(intent);
        return intent;
    }

    @Override
    protected Intent createSecondTabIntent(boolean update) {
         //联系人标签
        Intent intent = new Intent(this, MyFriendListActivity.class);
        prepareTabIntent(intent);
        return intent;
    }

    @Override
    protected Activity getMainActivity() {
        return getParent();
    }

    /**刷新红点*/
    private final void refreshRedPoints(){
        if(redPointOne!=null){
            int un = getMessageCentre().getChatUnreadCount() + getMessageCentre().getNoticeUnreadCount()+getMessageCentre().getSpreadUnreadCount()+getMessageCentre().getPraiseUnreadCount();
            redPointOne.setText(String.valueOf(un));
            redPointOne.setVisibility(un>0?View.VISIBLE:View.GONE);
        }

        if(redPointTwo!=null) {
            int un = getMessageCentre().getFriendRequestUnreadCount();
            redPointTwo.setText(String.valueOf(un));
            redPointTwo.setVisibility(un > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**刷新红点*/
    @Override
    protected void onResume() {
        super.onResume();
        refreshRedPoints();
    }

    /**收到事件后刷新红点*/
    public void onEventMainThread(DefaultEvent event){
        if(event!=null){
            refreshRedPoints();
        }
    }
}
