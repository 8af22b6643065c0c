/*
 * Turns a password into the lowercase hex MD5 of its UTF-8 bytes.
 */
package org.calledor.andwall.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码的MD5摘要
 */
public class MD5Utils {

    /**
     * 32位小写十六进制的MD5
     */
    public static String md5Password(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // "& 0xff" makes the byte unsigned and "%02x" pads it, so byte -1 becomes "ff" and
                // 15 becomes "0f". The 16 digest bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is rethrown unchecked rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }
}
