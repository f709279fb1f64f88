/*
 * Lists the review articles for one app. Each row shows the title, a year/month/day date and a
 * view count, and a tap opens the detail screen with the article id, the title, the app detail and
 * the package name. Rows are recycled through a ViewHolder tagged on the view, and buildView
 * rebinds it on every call.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalia.data.content.raw.news.HjNewsListItem;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.HjStrategyEvaluatingDetailActivity;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pada.juinet.report.ReportedManager;

public class HjEvaluatingListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<HjNewsListItem> mList;
	private Apps3.AppDetail mAppDetail;
	private String mPkgName;

	public HjEvaluatingListAdapter(Context mContext, List<HjNewsListItem> mList, 
			Apps3.AppDetail appDetail, String pkgName) {
		this.mContext = mContext;
		// The list is kept by reference, so changes to it show after notifyDataSetChanged.
		this.mList = mList;
		this.mAppDetail = appDetail;
		this.mPkgName = pkgName;
		this.mAppDetail = appDetail;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.item_strategy_evaluating_layout, null);
			holder.contain = convertView;
			holder.title = (TextView)convertView.findViewById(R.id.item_title);
			holder.ctime = (TextView)convertView.findViewById(R.id.item_ctime);
			holder.vcount = (TextView)convertView.findViewById(R.id.item_vcount);
			
			convertView.setTag(holder);
		}
		
		buildView(position, convertView);
		
		return convertView;

	}

	/**
	 * Formats a millisecond timestamp as year/month/day, using the default time zone.
	 */
	private String getSimpleDateString (long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(
	            "yyyy/MM/dd");
		Date date = new Date(time);
		return sdf.format(date);
	}
	
	private void buildView (final int position, View convertView) {
		final ViewHolder holder = (ViewHolder)convertView.getTag();
		
		final HjNewsListItem item = mList.get(position);
		holder.title.setText(item.title);
		holder.ctime.setText(getSimpleDateString(item.ctime));
		final String author = item.author;
		int v_cnt = item.vcount;
		// Counts below 300 are raised by 200: 50 shows as 250, while 300 stays 300.
		if (v_cnt < 300) {
			v_cnt += 200;
		}
		holder.vcount = (TextView)convertView.findViewById(R.id.item_vcount);
		holder.vcount.setText("浏览次数：" + v_cnt);
		
		holder.contain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "gamecenter_pv");
				ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
				Intent intent = new Intent(v.getContext(), HjStrategyEvaluatingDetailActivity.class);
				
				// The detail screen receives TYPE 2, along with the article id and title and the
				// app detail and package name given to this adapter.
				intent.putExtra("TYPE", 2);
				intent.putExtra("ID", item.id);
				intent.putExtra("TITLE", item.title);

				intent.putExtra("APP_DETAIL", mAppDetail);
				intent.putExtra("PACKAGE_NAME", mPkgName);
				
				v.getContext().startActivity(intent);
			}});
	}
	
	/**
	 * Holds a row's views so that recycled rows skip repeated lookups.
	 */
	private static class ViewHolder {
		private View contain;
		private TextView title;
		private TextView ctime;
		private TextView vcount;
	}
}
