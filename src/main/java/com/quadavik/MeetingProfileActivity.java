/*
 * Shows one meeting's details, fetched by the id passed in the launching intent, and lets the user
 * favorite, share, check in and add the meeting to a calendar. loadMeetingDetail asks the app
 * service for the detail JSON, and its callback copies the parsed values into the activity's
 * fields. It then posts refreshViewsTask to the UI thread, which rebuilds every view from those
 * fields. The favorite, unfavorite and check-in listeners each make their own service call and, on
 * the status code they expect, update the shared fields or buttons. The share dialog and the
 * calendar dialog only read fields that the last load filled in.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.view.ScrollerNumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议详情
 * 
 */
public class MeetingProfileActivity extends AbstractBaseActivity {

	private TextView textName;
	private TextView textAddress;
	private TextView textDate;
	private TextView textMonth;
	private TextView textDay;
	private ImageButton joinButton;
	private ImageButton commentButton;
	private ImageButton shareButton;
	private ViewGroup contentLayout;
	private ViewGroup meetingContentLayout;
	private ProgressBar loadingBar;
	/**
	 * Shared by all instances and used only by shareToWeibo to put the start date at the front of
	 * the post description.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 EEE");

	private LayoutInflater inflater = null;

	/**
	 * Filled from resources in onCreate and indexed by startWeekDayIndex; Date.getDay returns 0 to
	 * 6, so this array needs seven entries.
	 */
	String[] weekDayNames;
	/**
	 * Indexed by startMonthIndex; Date.getMonth is zero-based, so this array needs twelve entries.
	 */
	String[] monthNames;

	/**
	 * Read from the "extra_meetingId" intent extra, which gives 0 when the extra is absent, and
	 * used as the key for every service call this activity makes.
	 */
	private int meetingId;

	private String meetingName;
	private String meetingPlace;
	private Date startDate;
	private Date endDate;
	/**
	 * These three values are taken from startDate each time a load finishes, so refreshViewsTask
	 * can set the header labels without touching the Date again.
	 */
	int startMonthIndex;
	int startDayOfMonth;
	int startWeekDayIndex;
	int checkinCount;
	boolean isFavorite;
	JSONArray organizerArray;
	private String meetingStory;

	String latitude;
	String longitude;
	JSONArray commentArray;
	int commentCount;

	/**
	 * These two lists run in parallel: the avatar at index i belongs to the user id at index i. A
	 * load puts at most five entries in them, and a successful check-in can add the current user
	 * as one more.
	 */
	final ArrayList<Long> checkinUserIds = new ArrayList<Long>();
	final ArrayList<String> checkinUserAvatars = new ArrayList<String>();

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Finds each header view, button and container. The listeners and refreshViewsTask rely on
		// these references.
		this.setContentView(R.layout.meeting_detail);
		super.onCreate(savedInstanceState);

		this.textName = (TextView) this.findViewById(R.id.text_name);
		this.textAddress = (TextView) this.findViewById(R.id.text_address);
		this.textDate = (TextView) this.findViewById(R.id.text_date);
		this.textMonth = (TextView) this.findViewById(R.id.text_month);
		this.textDay = (TextView) this.findViewById(R.id.text_day);
		this.joinButton = (ImageButton) this.findViewById(R.id.button_join);
		this.commentButton = (ImageButton) this.findViewById(R.id.button_comment);
		this.shareButton = (ImageButton) this.findViewById(R.id.button_share);
		this.contentLayout = (ViewGroup) this.findViewById(R.id.content_layout);
		this.meetingContentLayout = (ViewGroup) this.findViewById(R.id.meeting_content_layout);
		this.loadingBar = (ProgressBar) this.findViewById(R.id.loading_bar);

		weekDayNames = this.getResources().getStringArray(R.array.week_days);
		monthNames = this.getResources().getStringArray(R.array.months);

		Intent intent = this.getIntent();
		// A missing extra gives meeting id 0, which is still sent to the service unchanged.
		this.meetingId = intent.getIntExtra("extra_meetingId", 0);

		this.inflater = this.getLayoutInflater();

		// Register onclick listener.
		this.joinButton.setOnClickListener(this.favoriteListener);
		// The shared comment listener reads the meeting id from this tag, so the tag has to be set
		// before any click, including the programmatic one below.
		this.commentButton.setTag(R.id.tag_meeting_id, this.meetingId);
		this.commentButton.setOnClickListener(getActivityHelper().meetingCommentClickListener);
		this.shareButton.setOnClickListener(this.shareListener);

		// The request starts here. Fields such as meetingName and startDate stay null until its
		// callback finishes.
		this.loadMeetingDetail();

		// Open the comments directly when requested.
		if (getIntent().getBooleanExtra("extra_isQuickOpenComments", false)) {
			// This runs right after the load has started, so the comments open without waiting for
			// the meeting details to arrive.
			getActivityHelper().meetingCommentClickListener.onClick(this.commentButton);
		}

		// These labels line up index by index with reminderOffsets; addToCalendar uses the
		// picker's selected index in both lists.
		this.reminderOptions.add("无");
		this.reminderOptions.add("提前1小时");
		this.reminderOptions.add("提前1天");
		this.reminderOptions.add("提前2天");
		this.reminderOptions.add("提前1周");
	}

	/**
	 * Calls getMeetingDetail with a callback. onStart shows the spinner and hides the content.
	 * onFinish parses the response into fields and posts refreshViewsTask. onError hides the
	 * spinner and passes the error to the helper.
	 */
	public synchronized void loadMeetingDetail() {

		DelegatingCallback task = new DelegatingCallback() {

			public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
				// Every lookup falls back to an empty object or a default value, so a missing
				// "Result" or "MeetingInfo" gives blank text and zero counts instead of an
				// exception.
				JSONObject responseObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);

				// Parse base info.
				JSONObject meetingInfo = JSONUtils.getJSONObject(responseObject, "MeetingInfo",
						JSONUtils.EMPTY_JSONOBJECT);
				meetingName = JSONUtils.getString(meetingInfo, "meetingName", "");
				meetingPlace = JSONUtils.getString(meetingInfo, "meetingPlace", "");
				Date startDate = null;
				Date endDate = null;
				// If StartDateTime fails to parse, endDate is never parsed either, because the
				// exception skips the second call; both then fall back below.
				try {
					startDate = TimeUtil.formatStartMeetingDate(JSONUtils.getString(meetingInfo, "StartDateTime", null));

					endDate = TimeUtil.formatEndMeetingDate(JSONUtils.getString(meetingInfo, "EndDateTime", null));
				} catch (ParseException e) {
					LogUtils.printStackTrace(e);
				}

				// A missing or unparseable date becomes the current time, so refreshViewsTask, the
				// share text and the calendar intent always get a non-null Date after a load.
				MeetingProfileActivity.this.startDate = (null == startDate ? new Date() : startDate);
				MeetingProfileActivity.this.endDate = (null == endDate ? new Date() : endDate);
				startMonthIndex = MeetingProfileActivity.this.startDate.getMonth();
				startDayOfMonth = MeetingProfileActivity.this.startDate.getDate();
				startWeekDayIndex = MeetingProfileActivity.this.startDate.getDay();

				checkinCount = JSONUtils.getInt(meetingInfo, "checkinCount", 0);

				JSONArray checkinUserInfoList = JSONUtils.getJSONArray(meetingInfo, "checkinUserInfoList", null);
				// Two formats are accepted. If a detailed user list is present, up to five ids and
				// avatars are taken from it. Otherwise the comma-separated "checkinList" string
				// supplies up to five ids with no avatars.
				if (JSONUtils.isNotEmpty(checkinUserInfoList)) {

					// Example: a list of 8 users keeps the first 5; a list of 3 keeps all 3. A
					// user object without "uid" is stored as id -1.
					int count = Math.min(5, checkinUserInfoList.length());

					// retrieve the latest check in user icons.
					checkinUserIds.clear();
					checkinUserAvatars.clear();
					for (int i = 0; i < count; i++) {
						JSONObject userJsonObject = checkinUserInfoList.optJSONObject(i);
						long userId = JSONUtils.getLong(userJsonObject, "uid", -1L);
						String avatar = JSONUtils.getString(userJsonObject, "avatar", null);
						checkinUserIds.add(userId);
						checkinUserAvatars.add(avatar);
					}

				} else {

					String checkinIdSet = JSONUtils.getString(meetingInfo, "checkinList", "");
					// Example: "12, 34,,56" splits into four pieces. The count is min(5, 4) = 4,
					// and the empty piece is skipped after trimming, leaving ids 12, 34 and 56,
					// each with a null avatar.
					String[] checkinIdLs = StringUtils.isNotEmpty(checkinIdSet) ? checkinIdSet.split(",") : StringUtils.EMPTY_STRING_ARRAY;
					int count = Math.min(5, checkinIdLs.length);
					// retrieve the latest check in user icons.
					checkinUserIds.clear();
					checkinUserAvatars.clear();
					for (int i = 0; i < count; i++) {
						String checkinId = checkinIdLs[i].trim();
						if (StringUtils.isNotEmpty(checkinId)) {
							long userId = Long.valueOf(checkinId);
							checkinUserIds.add(userId);
							checkinUserAvatars.add(null);
						}
					}
				}

				organizerArray = JSONUtils.getJSONArray(meetingInfo, "organizerArray",
						JSONUtils.EMPTY_JSONARRAY);
				meetingStory = JSONUtils.getString(meetingInfo, "Story", "");

				commentArray = JSONUtils.getJSONArray(responseObject, "CommentArray", JSONUtils.EMPTY_JSONARRAY);
				// -1 marks a missing "CommentCount"; in that case the number of comments actually
				// returned is used. Example: no count and 3 comments gives 3.
				commentCount = JSONUtils.getInt(responseObject, "CommentCount", -1);
				if (commentCount < 0) {
					commentCount = commentArray.length();
				}
				// The "0" defaults end up in the map URI, which then reads "geo:0,0?q=" followed
				// by the place.
				latitude = JSONUtils.getString(meetingInfo, "latitude", "0");
				longitude = JSONUtils.getString(meetingInfo, "longitude", "0");
				isFavorite = JSONUtils.getInt(meetingInfo, "isFavorite", 0) == 1;

				// The view update is posted to the UI thread because all the parsing above happens
				// inside the service callback.
				MeetingProfileActivity.this.runOnUiThread(refreshViewsTask);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) result, loadState);
			}

			@Override
			public void onStart() {
				// Posting this to the UI thread lets onStart be called from any thread.
				MeetingProfileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingBar.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.INVISIBLE);
					}
				});
			};

			@Override
			public void onError(Exception error) {
				MeetingProfileActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only the spinner is hidden here, and the content stays invisible;
						// showing the error itself is left to handleError.
						loadingBar.setVisibility(View.GONE);

					}
				});
				getActivityHelper().handleError(error);
			}

		};
		getAppService().getMeetingDetail(this.meetingId, task);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The navigation bar is set up on every resume, so this screen's title and check-in button
		// come back after another screen has changed them.
		getNavigationBarHelper().titleLabel.setText(R.string.text_meeting_desc);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);

		getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_checkin);
		getNavigationBarHelper().navRight.setOnClickListener(this.checkinListener);
	}

	/**
	 * Sends the remove-favorite request. Only a "back" status of 1 counts as success: that clears
	 * isFavorite, switches the icon and puts favoriteListener back on the button. Any other status
	 * leaves the button unchanged.
	 */
	private View.OnClickListener unfavoriteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			DelegatingCallback callback = new DelegatingCallback() {

				@Override
				public void onStart() {
					getActivityHelper().setStatusFromResId(R.string.text_no_favoriting);
				}

				public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
					// The status text set in onStart is hidden on every response, whatever its
					// status.
					getActivityHelper().hideLoading();

					int status = JSONUtils.getInt(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT),
							"back", -1);
					if (status == 1) {

						MeetingProfileActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isFavorite = false;
								joinButton.setImageResource(R.drawable.profile_action_no_collect);
								joinButton.setOnClickListener(favoriteListener);
							}
						});
					}
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					handleResult((JSONObject) result, loadState);
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleError(error);
				}
			};

			getAppService().removeMeetingFavorite(meetingId, callback);
		}
	};

	/**
	 * Sends the add-favorite request. Unlike removal, a "back" status of 0 counts as success here.
	 * It then offers to share on Weibo and swaps the button over to unfavoriteListener.
	 */
	private View.OnClickListener favoriteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			DelegatingCallback callback = new DelegatingCallback() {

				@Override
				public void onStart() {
					getActivityHelper().setStatusFromResId(R.string.text_favoriting);
				}

				public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
					getActivityHelper().hideLoading();

					int status = JSONUtils.getInt(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT),
							"back", -1);
					if (status == 0) {
						// 新建收藏

						MeetingProfileActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// The dialog is shown first and the button state is set right
								// after, without waiting for the user's answer, so the favorite is
								// recorded whether or not they share.
								new AlertDialog.Builder(getMainActivity())
										.setMessage(R.string.comfrim_add_ok_and_share_meeting_to_sina_weibo)
										.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
										.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();

												// 分享到新浪微博
												MeetingProfileActivity.this.shareToWeibo("meeting", "sina");
											}

										}).show();

								isFavorite = true;
								joinButton.setImageResource(R.drawable.profile_action_collect);
								joinButton.setOnClickListener(unfavoriteListener);
							}
						});

					}
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					handleResult((JSONObject) result, loadState);
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleError(error);
				}
			};

			getAppService().addMeetingFavorite(meetingId, callback);
		}
	};

	/**
	 * Offers two choices. Item index 0 sends the email and index 1 posts to Weibo; the order of
	 * the items array has to match these cases.
	 */
	private View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			new AlertDialog.Builder(getMainActivity())
					.setItems(new String[] { getString(R.string.text_email_share), getString(R.string.text_share_to_weibo) }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									// 通过Email分享
									sendEmail();
									break;

								case 1:
									// 转发到新浪微博
									shareToWeibo("meeting", "sina");
									break;

								default:
									break;
							}
						}

						// Builds a plain-text body from the loaded fields. Name, place and story
						// are each added only when non-empty. The time line is always added,
						// because startDate and endDate are non-null after a load.
						void sendEmail() {
							StringBuffer bodyTextBuff = new StringBuffer(getString(R.string.text_this_meeting_is_good_recommended_to_look_it));
							bodyTextBuff.append("\n\n");
							if (null != meetingName && meetingName.length() > 0) {
								bodyTextBuff.append(getString(R.string.text_label_name)).append(meetingName);

								bodyTextBuff.append("\n");
							}
							bodyTextBuff.append(getString(R.string.text_label_time)).append(
									getString(R.string.text_meeting_profile_date_value, TimeUtil.formatMeetingDateTime(startDate),
											 TimeUtil.formatMeetingDateTime(endDate)));
							bodyTextBuff.append("\n");
							if (null != meetingPlace && meetingPlace.length() > 0) {
								bodyTextBuff.append(getString(R.string.text_label_place)).append(meetingPlace);

								bodyTextBuff.append("\n");
							}
							if (null != meetingStory && meetingStory.length() > 0) {
								bodyTextBuff.append(getString(R.string.text_label_intro)).append(meetingStory);

								bodyTextBuff.append("\n");
								bodyTextBuff.append("\n");
							}
							bodyTextBuff.append(getString(R.string.text_starup_now_join_us)).append("\n").append("\n");

							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("message/rfc822");

							// The empty recipient arrays leave the To and Cc fields blank for the
							// user to fill in. "message/rfc822" limits the chooser to apps that
							// handle email.
							intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
							intent.putExtra(android.content.Intent.EXTRA_CC, new String[] {});
							intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.text_this_meeting_is_good_recommended_to_look_it));
							intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyTextBuff.toString());

							// A device with no email app throws ActivityNotFoundException, which
							// turns into a short toast instead of a crash.
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(MeetingProfileActivity.this, getString(R.string.text_can_not_open_email), Toast.LENGTH_SHORT).show();
							}
						}

					}).setNeutralButton(R.string.text_cancel, DialogButtonListeners.cancelListener).show();

		}
	};

	/**
	 * Builds the Weibo text from the meeting name, start date and place, then appends type and
	 * source to it as path segments.
	 */
	final void shareToWeibo(String type, String source) {
		String title = meetingName;
		String text;
		// Names over 40 characters are cut to their first 20 characters plus "...". Example: a
		// 45-character name becomes 23 characters; a 40-character name is kept whole.
		if (title.length() > 40) {
			text = title.substring(0, 20) + "...";
		} else {
			text = title;
		}

		// textLen only sets the buffer's starting capacity; it does not limit what is appended.
		int textLen = 50 - text.length();
		StringBuffer descriptionBuff = new StringBuffer(textLen);
		if (startDate != null) {
			descriptionBuff.append(dateFormat.format(startDate)).append("，");
		}
		// The place gets whatever room is left out of 50 characters, minus 2. Example: if the date
		// part takes 10 characters, addressLen is 38, and a 40-character place is cut to 38
		// characters plus "...".
		int addressLen = 50 - descriptionBuff.length() - 2;
		if (meetingPlace.length() >= addressLen) {
			descriptionBuff.append(meetingPlace.substring(0, addressLen)).append("...");
		} else {
			descriptionBuff.append(meetingPlace);
		}
		text = getString(R.string.text_share_meeting_to_sina_weibo_text, text, descriptionBuff.toString());

		StringBuilder linkUrl = new StringBuilder();
		// The link is the formatted text followed by "meeting/sina/" when called from this class's
		// callers.
		linkUrl.append(text).append(type).append("/").append(source).append("/");

		getActivityHelper().shareToWeibo(linkUrl.toString());
	}

	// Check in logic implement.

	private View.OnClickListener checkinListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			DelegatingCallback callback = new DelegatingCallback() {

				@Override
				public void onStart() {

				}

				public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {

					int status = JSONUtils.getInt(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT),
							"back", -1);
					if (status == 0) {
						// Checkin sucessfully
						if (!checkinUserIds.contains(getCurrentUser().uid)) {
							checkinUserIds.add(getCurrentUser().uid);
							checkinUserAvatars.add(getCurrentUser().avatar);
							checkinCount++;
						}

						MeetingProfileActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getMainActivity(), R.string.text_meeting_check_in_successfully, Toast.LENGTH_SHORT).show();

								refreshViewsTask.run();

							}
						});

					}
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					handleResult((JSONObject) result, loadState);
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleError(error);
				}
			};
			getAppService().meetingCheckin(meetingId, callback);

		}
	};

	/**
	 * Rebuilds the whole detail area from the fields. It must run on the UI thread and after a
	 * load has filled the fields; the check-in listener also calls it directly to redraw after its
	 * local changes.
	 */
	private Runnable refreshViewsTask = new Runnable() {

		@Override
		public void run() {
			textName.setText(meetingName);
			textAddress.setText(meetingPlace);
			textMonth.setText(monthNames[startMonthIndex]);
			textDate.setText(String.valueOf(startDayOfMonth));
			textDay.setText(weekDayNames[startWeekDayIndex]);

			// The join button's icon and listener are chosen together from isFavorite, so the
			// button always performs the opposite of its current state.
			if (isFavorite) {
				joinButton.setImageResource(R.drawable.profile_action_collect);
				joinButton.setOnClickListener(unfavoriteListener);
			} else {
				joinButton.setImageResource(R.drawable.profile_action_no_collect);
				joinButton.setOnClickListener(favoriteListener);
			}

			// Every section is removed and added again on each run, so repeated refreshes do not
			// stack duplicate views.
			meetingContentLayout.removeAllViews();

			// Meeting participator information.
			View titleView = inflater.inflate(R.layout.item_profile_content_title, null);
			((TextView) titleView.findViewById(R.id.label_title)).setText(R.string.text_participator_list);
			meetingContentLayout.addView(titleView);

			View checkinInfoView = inflater.inflate(R.layout.item_meeting_profile_icons_info, null);
			((TextView) checkinInfoView.findViewById(R.id.text_checkincount)).setText(getString(
					R.string.text_checkincount, checkinCount));

			ViewGroup iconsLayout = (ViewGroup) checkinInfoView.findViewById(R.id.icons_layout);
			iconsLayout.removeAllViews();
			for (int i = 0; i < checkinUserIds.size(); i++) {
				long userId = checkinUserIds.get(i);
				String avatar = checkinUserAvatars.get(i);
				View userInfoView = inflater.inflate(R.layout.user_icon_29, null);
				ImageView iconImage = (ImageView) userInfoView.findViewById(R.id.user_icon);
				mUserIconImageLoader.showAvatarDefaultRefresh(iconImage, userId, avatar, false);
				iconsLayout.addView(userInfoView);
			}
			// Pads the row out to five icons when the count reaches five but fewer users are
			// known. Example: a count of 8 with 3 known ids adds 2 blank icons; a count of 3 adds
			// none.
			if (checkinCount >= 5 && checkinUserIds.size() < 5) {
				for (int i = checkinUserIds.size(); i < 5; i++) {
					iconsLayout.addView(inflater.inflate(R.layout.user_icon_29, null));
				}
			}

			// The shared check-in listener reads this tag to know which meeting to open.
			checkinInfoView.setTag(R.id.tag_meeting_id, meetingId);
			checkinInfoView.setOnClickListener(getActivityHelper().meetingCheckinClickListener);

			meetingContentLayout.addView(checkinInfoView);

			// Meeting Information
			titleView = inflater.inflate(R.layout.item_profile_content_title, null);
			((TextView) titleView.findViewById(R.id.label_title)).setText(R.string.text_meeting_info);
			meetingContentLayout.addView(titleView);

			// Organizers are joined with newlines. The buffer is final because the calendar
			// button's listener below captures it; it stays empty when there are no organizers.
			final StringBuffer organizerBuffer = new StringBuffer();
			if (JSONUtils.isNotEmpty(organizerArray)) {
				try {
					organizerBuffer.append(organizerArray.getString(0));

					// Starting at 1 after appending element 0 puts a newline between entries
					// without leaving a trailing one.
					for (int i = 1; i < organizerArray.length(); i++) {
						organizerBuffer.append("\n").append(organizerArray.getString(i));
					}
				} catch (JSONException e) {
					LogUtils.printStackTrace(e);
				}

				View organizerView = inflater.inflate(R.layout.item_profile_base_info, null);
				((TextView) organizerView.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_entrepreneur);
				((TextView) organizerView.findViewById(R.id.text_info)).setText(organizerBuffer.toString());

				organizerView.findViewById(R.id.arrow_right).setVisibility(View.GONE);

				meetingContentLayout.addView(organizerView);
				meetingContentLayout.addView(inflater.inflate(R.layout.cut_line, null));
			}

			if (StringUtils.isNotEmpty(meetingPlace)) {
				View addressView = inflater.inflate(R.layout.item_meeting_profile_address_info, null);
				((TextView) addressView.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_address);
				((TextView) addressView.findViewById(R.id.text_info)).setText(meetingPlace);

				ImageView mapImage = (ImageView) addressView.findViewById(R.id.map_image);

				mapImage.setVisibility(View.VISIBLE);
				// The shared URI listener reads this tag. The URI looks like
				// "geo:lat,long?q=place".
				mapImage.setTag(R.id.tag_uri,
						"geo:" + latitude + "," + longitude + "?q=" + meetingPlace);
				mapImage.setOnClickListener(getActivityHelper().uriClickListener);

				meetingContentLayout.addView(addressView);
				meetingContentLayout.addView(inflater.inflate(R.layout.cut_line, null));
			}

			// The time row is always shown, unlike the other rows. Its calendar icon opens
			// addToCalendar with the organizers built above.
			View timeView = inflater.inflate(R.layout.item_meeting_profile_time_info, null);
			((TextView) timeView.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_date);
			((TextView) timeView.findViewById(R.id.text_info)).setText(getString(
					R.string.text_meeting_profile_date_value, TimeUtil.formatMeetingDateTime(startDate),
					TimeUtil.formatMeetingDateTime(endDate)));

			ImageView timeImage = (ImageView) timeView.findViewById(R.id.time_image);
			timeImage.setVisibility(View.VISIBLE);
			timeImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addToCalendar(organizerBuffer);
				}
			});
			meetingContentLayout.addView(timeView);
			meetingContentLayout.addView(inflater.inflate(R.layout.cut_line, null));

			if (StringUtils.isNotEmpty(meetingStory)) {
				View storyView = inflater.inflate(R.layout.item_profile_base_info, null);
				((TextView) storyView.findViewById(R.id.text_label)).setText(R.string.text_meeting_profile_intro);
				((TextView) storyView.findViewById(R.id.text_info)).setText(meetingStory);
				storyView.findViewById(R.id.arrow_right).setVisibility(View.GONE);

				meetingContentLayout.addView(storyView);
				meetingContentLayout.addView(inflater.inflate(R.layout.cut_line, null));
			}

			// A comment that is not a JSON object ends the loop through the catch, so the comments
			// already added stay and any after it are dropped.
			try {
				if (JSONUtils.isNotEmpty(commentArray)) {

					// Comment section title
					titleView = inflater.inflate(R.layout.item_profile_content_title, null);
					((TextView) titleView.findViewById(R.id.label_title)).setText(getString(R.string.text_comment_title_with_count, commentCount));
					meetingContentLayout.addView(titleView);

					// Show the first five comments.
					int size = Math.min(5, commentArray.length());
					for (int i = 0; i < size; i++) {
						JSONObject commentObject = commentArray.getJSONObject(i);
						String name = JSONUtils.getString(commentObject, "UName", "").trim();
						String commentContent = JSONUtils.getString(commentObject, "content", "").trim();

						long userId = JSONUtils.getLong(commentObject, "UID", -1L);
						String avatar = JSONUtils.getString(commentObject, "avatar", "").trim();

						View commentView = inflater.inflate(R.layout.item_meeting_profile_comment_info, null);
						mUserIconImageLoader.showAvatarDefaultRefresh((ImageView) commentView.findViewById(R.id.user_icon),
								userId, avatar, false);

						((TextView) commentView.findViewById(R.id.text_name)).setText(name);
						((TextView) commentView.findViewById(R.id.text_comment)).setText(commentContent);
						commentView.setTag(R.id.tag_meeting_id, meetingId);
						commentView.setOnClickListener(getActivityHelper().meetingCommentClickListener);

						meetingContentLayout.addView(commentView);
						meetingContentLayout.addView(inflater.inflate(R.layout.cut_line, null));
					}
				}
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}

			// The content becomes visible only after everything has been added, so the user never
			// sees a half-built list.
			loadingBar.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);

		}
	};

	// Add To Calendar logic
	private int oneHourMillis = 60 * 60000;

	/**
	 * Offsets in milliseconds, in the same order as the reminderOptions labels. The largest, 7 *
	 * 24 * 3,600,000 = 604,800,000, still fits in an int.
	 */
	private int[] reminderOffsets = { 0, 1 * oneHourMillis, 24 * oneHourMillis, 48 * oneHourMillis, 7 * 24 * oneHourMillis };

	private ArrayList<String> reminderOptions = new ArrayList<String>();

	/**
	 * Shows a picker of reminderOptions starting at index 0. On confirm, it opens the system
	 * calendar's event editor filled with this meeting. A device with no calendar app gets a
	 * toast.
	 */
	public void addToCalendar(final StringBuffer org) {
		ScrollerPickerDialog dialog = new ScrollerPickerDialog(getMainActivity());
		dialog.setFirstData(reminderOptions, 0, new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void onSelectEnd(int index, String value) {
			}

			@Override
			public void onSelecting(int index, String value) {

			}
		});

		dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The selected index picks the offset directly, so this relies on reminderOptions
				// and reminderOffsets having the same order and length.
				int selected = ((ScrollerPickerDialog) dialog).getFirstPicker().getSelected();

				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");

				// The organizer extra is added only when at least one organizer was loaded.
				if (org.length() > 0) {
					intent.putExtra("organizer", org.toString());
				}
				intent.putExtra("title", meetingName);
				intent.putExtra("eventLocation", meetingPlace);
				intent.putExtra("allDay", false);

				Log.i("WDK", "mTimeValues[which]:" + reminderOffsets[selected]);
				// The event's begin time is the meeting start minus the chosen offset. Example:
				// index 1 moves it 3,600,000 ms (one hour) earlier; index 0 leaves it unchanged.
				// The end time always stays at endDate.
				intent.putExtra("beginTime", startDate.getTime() - reminderOffsets[selected]);
				intent.putExtra("endTime", endDate.getTime());

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getMainActivity(), getString(R.string.text_can_not_open_calendar_with_no_program), Toast.LENGTH_SHORT).show();
				}

			}
		});
		dialog.show();
	}
}
