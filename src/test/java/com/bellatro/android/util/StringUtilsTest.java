package com.bellatro.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void singleValueIsEmptyOnlyWhenNullOrBlankText() {
        assertTrue(StringUtils.isEmpty((Object) null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isNotEmpty(new StringBuilder("a")));
        // NameCardListActivity reads element 0 once isNotEmpty passes for a JSON array.
        assertTrue(StringUtils.isEmpty(new JSONArray()));
        assertTrue(StringUtils.isNotEmpty(new JSONArray().put("x")));
    }

    @Test
    public void severalValuesAreEmptyOnlyWhenAllAreEmpty() {
        // UserAdapter hides the supply/demand/recruit layout only when all three are empty.
        assertTrue(StringUtils.isEmpty("", null, ""));
        assertFalse(StringUtils.isEmpty("", "招聘", null));
    }

    @Test
    public void severalValuesAreNotEmptyOnlyWhenAllAreFilled() {
        // Login enables its button only when account and password are both filled.
        assertTrue(StringUtils.isNotEmpty("user", "secret"));
        assertFalse(StringUtils.isNotEmpty("user", ""));
    }
}
