/*
 * Lists potential buyers of a product and, in choose mode, lets the user tick users and push the
 * product to them for a point cost. loadData decides each load's source: either a first page of
 * JSON preloaded in the intent, used once, or a server request in loadUsers. parseUsers turns each
 * response into list rows, dropping duplicates and the current account and sometimes adding an
 * insert card. Item clicks toggle selection and recompute the cost through onSelectionChanged, and
 * the OK button checks that cost against the user's points before pushToUsers sends the chosen
 * ids. Child screens started with request code 247 that succeed make this screen finish with
 * RESULT_OK as well.
 */
package com.quadavik.app.product.spread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractUserListActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送商品界面
 * 
 */
public final class PotentialUserListChooseActivity extends
		AbstractUserListActivity implements
		UserListAdapter.OnSelectionChangeListener {

	private ViewGroup releaseLayout;
	private ViewGroup bottomLayout;
	private ViewGroup cutLineLayout;
	private TextView integrationText;
	private Button okButton;
	private Button nextButton;
	private View headerView;

	/**
	 * True while the intent still holds a preloaded first page that has not been used; loadData
	 * clears it on first use, so later loads always go to the server.
	 */
	private boolean hasFirstIndustryJson;
	/**
	 * Set by loadData before each load and read by the response callbacks and parseUsers to tell a
	 * refresh from loading another page.
	 */
	private boolean refreshing;
	/**
	 * Choose mode shows the bottom bar with the point cost and makes rows selectable; without it
	 * the list is view-only and the one-key spread action stays available.
	 */
	private boolean isChoose = true;
	private boolean hasProduct = true;
	/**
	 * Set when this screen follows a product release: the back arrow is hidden, the back key is
	 * swallowed, a skip action replaces one-key spread, and the analytics ids differ.
	 */
	private boolean isReleaseProductComing = false;

	private int productId;
	/**
	 * Points the current selection would cost, recomputed by onSelectionChanged and checked
	 * against the user's points by the OK listener.
	 */
	private int consumeIntegration = 0;
	private String keyWord = "";

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Flipping the row's chosen flag and then reading the adapter's chosen count keeps the
			// cost in step with the selection; invalidateViews redraws the checkmarks.
			UserAdapterBean item = (UserAdapterBean) parent
					.getItemAtPosition(position);
			if (item != null) {
				item.mIsChoosedAtEditableOrChooseable = !item.mIsChoosedAtEditableOrChooseable;
				onSelectionChanged(adapter.getChoosedUsers().size());
				getListView().invalidateViews();
			}
		}
	};

	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When the cost exceeds the user's points, nothing is sent; the dialog instead offers
			// to open the points page in WebContentActivity.
			if (consumeIntegration > getCurrentUser().integral) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PotentialUserListChooseActivity.this);
				builder.setMessage(getString(R.string.text_spread_product_you_integral_inadequate_dialog));
				builder.setPositiveButton(R.string.text_spread_product_get,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Intent();
								Intent i = new Intent(
										PotentialUserListChooseActivity.this,
										WebContentActivity.class);
								i.putExtra("extra_url", ApiClient.baseUrl
										+ "/jsp/integrallist.jsp");
								startActivity(i);
							}
						});
				builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
				builder.show().setCanceledOnTouchOutside(false);
			} else {
				if (adapter.getChoosedUserIds().length() > 0) {
					pushToUsers();
					if (isReleaseProductComing) {
						MobclickAgentUtils.onEvent(getMainActivity(), "ClickConfirmPush1", "确认推送点击1");
					} else {
						MobclickAgentUtils.onEvent(getMainActivity(), "ClickConfirmPush2", "确认推送点击2");
					}
				} else {
					// 当没有数据时弹出Tost
					Toast.makeText(getApplicationContext(),
							R.string.text_spread_no_user, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * Opens the product list in spreading mode; request code 247 lets onActivityResult close this
	 * screen if that flow succeeds.
	 */
	View.OnClickListener oneKeySpreadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PotentialBuyers_Extension_v1635","我要卖_潜在买家_点击一键推广");
			MobclickAgentUtils.onEvent(getMainActivity(), "Clickonakeypromotion","一键推广点击");
			Intent i = new Intent(PotentialUserListChooseActivity.this,
					MyProductsListActivity.class);
			i.putExtra("extra_isspreading", true);
			startActivityForResult(i, 247);
		}
	};

	/**
	 * Skipping reports RESULT_OK without pushing, so the caller treats this step as finished just
	 * as after a successful push.
	 */
	View.OnClickListener skipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isReleaseProductComing) {
				MobclickAgentUtils.onEvent(getMainActivity(), "Clicktoskip1", "跳过点击1");
			} else {
				MobclickAgentUtils.onEvent(getMainActivity(), "Clicktoskip2", "跳过点击2");
			}
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * The product editor also uses request code 247, so a successful edit finishes this screen
	 * too.
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(getMainActivity(), "PublishedGoodsclick", "潜在买家推送商品页发布商品点击");
			Intent i = new Intent(PotentialUserListChooseActivity.this,
					ProductEditActivity.class);
			startActivityForResult(i, 247);
		};
	};
	
	View.OnClickListener explanationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isReleaseProductComing) {
				MobclickAgentUtils.onEvent(getMainActivity(), "HowtopushmytradedescriptionClick1", "如何推送我的商品说明点击1");
			} else {
				MobclickAgentUtils.onEvent(getMainActivity(), "HowtopushmytradedescriptionClick2", "如何推送我的商品说明点击2");
			}
			Intent i = new Intent();
			i.setClass(PotentialUserListChooseActivity.this, ExplanationWebViewActivity.class);
			// Type 1 makes the explanation screen show the spread title and hide its confirm
			// button.
			i.putExtra("extra_type", 1);
			startActivity(i);
		};
	};

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject response)
			throws JSONException {
		// Missing "Result" or "result" keys give empty containers, so a malformed response yields
		// an empty list rather than an exception.
		JSONObject obj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray array = JSONUtils.getJSONArray(obj, "result", JSONUtils.EMPTY_JSONARRAY);
		// Duplicates are checked against the adapter's current items only when a further page is
		// appended; on a refresh null is passed in their place.
		List<UserAdapterBean> list = UserAdapterBean.createList(this, array, false);

		// 去除重复元素
		UserAdapterBean.removeDuplicatesByUid(refreshing ? null
				: (List<UserAdapterBean>) (List) adapter.getItems(), list, 0);

		// 去除本账号
		for (int i = 0; i < list.size(); i++) {
			// Rows whose uid matches the signed-in user are dropped so the user cannot push to
			// their own account.
			if (list.get(i).mUid == getCurrentUser().uid) {
				list.remove(i);
			}
		}

		// 添加插入卡片
		if (getCurrentUser().isRegistered() && refreshing
				&& getCurrentUser().insertCardTag == -1) {
			// A single card of view type 3 is added only on a refresh, for a registered user whose
			// insertCardTag is -1.
			UserAdapterBean insertCard = new UserAdapterBean();
			insertCard.mViewType = 3;

			// nextInt(4) returns 0 to 3, so the position is 1 to 4; with two users and a draw of
			// 4, the card is clamped to index 2, the end of the list.
			int countMin = 1;
			int countMax = countMin + 3;
			int position = new Random(System.currentTimeMillis())
					.nextInt(countMax) + countMin;
			list.add(position > list.size() ? list.size() : position,
					insertCard);
		}

		return list;
	}

	/**
	 * 计算消耗积分
	 * 
	 * @param selectedItemCount
	 */
	@Override
	public void onSelectionChanged(int selectedItemCount) {
		// Members pay 8 points per user and others pay 10, with the multiplication done before the
		// division so no rounding is lost; for example, 3 users cost 3*10*8/10 = 24 or 30 points.
		this.consumeIntegration = (getCurrentUser().memberLevel > 0) ? (selectedItemCount * 10 * 8 / 10)
				: (selectedItemCount * 10);
		integrationText.setText(getString(R.string.text_spread_consume_integration, consumeIntegration));
	}

	@Override
	protected void initAdapterOptions() {
		// The header's explanation link opens type 1, and its label is shown only after a product
		// release.
		headerView = getLayoutInflater().inflate(R.layout.product_potential_buyers_top, null);
		headerView.findViewById(R.id.spread_mes).setOnClickListener(explanationClickListener);
		if (!isReleaseProductComing) {
			headerView.findViewById(R.id.spread_label).setVisibility(View.GONE);
		}

		getListView().addHeaderView(headerView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.product_potential_buyers);
		
		super.onCreate(savedInstanceState);
		// getExtras() is used without a null check, so the intent must carry at least one extra.
		this.hasFirstIndustryJson = getIntent().getExtras().containsKey("extra_firstIndustryResponseJson");
		this.isChoose = getIntent().getBooleanExtra("extra_is_choose", true);
		this.hasProduct = getIntent().getBooleanExtra("extra_is_has_product", true);
		this.isReleaseProductComing = getIntent().getBooleanExtra("extra_is_release_product_coming", false);
		this.keyWord = getIntent().getStringExtra("extra_key_word");
		this.productId = getIntent().getIntExtra("extra_productId", 0);

		bottomLayout = (ViewGroup) findViewById(R.id.spread_bottom);
		cutLineLayout = (ViewGroup) findViewById(R.id.cut_line_layout);
		releaseLayout = (ViewGroup) findViewById(R.id.product_potential_release_layout);
		integrationText = (TextView) findViewById(R.id.spread_integration);
		okButton = (Button) findViewById(R.id.spread_button_ok);
		nextButton = (Button) findViewById(R.id.button_next);

		nextButton.setOnClickListener(nextClickListener);

		okButton.setOnClickListener(okClickListener);

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().titleLabel.setText(R.string.text_product_potential_buyer);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_product_one_key_spread);
		getNavigationBarHelper().navRightText.setOnClickListener(oneKeySpreadListener);

		// Without a product, the release prompt keeps its layout default, so the user is shown a
		// way to publish first.
		if (hasProduct) {
			releaseLayout.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}

		if (isChoose) {
			adapter.editable = true;
			bottomLayout.setVisibility(View.VISIBLE);
			cutLineLayout.setVisibility(View.VISIBLE);
			// Choose mode hides one-key spread, and the release flow below may show it again as
			// the skip action.
			getNavigationBarHelper().navRightText.setVisibility(View.INVISIBLE);
			adapter.setSelectionListener(this);
			getListView().setOnItemClickListener(itemClickListener);

			this.integrationText.setText(getString(R.string.text_spread_consume_integration, 0));
		} else {
			// Outside choose mode the explanation header is taken off the list if it has already
			// been added.
			if (headerView != null) {
				getListView().removeHeaderView(headerView);
			}
		}
		
		if (isReleaseProductComing) {
			// Together with dispatchKeyEvent, hiding the back arrow leaves skip or push as the
			// only ways out of the release flow.
			getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_product_skip);
			getNavigationBarHelper().navRightText.setOnClickListener(skipClickListener);
		}
	}

	public void loadUsers(final boolean refresh) {
		// Choose mode searches potential users by the keyword extra, while the other branch
		// fetches potential users without a keyword.
		if (isChoose) {
			// The callbacks read refreshing, which loadData sets before each load.
			getAppService().getPotentialUsersByKeyword(keyWord, getPage(refreshing), new DelegatingCallback(){

				@Override
				public void onResponse(JSONObject response, LoadCallback.LoadState loadState)
						throws Exception {
					
					final int result = updateUserList(refreshing, response);
					
					// The second argument is true when updateUserList returned 0.
					notifyLaunchDataCompleted(refreshing, result == 0);
					// A refresh replaces the list, so the cost display is reset to zero on the
					// handler's thread.
					if (refreshing) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								onSelectionChanged(0);
							}
						});
					}
				}

				@Override
				public void onError(Exception ex) {
					notifyLaunchDataFail(ex);
				}
				
			});
		} else {
			getAppService().getPotentialUsers(getPage(refreshing), new DelegatingCallback(){

				@Override
				public void onResponse(JSONObject response, LoadCallback.LoadState loadState)
						throws Exception {
					final int result = updateUserList(refreshing, response);
						
					notifyLaunchDataCompleted(refreshing, result == 0);
					if (!isChoose) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A result of 0 disables and dims one-key spread, and any other
								// result enables it in white.
								if (result == 0) {
									getNavigationBarHelper().navRightText.setEnabled(false);
									getNavigationBarHelper().navRightText.setTextColor(getResources().getColor(R.color.transparent_white_50));
								} else {
									getNavigationBarHelper().navRightText.setEnabled(true);
									getNavigationBarHelper().navRightText.setTextColor(Color.WHITE);
								}
							}
						});
					}
				}

				@Override
				public void onError(Exception ex) {
					notifyLaunchDataFail(ex);
				}
				
			});
		}
	}

	public void pushToUsers() {
		// The chosen ids are sent as the string form of the adapter's id collection, with the
		// product id taken from the intent.
		final String userIds = adapter.getChoosedUserIds().toString();
		getAppService().pushProductToUsers(productId, userIds, new DelegatingCallback() {
			
			@Override
			public void onResponse(JSONObject response, LoadCallback.LoadState loadState)
					throws Exception {
				
				JSONObject obj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				final int result = JSONUtils.getInt(obj, "result", 0);
				
				// Toasts and finish are posted with runOnUiThread so that they run on the UI
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// -2 means not enough points, -1 means no users to push to, and 1 means
						// success, which returns RESULT_OK and closes the screen.
						switch (result) {
						case -2:
							// 当余额不足时弹出Tost
							Toast.makeText(getApplicationContext(),
									R.string.text_spread_integration_inadequate,
									Toast.LENGTH_LONG).show();
							break;
						case -1:
							// 当没有数据时弹出Tost
							Toast.makeText(getApplicationContext(),
									R.string.text_spread_no_user,
									Toast.LENGTH_LONG).show();
							break;
						case 1:
							if (isReleaseProductComing) {
								Toast.makeText(
										getApplicationContext(),
										R.string.text_spread_success_for_release_product,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.text_spread_success,
										Toast.LENGTH_LONG).show();
							}
							setResult(RESULT_OK);
							finish();
							break;
						// Any other code, including the 0 given when "result" is absent, shows
						// nothing and keeps the screen open.
						default:
							break;
						}
					}
				});
				
			}
			
			@Override
			public void onError(Exception ex) {
				// The localized message is used when present, and toString otherwise, so the toast
				// never shows null.
				final String message = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Both one-key spread and the product editor return here; their success is passed up by
		// finishing with RESULT_OK.
		case 247:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void loadData(final boolean isRefresh) {
		// Stored before any work, because the callbacks and parseUsers read the field rather than
		// the parameter.
		refreshing = isRefresh;
		prepareForLaunchData(refreshing);
		getPage(refreshing);

		if (hasFirstIndustryJson) {
			// Cleared before the background work starts, so a later load cannot reuse the
			// preloaded page.
			hasFirstIndustryJson = false;
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					String json = getIntent()
							.getStringExtra(
									"extra_firstIndustryResponseJson");
					if (StringUtils.isNotEmpty(json)) {
						try {
							updateUserList(refreshing, new JSONObject(json));
							getPage(refreshing);

							// The preloaded page always reports false as the second argument,
							// unlike server loads, which derive it from the update result.
							notifyLaunchDataCompleted(refreshing, false);
						} catch (Exception e) {
							notifyLaunchDataFail(e);
						}
					} else {
						// An empty preloaded string falls back to a normal server load.
						loadUsers(refreshing);
					}
				}
			});
		} else {
			loadUsers(refreshing);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's ACTION_DOWN is consumed, and only in the release flow; every other
		// event goes to the superclass.
		if (isReleaseProductComing && event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
}
