package com.zendalia.data.util;

import android.util.Base64;

/**
 * Turns the encrypted bytes of CryptoUtils into text that a request can carry.
 */
public final class TextEncoder {
    private TextEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
