/*
 * Receives WeChat SDK callbacks and turns a successful authorization response into a login screen
 * or a stored code. onCreate and onNewIntent hand the current intent to the IWXAPI from the WeiXin
 * singleton, which calls back onReq or onResp on this activity. onResp finishes the activity
 * whatever the result.
 */
package com.quadavik.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.quadavik.app.reg.Index2Activity;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.quadavik.AbstractBaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面
 */
public class WXEntryActivity extends AbstractBaseActivity implements IWXAPIEventHandler {

	/**
	 * Static, so the value outlives this activity after it finishes.
	 */
	public static String lastAuthCode;

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.v("rmt_weixin", "onCreate");
		super.onCreate(savedInstanceState);
		wxApi = WeiXin.getInstance(this).iwxapi;
		wxApi.handleIntent(getIntent(), WXEntryActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.v("rmt_weixin", "onNewIntent");
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent rather than the one that created
		// the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, WXEntryActivity.this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.v("rmt_weixin", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.v("rmt_weixin", "resp.errCode = " + resp.errCode);
		if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
			LogUtils.v("rmt_weixin", "(resp instanceof SendAuth.Resp) = " + (resp instanceof SendAuth.Resp));
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;

				// Responses without a state are ignored and only finish the activity.
				if (StringUtils.isNotEmpty(sendResp.state)) {
					String code = sendResp.code;
					LogUtils.v("rmt_weixin", "微信注册登录响应返回");

					// Each matched state constant is set to null, so a later response carrying the
					// same state matches none of the branches.
					if (sendResp.state.equals(WeiXin.StateConstant.LOGIN_STATE)) {
						WeiXin.StateConstant.LOGIN_STATE = null;
						Intent intent = new Intent(getMainActivity(), Index2Activity.class);
						intent.putExtra(Index2Activity.extraWechatLoginCode, code);
						startActivity(intent);
					} else if (sendResp.state.equals(WeiXin.StateConstant.BIND_STATE)) {
						WeiXin.StateConstant.BIND_STATE = null;
						lastAuthCode = code;
					} else if (sendResp.state.equals(WeiXin.StateConstant.OTHER_STATE)) {
						WeiXin.StateConstant.OTHER_STATE = null;
						lastAuthCode = code;
					}
				}
			}
		}
		this.finish();
	}

}
