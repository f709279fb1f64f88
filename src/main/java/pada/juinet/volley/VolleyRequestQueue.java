/*
 * Holds one process-wide Volley queue, created lazily from the application context on the first
 * getInstance call and reused after that. The public constructor still builds and starts a
 * separate queue each time it is called.
 */
package pada.juinet.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueue {
	private static final String TAG = VolleyRequestQueue.class.getName();

	private static VolleyRequestQueue mInstance = null;

	private RequestQueue mQueue; 
	
	public static VolleyRequestQueue getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyRequestQueue(context.getApplicationContext());
		}
		return mInstance;
	}

	public VolleyRequestQueue(Context context) {
		mQueue = Volley.newRequestQueue(context);
		mQueue.start();
	}
	
	 public void add(Request<?> req) {
		 mQueue.add(req);
	}
	 
}
