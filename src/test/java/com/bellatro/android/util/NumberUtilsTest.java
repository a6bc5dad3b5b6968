package com.bellatro.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void getIntKeepsDefaultForDecimalText() {
        // "1.5" is not truncated to 1: the default comes back.
        assertEquals(7, NumberUtils.getInt("1.5", 7));
        assertEquals(12, NumberUtils.getInt("12", 7));
    }
}
