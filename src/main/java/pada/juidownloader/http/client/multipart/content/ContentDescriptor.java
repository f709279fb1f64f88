package pada.juidownloader.http.client.multipart.content;

/**
 * Describes the content of a multipart part; ContentBody extends it and nothing reads more of it.
 */
public interface ContentDescriptor {
}
