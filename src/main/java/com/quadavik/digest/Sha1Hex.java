/*
 * Turns a string into the lowercase hex SHA-1 digest of its bytes, and returns null for null or
 * empty input or when hashing fails.
 */
package com.quadavik.digest;

import java.security.MessageDigest;

public class Sha1Hex {
	 public static String sha1Hex(String val) {
	        String retval = null;

	        if (val == null || val.length() == 0) {
	            return null;
	        }

	        char cDigest[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	        try {
	            MessageDigest d = MessageDigest.getInstance("SHA1");
	            d.update(val.getBytes());

	            byte[] md = d.digest();

	            char hexChars[] = new char[md.length * 2];
	            int k = 0;
	            for (int i = 0; i < md.length; i++) {
	                byte b = md[i];
	                // b is sign-extended to int, so the mask keeps only the high nibble: 0xAB
	                // becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to 0xA, giving 'a', then
	                // 'b' from the low nibble.
	                hexChars[k++] = cDigest[b >>> 4 & 0xf];
	                hexChars[k++] = cDigest[b & 0xf];
	            }

	            retval = new String(hexChars);
	        } catch (Exception e) {
	            retval = null;
	        }

	        return retval;
	    }
}
