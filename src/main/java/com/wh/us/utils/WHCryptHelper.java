/*
 * Encrypts and decrypts strings with AES and stores the ciphertext as plain decimal digits.
 * Encryption runs the cipher, then turns each byte into a three-digit group with toDec; decryption
 * reverses this with toByteDec. One Cipher instance and one key are built in the constructor and
 * shared by both methods, so the methods are synchronized.
 */
package com.wh.us.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class WHCryptHelper {
    private Cipher cipher;
    private SecretKey key;

    /**
     * Reads each group of three characters as a number and keeps its low byte: "255" becomes
     * (byte) -1 and "007" becomes 7. Characters left over when the length is not a multiple of
     * three are ignored, and a non-digit group throws NumberFormatException.
     */
    public static byte[] toByteDec(String str) {
        int len = str.length() / 3;
        byte[] tempBuffer = new byte[len];
        for (int i = 0; i < len; i++) {
            int start_i = i*3;
            tempBuffer[i] = Integer.valueOf(str.substring(start_i,start_i+3)).byteValue();
        }
        return (tempBuffer);
    }

    public static String toDec(byte[] buffer) {
        if (buffer == null) {
            return ("");
        }
        // Every byte adds exactly three characters, so this capacity is always exact.
        StringBuffer sb = new StringBuffer(buffer.length * 3);
        String temp;
        for (int i = 0; i < buffer.length; i++) {
            int k = buffer[i];
            if (k < 0) {
                // Maps signed bytes to the range 0–255: -1 becomes 255 and -128 becomes 128.
                k = 256 + k;
            }
            temp = String.valueOf(k);
            int len = temp.length();
            // Zero-padding keeps each group at three characters, which is the width toByteDec
            // relies on.
            if (len == 1) {
                temp = "00" + temp;
            } else if (len == 2) {
                temp = "0"+temp;
            }
            sb.append(temp);
        }
        return (sb.toString());
    }

    public WHCryptHelper(String encryptionKey) {
        // The key bytes come from the platform default charset. AES accepts only 16-, 24- or
        // 32-byte keys, so any other length fails later at init with InvalidKeyException.
        key = new SecretKeySpec(encryptionKey.getBytes(), "AES");

        try {
            // The bare name "AES" leaves the mode and padding to the provider's default. If lookup
            // fails, the error is only printed and cipher stays null, so encrypt and decrypt then
            // throw NullPointerException.
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("LWCCrypt: NoSuchAlgorithmException: " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            System.out.println("LWCCrypt: NoSuchPaddingException: " + e.getMessage());
        }
    }

    public synchronized String encrypt(String original) throws Exception{
        // The cipher is re-initialised on every call because the shared Cipher keeps state between
        // operations; synchronization stops two threads from interleaving init and doFinal.
        this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
        byte[] ciphertext = this.cipher.doFinal(original.getBytes());

        String encryptedString = new String(toDec(ciphertext));

        return encryptedString;
    }

    /**
     * The input must be the three-digits-per-byte form made by encrypt. Other input can give wrong
     * bytes, and doFinal then throws.
     */
    public synchronized String decrypt(String encryptedString) throws Exception {
        byte[] encryptedBuffer = toByteDec(encryptedString);
        this.cipher.init(Cipher.DECRYPT_MODE, this.key);

        byte[] decryptedBuffer = this.cipher.doFinal(encryptedBuffer);

        String decryptedString = new String(decryptedBuffer);

        return decryptedString;
    }
}
