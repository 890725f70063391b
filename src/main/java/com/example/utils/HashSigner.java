/*
 * Gson-serialisable salt and signature pair. Each instance draws a random salt from 0 to 899 and
 * signs it as the lowercase MD5 hex of a fixed prefix plus that salt; static helpers hash and
 * Base64-encode strings.
 */
package com.example.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class HashSigner {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("salt")
    private  String salt = "" + randomSalt();

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("sign")
    private  String signature = md5("YOUR_API_SALT" + salt);

    private int randomSalt(){
        Random rand = new Random();
        return rand.nextInt(900);
    }

    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte b : bytes) {
                // High nibble then low, so byte 0xAB yields "ab"; masking drops sign-extension
                // bits of negative bytes.
                sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers get null.
        return null;
    }

    public static String base64Encode(String s){
       // Base64.DEFAULT wraps long output and appends a trailing newline.
       return new String(Base64.encode(s.getBytes(), Base64.DEFAULT));
    }
}
