/*
 * Decides whether a comment may be sent by checking its text length and its rating against fixed
 * inclusive ranges.
 */
package com.zendalia.data.content.raw.comment;

import android.text.TextUtils;

import com.zendalia.data.http.ContentChecker;
import com.zendalia.data.util.Logger2;

public class CommentContentChecker implements ContentChecker {

	private static final Logger2 logger = Logger2.getLogger("HjCommentContentLocalChecker");
	
	private int commentRate = 0;
	private String commentText = "";
	
	
	public CommentContentChecker(String commentText,int commentRate) {
		this.commentText = commentText;
		this.commentRate = commentRate;
	}

	@Override
	public boolean isValid() {
		boolean res = false;
		// Empty or null text returns false before any length is read.
		if(!TextUtils.isEmpty(commentText)){
			int commentTextLegth = commentText.length();
			logger.debug("commentTextLegth = " + commentTextLegth + ";commentRate = " + commentRate);
			// Both bounds are inclusive: 5 and 1000 characters pass and 4 fails, while ratings -1
			// through 10 pass and 11 fails.
			res = (commentTextLegth >= 5 && commentTextLegth <= 1000 
		    && commentRate >= -1 && commentRate <= 10);
		}
		
		return res;
		
	}

}
