/*
 * A vertical scrolling side menu built from a string-array resource named by a styled attribute.
 * The constructor reads the labels and builds one clickable FrameLayout row per label inside a
 * single LinearLayout, each wrapping a TextView whose left icon is chosen by matching the label
 * text. Row ids equal their position, so onClick and setSelectedView use an id directly as an
 * index into both the container's children and the label list, with selectedIndex holding the
 * current row. The settings row's TextView gets a fixed id so setSettingUpdateIcon can later find
 * it and show or hide an update badge on its right.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.utils.UITools;
import com.dorrerel.gamecenter.utils.UpdateManager;

import java.util.Arrays;
import java.util.List;

public class RowMenuView extends ScrollView implements View.OnClickListener {

	private List<String> mMenuLables;
	private onMenuSelectedListioner mListioner;
	private LinearLayout container;
	private int selectedIndex = 0;
	private Context mContext;
	private int[] mIconResIds;
	/**
	 * Fixed id for the settings TextView, kept apart from the row ids, which count up from 0.
	 */
	private final int mSettingViewId = 0x3245;

	public RowMenuView(Context context) {
		this(context, null);
	}

	public RowMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RowMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int resId = 0;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.GameRowMenuStyle,
					R.attr.gameRowMenuStyle, defStyle);
			// Reads the array resource from the first attribute in the styleable; with no attrs at
			// all the label list stays null and no rows are built.
			resId = a.getResourceId(0, 0);
			a.recycle();
			String[] languages;
			languages = context.getResources().getStringArray(resId);
			// Arrays.asList returns a fixed-size list backed by the array, so labels cannot be
			// added or removed later.
			mMenuLables = Arrays.asList(languages);
		}
		mContext = context;
		container = new LinearLayout(context);
		// A ScrollView accepts a single direct child, so every row goes into this container
		// instead.
		this.addView(container, new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		initalItemView();
	}

	/**
	 * Labels are compared with the current locale's strings, so the mapping follows the active
	 * language; any unmatched label gets the settings icon.
	 */
	private int getIconResId(String menuName) {
		int iconId = R.drawable.settings;
		if (menuName.equals(getContext().getResources().getString(R.string.activity))) {
			iconId = R.drawable.activity;
		} else if (menuName.equals(getContext().getResources().getString(R.string.setting))) {
			iconId = R.drawable.settings;
		} else if (menuName.equals(getContext().getResources().getString(R.string.my_present))) {
			iconId = R.drawable.present;
		} else if (menuName.equals(getContext().getResources().getString(R.string.about_your_favour))) {
			iconId = R.drawable.liked;
		} else if (menuName.equals(getContext().getResources().getString(R.string.manager))) {
			iconId = R.drawable.manager;
		}
		return iconId;
	}

	private void initalItemView() {
		if (mMenuLables == null || mMenuLables.size() == 0)
			return;
		float contentPadding = getResources().getDimension(
				R.dimen.padding_left_left_menu);
		float iconPadding = getResources().getDimension(
				R.dimen.padding_compound_icon_left_menu);
		// Each row's id is its index; onClick reads it back as the position.
		int id = 0;
		for (int i = 0; i < mMenuLables.size(); i++) {
			String lable = mMenuLables.get(i);
			int resId = getIconResId(lable);
			TextView itemView = new TextView(mContext);
			itemView.setTextAppearance(mContext, R.style.TextAppearance_LeftMenu);
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			itemView.setPadding((int) contentPadding, 0, 0, 0);
			itemView.setText(lable);
			itemView.setBackgroundDrawable(null);
            itemView.setCompoundDrawablePadding((int) iconPadding);
			// Only the settings row gets the fixed id, set on the inner TextView rather than the
			// row, plus a right-hand update drawable when UpdateManager reports an update.
			if(lable.equals(getContext().getResources().getString(R.string.setting))){
				itemView.setId(mSettingViewId);
				Drawable update_icon = UpdateManager.getInstance().showUpdateIcon() ? UITools.getCompoundDrawables(
						getContext(),R.drawable.update_new) : null;
				itemView.setCompoundDrawables(UITools.getCompoundDrawables(
						getContext(), resId), null,update_icon,null);
			}else
				itemView.setCompoundDrawables(UITools.getCompoundDrawables(
						getContext(),resId), null,null,null);
			FrameLayout child = new FrameLayout(mContext);
			child.setBackgroundResource(R.drawable.background_left_menu);
			child.setId(id);
			child.setOnClickListener(this);
			// The text is wrap-content wide inside the row, while the row itself fills the menu
			// width; both use the same item height.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, getResources()
							.getDimensionPixelSize(
									R.dimen.height_left_menu_item));
			child.addView(itemView, lp);
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(
							R.dimen.height_left_menu_item));
			container.addView(child, lp);
			id++;
		}
		// The initial row is marked selected without calling the listener.
		setSelected(container.getChildAt(selectedIndex));
	}

    /**
     * Unlike onClick, this notifies the listener even when the index is already selected; an index
     * outside the rows makes getChildAt return null and the call throw.
     */
    public void setSelectedView(int index){
        if(selectedIndex != index)
            container.getChildAt(selectedIndex).setSelected(false);
        selectedIndex = index;
        container.getChildAt(selectedIndex).setSelected(true);
		if (mListioner != null)
			mListioner.onMenuSelected(selectedIndex,mMenuLables.get(selectedIndex));
    }
	@Override
	public void onClick(View v) {
		// Clicking the row that is already selected does nothing and sends no callback.
		if (v.getId() != selectedIndex) {
			container.getChildAt(selectedIndex).setSelected(false);
			v.setSelected(true);
			selectedIndex = v.getId();
			if (mListioner != null)
				mListioner.onMenuSelected(selectedIndex,mMenuLables.get(selectedIndex));
		}
	}

	public onMenuSelectedListioner getOnMenuSelectedListioner() {
		return mListioner;
	}

	public void setOnMenuSelectedListioner(onMenuSelectedListioner mListioner) {
		this.mListioner = mListioner;
	}

	private void setSelected(View view) {
		view.setSelected(true);
	}

	/**
	 * Requires a label equal to the setting string, otherwise findViewById returns null; the
	 * existing left icon is kept and only the right drawable is set or cleared.
	 */
	public void setSettingUpdateIcon(boolean active) {
		TextView textView = (TextView) findViewById(mSettingViewId);
        final float iconPadding = getResources().getDimension(
				R.dimen.padding_compound_icon_left_menu);
        textView.setCompoundDrawablePadding((int) iconPadding);
		if(active) {
			textView.setId(mSettingViewId);
			textView.setCompoundDrawables(textView.getCompoundDrawables()[0], null,UITools
                    .getCompoundDrawables(getContext(),R.drawable.update_new),null);
		} else
			textView.setCompoundDrawables(textView.getCompoundDrawables()[0], null,null,null);
	}

	/**
	 * Receives the selected position and its label text.
	 */
	public interface onMenuSelectedListioner {
		public void onMenuSelected(int position,String text);
	}

}
