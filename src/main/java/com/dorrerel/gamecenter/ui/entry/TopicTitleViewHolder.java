/*
 * Caches the label image, topic name text and "more" button of one topic title row, so callers
 * look each view up once in the constructor and reuse the fields.
 */
package com.dorrerel.gamecenter.ui.entry;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

public class TopicTitleViewHolder {

	public View frame;
	public ImageView label;
	public TextView title;
	public Button more_button;
	public TopicTitleViewHolder(View frame) {
		this.frame = frame;
		label = (ImageView) frame.findViewById(R.id.label);
		title = (TextView) frame.findViewById(R.id.topic_name);
		more_button = (Button) frame.findViewById(R.id.button_more);
		
	}
	
	
}
