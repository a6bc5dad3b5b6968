/*
 * Robolectric end-to-end tests of the selling flows: publishing and editing products, favourites,
 * price inquiries and quotes, sharing, promotion, product and supply/demand search, and the
 * recommendation and trade screens. Each test signs users up through the shared support helpers,
 * then drives real activities by clicking views. Results between screens are handed over by hand
 * with shadowOf(...).receiveResult. Outcomes are checked through toasts, dialogs, started intents,
 * list rows, or direct ApiClient calls. The private helpers find list rows by reflecting over
 * adapter items (rowWith, holds), skip unrelated screens that get started (nextTo), put a bound on
 * waits for a screen to finish, and write a JPEG that a faked picker result can point to. Steps
 * within a test depend on order, because toasts, dialogs and the signed-in session are read from
 * shared static state.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.entity.SDRMethod;
import com.quadavik.AppStartTest;
import com.quadavik.AppTestSupport;
import com.quadavik.IndustryProductAllActivity;
import com.quadavik.MainActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.MySupplyDemandActivity;
import com.quadavik.EditorkeywordsActivity;
import com.quadavik.R;
import com.quadavik.SDRPlazaActivity;
import com.quadavik.SearchProductListActivity;
import com.quadavik.SearchSDRListActivity;
import com.quadavik.app.mywantbuy.IndustryChooseActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.product.ProductDetailActivity;
import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.product.askprice.BargainListActivity;
import com.quadavik.app.product.askprice.ProductAskPriceActivity;
import com.quadavik.app.product.askprice.ProductBidActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Selling: the sell tab, products (publish, manage, detail, favourites, price inquiries), promotion, product search, supply and demand. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class SellingJobsTest {

	// Runs before every test in this class; the setup itself is in AppTestSupport.
	@Before
	public void noSdkSandbox() {
		AppTestSupport.noSdkSandbox();
	}

	/** The position of the first row whose bean (or a bean it holds) has a text field containing that text; -1 if none. */
	private static int rowWith(AbsListView rows, String text) throws Exception {
		// When a ListView has headers or footers, the adapter it returns wraps the real one and
		// counts those rows too; getItem there can give null or a View, which holds rejects, so
		// such rows never match.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Depth 2 lets a match come from the item's own String fields, or from String fields
			// of one com.bellatro object the item holds, e.g. a row bean wrapping an entity whose
			// name field has the product name.
			if (holds(rows.getAdapter().getItem(i), text, 2)) return i;
		}
		// Callers either assert the result is at least 0 or pass it straight on as a row position.
		return -1;
	}

	// Reflective search: true if any String field of the bean, or of a nested com.bellatro bean
	// within the remaining depth, contains the text as a substring.
	private static boolean holds(Object bean, String text, int depth) throws Exception {
		// A View item (such as a header row) is never walked into, so its widget fields are not
		// searched for text.
		if (bean == null || depth == 0 || bean instanceof android.view.View) return false;
		// Climbs the superclass chain up to, but not including, Object, so that fields a bean
		// inherits are searched as well.
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Static fields are not per row, and primitives cannot hold text, so both are
				// skipped.
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
				// getDeclaredFields includes private fields, and f.get rejects those unless access
				// is opened first.
				f.setAccessible(true);
				Object v = f.get(bean);
				// A String matches by substring. Any other value is only descended into when its
				// class name starts with com.bellatro, which keeps the search out of JDK
				// collections and Android objects, so beans held inside a List are not reached.
				if (v instanceof String ? ((String) v).contains(text) : v != null && v.getClass().getName().startsWith("com.bellatro") && holds(v, text, depth - 1)) return true;
			}
		}
		// No field at any level matched.
		return false;
	}

	private static void waitUntilFinishing(Activity a) throws InterruptedException {
		// Allows at most 40 idle rounds for the screen to call finish(). If it never does, this
		// returns quietly, and the caller's next assertion is what fails.
		for (int i = 0; i < 40 && !a.isFinishing(); i++) idle();
	}

	/** The next screen opened that is of that class: MainActivity's own prompts (daily recommendations, ...) open beside the job's screens. */
	private static Intent nextTo(Activity activity, Class<?> screen) throws InterruptedException {
		// Looks at no more than five started screens. The ones of other classes taken by next
		// along the way are dropped, not put back.
		for (int i = 0; i < 5; i++) {
			Intent intent = next(activity);
			// Compared by class name, because the intent's component carries the name as a string.
			if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
		}
		// fail throws, so the return below is there only to satisfy the compiler.
		fail("no " + screen.getSimpleName());
		return null;
	}

	/** A picture file as the gallery picker hands it back. */
	private static String pictureFile() throws Exception {
		// createTempFile gives a unique path on every call; the .jpg suffix makes the path look
		// like a gallery JPEG.
		File file = File.createTempFile("product", ".jpg");
		// A small 64x48 bitmap; eraseColor fills every pixel with one opaque colour, so the
		// compressed file is never empty.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		// try-with-resources closes the stream, so the JPEG is fully written before its path is
		// returned.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Absolute, because the picker's result hands it over as a plain string in the
		// gallery_list extra.
		return file.getAbsolutePath();
	}

	@Test
	public void sellerPublishesAProductFromTheSellTabAndManagesIt() throws Exception {
		// The returned client is kept for direct API checks on what the screens stored.
		ApiClient seller = signUp("钱卖家");
		MainActivity main = startApp();
		// Clicking the fourth tab bar button swaps the activity embedded in main; the local
		// activity manager's current activity is the tab's screen.
		main.findViewById(R.id.tabbar4).performClick();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(MyWantSaleActivity.class, tab.getClass());

		// publish: the editor, filled as a user fills it
		nav(tab).navLeft.performClick();
		// The sell tab is hosted inside main, so the editor's start is looked for on main, past
		// main's own prompts.
		Intent edit = nextTo(main, ProductEditActivity.class);
		assertEquals(ProductEditActivity.class.getName(), edit.getComponent().getClassName());
		Activity form = open(edit);
		((EditText) form.findViewById(R.id.input_product_name)).setText("不锈钢卷板");
		form.findViewById(R.id.button_product_industry).performClick();
		Intent pick = nextTo(form, IndustryChooseActivity.class);
		assertEquals(IndustryChooseActivity.class.getName(), pick.getComponent().getClassName());
		// the picker lists every industry with its icon: 纺织面料, then 梭织面料
		Activity picker = open(pick);
		ListView industries = (ListView) picker.findViewById(R.id.list1);
		android.widget.ImageView icon = (android.widget.ImageView) industries.getChildAt(0).findViewById(R.id.image);
		// At first the row icon is the cpp_bg placeholder; the wait below passes only once a
		// different resource has replaced it.
		assertEquals(R.drawable.cpp_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
		waitFor("industry icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.cpp_bg);
		// Clicking the first industry fills list2 with its sub-industries; the idle rounds give
		// that time to appear.
		industries.performItemClick(null, 0, 0);
		for (int i = 0; i < 5; i++) idle();
		ListView subs = (ListView) picker.findViewById(R.id.list2);
		// Choosing a sub-industry sets the picker's result and finishes it.
		subs.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// The picker was built on its own, not started for a result by the form, so its result
		// code and intent are delivered to the form by hand.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("梭织面料", ((TextView) form.findViewById(R.id.button_product_industry)).getText().toString());
		((EditText) form.findViewById(R.id.input_product_intro)).setText("304不锈钢卷板，现货");
		((EditText) form.findViewById(R.id.input_product_price)).setText("15800");
		// The unit field opens a list dialog; item 0 is chosen.
		form.findViewById(R.id.input_product_unit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) form.findViewById(R.id.input_product_tel)).setText(seller.getProfile().account);
		// the picture: the add cell, "from the gallery"; the picker (a device's pictures) hands back a file
		android.widget.GridView grid = (android.widget.GridView) form.findViewById(R.id.gridview);
		// Position 0 of the picture grid is the add cell; a real item view from the adapter is
		// passed as the clicked view.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Item 1 of the source dialog is the gallery choice, which starts the image chooser looked
		// for next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The chooser's answer is faked: RESULT_OK, with the temp JPEG's path as the only entry of
		// gallery_list.
		shadowOf(form).receiveResult(nextTo(form, com.likebamboo.imagechooser.ui.MainActivity.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("gallery_list", new ArrayList<>(Arrays.asList(pictureFile()))));
		// Twenty idle rounds let the chosen picture load into the grid before publishing.
		for (int i = 0; i < 20; i++) idle();
		// A successful publish shows its toast and goes on to the promotion chooser, which is
		// given the new product's id.
		nav(form).navRightText.performClick();
		Intent promote = nextTo(form, PotentialUserListChooseActivity.class);
		assertEquals(form.getString(R.string.text_publish_successful), ShadowToast.getTextOfLatestToast());
		// -1 is the fallback when the extra is missing; the lookup below would then find no
		// product.
		int productId = promote.getIntExtra("extra_productId", -1);

		// stored with its picture, and listed in my products
		Answer answer = new Answer();
		// Reads the product back through the API as its owner: the name must match and exactly one
		// picture must be stored.
		seller.getProductInfo("", productId, seller.getProfile().uid, answer, null);
		assertTrue(answer.accepted());
		assertEquals("不锈钢卷板", answer.data.getJSONObject("Result").getJSONObject("basicInfo").getString("productName"));
		assertEquals(1, answer.data.getJSONObject("Result").getJSONArray("picList").length());
		Activity mine = open(intent(MyProductsListActivity.class));
		assertTrue(rowWith(rows(mine), "不锈钢卷板") >= 0);

		// the other version's sell tab, started by its intent: its second page is the same shop
		android.app.ActivityGroup old = (android.app.ActivityGroup) open(intent(com.quadavik.TabView4Activity.class));
		old.findViewById(R.id.tab2).performClick();
		for (int i = 0; i < 5; i++) idle();
		Activity shop = old.getLocalActivityManager().getCurrentActivity();
		assertEquals(MyWantSaleActivity.class, shop.getClass());
		assertTrue(rowWith(rows(shop), "不锈钢卷板") >= 0);
	}

	@Test
	public void aPriceWithDecimalsIsSavedAgainOnADeviceWithACommaLocale() throws Exception {
		ApiClient seller = signUp("尤卖家");
		int productId = product(seller, "铝合金扁条");
		Answer answer = new Answer();
		// The price is first set to "4.5" through the API, as if it had been saved on another
		// device.
		seller.saveProduct(new JSONObject().put("id", productId).put("price", "4.5"), "", answer);
		assertTrue(answer.accepted());
		// The default locale is JVM-wide; it is kept here and restored in finally, so later tests
		// are not run under GERMANY.
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			Activity form = open(intent(ProductEditActivity.class).putExtra("extra_productId", productId));
			for (int i = 0; i < 10; i++) idle();
			assertEquals("4.5", ((EditText) form.findViewById(R.id.input_product_price)).getText().toString());
			nav(form).navRightText.performClick();
			// A successful save starts another screen; this waits up to 20 rounds for that,
			// instead of a fixed delay.
			for (int i = 0; i < 20 && shadowOf(form).peekNextStartedActivity() == null; i++) idle();
			assertEquals(form.getString(R.string.text_save_successfully), ShadowToast.getTextOfLatestToast());
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void aProductWithoutANameIsRefusedOnTheForm() throws Exception {
		signUp("孔卖家");
		Activity form = open(intent(ProductEditActivity.class));
		((EditText) form.findViewById(R.id.input_product_intro)).setText("没有名称的产品");
		nav(form).navRightText.performClick();
		// The name check fails on the form itself, with its toast.
		assertEquals(form.getString(R.string.tips_product_name_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		// One idle round, so that a start made asynchronously would already be queued when the
		// assertion below checks for none.
		idle();
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aBuyerFavouritesAndAsksThePriceAndTheSellerQuotes() throws Exception {
		ApiClient seller = signUp("褚卖家");
		String sellerAccount = seller.getProfile().account;
		int productId = product(seller, "镀锌角钢");

		ApiClient buyer = signUp("卫买家");
		String buyerAccount = buyer.getProfile().account;
		// From here on the buyer is the user whose screens are driven.
		startApp();
		// the detail as the product search opens it; the label follows what is stored, also when opened again
		Activity search = open(intent(SearchProductListActivity.class).putExtra("extra_searchKeyWord", "镀锌角钢"));
		ListView found = rows(search);
		// Clicks the row holding the keyword; a -1 from rowWith would be an invalid position.
		found.performItemClick(null, rowWith(found, "镀锌角钢"), 0);
		Intent opened = next(search);
		Activity detail = open(opened);
		TextView label = (TextView) detail.findViewById(R.id.text_favorite_lable);
		assertEquals(detail.getString(R.string.text_favorite), label.getText().toString());
		detail.findViewById(R.id.btn_product_favorite).performClick();
		for (int i = 0; i < 10; i++) idle();
		assertEquals(detail.getString(R.string.text_alreay_favorited), label.getText().toString());
		// The same intent builds a fresh detail screen, so its label has to come from the stored
		// favourite, not from the earlier click.
		detail = open(opened);
		assertEquals(detail.getString(R.string.text_alreay_favorited), ((TextView) detail.findViewById(R.id.text_favorite_lable)).getText().toString());
		Activity favourites = open(intent(MyFavoritedProductListActivity.class));
		assertTrue(rowWith(rows(favourites), "镀锌角钢") >= 0);

		// the price inquiry, as its screen is started for that product
		Activity ask = open(intent(ProductAskPriceActivity.class).putExtra("extra_productId", productId).putExtra("extra_productUid", seller.getProfile().uid)
				.putExtra("extra_productName", "镀锌角钢").putExtra("extra_productSupportunit", "吨"));
		((EditText) ask.findViewById(R.id.ed_purchasecount)).setText("30");
		((EditText) ask.findViewById(R.id.ed_purchasedesc)).setText("Q235，50x5");
		((EditText) ask.findViewById(R.id.ed_mobilephone)).setText(buyerAccount);
		// Submitting the inquiry finishes the screen and shows the success toast, which is checked
		// once the screen finishes.
		nav(ask).navRightText.performClick();
		waitUntilFinishing(ask);
		assertEquals(ask.getString(R.string.tips_ask_price_ask_info_order_submit_successfully), ShadowToast.getTextOfLatestToast());

		// the seller sees the inquiry and quotes
		signIn(sellerAccount);
		Activity bargains = open(intent(BargainListActivity.class));
		ListView rows = rows(bargains);
		int row = rowWith(rows, "镀锌角钢");
		assertTrue(row >= 0);
		rows.performItemClick(null, row, 0);
		Intent bidIntent = next(bargains);
		assertEquals(ProductBidActivity.class.getName(), bidIntent.getComponent().getClassName());
		Activity bid = open(bidIntent);
		TextView phone = (TextView) bid.findViewById(R.id.text_phone);
		// The buyer's phone number fills in asynchronously; this waits up to 30 rounds for the
		// field to be non-empty.
		for (int i = 0; i < 30 && phone.getText().length() == 0; i++) idle();
		assertEquals(buyerAccount, phone.getText().toString());
		((EditText) bid.findViewById(R.id.input_price)).setText("4650");
		bid.findViewById(R.id.button_sent).performClick();
		waitUntilFinishing(bid);

		// the buyer's list now holds the quote
		signIn(buyerAccount);
		Answer answer = new Answer();
		ApiClient.getInstance(RuntimeEnvironment.getApplication()).getBargainList(1, 20, answer);
		assertTrue(answer.accepted());
		// The buyer made only this one inquiry, so entry 0 is taken as the quoted one.
		JSONObject quoted = answer.data.getJSONObject("Result").getJSONArray("result").getJSONObject(0);
		assertEquals(3, quoted.getInt("state"));
		assertEquals("4650", quoted.getString("price"));
	}

	@Test
	public void aProductWithoutPicturesIsSharedToWeibo() throws Exception {
		ApiClient seller = signUp("柏卖家");
		Answer answer = new Answer();
		// Saved with no picture list at all; the server's answer carries the new id in
		// Result.productId.
		seller.saveProduct(new JSONObject().put("productIUCode", "0101").put("productName", "无图角钢").put("price", "4200")
				.put("supportUnit", "吨").put("mobile", seller.getProfile().account).put("description", "国标无图角钢"), "", answer);
		assertTrue(answer.accepted());
		int productId = answer.data.getJSONObject("Result").getInt("productId");
		signUp("水买家");
		startApp();
		// The detail is opened as a visitor would open it: the product id plus its owner's uid.
		Activity detail = open(intent(ProductDetailActivity.class).putExtra("extra_productId", productId)
				.putExtra("extra_friendUid", seller.getProfile().uid));
		for (int i = 0; i < 10; i++) idle();
		// Share opens a dialog with a grid of share targets; the first cell is clicked.
		detail.findViewById(R.id.btn_product_share).performClick();
		android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.GridView) share.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		idle();
		// the share goes on to the Weibo sign-in (its stand-in cancels), and the screen stays
		assertNotNull(((com.quadavik.AbstractBaseActivity) detail).mSsoHandler);
		assertFalse(share.isShowing() || detail.isFinishing());
	}

	@Test
	public void promotingAProductToPotentialBuyersStopsAtThePointsCheck() throws Exception {
		ApiClient buyer = signUp("蒋采购");
		Answer answer = new Answer();
		buyer.publishSdrInfo(1, "求购镀锌钢管", 0, answer);
		assertTrue(answer.accepted());
		ApiClient seller = signUp("沈卖家");
		int productId = product(seller, "镀锌钢管");

		// as the sell tab's "push to potential buyers" on a product opens it
		Activity choose = open(intent(PotentialUserListChooseActivity.class).putExtra("extra_productId", productId).putExtra("extra_key_word", ",镀锌钢管,国标镀锌钢管"));
		ListView rows = rows(choose);
		int row = rowWith(rows, "蒋采购");
		assertTrue(row >= 0);
		// Selecting the buyer's row and confirming starts the points check before anything is
		// sent.
		rows.performItemClick(null, row, 0);
		choose.findViewById(R.id.spread_button_ok).performClick();
		// a new user has no points: the check answers with its dialog, and the server refuses too
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(choose.getString(R.string.text_spread_product_you_integral_inadequate_dialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A direct push through the API: the call itself is accepted, and the refusal is in
		// Result.result, which is asserted to be -2.
		seller.pushProductToUsers(productId, "[" + buyer.getProfile().uid + "]", answer = new Answer());
		assertTrue(answer.accepted());
		assertEquals(-2, answer.data.getJSONObject("Result").getInt("result"));
	}

	@Test
	public void aBuyerBrowsesAnIndustrysProductsAndSearchesByKeyword() throws Exception {
		// nanoTime modulo 100000 adds a suffix from 0 to 99999, so the name is unlikely to match
		// products left by earlier tests on the same server.
		String name = "冷拔无缝管" + System.nanoTime() % 100000;
		product(signUp("韩卖家"), name);
		signUp("杨买家");
		// The listing for industry code 0101 is expected to include the new product.
		Activity industry = open(intent(IndustryProductAllActivity.class).putExtra("extra_industryCode", "0101").putExtra("extra_industryName", "钢铁"));
		assertTrue(rowWith(rows(industry), name) >= 0);
		Activity search = open(intent(SearchProductListActivity.class).putExtra("extra_searchKeyWord", name));
		ListView rows = rows(search);
		int row = rowWith(rows, name);
		assertTrue(row >= 0);
		rows.performItemClick(null, row, 0);
		// Clicking a search result starts the product detail screen.
		assertEquals(ProductDetailActivity.class.getName(), next(search).getComponent().getClassName());
	}

	@Test
	public void aSupplierPublishesSupplyAndAnotherUserFindsIt() throws Exception {
		// A unique suffix, so that plaza and search can only match this run's supply.
		String supply = "长期供应铝合金门窗型材" + System.nanoTime() % 100000;
		signUp("朱供应");
		Activity mine = open(intent(MySupplyDemandActivity.class));
		// the banner's auto-scroll flings a Gallery, which never settles on Robolectric's still clock
		ReflectionHelpers.setField(mine, "autoScrollPaused", true);
		mine.findViewById(R.id.supply_layout).performClick();
		Intent publish = next(mine);
		// The publish form is told which kind of entry to make through the SDRMethod enum's name.
		assertEquals(SDRMethod.SUPPLY.name(), publish.getStringExtra("extra_infoType"));
		Activity form = open(publish);
		((EditText) form.findViewById(R.id.text)).setText(supply);
		form.findViewById(R.id.radio_1_layout).performClick();
		// Publishing goes on to the keywords editor; the form is expected to finish after that.
		nav(form).navRightText.performClick();
		Intent keywords = next(form);
		assertEquals(EditorkeywordsActivity.class.getName(), keywords.getComponent().getClassName());
		waitUntilFinishing(form);
		Activity editor = open(keywords);
		((EditText) editor.findViewById(R.id.input)).setText("铝合金,门窗");
		nav(editor).navRightText.performClick();
		waitUntilFinishing(editor);
		assertEquals(editor.getString(R.string.text_save_successfully), ShadowToast.getTextOfLatestToast());

		// A second, unrelated user has to find the supply both in the plaza and by keyword search.
		signUp("秦采购");
		Activity plaza = open(intent(SDRPlazaActivity.class));
		assertTrue(rowWith(rows(plaza), supply) >= 0);
		Activity search = open(intent(SearchSDRListActivity.class).putExtra("extra_supplyKeyword", supply));
		assertTrue(rowWith(rows(search), supply) >= 0);
	}

	@Test
	public void aSellerSeesBuyersAndProductsRecommendedAndTheTradeCentreOffersVip() throws Exception {
		String demand = "求购工业铝型材" + System.nanoTime() % 100000;
		ApiClient buyer = signUp("尤采购");
		Answer answer = new Answer();
		buyer.publishSdrInfo(1, demand, 0, answer);
		assertTrue(answer.accepted());
		String supply = "供应铝型材边角料" + System.nanoTime() % 100000;
		// Published with 0 here and with 1 above: the two calls make the buyer's supply and demand
		// entries.
		buyer.publishSdrInfo(0, supply, 0, answer = new Answer());
		assertTrue(answer.accepted());
		String name = "6061铝棒" + System.nanoTime() % 100000;
		int productId = product(buyer, name);

		signUp("许卖家");
		// The client of the running app, signed in as the seller; it is used for the seller's own
		// API calls below.
		ApiClient seller = startApp().getAppService();
		android.app.ActivityGroup recommend = (android.app.ActivityGroup) open(intent(com.quadavik.SupplyMainActivity.class));
		Activity buyers = recommend.getLocalActivityManager().getCurrentActivity();
		assertEquals(com.quadavik.SupplyBuyRecommendListActivity.class, buyers.getClass());
		assertTrue(rowWith(rows(buyers), demand) >= 0);
		// one row per recommended user, though the buyer published twice
		ListView shown = rows(buyers);
		int buyerRows = 0;
		// Only rows between headers and footers are counted. getView with a null convertView
		// renders each row fresh, whether or not it is on screen.
		for (int i = shown.getHeaderViewsCount(); i < shown.getAdapter().getCount() - shown.getFooterViewsCount(); i++) {
			// Counts rows whose rendered texts contain the buyer's name; the buyer published
			// twice, yet exactly one row is expected.
			if (texts(shown.getAdapter().getView(i, null, shown)).contains("尤采购")) buyerRows++;
		}
		assertEquals(1, buyerRows);
		// tab3 switches the group to the product recommendations.
		recommend.findViewById(R.id.tab3).performClick();
		Activity products = recommend.getLocalActivityManager().getCurrentActivity();
		assertEquals(com.quadavik.SupplyProductRecommendListActivity.class, products.getClass());
		assertTrue(rowWith(rows(products), name) >= 0);

		// the other version's recommendation tabs, started by their intent: seek, then provide
		recommend = (android.app.ActivityGroup) open(intent(com.quadavik.RecommentMainActivity.class));
		Activity seek = recommend.getLocalActivityManager().getCurrentActivity();
		assertEquals(com.quadavik.RecommendBuyListActivity.class, seek.getClass());
		// each row shows what the list is of: the buyer's demand here, his supply on the other tab
		ListView rows = rows(seek);
		// The content text must equal the demand exactly, not just contain it; the provide tab
		// below does the same for the supply.
		assertEquals(demand, ((TextView) rows.getAdapter().getView(rowWith(rows, demand), null, rows).findViewById(R.id.text_content)).getText().toString());
		recommend.findViewById(R.id.tab2).performClick();
		Activity provide = recommend.getLocalActivityManager().getCurrentActivity();
		assertEquals(com.quadavik.RecommendSellListActivity.class, provide.getClass());
		rows = rows(provide);
		assertEquals(supply, ((TextView) rows.getAdapter().getView(rowWith(rows, supply), null, rows).findViewById(R.id.text_content)).getText().toString());

		// the old trade centre counts what the user did since signing in: a favourite, a purchase, a product;
		// a seller with a supply sees how many looked at it
		seller.addFavoriteProduct(productId, answer = new Answer());
		assertTrue(answer.accepted());
		seller.publishPurchase("铝型材", "200", "吨", "6063", "", seller.getProfile().account, false, "18000", "0", "广东", "佛山", "", false, "许卖家", "0101", answer = new Answer());
		assertTrue(answer.accepted());
		product(seller, "铝型材边框");
		seller.publishSdrInfo(0, "供应6061铝棒", 0, answer = new Answer());
		assertTrue(answer.accepted());
		signIn(seller.getProfile().account);
		Activity trade = open(intent(com.quadavik.TradeActivity.class));
		TextView favourites = (TextView) trade.findViewById(R.id.text7);
		// The counters load asynchronously; once text7 shows 1, text2 and text6 are read from the
		// same load.
		waitFor("favourite count", () -> favourites.getText().toString().equals("1"));
		assertEquals("1", ((TextView) trade.findViewById(R.id.text2)).getText().toString());
		assertEquals("1", ((TextView) trade.findViewById(R.id.text6)).getText().toString());
		// its "super customer service" stays for members; a new user is offered VIP
		assertEquals(android.view.View.VISIBLE, trade.findViewById(R.id.text_go_to_open).getVisibility());
		TextView looked = trade.findViewById(R.id.text_my_supply_num);
		// The expected label is built from two string resources, each trimmed, with a visitor
		// count of "0"; the wait passes when the view shows exactly that.
		String count = trade.getString(R.string.text_my_supply_num, "0").trim() + trade.getString(R.string.text_click_to_look).trim();
		waitFor("supply visitor count", () -> count.equals(looked.getText().toString()));
	}
}
