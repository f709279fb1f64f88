package pada.juidownloader.http.client.multipart;

/**
 * A multipart request body. The app sends none; ContentBody, its only user, names the holder of
 * the upload progress that the entity hands to each part while it is written.
 */
public class MultipartEntity {

    public static class CallBackInfo {
    }
}
