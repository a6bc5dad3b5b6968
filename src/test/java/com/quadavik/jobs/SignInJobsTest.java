/*
 * Robolectric tests of signing in, registering by phone and by email, password recovery,
 * onboarding (contacts upload and recommended users), and the third-party sign-in buttons. Each
 * test creates users through the support helpers and drives the real screens by typing and
 * clicking. It follows the screens each click starts and confirms outcomes through toasts,
 * dialogs, and direct ApiClient logins. Texted codes and mailed links are read back from the
 * server side with codeSentTo and linkMailedTo. Toasts and dialogs are read from Robolectric's
 * static latest-toast and latest-dialog state, so toast() clears the toast after reading it.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.quadavik.AppStartTest;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.LinkedInLoginActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.app.me.MePersonalInformationActivity;
import com.quadavik.app.reg.ActiveEmailAcountActivity;
import com.quadavik.app.reg.ForgetPasswordActivity;
import com.quadavik.app.reg.ForgetPasswordForEmailActivity;
import com.quadavik.app.reg.ForgetPasswordForEmailSuccessActivity;
import com.quadavik.app.reg.ImproveRegistPhoneUserInfoStep1Activity;
import com.quadavik.app.reg.ImproveRegistPhoneUserInfoStep2Activity;
import com.quadavik.app.reg.ImproveRegistUserInfoActivity;
import com.quadavik.app.reg.Index2Activity;
import com.quadavik.app.reg.IndexActivity;
import com.quadavik.app.reg.LoginActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.quadavik.app.reg.RegisterActivity;
import com.quadavik.app.reg.UploadMatchContactsViewActivity;
import com.quadavik.app.reg.UserAccountActivity;
import com.quadavik.wxapi.WXEntryActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in, signing up and onboarding, tried as a new user against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class SignInJobsTest {

	private static String toast() throws InterruptedException {
		// Waits until any toast has been shown, then returns its text.
		waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Clearing the toast means the next toast() call cannot return this one again and has to
		// wait for a new toast.
		ShadowToast.reset();
		return text;
	}

	/** The login landing, as the start opens it for a signed-out user. */
	private static Activity landing() throws Exception {
		// The server is started before the landing screen is created and set up.
		startServer();
		return Robolectric.buildActivity(Index2Activity.class).setup().get();
	}

	/** Picks the first sub-industry on the picker screen and the first identity in the dialog, as a user would. */
	private static void pickIndustryAndIdentity(Activity form) throws Exception {
		// The industry button starts CityAndIndustryFilterSearchActivity, and its pick comes back
		// to the form as a result.
		form.findViewById(R.id.button_industry).performClick();
		Intent pick = next(form);
		assertEquals(CityAndIndustryFilterSearchActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = open(pick);
		((ListView) picker.findViewById(R.id.list2)).performItemClick(null, 0, 0);
		// The picker was built separately, so its result is delivered to the form by hand.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		form.findViewById(R.id.button_type).performClick();
		// The identity chooser is the latest dialog; its OK button accepts the selection it opens
		// with.
		ScrollerPickerDialog identity = (ScrollerPickerDialog) ShadowDialog.getLatestDialog();
		identity.findViewById(R.id.button_ok).performClick();
	}

	// Logs in through the shared client instance and asserts that acceptance matches what the
	// caller expects. The raw answer is returned in either case, so callers can read the error
	// Tips or the Profile from it.
	private static JSONObject signIn(String account, String password, boolean accepted) throws Exception {
		Answer answer = new Answer();
		ApiClient.getInstance(RuntimeEnvironment.getApplication()).login(account, password, answer);
		assertEquals(accepted, answer.accepted());
		return answer.data;
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndTheRightOneOpensMain() throws Exception {
		String mobile = newMobile();
		signUp("赵登录", mobile);
		Activity index = landing();
		index.findViewById(R.id.reg_login).performClick();
		Activity login = open(next(index));
		assertEquals(LoginActivity.class, login.getClass());

		type(login, R.id.reg_input_account, mobile);
		type(login, R.id.reg_input_pwd, "wrong99");
		login.findViewById(R.id.button_login).performClick();
		// The error text comes from the server and is checked exactly.
		assertEquals("密码错误", toast());
		// an account the server doesn't know: the offer to register it, which opens sign-up with it filled in
		String unknown = newMobile();
		type(login, R.id.reg_input_account, unknown);
		login.findViewById(R.id.button_login).performClick();
		waitFor("register offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity register = open(next(login));
		assertEquals(RegisterActivity.class, register.getClass());
		assertEquals(unknown, ((TextView) register.findViewById(R.id.reg_input_account)).getText().toString());

		// The login screen is still open, so it is reused; the account is set back to the
		// registered number before the right password is typed.
		type(login, R.id.reg_input_account, mobile);

		type(login, R.id.reg_input_pwd, "secret1");
		login.findViewById(R.id.button_login).performClick();
		// A correct login starts MainActivity.
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void newUserSignsUpByPhoneAndIsSignedIn() throws Exception {
		Activity index = landing();
		index.findViewById(R.id.reg_register).performClick();
		Activity register = open(next(index));
		assertEquals(RegisterActivity.class, register.getClass());

		// an empty account leaves the button off; a malformed one is refused before any request
		type(register, R.id.reg_input_pwd, "secret1");
		// With only the password typed, the next-step button stays disabled.
		assertFalse(register.findViewById(R.id.reg_next_step).isEnabled());
		// Seven digits is too short for a mobile number, so it is refused with a toast and no
		// screen is started.
		type(register, R.id.reg_input_account, "1380013");
		register.findViewById(R.id.reg_next_step).performClick();
		assertEquals(register.getString(R.string.text_reg_account_is_miss), toast());
		assertNull(shadowOf(register).getNextStartedActivity());

		String mobile = newMobile();
		type(register, R.id.reg_input_account, mobile);
		register.findViewById(R.id.reg_next_step).performClick();
		Intent toStep1 = next(register);
		assertTrue(toStep1.getBooleanExtra("extra_useValidateCode", false));     // the server verifies the number by a texted code
		Activity step1 = open(toStep1);
		assertEquals(ImproveRegistPhoneUserInfoStep1Activity.class, step1.getClass());
		// not yet verified: the sign-in sends it back to this step
		assertEquals("该账号尚未激活", signIn(mobile, "secret1", false).getJSONObject("Message").getString("Tips"));
		step1.findViewById(R.id.button_getcode).performClick();
		assertEquals(step1.getString(R.string.text_checkyou_mobile_to_active_you_account), toast());
		// The code the server recorded for this number.
		String code = codeSentTo(mobile);
		type(step1, R.id.input_chinese_name, "钱注册");
		// A wrong code that is sure to differ from the real one: if the real code is 123456 it
		// types 654321, otherwise 123456.
		type(step1, R.id.input_code, code.equals("123456") ? "654321" : "123456");
		step1.findViewById(R.id.button_next).performClick();
		assertEquals("验证码错误", toast());
		type(step1, R.id.input_code, code);
		step1.findViewById(R.id.button_next).performClick();
		Activity step2 = open(next(step1));
		assertEquals(ImproveRegistPhoneUserInfoStep2Activity.class, step2.getClass());
		// After the industry and identity are picked, step 2 goes on to the contacts upload.
		pickIndustryAndIdentity(step2);
		step2.findViewById(R.id.button_next).performClick();
		assertEquals(UploadMatchContactsViewActivity.class.getName(), next(step2).getComponent().getClassName());

		// the account the steps made signs in with its name and industry
		JSONObject user = signIn(mobile, "secret1", true).getJSONObject("Result").getJSONObject("Profile");
		assertEquals("钱注册", user.getString("chineseName"));
		assertFalse(user.getString("personIUCode").isEmpty());
	}

	private static boolean lists(RecommendUserListActivity screen, String name) {
		// While the list has not loaded, the adapter can be null; that counts as not listed, so
		// waitFor keeps polling.
		android.widget.Adapter adapter = screen.getListView().getAdapter();
		for (int k = 0; adapter != null && k < adapter.getCount(); k++) {
			Object item = adapter.getItem(k);
			// Matches on the bean's mChineseName exactly, not on a substring.
			if (item instanceof UserAdapterBean && name.equals(((UserAdapterBean) item).mChineseName)) return true;
		}
		return false;
	}

	@Test
	public void onboardingRecommendsPeopleTheServerHoldsAndSendsThemRequests() throws Exception {
		ApiClient known = signUp("孙已在");
		signUp("周新人");
		// Built directly; the upload screen goes on to the recommendation list on its own.
		Activity upload = Robolectric.buildActivity(UploadMatchContactsViewActivity.class).setup().get();
		RecommendUserListActivity recommend = (RecommendUserListActivity) open(next(upload));
		// The list loads asynchronously, so this polls until the earlier user appears in it.
		waitFor("recommended 孙已在", () -> lists(recommend, "孙已在"));

		// everyone listed starts chosen: finishing sends them all a request
		recommend.findViewById(R.id.home_list_button).performClick();
		assertEquals(MePersonalInformationActivity.class.getName(), next(recommend).getComponent().getClassName());
		Answer answer = new Answer();
		// The earlier user's incoming card-exchange requests must mention the newcomer somewhere
		// in the answer.
		known.loadCardExchangeRequests(0, 20, answer);
		assertTrue(answer.accepted());
		assertTrue(answer.data.toString().contains("周新人"));
	}

	@Test
	public void contactsThatCouldNotBeReadAreReadAgainOnTryAgain() throws Exception {
		signUp("陈重试");
		// the phone book can't be read at first (the contacts permission not yet given), then it is (empty)
		int[] reads = { 0 };
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The first query throws; every later one returns a null cursor, which stands for
				// an empty phone book.
				if (reads[0]++ == 0) throw new SecurityException("no READ_CONTACTS");
				return null;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		Activity upload = Robolectric.buildActivity(UploadMatchContactsViewActivity.class).setup().get();
		// The read failure shows a dialog; its positive button retries the read, and the retry
		// succeeds.
		waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RecommendUserListActivity.class.getName(), next(upload).getComponent().getClassName());
		// After the successful retry, the client records the contacts as uploaded.
		assertTrue(ApiClient.getCurrent().isContactsUploaded());
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		String mobile = newMobile();
		signUp("李忘记", mobile);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.text_forget_password).performClick();
		Activity forget = open(next(login));
		assertEquals(ForgetPasswordActivity.class, forget.getClass());

		// a malformed number is refused with the field's hint, and no code is sent
		type(forget, R.id.input_phone, "12345");
		forget.findViewById(R.id.button_getcode).performClick();
		assertEquals(forget.getString(R.string.hint_ask_price_input_mobile_phone), toast());
		// codeSentTo gives null when no code was sent to that number.
		assertNull(codeSentTo("12345"));

		type(forget, R.id.input_phone, mobile);
		forget.findViewById(R.id.button_getcode).performClick();
		assertEquals(forget.getString(R.string.text_reg_sent_ok_and_check_you_message), toast());
		// The real code, together with the new password, completes the reset.
		type(forget, R.id.input_code, codeSentTo(mobile));
		type(forget, R.id.reg_input_pwd, "newpass2");
		forget.findViewById(R.id.button_next).performClick();
		assertEquals(forget.getString(R.string.text_reg_pwd_update_success), toast());
		// A successful reset finishes the screen.
		assertTrue(forget.isFinishing());

		// The old password is now refused and the new one accepted.
		signIn(mobile, "secret1", false);
		signIn(mobile, "newpass2", true);
	}

	@Test
	public void forgottenPasswordByEmailMailsTheAddressTyped() throws Exception {
		// nanoTime makes the address unique for each run.
		String email = "forget" + System.nanoTime() + "@example.com";
		signUp("吴邮箱", email);
		signUp("郑同机"); // another user signed in on this device since
		Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		forget.findViewById(R.id.reg_forget_pwd_for_email).performClick();
		Activity byEmail = open(next(forget));
		assertEquals(ForgetPasswordForEmailActivity.class, byEmail.getClass());
		type(byEmail, R.id.reg_input_email, email);
		byEmail.findViewById(R.id.button_next).performClick();
		assertEquals(byEmail.getString(R.string.text_get_sent_ok_and_check_you_email), toast());
		String sent = codeSentTo(email);
		// A code was recorded for the address that was typed.
		assertTrue(sent != null);

		Activity success = open(next(byEmail));
		assertEquals(ForgetPasswordForEmailSuccessActivity.class, success.getClass());
		// The tip names the address that the mail went to.
		assertEquals(success.getString(R.string.text_reg_active_you_account_email_check, email),
				((TextView) success.findViewById(R.id.text_tips)).getText().toString());
		success.findViewById(R.id.button_resent).performClick();
		assertEquals(success.getString(R.string.text_get_sent_ok_and_check_you_email), toast());
		assertNotEquals(sent, codeSentTo(email)); // a new mail went to that address
	}

	@Test
	public void emailAccountIsActivatedAndCompletedFromTheActivationScreen() throws Exception {
		String email = "active" + System.nanoTime() + "@example.com";
		// No user exists yet; the account is created by the register screen itself.
		startServer();
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.reg_input_account, email);
		type(register, R.id.reg_input_pwd, "secret1");
		// Registering with an email goes to the activation screen, not to the phone steps.
		register.findViewById(R.id.reg_next_step).performClick();
		Activity active = open(next(register));
		assertEquals(ActiveEmailAcountActivity.class, active.getClass());
		assertEquals(active.getString(R.string.text_reg_active_you_account_email_check, email),
				((TextView) active.findViewById(R.id.text_tips)).getText().toString());
		active.findViewById(R.id.button_resent).performClick();
		assertEquals(active.getString(R.string.text_checkyou_email_to_active_you_account), toast());
		// "done" before the mail's link is opened: the sign-in answers that the account is not activated, and the screen stays
		active.findViewById(R.id.button_ok).performClick();
		assertEquals("该账号尚未激活", toast());
		assertNull(shadowOf(active).getNextStartedActivity());

		// done once the link is opened: the sign-in finds the account without a name yet, so the profile is completed
		HttpURLConnection link = (HttpURLConnection) new URL(linkMailedTo(email)).openConnection();
		assertEquals(200, link.getResponseCode());
		link.getInputStream().close();
		active.findViewById(R.id.button_ok).performClick();
		// The account is now active but has no name yet, so the profile has to be completed.
		Activity improve = open(next(active));
		assertEquals(ImproveRegistUserInfoActivity.class, improve.getClass());
		type(improve, R.id.input_chinese_name, "冯激活");
		pickIndustryAndIdentity(improve);
		improve.findViewById(R.id.button_next).performClick();
		assertEquals(UploadMatchContactsViewActivity.class.getName(), next(improve).getComponent().getClassName());
		// Login returns the name typed on the completion screen.
		JSONObject user = signIn(email, "secret1", true).getJSONObject("Result").getJSONObject("Profile");
		assertEquals("冯激活", user.getString("chineseName"));
	}

	@Test
	public void thirdPartySignInsReachTheirStandInsWhichCancel() throws Exception {
		Activity index = landing();
		// The QQ and Weibo sign-ins are tapped; after the idle rounds, no screen has been started
		// and no toast shown.
		index.findViewById(R.id.welcome_qq_btn).performClick();
		index.findViewById(R.id.welcome_sina_btn).performClick();
		for (int i = 0; i < 5; i++) idle();
		assertNull(shadowOf(index).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
		// no WeChat on this device: the check says so and nothing is sent
		index.findViewById(R.id.welcome_weixin_btn).performClick();
		// The WeChat check reports that the app is not installed.
		assertEquals("您还没有安装微信！", toast());
		// LinkedIn's sign-in page, left without signing in
		index.findViewById(R.id.welcome_linkin_btn).performClick();
		Intent linkedIn = next(index);
		Activity page = open(linkedIn);
		assertEquals(LinkedInLoginActivity.class, page.getClass());
		// The page is closed without signing in; its result is handed back to the landing by hand,
		// and the landing then starts nothing.
		page.finish();
		shadowOf(index).receiveResult(linkedIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		for (int i = 0; i < 5; i++) idle();
		assertNull(shadowOf(index).getNextStartedActivity());

		// the screens a third-party sign-up, WeChat's callback and the older landing open, by their intents
		Activity account = open(new Intent(index, UserAccountActivity.class));
		String mobile = newMobile();
		type(account, R.id.reg_input_account, mobile);
		type(account, R.id.reg_input_pwd, "secret1");
		account.findViewById(R.id.reg_next_step).performClick();
		assertEquals(ImproveRegistPhoneUserInfoStep1Activity.class.getName(), next(account).getComponent().getClassName());
		// WeChat's callback screen is only opened, to check that it can be built from its intent.
		open(new Intent(index, WXEntryActivity.class));
		Activity old = open(new Intent(index, IndexActivity.class));
		// The register button on the older landing starts the same RegisterActivity.
		old.findViewById(R.id.reg_register1).performClick();
		assertEquals(RegisterActivity.class.getName(), next(old).getComponent().getClassName());
	}
}
