/*
 * Holds an update flag and a timestamp, which default to false and 0, and prints them as
 * ";update=false;lastTime=0" when fresh.
 */
package com.zendalia.data.content.raw.utility;

public class HjGameResUpdateStatus {
	public boolean update;
	public long lastTime;

	public HjGameResUpdateStatus() {
		update = false;
		lastTime = 0;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(";update=" + update).append(";lastTime=" + lastTime);
		return new String(sb);
	}
}
