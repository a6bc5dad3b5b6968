package com.quadavik;

import static com.quadavik.AppTestSupport.next;
import static com.quadavik.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.quadavik.app.me.MeActivity;
import com.quadavik.app.msg.MessageCentreActivityV2;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.reg.Index2Activity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start as Android makes it (README: <code>mvn test -Dtest=AppStartTest</code>): the
 * application class from the manifest, then the launcher WelcomeActivity, whose handlers and worker
 * thread load the tables and open the next screen. The code's hosts reach the server stand-in
 * through the JVM proxy (AppTestSupport starts it in-process). The shadows and the flag below give Robolectric what a device has for ActivityGroups; the
 * jobs' tests use them too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class AppStartTest {

	/**
	 * Robolectric answers getParent() from a field of its own, and its ActivityGroup shadow answers
	 * getCurrentActivity() likewise; on Android a screen hosted by a group (LocalActivityManager) has
	 * the parent given to attach(), and the group's current screen is its manager's.
	 */
	@Implements(Activity.class)
	public static class ShadowHostedActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class ShadowHostingActivityGroup extends ShadowHostedActivity {
	}

	/**
	 * Screens hosted by LocalActivityManager (MainActivity's tabs) are launched through a step that
	 * asks the system about SDK-sandbox activities; the host has no SDK sandbox, so that is off.
	 */
	@Before
	public void noSdkSandbox() {
		AppTestSupport.noSdkSandbox();
	}

	@BeforeClass
	public static void startServer() {
		AppTestSupport.startServer();
		System.out.println("server stand-in: port " + System.getProperty("http.proxyPort") + " (in-process)");
	}

	/** Android's start of the app: returns the screen WelcomeActivity goes on to, opened. */
	private static Activity start() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity screen = open(next(welcome));
		assertTrue(welcome.isFinishing());
		System.out.println("start: " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " -> WelcomeActivity -> "
				+ screen.getClass().getSimpleName());
		return screen;
	}

	@Test
	public void newUserLandsOnSignInAndAfterSignInTheNextStartShowsMainAndItsTabs() throws Exception {
		AppTestSupport.newProcess();
		assertEquals(Index2Activity.class, start().getClass());

		// sign up and sign in through the app's client, which keeps the session in the saved profile
		AppTestSupport.signUp("张三");

		// the next start is a new process: the profile comes back from storage
		AppTestSupport.newProcess();

		// first start of this version for this user: the upgrade guide, whose button opens MainActivity
		Activity guide = start();
		assertEquals(WelcomeOldUserUpgradeGuideActivity.class, guide.getClass());
		guide.findViewById(R.id.reg_start_button).performClick();
		Activity main = open(next(guide));
		assertEquals(MainActivity.class, main.getClass());
		System.out.println("start: WelcomeOldUserUpgradeGuideActivity -> MainActivity");
		// the services it started run as on Android
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
					.create().startCommand(0, 1);
			System.out.println("service: " + service.getComponent().getShortClassName());
		}

		int[] tabs = { R.id.tabbar1, R.id.tabbar2, R.id.tabbar3, R.id.tabbar4, R.id.tabbar5 };
		Class<?>[] screens = { TabView2Activity.class, MessageCentreActivityV2.class, ProductLineActivity.class,
				MyWantSaleActivity.class, MeActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Activity tab = ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
			assertNotNull(tab);
			assertEquals(screens[i], tab.getClass());
			System.out.println("tab " + (i + 1) + ": " + tab.getClass().getSimpleName());
		}
	}
}
