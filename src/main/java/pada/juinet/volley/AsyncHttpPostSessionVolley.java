/*
 * Wraps one Volley POST request whose body is raw bytes and forwards its outcome to a single
 * registered callback. A constructor builds the request with a fixed retry policy and cache
 * settings. doPost then stores the body and enqueues the request on the shared queue. The Volley
 * listeners implemented here report success with the HTTP status, or failure with a status code.
 */
package pada.juinet.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import pada.juinet.HttpSessionVolleyCallBack;

public class AsyncHttpPostSessionVolley implements Response.Listener<byte[]>,
		Response.ErrorListener {

	private final static String TAG = AsyncHttpPostSessionVolley.class.getSimpleName();

	private byte[] mRequestData = null;

	protected HttpSessionVolleyCallBack mCallBack = null;

	private Context mContext;

	private PbRequest mPbRequest;
	private int mStatusCode;
	private int mBackCode;

	public AsyncHttpPostSessionVolley(final String URL, final Context context) {
		mContext = context;
		// In this form the URL doubles as the cache key and caching is always on.
		mPbRequest = new PbRequest(Request.Method.POST, URL, this, this) {
			@Override
			public byte[] getBody() {
				// Volley reads this when sending, so it returns whatever doPost stored last.
				return mRequestData;
			}


			@Override
			protected Response<byte[]> parseNetworkResponse(
					NetworkResponse response) {
				// This runs before delivery, so the stored status is ready when onResponse or
				// onErrorResponse reads it.
				mStatusCode = response.statusCode;
				mBackCode = response.statusCode;
				Log.v("BasicNetwork", "parseNetworkResponse:"+ response.data.length);
				return Response.success(response.data,
						HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			public String getCacheKey() {
				return getUrl();
			}
		};
		// DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float
		// backoffMultiplier)
		mPbRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 0.6f));
		mPbRequest.setShouldCache(true);
	}

	/**
	 * Same as the URL-keyed form, but with a caller-chosen cache key and caching flag. Both forms
	 * use a 5000 ms timeout, 2 retries and multiplier 0.6, so attempts time out at about 5000,
	 * 8000 and 12800 ms.
	 */
	public AsyncHttpPostSessionVolley(String url, Context context, final String cacheKey, boolean shouldCache) {
		mContext = context;
		mPbRequest = new PbRequest(Request.Method.POST, url, this, this) {
			@Override
			public byte[] getBody() {
				return mRequestData;
			}

			@Override
			protected Response<byte[]> parseNetworkResponse(
					NetworkResponse response) {
				mStatusCode = response.statusCode;
				mBackCode = response.statusCode;
				Log.v("BasicNetwork", "parseNetworkResponse:"+ response.data.length);
				return Response.success(response.data,
						HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			public String getCacheKey() {
				return cacheKey;
			}
		};
		// DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float
		// backoffMultiplier)
		mPbRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 0.6f));
		mPbRequest.setShouldCache(shouldCache);
	}

	public void registerCallBack(HttpSessionVolleyCallBack httpSessionCallBack) {
		mCallBack = httpSessionCallBack;
	}

	public void unregisterCallBack() {
		mCallBack = null;
	}

	public void doPost(byte[] requestData) {
		// The body must be set before enqueuing, since getBody reads this field when the request
		// goes out.
		mRequestData = requestData;
		VolleyRequestQueue.getInstance(mContext).add(mPbRequest);
	}

	public void release() {
	}

	@Override
	public void onResponse(byte[] response) {
		Log.v(TAG, ">>>>>> onResponse:"+response.length);
		// There is no null check here, so a callback must be registered, and not unregistered,
		// before a reply arrives.
		mCallBack.onSucceed(response, mBackCode);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Prefers the error's own status. With no network response it falls back to the last
		// parsed status, which is 0 if nothing was parsed.
		int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : mStatusCode;
		mCallBack.onError(statusCode, error.getMessage());
	}

}
