/*
 * Looks up the views of one app cell by id in its constructor and keeps them in public fields, so
 * code that binds data to the cell reads these references instead of searching the view tree
 * again.
 */
package com.dorrerel.gamecenter.ui.entry;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.ui.widget.ProgressButton;

/**
 * The views of one app cell (layout list_view_item); frame is the cell itself.
 */
public class ItemViewHolder {

	public View frame;
	public ImageView mAppIcon;
	public TextView mAppName;
	public TextView mAppInfo;
	public RatingBar mAppRate;
	public ProgressButton mAppDown;
	public View label1;
	public View label2;
	public View label3;
	public View label4;
	public View label5;
	public View label6;
	public View label7;
	public View line;

	/**
	 * Each lookup searches only convertView's subtree. findViewById gives null for an id the
	 * layout lacks, and a cast throws ClassCastException if the view found has another type, so
	 * this holder and the cell's layout must change together.
	 */
	public ItemViewHolder(View convertView) {
		frame = convertView;
		mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
		mAppName = (TextView) convertView.findViewById(R.id.app_name);
		mAppInfo = (TextView) convertView.findViewById(R.id.app_info);
		mAppRate = (RatingBar) convertView.findViewById(R.id.app_rating);
		mAppDown = (ProgressButton) convertView.findViewById(R.id.download);
		label1 = convertView.findViewById(R.id.label1);
		label2 = convertView.findViewById(R.id.label2);
		label3 = convertView.findViewById(R.id.label3);
		label4 = convertView.findViewById(R.id.label4);
		label5 = convertView.findViewById(R.id.label5);
		label6 = convertView.findViewById(R.id.label6);
		label7 = convertView.findViewById(R.id.label7);
		line = convertView.findViewById(R.id.line);
	}
}
