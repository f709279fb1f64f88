/*
 * One comment as parsed from the list response, with its verification state, its rating and its
 * creation time in milliseconds; toString renders every field on one bracketed line.
 */
package com.zendalia.data.content.raw.comment;

public class HjCommentListItem {
	public String id = "";
	public String content = "";
	public String model = "";
	public int game_rating = -1;
	public long ctime = 0;
	/**
	 * Starts as VERIFY_GOING until the parser overwrites it with the visible field.
	 */
	public int verifyResult = HjCommentVerifyResult.VERIFY_GOING;
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[commentId=");
		sb.append(id);
		sb.append(";content=");
		sb.append(content);
		sb.append(";model=");
		sb.append(model);
		sb.append(";verify_state=");
		sb.append(verifyResult);
		sb.append(";game_rating=");
		sb.append(game_rating);
		sb.append(";ctime=");
		sb.append(ctime);
		sb.append("]");
		return sb.toString();
	}
	
	
}
