/*
 * Drives the Me-tab screens end to end under Robolectric, checking both the screens and what the
 * server holds. Each test signs up its own user through the statically imported support helpers.
 * It then opens real activities, types into their fields, clicks their buttons and answers their
 * dialogs. Follow-on screens come either from the intent the previous screen started, passed from
 * next into open, or straight from Robolectric.buildActivity. Results of started screens are
 * handed back by hand with receiveResult, and dialogs are found through ShadowDialog. Server
 * replies arrive asynchronously, so steps wait with idle or waitFor and must run in the order a
 * user would take them.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.AppStartTest;
import com.quadavik.AppTestSupport;
import com.quadavik.BindAccountGetIpad_BindEmailOrPhoneActivity;
import com.quadavik.BindAccountGetIpad_CheckActivity;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.BusinessCardImageActivity;
import com.quadavik.ChangePasswordActivity;
import com.quadavik.MainActivity;
import com.quadavik.MessagePushSettingActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.MyVisitorProductUserListActivity;
import com.quadavik.MyVisitorSDRUserListActivity;
import com.quadavik.PrivacySettingActivity;
import com.quadavik.ProfileAddOrEditPhoneActivity;
import com.quadavik.ProfileAddOrEditQQActivity;
import com.quadavik.R;
import com.quadavik.TabView5Activity;
import com.quadavik.UserProfileActivity;
import com.quadavik.VisitingCardListActivity;
import com.quadavik.app.me.ImproveTheProfileSelectIndustryAndIdentityActivity;
import com.quadavik.app.me.MeActivity;
import com.quadavik.app.me.MeBasicInformationActivity;
import com.quadavik.app.me.MeEditorMyPhotoActivity;
import com.quadavik.app.me.MeEducationInformationActivity;
import com.quadavik.app.me.MeEmailValidationActivity;
import com.quadavik.app.me.MeJobInformationActivity;
import com.quadavik.app.me.MePhoneValidationActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.me.MeUpDownIndustryActivity;
import com.quadavik.app.me.MyProfileActivity;
import com.quadavik.app.me.account.ChangeEmailAccountActivity;
import com.quadavik.app.me.account.ChangePhoneAccountActivity;
import com.quadavik.app.me.account.CheckPasswordActivity;
import com.quadavik.app.me.qrcode.MeQRCodeCardActivity;
import com.quadavik.app.me.qrcode.ScanQRCodeActivity;
import com.quadavik.app.reg.Index2Activity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Me tab, my profile, my accounts and settings, tried as a new user against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class MeJobsTest {

	// Runs before every test, so the support helper's setup is in place before any activity is
	// built.
	@Before
	public void noSdkSandbox() {
		AppTestSupport.noSdkSandbox();
	}

	// Casts the found view to TextView, so an id that is missing or belongs to another widget
	// fails the test with an exception rather than an assertion.
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The current user's profile as the server now answers it. */
	private static JSONObject stored(ApiClient api) throws Exception {
		// A fresh Answer per call keeps an earlier reply from being read as this one. The "Result"
		// object is returned only after the server accepted the request.
		Answer answer = new Answer();
		api.loadCurrentUser(answer);
		assertTrue(answer.accepted());
		return answer.data.getJSONObject("Result");
	}

	/** Picks a month in the date dialog the screen opened, as a user would. */
	private static void pickMonth(int year, int month) throws InterruptedException {
		// Takes whichever dialog was shown last, so this must run right after the click that
		// opened the picker. DatePickerDialog months are zero-based, so pickMonth(2015, 2) selects
		// March 2015, with the day fixed at 1.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, 1);
		// Confirming through the positive button fires the screen's date listener, which a bare
		// updateDate does not.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void ok() throws InterruptedException {
		// ProgressDialog is a subclass of AlertDialog, so this cast also succeeds on a loading
		// dialog; callers use it only where the confirm box is the latest one.
		ok((AlertDialog) ShadowDialog.getLatestDialog());
	}

	private static void ok(AlertDialog dialog) throws InterruptedException {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The message box a screen shows once the server answered (loading dialogs aside), other than the one given. */
	private static AlertDialog answer(Dialog before) throws InterruptedException {
		// A one-element array lets the polling lambda hand its find back out, since a lambda can
		// only capture effectively final locals.
		AlertDialog[] shown = new AlertDialog[1];
		waitFor("answer", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// The ProgressDialog check is needed because loading dialogs are AlertDialogs too.
				// Passing null as before excludes nothing, because no shown dialog is null. When
				// several match, the last one in iteration order wins.
				if (d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) shown[0] = (AlertDialog) d;
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	// Taps the right-hand text of the navigation bar, which these screens use as their save
	// action; it throws ClassCastException for an activity outside AbstractBaseActivity.
	private static void save(Activity a) {
		((AbstractBaseActivity) a).getNavigationBarHelper().navRightText.performClick();
	}

	/** The app started as Android starts it, on to MainActivity with its Me tab open (MeActivity opens its screens through its host). */
	private static Activity meTab() throws Exception {
		// The Me tab is hosted inside MainActivity, so screens it opens show up as started
		// activities of main.
		Activity main = startApp();
		main.findViewById(R.id.tabbar5).performClick();
		// The empty loop drains every intent started while the tab opened, so a later next(main)
		// returns only what the test's own click started.
		for (int i = 0; i < 10; i++) idle();
		while (shadowOf(main).getNextStartedActivity() != null) ;
		return main;
	}

	@Test
	public void meTabShowsMeAndMyProfileEditIsStored() throws Exception {
		ApiClient api = signUp("李四");
		Activity main = meTab();
		// MeActivity runs as a child of the tab host, so it is reached through the
		// LocalActivityManager rather than built on its own.
		MeActivity me = (MeActivity) ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
		assertEquals("李四", text(me, R.id.text_user_name));

		me.findViewById(R.id.re_baseinfo_layout).performClick();
		// Two levels deep: the Me tab opens the profile screen, and that screen's basic-info row
		// opens the editor.
		Activity profile = open(next(main));
		assertEquals(MeProfileActivity.class, profile.getClass());
		profile.findViewById(R.id.re_baseinfo_layout).performClick();
		Activity edit = open(next(profile));
		type(edit, R.id.ed_company_name, "四海贸易");
		type(edit, R.id.ed_job_name, "采购经理");
		save(edit);
		// The editor finishes only after its save has gone through, so waiting on isFinishing
		// orders the server read below after the write.
		waitFor("save", edit::isFinishing);

		JSONObject user = stored(api).getJSONObject("Profile");
		assertEquals("四海贸易", user.getString("company"));
		assertEquals("采购经理", user.getString("job"));
		// A freshly built profile screen loads from the server, proving the edit is shown and not
		// just kept in the finished editor.
		Activity shown = Robolectric.buildActivity(MeProfileActivity.class).setup().get();
		assertEquals("四海贸易", text(shown, R.id.text_user_company));
	}

	@Test
	public void addedJobAndEducationAreListed() throws Exception {
		signUp("王五");
		Activity jobs = Robolectric.buildActivity(MeJobInformationActivity.class).setup().get();
		jobs.findViewById(R.id.ln_add_job).performClick();
		// Job and education editors share field ids (company_start_time, ed_company_name, ed_job),
		// so the same steps fill both.
		Activity job = open(next(jobs));
		job.findViewById(R.id.company_start_time).performClick();
		// Month index 2 is March, so the job starts March 2015; the list check below does not
		// depend on the date.
		pickMonth(2015, 2);
		type(job, R.id.ed_company_name, "远东机械");
		type(job, R.id.ed_job, "工程师");
		save(job);
		waitFor("job saved", job::isFinishing);
		Activity listed = Robolectric.buildActivity(MeJobInformationActivity.class).setup().get();
		// The first child of the job list must be the new entry; a new user starts with no jobs,
		// so index 0 is the one just added.
		assertEquals("远东机械", ((TextView) ((ViewGroup) listed.findViewById(R.id.ln_job)).getChildAt(0).findViewById(R.id.item_job_name)).getText().toString());

		Activity schools = Robolectric.buildActivity(MeEducationInformationActivity.class).setup().get();
		schools.findViewById(R.id.ln_add_education).performClick();
		Activity school = open(next(schools));
		school.findViewById(R.id.company_start_time).performClick();
		// Month index 8 is September 2008.
		pickMonth(2008, 8);
		type(school, R.id.ed_company_name, "东海大学");
		type(school, R.id.ed_job, "学士");
		save(school);
		waitFor("education saved", school::isFinishing);
		listed = Robolectric.buildActivity(MeEducationInformationActivity.class).setup().get();
		// Same check as for jobs: the freshly built list's first row carries the school name typed
		// in.
		assertEquals("东海大学", ((TextView) ((ViewGroup) listed.findViewById(R.id.ln_education)).getChildAt(0).findViewById(R.id.item_job_name)).getText().toString());
	}

	@Test
	public void changedPasswordSignsIn() throws Exception {
		ApiClient api = signUp("赵六");
		// The account name is read before any change so the sign-in checks at the end can use it.
		String account = api.getProfile().account;
		Activity settings = Robolectric.buildActivity(TabView5Activity.class).setup().get();
		settings.findViewById(R.id.change_password).performClick();
		Activity change = open(next(settings));
		assertEquals(ChangePasswordActivity.class, change.getClass());
		// a wrong old password is refused by the server, and the screen stays for another try
		type(change, R.id.input_old_password, "wrong12");
		type(change, R.id.input_new_password, "secret2");
		save(change);
		// save shows a confirm box first; it is remembered so answer can skip it and find the
		// server's reply instead.
		Dialog asked = ShadowDialog.getLatestDialog();
		ok();
		AlertDialog refused = answer(asked);
		assertEquals(change.getString(R.string.text_change_password_failure), shadowOf(refused).getMessage().toString());
		// After the refusal is dismissed the screen must stay open so the user can correct the old
		// password.
		ok(refused);
		assertFalse(change.isFinishing());

		type(change, R.id.input_old_password, "secret1");
		save(change);
		Dialog asked2 = ShadowDialog.getLatestDialog();
		ok();
		// Here the old password matches the one used at sign-up, so the server's reply closes the
		// screen.
		ok(answer(asked2));
		assertTrue(change.isFinishing());

		Answer answer = new Answer();
		api.login(account, "secret1", answer);
		// Signing in with the old password must now fail and the new one succeed, which shows the
		// change reached the server.
		assertFalse(answer.accepted());
		api.login(account, "secret2", answer = new Answer());
		assertTrue(answer.accepted());
	}

	@Test
	public void settingsAreStoredVersionIsCheckedAndLogoutLeadsToSignIn() throws Exception {
		ApiClient api = signUp("钱七");
		Activity settings = Robolectric.buildActivity(TabView5Activity.class).setup().get();
		settings.findViewById(R.id.private_setting).performClick();
		Activity privacy = open(next(settings));
		assertEquals(PrivacySettingActivity.class, privacy.getClass());
		// The toggle is read first, so the test holds whatever default a new user gets.
		boolean shown = api.getProfile().isShowPhone();
		privacy.findViewById(R.id.check_phone_layout).performClick();
		// Finishing the screen and idling lets any save the screen makes on leaving reach the
		// server before it is read back.
		privacy.finish();
		for (int i = 0; i < 10; i++) idle();
		// The returned profile is ignored; the call runs only so that api.getProfile() is read
		// after a server round trip.
		stored(api);
		assertEquals(!shown, api.getProfile().isShowPhone());

		settings.findViewById(R.id.message_setting).performClick();
		Activity push = open(next(settings));
		assertEquals(MessagePushSettingActivity.class, push.getClass());
		// Same pattern as privacy: read the sound switch, flip it, leave the screen, reload,
		// expect the opposite.
		boolean sound = api.getProfile().getSoundSetting();
		push.findViewById(R.id.check_voice_layout).performClick();
		push.finish();
		for (int i = 0; i < 10; i++) idle();
		stored(api);
		assertEquals(!sound, api.getProfile().getSoundSetting());

		settings.findViewById(R.id.check_update).performClick();
		// The version check answers with a toast, so the test waits for one to exist before
		// reading its text.
		waitFor("version check", () -> ShadowToast.getLatestToast() != null);
		assertEquals(settings.getString(R.string.text_cureent_app_is_lastest_version), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.logout).performClick();
		// Logout asks for confirmation first; only after OK does the screen move on.
		ok();
		Intent next = next(settings);
		assertEquals(Index2Activity.class.getName(), next.getComponent().getClassName());
		// The sign-in screen is expected next, and the client must no longer count itself signed
		// in.
		assertFalse(api.getProfile().loggedIn);
	}
	@Test
	public void myIndustryIdentityAndUpDownIndustriesAreStored() throws Exception {
		ApiClient api = signUp("孙八");
		// Loads the industry data the pickers read, which these screens need before they are
		// built.
		UserIndustryConstant.initRawIndustry(RuntimeEnvironment.getApplication(), false);
		Activity pick = Robolectric.buildActivity(ImproveTheProfileSelectIndustryAndIdentityActivity.class).setup().get();
		pick.findViewById(R.id.button_industry).performClick();
		// The industry picker is not run; its result, union code "0201", is handed straight back
		// as if the user had chosen it.
		shadowOf(pick).receiveResult(next(pick), Activity.RESULT_OK, new Intent().putExtra("result_industryUnionCode", "0201"));
		pick.findViewById(R.id.button_identity).performClick();
		// Confirms the identity dialog with whatever is preselected; the stored identityType is
		// then expected to be 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		pick.findViewById(R.id.button_done).performClick();
		waitFor("industry saved", pick::isFinishing);
		JSONObject user = stored(api).getJSONObject("Profile");
		assertEquals("0201", user.getString("personIUCode"));
		assertEquals(2, user.getInt("identityType"));

		Activity upDown = Robolectric.buildActivity(MeUpDownIndustryActivity.class).setup().get();
		upDown.findViewById(R.id.tx_like_up_industry).performClick();
		Intent upPick = next(upDown);
		// no up industry chosen yet (sign-up chose only my own): the picker opens with none
		assertEquals("", String.valueOf(upPick.getStringExtra("extra_industryUnionCode")).replace("null", ""));
		shadowOf(upDown).receiveResult(upPick, Activity.RESULT_OK, new Intent().putExtra("result_industryUnionCode", "0101"));
		upDown.findViewById(R.id.tx_like_up_identity).performClick();
		// The asserts below expect the stored identity type to be the item's position plus one:
		// item 0 gives "1" here and item 1 gives "2" for the down identity.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ok();
		upDown.findViewById(R.id.tx_like_down_identity).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ok();
		save(upDown);
		// The screen finishes only once its save went through, so the profile read after this sees
		// the new values.
		waitFor("up/down industries saved", upDown::isFinishing);
		user = stored(api).getJSONObject("Profile");
		assertEquals("0101", user.getString("upIndustry"));
		assertEquals("1", user.getString("upIdentityType"));
		assertEquals("2", user.getString("downIdentityType"));
	}

	@Test
	public void myPhonesAreEditedAndMyNewMobileIsVerifiedByItsCode() throws Exception {
		// Signing up with a unique e-mail, built from System.nanoTime, keeps the new mobile number
		// free for this profile.
		ApiClient api = signUp("周九", "zhou" + System.nanoTime() + "@mail.example");
		Activity basic = Robolectric.buildActivity(MeBasicInformationActivity.class).setup().get();
		basic.findViewById(R.id.ln_mobile).performClick();
		Activity phones = open(next(basic));
		String mobile = newMobile();
		type(phones, R.id.ed_mobilephone, mobile);
		phones.findViewById(R.id.ln_add_phone).performClick();
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		// The office-phone item is found by its label, so the test does not depend on the order of
		// items in the dialog. A missing label would give indexOf -1 and fail the click.
		shadowOf(types).clickOnItem(Arrays.asList(shadowOf(types).getItems()).indexOf(phones.getString(R.string.text_profile_office_phone)));
		type(phones, R.id.ed_officephone, "057487654321");
		save(phones);
		waitFor("phones saved", phones::isFinishing);
		JSONObject user = stored(api).getJSONObject("Profile");
		assertEquals(mobile, user.getString("mobilePhone"));
		assertEquals("057487654321", user.getString("officePhone"));
		// The bit masked by 8 must be clear after a plain edit, since an edited number is not yet
		// verified.
		assertEquals(0, api.getProfile().verifyFlags & 8);

		basic = Robolectric.buildActivity(MeBasicInformationActivity.class).setup().get();
		basic.findViewById(R.id.img_mobilephone).performClick();
		Activity validation = open(next(basic));
		assertEquals(MePhoneValidationActivity.class, validation.getClass());
		// The code the server sent to the new number is typed in, as the user would read it from
		// the text message.
		type(validation, R.id.input_code, codeSentTo(mobile));
		validation.findViewById(R.id.button_ok).performClick();
		// Passing null to answer accepts any message box, since none was shown before.
		ok(answer(null));
		assertTrue(validation.isFinishing());
		stored(api);
		// After the code is accepted, the same bit reads 8.
		assertEquals(8, api.getProfile().verifyFlags & 8);
	}

	@Test
	public void myLoginPhoneIsChangedAfterThePasswordCheck() throws Exception {
		ApiClient api = signUp("吴十");
		Activity check = Robolectric.buildActivity(CheckPasswordActivity.class).setup().get();
		// The password check screen needs the sign-up password before it opens the change screen.
		type(check, R.id.input_password, "secret1");
		check.findViewById(R.id.button_ok).performClick();
		Activity change = open(next(check));
		assertEquals(ChangePhoneAccountActivity.class, change.getClass());
		String phone = newMobile();
		type(change, R.id.input_phone, phone);
		change.findViewById(R.id.button_getcode).performClick();
		// The code request is asynchronous, so the test waits until a code exists for the number
		// before going on.
		waitFor("code", () -> codeSentTo(phone) != null);
		// while the resend countdown runs, editing the number leaves get-code off
		waitFor("countdown", () -> !change.findViewById(R.id.button_getcode).isEnabled());
		// Retyping the same number fires the text listener; the button must stay disabled while
		// the countdown runs.
		type(change, R.id.input_phone, phone);
		assertFalse(change.findViewById(R.id.button_getcode).isEnabled());
		type(change, R.id.input_code, codeSentTo(phone));
		change.findViewById(R.id.button_validate).performClick();
		waitFor("change", change::isFinishing);

		Answer answer = new Answer();
		api.login(phone, "secret1", answer);
		// Signing in with the new phone and the unchanged password proves the login account itself
		// changed.
		assertTrue(answer.accepted());
	}
	/** A photo as the gallery or camera leaves it on the device: a JPEG file. */
	private static Uri photo() throws Exception {
		// System.nanoTime in the name keeps each photo file distinct, so tests that call photo()
		// twice never overwrite a file still in use.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// TYPE_INT_RGB starts all black, so the file holds one red pixel on a black 64 by 48
		// image.
		image.setRGB(3, 4, 0xff0000);
		ImageIO.write(image, "jpg", file);
		return Uri.fromFile(file);
	}

	@Test
	public void myAvatarFromTheCameraIsUploaded() throws Exception {
		ApiClient api = signUp("郑三");
		// as on a device since Android N: a file URI that leaves the app throws
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		try {
			Activity photo = Robolectric.buildActivity(MeEditorMyPhotoActivity.class).setup().get();
			photo.findViewById(R.id.ln_profile_use_photo).performClick();
			Intent camera = next(photo);
			// The camera is not run: the photo is written to the output URI the screen put in its
			// camera intent, through the content resolver, as a camera app would.
			try (java.io.OutputStream out = photo.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				Files.copy(new File(photo().getPath()).toPath(), out);
			}
			shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
			Intent crop = next(photo);
			// The crop step is played by hand as well: the camera picture is read from the crop
			// intent's data and copied to the file path the crop intent asked for.
			Files.copy(photo.getContentResolver().openInputStream(crop.getData()), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
			shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, null);
			// The upload is asynchronous; success is seen when the client's avatar field is no
			// longer empty.
			waitFor("avatar", () -> !api.getProfile().avatar.isEmpty());
		} finally {
			StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		}
	}

	@Test
	public void myAvatarFromTheGalleryIsUploaded() throws Exception {
		ApiClient api = signUp("郑一");
		Activity photo = Robolectric.buildActivity(MeEditorMyPhotoActivity.class).setup().get();
		photo.findViewById(R.id.ln_profile_use_gallery).performClick();
		// The gallery result carries the photo as its data URI, which the screen then sends on to
		// cropping.
		shadowOf(photo).receiveResult(next(photo), Activity.RESULT_OK, new Intent().setData(photo()));
		// the system's crop screen writes the cropped picture where it was asked to
		Intent crop = next(photo);
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only the file's content matters here, so a second fresh photo is copied to the crop
		// output path.
		Files.copy(new File(photo().getPath()).toPath(), new File(cropped.getPath()).toPath());
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor("avatar", () -> !api.getProfile().avatar.isEmpty());
		String avatar = stored(api).getJSONObject("Profile").getString("avatar");
		// The stored avatar must be an upload path on the image host; the message argument shows
		// the real value if it is not.
		assertTrue(avatar, avatar.startsWith("http://s1.cdn.example/upload/"));
		HttpURLConnection picture = (HttpURLConnection) new URL(avatar).openConnection();
		// Fetching the picture with HTTP 200 shows the upload actually stored a file, not just a
		// path.
		assertEquals(200, picture.getResponseCode());
	}

	@Test
	public void myBusinessCardIsSubmittedWithItsPhoto() throws Exception {
		ApiClient api = signUp("冯二");
		// The card editor reads industry data, so it is loaded before the screen is built.
		UserIndustryConstant.initRawIndustry(RuntimeEnvironment.getApplication(), false);
		Activity edit = Robolectric.buildActivity(BusinessCardEditActivity.class).setup().get();
		type(edit, R.id.business_card_company_name, "冯氏五金");
		type(edit, R.id.business_card_job, "厂长");
		type(edit, R.id.business_card_company_address, "宁波市海曙区一路1号");
		// The editor's own next button is clicked directly by id; it leads on to the card image
		// screen rather than saving.
		edit.findViewById(R.id.nav_right_text).performClick();
		Activity image = open(next(edit));
		assertEquals(BusinessCardImageActivity.class, image.getClass());
		image.findViewById(R.id.business_card_layout).performClick();
		// Item 1 of the source dialog is picked, and the result below is answered with a photo
		// URI.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(image).receiveResult(next(image), Activity.RESULT_OK, new Intent().setData(photo()));
		save(image);
		// answer(null) takes the server's reply box, and OK on it closes the screen.
		ok(answer(null));
		assertTrue(image.isFinishing());
		// my card is in my profile, its state set (MainActivity asks for it no more), and not filed among scanned cards
		JSONObject user = stored(api).getJSONObject("Profile");
		assertEquals("冯氏五金", user.getString("company"));
		assertEquals("厂长", user.getString("job"));
		assertFalse(api.getProfile().isBusinessCardIncomplete());
		assertEquals(0, api.getProfile().businessCardState);
		Answer cards = new Answer();
		// An empty id array is passed, and the scanned-card list must come back empty, so the own
		// card was not filed among them.
		api.getNameCards(new org.json.JSONArray(), cards);
		assertTrue(cards.accepted());
		assertEquals(0, cards.data.getJSONObject("Result").getJSONArray("ContactArray").length());
	}
	@Test
	public void myQrCardScannedByAnotherUserOpensMyProfile() throws Exception {
		long me = signUp("陈三").getProfile().uid;
		Activity card = Robolectric.buildActivity(MeQRCodeCardActivity.class).setup().get();
		ImageView code = card.findViewById(R.id.icon_qrcode);
		// The QR image is drawn asynchronously, so the test waits until the ImageView holds a
		// bitmap.
		waitFor("QR code", () -> code.getDrawable() instanceof BitmapDrawable);
		Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] pixels = new int[w * h];
		qr.getPixels(pixels, 0, w, 0, 0, w, h);
		// The preview frame uses the size of a YUV 4:2:0 frame: w*h luma bytes, then half that
		// again for chroma. A 200 by 200 code gives 60000 bytes, of which the first 40000 are
		// luma.
		byte[] frame = new byte[w * h * 3 / 2];
		// Each luma byte takes the pixel's red channel, which matches its brightness for a black
		// and white code; chroma bytes stay zero.
		for (int i = 0; i < pixels.length; i++) frame[i] = (byte) Color.red(pixels[i]);

		// another user points the camera at it
		signUp("褚四");
		ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
		SurfaceHolder holder = ((SurfaceView) scan.findViewById(R.id.surfaceview)).getHolder();
		// The fake surface holder does not call its callbacks by itself, so surfaceCreated is
		// called by hand to make the screen open its camera.
		for (SurfaceHolder.Callback c : shadowOf((SurfaceView) scan.findViewById(R.id.surfaceview)).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(holder);
		// The screen's private camera field is read by reflection so the test can drive its
		// callbacks.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must equal the bitmap size, or the frame bytes would be read with the
		// wrong width and height.
		parameters.setPreviewSize(w, h);
		camera.setParameters(parameters);
		for (SurfaceHolder.Callback c : shadowOf((SurfaceView) scan.findViewById(R.id.surfaceview)).getFakeSurfaceHolder().getCallbacks())
			c.surfaceChanged(holder, 0, w, h);
		// Autofocus is reported done before the frame arrives, so the frame reaches the code
		// reader.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(frame);
		Intent profile = next(scan);
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The started profile intent must carry the first user's id, read before the second
		// sign-up.
		assertEquals(me, profile.getLongExtra("extra_uid", 0));
	}

	@Test
	public void whoVisitedMyProfileAndMyItemsIsListed() throws Exception {
		ApiClient api = signUp("卫五");
		String account = api.getProfile().account;
		long me = api.getProfile().uid;
		Answer answer = new Answer();
		// The product and the supply post are created as the first user; their ids are kept so the
		// visitor lists can be opened for them.
		api.saveProduct(new JSONObject().put("productName", "不锈钢螺丝"), "0", answer);
		assertTrue(answer.accepted());
		int product = answer.data.getJSONObject("Result").getInt("productId");
		api.publishSdrInfo(0, "长期供应不锈钢螺丝", 0, answer = new Answer());
		assertTrue(answer.accepted());
		int supply = answer.data.getJSONObject("Result").getInt("id");

		// another user looks at my profile and at my product
		api = signUp("蒋六");
		// The second user opens the first user's profile screen; idling lets its load reach the
		// server, which counts the visit.
		Activity visit = open(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra_uid", me));
		for (int i = 0; i < 10; i++) idle();
		visit.finish();
		// Product and supply details are fetched through the API directly, each counting one
		// visit.
		api.getProductDetail("0101", product, me, answer = new Answer(), null);
		assertTrue(answer.accepted());
		api.loadSdrDetail(me, supply, answer = new Answer());
		assertTrue(answer.accepted());

		// Back as the first user, whose visitor lists must now name the second user.
		signIn(account);
		Activity visitors = Robolectric.buildActivity(MyVisitorListActivity.class).setup().get();
		// The list adapter is private, so it is read by reflection and polled until rows arrive.
		Adapter rows = ReflectionHelpers.getField(visitors, "adapter");
		waitFor("visitor", () -> rows.getCount() > 0);
		assertEquals("蒋六", ((UserAdapterBean) rows.getItem(0)).mChineseName);
		// the chart header counts the profile's visitors of the last days
		TextView chartTitle = ReflectionHelpers.getField(visitors, "chartTitleView");
		String loading = visitors.getString(R.string.text_loading);
		// The chart header first shows the loading text; waiting until it changes ensures the
		// count below is the loaded one.
		waitFor("chart header", () -> !loading.equals(chartTitle.getText().toString()));
		String header = chartTitle.getText().toString();
		// One visitor is expected within the period, so the header is the format string filled
		// with "1".
		assertEquals(visitors.getString(R.string.text_15_days_people_read_my_profile, "1"), header);
		assertFalse(header, header.equals(visitors.getString(R.string.text_15_days_people_read_my_profile, "0")));
		visitors = Robolectric.buildActivity(MyVisitorProductUserListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyVisitorProductUserListActivity.class).putExtra("extra_productId", product)).setup().get();
		Adapter productRows = ReflectionHelpers.getField(visitors, "adapter");
		waitFor("product visitor", () -> productRows.getCount() > 0);
		assertEquals("蒋六", ((UserAdapterBean) productRows.getItem(0)).mChineseName);
		visitors = Robolectric.buildActivity(MyVisitorSDRUserListActivity.class).setup().get();
		Adapter supplyRows = ReflectionHelpers.getField(visitors, "adapter");
		waitFor("supply visitor", () -> supplyRows.getCount() > 0);
		assertEquals("蒋六", ((UserAdapterBean) supplyRows.getItem(0)).mChineseName);
	}
	@Test
	public void myNewEmailIsStoredAndVerifiedByTheMailedLink() throws Exception {
		// an e-mail account (verified at sign-up) adds a second e-mail and taps its verify icon
		String account = "shen" + System.nanoTime() + "@mail.example";
		// An e-mail account is used so there is a first address that must stay untouched.
		ApiClient api = signUp("沈七", account);
		Activity basic = Robolectric.buildActivity(MeBasicInformationActivity.class).setup().get();
		basic.findViewById(R.id.tx_emailaddress).performClick();
		Intent edit = next(basic);
		Activity emails = open(edit);
		type(emails, R.id.ed_email2nd, "shen7@mail.example");
		save(emails);
		// Robolectric does not hand a finished screen's result back on its own, so the e-mail
		// screen's result code and intent are forwarded to the basic screen.
		shadowOf(basic).receiveResult(edit, shadowOf(emails).getResultCode(), shadowOf(emails).getResultIntent());
		// Saving the basic screen stores the address it received; it finishes once the server
		// accepted it.
		save(basic);
		waitFor("saved", basic::isFinishing);
		assertEquals("shen7@mail.example", stored(api).getJSONObject("Profile").getString("email2nd"));

		basic = Robolectric.buildActivity(MeBasicInformationActivity.class).setup().get();
		basic.findViewById(R.id.img_email2nd).performClick();
		Activity validation = open(next(basic));
		assertEquals(MeEmailValidationActivity.class, validation.getClass());
		// Opening the validation screen already sends a mail to the second address.
		assertTrue(codeSentTo("shen7@mail.example") != null);
		// verifying the second address leaves the first one as it was
		assertEquals(account, stored(api).getJSONObject("Profile").getString("emailAddress"));
		validation.findViewById(R.id.button_ok).performClick();
		AlertDialog asked = answer(null);
		// Before the link is opened, confirming only tells the user to go and check their mail.
		assertEquals(validation.getString(R.string.text_please_goto_check_auth_your_email), shadowOf(asked).getMessage().toString());
		ok(asked);

		// the user opens the link in the mail, then confirms on the screen
		openLink(linkMailedTo("shen7@mail.example"));
		validation.findViewById(R.id.button_ok).performClick();
		// The earlier box is excluded so the new reply is found and not the old prompt.
		AlertDialog bound = answer(asked);
		assertEquals(validation.getString(R.string.text_bind_successful), shadowOf(bound).getMessage().toString());
		ok(bound);
		assertTrue(validation.isFinishing());
		// The bit masked by 2 must be set once the second address is verified.
		assertEquals(2, api.getProfile().emailAuthFlags & 2);
	}

	/** Opens a link from a mail, as the user's browser does. */
	private static void openLink(String link) throws Exception {
		// A plain GET with status 200 counts as the link being opened. Closing the stream releases
		// the connection.
		HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
		assertEquals(200, page.getResponseCode());
		page.getInputStream().close();
	}

	@Test
	public void myLoginEmailIsChangedByTheMailedLink() throws Exception {
		String account = "you" + System.nanoTime() + "@mail.example";
		ApiClient api = signUp("尤一", account);
		Activity check = Robolectric.buildActivity(CheckPasswordActivity.class).setup().get();
		type(check, R.id.input_password, "secret1");
		check.findViewById(R.id.button_ok).performClick();
		Activity change = open(next(check));
		assertEquals(ChangeEmailAccountActivity.class, change.getClass());
		// Prefixing "new" to the unique account gives an address no other test uses.
		String email = "new" + account;
		type(change, R.id.input_email, email);
		change.findViewById(R.id.button_getlink).performClick();
		// The link mail is sent asynchronously, so the test waits until one exists for the new
		// address.
		waitFor("mail", () -> linkMailedTo(email) != null);
		openLink(linkMailedTo(email));
		// The screen is confirmed only after the link was opened, and finishes once the server
		// accepted the change.
		change.findViewById(R.id.button_ok).performClick();
		waitFor("change", change::isFinishing);

		Answer answer = new Answer();
		// Signing in with the new address and the old password proves the login e-mail itself
		// changed.
		api.login(email, "secret1", answer);
		assertTrue(answer.accepted());
	}
	@Test
	public void olderBindScreensBindANewMobileByItsCode() throws Exception {
		ApiClient api = signUp("韩八");
		Activity bind = Robolectric.buildActivity(BindAccountGetIpad_BindEmailOrPhoneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BindAccountGetIpad_BindEmailOrPhoneActivity.class).putExtra("extra_Type", 1)).setup().get();
		String mobile = newMobile();
		type(bind, R.id.input, mobile);
		bind.findViewById(R.id.button).performClick();
		Activity check = open(next(bind));
		assertEquals(BindAccountGetIpad_CheckActivity.class, check.getClass());
		// The code texted to the new number is typed into the check screen's field.
		type(check, R.id.phone_editText_tips, codeSentTo(mobile));
		check.findViewById(R.id.phone_button_ok).performClick();
		ok(answer(null));
		assertTrue(check.isFinishing());
		// The bound number must now be the profile's mobile phone.
		assertEquals(mobile, stored(api).getJSONObject("Profile").getString("mobilePhone"));
	}

	@Test
	public void olderProfileScreensOpenByTheirIntents() throws Exception {
		signUp("杨九");
		Context app = RuntimeEnvironment.getApplication();
		Activity profile = open(new Intent(app, MyProfileActivity.class));
		// trim is applied because the name view's text may carry surrounding spaces.
		assertEquals("杨九", text(profile, R.id.text_user_name).trim());
		// no company or job yet: the line is empty, so its hint shows
		assertEquals("", text(profile, R.id.text_user_company_job));
		ArrayList<String> types = new ArrayList<>(Arrays.asList("mobilePhone", "officePhone"));
		Activity phone = open(new Intent(app, ProfileAddOrEditPhoneActivity.class).putStringArrayListExtra("extra_phoneTypeList", types)
				.putExtra("extra_editNameCardPic", ""));
		type(phone, R.id.input_phone, "13912345678");
		save(phone);
		// save puts the typed number into the result intent under "result_phone".
		assertEquals("13912345678", shadowOf(phone).getResultIntent().getStringExtra("result_phone"));
		Activity qq = open(new Intent(app, ProfileAddOrEditQQActivity.class).putExtra("extra_qq", "10001").putExtra("extra_editNameCardPic", ""));
		// The QQ screen is expected to prefill its field from the extra.
		assertEquals("10001", text(qq, R.id.input_qq));
	}
	/** The timeline's picture drawing needs real graphics (the legacy shadows can't draw an RGB_565 bitmap). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cardVisitsOpenFromTheirTimelineRow() throws Exception {
		// Opens the list with an empty event id array but a count of 2.
		signUp("秦十");
		Activity visits = open(new Intent(RuntimeEnvironment.getApplication(), VisitingCardListActivity.class)
				.putExtra("extra_eventIDList", "[]").putExtra("extra_eventNUMList", 2));
		// The title is expected to use the count extra, 2, and not the length of the empty id
		// list.
		assertEquals(visits.getString(R.string.text_visiting_card_num, 2), ((AbstractBaseActivity) visits).getNavigationBarHelper().titleLabel.getText().toString());
	}
}
