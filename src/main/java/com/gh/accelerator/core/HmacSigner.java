/*
 * Computes HMAC-SHA1 signatures. One prototype Mac is created lazily under a lock and kept in a
 * static field. Each call clones it and initialises the clone with that call's key, so sign never
 * re-keys the shared instance; if cloning is unsupported it builds a fresh Mac instead. Checked
 * crypto exceptions are rethrown as RuntimeException.
 */
package com.gh.accelerator.core;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public static Mac mac = null;

    public final static Object lock = new Object();

    private static String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    public final byte[] sign(byte[] key, byte[] content) {
        try {
            Mac macTmp;
            if(mac == null){
                synchronized(lock) {
                    if(mac == null) {
                        mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
                    }
                }
            }
            try {
                macTmp = (Mac) mac.clone();
            }catch (CloneNotSupportedException e){
                macTmp = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            }
            macTmp.init(new SecretKeySpec(key, HMAC_SHA1_ALGORITHM));
            return macTmp.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unsupported algorithm: " + HMAC_SHA1_ALGORITHM);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("key must not be null");
        }
    }
}
