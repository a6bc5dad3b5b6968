package com.quadavik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import cn.jpush.im.android.api.JMessageClient;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.image.CacheFileNames;
import com.bellatro.client.android.pojos.GroupRoleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.json.JSONObject;

public final class DialogButtonListeners {

	protected final Handler mainHandler;

	public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * cancel() also fires the dialog's OnCancelListener, which dismiss() does not.
	 */
	public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	// 打开名片编辑
	public final View.OnClickListener editCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContextActivity(), BusinessCardEditActivity.class);
			startSlideUp(intent);
		}

	};

	/**
	 * Reads the same fields that bindAccounts clears once each server answer arrives, so it
	 * reports a binding only while those fields are still set.
	 */
	public final void reportBindingEvents() {
		if (getCurrentUser().weiboUid > 0) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "微博注册绑定");
		}

		if (StringUtils.isNotEmpty(getCurrentUser().qqOpenId)) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "QQ注册绑定");
		}

		if (StringUtils.isNotEmpty(getCurrentUser().linkedinToken)) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "LinkedIn注册绑定");
		}

		if (StringUtils.isNotEmpty(getCurrentUser().wechatOpenId)) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "WeChat注册绑定");
		}
	}

	public final void bindAccounts() {
		if (getCurrentUser().weiboUid > 0) {
			getDataManager().loadUser(getCurrentUser().weiboUid, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					final JSONObject data = JSONUtils.getJSONObject(jsonObject, "Result",
							JSONUtils.EMPTY_JSONOBJECT);
					// A missing "back" key gives -99, which counts as not bound.
					int badgeLevel = JSONUtils.getInt(data, "back", -99);
					if (badgeLevel == 1) {
						try {
							if (getCurrentUser().isModified()) {
								fetchWeiboInfo(null);
							}
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}
					// Cleared whatever the server answered, so a later call does not send the same
					// binding again. Exceptions from fetchWeiboInfo are logged so this line is
					// still reached.
					getCurrentUser().weiboUid = 0;
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

		if (StringUtils.isNotEmpty(getCurrentUser().qqOpenId)) {
			getDataManager().bindQq(getCurrentUser().qqOpenId, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					getCurrentUser().qqOpenId = "";
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

		if (StringUtils.isNotEmpty(getCurrentUser().linkedinToken)) {
			getDataManager().bindLinkedIn(getCurrentUser().linkedinToken, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					final JSONObject data = JSONUtils.getJSONObject(jsonObject, "Result",
							JSONUtils.EMPTY_JSONOBJECT);
					int badgeLevel = JSONUtils.getInt(data, "back", -99);
					if (badgeLevel == 1) {
						getCurrentUser().linkedinBound = true;
					}
					// The token is dropped even when binding failed; linkedinBound is set only on
					// back == 1.
					getCurrentUser().linkedinToken = "";
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

		if (StringUtils.isNotEmpty(getCurrentUser().wechatOpenId)) {
			getDataManager().bindWechat(getCurrentUser().wechatOpenId, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					getCurrentUser().wechatOpenId = "";
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

	}

	/**
	 * True when both names are empty, or when the company or the job is empty. For example, an
	 * English name with an empty job counts as incomplete.
	 */
	public final boolean isProfileIncomplete() {
		return ((StringUtils.isEmpty(getCurrentUser().chineseName) && StringUtils
				.isEmpty(getCurrentUser().englishName)) || StringUtils.isEmpty(getCurrentUser().company))
				|| StringUtils.isEmpty(getCurrentUser().job);
	}

	/**
	 * Created on first use and then cached. activity must already be set.
	 */
	public final InputMethodManager getInputMethodManager() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}

	Activity activity;
	private InputMethodManager inputMethodManager;

	/**
	 * 生成分享用的名片图片
	 * 
	 * @return 生成的图片文件，失败时为 null
	 */
	public final File createShareImage() {
		File file = getDataManager().getCacheFile("weibo_fx.jpg");

		boolean success;
		Bitmap outBitmap = null;
		Bitmap iconBitmap = null;
		Bitmap mergedUserIcon = null;
		try {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.LEFT);

			paint.setAlpha(255);
			Rect rect = new Rect();

			TextPaint textPaint = new TextPaint();
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTextSize(20);
			textPaint.setAlpha(255);
			textPaint.setAntiAlias(true);

			paint.setTextAlign(Align.LEFT);
			AssetManager assets = activity.getResources().getAssets();
			InputStream inputStream = assets.open("weibo_fx.jpg");
			outBitmap = BitmapFactory.decodeStream(inputStream).copy(Bitmap.Config.ARGB_8888, true);

			String iconFilePath = CacheFileNames.shardedIconPath(getCurrentUser().uid);
			File iconFile = getDataManager().getCacheFile(iconFilePath);
			if (iconFile.exists() && iconFile.length() > 0 && iconFile.canRead()) {
				try {
					// If the cached file cannot be decoded, decodeStream yields null and copy
					// throws. That is logged here, and the default photo below is used instead.
					iconBitmap = BitmapFactory.decodeStream(new FileInputStream(iconFile)).copy(
							Bitmap.Config.ARGB_8888, true);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}

			}
			if (iconBitmap == null) {
				iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_photo).copy(
						Bitmap.Config.ARGB_8888, true);
			}
			// The 92-pixel icon is drawn at (29, 29) inside the white 100x100 square at (25,
			// 25)-(125, 125). It covers 29 to 121 on each axis, which leaves a 4-pixel white frame
			// on every side.
			final int out_width = 92;
			mergedUserIcon = Bitmap.createScaledBitmap(iconBitmap, out_width, out_width, true);
			// createScaledBitmap can hand back the source bitmap itself, so the identity check
			// keeps the scaled icon from being recycled before it is drawn.
			if (iconBitmap != null && !iconBitmap.isRecycled() && iconBitmap != mergedUserIcon) {
				iconBitmap.recycle();
			}
			Canvas canvas = new Canvas(outBitmap);

			paint.setColor(Color.WHITE);
			// 左上 x，左上 y，右下 x，右下 y
			rect.set(25, 25, 125, 125);
			canvas.drawRect(rect, paint);
			canvas.drawBitmap(mergedUserIcon, 29, 29, paint);

			textPaint.setTextSize(22);
			final int width = 320;

			String name = getCurrentUser().chineseName.trim();

			// 如果存在英文名
			if (StringUtils.isNotEmpty(getCurrentUser().englishName)) {
				final String englishName = getCurrentUser().englishName.trim();
				name += " " + englishName;
			}

			StaticLayout layout = new StaticLayout(name, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

			canvas.translate(145, 20);
			layout.draw(canvas);

			String company = "";
			// 如果存在公司名
			if (StringUtils.isNotEmpty(getCurrentUser().company)) {
				company += getCurrentUser().company.trim();
			}

			// Each row is shifted down by the height of the layout above it, so a name that wraps
			// onto two lines pushes the company, job and ID rows down.
			canvas.translate(0, layout.getHeight());
			textPaint.setTextSize(20);
			layout = new StaticLayout(company, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			layout.draw(canvas);

			String job = "";
			if (StringUtils.isNotEmpty(getCurrentUser().department)) {
				job += getCurrentUser().department.trim() + " ";
			}
			if (StringUtils.isNotEmpty(getCurrentUser().job)) {
				job += getCurrentUser().job.trim();
			}

			canvas.translate(0, layout.getHeight());
			textPaint.setTextSize(20);
			layout = new StaticLayout(job, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			layout.draw(canvas);

			// The shown ID is the uid times three, computed as a long so a large int uid cannot
			// overflow. For example, uid 1000 is shown as 3000.
			final String title = activity.getString(R.string.text_profile_uid) + ": " + (getCurrentUser().uid * 3L);

			canvas.translate(0, layout.getHeight());
			textPaint.setTextSize(21);
			layout = new StaticLayout(title, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			layout.draw(canvas);

			canvas.save();

			ByteArrayOutputStream output = new ByteArrayOutputStream();

			outBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
			// Opened without append, so each call overwrites the previous share image in the same
			// cache file.
			FileOutputStream fos = new FileOutputStream(file, false);

			fos.write(output.toByteArray());
			fos.close();
			output.close();
			mergedUserIcon.recycle();
			outBitmap.recycle();
			success = true;
		} catch (final Exception e) {
			LogUtils.printStackTrace(e);
			success = false;
		} catch (final OutOfMemoryError e) {
			LogUtils.printStackTrace(e);
			success = false;
		}

		return (success ? file : null);
	}

	public final AdapterView.OnItemLongClickListener itemLongClickListener = new UserItemLongClickListener(this);

	/**
	 * 打开资讯APP，未安装时打开下载页
	 */
	public final void openNewsApp() {
		// If launchActivity throws ActivityNotFoundException because the app is absent, the
		// download page is opened instead.
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName("com.bellatro.client.android.news",
					"com.bellatro.client.android.news.WelcomeActivity");
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchActivity(intent);
		} catch (ActivityNotFoundException e) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri parse = Uri.parse("http://downloads.example/sqt_down.jsp");
			intent.setData(parse);
			launchActivity(intent);
		}
	}

	/**
	 * 打开便签APP，未安装时打开下载页
	 */
	public final void openNoteApp() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName("com.bellatro.bnote", "com.bellatro.bnote.WelcomeActivity");
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchActivity(intent);
		} catch (ActivityNotFoundException e) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri parse = Uri.parse("http://downloads.example/note_down.jsp");
			intent.setData(parse);
			launchActivity(intent);
		}
	}

	/**
	 * 标注行业动态需要变动
	 */
	public void markIndustryChanged() {
		// The preference file name carries the uid, so these flags are kept per user. Each of the
		// four screens has its own flag to read and reset.
		SharedPreferences.Editor editor = getContextActivity().getSharedPreferences(
				"com_industry_android_" + getCurrentUser().uid, Context.MODE_PRIVATE).edit();

		editor.putBoolean("mywantbuyactivity_is_industry_change", true);
		editor.putBoolean("industrypurchasetimelineactivity_is_industry_change", true);

		editor.putBoolean("purchaseplazaactivity_is_industry_change", true);
		editor.putBoolean("industryuserlistactivity_is_industry_change", true);

		editor.commit();
	}

	/**
	 * 无操作
	 */
	public final void noOp() {
	}

	public final void cancelLoading() {
		loginJMessage(false);
	}

	/**
	 * 延迟5秒后检查与固定账号的单聊会话是否存在
	 */
	public final void checkDefaultConversation() {
		if (getCurrentUser().isModified()) {
			// Runs off the calling thread because of the sleep. After the 5-second wait,
			// isModified is checked again, since the user state may have changed in the meantime.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// An interrupted sleep is only logged, and the check still runs.
						Thread.sleep(5000L);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (getCurrentUser().isModified()
							&& JMessageClient.getSingleConversation(String.valueOf(6685785)) == null) {
						getDataManager().createDefaultConversation(null);
					}
				}
			}).start();
		}
	}

	/**
	 * 点击加入群
	 */
	public final class GroupJoinClickListener implements View.OnClickListener {

		private View view;
		private Button button;
		private int groupId;

		public GroupJoinClickListener(View view, Button button, int groupId) {
			this.view = view;
			this.button = button;
			this.groupId = groupId;
		}

		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(getContextActivity(), "SC_GroupDetail_Join_v1635", "搜人脉_群详情_点击加入群组");

			// Despite its name, this is true when company or job is empty. In that case the prompt
			// is shown and the method returns before the view is hidden or any request is sent.
			boolean perfect = StringUtils.isEmpty(getCurrentUser().company)
					|| StringUtils.isEmpty(getCurrentUser().job);
			if (perfect) {
				isSchoolNameValid(activity.getString(R.string.text_perfect_person_info_can_join_group));
				return;
			}

			view.setVisibility(View.GONE);

			// Only a user with no role in the group sends an application. For any other role, the
			// view is hidden and nothing is sent.
			if (getUserProfile().getRole(groupId) == GroupRoleType.STRANGER.value) {
				getDataManager().applyToGroup(groupId, new DelegatingCallback() {

					public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
						final JSONObject data = JSONUtils.getJSONObject(jsonObject, "Result",
								JSONUtils.EMPTY_JSONOBJECT);

						// A missing code gives -1 and falls to the error dialog.
						final int messageCode = JSONUtils.getInt(data, "messageCode", -1);

						switch (messageCode) {
						case 2: {// 申请成功
							// The local role becomes REQUEST, so a later click no longer sees
							// STRANGER and does not apply again.
							getUserProfile().put(groupId, GroupRoleType.REQUEST.value);

							// The dialog is posted to mainHandler and skipped when the activity is
							// gone or finishing, because this callback's thread is not guaranteed.
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									if (getContextActivity() != null && !getContextActivity().isFinishing()) {
										AlertDialog.Builder builder = new AlertDialog.Builder(getContextActivity());
										builder.setMessage(R.string.text__apply_group_member_success);
										builder.setPositiveButton(R.string.text_ok, dismissListener);
										builder.show();
									}
								}
							});
						}
							break;

						default:
							showErrorDialog(messageCode);
							break;
						}
					}

					@Override
					public void onFinish(Object result, LoadState loadState) throws Exception {
						parseResult((JSONObject) result, loadState);
					}
				});
			}
		}
	}

}
