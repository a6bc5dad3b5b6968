/*
 * Checks that MD5.getMD5 returns the lowercase hexadecimal digest of the UTF-8 bytes of a short
 * fixed input.
 */
package com.bellatro.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void hexDigestOfKnownInput() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc".getBytes("utf-8")));
    }
}
