/*
 * A Volley request whose reply stays as raw bytes. Subclasses turn the network response into
 * bytes, and deliverResponse passes them to the listener.
 */
package pada.juinet.volley;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 以字节数组收发 protobuf 包的 Volley 请求, 回包交给 listener
 */
public abstract class PbRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> mListener;

	public PbRequest(int method, String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected void deliverResponse(byte[] response) {
		// Volley calls this on its delivery thread, which by default is the main thread.
		mListener.onResponse(response);
	}
}
