/*
 * Checks the local group store: a group built from a getGroupInfo answer is absent at first, is
 * saved, read, edited and saved again. The stored copy keeps the edit, its role and its owner and
 * member lists.
 */
package com.bellatro.client.android.jmessage.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImGroupDaoTest {

    @Test
    public void groupFromServerIsKeptLocallyAndItsEditedDescriptionToo() throws Exception {
        // The database must be initialised before any ImGroupDao call.
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        // The getGroupInfo answer's Result, as a member (role 2) reads it.
        ImGroupBean group = new ImGroupBean(new JSONObject("{\"groupInfo\":{\"groupId\":12,\"groupName\":\"茶叶群\","
                + "\"groupDesc\":\"安溪\",\"memberCount\":2,\"owner\":100,\"members\":[{\"uid\":100},{\"uid\":200}]},\"groupRole\":2}"));
        // An id not yet stored gives null.
        assertNull(ImGroupDao.getGroup(12));
        ImGroupDao.saveGroup(group);

        // EditGroupDescActivity: read, change the description, save.
        ImGroupBean stored = ImGroupDao.getGroup(12);
        stored.mGroupDesc = "安溪铁观音";
        // Saving the same group id again is expected to replace the description, not leave the old
        // one.
        ImGroupDao.saveGroup(stored);

        ImGroupBean again = ImGroupDao.findById(12);
        assertEquals("茶叶群", again.mGroupName);
        assertEquals("安溪铁观音", again.mGroupDesc);
        // The answer's groupRole 2 is expected to read back as mRelationType 3.
        assertEquals(3, again.mRelationType);
        assertTrue(again.isOwner(100));
        assertFalse(again.isOwner(200));
        // The owner 100 is owner, 200 is only a member, and 300 is neither.
        assertTrue(again.isMember(200));
        assertFalse(again.isMember(300));
    }
}
