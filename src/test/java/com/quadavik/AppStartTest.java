package com.quadavik;

import static com.quadavik.AppTestSupport.next;
import static com.quadavik.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quadavik.app.me.MeActivity;
import com.quadavik.app.msg.MessageCentreActivityV2;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.reg.Index2Activity;
import com.quadavik.app.reg.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

	/**
	 * The way in by touch on a phone of 360 by 740 dp: the sign-in screen and the sign-in form, then,
	 * signed in, the upgrade guide, MainActivity and each of its tabs, each reached by a touch at the
	 * centre of the control that opens it. On each screen every shown control with a click listener
	 * must have a size, lie on the screen (scrolled to where it scrolls) and take a touch at its centre.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h740dp")
	public void eachScreenOnTheWayInFromTheStartCanBeUsedByTouchOnASmallPhone() throws Exception {
		AppTestSupport.newProcess();
		Activity signIn = start();
		assertUsable(signIn);
		Activity login = open(touch(signIn, R.id.reg_login));
		assertEquals(LoginActivity.class, login.getClass());
		assertUsable(login);

		AppTestSupport.signUp("李四");
		AppTestSupport.newProcess();
		Activity guide = start();
		assertUsable(guide);
		Activity main = open(touch(guide, R.id.reg_start_button));
		assertEquals(MainActivity.class, main.getClass());
		int[] tabs = { R.id.tabbar5, R.id.tabbar4, R.id.tabbar3, R.id.tabbar2, R.id.tabbar1 };
		Class<?>[] screens = { MeActivity.class, MyWantSaleActivity.class, ProductLineActivity.class, MessageCentreActivityV2.class,
				TabView2Activity.class };
		for (int i = 0; i < tabs.length; i++) {
			touch(main, tabs[i]);
			assertEquals(screens[i], ((MainActivity) main).getLocalActivityManager().getCurrentActivity().getClass());
			assertUsable(main);
		}
	}

	/** Touches the view at its centre as a finger does; returns the screen it opened, if any. */
	private static Intent touch(Activity screen, int id) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = screen.findViewById(id);
		String fault = fault(view, screen.getClass().getSimpleName());
		if (fault != null) fail(fault);
		Rect seen = new Rect();
		view.getGlobalVisibleRect(seen);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, t, action, seen.exactCenterX(), seen.exactCenterY(), 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertUsable(Activity screen) throws Exception {
		AppTestSupport.idle();
		StringBuilder faults = new StringBuilder();
		controls(screen.getWindow().getDecorView(), screen.getClass().getSimpleName(), faults);
		if (faults.length() > 0) fail(faults.toString());
	}

	private static void controls(View view, String screen, StringBuilder faults) {
		if (view.getVisibility() != View.VISIBLE) return;
		String fault = view.hasOnClickListeners() ? fault(view, screen) : null;
		if (fault != null) faults.append(fault).append('\n');
		if (view instanceof ViewPager) {
			// the page on screen; the others are a swipe away
			ViewGroup pager = (ViewGroup) view;
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) controls(pager.getChildAt(i), screen, faults);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) controls(((ViewGroup) view).getChildAt(i), screen, faults);
		}
	}

	/** Null when the view has a size, lies on the screen once scrolled to, and a touch at its centre reaches it. */
	private static String fault(View view, String screen) {
		String name = screen + " @" + (view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId()));
		if (view.getWidth() <= 0 || view.getHeight() <= 0) return name + " is 0 px";
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		View root = view.getRootView();
		Rect seen = new Rect();
		if (!view.getGlobalVisibleRect(seen) || !new Rect(0, 0, root.getWidth(), root.getHeight()).contains(seen)) return name + " is off the screen";
		View reached = hit(root, (int) seen.exactCenterX(), (int) seen.exactCenterY());
		for (View v = reached; v != view; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == null) return name + " is not reached by a touch" + (reached == null ? "" : ": " + reached.getClass().getSimpleName() + " takes it");
		}
		return null;
	}

	/** The view that a touch at (x, y) reaches, as Android hands it on: the top child first, a clickable view takes it. */
	private static View hit(View view, int x, int y) {
		Rect bounds = new Rect();
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) return null;
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View reached = hit(((ViewGroup) view).getChildAt(i), x, y);
				if (reached != null) return reached;
			}
		}
		return view.isClickable() || view.isLongClickable() ? view : null;
	}
}
