package ru.valrilix.utils;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a text's UTF-8 bytes, as sent in the gateway's sign and kept in pin_key.
 */
public class MD5 {
    /**
     * MD5 of the empty string; "v2." + EMPTY_HASH in pin_key means no PIN is set.
     */
    public static final String EMPTY_HASH = "d41d8cd98f00b204e9800998ecf8427e";

    /**
     * A text that already is a hash (32 hex digits) comes back unchanged: the account editor puts
     * the stored hash back into the password field, and hashing it again would break the sign.
     */
    public static String hashAsHex(String text) {
        if (text.matches("[0-9a-fA-F]{32}")) {
            return text;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present, so this is not reached.
            throw new RuntimeException(e);
        }
    }
}
