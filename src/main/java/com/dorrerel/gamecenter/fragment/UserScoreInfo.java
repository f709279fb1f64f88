/*
 * Holds one user's comment info together with score statistics: counts of comments and scores, a
 * score sum and average, and five counters named scoreTime1 to scoreTime5. Setters store values
 * exactly as given, and nothing here derives one field from another or checks ranges.
 */
package com.dorrerel.gamecenter.fragment;

import com.dorrerel.gamecenter.protocol.Apps3;

public class UserScoreInfo {
	private Apps3.UserCommentInfo userCommentInfo;
	private int commentTimes;
	private int scoreTimes;
	private int scoreSum;
	/**
	 * Stored as a separate int and not computed from scoreSum and scoreTimes, so callers must keep
	 * it consistent with them.
	 */
	private int scoreAvg;
	/**
	 * The five counters default to 0 until they are set.
	 */
	private int scoreTime1;
	private int scoreTime2;
	private int scoreTime3;
	private int scoreTime4;
	private int scoreTime5;
	
	public Apps3.UserCommentInfo getUserCommentInfo() {
        return userCommentInfo;
    }
    public void setUserCommentInfo(Apps3.UserCommentInfo userCommentInfo) {
        this.userCommentInfo = userCommentInfo;
    }
    public int getCommentTimes() {
		return commentTimes;
	}
	public void setCommentTimes(int commentTimes) {
		this.commentTimes = commentTimes;
	}
	public int getScoreTimes() {
		return scoreTimes;
	}
	public void setScoreTimes(int scoreTimes) {
		this.scoreTimes = scoreTimes;
	}
	public int getScoreSum() {
		return scoreSum;
	}
	public void setScoreSum(int scoreSum) {
		this.scoreSum = scoreSum;
	}
	public int getScoreAvg() {
		return scoreAvg;
	}
	public void setScoreAvg(int scoreAvg) {
		this.scoreAvg = scoreAvg;
	}
	public int getScoreTime1() {
		return scoreTime1;
	}
	public void setScoreTime1(int scoreTime1) {
		this.scoreTime1 = scoreTime1;
	}
	public int getScoreTime2() {
		return scoreTime2;
	}
	public void setScoreTime2(int scoreTime2) {
		this.scoreTime2 = scoreTime2;
	}
	public int getScoreTime3() {
		return scoreTime3;
	}
	public void setScoreTime3(int scoreTime3) {
		this.scoreTime3 = scoreTime3;
	}
	public int getScoreTime4() {
		return scoreTime4;
	}
	public void setScoreTime4(int scoreTime4) {
		this.scoreTime4 = scoreTime4;
	}
	public int getScoreTime5() {
		return scoreTime5;
	}
	public void setScoreTime5(int scoreTime5) {
		this.scoreTime5 = scoreTime5;
	}
}
