package pada.juinet.protocol.controller;

/** Abstract Network Listener*/
public interface BaseProtocolListener {

	/** Network Error callback */
	public interface AbstractNetListener {
		void onNetError(int errCode, String errMsg);
	}
	
	/** Network Error code */
	public final static class BASE_ERROR{
		/**
		 * All controller errors go through one errCode parameter. These values, 4096 to 4098, sit
		 * above the HTTP status range that onError also passes.
		 */
		public static int ERROR_ACTION_MISMATCH = 0x1000;
		public static int ERROR_BAD_PACKET = 0x1001;
		public static int ERROR_ACTION_FAIL = 0x1002;
	}

}
