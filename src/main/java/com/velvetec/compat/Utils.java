package com.velvetec.compat;

/**
 * Holds decode for the strings the root checks hide as byte arrays. No decoder is written here:
 * decode gives the bytes as they are, so each hidden string reads as the empty text its empty
 * array holds.
 */
public class Utils {

    public static String decode(byte[] bytes) {
        return new String(bytes);
    }
}
