/*
 * Lets the user choose whether contacts see their email and phone, with tapping either row
 * toggling its checkbox. Both boxes start from the current user's settings, and nothing is sent
 * while they change. finish sends one updateUserSettings call that carries the two box states
 * along with the user's other settings, so every exit goes through that call.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bellatro.android.util.MobclickAgentUtils;

/**
 * 个人信息隐私设置,在布局里添加隐私设置需要什么开关，
 * 布局中ID为check_xxx_layout，checkbox ID为check_xxx,响应方法为clickListener 然后在onCreate里
 * 对xxx对应的按钮添加监听器clickListener,在onCreate初始化
 * checkbox选定的值从本地用户，这里更新信息
 * finish时提交设置
 *
 */
public class PrivacySettingActivity extends AbstractBaseActivity {
  private View emailLayout;
  private View phoneLayout;
  private CheckBox emailCheck;
  private CheckBox phoneCheck;
  
  /**
   * The whole row toggles its checkbox, and an analytics event is logged only when the box becomes
   * checked, not when it is cleared.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View view) {
      int id = view.getId();
      
      if(id == R.id.check_email_layout){
        emailCheck.setChecked(!emailCheck.isChecked());
        if(emailCheck.isChecked()){
        	MobclickAgentUtils.onEvent(PrivacySettingActivity.this, "PrivacySettings", "对我的人脉显示邮箱");
        }
      }else if(id == R.id.check_phone_layout){
        phoneCheck.setChecked(!phoneCheck.isChecked());
        if(phoneCheck.isChecked()){
        	MobclickAgentUtils.onEvent(PrivacySettingActivity.this, "PrivacySettings", "对我的人脉显示手机");
        }
      }
    }
  };
  
  @Override
  public void finish() {
    // Sent on every finish, even without changes. The other settings are re-read from the current
    // user, so only the phone and email values can differ; phone comes before email in the
    // arguments, and the callback is null.
    getAppService().updateUserSettings(getCurrentUser().getMessageNotifySetting(),
                      getCurrentUser().getFeedNotifySetting(),
                      getCurrentUser().getCommentNotifySetting(),
                      getCurrentUser().getSoundSetting(),
                      getCurrentUser().getVibrateSetting(),
                      phoneCheck.isChecked(),
                      emailCheck.isChecked(),
                      getCurrentUser().getAddFriendVerifySetting(),null);
    super.finish();
  }
  
  @Override
  protected int getActivityFinishAminationAction() {
    return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.setContentView(R.layout.private_setting);
    super.onCreate(savedInstanceState);
    
    emailLayout = findViewById(R.id.check_email_layout);
    phoneLayout = findViewById(R.id.check_phone_layout);
    emailCheck = (CheckBox) findViewById(R.id.check_email);
    phoneCheck = (CheckBox) findViewById(R.id.check_phone);
    
    emailLayout.setOnClickListener(clickListener);
    phoneLayout.setOnClickListener(clickListener);
    
    // The checkboxes start from the current user's stored values, which finish sends back unless
    // the user toggles them.
    emailCheck.setChecked(getCurrentUser().isShowEmail());
    phoneCheck.setChecked(getCurrentUser().isShowPhone());
    getNavigationBarHelper().titleLabel.setText(R.string.text_private_setting);
    getNavigationBarHelper().showBackButton();
    getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    
  }
  
}
