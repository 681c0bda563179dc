/*
 * Produces lowercase hexadecimal SHA-1 digests of UTF-8 strings, random 16-byte salts, and salted
 * password digests made by hashing the password followed by the salt. toHex is shared by the
 * digest and salt paths.
 */
package com.dalveto.xiaoquan.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * SHA-1 摘要。登录、注册、重置密码时只发送加盐后的密码摘要，不发送明文密码。
 */
public class Sha1Encoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串（UTF-8）的 SHA-1 摘要，40 位小写十六进制
     */
    public static String encode(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return toHex(digest.digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must support both SHA-1 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 新的随机盐：16 个随机字节的十六进制（32 位）
     */
    public static String generateSalt() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    /**
     * 加盐密码摘要：SHA-1(密码 + 盐)
     */
    public static String encryptPassword(String password, String salt) {
        return encode(password + salt);
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte right sign-extends it, so the mask keeps only the high
            // nibble; byte 0xA5 (-91) gives 'a' and then '5'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
