/*
 * Carries a comment's verification state as one of three integer codes, pending by default.
 */
package com.zendalia.data.content.raw.comment;

public class HjCommentVerifyResult {
	public static final int VERIFY_FAILED = 0;
	public static final int VERIFY_SUCCESS = 1; 
	public static final int VERIFY_GOING = 2;
	public int verifyResult = VERIFY_GOING;
}
