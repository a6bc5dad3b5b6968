/*
 * Shows, creates and edits one group topic event. onCreate binds the views and reads the event
 * from the intent extras: a passed bean is shown directly, an id alone sets needLoad so onResume
 * fetches the detail, and with neither a blank event one day ahead is built in creating and
 * editing mode. onResume reapplies edit-mode visibility and the navigation bar, where managers and
 * founders get an Edit/Save button run by GroupEventEditSaveClickListener. Field edits come back
 * through onEventMainThread and set modified. Join, delete and load callbacks update groupEvent,
 * repaint the UI and report results to other screens through EventBus posts.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.GroupEventItemEvent;
import com.quadavik.event.IdTextEvent;
import com.quadavik.event.PairIntEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.dialog.DateTimePickerDialog;
import com.bellatro.client.android.pojos.GroupRoleType;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 主题活动详情 Activity.
 */
public class GroupEventDetailActivity extends AbstractBaseActivity {


    /**
     * Root content view. It is hidden while loadGroupEvent fetches data and shown again once the
     * detail arrives.
     */
    private ViewGroup globalLayout;
    private TextView nameText;
    private TextView descriptionText;
    private TextView timeText;
    private TextView addressText;

    private ImageButton timeImage;
    private ImageButton mapImage;

    private TextView checkinCountText;

    private ViewGroup memberListView;
    private ImageView userIcon0, userIcon1, userIcon2, userIcon3, userIcon4;

    private ViewGroup joinLayout;
    private Button joinButton;

    private ViewGroup deleteLayout;
    private Button deleteButton;

    private ImageView arrowRight1, arrowRight2, arrowRight3, arrowRight4;
    private ViewGroup nameLayout;
    private ViewGroup descriptionLayout;
    private ViewGroup timeLayout;
    private ViewGroup addressLayout;
    private ViewGroup memberListLayout;

    /**
     * True when only an event id was passed. onResume fetches the detail while this is true, and
     * only a successful load clears it.
     */
    private boolean needLoad;
    /**
     * Group the event belongs to. It starts from the create extra (-1 if absent) and is replaced
     * by the loaded event's groupId when that is not -1.
     */
    private int groupId;
    /**
     * Package-private because GroupEventEditSaveClickListener and its callbacks read and write it
     * directly.
     */
    GroupEventAdapterBean groupEvent;
    /**
     * Whether the current user takes part. refreshViews computes it and the join button sets it;
     * in view mode it hides the join row.
     */
    private boolean joined = false;
    /**
     * Package-private so GroupEventEditSaveClickListener can flip it when switching between view and
     * edit mode.
     */
    boolean editing = false;
    /**
     * Set only when neither a bean nor a positive id was passed. It picks the create title and
     * triggers the list notification on exit.
     */
    private boolean creating = false;
    /**
     * Set by any accepted field edit. While editing is still on, leaving the screen then asks for
     * confirmation.
     */
    private boolean modified = false;

    //加入到系统日历
    final OnClickListener editCalendarListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_EDIT);
            // Item type of a single calendar event. With ACTION_EDIT, a calendar app fills its
            // editor from the extras below.
            intent.setType("vnd.android.cursor.item/event");

            intent.putExtra("organizer", getString(R.string.app_name));
            intent.putExtra("title", groupEvent.name);
            intent.putExtra("description", groupEvent.description);
            intent.putExtra("eventLocation", groupEvent.address);
            intent.putExtra("allDay", false);
            intent.putExtra("beginTime", groupEvent.mEventTime.getTime());
            intent.putExtra("endTime", groupEvent.mEventTime.getTime()+TimeUnit.HOURS.toMillis(1)); // 1小时以后结束

            // startActivity throws when no app handles the intent; a toast explains the failure
            // instead.
            try{
                startActivity(intent);
            }catch(Exception e){
                Toast.makeText(getMainActivity(), getString(R.string.text_can_not_open_calendar_with_no_program), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the member list for the current event id.
     */
    final OnClickListener memberListListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GroupEventDetailActivity.this, GroupEventMemberListActivity.class);
            intent.putExtra("extra_groupEventId", groupEvent.id);
            startActivity(intent);
        }
    };

    /**
     * Shared with GroupEventEditSaveClickListener, which reads and writes groupEvent and editing
     * on this activity.
     */
    final OnClickListener editModeListener = new GroupEventEditSaveClickListener(this);

    final OnClickListener exitListener = new OnClickListener() {
        void saveAndExit(){
            //如果是创建且已保存，退出时通知列表更新
            if(creating && groupEvent.id > 0){
                // For a new event, a positive id here means the create reply returned one, so
                // subscribers are told the event exists in groupId.
                EventBus.getDefault().post(new GroupEventItemEvent(groupId ,groupEvent));
            }

            // Confirmation is asked only when a field changed and edit mode is still on; otherwise
            // the screen closes at once.
            if(modified && editing){
                AlertDialog.Builder d=new AlertDialog.Builder(getMainActivity());
                d.setMessage(R.string.confirm_exit_whit_group_event_is_not_save);
                d.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
                d.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                });
                d.show();
            }else{
                finish();
            }
        }

        @Override
        public void onClick(View v) {
            saveAndExit();
        }
    };

    final OnClickListener deleteListener = new OnClickListener() {
        // Sends the delete request for the event's group and id. As in the other callbacks,
        // messageCode 2 means success.
        void deleteGroupEvent(){
            getActivityHelper().setStatusFromResId(R.string.text_deleteing);
            getAppService().deleteGroupEvent(groupEvent.groupId, groupEvent.id, new DelegatingCallback() {
                public void handleDeleteResult(JSONObject result, LoadState loadState) throws Exception {
                    JSONObject retJson = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    int messageCode = JSONUtils.getInt(retJson, "messageCode", -1);
                    getActivityHelper().hideLoading();
                    if (messageCode == 2) {
                        //删除详情成功
                        EventBus.getDefault().post(new PairIntEvent(groupId,groupEvent.id));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        getActivityHelper().showErrorDialog(messageCode);
                    }

                }

                @Override
                public void onError(Exception error) {
                    getActivityHelper().handleError(error);
                }

                @Override
                public void onFinish(Object result, LoadState loadState) throws Exception {
                    handleDeleteResult((JSONObject)result, loadState);
                }
            });
        }
        @Override
        public void onClick(View v) {
            // Deletion runs only after the user confirms; cancel just closes the dialog.
            new AlertDialog.Builder(getMainActivity())
                    .setMessage(R.string.confirm_delete)
                    .setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteGroupEvent();
                        }
                    })
                    .show();
        }
    };

    final OnClickListener joinListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //参加主题活动
            joined = true;
            // joined is set and the join row hidden before the request returns, so the button
            // cannot be tapped again meanwhile.
            joinLayout.setVisibility(View.GONE);
            getActivityHelper().setStatusFromResId(R.string.text_joining_group_event);

            getAppService().joinGroupEvent(groupEvent.groupId, groupEvent.id, new DelegatingCallback() {
                public void handleJoinResult(JSONObject result, LoadState loadState) throws Exception {
                    JSONObject retJson = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    int messageCode = JSONUtils.getInt(retJson, "messageCode", -1);
                    getActivityHelper().hideLoading();
                    if (messageCode == 2) {
                        //参加详情成功
                        getGroupInterface().addJoinedGroupEvent(groupEvent.id);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A slot holding -1 is free; the current user takes the first free
                                // one, searching from slot 0 up to slot 4.
                                if(groupEvent.mCheckinUid0 == -1){
                                    groupEvent.mCheckinUid0 = getCurrentUser().uid;
                                    groupEvent.mCheckinUid0Avatar = getCurrentUser().avatar;
                                } else if(groupEvent.mCheckinUid1 == -1){
                                    groupEvent.mCheckinUid1 = getCurrentUser().uid;
                                    groupEvent.mCheckinUid1Avatar = getCurrentUser().avatar;
                                } else if(groupEvent.mCheckinUid2 == -1){
                                    groupEvent.mCheckinUid2 = getCurrentUser().uid;
                                    groupEvent.mCheckinUid2Avatar = getCurrentUser().avatar;
                                } else if(groupEvent.mCheckinUid3 == -1){
                                    groupEvent.mCheckinUid3 = getCurrentUser().uid;
                                    groupEvent.mCheckinUid3Avatar = getCurrentUser().avatar;
                                } else if(groupEvent.mCheckinUid4 == -1){
                                    groupEvent.mCheckinUid4 = getCurrentUser().uid;
                                    groupEvent.mCheckinUid4Avatar = getCurrentUser().avatar;
                                } else{
                                    // When all five slots are taken, the current user's uid
                                    // replaces the uid in slot 4.
                                    groupEvent.mCheckinUid4 = getCurrentUser().uid;
                                }

                                // memberCount decides how many icons refreshMemberIcons shows, up
                                // to five.
                                groupEvent.memberCount ++;
                                // memberList is a comma-separated uid list. Wrapping both sides in
                                // commas matches whole ids only: uid 12 is not found in "112,5",
                                // because ",112,5," has no ",12,".
                                if(!("," + groupEvent.memberList + ",").contains("," + getCurrentUser().uid + ",")){
                                    // An empty list takes the uid alone, so no leading comma
                                    // appears.
                                    if(StringUtils.isNotEmpty(groupEvent.memberList)){
                                        groupEvent.memberList += ",";
                                        groupEvent.memberList += getCurrentUser().uid;
                                    }else{
                                        groupEvent.memberList = String.valueOf(getCurrentUser().uid);
                                    }
                                }

                                //刷新成员头像
                                refreshMemberIcons();


                                new AlertDialog.Builder(getMainActivity())
                                        .setMessage(R.string.text_join_group_event_successfully)
                                        .setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
                                        .show();
                            }
                        });

                    } else {
                        getActivityHelper().showErrorDialog(messageCode);
                    }
                }

                @Override
                public void onError(Exception error) {
                    getActivityHelper().handleError(error);
                }

                @Override
                public void onFinish(Object result, LoadState loadState) throws Exception {
                    handleJoinResult((JSONObject)result, loadState);
                }
            });
        }
    };

    final OnClickListener fieldEditListener = new OnClickListener() {
        // Each text field opens PublishExtraInfoActivity with a label, hint, tips, max length and
        // the current text. The extra_intFlagEventBus values 1, 2 and 3 match the ids that
        // onEventMainThread switches on.
        void editName(){
            Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
            intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_event_name));
            intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_event_name));
            intent.putExtra("extra_textTips", getString(R.string.text_publish_group_event_name_tips));
            // The name is capped at 30 characters; description and address allow 512 and 256.
            intent.putExtra("extra_inputMaxLength", 30);
            intent.putExtra("extra_inputText", groupEvent.name);
            intent.putExtra("extra_intFlagEventBus", 1);
            startActivity(intent);
        }

        void editDescription(){
            Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
            intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_event_description));
            intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_event_description));
            intent.putExtra("extra_textTips", getString(R.string.text_publish_group_event_description_tips));
            intent.putExtra("extra_inputMaxLength", 512);
            intent.putExtra("extra_inputText", groupEvent.description);
            intent.putExtra("extra_intFlagEventBus", 2);
            startActivity(intent);
        }

        // Kept as a field so the OK listener can read the picked time from the same dialog
        // instance.
        DateTimePickerDialog dialog;
        void editTime(){
            // Date.getYear returns the year minus 1900, so 1900 is added back. getMonth is passed
            // unchanged, zero-based.
            dialog = DateTimePickerDialog.create(getMainActivity())
                    .setDate(groupEvent.mEventTime.getYear()+1900, groupEvent.mEventTime.getMonth(), groupEvent.mEventTime.getDate())
                    .setTime(groupEvent.mEventTime.getHours(), groupEvent.mEventTime.getMinutes())
                    .setOnOkClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long time = dialog.getTimeInMillis();
                            // Only a time strictly after now is accepted; an equal or earlier time
                            // shows a toast and leaves the event unchanged. The dialog closes
                            // either way.
                            if(time > System.currentTimeMillis()){
                                groupEvent.setEventTime(time);
                                timeText.setText(TimeUtil.formatGroupEventTime(groupEvent.mEventTime));

                                modified = true;
                            }else{
                                Toast.makeText(getMainActivity(), R.string.tips_group_event_date_can_not_be_lte_current_date, Toast.LENGTH_SHORT).show();
                            }

                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }

        void editAddress(){
            Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
            intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_event_address));
            intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_event_address));
            intent.putExtra("extra_textTips", getString(R.string.text_publish_group_event_address_tips));
            intent.putExtra("extra_inputMaxLength", 256);
            intent.putExtra("extra_inputText", groupEvent.address);
            intent.putExtra("extra_intFlagEventBus", 3);
            startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            // One listener serves all four rows: the clicked view's id picks the editor, and any
            // other id does nothing.
            switch (v.getId()) {
                case R.id.text_name_layout:{
                    editName();
                }
                break;
                case R.id.text_description_layout:{
                    editDescription();
                }
                break;
                case R.id.text_time_layout:{
                    editTime();
                }
                break;
                case R.id.text_address_layout:{
                    editAddress();
                }
                break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.group_event_detail);

        super.onCreate(savedInstanceState);

        globalLayout = (ViewGroup)findViewById(R.id.global_layout);

        nameText = (TextView)findViewById(R.id.text_name);
        descriptionText = (TextView)findViewById(R.id.text_description);
        timeText = (TextView)findViewById(R.id.text_time);
        addressText = (TextView)findViewById(R.id.text_address);

        timeImage = (ImageButton)findViewById(R.id.time_image);
        mapImage = (ImageButton)findViewById(R.id.map_image);

        checkinCountText = (TextView)findViewById(R.id.text_checkincount);

        memberListView = (ViewGroup)findViewById(R.id.member_list);
        // Each member slot is an included layout, and all five share the inner user_icon id, so
        // the icon is looked up inside its slot.
        userIcon0 = (ImageView)findViewById(R.id.user_icon_0).findViewById(R.id.user_icon);
        userIcon1 = (ImageView)findViewById(R.id.user_icon_1).findViewById(R.id.user_icon);
        userIcon2 = (ImageView)findViewById(R.id.user_icon_2).findViewById(R.id.user_icon);
        userIcon3 = (ImageView)findViewById(R.id.user_icon_3).findViewById(R.id.user_icon);
        userIcon4 = (ImageView)findViewById(R.id.user_icon_4).findViewById(R.id.user_icon);

        joinLayout = (ViewGroup)findViewById(R.id.join_layout);
        joinButton = (Button)findViewById(R.id.button_join);

        deleteLayout = (ViewGroup)findViewById(R.id.delete_layout);
        deleteButton = (Button)findViewById(R.id.button_delete);

        arrowRight1 = (ImageView)findViewById(R.id.arrow_right_1);
        arrowRight2 = (ImageView)findViewById(R.id.arrow_right_2);
        arrowRight3 = (ImageView)findViewById(R.id.arrow_right_3);
        arrowRight4 = (ImageView)findViewById(R.id.arrow_right_4);
        nameLayout = (ViewGroup)findViewById(R.id.text_name_layout);
        descriptionLayout = (ViewGroup)findViewById(R.id.text_description_layout);
        timeLayout = (ViewGroup)findViewById(R.id.text_time_layout);
        addressLayout = (ViewGroup)findViewById(R.id.text_address_layout);
        memberListLayout = (ViewGroup)findViewById(R.id.member_list_layout);

        // Group to create the event in, or -1 if the extra is absent.
        groupId = getIntent().getIntExtra("extra_createGroupEventAtGroupId", -1);
        groupEvent = getIntent().getParcelableExtra("extra_groupEventInfoBean");
        int eventId = getIntent().getIntExtra("extra_groupEventInfoBeanId", -1);

        //如果数据并未给出，则需要拉取数据
        needLoad = groupEvent == null && eventId >0;

        // With no bean, a placeholder gives the views non-null text. If an id was given, the
        // loaded event replaces it; otherwise it becomes the draft of a new event.
        if(groupEvent == null){
            groupEvent = new GroupEventAdapterBean();
            groupEvent.name="";
            groupEvent.address="";
            groupEvent.city = "";
            groupEvent.createTime = System.currentTimeMillis();
            groupEvent.description = "";
            // The default start is 24 hours after now, which keeps it in the future for the join
            // and edit-button checks.
            groupEvent.eventTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
            groupEvent.groupId = groupId;
            groupEvent.id = eventId;
            // The creator counts as the only member: slot 0 and memberList both hold the current
            // uid, so one icon shows.
            groupEvent.memberCount = 1;
            groupEvent.mCheckinUid0 = getCurrentUser().uid;
            groupEvent.memberList = String.valueOf(getCurrentUser().uid);

            // mEventTime mirrors eventTime as a Date. The text, calendar and picker use
            // mEventTime, while the join and navigation checks compare eventTime.
            groupEvent.mEventTime = new Date(groupEvent.eventTime);

            // The screen opens as a new event in edit mode only when neither a bean nor a positive
            // id was passed.
            if(groupEvent.id <=0 ){
                //创建主题活动
                creating = true;
                editing = true;
            }
        }

        // This fills text and icons only; mode-dependent visibility waits for onResume.
        refreshViews();
    }

    /*
	 * 收到Eventbus类IdTextEvent后调用此方法
	 */
    public void onEventMainThread(IdTextEvent event) {
        // EventBus calls this on the main thread with text returned from the field editor.
        // event.id picks the field (1 name, 2 description, 3 address) and event.name carries the
        // text. Empty text is ignored, so a field cannot be cleared this way.
        if(event != null){
            if(event.id == 1){
                //修改主题活动名称
                if(StringUtils.isNotEmpty(event.name)){
                    groupEvent.name = event.name;
                    // While creating, an empty name keeps the generic create title; otherwise the
                    // title follows the name.
                    getNavigationBarHelper().titleLabel.setText(creating && StringUtils.isEmpty(groupEvent.name) ? getString(R.string.text_create_group_topic_event) : groupEvent.name);
                    nameText.setText(groupEvent.name);

                    modified = true;
                }
            }else if(event.id == 2){
                //修改主题活动描述
                if(StringUtils.isNotEmpty(event.name)){
                    groupEvent.description = event.name;
                    descriptionText.setText(groupEvent.description);

                    modified = true;
                }
            }else if(event.id == 3){
                //修改主题活动地址
                if(StringUtils.isNotEmpty(event.name)){
                    groupEvent.address = event.name;
                    addressText.setText(groupEvent.address);

                    modified = true;
                }
            }
        }
    }

    /**
     * Copies groupEvent into the text views, member icons and navigation bar, and recomputes
     * joined. It runs in onCreate and again after a successful load.
     */
    private void refreshViews() {
        nameText.setText(groupEvent.name);
        descriptionText.setText(groupEvent.description);
        timeText.setText(TimeUtil.formatGroupEventTime(groupEvent.mEventTime));
        addressText.setText(groupEvent.address);

        refreshMemberIcons();

        //日历、地图及成员列表入口
        timeImage.setOnClickListener(editCalendarListener);
        // geo:0,0?q= asks a map app to search the address text. The tag is set here, so it holds
        // the address as of this refresh.
        mapImage.setTag(R.id.tag_uri, "geo:0,0?q="+groupEvent.address);
        mapImage.setOnClickListener(getActivityHelper().uriClickListener);

        memberListView.setOnClickListener(memberListListener);

        getNavigationBarHelper().titleLabel.setText(creating && StringUtils.isEmpty(groupEvent.name) ? getString(R.string.text_create_group_topic_event) : groupEvent.name);

        //导航栏
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navLeft.setOnClickListener(exitListener);
        // The right button stays hidden until updateNavigationBar decides by role.
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

        // The group interface decides from the event id and the check-in uid slots.
        joined = getGroupInterface().isJoinedGroupEvent(groupEvent.id, groupEvent.mCheckinUid0, groupEvent.mCheckinUid1,
                groupEvent.mCheckinUid2, groupEvent.mCheckinUid2, groupEvent.mCheckinUid3, groupEvent.mCheckinUid4);

    }

    /**
     * Fetches the detail with the content hidden. An empty profile shows a dialog that closes the
     * screen. Otherwise the bean is rebuilt from the profile, the role is stored and the views are
     * refreshed on the UI thread before the content is shown again.
     */
    private void loadGroupEvent(int eventId) {
        globalLayout.setVisibility(View.GONE);
        getActivityHelper().setStatusFromResId(R.string.text_loading);
        getAppService().getGroupEventDetail(eventId, new DelegatingCallback() {
            public void handleLoadResult(JSONObject result, LoadState loadState) throws Exception {
                getActivityHelper().hideLoading();
                JSONObject retJson = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);

                JSONObject eventJson = JSONUtils.getJSONObject(retJson, "profile", JSONUtils.EMPTY_JSONOBJECT);
                if(JSONUtils.isEmpty(eventJson)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(GroupEventDetailActivity.this)
                                    .setMessage(R.string.error_can_not_open_group_event_detail)
                                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).show();
                        }
                    });
                }else{
                    groupEvent = new GroupEventAdapterBean(eventJson);

                    //加载成功
                    needLoad = false;
                    // -1 means the profile gave no group, so the id from the intent is kept.
                    if(groupEvent.groupId != -1){
                        groupId = groupEvent.groupId;
                    }

                    // eventRole falls back to the role already cached for the group, so storing it
                    // leaves the cache unchanged when the reply omits it.
                    int eventRole = JSONUtils.getInt(retJson, "eventRole", getGroupInterface().getGroupRole(groupId));
                    getGroupInterface().setGroupRole(groupId, eventRole);

                    // refreshViews must run first: it hides the right navigation area, and
                    // updateNavigationBar then shows it for managers and founders.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshViews();
                            updateNavigationBar();

                            globalLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception error) {
                getActivityHelper().handleError(error);
            }

            @Override
            public void onFinish(Object result, LoadState loadState) throws Exception {
                handleLoadResult((JSONObject)result, loadState);
            }
        });
    }

    /**
     * Hides all five icons, then shows the first min(memberCount, 5) slots; memberCount 3 shows
     * icons 0 to 2. Each shown icon is tagged with its uid for the profile click listener. The
     * count text shows the full memberCount, even above five.
     */
    private void refreshMemberIcons() {
        userIcon4.setVisibility(View.GONE);
        userIcon3.setVisibility(View.GONE);
        userIcon2.setVisibility(View.GONE);
        userIcon1.setVisibility(View.GONE);
        userIcon0.setVisibility(View.GONE);

        if(groupEvent.memberCount >0){
            mUserIconImageLoader.showAvatarDefaultRefresh(userIcon0, groupEvent.mCheckinUid0, groupEvent.mCheckinUid0Avatar, false);
            userIcon0.setTag(R.id.tag_user_uid, Long.valueOf(groupEvent.mCheckinUid0));
            userIcon0.setOnClickListener(getActivityHelper().profileClickListener);
            userIcon0.setVisibility(View.VISIBLE);
        }
        if(groupEvent.memberCount >1){
            mUserIconImageLoader.showAvatarDefaultRefresh(userIcon1, groupEvent.mCheckinUid1, groupEvent.mCheckinUid1Avatar, false);
            userIcon1.setTag(R.id.tag_user_uid, Long.valueOf(groupEvent.mCheckinUid1));
            userIcon1.setOnClickListener(getActivityHelper().profileClickListener);
            userIcon1.setVisibility(View.VISIBLE);
        }
        if(groupEvent.memberCount >2){
            mUserIconImageLoader.showAvatarDefaultRefresh(userIcon2, groupEvent.mCheckinUid2, groupEvent.mCheckinUid2Avatar, false);
            userIcon2.setTag(R.id.tag_user_uid, Long.valueOf(groupEvent.mCheckinUid2));
            userIcon2.setOnClickListener(getActivityHelper().profileClickListener);
            userIcon2.setVisibility(View.VISIBLE);
        }
        if(groupEvent.memberCount >3){
            mUserIconImageLoader.showAvatarDefaultRefresh(userIcon3, groupEvent.mCheckinUid3, groupEvent.mCheckinUid3Avatar, false);
            userIcon3.setTag(R.id.tag_user_uid, Long.valueOf(groupEvent.mCheckinUid3));
            userIcon3.setOnClickListener(getActivityHelper().profileClickListener);
            userIcon3.setVisibility(View.VISIBLE);
        }
        if(groupEvent.memberCount >4){
            mUserIconImageLoader.showAvatarDefaultRefresh(userIcon4, groupEvent.mCheckinUid4, groupEvent.mCheckinUid4Avatar, false);
            userIcon4.setTag(R.id.tag_user_uid, Long.valueOf(groupEvent.mCheckinUid4));
            userIcon4.setOnClickListener(getActivityHelper().profileClickListener);
            userIcon4.setVisibility(View.VISIBLE);
        }

        checkinCountText.setText(getString(R.string.text_checkincount, groupEvent.memberCount));
    }

    /**
     * Switches between the edit layout (arrows, field listeners, delete for saved events, no
     * calendar, map, member row or join) and the view layout. In view mode, the join row appears
     * only for a member, manager or founder who has not joined and whose event is still in the
     * future.
     */
    final void updateEditMode(){
        if(editing){
            //修改模式
            //隐藏不需要显示的
            timeImage.setVisibility(View.GONE);
            mapImage.setVisibility(View.GONE);
            //显示所有箭头
            arrowRight1.setVisibility(View.VISIBLE);
            arrowRight2.setVisibility(View.VISIBLE);
            arrowRight3.setVisibility(View.VISIBLE);
            arrowRight4.setVisibility(View.VISIBLE);
            nameLayout.setOnClickListener(fieldEditListener);
            descriptionLayout.setOnClickListener(fieldEditListener);
            timeLayout.setOnClickListener(fieldEditListener);
            addressLayout.setOnClickListener(fieldEditListener);
            memberListLayout.setVisibility(View.GONE);

            // Delete is offered only for an event that exists on the server (id > 0).
            if (groupEvent.id > 0) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(deleteListener);
            } else {
                deleteLayout.setVisibility(View.GONE);
            }

            joinLayout.setVisibility(View.GONE);
        }else{
            //正常模式
            //显示日历及地图按钮
            timeImage.setVisibility(View.VISIBLE);
            mapImage.setVisibility(View.VISIBLE);
            //隐藏所有箭头
            arrowRight1.setVisibility(View.GONE);
            arrowRight2.setVisibility(View.GONE);
            arrowRight3.setVisibility(View.GONE);
            arrowRight4.setVisibility(View.GONE);
            // setClickable(false) stops the rows reacting. The listeners stay attached, and
            // setOnClickListener in edit mode makes the rows clickable again.
            nameLayout.setClickable(false);
            descriptionLayout.setClickable(false);
            timeLayout.setClickable(false);
            addressLayout.setClickable(false);

            memberListLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);

            if(joined){
                //如果已经参加
                joinLayout.setVisibility(View.GONE);
                // The early return skips the role check, since joined already hides the row.
                return;
            }


            if(GroupRoleType.in(getGroupInterface().getGroupRole(groupEvent.groupId), GroupRoleType.MEMBER, GroupRoleType.MANAGER, GroupRoleType.FOUNDER)){
                // Events whose time is now or past cannot be joined.
                if(groupEvent.eventTime > System.currentTimeMillis()){
                    //如果是成员
                    joinLayout.setVisibility(View.VISIBLE);
                    joinButton.setOnClickListener(joinListener);
                }else{
                    joinLayout.setVisibility(View.GONE);
                }
            }else{
                //非团队成员
                joinLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Managers and founders see a text button (Save while editing, Edit otherwise), but only for a
     * future event. Everyone else, and any past event, gets an invisible right area that still
     * takes its space.
     */
    private void updateNavigationBar() {
        //如果有权限，需要显示管理入口
        if(GroupRoleType.in(getGroupInterface().getGroupRole(groupEvent.groupId), GroupRoleType.MANAGER, GroupRoleType.FOUNDER)){
            if(groupEvent.eventTime > System.currentTimeMillis()){
                getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
                getNavigationBarHelper().navRight.setVisibility(View.GONE);
                getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
                getNavigationBarHelper().navRightText.setText(editing ? R.string.text_save : R.string.text_edit);
                getNavigationBarHelper().navRightText.setOnClickListener(editModeListener);
            }else{
                getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
            }
        }else{
            getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from a field editor.
        updateEditMode();

        updateNavigationBar();

        // A successful load clears needLoad, so returning from another screen does not fetch
        // again.
        if(needLoad){
            //加载活动详情
            loadGroupEvent(groupEvent.id);
        }
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
}
