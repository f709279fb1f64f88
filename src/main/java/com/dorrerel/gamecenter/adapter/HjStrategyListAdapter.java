/*
 * Lists strategy articles for one app, each row showing its title, date and view count. Tapping a
 * row records a page view and opens the detail screen with TYPE 1, the article's id and title, and
 * the app detail and package name given to the constructor, which every row shares.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalia.data.content.raw.strategy.HjStrategyListItem;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.HjStrategyEvaluatingDetailActivity;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pada.juinet.report.ReportedManager;

public class HjStrategyListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<HjStrategyListItem> mList;
	private LayoutInflater mInflater;
	/**
	 * Passed unchanged to the detail screen for every row.
	 */
	private String mPkgName;
	private Apps3.AppDetail mAppDetail;

	private static class ViewHolder
	{
		private View contain;
		private TextView title;
		private TextView ctime;
		private TextView vcount;
	}

	public HjStrategyListAdapter(Context context, List<HjStrategyListItem> list,
			Apps3.AppDetail detail, String pkgName)
	{
		mContext = context;
		mList = list;
		mPkgName = pkgName;
		mAppDetail = detail;

	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A holder is only built when a view is first inflated; recycled views keep theirs in the
		// tag, which buildView reads.
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.item_strategy_evaluating_layout, null);
			holder.contain = convertView;
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.ctime = (TextView) convertView.findViewById(R.id.item_ctime);
			holder.vcount = (TextView) convertView.findViewById(R.id.item_vcount);
			convertView.setTag(holder);
		}
		buildView(position, convertView);
		return convertView;

	}

	private void buildView(int position, View contaienr)
	{
		ViewHolder holder = (ViewHolder) contaienr.getTag();
		final HjStrategyListItem item = mList.get(position);
		holder.title.setText(item.title);
		holder.ctime.setText(DateUtil.getSimpleDateString(item.ctime, null));
		String author = item.author;

		// For example, a count of 150 shows as 350, while 300 or more shows unchanged.
		int v_cnt = item.vcount;
		// low view counts are shown raised by 200
		if(v_cnt < 300){
			v_cnt+=200;
		}
		holder.vcount = (TextView) contaienr.findViewById(R.id.item_vcount);
		holder.vcount.setText("浏览次数：" + v_cnt);
		holder.contain.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(mContext, "gamecenter_pv");
				ReportedManager.getInstance(mContext).reportDownload(
						60004, "", "", "", "", "");	
				Intent intent = new Intent(v.getContext(),
						HjStrategyEvaluatingDetailActivity.class);
				// The type is fixed at 1 here, unlike the hot-news adapter, which passes its own
				// type.
				intent.putExtra("TYPE", 1);
				intent.putExtra("ID", item.id);
				intent.putExtra("TITLE", item.title);
				intent.putExtra("APP_DETAIL", mAppDetail);
				intent.putExtra("PACKAGE_NAME", mPkgName);
				v.getContext().startActivity(intent);
			}
		});

	}
}
