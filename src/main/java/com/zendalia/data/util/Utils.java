/*
 * Helpers for reading HTTP responses into strings and JSON, MD5 hex digests, a flag check,
 * recording package update times, and closing cursors and streams without throwing. The response
 * helpers chain: responseToJson calls responseToString, which calls entityToString, and each
 * failure becomes an empty or null result rather than an exception. recordUpdate stores the
 * current time for a package through ResUpdateStore when UpdateSettings allows it.
 */
package com.zendalia.data.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.zendalia.data.worker.UpdateSettings;
import com.zendalia.data.update.ResUpdateRecord;
import com.zendalia.data.update.ResUpdateStore;

public final class Utils {
    private static final Logger2 log = Logger2.getLogger("Utility");

    private Utils() {
    }

    /**
     * Reads the whole entity in 1024-byte chunks and decodes it with the platform default charset.
     * It returns an empty string for a null entity or a failed read, because result is set only
     * after the full read. The stream is closed in every case.
     */
    public static String entityToString(HttpEntity httpEntity) {
        String result = "";
        InputStream inputStream = null;
        if (httpEntity != null) {
            try {
                inputStream = httpEntity.getContent();
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                int readByte = 0;
                byte[] buffer = new byte[1024];
                while ((readByte = inputStream.read(buffer)) != -1) {
                    sb.write(buffer, 0, readByte);
                }
                result = new String(sb.toByteArray());
                log.debug("ServerRespondInfo=" + result);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                closeQuietly(inputStream);
            }
        }

        return result;
    }

    public static String responseToString(HttpResponse response) {
        if (response == null) {
            return null;
        }

        return entityToString(response.getEntity());
    }

    /**
     * Never returns null: a null response, or text that is not a JSON object, gives an empty
     * JSONObject. This includes the empty string from a failed read.
     */
    public static JSONObject responseToJson(HttpResponse response) {
        String json = responseToString(response);
        return json == null ? new JSONObject() : parseJson(json);
    }

    /**
     * Writes two hex digits per byte, each followed by separator. Example: byte 0x0A gives "a",
     * padded to "0a", and -1 masks to 255, giving "ff".
     */
    private static String toHex(byte[] bytes, String separator, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xff);
            if (upper) {
                hex = hex.toUpperCase();
            }
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex).append(separator);
        }
        return sb.toString();
    }

    /**
     * Returns 32 hex characters with no separator; a missing MD5 provider becomes an unchecked
     * RuntimeException.
     */
    public static String md5Hex(byte[] data, boolean upper) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            byte[] md5sum = digest.digest();
            return toHex(md5sum, "", upper);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only for exactly "1"; null gives false rather than an exception.
     */
    public static boolean isFlagSet(String value) {
        return TextUtils.equals("1", value);
    }

    public static JSONObject parseJson(String jsonString){
        JSONObject dataObj;
        try {
            dataObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            dataObj = new JSONObject();
        }
        
        return dataObj;
    }
    
    /**
     * Each call stores System.currentTimeMillis() for the package, inserting a row the first time
     * and overwriting lasttime after that. When isApiUsed is false, nothing is stored.
     */
    public static void recordUpdate(Context context, String packageName) {

        if (UpdateSettings.getInstance(context).isApiUsed()) {
            ResUpdateStore updateStore = ResUpdateStore.getInstance(context);
            long time = 0;
            time = System.currentTimeMillis();
            ResUpdateRecord record = new ResUpdateRecord(packageName, time);
            updateStore.saveRecord(record);
        }
    }

    /**
     * Skips null and already-closed cursors; close errors are printed, not thrown.
     */
    public static void closeCursor(Cursor cur) {
        try {
            if ((cur != null) && (!cur.isClosed()))
                cur.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
