/*
 * Drives the buying screens through Robolectric the way a user would. Each test signs users up,
 * then creates its own purchases, products and bids, either through the ApiClient or through the
 * forms. It taps through the activities and checks both what the screens show and what the client
 * reads back from the server. A screen is reached by taking the intent the previous one started
 * and opening it, and picker results are handed back by hand with receiveResult. Shared helpers
 * publish a purchase with a fixed deadline, find the first row of a bean type and its position,
 * and poll until text appears.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.BiddingAdapterBean;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.quadavik.AbstractListActivity;
import com.quadavik.AppStartTest;
import com.quadavik.AppTestSupport;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.MainActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.app.mywantbuy.IndustryChooseActivity;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.PromotePurchase;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.PurchaseSearchResultListActivity;
import com.quadavik.app.purchase.bid.MyReceiveBidListActivity;
import com.quadavik.app.purchase.bid.MySendBidListActivity;
import com.quadavik.app.takebusiness.EvaluationBidActivity;
import com.quadavik.app.takebusiness.EvaluationPurActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.PublishTakeBusinessActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying: purchase requests and bids, tried as users do it against the server stand-in
 * (a buyer and a seller signed up through the app's client; each test's data is made by its steps).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class BuyingJobsTest {

	// JUnit runs this before each test, so every test in the class starts with the shared
	// noSdkSandbox setup.
	@Before
	public void noSdkSandbox() {
		AppTestSupport.noSdkSandbox();
	}

	/** The buyer's form as a user fills it: type, name, count, unit (dialog), description, price, region (picker), industry (picker screen). */
	private static Intent fillAndSubmitPurchase(Activity form, String name) throws Exception {
		// Chooses the purchase type by tapping its first radio row. Without it the submit is
		// refused with the type hint, as the empty-form test shows.
		form.findViewById(R.id.radio_1_layout).performClick();
		((EditText) form.findViewById(R.id.editText_mrocurement_name)).setText(name);
		((EditText) form.findViewById(R.id.editText_mrocurement_count)).setText("500");
		// The unit is not typed: the button opens an alert dialog, and the first listed unit is
		// taken.
		form.findViewById(R.id.bt_complete_unit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) form.findViewById(R.id.editText_mrocurement_info)).setText(name + "，304材质");
		((EditText) form.findViewById(R.id.editText_mrocurement_max_price)).setText("12.5");
		((EditText) form.findViewById(R.id.editText_mrocurement_phone)).setText("13800001111");
		// The region picker opens as a dialog, and pressing its OK keeps whatever region it has
		// preselected.
		form.findViewById(R.id.tx_mrocurement_complete_region).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// the industry comes from the picker screen, which answers request 212
		form.findViewById(R.id.tx_send_to_industry).performClick();
		// The tap must start the city and industry filter screen, which is then opened as a live
		// activity.
		Intent pick = next(form);
		assertEquals(CityAndIndustryFilterSearchActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = open(pick);
		// Checks that the first tab is the one shown before tapping into its second-level list.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.tab1_content_layout).getVisibility());
		ListView subs = (ListView) picker.findViewById(R.id.list2);
		// Tapping the first sub-industry must both set a result and finish the picker, which the
		// next assertion checks.
		subs.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// Robolectric does not pass the picker's result back by itself, so the form gets its
		// result by hand, with the picker's own result code and intent.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Submits with the navigation bar's right text and returns the intent the form starts; the
		// caller checks which screen that intent targets.
		nav(form).navRightText.performClick();
		return next(form);
	}

	// A buyer publishes through the form and promotes the purchase to a supplier found by its name
	// and description, then finds it under My purchases. The supplier signs up and publishes first
	// so that the promote list can hold him.
	@Test
	public void buyerPublishesAPurchaseFromMyPurchasesAndSeesItListed() throws Exception {
		// a supplier who has published what he supplies
		ApiClient supplier = signUp("马供应");
		// Answer collects the client's reply, and accepted() is asserted before any of its data is
		// read.
		Answer answer = new Answer();
		supplier.publishSdrInfo(0, "长期供应不锈钢管", 0, answer);
		assertTrue(answer.accepted());
		// The supplier's uid is kept to match against the row the promote screen lists.
		long supplierUid = supplier.getProfile().uid;

		ApiClient buyer = signUp("王采购");
		Activity list = open(new Intent(RuntimeEnvironment.getApplication(), MyPurchaseListActivity.class));
		// The list's right nav button is the way into the publish form.
		nav(list).navRight.performClick();
		Activity form = open(next(list));
		assertEquals(PublishPurchaseActivity.class, form.getClass());

		Intent promote = fillAndSubmitPurchase(form, "不锈钢管");
		assertEquals(PromotePurchase.class.getName(), promote.getComponent().getClassName());
		// The promote screen gets the new purchase's id as extra_purchase_id. Because -1 is the
		// default when the extra is missing, a positive id means one was passed.
		int purchaseId = promote.getIntExtra("extra_purchase_id", -1);
		assertTrue(purchaseId > 0);

		// promote it to the suppliers found by its name and description: pick the supplier, done
		Activity promoting = open(promote);
		// The first UserAdapterBean in the promote list has to be the supplier signed up above.
		ListView users = rows(promoting);
		UserAdapterBean user = first(users, UserAdapterBean.class);
		assertEquals(supplierUid, user.mUid);
		// Selects the supplier by his row position, then confirms with the right nav text.
		users.performItemClick(null, positionOf(users, user), 0);
		nav(promoting).navRightText.performClick();
		// Polls at most 30 looper turns until the promote screen finishes. The loop does not fail
		// by itself; the noticeCount check below does.
		for (int i = 0; i < 30 && !promoting.isFinishing(); i++) idle();
		buyer.getPurchaseInfo(purchaseId, answer = new Answer());
		assertTrue(answer.accepted());
		// A noticeCount of 1 shows the purchase went to exactly the one supplier picked.
		assertEquals(1, answer.data.getJSONObject("Result").getJSONObject("PurchaseInfo").getInt("noticeCount"));

		// my purchases, read back from the server
		list = open(new Intent(RuntimeEnvironment.getApplication(), MyPurchaseListActivity.class));
		// A fresh list screen is opened, so its rows come from a new load rather than from the
		// earlier screen.
		ListView rows = ((AbstractListActivity) list).getListView();
		// Waits up to 20 idles for the adapter to fill.
		for (int i = 0; i < 20 && rows.getAdapter().getCount() == 0; i++) idle();
		// Data rows sit after any header views, so the header count is the adapter index of the
		// first purchase.
		PurchaseAdapterBean row = (PurchaseAdapterBean) rows.getAdapter().getItem(rows.getHeaderViewsCount());
		assertEquals("不锈钢管", row.mProductName);
		assertEquals(purchaseId, row.mId);
	}

	// Submitting an untouched form must show the type hint, keep the product field visible and
	// start no other screen.
	@Test
	public void aPurchaseWithEmptyFieldsIsRefusedOnTheForm() throws Exception {
		signUp("赵采购");
		Activity form = open(new Intent(RuntimeEnvironment.getApplication(), PublishPurchaseActivity.class));
		nav(form).navRightText.performClick();
		// the type check runs last, so its hint is the one shown; nothing is sent, no screen opens
		assertEquals(form.getString(R.string.text_purchasing_publish_toast_pruchase_type), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, form.findViewById(R.id.purchase_product).getVisibility());
		// One idle lets any posted work run before checking that no activity was started.
		idle();
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/** The deadline a buyer picks, ten days on, as the form's date field holds it. */
	private static final String DEADLINE = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 10 * 24 * 3600 * 1000L));

	/** A purchase published through the client, as the form sends it; returns its id. */
	private static int publish(ApiClient buyer, String name) throws Exception {
		// Publishes straight through the client with fixed values. The deadline passed is
		// DEADLINE, so the detail and list screens can be compared with it.
		Answer answer = new Answer();
		buyer.publishPurchase(name, "200", "吨", name + "，国标", DEADLINE, "13800002222", false, "18000", "0", "广东", "佛山", "", false, "钱买家", "0101", answer);
		assertTrue(answer.accepted());
		// The new purchase's id comes back under Result.purchaseId.
		return answer.data.getJSONObject("Result").getInt("purchaseId");
	}

	/** The first row of a list that holds that kind of bean. */
	private static <T> T first(android.widget.AbsListView rows, Class<T> type) {
		// Walks the adapter in order, header items included, and returns the first item of the
		// given class. It returns null when there is none, so a caller that dereferences the
		// result fails with a NullPointerException on such a list.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (type.isInstance(rows.getAdapter().getItem(i))) return type.cast(rows.getAdapter().getItem(i));
		}
		return null;
	}

	// Finds an item by identity (==), not equals, so the item must be the very object the adapter
	// returned. Gives -1 when it is absent.
	private static int positionOf(ListView rows, Object item) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) == item) return i;
		}
		return -1;
	}

	// Polls up to 30 looper turns while the view is empty, then returns either way; callers assert
	// on the text afterwards.
	private static void waitForText(TextView view) throws InterruptedException {
		for (int i = 0; i < 30 && view.getText().length() == 0; i++) idle();
	}

	// The buyer opens his own purchase from My purchases, sees it open until DEADLINE, and closes
	// it with the first reason. The server then holds an offline time and that reason.
	@Test
	public void buyerOpensHisPurchaseFromMyPurchasesAndClosesIt() throws Exception {
		ApiClient buyer = signUp("周采购");
		int purchaseId = publish(buyer, "瓦楞纸箱");
		Activity list = open(new Intent(RuntimeEnvironment.getApplication(), MyPurchaseListActivity.class));
		ListView rows = rows(list);
		// The row's purchase id must travel to the detail screen as extra_purchaseId.
		rows.performItemClick(null, positionOf(rows, first(rows, PurchaseAdapterBean.class)), 0);
		Intent intent = next(list);
		assertEquals(purchaseId, intent.getIntExtra("extra_purchaseId", -1));
		Activity detail = open(intent);
		TextView name = (TextView) detail.findViewById(R.id.purchasing_detail_name);
		waitForText(name);
		assertTrue(name.getText().toString().contains("瓦楞纸箱"));
		// open until the deadline entered: it shows, and the close button can be pressed
		assertEquals(DEADLINE, ((TextView) detail.findViewById(R.id.purchasing_detail_end_time)).getText().toString());
		TextView close = (TextView) detail.findViewById(R.id.bt_purchasing_detail);
		// An open purchase shows the close label on its action button, and that button is
		// clickable.
		assertEquals(detail.getString(R.string.text_purchasing_detail_close), close.getText().toString());
		assertTrue(close.isClickable());

		// close it, giving the first reason
		detail.findViewById(R.id.bt_purchasing_detail).performClick();
		// The close dialog's first reason button is R.id.button, and its text resource is the
		// closeReason checked at the end.
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		// Gives the detail up to 30 idles to finish after the close call.
		for (int i = 0; i < 30 && !detail.isFinishing(); i++) idle();
		assertEquals(detail.getString(R.string.text_soldoutpurchase_successful), ShadowToast.getTextOfLatestToast());
		Answer answer = new Answer();
		buyer.getPurchaseInfo(purchaseId, answer);
		assertTrue(answer.accepted());
		JSONObject stored = answer.data.getJSONObject("Result").getJSONObject("PurchaseInfo");
		// A positive offlineTime means the purchase was taken offline.
		assertTrue(stored.getLong("offlineTime") > 0);
		assertEquals(detail.getString(R.string.text_my_cancelpurchase_dialog_hava_product), stored.getString("closeReason"));
	}

	// A seller finds another user's purchase in the plaza list, then again through search, and the
	// result row opens the purchase detail with the same id.
	@Test
	public void aSellerFindsAnotherUsersPurchaseInThePlazaAndBySearch() throws Exception {
		// The name gets a suffix of up to five digits from System.nanoTime, so the search finds
		// this purchase and not one from another test. For example, a nanoTime of 1234567 gives
		// the suffix 34567.
		String name = "钛合金板" + System.nanoTime() % 100000;
		int purchaseId = publish(signUp("吴采购"), name);
		signUp("郑卖家");
		Activity plaza = open(new Intent(RuntimeEnvironment.getApplication(), PurchasePlazaActivity.class));
		ListView rows = rows(plaza);
		boolean listed = false;
		// Scans every row rather than stopping at the first hit. The |= keeps listed true once a
		// PurchaseAdapterBean with the id has been seen.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			listed |= row instanceof PurchaseAdapterBean && ((PurchaseAdapterBean) row).mId == purchaseId;
		}
		assertTrue(listed);

		// The search entry sits inside the navigation bar's layout.
		nav(plaza).navLayout.findViewById(R.id.search_layout).performClick();
		Activity search = open(next(plaza));
		((EditText) search.findViewById(R.id.input)).setText(name);
		search.findViewById(R.id.button_search).performClick();
		Activity results = open(next(search));
		// Searching must open the purchase search result list.
		assertEquals(PurchaseSearchResultListActivity.class, results.getClass());
		rows = rows(results);
		PurchaseAdapterBean found = first(rows, PurchaseAdapterBean.class);
		assertEquals(purchaseId, found.mId);
		rows.performItemClick(null, positionOf(rows, found), 0);
		Intent detail = next(results);
		// Tapping the result must target the public purchase detail with the same id.
		assertEquals(PurchaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(purchaseId, detail.getIntExtra("extra_purchaseId", -1));
	}

	// A seller bids through the client, then checks the My sent bids row, the bid detail, and the
	// older offers list with its rating flow.
	@Test
	public void aSellerFollowsHisSentBidToItsDetail() throws Exception {
		int purchaseId = publish(signUp("冯采购"), "塑料托盘");
		ApiClient seller = signUp("陈卖家");
		Answer answer = new Answer();
		// The product id that product(...) gives is bid on the purchase at a price of 85.5.
		seller.submitBidPrice(product(seller, "塑料托盘1210"), purchaseId, 85.5, answer);
		assertTrue(answer.accepted());
		// The bid's id from Result.bidId is what the list row must pass on as extra_bidId.
		int bidId = answer.data.getJSONObject("Result").getInt("bidId");

		Activity list = open(new Intent(RuntimeEnvironment.getApplication(), MySendBidListActivity.class));
		ListView rows = rows(list);
		// The sent-bids list holds PurchaseAdapterBean rows, and the first one is the purchase bid
		// on.
		PurchaseAdapterBean row = first(rows, PurchaseAdapterBean.class);
		assertEquals("塑料托盘", row.mProductName);
		// the bid waits for the buyer; the row shows the purchase's deadline
		View shown = rows.getAdapter().getView(positionOf(rows, row), null, rows);
		assertEquals(list.getString(R.string.text_my_bid_item_biding), ((TextView) shown.findViewById(R.id.text_state)).getText().toString());
		// The reason line must be the end-time string formatted with DEADLINE.
		assertEquals(list.getString(R.string.text_purchasing_detail_end_time, DEADLINE), ((TextView) shown.findViewById(R.id.text_reason)).getText().toString());
		rows.performItemClick(null, positionOf(rows, row), 0);
		Intent intent = next(list);
		assertEquals(bidId, intent.getIntExtra("extra_bidId", -1));
		Activity detail = open(intent);
		TextView product = (TextView) detail.findViewById(R.id.purchase_bid_product_name);
		// The product name appears only after the detail has loaded, so it is polled for first.
		waitForText(product);
		assertEquals("塑料托盘1210", product.getText().toString());
		// The price is matched with contains, so any text around 85.5 does not matter.
		assertTrue(((TextView) detail.findViewById(R.id.purchase_bid_product_price)).getText().toString().contains("85.5"));
		// one bid on the purchase, still under review
		assertEquals("1" + detail.getString(R.string.text_my_purchasing_item_info1), ((TextView) detail.findViewById(R.id.text_reason)).getText().toString());
		assertEquals(detail.getString(R.string.text_my_bid_detail_checking), ((TextView) detail.findViewById(R.id.tx_top_state)).getText().toString());

		// my offers (the older list, started by its intent): its rate button opens the rating screen
		Activity offers = open(new Intent(RuntimeEnvironment.getApplication(), MyTakeBusinessListActivity.class));
		rows = rows(offers);
		// The same purchase shows here, with the bid's id in mBidId.
		PurchaseAdapterBean offer = first(rows, PurchaseAdapterBean.class);
		assertEquals(purchaseId, offer.mId);
		assertEquals(bidId, offer.mBidId);
		// The rate button lives in the row view, so the row is built through the adapter's getView
		// and its button is tapped.
		rows.getAdapter().getView(positionOf(rows, offer), null, rows).findViewById(R.id.purchase_evaluate_button).performClick();
		Activity rate = open(next(offers));
		assertEquals(EvaluationPurActivity.class, rate.getClass());
		// button1 is tapped as the rating choice before the text is typed.
		rate.findViewById(R.id.button1).performClick();
		((EditText) rate.findViewById(R.id.ed_evaluation)).setText("买家回复快");
		rate.findViewById(R.id.bt_submit).performClick();
		// Waits up to 30 idles for the rating screen to finish after submit.
		for (int i = 0; i < 30 && !rate.isFinishing(); i++) idle();
		assertEquals(rate.getString(R.string.text_evaluation_submit_successful), ShadowToast.getTextOfLatestToast());
	}

	// A seller bids through the screens: purchase detail, then choose a product, then enter a
	// price. The buyer then signs in again and sees that product among the bids he received.
	@Test
	public void aSellerBidsOnAnotherUsersPurchaseAndTheBuyerSeesTheBid() throws Exception {
		ApiClient buyer = signUp("钱买家");
		// The buyer's account is kept so he can sign in again after the seller.
		String buyerAccount = buyer.getProfile().account;
		int purchaseId = publish(buyer, "铝型材");

		ApiClient seller = signUp("孙卖家");
		// The seller's product id is what the buyer's bid row must show.
		int productId = product(seller, "6063铝型材");

		// purchase detail -> pick my product -> quote a price
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseDetailActivity.class).putExtra("extra_purchaseId", purchaseId);
		Activity detail = open(intent);
		TextView name = (TextView) detail.findViewById(R.id.purchasing_detail_name);
		// Polls up to 30 idles for the name to load before checking it.
		for (int i = 0; i < 30 && name.getText().length() == 0; i++) idle();
		assertTrue(name.getText().toString().contains("铝型材"));
		detail.findViewById(R.id.bt_purchasing_detail_bidding).performClick();
		Activity products = open(next(detail));
		assertEquals(MyProductsListActivity.class, products.getClass());
		ListView list = rows(products);
		// Selects the first data row after the headers, then confirms with the right nav text.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		nav(products).navRightText.performClick();
		Activity quote = open(next(products));
		assertEquals(ProductEditActivity.class, quote.getClass());
		// Ten idles let the quote screen load before the price is typed.
		for (int i = 0; i < 10; i++) idle();
		((EditText) quote.findViewById(R.id.input_product_price)).setText("17000");
		// The price button sends the quote; the screen must then finish and show the success
		// toast.
		quote.findViewById(R.id.bt_price_purchasing).performClick();
		for (int i = 0; i < 30 && !quote.isFinishing(); i++) idle();
		assertEquals(quote.getString(R.string.text_submit_successfully), ShadowToast.getTextOfLatestToast());

		// the buyer's bids received on that purchase, and the bid's detail
		signIn(buyerAccount);
		// The received-bids list takes the purchase id under the extra key extr_purchase_id.
		Activity received = open(new Intent(RuntimeEnvironment.getApplication(), MyReceiveBidListActivity.class).putExtra("extr_purchase_id", purchaseId));
		list = rows(received);
		BiddingAdapterBean row = first(list, BiddingAdapterBean.class);
		assertEquals("6063铝型材", row.mProductName);
		assertEquals(productId, row.mProductId);
	}

	// The buyer reviews a received bid and marks it interesting, which the server stores as
	// reviewStatus 1. He then rates it, first without any input to see the refusal.
	@Test
	public void theBuyerReviewsABidReceivedMarksItInterestingAndRatesIt() throws Exception {
		ApiClient buyer = signUp("何采购");
		String buyerAccount = buyer.getProfile().account;
		int purchaseId = publish(buyer, "橡胶密封圈");
		ApiClient seller = signUp("罗卖家");
		Answer answer = new Answer();
		seller.submitBidPrice(product(seller, "丁腈密封圈"), purchaseId, 0.8, answer);
		assertTrue(answer.accepted());

		// my purchase -> its bids -> the bid
		buyer = signIn(buyerAccount);
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), MyPurchaseDetailActivity.class).putExtra("extra_purchaseId", purchaseId));
		TextView bids = (TextView) detail.findViewById(R.id.purchasing_howmuch_bid);
		// The bid count must be loaded before its row is tapped.
		waitForText(bids);
		detail.findViewById(R.id.ln_howmuch_bid).performClick();
		Activity list = open(next(detail));
		ListView rows = rows(list);
		BiddingAdapterBean row = first(rows, BiddingAdapterBean.class);
		// a new bid: no interest tag on its row, and its detail offers 感兴趣 / 不感兴趣
		assertEquals(View.GONE, rows.getAdapter().getView(positionOf(rows, row), null, rows).findViewById(R.id.tx_bid_interested).getVisibility());
		rows.performItemClick(null, positionOf(rows, row), 0);
		Activity bid = open(next(list));
		TextView price = (TextView) bid.findViewById(R.id.product_price);
		waitForText(price);
		// The bottom layout holding the interest buttons shows for an unreviewed bid.
		assertEquals(View.VISIBLE, bid.findViewById(R.id.bottom_layout).getVisibility());
		// The price text is passed as the assertion message, so a failure shows what was drawn.
		assertTrue(price.getText().toString(), price.getText().toString().contains("0.8"));
		assertEquals("丁腈密封圈", ((TextView) bid.findViewById(R.id.product_name)).getText().toString());
		bid.findViewById(R.id.bt_bid_interested_in).performClick();
		// Waits up to 30 idles for the bid screen to finish.
		for (int i = 0; i < 30 && !bid.isFinishing(); i++) idle();
		buyer.getToMeBidList(purchaseId, answer = new Answer());
		assertTrue(answer.accepted());
		// reviewStatus 1 on the first bid is what marking it interesting stores.
		assertEquals(1, answer.data.getJSONObject("Result").getJSONArray("ToMeBidInfoArray").getJSONObject(0).getInt("reviewStatus"));

		// the rating screen, started by its intent with the bid as the purchase detail lists it
		buyer.getPurchaseDetail(purchaseId, false, -1, -1L, answer = new Answer());
		assertTrue(answer.accepted());
		JSONObject listed = answer.data.getJSONObject("Result").getJSONObject("data").getJSONArray("bidInfoList").getJSONObject(0);
		// The rating screen is started directly by intent, with a BidAdapterBean built from that
		// JSON and the purchase id.
		Activity rate = open(new Intent(RuntimeEnvironment.getApplication(), EvaluationBidActivity.class)
				.putExtra("extra_bid_obj", new BidAdapterBean(RuntimeEnvironment.getApplication(), listed, 1)).putExtra("extra_id", purchaseId));
		// Submitting with nothing entered is refused with the toast checked next.
		rate.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写评价信息", ShadowToast.getTextOfLatestToast());
		// button5 picks the rating before the text is typed.
		rate.findViewById(R.id.button5).performClick();
		((EditText) rate.findViewById(R.id.ed_evaluation)).setText("报价及时");
		rate.findViewById(R.id.bt_submit).performClick();
		for (int i = 0; i < 30 && !rate.isFinishing(); i++) idle();
		assertEquals(rate.getString(R.string.text_evaluation_submit_successful), ShadowToast.getTextOfLatestToast());
	}

	// A seller makes an offer on the older offer form. An empty submit is refused, the fields are
	// filled, the mobile is validated by code and a gallery picture is attached. The buyer then
	// receives the offer among his bids.
	@Test
	public void aSellerMakesAnOfferOnTheOlderOfferFormAndTheBuyerReceivesIt() throws Exception {
		ApiClient buyer = signUp("曹采购");
		String buyerAccount = buyer.getProfile().account;
		int purchaseId = publish(buyer, "纯棉坯布");
		ApiClient seller = signUp("邓卖家");
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), TakeBusinessDetailActivity.class).putExtra("extra_purchaseId", purchaseId));
		// Ten idles let the detail load before the offer button is tapped.
		for (int i = 0; i < 10; i++) idle();
		detail.findViewById(R.id.bt_offer).performClick();
		Intent intent = next(detail);
		// The offer form gets the purchase id as extra_id.
		assertEquals(purchaseId, intent.getIntExtra("extra_id", -1));
		Activity form = open(intent);

		// an empty form is refused: the name check runs last, so its hint shows
		form.findViewById(R.id.bt_publish_purchase).performClick();
		assertEquals(form.getString(R.string.text_offer_toast_product_name), ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.editText_mrocurement_name)).setText("精梳纯棉坯布");
		((EditText) form.findViewById(R.id.editText_price)).setText("6.5");
		((EditText) form.findViewById(R.id.editText_mrocurement_info)).setText("40支");
		// Unit, spot and region are set through their controls: the first unit in the dialog, the
		// spot image, and the region dialog's OK.
		form.findViewById(R.id.tx_mrocurement_unit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		form.findViewById(R.id.img_spot).performClick();
		form.findViewById(R.id.tx_mrocurement_complete_region).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// the contact mobile is validated with the code the server sends to it
		String mobile = seller.getProfile().account;
		((EditText) form.findViewById(R.id.editText_mrocurement_phone)).setText(mobile);
		form.findViewById(R.id.button_mobile_validate).performClick();
		AlertDialog ask = null;
		for (int i = 0; i < 30 && (ask = ShadowAlertDialog.getLatestAlertDialog()) == null || !ask.isShowing(); i++) idle();
		((EditText) shadowOf(ask).getView()).setText(codeSentTo(mobile));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ten idles let the validation answer arrive before the picture step.
		for (int i = 0; i < 10; i++) idle();
		// the camera is a device: the picture comes from a file, as the gallery hands it back
		File picture = File.createTempFile("offer", ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
		ArrayList<String> gallery = new ArrayList<String>();
		gallery.add(picture.getPath());
		((GridView) form.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The gallery result is delivered by hand, with RESULT_OK and the file path under
		// gallery_list.
		shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", gallery));
		for (int i = 0; i < 5; i++) idle();
		form.findViewById(R.id.bt_publish_purchase).performClick();
		for (int i = 0; i < 30 && !form.isFinishing(); i++) idle();
		assertEquals(form.getString(R.string.text_takebusiness_successful), ShadowToast.getTextOfLatestToast());
		// the detail behind reloads with my offer and still shows the buyer once
		View header = ((ListView) detail.findViewById(R.id.list)).getAdapter().getView(0, null, null);
		// waitFor polls until the my-offer block is visible on the reloaded header.
		waitFor("my offer on the detail", () -> header.findViewById(R.id.ln_my_bid).getVisibility() == View.VISIBLE);
		// Exactly one child in the user info layout: the reload must not add the buyer a second
		// time.
		assertEquals(1, ((android.view.ViewGroup) header.findViewById(R.id.user_info_layout)).getChildCount());

		// the buyer receives it among the bids on that purchase
		signIn(buyerAccount);
		Activity received = open(new Intent(RuntimeEnvironment.getApplication(), MyReceiveBidListActivity.class).putExtra("extr_purchase_id", purchaseId));
		// The buyer's first BiddingAdapterBean row must carry the offered product name.
		assertEquals("精梳纯棉坯布", first(rows(received), BiddingAdapterBean.class).mProductName);
	}

	// A lone point as the price is refused when the offer form is submitted, and the form stays
	// open.
	@Test
	public void aLonePointAsTheOfferPriceIsRefusedOnTheOfferForm() throws Exception {
		int purchaseId = publish(signUp("蒋采购"), "镀锌角钢");
		signUp("韩卖家");
		Activity form = open(new Intent(RuntimeEnvironment.getApplication(), PublishTakeBusinessActivity.class).putExtra("extra_id", purchaseId));
		((EditText) form.findViewById(R.id.editText_mrocurement_name)).setText("热镀锌角钢");
		EditText price = (EditText) form.findViewById(R.id.editText_price);
		// The price field gets focus before the point is typed, so moving focus to the info field
		// afterwards counts as leaving it.
		price.requestFocus();
		price.setText(".");
		// leaving the field, then submitting: the form stays open with the price hint
		form.findViewById(R.id.editText_mrocurement_info).requestFocus();
		form.findViewById(R.id.bt_publish_purchase).performClick();
		// The price hint must be the latest toast, and the form must not be finishing.
		assertEquals(form.getString(R.string.text_offer_toast_product_price), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	// The buy tab lists another user's product, and its title opens an industry picker that
	// returns a sub-industry code. The header's shortcut leads to My purchases.
	@Test
	public void theBuyTabShowsOtherUsersProductsAndLeadsToMyPurchases() throws Exception {
		product(signUp("林卖家"), "冷轧钢卷");
		signUp("黄买家");
		// startApp gives the main activity; tabbar3 switches it to the buy tab, read from the
		// local activity manager.
		Activity main = startApp();
		main.findViewById(R.id.tabbar3).performClick();
		Activity tab = ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
		assertEquals(ProductLineActivity.class, tab.getClass());
		GridView grid = null;
		// The grid is looked up again on each of up to 30 turns, since it may be missing or empty
		// until the tab has loaded.
		for (int i = 0; i < 30 && (grid == null || first(grid, ProductAdapterBean.class) == null); i++) {
			idle();
			grid = (GridView) tab.findViewById(R.id.gridview);
		}
		assertEquals("冷轧钢卷", first(grid, ProductAdapterBean.class).mName);
		// the title's industry picker lists the industries that products were seen in (冷轧钢卷: 梭织面料 in 纺织面料)
		((ProductLineActivity) tab).getBizHelper().titleLabel.performClick();
		Intent pick = next(main);
		assertEquals(IndustryChooseActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = open(pick);
		ListView industries = (ListView) picker.findViewById(R.id.list1);
		// Two industries are listed, and the one at index 1 is the one checked and tapped.
		assertEquals(2, industries.getAdapter().getCount());
		assertEquals("纺织面料", industries.getAdapter().getItem(1).toString());
		// Tapping the industry fills list2, which is given five idles.
		industries.performItemClick(null, 1, 0);
		for (int i = 0; i < 5; i++) idle();
		ListView subs = (ListView) picker.findViewById(R.id.list2);
		assertEquals(1, subs.getAdapter().getCount());
		subs.performItemClick(null, 0, 0);
		// The chosen sub-industry's code comes back in the picker's result intent under
		// result_iu_code.
		assertEquals("0101", shadowOf(picker).getResultIntent().getStringExtra("result_iu_code"));
		// the header's shortcut to my purchase requests
		tab.findViewById(R.id.ln_purchase).performClick();
		Intent intent = next(main);
		// The shortcut's intent is taken from the main activity and must target
		// MyPurchaseListActivity; opening it checks that the screen starts.
		assertEquals(MyPurchaseListActivity.class.getName(), intent.getComponent().getClassName());
		open(intent);
	}

	/** A products grid whose every load finishes at once. */
	public static class Grid extends com.bellatro.client.android.app.AbstractGridViewActivity {
		/**
		 * Counts loadData calls; the test reads this after driving the grid.
		 */
		int loads;

		@Override
		protected void onCreate(android.os.Bundle state) {
			// The pull-to-refresh grid layout is set before the base onCreate runs.
			setContentView(R.layout.pull_to_refresh_gridview);
			super.onCreate(state);
		}

		@Override
		public void loadData(boolean resetPageIndex) {
			// Each load is counted and completed at once with onLoadComplete(false), so the next
			// refresh or load-more starts from a finished load.
			loads++;
			onLoadComplete(false);
		}
	}

	@Test
	public void aProductsGridRefreshesAndLoadsMoreAfterItsFirstLoad() throws Exception {
		// After the grid opens, refresh, load more and refresh again must each reach loadData
		// once, three calls in all.
		Grid grid = (Grid) open(new Intent(RuntimeEnvironment.getApplication(), Grid.class));
		grid.refresh();
		grid.loadMore();
		grid.refresh();
		assertEquals(3, grid.loads);
	}
}
