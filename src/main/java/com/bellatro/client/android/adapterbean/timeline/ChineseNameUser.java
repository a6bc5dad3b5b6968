/*
 * Holds a user id together with a display name, and converts between that pair and JSON objects
 * keyed "uid" and "chineseName", either singly or as a list.
 */
package com.bellatro.client.android.adapterbean.timeline;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChineseNameUser {

    public long uid;
    public String chineseName;

    public ChineseNameUser(long uid, String chineseName) {
        super();
        this.uid = uid;
        this.chineseName = chineseName;
    }

    public ChineseNameUser(final JSONObject data) {
        // A missing uid becomes -1 and a missing name becomes an empty string; names are trimmed.
        this.uid = JSONUtils.getLong(data, "uid", -1);
        this.chineseName = JSONUtils.getString(data, "chineseName", "").trim();
    }

    /**
     * Entries that JSONUtils.isNotEmpty rejects are skipped, so the list can be shorter than the
     * array. The method returns an empty list, not null, when the input fails that check.
     */
    public static final ArrayList<ChineseNameUser> parseList(JSONArray data) {
        ArrayList<ChineseNameUser> result = new ArrayList<ChineseNameUser>();

        if (JSONUtils.isNotEmpty(data)) {
            ChineseNameUser user;

            int length = data.length();
            for (int i = 0; i < length; i++) {
                final JSONObject obj = data.optJSONObject(i);
                if (JSONUtils.isNotEmpty(obj)) {
                    user = new ChineseNameUser(obj);
                    result.add(user);
                }
            }
        }

        return result;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            // An exception from putOpt is swallowed, and the object is returned with whatever keys
            // were already set.
            result.putOpt("uid", this.uid);
            result.putOpt("chineseName", this.chineseName);
        } catch (Exception e) {
        }

        return result;
    }
}
