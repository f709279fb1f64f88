/*
 * Lays out a flat list of app categories as a grid inside an expandable list. There is one group,
 * titled with the classify label, and each child is a horizontal row of mColumnCount cells.
 * appendData fills the category list and setColumnCount changes the grid width; both refresh the
 * list. Tapping a filled cell opens the game list screen for that category, passing its type id
 * and name.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.GeneralGameListActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面Adapter: one group, whose children are rows of mColumnCount category cells.
 */
public class ClassifyAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mColumnCount;

	private ArrayList<Apps3.AppType> mTypeList = new ArrayList<Apps3.AppType>();

	public ClassifyAdapter(Context context, int columnCount) {
		mContext = context;
		mColumnCount = columnCount;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The cells read their categories from mTypeList in getChildView, so the child object is
		// just its row number.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// A recycled row is reused only if it holds as many cells as the current column count. A
		// row built before setColumnCount changed the count is rebuilt.
		if (row == null || row.getChildCount() != mColumnCount) {
			row = new LinearLayout(mContext);
			for (int i = 0; i < mColumnCount; i++) {
				View cell = mInflater.inflate(R.layout.classify_list_item, row, false);
				// Zero width with weight 1 makes every cell take an equal share of the row.
				row.addView(cell, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		for (int i = 0; i < mColumnCount; i++) {
			// Cell i of row childPosition shows category childPosition * mColumnCount + i; with 3
			// columns, row 2 shows categories 6, 7 and 8.
			int position = childPosition * mColumnCount + i;
			View cell = row.getChildAt(i);
			if (position < mTypeList.size()) {
				cell.setVisibility(View.VISIBLE);
				bindData(cell, mTypeList.get(position));
			} else {
				// INVISIBLE keeps the blank cell's space so the last row stays aligned with the
				// columns above; 7 categories in 3 columns leave two blank cells in row 2.
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}

	private void bindData(View cell, final Apps3.AppType type) {
		ImageLoader.getInstance().displayImage(type.getIconUrl(),
				(ImageView) cell.findViewById(R.id.group_icon), DisplayOptions.optionsIcon);
		((TextView) cell.findViewById(R.id.group_name)).setText(type.getTypeName());
		// Cells are recycled, so the listener is set on every bind, replacing the one for the
		// cell's previous category.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GeneralGameListActivity.class);
				intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.CLASSIFY_GAMES_TYPE);
				intent.putExtra("typeId", type.getTypeId());
				intent.putExtra("appCategoryName", type.getTypeName());
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up. 7 categories in 3 columns give (7 + 2) / 3 = 3 rows, and an empty list gives
		// 0 rows.
		return (mTypeList.size() + mColumnCount - 1) / mColumnCount;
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
		if (convertView == null) {
			// The title never changes, so it is set only when the view is first inflated.
			convertView = mInflater.inflate(R.layout.group_view_item, null);
			((TextView) convertView.findViewById(R.id.title)).setText(R.string.home_classily_label);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * With isClear true the list is replaced, otherwise the new types are added after the current
	 * ones.
	 */
	public void appendData(List<Apps3.AppType> list, boolean isClear) {
		// Either way the new list goes at the end, and the grid is redrawn from it.
		if (isClear) {
			mTypeList.clear();
		}
		mTypeList.addAll(list);
		notifyDataSetChanged();
	}

	public void setColumnCount(int columnCount) {
		mColumnCount = columnCount;
		notifyDataSetChanged();
	}
}
