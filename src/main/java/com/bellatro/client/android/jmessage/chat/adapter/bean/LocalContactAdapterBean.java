/*
 * Wraps a name and a mobile number as a contact-user bean for the group invite list, and adds a
 * flag for contacts already invited.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import com.quadavik.db.LocalContact2;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;

/**
 * 手机通讯录中的一个联系人（姓名和手机号），用于邀请加入群组；mIsInvited 表示已经邀请过。
 */
public class LocalContactAdapterBean extends ContactUserAdapterBean {

    private static final long serialVersionUID = -2470128806446503214L;

    /** 已经邀请过 */
    public boolean mIsInvited;

    public LocalContactAdapterBean(final String name, final String mobile) {
        // A local contact is built from the two values, and null is passed as the first argument.
        super(null, toLocalContact(name, mobile));
    }

    private static LocalContact2 toLocalContact(final String name, final String mobile) {
        LocalContact2 contact = new LocalContact2();
        // A null name becomes "". The mobile number is stored as given, null included.
        contact.chineseName = name != null ? name : "";
        contact.mobilePhone = mobile;
        return contact;
    }
}
