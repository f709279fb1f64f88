/*
 * Lets an adapter register views under a key and fetch every view for that key, so one update
 * reaches several rows.
 */
package com.dorrerel.gamecenter.adapter;

import android.view.View;

import java.util.List;

public interface IUpdateMultiView<K> {
	public void setViewForMultiUpdate(K key, View view);
	public void removeViewForMultiUpdate(View view);
	public void removeViewsForMultiUpdate(K key);
	public List<View> getViewsByKey(K key);
}
