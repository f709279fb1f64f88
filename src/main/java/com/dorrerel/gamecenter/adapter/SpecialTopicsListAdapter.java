/*
 * Lays out topics as a grid inside a list: each list row is a horizontal line holding mColumnCount
 * topic cells, and getCount rounds the topic count up to whole lines. getView builds or reuses a
 * line container and fills its slots with cells from getPeaceView, reusing per-slot cell views
 * cached in a tag. A short last line is padded with blank views taken from a shared pool. Each
 * cell shows its topic's image and name, and a tap opens GeneralGameListActivity for that topic.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.GeneralGameListActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.SubjectImageView;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import pada.juinet.report.ReportedManager;

public class SpecialTopicsListAdapter extends BaseAdapter {

    private Context mContext = null;

    /**
     * Topics per line; must be at least 1, since getCount divides by it and getView steps through
     * the topics by it.
     */
    private int mColumnCount = 1;

    private LayoutInflater mInflater = null;

    private ArrayList<Apps3.Topic> infoList = new ArrayList<Apps3.Topic>();

    /**
     * Replaces the list instead of appending, and keeps the caller's list object itself.
     */
    public void addData(ArrayList<Apps3.Topic> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    /**
     * Regroups the same topics into lines of the new width on the next redraw.
     */
    public void setColumnCount(int nColumnCount) {
        mColumnCount = nColumnCount;
        notifyDataSetChanged();
    }

    public SpecialTopicsListAdapter(Context context, int column) {
        mContext = context;
        mColumnCount = column;
        mBlankView = new ArrayList<View>();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // llp is static, so these settings apply to every instance and each construction resets
        // its margins; weight 1 makes the cells share the line's width.
        llp.weight = 1;
        margin = mContext.getResources().getDimensionPixelSize(
                R.dimen.topic_margin);
        llp.setMargins(margin, 0, margin, 0);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last line still counts. Example: 7 topics in 3 columns give
        // ceil(2.33) = 3 lines.
        int nCount = (int) Math.ceil((getAllCount() * 1.0 / mColumnCount));
        return nCount;
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Horizontal spacing from topic_margin, used both as the line container's padding and as each
     * cell's side margins.
     */
    int margin = 0;
    
    private final static LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Pool of blank filler views shared by all lines; a view is taken only while it has no parent.
     */
    private final ArrayList<View> mBlankView;
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout lineContainer = (LinearLayout) convertView;
        LinearLayout lineContent;
        if (lineContainer == null) {
            lineContainer = new LinearLayout(mContext);
            lineContainer.setOrientation(LinearLayout.VERTICAL);
            lineContainer.setGravity(Gravity.TOP);
            lineContainer.setPadding(margin, 0, margin, 0);
            lineContent = new LinearLayout(mContext);
            lineContent.setOrientation(LinearLayout.HORIZONTAL);
            lineContent.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linelp.weight = 1;
            lineContainer.addView(lineContent, linelp);
            lineContainer.setTag(R.id.tag_linecontent, lineContent);
        } else {
            lineContent = (LinearLayout) lineContainer
                    .getTag(R.id.tag_linecontent);
            // Detaching all children lets cached cell views be added again, and it frees this
            // line's blank views for reuse from the pool.
            lineContent.removeAllViews();
        }
        // Cell views for this line are cached per slot in the content's tag, so a reused line
        // rebinds the same cell view in each column.
        ArrayList<View> viewHolder = (ArrayList<View>) lineContent
                .getTag(R.id.tag_viewHolder);
        if (viewHolder == null) {
            viewHolder = new ArrayList<View>();
            lineContent.setTag(R.id.tag_viewHolder, viewHolder);
        }
        int index = position * mColumnCount;
        int end = index + mColumnCount;
        int did = 0;
        int nFillItem = 0;
        while (index < end && index < getAllCount()) {
            // Slot within the line, equal to index minus position times mColumnCount.
            int posInLine = mColumnCount - (end - index);
            View itemView = null;
            if (viewHolder.size() > posInLine) {
                itemView = viewHolder.get(posInLine);
                itemView = getPeaceView(index, itemView,
                        (ViewGroup) lineContent);
            } else {
                itemView = getPeaceView(index, itemView,
                        (ViewGroup) lineContent);
                viewHolder.add(itemView);
            }
            if (itemView != null) {
                // Cells are marked as not blank and carry their overall topic index; the container
                // then records how many cells it filled.
                itemView.setTag(R.id.tag_blankView, false);
                itemView.setTag(R.id.tag_positionView, index);
                lineContent.addView(itemView, llp);
                nFillItem++;
            }
            did++;
            ++index;
        }
        lineContainer.setTag(R.id.tag_fillItems, nFillItem);
        if (index < end) {
            for (int i = end - index - 1; i >= 0; i--) {
                View bk = null;
                // reuse a blank view that is not attached to any line yet
                for (int j = mBlankView.size() - 1; j >= 0; j--) {
                    if (mBlankView.get(j).getParent() == null) {
                        bk = mBlankView.get(j);
                        break;
                    }
                }
                if (bk == null) {
                    bk = genBlankView();
                    mBlankView.add(bk);
                }
                lineContent.addView(bk, llp);
            }
        }
        return lineContainer;
    }

    private View genBlankView() {
        // An empty LinearLayout tagged as blank so it can be told apart from topic cells.
        View blankView = new LinearLayout(mContext);
        blankView.setTag(R.id.tag_blankView, true);
        return blankView;
    }

    /**
     * Inflates topic_content_item with a new ItemHolder when no view is given, otherwise reuses
     * the view's holder, then binds the topic at positionInTotal.
     */
    public View getPeaceView(int positionInTotal, View convertView,
            ViewGroup parentView) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.topic_content_item, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        bindItemView(holder, positionInTotal);
        return convertView;
    }

    private int getAllCount() {
        return infoList.size();
    }

    private final ImageLoader imageLoader;

    private void bindItemView(final ItemHolder holder, final int position) {
        final Apps3.Topic info = infoList.get(position);
        // The click listener is replaced on every bind, so a reused cell opens the topic it
        // currently shows.
        imageLoader.displayImage(info.getTopicPicUrl(), holder.icon, DisplayOptions.optionSubject);
        holder.name.setText(info.getTopicName());
        holder.frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event and report fire on every tap, before the double-click check;
                // only the topic event and the opening of the list are skipped on a fast repeat.
                MobclickAgent.onEvent(mContext, "gamecenter_pv");
                ReportedManager.getInstance(mContext).reportDownload(
						60004, "", "", "", "", "");
                if (!UITools.isFastDoubleClick()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Logs the topic's overall index, not the line position.
                    map.put("topic_item_onclick", position + "");
                    MobclickAgent.onEvent(mContext, "topic", map);
                    // The activity receives the topic's name, ID and description plus the
                    // special-topics game type as extras.
                    Intent intent = new Intent(mContext,
                            GeneralGameListActivity.class);
                    intent.putExtra("appCategoryName", info.getTopicName());
                    intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.SPECIAL_TOPICS_GAMES_TYPE);
                    intent.putExtra("topicId", info.getTopicId());
                    intent.putExtra("topicDesc", info.getTopicDesc());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private class ItemHolder {
        public View frame;

        public SubjectImageView icon;

        public TextView name;

        /**
         * Finds the image and name views in topic_content_item; the root view is the click target.
         */
        public ItemHolder(View view) {
            frame = view;
            icon = (SubjectImageView) view.findViewById(R.id.topic_item);
            name = (TextView) view.findViewById(R.id.topic_name);
        }
    }

}
