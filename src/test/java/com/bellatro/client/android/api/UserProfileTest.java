/*
 * Checks UserProfile through its UserProfile2 subclass around sign-in. Server JSON should fill the
 * fields screens read, a saved sign-in should survive a fresh instance, and a sign-out stored
 * through load() should read back as signed out. Several fields hold the same value under
 * different names (loggedIn, signedIn and isLoggedIn; member as memberLevel and vipLevel;
 * chineseName and name), and the tests read them only after syncNames.
 */
package com.bellatro.client.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserProfileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A sign-in as ApiClient does it: uid and flag, then the server's Profile and Summary, then save. */
    private UserProfile signIn() throws Exception {
        UserProfile profile = new UserProfile2(context);
        // Each instance runs prepare and then syncNames before its fields are used; the restart
        // tests repeat this on a fresh UserProfile2.
        profile.prepare();
        profile.syncNames();
        profile.uid = 42;
        profile.loggedIn = true;
        // Called again after uid and loggedIn change, so the other names for these values follow.
        profile.syncNames();
        JSONObject user = new JSONObject("{\"chineseName\":\"张三\",\"company\":\"甲公司\",\"job\":\"经理\","
                + "\"mobilePhone\":\"13800000000\",\"member\":1,\"personIUCode\":\"1001\",\"authCode\":8}");
        JSONArray jobs = new JSONArray("[{\"companyName\":\"甲公司\",\"startYear\":2010}]");
        // The first object supplies purchaseCount 3, the second the user fields, and the third the
        // job list; the last two arrays are empty.
        profile.fillJson(new JSONObject("{\"purchaseCount\":3}"), user, jobs, new JSONArray(), new JSONArray());
        profile.token = "t1";
        profile.save();
        return profile;
    }

    @Test
    public void serverProfileReachesTheNamesScreensRead() throws Exception {
        UserProfile profile = signIn();
        assertEquals("张三", profile.name);
        assertEquals("甲公司", profile.companyName);
        assertEquals("经理", profile.jobTitle);
        assertEquals("13800000000", profile.phone1);
        assertEquals(1, profile.memberLevel);
        // member 1 gives memberLevel 1 and marks the user privileged.
        assertTrue(profile.isPrivilegedUser);
        assertEquals("1001", profile.industryCode);
        assertEquals(3, profile.purchaseCount);
        // The server's authCode 8 lands in verifyFlags.
        assertEquals(8, profile.verifyFlags);
        assertEquals(1, profile.getJobArray().length());
        // The profile still reports itself modified after save.
        assertTrue(profile.isModified());
    }

    @Test
    public void signedInUserIsStillSignedInAfterRestart() throws Exception {
        signIn();
        UserProfile restored = new UserProfile2(context);
        restored.prepare();
        restored.syncNames();
        assertEquals(42, restored.uid);
        assertTrue(restored.loggedIn);
        assertEquals("张三", restored.chineseName);
        assertEquals("t1", restored.token);
        // member 1 comes back after restart as vipLevel 1.
        assertEquals(1, restored.vipLevel);
    }

    @Test
    public void signedOutProfileReadsSignedOutAfterRestart() throws Exception {
        // As TabView5Activity: the flag under one name, stored with load(), then the app stops.
        UserProfile profile = signIn();
        profile.loggedIn = false;
        // loggedIn is set false before load(), and a fresh instance then reads signed out, so this
        // call stores the flag.
        profile.load();
        UserProfile restored = new UserProfile2(context);
        restored.prepare();
        restored.syncNames();
        assertFalse(restored.isModified());
        assertFalse(restored.signedIn);
        assertFalse(restored.isLoggedIn);
        // The uid is kept after sign-out, while all three signed-in names read false.
        assertEquals(42, restored.uid);
    }
}
