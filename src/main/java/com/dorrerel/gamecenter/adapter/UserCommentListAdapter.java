/*
 * Backs a list of user comments, one row per comment, showing its user, time, star score, text,
 * device brand and version name. Rows are inflated once and reused through a holder that keeps
 * their views. Comments arrive through appendData and appendFirstData. A new submission goes at
 * the head, and setIsFirstSubmit decides whether it replaces the current head or is added before
 * it.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户评论列表Adapter. A comment the user has just submitted stands first.
 */
public class UserCommentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private final ArrayList<Apps3.UserCommentInfo> mCommentList = new ArrayList<Apps3.UserCommentInfo>();
	/**
	 * Stays true until setIsFirstSubmit(false); while it is true, a submitted comment is only
	 * inserted and never replaces the head.
	 */
	private boolean isFirstSubmit = true;

	public UserCommentListAdapter(Context context, int verCode) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_comment_content, null);
			holder = new Holder(convertView);
			// The holder is kept as the row's tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Apps3.UserCommentInfo info = mCommentList.get(position);
		holder.userName.setText(info.getUserName());
		holder.date.setText(info.getCommentTime());
		holder.star.setRating(info.getUserScore());
		holder.content.setText(info.getComments());
		holder.model.setText(info.getBrandName());
		holder.version.setText(info.getLocalVerName());
		return convertView;
	}

	private static class Holder {
		TextView userName;
		TextView date;
		RatingBar star;
		TextView content;
		TextView model;
		TextView version;

		Holder(View frame) {
			userName = (TextView) frame.findViewById(R.id.user_name);
			date = (TextView) frame.findViewById(R.id.comment_date);
			star = (RatingBar) frame.findViewById(R.id.starLevel);
			content = (TextView) frame.findViewById(R.id.comment_content);
			model = (TextView) frame.findViewById(R.id.product_model);
			version = (TextView) frame.findViewById(R.id.vesion_name);
		}
	}

	/**
	 * With isClear true the list is replaced, otherwise the comments are added after the current
	 * ones.
	 */
	public void appendData(List<Apps3.UserCommentInfo> list, boolean isClear) {
		// No change is announced here; the list view shows it only after notifyDataSetChanged is
		// called.
		if (isClear) {
			mCommentList.clear();
		}
		mCommentList.addAll(list);
	}

	/**
	 * Puts the user's new comment first. After the first submit the first entry is the user's
	 * earlier comment, which the new one replaces.
	 */
	public void appendFirstData(Apps3.UserCommentInfo info) {
		// Once isFirstSubmit is false, the head is taken to be the user's earlier comment and is
		// dropped. On an empty list there is nothing to drop, and info is simply added.
		if (!isFirstSubmit && !mCommentList.isEmpty()) {
			mCommentList.remove(0);
		}
		mCommentList.add(0, info);
	}

	public void setIsFirstSubmit(boolean isFirstSubmit) {
		this.isFirstSubmit = isFirstSubmit;
	}

	public void removeData(int position) {
		// position must lie in 0 to getCount() - 1, or ArrayList throws IndexOutOfBoundsException.
		mCommentList.remove(position);
	}
}
