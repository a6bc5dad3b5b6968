/*
 * Shows the user's business cards in a list that can be ordered by modification time, by name
 * initial or by company initial, and lets the user add cards from the camera or gallery, retry
 * failed uploads, delete cards, and open them for viewing or editing. Card data reaches the shared
 * static cardList from three sources: the server, the ".nameCards" disk cache, and the
 * ".expandFailScanCardFileName" cache of uploads that failed. After each change, sortByCurrentMode
 * re-sorts the list and rebuilds groupedList for the letter modes. Then refreshUiRunnable copies
 * the list that matches sortMode into the adapter and updates the arrows, side bar and title.
 * Results from other screens come back through onActivityResult, keyed by request codes 98, 99,
 * 100, 202 and 204.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.NameCardAdapter;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.image.CacheFileNames;
import com.bellatro.client.android.image.PhotoImageLoader;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片列表
 */
public class NameCardListActivity extends AbstractListActivity {

	/**
	 * Static, so shared by every instance: the camera, gallery and retry paths set the target file
	 * and its Uri here, and uploadCardImage and the camera result branch read them later.
	 */
	private static File photoFile;
	private static Uri photoUri;

	/** 名片的数量 */
	public static int cardTotal = 0;
	/**
	 * Backing list for every sort mode. parseCards clears and refills it, uploads insert at index
	 * 0, and deletions remove from it. onDestroy empties it because, as a static field, it would
	 * otherwise keep cards after this screen is gone.
	 */
	public static final ArrayList<NameCardAdapterBean> cardList = new ArrayList<NameCardAdapterBean>();

	/** 排序模式：1，按时间。2，按名字。3，按公司 */
	private int sortMode;

	private ViewGroup searchLayout;
	private View orderTimeSort, orderNameSort, orderCompanySort;
	private ImageView timeSortArrow, nameSortArrow, companySortArrow;

	/**
	 * Shows the animated sync text while a server load runs, then the tips text once it finishes.
	 */
	TextView synchPercentageText;
	private PinyinSideBar sideBar;

    /** 是否从拍照进入的 */
	private boolean launchedForPhoto;

    /**
     * True only while a sortByX call runs, so a second sort tap during that call is ignored.
     */
    private boolean isSorting;

    /**
     * Letter-mode copy of cardList: the same cards in the same order, with a header bean inserted
     * before each new initial. It is rebuilt only in modes 2 and 3 and is read by
     * refreshUiRunnable only in those modes.
     */
    private ArrayList<NameCardAdapterBean> groupedList = new ArrayList<NameCardAdapterBean>();

	private NameCardAdapter adapter;

    /** 本次加载是否为刷新加载 */
    private boolean isRefreshing;

	/** 排序按钮点击监听器 */
	private View.OnClickListener sortClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Dispatches on the tapped view's id. Each branch logs an analytics event and then
			// switches mode, which does nothing if that mode is already active.
			final int id = v.getId();
			if (id == R.id.order_time_sort) {
                MobclickAgentUtils.onEvent(NameCardListActivity.this, "CardsSort", "名片按时间排");
				sortByTime();
			} else if (id == R.id.order_name_sort) {
                MobclickAgentUtils.onEvent(NameCardListActivity.this, "CardsSort", "名片按字母排");
                sortByName();
			} else if (id == R.id.order_company_sort) {
                MobclickAgentUtils.onEvent(NameCardListActivity.this, "CardsSort", "名片按公司排");
                sortByCompany();
			}
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		/**
		 * 处理长按事件
		 */
		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
		        final long id) {

			final NameCardAdapterBean bean = (NameCardAdapterBean) ((ListView) parent).getItemAtPosition(position);

			// Only beans of view type 1 get a menu; the listener still returns true, so long
			// presses on other rows are consumed without action.
			if (bean.mViewType == 1) {

				String[] items = { getString(R.string.text_delete), getString(R.string.text_cancel) };

				// Cards with no server id (mId <= 0) get a three-item menu with retry at index 1.
				// For other cards index 1 is cancel, and retryUpload's own mId check makes that
				// tap do nothing.
				if (bean.mId <= 0) {
					items = new String[] { getString(R.string.text_delete), getString(R.string.text_try_again),
							getString(R.string.text_cancel) };
				}

				new AlertDialog.Builder(getMainActivity()).setItems(items,
				        new DialogInterface.OnClickListener() {

							@Override
                            public void onClick(final DialogInterface di, final int which) {
								if (which == 0) {
									// Cards known to the server (state not -1 and a positive id)
									// are deleted remotely and leave the list only once the server
									// answers. All others exist only locally and are dropped at
									// once from the list and the failed-upload cache.
									if (bean.mLocalState != -1 && bean.mId > 0) {
										// 从服务器删除
										getAppService().deleteNameCard(bean.mId, new DelegatingCallback() {
											public void handleResult(final JSONObject result,
											        final LoadCallback.LoadState loadState) throws Exception {
												cardList.remove(bean);

                                                // Re-sorting also rebuilds groupedList, so the
                                                // letter modes stop showing the removed card.
                                                sortByCurrentMode();

                                                // This runs inside the service callback, so the UI
                                                // refresh is posted to mHandler instead of being run
                                                // directly as in the local branch.
                                                mHandler.post(refreshUiRunnable);
											}

											@Override
											public void onFinish(final Object result,
											        final LoadCallback.LoadState loadState) throws Exception {
												handleResult((JSONObject) result, loadState);
											}
                                        });
									} else {
										removeCardByPath(bean.mCardPic);

                                        sortByCurrentMode();

                                        refreshUiRunnable.run();
									}
								} else if (which == 1) {
									retryUpload();
								}

								di.dismiss();
							}

							void retryUpload() {

								// The stale failed entry is removed first, because uploadCardImage
								// inserts a fresh bean for the same picture at the top of the
								// list.
								if (bean.mId <= 0) {
									removeCardByPath(bean.mCardPic);

                                    sortByCurrentMode();

                                    refreshUiRunnable.run();

                                    if (bean.mCardPic.startsWith("file:///")) {
                                        photoFile = new File(Uri.parse(bean.mCardPic).getPath());
                                    } else {
                                        photoFile = getAppService().getCacheFile(
												CacheFileNames.cardImagePath(getCurrentUser().uid, bean.mId, PhotoImageLoader.photoUrl(bean.mCardPic)));
                                    }
									// photoFile and photoUri must both be set before
									// uploadCardImage, which reads the bytes through photoUri.
									photoUri = Uri.fromFile(photoFile);

									uploadCardImage();
								}
							}

                        }).show();
			}

			return true;
        }
    };

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		/**
		 * 查看详细名片资料
		 */
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Type 1 rows open a profile screen with request code 98, whose result
			// onActivityResult handles. Type 0 rows open the same scan menu as the navigation
			// button.
			final NameCardAdapterBean itemAtPosition = (NameCardAdapterBean) parent.getItemAtPosition(position);
			if (itemAtPosition != null) {
				if (itemAtPosition.mViewType == 1) {
					// Server cards pick the screen by mIsContacts: 0 opens
					// ImproveTheScanCardProfileActivity, anything else opens
					// NewImproveTheScanCardProfileActivity. Cards with mId <= 0 always open the
					// first screen. The remaining case, state -1 with a positive id, opens the
					// second.
					if (itemAtPosition.mLocalState != -1 && itemAtPosition.mId > 0) {
						if (itemAtPosition.mIsContacts == 0) {
							final Intent intent = new Intent(getMainActivity(),
									ImproveTheScanCardProfileActivity.class);
							intent.putExtra("extra_nameCardAdapterBean", itemAtPosition);
							startActivityForResult(intent, 98);
						} else {
							final Intent intent = new Intent(NameCardListActivity.this,
									NewImproveTheScanCardProfileActivity.class);
							intent.putExtra("extra_nameCardAdapterBean", itemAtPosition);
							startActivityForResult(intent, 98);
							MobclickAgentUtils.onEvent(getMainActivity(), "Me_Card_Detail_v1635", "我_名片夹_查看名片详情");
						}
					} else if (itemAtPosition.mId <= 0) {
						final Intent intent = new Intent(getMainActivity(), ImproveTheScanCardProfileActivity.class);
						intent.putExtra("extra_nameCardAdapterBean", itemAtPosition);
						startActivityForResult(intent, 98);
					} else {
						final Intent intent = new Intent(NameCardListActivity.this,
								NewImproveTheScanCardProfileActivity.class);
						intent.putExtra("extra_nameCardAdapterBean", itemAtPosition);
						startActivityForResult(intent, 98);
					}
				} else if (itemAtPosition.mViewType == 0) {
					scanMenuListener.onClick(getNavigationBarHelper().navRight);
				}
			}
		}

	};

	private View.OnClickListener scanMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Index 0 starts the camera and index 1 the gallery; index 2 (cancel) and any other
			// index do nothing.
			new AlertDialog.Builder(getMainActivity()).setItems(
					new String[] { getString(R.string.text_play_card), getString(R.string.text_scan_card_phone), getString(R.string.text_cancel) },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface di, final int which) {
							switch (which) {
							case 0:
								takePhoto();
								break;
                            case 1:
                                pickFromGallery();
                                break;
                            case 2:
                            default:
                                break;
                            }
                        }
                    }).show();
        }

    };

    final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The adapter stores each row's bean under R.id.tag_bean. Beans with id 0 are ignored;
            // others open the image screen with request code 99, carrying the id and picture
            // source.
            final NameCardAdapterBean tag = (NameCardAdapterBean) v.getTag(R.id.tag_bean);
            if (tag != null && tag.mId != 0) {
                final Intent intent = new Intent(getMainActivity(), HandlerNameCardImageActivity.class);
                intent.putExtra("extra_nameCardId", tag.mId);
                intent.putExtra("extra_nameCardImageSrc", tag.mCardPic);

                startActivityForResult(intent, 99);
            }
        }

    };

    final View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            refresh();
        }

    };

    /** onResume后为true */
    boolean isResumed = false;

	/** 刷新界面 */
	final Runnable refreshUiRunnable = new Runnable() {

		@Override
		public void run() {
            // Only a refresh load empties the adapter; otherwise the chosen list is added to
            // whatever the adapter already holds.
            if (isRefreshing) {
                // 清空所有之前的数据
                adapter.clearItems();
            }

			// All arrows are hidden first so that, for modes 1 to 3, exactly one becomes visible
			// in the switch below.
			timeSortArrow.setVisibility(View.INVISIBLE);
			nameSortArrow.setVisibility(View.INVISIBLE);
			companySortArrow.setVisibility(View.INVISIBLE);

			// Time mode shows cardList directly, with no headers and no side bar. Modes 2 and 3
			// show groupedList with headers, reveal the side bar, and rebuild the adapter's letter
			// index that the side bar listener uses to jump. Any other mode adds nothing.
			switch (sortMode) {
				case 1: {
					adapter.addItems(cardList);

					timeSortArrow.setVisibility(View.VISIBLE);
					// 隐藏侧边栏
					sideBar.setVisibility(View.GONE);
					break;
				}
				case 2: {
					adapter.addItems(groupedList);

					nameSortArrow.setVisibility(View.VISIBLE);
					// 显示侧边栏
					sideBar.setVisibility(View.VISIBLE);
					adapter.buildLetterIndex();
					break;
				}
				case 3: {
					adapter.addItems(groupedList);

					companySortArrow.setVisibility(View.VISIBLE);
					// 显示侧边栏
					sideBar.setVisibility(View.VISIBLE);
					adapter.buildLetterIndex();
					break;
				}
			}

			// If list is empty, add a "no card" item
			if (adapter.isEmpty()) {
				// A placeholder bean built from a drawable keeps the list from being blank when
				// there are no rows.
				adapter.addItem(new NameCardAdapterBean(NameCardListActivity.this, R.drawable.smmm_btn));
			}
			adapter.notifyDataSetChanged();

            notifyLaunchDataCompleted(isRefreshing, true);

            String title = getString(R.string.text_business_card_holder);
			// The count comes from the adapter's type-1 rows and overwrites the total that
			// parseCards set. For example, 12 cards make the title the base string followed by
			// "(12)"; with 0 cards the bare string is shown.
			cardTotal = adapter.countViewType(1);
			if (cardTotal > 0) {
				title += "(" + cardTotal + ")";
			}
			getNavigationBarHelper().titleLabel.setText(title);
		}

    };

	/**
	 * 加载名片数据回调函数
	 */
	private LoadCallback<JSONObject> loadCallback = new DelegatingCallback() {

		// Shared by onStart, onComplete, onError and the dot animation; onStart resets all of them
		// for each new load.
		boolean hadError;
		boolean finished;

		Runnable dotRunnable = new Runnable() {

			@Override
			public void run() {
                // While loading, each tick shows the sync text followed by dotCount dots and
                // reschedules itself 100 ms later. dotCount runs from 0 to 6 and then wraps: at 6,
                // six dots are shown, the count becomes 7, and it resets to 0, so the pattern
                // repeats every seven ticks.
                if (!finished) {
                    final StringBuffer sb = new StringBuffer(getString(R.string.text_synching));
                    for (int i = 0; i < dotCount; i++) {
                        sb.append(".");
                    }

                    synchPercentageText.setText(sb);

                    dotCount++;
                    if (dotCount > 6) {
                        dotCount = 0;
                    }

                    mHandler.postDelayed(dotRunnable, 100);
                } else {
                    // The first tick after onComplete ends the loop. The success toast appears
                    // only when no error was reported and the screen is resumed.
                    synchPercentageText.setText(R.string.text_tips_card_manage_with_web);

                    if (!hadError && isResumed) {
                        Toast.makeText(getMainActivity(), R.string.text_synch_successfully, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        int dotCount = 0;

		/**
		 * 开始加载，设置指示器显示
		 */
		@Override
		public void onStart() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The text is set on the UI thread; the counters are reset before the first
					// tick is posted so a previous load's state cannot carry over.
					synchPercentageText.setText(R.string.text_synching);
                }
            });

            dotCount = 0;
            finished = false;
            hadError = false;

            mHandler.post(dotRunnable);
        }

        @Override
        public void onComplete() {
            // This only sets a flag; the dot runnable notices it on its next tick, so the final
            // text can appear up to 100 ms later.
            finished = true;
        }

        @Override
        public void onError(final Exception e) {
            // Reports the failure to the base class and suppresses the success toast for this
            // load.
            notifyLaunchDataFail(e);

            hadError = true;
        }

        public void handleResult(final JSONObject result, final LoadCallback.LoadState loadState) throws Exception {
            // Parse, re-sort, then redraw on the UI thread; sorting must come first because
            // refreshUiRunnable only copies the lists.
            parseCards(result);

            sortByCurrentMode();

            runOnUiThread(refreshUiRunnable);

            // The raw data is saved under ".nameCards" only when the load state carries data and
            // was accepted. loadData reads that key on a refresh while the adapter is empty.
            if (loadState.hasData && loadState.accepted) {
                getFileDiskCacheHelper().saveBytesByKey(".nameCards", loadState.data);
            }
        }

        @Override
        public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
            // Completion entry point for this callback: it casts the result and hands it to
            // handleResult.
            handleResult((JSONObject) result, loadState);
        }

    };

	/**
	 * 解析所有名片
     *
     * @param jsonObject 获取名片信息返回的json对象
     *
	 * @throws JSONException
	 */
    final void parseCards(final JSONObject jsonObject) throws JSONException {

        // 读取上传失败的名片缓存
        final JSONArray failUploadCardDatas = JSONUtils.getJSONArray(
                getFileDiskCacheHelper().readCachedByKey(".expandFailScanCardFileName"), "datas",
                JSONUtils.EMPTY_JSONARRAY);
        // A missing "Result" or "ContactArray" falls back to an empty value, so such a response
        // yields a list holding only the failed cached cards.
        final JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
        cardTotal = JSONUtils.getInt(result, "ContactCount", 0);
        final JSONArray cardArray = JSONUtils.getJSONArray(result, "ContactArray", JSONUtils.EMPTY_JSONARRAY);

        // The total ends up as server cards plus failed cached uploads, for example 3 + 2 = 5,
        // replacing the ContactCount read just above.
        cardTotal = cardArray.length() + failUploadCardDatas.length();

        final int fLen = cardArray.length();
        cardList.clear();

        // Server cards come first, then failed uploads in their cached order; ordering for display
        // happens later in sortByCurrentMode.
        for (int i = 0; i < fLen; i++) {
            cardList.add(new NameCardAdapterBean(cardArray.getJSONObject(i)));
        }

        final int hLen = failUploadCardDatas.length();
        for (int i = 0; i < hLen; i++) {
            cardList.add(new NameCardAdapterBean(failUploadCardDatas.getJSONObject(i)));
        }
    }

    /**
     * 将上传失败的名片从列表和客户端数据缓存文件中删除。
     *
     * @param cardPic 名片路径（即图片路径）
     *
     * @return 是否从缓存中删除
     */
    private final boolean removeCardByPath(final String cardPic) {

        boolean removed = false;

        try {
            // Only the first card whose picture matches (ignoring case) is removed; the break
            // right after the removal ends the loop before the iterator advances again.
            for (final NameCardAdapterBean card : cardList) {
                if (cardPic.equalsIgnoreCase(card.mCardPic)) {
                    cardList.remove(card);// 从界面列表删除

                    break;
                }
            }

            // 从缓存里删除
            final JSONObject cacheJSON = getFileDiskCacheHelper().readCachedByKey(".expandFailScanCardFileName");
            final JSONArray datas = JSONUtils.getJSONArray(cacheJSON, "datas", JSONUtils.EMPTY_JSONARRAY);

            // Rebuilds the datas array without every matching entry. The cache is rewritten only
            // when something was dropped, so the return value reports the cache, not the list.
            final JSONArray temp = new JSONArray();
            for (int i = 0, len = datas.length(); i < len; i++) {
                final JSONObject d = datas.getJSONObject(i);
                if (cardPic.equalsIgnoreCase(JSONUtils.getString(d, "cardPic", null))) {
                    removed = true;
                } else {
                    temp.put(d);
                }
            }

            if (removed) {
                cacheJSON.put("datas", temp);

                getFileDiskCacheHelper().saveJsonByKey(".expandFailScanCardFileName", cacheJSON);
            }
        } catch (final JSONException e) {
            LogUtils.printStackTrace(e);
        }

        return removed;
    }

	/** 按时间排序 */
	private void sortByTime() {
		// Ignored while another sort runs, while data is loading, or when this mode is already
		// active, so tapping the current order does nothing.
		if (!isSorting && !isLoading() && sortMode != 1) {
			isSorting = true;
			sortMode = 1;

			// Time order needs no headers, so groupedList is left alone here.
			Collections.sort(cardList, NameCardAdapter.MODIFY_TIME_COMPARATOR);

			refreshUiRunnable.run();

			isSorting = false;
		}
    }

    /** 按名字排序 */
	private void sortByName() {
		if (!isSorting && !isLoading() && sortMode != 2) {
			isSorting = true;
			sortMode = 2;

			// The list must be sorted by name pinyin before grouping, because groupByNameInitial
			// only starts a new header when the initial changes from the previous card.
			Collections.sort(cardList, NameCardAdapter.NAME_PINYIN_COMPARATOR);
			groupedList.clear();
            groupedList.addAll(groupByNameInitial());

            refreshUiRunnable.run();

			isSorting = false;
		}
	}

	/** 按公司排序 */
	private void sortByCompany() {
		if (!isSorting && !isLoading() && sortMode != 3) {
			isSorting = true;
			sortMode = 3;

			// Same sort-then-group order as in sortByName, but keyed on the company initial.
			Collections.sort(cardList, NameCardAdapter.COMPANY_PINYIN_COMPARATOR);
            groupedList.clear();
            groupedList.addAll(groupByCompanyInitial());

            refreshUiRunnable.run();

			isSorting = false;
		}
    }

    /** 新添加的名片 */
    NameCardAdapterBean newCard = null;

    /**
     * 上传名片
     */
	private void uploadCardImage() {

		// The bytes come from photoUri through the helper's scaled loader; an IOException is
		// logged and treated like missing data, which leads to the toast below.
		byte[] cardImageBytes = null;
		try {
			cardImageBytes = getActivityHelper().loadScaledImageBytes(photoUri, true);
		} catch (final IOException e) {
			LogUtils.printStackTrace(e);
		}

		if (cardImageBytes == null) {
			Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The new card starts from empty JSON with the local picture Uri, local state 0
				// and both timestamps set to now. It is inserted at the top and the mode is forced
				// to time, so it appears first without a re-sort.
				newCard = new NameCardAdapterBean(JSONUtils.EMPTY_JSONOBJECT);
				newCard.mCardPic = photoUri.toString();
				newCard.mLocalState = 0;
				newCard.mModifyTime = System.currentTimeMillis();
				newCard.mCreateTime = System.currentTimeMillis();

				cardList.add(0, newCard);

                sortMode = 1;

				runOnUiThread(refreshUiRunnable);

				// Scrolling waits 250 ms so the list has taken the new items, and is skipped when
				// the adapter is empty.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adapter != null && !adapter.isEmpty()) {
                            getListView().setSelection(0);
                        }
                    }
                }, 250);

                getAppService().uploadNameCard(0, cardImageBytes, new DelegatingCallback() {
                    public void handleResult(final JSONObject result, final LoadCallback.LoadState loadState) throws Exception {
						// A non-empty "Result" counts as success; a serverId that is missing
						// (defaulting to -1) or -1 leaves the bean unchanged apart from the
						// refresh below.
						final JSONObject json = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
						if (JSONUtils.isNotEmpty(json)) {
							final JSONObject card = JSONUtils.getJSONObject(json, "card", JSONUtils.EMPTY_JSONOBJECT);

							final int cardId = JSONUtils.getInt(json, "serverId", -1);

							if (cardId != -1 && card != null) {

								// The local picture path is saved and restored around
								// parseFromJson, so the row keeps showing the local image.
								final String cardPic = newCard.mCardPic;

								newCard.parseFromJson(card);
								newCard.mCardPic = cardPic;
								newCard.mId = cardId;
								newCard.mLocalState = 1;

								// A second request fetches the full card by its new id. The first
								// element of ContactArray is parsed into the same bean, then the
								// list is re-sorted and redrawn; an empty array changes nothing.
								getAppService().getNameCards(new JSONArray().put(cardId),
                                        new DelegatingCallback() {
                                            public void handleResult(final JSONObject result, final LoadCallback.LoadState loadState) throws Exception {

                                                final JSONArray contactArray = JSONUtils.getJSONArray(
                                                        JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT),
                                                        "ContactArray", JSONUtils.EMPTY_JSONARRAY);
												if (StringUtils.isNotEmpty(contactArray)) {
													newCard.parseFromJson(contactArray.getJSONObject(0));

                                                    sortByCurrentMode();

                                                    runOnUiThread(refreshUiRunnable);
												}
											}

                                            @Override
                                            public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
                                                handleResult((JSONObject) result, loadState);
                                            }
										});

							}
						} else {

                            // An empty "Result" marks the card as failed (state -1).
                            newCard.mLocalState = -1;

							final JSONObject message = JSONUtils.getJSONObject(result, "Message",
                                    JSONUtils.EMPTY_JSONOBJECT);
							final String level = JSONUtils.getString(message, "Level", "").trim();
							final String tips = JSONUtils.getString(message, "Tips", "").trim();

							// When the message has level "Error" (ignoring case) and its tips end
							// in ".jpg", the tips text becomes the card's picture path.
							if (StringUtils.isNotEmpty(level, tips) && "Error".equalsIgnoreCase(level)
									&& tips.endsWith(".jpg")) {

								newCard.mCardPic = tips;
							}

							// 如果上传失败而名片路径不为空，则保存到缓存中
							if (StringUtils.isNotEmpty(newCard.mCardPic)) {
								// Only picture paths ending in ".jpg" are persisted, such as the
								// camera's take_ files. An entry whose picture path already
								// matches (ignoring case) is not added again, so repeated failures
								// of one picture leave one entry.
								if (newCard.mCardPic.endsWith(".jpg")) {

									// 保存到缓存中
									JSONObject cacheJSON = getFileDiskCacheHelper()
                                            .readCachedByKey(".expandFailScanCardFileName");
									if (JSONUtils.isEmpty(cacheJSON)) {
										cacheJSON = new JSONObject();
									}

									final JSONArray datas = JSONUtils.getJSONArray(cacheJSON, "datas", new JSONArray());

									boolean canAdd = true;

									for (int i = 0, len = datas.length(); i < len; i++) {
										final JSONObject d = datas.getJSONObject(i);
										if (newCard.mCardPic.equalsIgnoreCase(JSONUtils.getString(d, "cardPic", null))) {
											canAdd = false;
											break;
										}
									}

									if (canAdd) {
                                        datas.put(newCard.toJson());
                                        cacheJSON.put("datas", datas);

                                        getFileDiskCacheHelper().saveJsonByKey(".expandFailScanCardFileName",
                                                cacheJSON);
                                    }
                                }
                            }
                        }

                        // Redraws after both the success and the failure branches.
                        runOnUiThread(refreshUiRunnable);
                    }

                    @Override
                    public void onError(final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                // Only HTTP status errors mark the card as failed and redraw the
                                // rows; every error is passed to handleError.
                                if (e instanceof HttpStatusException) {
                                    newCard.mLocalState = -1;

									getListView().invalidateViews();
								}
                            }
                        });

                        getActivityHelper().handleError(e);
                    }

                    @Override
                    public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
                        handleResult((JSONObject) result, loadState);
                    }

                });
            } catch (final JSONException e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    /**
     * 拍照
     */
	final void takePhoto() {

		// 点击扫描名片的次数多少
		if (!launchedForPhoto) {
            // Analytics are recorded only for taps inside the list, not when the screen was opened
            // to take a photo.
            MobclickAgentUtils.onEvent(NameCardListActivity.this, "ScanCards", "名片夹中点击扫描名片");
            MobclickAgentUtils.onEvent(NameCardListActivity.this, "Me_Card_Scaning_v1635", "我_名片夹_点击扫描名片");
        }

        // The millisecond timestamp makes the file name unique. photoUri is the plain file Uri
        // used later for reading, while the camera receives the Uri from CameraFileProvider.
        photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(photoFile);

        final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(photoFile));

        intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);

        try {
            // If no activity can handle the capture intent, the exception is caught and a toast
            // shown instead.
            startActivityForResult(intent, 202);
        } catch (final Exception e) {
            Toast.makeText(getMainActivity(), R.string.text_can_not_open_camera_to_take_photo, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * 从图库读取图片
	 */
	final void pickFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
            // The result comes back as request code 204, where the picked content is copied to a
            // cache file before upload.
            startActivityForResult(intent, 204);
        } catch (final Exception e) {
            Toast.makeText(getMainActivity(), R.string.text_can_not_open_gallery_to_take_photo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the already sorted cardList and inserts a header bean whenever the name initial
     * differs from the last non-null one. For example, initials A, A, B give: header A, card,
     * card, header B, card. A card with a null initial gets no header and leaves the remembered
     * initial unchanged.
     */
    final Collection<? extends NameCardAdapterBean> groupByNameInitial() {
        final List<NameCardAdapterBean> groupedList = new ArrayList<NameCardAdapterBean>();
        NameCardAdapterBean bean;
        String initial, mCompanyPinyinFirstWord = null;
        for (final Iterator<NameCardAdapterBean> iter = cardList.iterator(); iter.hasNext();) {
            bean = iter.next();
            initial = bean.mUNamePinyinFirstWord;
            if (initial != null) {
                if (!initial.equals(mCompanyPinyinFirstWord)) {
                    groupedList.add(new NameCardAdapterBean(initial));
                }

                mCompanyPinyinFirstWord = initial;
            }
            groupedList.add(bean);
        }
        return groupedList;
    }

    /**
     * Same grouping as groupByNameInitial, but driven by each card's company initial; cardList
     * must already be in company pinyin order.
     */
    final Collection<? extends NameCardAdapterBean> groupByCompanyInitial() {
        final List<NameCardAdapterBean> groupedList = new ArrayList<NameCardAdapterBean>();
        NameCardAdapterBean bean;
        String initial, mCompanyPinyinFirstWord = null;
        for (final Iterator<NameCardAdapterBean> iter = cardList.iterator(); iter.hasNext();) {
            bean = iter.next();
            initial = bean.mCompanyPinyinFirstWord;
            if (initial != null) {
                if (!initial.equals(mCompanyPinyinFirstWord)) {
                    groupedList.add(new NameCardAdapterBean(initial));
                }

                mCompanyPinyinFirstWord = initial;
            }
            groupedList.add(bean);
        }
        return groupedList;
    }

    /**
     * 按当前模式排序
     */
    final void sortByCurrentMode() {

        // Re-sorts cardList for the active mode and, in modes 2 and 3, rebuilds groupedList. It
        // touches no views, so it is safe to call off the UI thread before refreshUiRunnable runs.
        // Unknown modes leave everything as is.
        switch (sortMode) {
            case 1: {
                Collections.sort(cardList, NameCardAdapter.MODIFY_TIME_COMPARATOR);
                break;
            }
            case 2: {
                Collections.sort(cardList, NameCardAdapter.NAME_PINYIN_COMPARATOR);
                groupedList.clear();
                groupedList.addAll(groupByNameInitial());
                break;
            }
            case 3: {
                Collections.sort(cardList, NameCardAdapter.COMPANY_PINYIN_COMPARATOR);
                groupedList.clear();
                groupedList.addAll(groupByCompanyInitial());
                break;
            }
            default:
                break;
        }
    }

    /** 获取acitivity结束时应该要显示的动画 */
    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

	@Override
	public void loadData(final boolean isRefreshing) {
        // Stored for refreshUiRunnable, which empties the adapter only when this load is a
        // refresh.
        this.isRefreshing = isRefreshing;

        prepareForLaunchData(isRefreshing);

        // A refresh drops both image caches so pictures are fetched again.
        if (this.isRefreshing && mNameCardImageLoader != null) {
            mNameCardImageLoader.clearCache();
            adapter.imageLoader.clearCache();
        }

        // On a refresh with an empty adapter, the disk cache is read on a background thread. A
        // non-empty ".nameCards" entry is shown without contacting the server; otherwise the
        // server is asked. All other loads go straight to the server.
        if (this.isRefreshing && adapter.isEmpty()) {
            getAppService().runOnBackstageThread(new Runnable() {

                @Override
                public void run() {

                    final JSONObject cardJSON = getFileDiskCacheHelper().readCachedByKey(".nameCards");
                    if (JSONUtils.isNotEmpty(cardJSON)) {
                        try {
                            parseCards(cardJSON);

                            sortByCurrentMode();

                            runOnUiThread(refreshUiRunnable);
                        } catch (Exception e) {
                            notifyLaunchDataFail(e);
                        }
                    } else {
                        getAppService().getNameCards(JSONUtils.EMPTY_JSONARRAY, loadCallback);
                    }
                }
            });
        } else {
            getAppService().getNameCards(JSONUtils.EMPTY_JSONARRAY, loadCallback);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The image cache is cleared on every returning result, since any of the started screens
        // may have changed pictures.
        if (adapter != null && adapter.imageLoader != null) {
            adapter.imageLoader.clearCache();
        }

        if (requestCode == 202) {
            // After the camera succeeds, upload runs only if the file was actually written;
            // otherwise a toast explains that the photo was not saved.
            if (resultCode == RESULT_OK) { // 拍照完成后返回
				if (photoFile != null) {
					if (photoFile.exists()) {
                        uploadCardImage();
                    } else {
                        Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
			} else {
				// A cancelled camera or gallery pick closes the screen only when it was opened
				// just for that pick.
				if (launchedForPhoto) {
                    finish();
                }
            }
		} else if (requestCode == 204) {
			if (resultCode == RESULT_OK) {// 从图库选择完图片返回
				try {
                    // Picked content is copied into a fresh take_ cache file, so uploadCardImage
                    // can read it through a file Uri just like a camera photo. Any failure in
                    // reading or writing shows the no-image toast.
                    photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
                    photoUri = Uri.fromFile(photoFile);

                    final byte[] buffer = IOUtils.readStream(getContentResolver().openInputStream(intent.getData()));
                    IOUtils.writeFile(photoFile, buffer);

                    uploadCardImage();
                } catch (final Exception e) {
                    LogUtils.printStackTrace(e);
                    Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
                }
            } else {
				if (launchedForPhoto) {
                    finish();
                }
            }
		} else if (requestCode == 98) {
			if (resultCode == RESULT_OK) {
				final boolean isDelete = intent.getBooleanExtra("result_isDelete", false);
				if (isDelete) {

					// Cards are matched by picture path ignoring case, which also works for cards
					// without a server id.
					final NameCardAdapterBean bean = (NameCardAdapterBean) intent
                            .getSerializableExtra("result_nameCardAdapterBean");

                    for (final NameCardAdapterBean card : cardList) {
                        if (card.mCardPic.equalsIgnoreCase(bean.mCardPic)) {

                            cardList.remove(card);

                            sortByCurrentMode();

                            refreshUiRunnable.run();

                            // The list is updated first; the server delete is fired without a
                            // callback, so its outcome is not reflected here.
                            getAppService().deleteNameCard(bean.mId, null);

							break;
						}
                    }
				} else {

					final boolean saveEdit = intent.getBooleanExtra("result_saveEdit", false);
					final NameCardAdapterBean bean = (NameCardAdapterBean) intent
                            .getSerializableExtra("result_nameCardAdapterBean");

                    for (final NameCardAdapterBean card : cardList) {
                        if (card.mCardPic.equalsIgnoreCase(bean.mCardPic)) {

                            boolean retry = false;
							if (saveEdit) {
								// When a card that had no server id is saved, its entry in the
								// failed-upload cache is removed after its fields are copied from
								// the result.
								if (card.mId <= 0) {
									retry = true;
								}

								card.copyFrom(bean);
								card.mLocalState = 1;
							}

							// Image cache cleared and rows redrawn so the edited card shows at
							// once; no re-sort happens in this branch.
							mNameCardImageLoader.clearCache();
							getListView().invalidateViews();

							if (retry) {
								removeCardByPath(bean.mCardPic);
							}

							break;
						}
					}
				}
			}
		} else if (requestCode == 99) {
			if (resultCode == RESULT_OK) {
				if (intent.getBooleanExtra("extra_hasRotated", false)) {
					// After a rotation, the image cache is cleared and the rows redrawn only if
					// the rotated id is in the list; ids of 0 or below are ignored.
					final int nameCardId = intent.getIntExtra("extra_nameCardId", 0);

					if (nameCardId > 0) {
						for (final NameCardAdapterBean bean : cardList) {
							if (bean.mId == nameCardId) {
								mNameCardImageLoader.clearCache();
								getListView().invalidateViews();

								break;
							}
						}
					}
				}
			}
		}
        // 名片搜索列表
        else if (requestCode == 100) {
			// Whatever the result code, the list is re-sorted and redrawn when the search screen
			// returns.
			sortByCurrentMode();
            refreshUiRunnable.run();
        }
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the lookups below run against this screen's
		// views.
		super.setContentView(R.layout.namecards);
		super.onCreate(savedInstanceState);

		sideBar = (PinyinSideBar) findViewById(R.id.side_bar);
		searchLayout = (ViewGroup) findViewById(R.id.search_layout);
		orderTimeSort = findViewById(R.id.order_time_sort);
		orderNameSort = findViewById(R.id.order_name_sort);
		orderCompanySort = findViewById(R.id.order_company_sort);
		timeSortArrow = (ImageView) findViewById(R.id.order_time_sort_arrow);
		nameSortArrow = (ImageView) findViewById(R.id.order_name_sort_arrow);
		companySortArrow = (ImageView) findViewById(R.id.order_company_sort_arrow);
		synchPercentageText = (TextView) findViewById(R.id.text_synch_percentage);
		synchPercentageText.setVisibility(View.GONE);

		orderTimeSort.setOnClickListener(sortClickListener);
		orderNameSort.setOnClickListener(sortClickListener);
		orderCompanySort.setOnClickListener(sortClickListener);

		// 默认按名片修改时间排序
		sortMode = 1;
		// Default time mode with every arrow hidden until the first refresh shows the matching
		// one.
		timeSortArrow.setVisibility(View.INVISIBLE);
		nameSortArrow.setVisibility(View.INVISIBLE);
		companySortArrow.setVisibility(View.INVISIBLE);

		sideBar.setVisibility(View.GONE);

        adapter = new NameCardAdapter(this, getListView());

        getListView().setBackgroundColor(Color.WHITE);

        // The adapter uses imageClickListener for taps on a card's picture; row taps and long
        // presses go to the list listeners.
        adapter.itemClickListener = imageClickListener;
        setListAdapter(adapter);
		getListView().setOnItemClickListener(itemClickListener);
		getListView().setOnItemLongClickListener(itemLongClickListener);

        getNavigationBarHelper().titleLabel.setText(R.string.text_business_card_holder);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_card_4);
        getNavigationBarHelper().navRight.setOnClickListener(scanMenuListener);
        getNavigationBarHelper().navRightLayout.setVisibility(View.GONE);
        getNavigationBarHelper().navRight2.setImageResource(R.drawable.nav_control_refresh);
        getNavigationBarHelper().navRight2.setOnClickListener(refreshClickListener);

        // The camera extra is checked first and the gallery extra only when the camera extra is
        // absent. Either way the flag later makes a cancelled pick finish this screen.
        launchedForPhoto = getIntent().getBooleanExtra("extra_takePhoto",
                false);
        if (launchedForPhoto) {
            takePhoto();
        }
        if (!launchedForPhoto) {
            launchedForPhoto = getIntent().getBooleanExtra("extra_takePhotoFromGallery", false);

			if (launchedForPhoto) {
				pickFromGallery();
			}
		}

		// 设置搜索框Hint文字
        final TextView hintText = (TextView) searchLayout.findViewById(R.id.search_layout_hint_text);
        hintText.setText(R.string.hint_search_of_name_cards);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

				final Intent intent = new Intent(getMainActivity(), NameCardSearchListActivity.class);
                // Opened with request code 100, whose result re-sorts and redraws the list.
                startFadeActivityForResult(intent, 100);

                MobclickAgentUtils.onEvent(NameCardListActivity.this, "SearchCards");
            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Card_Search_v1635", "我_名片夹_点击名片搜索");
            }

        });

        sideBar
                .setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(final String uName) {
                        // The adapter's position for the letter is shifted by the list's header
                        // count to get the row to select.
                        getListView().setSelection(
                                adapter.getPositionForLetter(uName) + getListView().getHeaderViewsCount());
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the service's card resources and the image cache; the static card list is then
        // emptied so the next instance starts clean.
        getAppService().releaseNameCardResources();

        if (mNameCardImageLoader != null) {
            mNameCardImageLoader.clearCache();
        }

        cardList.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Read by the load callback, so the success toast is shown only while the screen is in the
        // foreground.
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;
		}
	}
