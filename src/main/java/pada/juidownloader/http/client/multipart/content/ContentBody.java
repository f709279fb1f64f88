package pada.juidownloader.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

import pada.juidownloader.http.client.multipart.MultipartEntity;

/**
 * A self contained, reusable body of a content part.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Returns name of the file corresponding to this content body
     */
    String getFilename();

    public void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);

    /**
     * Writes bytes of this content body to the given output stream.
     *
     * @param out The output stream.
     */
    void writeTo(OutputStream out) throws IOException;

}
