/*
 * Loads the sensitive-word list and checks that existSensitiveWord finds a listed word inside a
 * longer message but returns false for a message containing none.
 */
package com.bellatro.client.android.entity.constant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JMessageSensitiveFilterWordConstantTest {

    @Test
    public void listedWordIsCaughtInsideAMessage() {
        JMessageSensitiveFilterWordConstant.initRawData(RuntimeEnvironment.getApplication(), true);
        assertTrue(JMessageSensitiveFilterWordConstant.existSensitiveWord("你好，可以代开发票吗"));
        assertFalse(JMessageSensitiveFilterWordConstant.existSensitiveWord("你好，请问有现货吗"));
    }
}
