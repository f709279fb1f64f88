/*
 * Builds the rows of a settings list from the shared App.getSettingContent().ITEMS, choosing a
 * layout by each item's type: plain text, section title, update entry or toggle switch. Every
 * getView inflates a fresh row instead of reusing convertView, so each redraw re-reads the item
 * data and the update state. A tap on the update row is forwarded as a message to the Handler
 * given through setHandler. Toggle rows write the switch state straight back into their
 * SettingToggle item.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.data.SettingContent;
import com.dorrerel.gamecenter.fragment.PadaCoinFragment;
import com.dorrerel.gamecenter.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import pada.juinet.report.ReportedManager;
import pada.widget.PadaSwitch;

public class SettingListAdapter extends BaseAdapter {

    private static final String TAG = "SettingListAdapter";

    private final Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Target for click messages; until one is set, a tap on the update row sends nothing.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private Handler mHandler;

    /**
     * Attached to whole toggle rows: a tap anywhere on the row flips the PadaSwitch stored under
     * the row's tag_itemView tag, after first sending an analytics event and a report.
     */
    private final View.OnClickListener onCheckTextViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "gamecenter_pv");
            ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
            Log.d(TAG, v.toString());
            PadaSwitch switchBtn = (PadaSwitch) v.getTag(R.id.tag_itemView);
            boolean bCheck = switchBtn.isChecked();
            switchBtn.setChecked(!bCheck);
        }
    };

    /**
     * Posts MSG_CHECK_UPDATE_LOAD to the handler, which decides what the update check does.
     */
    private final View.OnClickListener onUpdateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(PadaCoinFragment.MSG_CHECK_UPDATE_LOAD);
            }
        }
    };

    private final View.OnClickListener onAboutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(PadaCoinFragment.MSG_SHOW_ABOUT_DIALOG);
            }
        }
    };

    /**
     * Takes the application context from App rather than a caller's Context, and the inflater, and
     * so every inflated row, is built on it.
     */
    public SettingListAdapter() {
        mContext = App.getAppContext();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is read from the shared ITEMS list on each call, so changes to that list show
        // after notifyDataSetChanged.
        final int nCount = App.getSettingContent().ITEMS.size();
        return nCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the setting item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a new row for the item's type, and a
        // type not handled below leaves this null.
        View convertView1 = null;
        final SettingContent.SettingListItem settingListItem = App.getSettingContent().ITEMS.get(position);
        // A null entry in ITEMS yields no view.
        if (settingListItem == null) {
            return null;
        }

        switch (settingListItem.mType) {
            case text: {
                SettingContent.SettingText textData = (SettingContent.SettingText) settingListItem.mData;
                View textView = mInflater.inflate(R.layout.fragment_setting_detail_item_text, null);
                TextView tv = (TextView) textView.findViewById(R.id.text);
                // A non-zero resource ID wins over the literal text; title and update rows follow
                // the same rule.
                if (textData.mResId != 0) {
                    tv.setText(mContext.getString(textData.mResId));
                } else {
                    tv.setText(textData.mText);
                }
                convertView1 = textView;
                break;
            }
            case title: {
                SettingContent.SettingText titleData = (SettingContent.SettingText) settingListItem.mData;
                convertView1 = mInflater.inflate(R.layout.fragment_setting_detail_item_title, null);
                TextView titleText = (TextView) convertView1.findViewById(R.id.text);
                if (titleData.mResId != 0) {
                    titleText.setText(mContext.getString(titleData.mResId));
                } else {
                    titleText.setText(titleData.mText);
                }
                // Every title after the first row gets a top margin from
                // padding_vertical_list_item to set sections apart; the cast requires the title's
                // parent in that layout to be a LinearLayout.
                if (position > 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleText.getLayoutParams();
                    lp.topMargin = convertView1.getContext().getResources().getDimensionPixelSize(R.dimen.padding_vertical_list_item);
                    titleText.setLayoutParams(lp);
                }
                break;
            }
            case update: {
                SettingContent.SettingText updateData = (SettingContent.SettingText) settingListItem.mData;
                convertView1 = mInflater.inflate(R.layout.fragment_setting_detail_item_update, null);
                final TextView settingText = (TextView) convertView1.findViewById(R.id.setting_text);
                final ImageView updateIcon = (ImageView) convertView1.findViewById(R.id.update_icon);
                // The badge shows UpdateManager's state at bind time; since rows are inflated anew
                // on each call, refreshing the list updates it.
                updateIcon.setVisibility((UpdateManager.getInstance().isHasUpdate()) ? View.VISIBLE : View.GONE);
                if (updateData.mResId != 0) {
                    settingText.setText(mContext.getString(updateData.mResId));
                } else {
                    settingText.setText(updateData.mText);
                }
                convertView1.setOnClickListener(onUpdateClickListener);
                break;
            }

            case toggle: {
                SettingContent.SettingToggle toggleData = (SettingContent.SettingToggle) settingListItem.mData;
                convertView1 = mInflater.inflate(R.layout.fragment_setting_detail_item_toggle, null);
                final TextView ckTextView = (TextView) convertView1.findViewById(R.id.checkedTextView);
                final PadaSwitch mSwitch = (PadaSwitch) convertView1.findViewById(R.id.swithBtn);
                // Toggle labels always come from a resource ID, with no literal-text fallback.
                ckTextView.setText(mContext.getString(toggleData.getResourceID()));
                // The initial state is set before the listener is attached, so setting it does not
                // write back into the item.
                mSwitch.setChecked(toggleData.isToggle());
                mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads the item from the switch's tag rather than the enclosing variable;
                        // that tag is set below, before any later change can reach this listener.
                        SettingContent.SettingToggle toggleData = (SettingContent.SettingToggle) buttonView.getTag(R.id.tag_itemData);
                        toggleData.setToggle(isChecked);
                    }
                });
                // The row keeps its switch under tag_itemView so the shared row click listener can
                // find it.
                convertView1.setTag(R.id.tag_itemView, mSwitch);
                mSwitch.setTag(R.id.tag_itemData, toggleData);
                convertView1.setOnClickListener(onCheckTextViewClickListener);
                break;
            }

            default:
                break;
        }

        return convertView1;
    }
}
