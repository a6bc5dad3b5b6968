/*
 * Lists phone contacts to invite into a group. sortContacts orders beans by lower-case pinyin with
 * '#' contacts last. After the items are set, refreshLetterIndex records in letterPositions the
 * first position of each first letter; getView uses it to show the letter header only on that row,
 * and getPositionForLetter looks letters up in it. The index changes only when refreshLetterIndex
 * is called, so that call must follow every change to the items.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.LocalContactAdapterBean;
import com.bellatro.client.android.jmessage.chat.app.group.InviteLocalContactsListActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 手机通讯录联系人列表（邀请加入群组），按拼音排序，每个首字母的第一行显示字母。
 * <br/>每行的邀请按钮把该行的 LocalContactAdapterBean 放在 tag（R.id.tag_bean）里交给 inviteClickListener。
 */
public class LocalContactsAdapter extends AbstractBaseAdapter {

    /** 邀请按钮的点击监听，view 的 tag 是该行的 LocalContactAdapterBean */
    public View.OnClickListener inviteClickListener;

    /** 首字母 → 该字母第一行的位置 */
    private final HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

    public LocalContactsAdapter(final InviteLocalContactsListActivity activity, final ListView listView) {
        super(activity, listView);
    }

    /**
     * 按拼音排序，首字母不是 A–Z 的（'#'）排在最后
     */
    public static Collection<LocalContactAdapterBean> sortContacts(final ArrayList<LocalContactAdapterBean> contacts) {
        // A copy is sorted, so the caller's list keeps its order.
        ArrayList<LocalContactAdapterBean> sorted = new ArrayList<LocalContactAdapterBean>(contacts);
        Collections.sort(sorted, new Comparator<LocalContactAdapterBean>() {
            @Override
            public int compare(final LocalContactAdapterBean a, final LocalContactAdapterBean b) {
                String pa = a.getLowerCasePinyin();
                String pb = b.getLowerCasePinyin();
                // Two beans on the same side of the '#' split compare by pinyin. Otherwise the '#'
                // bean sorts after the other, whatever its pinyin is.
                boolean otherA = "#".equals(a.mUNameUpperCaseFirstChar);
                boolean otherB = "#".equals(b.mUNameUpperCaseFirstChar);
                if (otherA != otherB) {
                    return otherA ? 1 : -1;
                }
                return pa.compareTo(pb);
            }
        });
        return sorted;
    }

    /**
     * 重新记录每个首字母第一行的位置
     */
    public void refreshLetterIndex() {
        // Cleared first, so letters of removed items do not keep old positions.
        letterPositions.clear();
        for (int i = 0; i < mItems.size(); i++) {
            LocalContactAdapterBean bean = (LocalContactAdapterBean) mItems.get(i);
            // The return value is discarded. The call comes before the read of
            // mUNameUpperCaseFirstChar, in the same order as in the comparator and in getView.
            bean.getLowerCasePinyin();
            // Only the first occurrence is kept. With items sorted as Adam, Amy, Bob, the map is
            // A→0 and B→2.
            if (!letterPositions.containsKey(bean.mUNameUpperCaseFirstChar)) {
                letterPositions.put(bean.mUNameUpperCaseFirstChar, i);
            }
        }
    }

    /**
     * 某个首字母第一行的位置，没有这个字母时返回 -1
     */
    public int getPositionForLetter(final String letter) {
        // The boxed Integer separates an absent letter (null, returned as -1) from position 0.
        Integer position = letterPositions.get(letter);
        return position != null ? position.intValue() : -1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_item_local_contact, parent, false);
        }
        final LocalContactAdapterBean bean = (LocalContactAdapterBean) getBean(position);
        bean.getLowerCasePinyin();

        TextView letterView = (TextView) convertView.findViewById(R.id.chat_item_letter);
        Integer first = letterPositions.get(bean.mUNameUpperCaseFirstChar);
        // The header shows only on the letter's first row. With A→0 and B→2, row 1 (Amy) hides it
        // and row 2 shows "B".
        letterView.setVisibility(first != null && first.intValue() == position ? View.VISIBLE : View.GONE);
        letterView.setText(bean.mUNameUpperCaseFirstChar);

        ((TextView) convertView.findViewById(R.id.chat_item_name)).setText(bean.mName);
        ((TextView) convertView.findViewById(R.id.chat_item_mobile)).setText(bean.mMobile);

        Button inviteButton = (Button) convertView.findViewById(R.id.chat_item_invite);
        // Once a contact is invited, the button shows the success text and is disabled, so the row
        // cannot invite the same contact twice.
        inviteButton.setText(bean.mIsInvited ? R.string.text_invite_successfully : R.string.text_invite);
        inviteButton.setEnabled(!bean.mIsInvited);
        // The bean goes on the button itself, not on the row, under tag_bean; the button is the
        // view inviteClickListener receives.
        inviteButton.setTag(R.id.tag_bean, bean);
        // If inviteClickListener is still null when a row is bound, that button gets no listener.
        inviteButton.setOnClickListener(inviteClickListener);
        return convertView;
    }
}
