package pada.juidownloader.http.client.multipart;

/**
 * Multipart encoding mode.
 */

public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
