/*
 * Keeps upgrade prompts parsed from a server response in the static INFOS list, together with a
 * download URL, and shows a prompt dialog when a caller's entry calls for it. parseResponseJson
 * must run first; until then INFOS is empty and every check returns false. Each check method looks
 * up one fixed id, finds the top Activity and shows a dialog whose confirm button opens the
 * download URL. checkUpgradeInTimer adds a start delay and shows its prompt at most once per
 * process.
 */
package com.bellatro.client.android.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 升级tag
 *
 */
public final class UpgradeInfos {

	/**
	 * Parsed lazily from ApiClient.appVersion by the first isUpgrade call; zero means it has not
	 * been read yet.
	 */
	private static float CURRENT_VERSION = 0;
	
	/**
	 * Set by parseResponseJson and trimmed; while it is empty no dialog is shown.
	 */
	private static String UPGRADE_URL;

	public static final class UpgradeItem {
		
		/** remote */
		public long _id;
		/** remote */
		public String _name;
		/** remote */
		public int _value;
		/** remote */
		public float _version;
		/** remote */
		public int _switch;
		/** remote */
		public String _tips;
	
		public UpgradeItem(JSONObject obj) {
			_id = JSONUtils.getLong(obj, "id", 0l);
			_name = JSONUtils.getString(obj, "name", "").trim();
			_value = JSONUtils.getInt(obj, "value", 0);
			_version = JSONUtils.getFloat(obj, "version", 0);
			_switch = JSONUtils.getInt(obj, "switch", 0);
			_tips = JSONUtils.getString(obj, "tip", "").trim();
		}
		
		/**
		 * True only when _switch is 1 and the app version is lower than _version, compared as
		 * floats. For example, an app version of "3.2" with an item version of 3.3 and switch 1
		 * gives true, while item version 3.2 or switch 0 gives false.
		 */
		public boolean isUpgrade() {
			
			if (CURRENT_VERSION <= 0) {
				CURRENT_VERSION = Float.valueOf(ApiClient.appVersion);
			}
			
			return _switch == 1 && CURRENT_VERSION < _version;
		}

	}

	/**
	 * Replaced wholesale by each parseResponseJson call; lookups go through getItem.
	 */
	public static final ArrayList<UpgradeItem> INFOS = new ArrayList<UpgradeItem>();

	/**
	 * Each of these wrappers checks one fixed entry id, 10001 through 10005; id 10000 is used by
	 * checkUpgradeInTimer.
	 */
	public static final boolean checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(final Context context, final Runnable action) {
		return dialogCheckUpgrade(10001, context, action);
	}
	
	public static final boolean checkUpgradeInIWantBuy(final Context context, final Runnable action) {
		return dialogCheckUpgrade(10002, context, action);
	}
	
	public static final boolean checkUpgradeInMessageCentre(final Context context, final Runnable action) {
		return dialogCheckUpgrade(10003, context, action);
	}
	
	public static final boolean checkUpgradeInPushMessage(final Context context, final Runnable action) {
		return dialogCheckUpgrade(10004, context, action);
	}
	
	public static final boolean checkUpgradeInPushCardExchangeMessage(final Context context, final Runnable action) {
		return dialogCheckUpgrade(10005, context, action);
	}
	
	public static void parseResponseJson(JSONObject response) {
		// Clearing first means entries missing from a new response disappear rather than linger.
		INFOS.clear();
		
		UPGRADE_URL = JSONUtils.getString(response, "upgradeDownload", "").trim();
		
		final JSONArray array = JSONUtils.getJSONArray(response, "upgrade", null);
		if (JSONUtils.isNotEmpty(array)) {
		
			final int size = array.length();
			for (int i = 0; i < size; i++) {
				
				final JSONObject item = array.optJSONObject(i);
				// Null or empty array elements are skipped.
				if (!JSONUtils.isNotEmpty(item)) continue;
				
				INFOS.add(new UpgradeItem(item));
				
			}
		}
		
	}
	
	/**
	 * Returns true only when a dialog was shown. It returns false when the context is not an
	 * Activity, the URL is empty, no entry has the id, or isUpgrade is false.
	 */
	private static final boolean dialogCheckUpgrade(final long id, final Context context, final Runnable action) {
		
		final UpgradeItem item = getItem(id);
		
		// walk up to the outermost parent activity
		Activity activity = context instanceof Activity ? (Activity) context : null;
		// At most three parent levels are followed, so a deeper chain stops at the third ancestor.
		if (null != activity && null != activity.getParent()) activity = activity.getParent();
		if (null != activity && null != activity.getParent()) activity = activity.getParent();
		if (null != activity && null != activity.getParent()) activity = activity.getParent();
		
		if (null == activity || !StringUtils.isNotEmpty(UPGRADE_URL) || null == item || !item.isUpgrade())
			return false;
	
		final Activity finalActivity = activity;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity);
		builder.setMessage(item._tips);
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
		builder.setPositiveButton(R.string.text_update_now_more, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try {
					// A failure to start the view intent, such as no app handling the URL, is
					// swallowed.
					finalActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UPGRADE_URL)));
				} catch (Exception e) {}}});
		// Together with setCanceledOnTouchOutside below, this leaves the two buttons as the only
		// way to close the dialog.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		
		return true;
	}
	
	/**
	 * Linear scan: with duplicate ids the first parsed entry wins, and null is returned when
	 * nothing matches.
	 */
	public static UpgradeItem getItem(final long id) {
		for (UpgradeItem item : INFOS) {
			if (id == item._id) return item;
		}
		return null;
	}
	
	/**
	 * Set once the timed prompt has been shown; nothing here resets it, so that prompt appears at
	 * most once per process.
	 */
	private static boolean _temp_flag_check_upgrade_showned = false;
	/**
	 * Time of the first check since the last prompt; 0 means not started.
	 */
	private static long _temp_timer_in_check_upgrade = 0l;
	public static final boolean checkUpgradeInTimer(final Context context, final Runnable action) {

		if (_temp_flag_check_upgrade_showned)
			return false;
		
		final UpgradeItem item = getItem(10000);
		
		// The start time is stamped before the activity and entry checks, so the delay counts from
		// the first call even if that call could not show anything.
		if (_temp_timer_in_check_upgrade <= 0)
			_temp_timer_in_check_upgrade = System.currentTimeMillis();
	
		Activity activity = context instanceof Activity ? (Activity) context : null;
		if (null != activity && null != activity.getParent()) activity = activity.getParent();
		if (null != activity && null != activity.getParent()) activity = activity.getParent();
		if (null != activity && null != activity.getParent()) activity = activity.getParent();
		
		if (null == activity || !StringUtils.isNotEmpty(UPGRADE_URL) || null == item || !item.isUpgrade())
			return false;
		
		// A zero or negative delay disables the timed prompt. With _value 30 and a first call at
		// time T, calls before T + 30000 ms return false.
		if (item._value <= 0)
			return false;
		
		// _value is the delay in seconds before the prompt may appear
		if (System.currentTimeMillis() - item._value * 1000 < _temp_timer_in_check_upgrade)
			return false;
	
		final Activity finalActivity = activity;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity);
		builder.setMessage(item._tips);
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
		builder.setPositiveButton(R.string.text_update_now_more, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try {
					finalActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UPGRADE_URL)));
				} catch (Exception e) {}}});
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		
		// Once shown, the flag blocks further timed prompts and the start time is cleared.
		_temp_flag_check_upgrade_showned = true;
		_temp_timer_in_check_upgrade = 0l;
		return true;
	}

}
