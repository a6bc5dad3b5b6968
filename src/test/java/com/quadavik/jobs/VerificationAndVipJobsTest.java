/*
 * Takes a newly signed-up user through identity verification, company verification, the company
 * profile, a VIP order and the precise-push screens under Robolectric. Each flow stops at the
 * server check it depends on, and the test compares the screens with what ApiClient reads back.
 * Before each test StrictMode is set to kill on file URI exposure, and after it the policy is
 * reset to LAX. The camera is simulated by shoot(), which writes a JPEG to the capture intent's
 * output URI and returns RESULT_OK. nextForResult() and alert() poll with idle() until the app has
 * reacted, so a test clicks, then shoots or waits, then opens the screen from the captured intent.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.idle;
import static com.quadavik.AppTestSupport.linkMailedTo;
import static com.quadavik.AppTestSupport.next;
import static com.quadavik.AppTestSupport.open;
import static com.quadavik.AppTestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.AbstractListActivity;
import com.quadavik.AppTestSupport.Answer;
import com.quadavik.CompanyAuthScanCardActivity;
import com.quadavik.CompanyLocalContactsListActivity;
import com.quadavik.CompanyMemberListActivity;
import com.quadavik.CompanyProfileDetailActivity;
import com.quadavik.CompanyValidateActivity;
import com.quadavik.CompanyValidateEmailActivity;
import com.quadavik.GroupsListActivity;
import com.quadavik.R;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.quadavik.app.me.auth.UserAuthOcrInfoActivity;
import com.quadavik.app.me.auth.UserAuthReviewActivity;
import com.quadavik.app.me.auth.UserAuthReviewFaildActivity;
import com.quadavik.app.me.auth.UserAuthUpdateChineseNameActivity;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.app.me.vip.VipPayInfoActivity;
import com.quadavik.app.push.AccuratePushHistoryListActivity;
import com.quadavik.app.push.AccuratePushServiceActivity;
import com.quadavik.app.push.GeneralizeHistoryListActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Identity and company verification, company profile, VIP purchase and paid promotion,
 * each tried by a new user against the server stand-in up to the check it sits behind.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationAndVipJobsTest {

	/** As on a device since Android N (the app targets 34): a file URI that leaves the app throws. */
	@Before
	public void fileUrisStayInTheApp() {
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
	}

	@After
	public void lax() {
		// Restores the lax VM policy so the death setting does not carry into later tests in the
		// same process.
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	/** The camera is a device: the shot is a picture written where the screen asked for it. */
	private static void shoot(Activity screen) throws Exception {
		// The next result-waiting start must be the camera capture; the camera itself is never
		// run.
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Drops the same start from the plain started-activities queue so that a later next() does
		// not return the camera intent.
		shadowOf(screen).getNextStartedActivity();
		// Under the death policy set up above, this output URI has to be one that may leave the
		// app, not a file URI.
		Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap card = Bitmap.createBitmap(90, 54, Bitmap.Config.ARGB_8888);
		card.eraseColor(0xff3366cc);
		// Writing through the ContentResolver delivers the JPEG to whatever provider backs the
		// URI, where the screen expects the picture.
		try (OutputStream out = screen.getContentResolver().openOutputStream(uri)) {
			card.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data; the screen finds the picture at the URI it supplied.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** The screen a result-waiting start opened, once the client has answered. */
	private static IntentForResult nextForResult(Activity screen) throws Exception {
		// Polls up to 200 idle passes, drains the matching plain start as shoot() does, and fails
		// with the screen's name if nothing opened.
		for (int i = 0; i < 200; i++) {
			IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
			if (started != null) {
				shadowOf(screen).getNextStartedActivity();
				return started;
			}
			idle();
		}
		throw new AssertionError(screen.getClass().getSimpleName() + " opened no screen");
	}

	private static AlertDialog alert() throws Exception {
		for (int i = 0; i < 100; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a showing AlertDialog counts, so an earlier dialog that is already dismissed is
			// not mistaken for the new one.
			if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
			idle();
		}
		throw new AssertionError("no dialog");
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Refreshes the account from the server and returns its Profile object; tests also read
	 * api.getProfile() after calling it, since the refresh updates the client.
	 */
	private static JSONObject refreshed(ApiClient api) throws Exception {
		Answer answer = new Answer();
		api.refreshAccountInfo(answer);
		assertTrue(answer.accepted());
		return answer.data.getJSONObject("Result").getJSONObject("Profile");
	}

	@Test
	public void identityVerificationByCardIsStoredForReviewAndShownUnderReview() throws Exception {
		ApiClient api = signUp("李明");
		Activity auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
		// pick_picture starts the camera, which shoot() answers at once.
		auth.findViewById(R.id.pick_picture).performClick();
		shoot(auth);

		// no OCR engine exists: the fields come back empty and the user types them
		IntentForResult ocr = nextForResult(auth);
		assertEquals(UserAuthOcrInfoActivity.class.getName(), ocr.intent.getComponent().getClassName());
		Activity info = open(ocr.intent);
		((EditText) info.findViewById(R.id.input_chinese_name)).setText("李明");
		((EditText) info.findViewById(R.id.input_company)).setText("明华纺织");
		((EditText) info.findViewById(R.id.input_job)).setText("经理");
		((EditText) info.findViewById(R.id.input_mobile)).setText(api.getProfile().account);
		info.findViewById(R.id.button_submit).performClick();
		AlertDialog uploaded = alert();
		assertEquals(info.getString(R.string.text_auth_v_upload_photo_ok), message(uploaded));
		uploaded.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(info.isFinishing());

		// Delivering RESULT_OK back to the auth screen is what sends it on to the review screen.
		shadowOf(auth).receiveResult(ocr.intent, Activity.RESULT_OK, null);
		Activity review = open(next(auth));
		assertEquals(UserAuthReviewActivity.class, review.getClass());
		// Polls until the review screen has filled in the company field from the server.
		for (int i = 0; i < 50 && ((TextView) review.findViewById(R.id.text_company)).length() == 0; i++) idle();
		assertEquals("李明", ((TextView) review.findViewById(R.id.text_name)).getText().toString());
		assertEquals("明华纺织", ((TextView) review.findViewById(R.id.text_company)).getText().toString());

		// under review (MeActivity opens the review screen next time); nothing approves it
		refreshed(api);
		// Review state 1 with auth state 0 means the application is pending and not approved.
		assertEquals(1, api.getProfile().authReviewState);
		assertEquals(0, api.getProfile().authState);

		// a new Chinese name goes for review with a new card photo
		Activity rename = Robolectric.buildActivity(UserAuthUpdateChineseNameActivity.class).setup().get();
		((EditText) rename.findViewById(R.id.input_chinese_name)).setText("李明华");
		// For a name change the shot is submitted directly, with no OCR screen in between, and the
		// same upload message follows.
		rename.findViewById(R.id.pick_picture).performClick();
		shoot(rename);
		AlertDialog renamed = alert();
		assertEquals(rename.getString(R.string.text_auth_v_upload_photo_ok), message(renamed));
		Answer reviewInfo = new Answer();
		api.getAuthReviewInfo(reviewInfo);
		assertTrue(reviewInfo.accepted());
		// The server's review info carries the new name, so the change went in for review.
		assertEquals("李明华", reviewInfo.data.getJSONObject("Result").getString("chineseName"));
	}

	@Test
	public void aRefusedVerificationPhotographsTheCardAgain() throws Exception {
		signUp("李华");
		// The refused screen is built directly, and the same camera step must lead back to the OCR
		// form.
		Activity again = Robolectric.buildActivity(UserAuthReviewFaildActivity.class).setup().get();
		again.findViewById(R.id.pick_picture).performClick();
		shoot(again);
		assertEquals(UserAuthOcrInfoActivity.class.getName(), nextForResult(again).intent.getComponent().getClassName());
	}

	@Test
	public void cardInfoWithAMobileNotYetValidatedIsRefused() throws Exception {
		signUp("吴刚");
		// Opened with ready-made extras and empty card data; the mobile differs from the signed-up
		// account, so it has not been validated.
		Intent intent = new Intent().setClassName("com.quadavik", UserAuthOcrInfoActivity.class.getName())
				.putExtra("extra_chineseName", "吴刚").putExtra("extra_company", "吴氏").putExtra("extra_job", "经理")
				.putExtra("extra_mobile", "13900000001").putExtra("extra_cardData", new byte[0]);
		Activity info = open(intent);
		info.findViewById(R.id.button_submit).performClick();
		assertEquals(info.getString(R.string.error_validate_your_application_v_user_info), message(alert()));
		// After the refusal the mobile-validate button is enabled, offering the user a way to
		// validate that number.
		assertTrue(info.findViewById(R.id.button_mobile_validate).isEnabled());
	}

	@Test
	public void companyVerificationWaitsForTheMailedLinkThenInvitesColleagues() throws Exception {
		ApiClient api = signUp("周敏");
		// Creating the service instance builds the local tables the rest of the flow expects.
		NewsAppServiceImpl.getServiceInstance(RuntimeEnvironment.getApplication());      // WelcomeActivity's local tables
		// colleagues in the phone book (a device: a content provider the test fills)
		Robolectric.setupContentProvider(PeopleJobsTest.PhoneBook.class, ContactsContract.AUTHORITY);
		for (String[] c : new String[][] { { "周同事甲", "13911110001" }, { "周同事乙", "13911110002" }, { "周同事丙", "13911110003" } })
			PeopleJobsTest.PhoneBook.rows.addRow(c);
		api.uploadContacts(true, null);                 // as the sign-up's contacts step does
		// Waits up to 50 idle passes for the upload to finish, so the invite list later has
		// colleagues to show.
		for (int i = 0; i < 50 && !api.isContactsUploaded(); i++) idle();
		Activity scan = Robolectric.buildActivity(CompanyAuthScanCardActivity.class).setup().get();
		scan.findViewById(R.id.scan_button).performClick();
		shoot(scan);

		IntentForResult form = nextForResult(scan);
		assertEquals(CompanyValidateActivity.class.getName(), form.intent.getComponent().getClassName());
		Activity validate = open(form.intent);
		((EditText) validate.findViewById(R.id.input_company_name)).setText("周氏贸易");
		((EditText) validate.findViewById(R.id.input_company_email)).setText("zhou@zhoutrade.example");
		validate.findViewById(R.id.button_next).performClick();

		IntentForResult mail = nextForResult(validate);
		assertEquals(CompanyValidateEmailActivity.class.getName(), mail.intent.getComponent().getClassName());
		Activity email = open(mail.intent);
		// Pressing next before the mail link is opened must bring up the unconfirmed-mail alert
		// and keep the screen open.
		email.findViewById(R.id.button_next).performClick();
		// the stored application's mail is not confirmed: the screen says so and stays
		AlertDialog unconfirmed = alert();
		assertEquals(email.getString(R.string.text_company_email_unvalidate_please_check_it), message(unconfirmed));
		assertFalse(email.isFinishing());
		unconfirmed.dismiss();

		// the link in the mail confirms it: "next" goes on to invite colleagues, and I am the company's member
		HttpURLConnection link = (HttpURLConnection) new URL(linkMailedTo("zhou@zhoutrade.example")).openConnection();
		assertEquals(200, link.getResponseCode());
		link.getInputStream().close();
		email.findViewById(R.id.button_next).performClick();
		IntentForResult invite = nextForResult(email);
		assertEquals(CompanyLocalContactsListActivity.class.getName(), invite.intent.getComponent().getClassName());
		Activity colleagues = open(invite.intent);
		ListAdapter rows = ((AbstractListActivity) colleagues).getListAdapter();
		// Waits until all three phone-book colleagues are listed before choosing all.
		for (int i = 0; i < 50 && rows.getCount() < 3; i++) idle();
		((AbstractBaseActivity) colleagues).getNavigationBarHelper().navRightText.performClick();      // choose all
		colleagues.findViewById(R.id.button_invite).performClick();
		IntentForResult sms = nextForResult(colleagues);
		// The SMS intent's URI must contain the third colleague's number followed by a semicolon.
		assertTrue(sms.intent.getData().toString(), sms.intent.getData().toString().contains("13911110003;"));
		// A RESULT_OK from the SMS screen brings up the completion-and-thanks alert.
		shadowOf(colleagues).receiveResult(sms.intent, Activity.RESULT_OK, null);
		assertEquals(colleagues.getString(R.string.text_company_validate_completed_and_thanks), message(alert()));
		Activity members = open(new Intent().setClassName("com.quadavik", CompanyMemberListActivity.class.getName())
				.putExtra("extra_companyId", refreshed(api).getInt("companyId")));
		ListAdapter list = ((AbstractListActivity) members).getListAdapter();
		for (int i = 0; i < 50 && list.isEmpty(); i++) idle();
		assertEquals(1, list.getCount());
		assertEquals("周敏", ((UserAdapterBean) list.getItem(0)).mChineseName);
		// the application is complete: the form's next "next" says so
		Answer apply = new Answer();
		api.getCompanyApplyInfo(apply);
		assertTrue(apply.accepted());
		// The stored application reports verified as 3 once mail and invitation are done.
		assertEquals(3, apply.data.getJSONObject("Result").getJSONObject("applyInfo").getInt("verified"));
	}

	@Test
	public void companyProfileSavedByItsMemberIsSeenWithItsMembersByAnotherUser() throws Exception {
		ApiClient owner = signUp("王芳");
		Answer created = new Answer();
		// The company is created through the API with only a title and an industry code; its id
		// comes back in the result.
		owner.updateCompanyProfile(new JSONObject().put("title", "王氏服装").put("industry", "0101"), created);
		assertTrue(created.accepted());
		int companyId = created.data.getJSONObject("Result").getInt("companyId");
		// Refreshing the account lets the client's profile reflect the new company before its
		// screen is opened.
		refreshed(owner);

		Intent intent = new Intent().setClassName("com.quadavik", CompanyProfileDetailActivity.class.getName())
				.putExtra("extra_companyId", companyId);
		Activity edit = open(intent);
		// Polls until the name field is loaded, so the save does not go out with empty fields.
		for (int i = 0; i < 50 && ((EditText) edit.findViewById(R.id.text_company_inputname)).length() == 0; i++) idle();
		((EditText) edit.findViewById(R.id.text_company_profile)).setText("专业生产男装");
		edit.findViewById(R.id.nav_right_text).performClick();
		// The edit screen finishes once the save is answered.
		for (int i = 0; i < 50 && !edit.isFinishing(); i++) idle();
		assertTrue(edit.isFinishing());

		// A second user signs up and opens the same intent, seeing the company as another user.
		signUp("赵强");
		Activity view = open(intent);
		TextView profile = (TextView) view.findViewById(R.id.text_company_profile);
		for (int i = 0; i < 50 && profile.length() == 0; i++) idle();
		assertEquals("专业生产男装", profile.getText().toString());
		view.findViewById(R.id.company_member_layout).performClick();
		Activity members = open(next(view));
		assertEquals(CompanyMemberListActivity.class, members.getClass());
		ListAdapter list = ((AbstractListActivity) members).getListAdapter();
		for (int i = 0; i < 50 && list.isEmpty(); i++) idle();
		assertEquals(1, list.getCount());
		assertEquals("王芳", ((UserAdapterBean) list.getItem(0)).mChineseName);
	}

	@Test
	public void vipOrderGoesToTheServerAndTheUnpaidAnswerLeavesVipOff() throws Exception {
		ApiClient api = signUp("孙丽");
		// a members-only step (creating a topic group) answers a non-member with the VIP offer
		Activity groups = Robolectric.buildActivity(GroupsListActivity.class).setup().get();
		// A non-member creating a group gets the VIP offer; its positive button shows the VIP
		// dialog, whose OK opens VipInfoActivity.
		groups.findViewById(R.id.nav_right_text).performClick();
		// (GroupsJobsTest checks that answer's text); its "open VIP" button shows VipOpenDialog
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		Activity vip = open(next(groups));
		assertEquals(VipInfoActivity.class, vip.getClass());
		ViewGroup plans = (ViewGroup) vip.findViewById(R.id.pay_layout);
		for (int i = 0; i < 50 && plans.getChildCount() == 0; i++) idle();
		// The plans load from the server; four are expected, and the first one is the 12-month
		// plan.
		assertEquals(4, plans.getChildCount());
		plans.getChildAt(0).findViewById(R.id.item).performClick();

		Activity pay = open(next(vip));
		assertEquals(VipPayInfoActivity.class, pay.getClass());
		assertEquals("12个月", ((TextView) pay.findViewById(R.id.text_pay_title)).getText().toString());
		pay.findViewById(R.id.button_pay).performClick();
		// The pay screen finishes without a refresh once the order is answered as unpaid.
		for (int i = 0; i < 50 && !pay.isFinishing(); i++) idle();
		// the pay stand-in answers unpaid: the screen closes without refreshing and VIP stays off
		assertTrue(pay.isFinishing());
		// Both the server's member flag and the client's memberLevel stay 0.
		assertEquals(0, refreshed(api).getInt("member"));
		assertEquals(0, api.getProfile().memberLevel);
	}

	@Test
	public void precisePushShowsItsPriceAndChargeInfoAndAnEmptyHistoryWhileNothingIsPaid() throws Exception {
		signUp("钱伟");
		Activity service = Robolectric.buildActivity(AccuratePushServiceActivity.class).setup().get();
		TextView price = (TextView) service.findViewById(R.id.text_price);
		for (int i = 0; i < 50 && price.length() == 0; i++) idle();
		// The price line is the formatted string with a price of 10, loaded from the server.
		assertEquals(service.getString(R.string.text_accurate_push_price, "10"), price.getText().toString());
		service.findViewById(R.id.text_info).performClick();
		Dialog charge = ShadowDialog.getLatestDialog();
		assertTrue(charge.isShowing());
		// The charge instructions use the arguments 1, 1 and 10 in that order.
		assertEquals(service.getString(R.string.text_charge_instruction, "1", "1", "10"),
				((TextView) charge.findViewById(R.id.text_content)).getText().toString());
		charge.findViewById(R.id.button_ok).performClick();

		service.findViewById(R.id.button_history).performClick();
		Activity history = open(next(service));
		assertEquals(AccuratePushHistoryListActivity.class, history.getClass());
		// nothing paid, nothing pushed: the list gives its place to the empty view
		for (int i = 0; i < 50 && history.findViewById(R.id.list) != null; i++) idle();
		assertTrue(((AbstractListActivity) history).getListAdapter().isEmpty());
		assertNull(history.findViewById(R.id.list));
		Activity promotions = Robolectric.buildActivity(GeneralizeHistoryListActivity.class).setup().get();
		// The general promotions history must also come up empty while nothing is paid.
		for (int i = 0; i < 50 && promotions.findViewById(R.id.list) != null; i++) idle();
		assertTrue(((AbstractListActivity) promotions).getListAdapter().isEmpty());
	}
}
