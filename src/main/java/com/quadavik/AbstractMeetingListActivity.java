/*
 * Base for meeting list screens. Subclasses turn a server JSON result into meeting beans through
 * parseMeetings. updateMeetingList buffers those beans in pendingMeetings and posts
 * updateListRunnable to the UI thread, which replaces or extends the adapter rows. A second flow
 * is a chain of single-choice dialogs started from getCountryClickListener: country, then city,
 * then industry, each writing an id field, and the last OK launches FilterMeetingListActivity with
 * the date type and the three ids. Cancel in the city or industry dialog brings back the previous
 * dialog, and tapping a list row opens that meeting's profile screen.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.MeetingListAdapter;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractMeetingListActivity extends AbstractListActivity {

	/**
	 * Index of the row picked in each choice dialog; each is reset to 0 when its dialog is built,
	 * so it matches the preselected first row.
	 */
	private int countryChoice;
	private int cityChoice;
	private int industryChoice;

	/**
	 * Ids looked up from the value arrays at the chosen index, plus the date type captured by
	 * getCountryClickListener; together they become the extras of the filter intent.
	 */
	private int countryId;
	private int cityId;
	private int industryId;
	private int dateType;
	private int favoriteFilterChoice;

	/**
	 * Mode of the latest updateMeetingList call, read later by updateListRunnable on the UI
	 * thread.
	 */
	private boolean isRefresh;
	protected MeetingListAdapter adapter;
	/**
	 * Buffer between updateMeetingList and updateListRunnable: it is filled on the caller's thread
	 * and emptied by the runnable once its items are in the adapter.
	 */
	private final ArrayList<MeetingAdapterBean> pendingMeetings = new ArrayList<MeetingAdapterBean>();
	private final Runnable updateListRunnable = new Runnable() {

		@Override
		public void run() {
			// A refresh replaces all rows and scrolls to the first row after any header views;
			// otherwise the new meetings are appended without moving the list.
			if (isRefresh) {
				adapter.clearItems();
				adapter.addItems(pendingMeetings);
				adapter.notifyDataSetChanged();
				getListView().setSelection(getListView().getHeaderViewsCount());
			} else {
				adapter.addItems(pendingMeetings);
				adapter.notifyDataSetChanged();
			}
			pendingMeetings.clear();
		}
	};

	/**
	 * dialog is the country dialog, kept so Cancel can show it again. countryType selects both the
	 * label array shown and the value array read on OK, and cases 1, 2 and 3 each have their own
	 * arrays.
	 */
	private void showCityChoiceDialog(final AlertDialog dialog, final int countryType) {
		cityChoice = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity()).setCancelable(false)
				.setTitle(R.string.meeting_choice_city_title).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
						dialog.show();
					}
				}).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
						switch (countryType) {
							case 1:
								// Value arrays hold numeric strings parallel to the label arrays,
								// so the chosen row index maps straight to an id; for example,
								// picking the third city reads entry [2] and parses it with
								// Integer.valueOf.
								cityId = Integer.valueOf(getResources().getStringArray(R.array.meeting_cities_value_of_china)[cityChoice]);
								break;
							case 2:
								cityId = Integer.valueOf(getResources().getStringArray(R.array.meeting_cities_value_of_japan)[cityChoice]);
								break;
							case 3:
								cityId = Integer.valueOf(getResources().getStringArray(R.array.meeting_cities_value_of_usa)[cityChoice]);
								break;
						}
						// The city dialog itself is handed on, so Cancel in the industry dialog
						// returns to it.
						showIndustryChoiceDialog((AlertDialog) di, countryType);
					}
				});

		DialogInterface.OnClickListener cityChoiceListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {
				cityChoice = which;
			}
		};

		switch (countryType) {
			case 1:
				builder.setSingleChoiceItems(R.array.meeting_cities_of_china, cityChoice, cityChoiceListener);
				break;
			case 2:
				builder.setSingleChoiceItems(R.array.meeting_cities_of_japan, cityChoice, cityChoiceListener);
				break;
			case 3:
				builder.setSingleChoiceItems(R.array.meeting_cities_of_usa, cityChoice, cityChoiceListener);
				break;
		}
		builder.show();
	}

	/**
	 * industryId is also written when OK is pressed, so accepting the preselected first item
	 * uses that item's id.
	 */
	private void showIndustryChoiceDialog(final AlertDialog dialog, final int countryType) {
		// Here dialog is the city dialog, which Cancel shows again.
		industryChoice = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity()).setCancelable(false)
				.setTitle(R.string.meeting_choice_industry_title).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
						dialog.show();
					}
				}).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
						industryId = Integer.valueOf(getResources().getStringArray(R.array.meeting_industries_value)[industryChoice]);
						// The extras carry all four values gathered along the dialog chain.
						Intent intent = new Intent(getMainActivity(), FilterMeetingListActivity.class);
						intent.putExtra("extra_dateType", dateType);
						intent.putExtra("extra_countryId", countryId);
						intent.putExtra("extra_cityId", cityId);
						intent.putExtra("extra_industryId", industryId);
						startActivity(intent);
					}
				});

		DialogInterface.OnClickListener industryChoiceListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {
				industryChoice = which;
				industryId = Integer.valueOf(getResources().getStringArray(R.array.meeting_industries_value)[industryChoice]);
			}
		};

		// Label arrays differ per country, but every country reads ids from
		// meeting_industries_value, so index n gives the same industry id whichever country was
		// chosen.
		switch (countryType) {
			case 1:
				builder.setSingleChoiceItems(R.array.meeting_industries_of_china, industryChoice, industryChoiceListener);
				break;
			case 2:
				builder.setSingleChoiceItems(R.array.meeting_industries_of_japan, industryChoice, industryChoiceListener);
				break;
			case 3:
				builder.setSingleChoiceItems(R.array.meeting_industries_of_usa, industryChoice, industryChoiceListener);
				break;
		}
		builder.show();
	}

	/**
	 * Converts one server response into meeting beans; the result goes straight into addAll, so it
	 * must not be null.
	 */
	abstract Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject result) throws JSONException;

	/**
	 * The count is taken before the posted runnable clears the buffer. A JSONException from
	 * parseMeetings propagates before anything is posted.
	 */
	protected int updateMeetingList(boolean isRefresh, JSONObject result) throws JSONException {
		this.isRefresh = isRefresh;
		pendingMeetings.clear();
		pendingMeetings.addAll(parseMeetings(result));
		int count = pendingMeetings.size();
		runOnUiThread(updateListRunnable);
		return count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built after super.onCreate so getListView is ready; itemClickListener is
		// already assigned because field initializers run before onCreate.
		adapter = new MeetingListAdapter(this, getListView());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(itemClickListener);
	}

	protected final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only MeetingAdapterBean items open a profile, and any other item at the position is
			// ignored. The bean's statistics bean is passed along under the parent search-result
			// extra.
			Object obj = parent.getItemAtPosition(position);
			if (obj != null && obj instanceof MeetingAdapterBean) {
				MeetingAdapterBean meetingAdapterBean = (MeetingAdapterBean) obj;
				int meetingId = meetingAdapterBean.mMeetingId;
				Intent intent = new Intent(getMainActivity(), MeetingProfileActivity.class);
				intent.putExtra("extra_meetingId", meetingId);
				intent.putExtra(EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, meetingAdapterBean.mSearchListResultBackStatisticsBean);
				startActivity(intent);

				// 记录点击会展的友盟动作
				if (getMainActivity() instanceof RecentMeetingListActivity) {
					// The event is logged only when the main activity is the recent-meetings
					// screen.
					MobclickAgentUtils.onEvent(getMainActivity(), "HP_Exhibition_ExhibitionDetail_v1635",
							"\u9996\u9875_\u6700\u65b0\u5c55\u4f1a_\u67e5\u770b\u5c55\u4f1a\u8be6\u60c5");
				}
			}
		}
	};

	/**
	 * dateType is stored when the listener is built, not when it is clicked, so the filter intent
	 * uses the value from the latest call to this method.
	 */
	public final View.OnClickListener getCountryClickListener(final int dateType) {
		this.dateType = dateType;
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				countryChoice = 0;
				// Not cancelable and not closable by touching outside, so the dialog ends only
				// through Cancel or OK.
				new AlertDialog.Builder(getMainActivity()).setCancelable(false).setTitle(R.string.meeting_choice_country_title).setSingleChoiceItems(

				R.array.meeting_countries, countryChoice, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						countryChoice = which;
					}
				}).setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
						// The country id read from meeting_countries_value also serves as the
						// countryType that picks the city and industry arrays.
						countryId = Integer.valueOf(getResources().getStringArray(R.array.meeting_countries_value)[countryChoice]);
						showCityChoiceDialog((AlertDialog) di, countryId);
					}
				}).show().setCanceledOnTouchOutside(false);
			}
		};
	}

	/**
	 * Shows one single-choice dialog, then starts MyFavoriteFilterMeetingListActivity with the
	 * chosen entry of meeting_my_favorite_filters_value, passed as a string extra rather than an
	 * int.
	 */
	public final View.OnClickListener getFavoriteFilterClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				favoriteFilterChoice = 0;
				new AlertDialog.Builder(getMainActivity()).setCancelable(false).setTitle(R.string.meeting_my_favorite_filters_title).setSingleChoiceItems(

				R.array.meeting_my_favorite_filters, favoriteFilterChoice, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						favoriteFilterChoice = which;
					}
				}).setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						String myFavoriteType = getResources().getStringArray(R.array.meeting_my_favorite_filters_value)[favoriteFilterChoice];
						Intent intent = new Intent(getMainActivity(), MyFavoriteFilterMeetingListActivity.class);
						intent.putExtra("extra_Type", myFavoriteType);
						startActivity(intent);
					}
				}).show().setCanceledOnTouchOutside(false);
			}
		};
	}
}
