/*
 * Shows recharge activities in an expandable list that has exactly one group: a header with a
 * fixed title, whose children are the rows of an internal list of activity infos. Callers supply
 * rows through appendData, which can clear the list first and then asks the list to redraw.
 * getChildView reuses row views through a Holder kept in the view tag and fills each row through
 * bindData. Tapping a row sends analytics events and a report, then opens a detail screen that
 * receives the row's info.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.ActivitiesDetailActivity;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import pada.juinet.report.ReportedManager;

/**
 * 充值活动Adapter
 * @ClassName: ActivitiesAdapter 
 *
 */
public class ActivitiesAdapter extends BaseExpandableListAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * The only store of rows; since there is one group, each child position indexes straight into
	 * this list and the group position is ignored.
	 */
	private ArrayList<Apps3.ActivityInfo> mActivitiesList = new ArrayList<Apps3.ActivityInfo>();
	
	private ImageLoader imageLoader;
	
	public ActivitiesAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		Holder holder = null;
		// Recycled rows keep their Holder in the tag, so the view lookups run once per inflated
		// row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_activity, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		bindData(childPosition, holder);
		return convertView;
	}
	
	private static class Holder {
		public View frame;
		public ImageView icon;
		public TextView name;
		public TextView time;

		public Holder(View frame) {
			this.frame = frame;
			icon = (ImageView) frame.findViewById(R.id.icon);
			name = (TextView) frame.findViewById(R.id.name);
			time = (TextView) frame.findViewById(R.id.time);
		}
	}

	private void bindData(final int childPosition, Holder holder) {
		// childPosition stays below the list size because getChildrenCount reports that size.
		final Apps3.ActivityInfo info = mActivitiesList.get(childPosition);
		imageLoader.displayImage(info.getActivityIconUrl(), holder.icon, DisplayOptions.optionsIcon);
		holder.name.setText(info.getActivityTitle());
		
		final int day = DateUtil.dateToDay(System.currentTimeMillis(), info.getEndTime());
		
		// The label picks one of three cases: ended once now reaches the parsed end time;
		// otherwise whole days left while day is above zero; otherwise hours left, so an activity
		// with day equal to 0 that has not ended shows hours.
		if (System.currentTimeMillis() >= DateUtil.stringToLong(info.getEndTime())) {
			holder.time.setText(R.string.activity_end);
		} else if (day > 0) {
			holder.time.setText(mContext.getString(R.string.activity_plus_day, day));
		} else {
			holder.time.setText(mContext.getString(R.string.activity_plus_hour, 
					DateUtil.dateToHour(System.currentTimeMillis(), info.getEndTime())));
		}
		
		// A fresh listener is set on every bind, replacing the one on a recycled frame, so a tap
		// always uses this row's info and position.
		holder.frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "gamecenter_pv");
				ReportedManager.getInstance(mContext).reportDownload(60004, 
						"", "", "", "", "");
				
				HashMap<String, String> map = new HashMap<String, String>();
				// The position goes into the event map as a string, built by concatenation.
				map.put("activity_item_onclick", "" + childPosition);
				MobclickAgent.onEvent(mContext, "pacoin", map);
				
				Intent i = new Intent(mContext, ActivitiesDetailActivity.class);
				// The info travels to the detail screen as an intent extra under this key, so it
				// must be a type putExtra accepts.
				i.putExtra("activities_info", info);
				mContext.startActivity(i);
			}
		});
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mActivitiesList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		TextView mTitle = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_view_item, null);
			mTitle = (TextView) convertView.findViewById(R.id.title);
			// Here the tag holds the title view itself, not a Holder.
			convertView.setTag(mTitle);
		} else {
			mTitle = (TextView) convertView.getTag();
		}
		
		mTitle.setText(R.string.recharge_activity);
		// Horizontal padding is applied again on each bind, with no vertical padding.
		final int padding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_horizontal_activity);
		convertView.setPadding(padding, 0, padding, 0);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The list does not select rows; taps are handled by the listener set in bindData.
		return false;
	}
	
	/**
	 * With isClear true the new rows replace the old ones; otherwise they are appended, and
	 * duplicates are kept; a null list makes addAll throw NullPointerException.
	 */
	public void appendData(ArrayList<Apps3.ActivityInfo> list, boolean isClear) {
		if (isClear) {
			mActivitiesList.clear();
		}
		
		mActivitiesList.addAll(list);
		notifyDataSetChanged();
	}

	
}
