/*
 * Feeds an expandable list with two sections: a grid of recommended games for group 0 and a grid
 * of hot search keywords for any other group. Each child is one row that packs several items side
 * by side. Callers fill the backing lists through the add and clear methods, which trim each list
 * to a fixed cap. getChildrenCount turns item counts into row counts, and getChildView builds each
 * row from pooled item, blank and divider views. Game items register their frame in mViewMap under
 * the app id, so download callbacks can reach the visible view through updateProgress and
 * updateDownloadState.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.activity.SearchActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3.AppInfo;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.ui.widget.ProgressButton;
import com.dorrerel.gamecenter.utils.Logger;
import com.dorrerel.gamecenter.utils.Tools;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.APNUtil;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaToast;

/**
 * Implements IUpdateSingleView keyed by app id strings, so a single game item can be refreshed
 * without rebinding the whole list.
 */
public class SearchRecommendAdapter extends BaseExpandableListAdapter implements IUpdateSingleView<String>{

    /**
     * Position type passed to StatisticManager for every download started from this adapter,
     * including the report position given to Tools.createDownloadInfo.
     */
    private final int appPosType = 0;
    private static String TAG = SearchRecommendAdapter.class.getSimpleName();
    protected final Context mContext;
    /**
     * Pool of filler views for partly filled rows. An entry is reused once it has no parent, which
     * happens after its old row calls removeAllViews.
     */
    private final ArrayList<View> mBlankView;
    private final LayoutInflater mInflater;
    /**
     * Cap on group names. addGroupNameData keeps only the first two, which matches the two
     * sections getChildView draws.
     */
    private static final int GROUP_ITEM_MAX_SIZE = 2;
    private final ArrayList<String> mGroupNameList = new ArrayList<String>();

    private final ArrayList<String> mHotSearchKeyList = new ArrayList<String>();
    private final ArrayList<AppInfo> mHotGamesAppList = new ArrayList<AppInfo>();

    /**
     * Caps of 8 games and 12 keywords. With the default column counts of 4 and 3, this gives at
     * most 2 game rows and 4 keyword rows.
     */
    private static final int HOT_GAMES_MAX_SIZE = 8;
    private static final int HOT_SEARCH_MAX_SIZE = 12;
    /**
     * Shared by every item and blank view added to a row. The constructor sets weight 1 on it, so
     * all cells in a row take equal shares of the width; because the field is static, every
     * adapter instance writes the same object.
     */
    private static final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private final ApkInstalledManager mApkInstalledManager;
    private final ApkDownloadManager mApkDownloadManager;
    private final ApkUpgradeManager mApkUpgradeManager;

    /**
     * Maps an app id to the frame of the game item that last bound it. Entries are added in
     * bindItemView and removed only through removeViewForSingleUpdate(String).
     */
    protected HashMap<String, View> mViewMap  = new HashMap<String,View>();
    /**
     * Receives keyword clicks as SearchActivity.MSG_SEARCH_ITEM and download start animations as
     * ProtocolListener.MSG_START_ANIM.
     */
    private Handler mHandler;

    /**
     * Items per row for keywords and games. getChildView and getChildrenCount both divide by these
     * values, so they must stay above zero.
     */
    private int mHotSearchColumnCount = 3;
    private int mHotGamesColumnCount = 4;
    /**
     * 临时存储每个列的像素宽度
     */
    private int mColumnWidth = 0;

    /**
     * Resolves the inflater and the download, install and upgrade managers once; every bind and
     * click uses them.
     */
    public SearchRecommendAdapter(Context context) {
        mContext = context;
        mBlankView = new ArrayList<View>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llp.weight = 1;
        mApkInstalledManager = ApkInstalledManager.getInstance(mContext);
        mApkDownloadManager = JuiDownloadService.getDownloadManager(mContext);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(mContext);
    }

    /**
     * 得到搜索热词栏目的显示个数
     * @return 个数
     */
    public int getHotSearchColumnCount() {
        return mHotSearchColumnCount;
    }

    /**
     * 设置搜索热词的行显示个数
     * @param nColumnCount 列个数
     */
    public void setHotSearchColumnCount(int nColumnCount) {
        this.mHotSearchColumnCount = nColumnCount;
    }

    /**
     * 得到热门游戏栏目的显示个数
     * @return 个数
     */
    public int getHotGamesColumnCount() {
        return mHotGamesColumnCount;
    }

    /**
     * 设置热门游戏的显示个数
     * @param mHotGamesColumnCount 列个数
     */
    public void setHotGamesColumnCount(int mHotGamesColumnCount) {
        this.mHotGamesColumnCount = mHotGamesColumnCount;
    }

    /**
     * Keyword clicks do nothing until a handler is set here.
     */
    public void setHandler(Handler handler){
        this.mHandler=handler;

    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        TextView textView;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.group_view_item, null);
            textView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(textView);
        }
        else
            textView = (TextView) convertView.getTag();

        // Only the second group, hot search, gets a bottom margin under its title. The else branch
        // resets the padding because a recycled header may come from that group.
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.search_group_view_margin);
        if(groupPosition == 1)
            convertView.setPadding(0, 0, 0, margin);
        else
            convertView.setPadding(0,0,0,0);
        // Titles are read by position, so the first group name must be the hot games title to
        // match the content drawn for group 0.
        String strHistory = mGroupNameList.get(groupPosition);
        textView.setText(strHistory);

        return convertView;
    }

    /**
     * Appends, then trims to the first GROUP_ITEM_MAX_SIZE entries; for example, adding three
     * names to an empty list keeps the first two. Call clearGroupNameData first to replace the
     * names rather than extend them.
     */
    public void addGroupNameData(List<String> data) {
        mGroupNameList.addAll(data);
        if(mGroupNameList.size()>GROUP_ITEM_MAX_SIZE) {
            mGroupNameList.subList(GROUP_ITEM_MAX_SIZE, mGroupNameList.size()).clear();
        }
    }

    /**
     * 清楚
     */
    public void clearGroupNameData(){
        mGroupNameList.clear();
    }

    /**
     * Same append-and-trim rule: with 5 games already held, adding 6 keeps the first 8 of the 11,
     * so later entries are the ones dropped.
     */
    public void addHotGamesData(List<AppInfo> data) {
        mHotGamesAppList.addAll(data);
        if(mHotGamesAppList.size()>HOT_GAMES_MAX_SIZE) {
            mHotGamesAppList.subList(HOT_GAMES_MAX_SIZE, mHotGamesAppList.size()).clear();
        }
    }

    public void clearHotGamesData(){
        mHotGamesAppList.clear();
    }

    /**
     * Keeps at most 12 keywords and always discards the newest overflow, never the earlier
     * entries.
     */
    public void addHotSearchKey(List<String> data) {
        mHotSearchKeyList.addAll(data);
        if(mHotSearchKeyList.size()>HOT_SEARCH_MAX_SIZE) {
            mHotSearchKeyList.subList(HOT_SEARCH_MAX_SIZE, mHotSearchKeyList.size()).clear();
        }
    }

    public void clearHotSearchKey(){
        mHotSearchKeyList.clear();
    }

    /**
     * Builds one row of a group. Row childPosition covers flat indices from
     * childPosition*columnCount up to, but not including, (childPosition+1)*columnCount. A
     * recycled row container is found again through its tags, and its content line is emptied and
     * refilled from per-position caches of item views. Cells past the end of the list are padded
     * with blank views, so every row holds columnCount equal cells.
     */
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout lineContainer = (LinearLayout)convertView;
        Logger.d(TAG, "groupPosition:" + groupPosition + " childPosition:" + childPosition);
        int columnCount;
        if(groupPosition == 0){
            columnCount = mHotGamesColumnCount;
        }else{
            columnCount = mHotSearchColumnCount;
        }

        LinearLayout lineContent = null;
        View topDivier = null;
        View bottomDivider = null;
        // A new container is built only when the list hands over no view to recycle.
        if(lineContainer == null){
            Logger.d(TAG, "lineContainer = null|parent=" + parent + "|paddingleft="
                    + parent.getPaddingLeft() + "|paddingRight=" + parent.getPaddingRight());
            lineContainer = new LinearLayout(mContext);
            lineContainer.setOrientation(LinearLayout.VERTICAL);
            lineContainer.setGravity(Gravity.TOP);
            lineContainer.setPadding(0, 0, 0, 0);
            lineContent = new LinearLayout(mContext);
            lineContent.setOrientation(LinearLayout.HORIZONTAL);
            lineContent.setGravity(Gravity.CENTER_VERTICAL);
            // After layout, this listener re-applies the partial-row divider width using the
            // row's measured column width. getHorizontalDiveiderLayoutParams falls back to
            // MATCH_PARENT when the width is not positive.
            lineContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Logger.d(TAG, "onLayoutChange View =" + v.toString());
                    // These tags are rewritten on every bind, so they describe the row's latest
                    // content. tag_fillItems is written further down in getChildView, before the
                    // row is laid out.
                    int nFillItem = (Integer)((LinearLayout) v).getTag(R.id.tag_fillItems);
                    int groupPosition = (Integer)((LinearLayout) v).getTag(R.id.tag_group_position);
                    int columnCount = (Integer)((LinearLayout) v).getTag(R.id.tag_column_count);
                    Logger.d(TAG, "onLayoutChange getAllCount() =" + getAllChildrenCount(groupPosition) + "|nWidth=" + mColumnWidth);
                    // Uses the container's measured width. For example, 720 px with no padding and
                    // 3 columns gives 240 px per column, so one filled cell gets a 240 px divider.
                    int columnWidth = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / columnCount;
                    LinearLayout.LayoutParams dividerllp = getHorizontalDiveiderLayoutParams(columnWidth * nFillItem);
                    // The top divider is shortened only when the whole group fits in one partly
                    // filled row.
                    if(getAllChildrenCount(groupPosition)<columnCount) {
                        ((LinearLayout) v).getChildAt(0).setLayoutParams(dividerllp);
                    }
                    ((LinearLayout) v).getChildAt(2).setLayoutParams(dividerllp);
                }
            });
            LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linelp.weight = 1;
            topDivier = getHorizontalDivider();
            bottomDivider = getHorizontalDivider();

            // The order of these addView calls matters: the layout listener reads child 0 as the
            // top divider and child 2 as the bottom divider.
            lineContainer.addView(topDivier);
            lineContainer.addView(lineContent,linelp);
            lineContainer.addView(bottomDivider);
            lineContainer.setTag(R.id.tag_top_line, topDivier);
            lineContainer.setTag(R.id.tag_bottom_line, bottomDivider);
            lineContainer.setTag(R.id.tag_linecontent, lineContent);
            // Group and column count are stored as tags so the layout listener can recompute
            // widths. They are rewritten when a container is reused, because it may now belong to
            // the other group.
            lineContainer.setTag(R.id.tag_group_position, groupPosition);
            lineContainer.setTag(R.id.tag_column_count, columnCount);
        }else{
            lineContent = (LinearLayout)lineContainer.getTag(R.id.tag_linecontent);
            topDivier = (View)lineContainer.getTag(R.id.tag_top_line);
            bottomDivider = (View)lineContainer.getTag(R.id.tag_bottom_line);
            // Detaches every item, blank and divider before refilling, which also returns blank
            // views to the free pool.
            lineContent.removeAllViews();
            lineContainer.setTag(R.id.tag_group_position, groupPosition);
            lineContainer.setTag(R.id.tag_column_count, columnCount);
        }


        //每列宽度需扣除左右padding
        final int nItemWidth = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                - lineContainer.getPaddingLeft() - lineContainer.getPaddingRight())/columnCount;

        // Game rows show no horizontal lines. Each keyword row shows a top line, and only the last
        // keyword row adds a bottom line, so lines between rows are never doubled.
        if(groupPosition == 0) {
            bottomDivider.setVisibility(View.GONE);
            topDivier.setVisibility(View.GONE);
        }else if(childPosition<getChildrenCount(groupPosition) - 1) {
            topDivier.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
        }else{
            topDivier.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
        }

        // Cached item views per cell position for game items, kept apart from keyword items in
        // tag_viewHolder1. A recycled row may switch groups, and the two item layouts differ.
        ArrayList<View> viewHolder = (ArrayList<View>)lineContent.getTag(R.id.tag_viewHolder);
        if(viewHolder == null){
            viewHolder = new ArrayList<View>();
            lineContent.setTag(R.id.tag_viewHolder, viewHolder);
        }

        ArrayList<View> viewHolder1 = (ArrayList<View>)lineContent.getTag(R.id.tag_viewHolder1);
        if(viewHolder1 == null){
            viewHolder1 = new ArrayList<View>();
            lineContent.setTag(R.id.tag_viewHolder1, viewHolder1);
        }

        // Vertical dividers for keyword rows, reused by the index did. A row of n cells uses n+1
        // dividers: one before each cell and one at the end.
        ArrayList<View> dividerView = (ArrayList<View>)lineContent.getTag(R.id.tag_dividerHolder);
        if(dividerView == null){
            dividerView = new ArrayList<View>(4);
            lineContent.setTag(R.id.tag_dividerHolder, dividerView);
        }

        // Example: with 7 keys and 3 columns, row 2 gives index 6 and end 9, and the loop stops
        // after index 6 because only 7 keys exist.
        int index = childPosition*columnCount;
        int end = index+columnCount;
        int did = 0;
        int nFillItem = 0;
        while(index<end && index<getAllChildrenCount(groupPosition)){
            Logger.d(TAG, "groupPosition:" + groupPosition + " index:" + index);
            View itemView = null;
            // Cell position within the row, equal to index minus the row start; for example, index
            // 7 in row 2 with 3 columns is position 1.
            int posInLine = columnCount - (end - index);

            if(groupPosition == 1) {
                if(did>=dividerView.size()) {
                    View divider = getVerticalDivider();
                    dividerView.add(divider);
                }
                View verticalDivider = dividerView.get(did);
                verticalDivider.setVisibility(View.VISIBLE);
                lineContent.addView(verticalDivider);
            }
            // A cached view at this position is rebound in place; otherwise getPeaceView creates
            // one and it is appended to the cache. Cells fill from position 0, so the cache index
            // stays equal to posInLine.
            if(groupPosition == 0) {
                if (viewHolder.size() > posInLine) {
                    itemView = viewHolder.get(posInLine);
                    itemView = getPeaceView(groupPosition, index, itemView, lineContent);
                } else {
                    itemView = getPeaceView(groupPosition, index, itemView, lineContent);
                    viewHolder.add(itemView);
                }
            }else{
                if (viewHolder1.size()>posInLine) {
                    itemView = viewHolder1.get(posInLine);
                    itemView = getPeaceView(groupPosition, index, itemView, lineContent);
                } else {
                    itemView = getPeaceView(groupPosition, index, itemView, lineContent);
                    viewHolder1.add(itemView);
                }
            }

            // Marks the view as real content and records its flat index. nFillItem counts the
            // cells that hold data.
            if(itemView != null) {
                itemView.setTag(R.id.tag_blankView, false);
                itemView.setTag(R.id.tag_positionView, index);
                lineContent.addView(itemView, llp);
                nFillItem++;
            }
            index++;
            did++;
        }

        // Closing divider after the last filled cell of a keyword row.
        if(groupPosition == 1) {
            if(did>=dividerView.size()) {
                View divider = getVerticalDivider();
                dividerView.add(divider);
            }
            View verticalDivider = dividerView.get(did++);
            verticalDivider.setVisibility(View.VISIBLE);
            lineContent.addView(verticalDivider);
        }

        // Both dividers are reset to full width first, since a recycled row may still carry a
        // shortened width from an earlier, partly filled row.
        LinearLayout.LayoutParams tmpLP = (LinearLayout.LayoutParams)topDivier.getLayoutParams();
        tmpLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        topDivier.setLayoutParams(tmpLP);

        tmpLP = (LinearLayout.LayoutParams)bottomDivider.getLayoutParams();
        tmpLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        bottomDivider.setLayoutParams(tmpLP);

        // In a partly filled row, the bottom line spans only the filled cells; for example, 1 of 3
        // cells at 240 px each gives 240 px.
        if(nFillItem < columnCount) {
            LinearLayout.LayoutParams dividerllp = (LinearLayout.LayoutParams) bottomDivider.getLayoutParams();
            dividerllp.width = nFillItem * nItemWidth;
            //当总数小于columnCount时第一分割线也按填充宽度显示
            if(getAllChildrenCount(groupPosition)<columnCount) {
                topDivier.setLayoutParams(dividerllp);
            }
            bottomDivider.setLayoutParams(dividerllp);
        }

        // The layout listener reads this count to redo the width once the row has been measured.
        lineContainer.setTag(R.id.tag_fillItems, nFillItem);


        // Stored only for the layout listener's log output.
        mColumnWidth = nItemWidth;

        // Pads the row with blank cells. blankNum starts at end-index-1 and counts down to 0, so
        // end-index blanks are added; for example, index 7 and end 9 adds two.
        if(index<end){
            int blankNum = end - index - 1;
            while(blankNum>=0){
                View bk = null;
                // Searches the pool from its end for a blank view that is not attached to any row.
                // If every pooled blank is in use, a new one is created and pooled.
                for (int j = mBlankView.size()-1; j >= 0; j--) {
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
                if(groupPosition == 1) {
                    if (did>=dividerView.size()) {
                        View divider = getVerticalDivider();
                        dividerView.add(divider);
                    }
                    View verticalDivider = dividerView.get(did++);
                    // The divider after a blank cell is invisible but still takes its 1 px, so
                    // blank cells get the same width as filled ones.
                    verticalDivider.setVisibility(View.INVISIBLE);
                    lineContent.addView(verticalDivider);
                }
                blankNum--;
            }
        }

        return lineContainer;
    }

    /**
     * Rows per group, rounding up: 8 games at 4 columns give 2 rows, 7 keys at 3 columns give 3
     * rows, and an empty list gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int nCount;
        if(groupPosition == 0){
            nCount = (int)Math.ceil(mHotGamesAppList.size()*1.0/mHotGamesColumnCount);
        }else{
            nCount = (int)Math.ceil(mHotSearchKeyList.size()*1.0/mHotSearchColumnCount);
        }
        return nCount;
    }

    /**
     * Number of items, not rows, in the group. It bounds the row loop and decides when the top
     * divider is shortened.
     */
    public int getAllChildrenCount(int groupPosition) {
        return groupPosition == 0 ? mHotGamesAppList.size(): mHotSearchKeyList.size();
    }

    /**
     * Returns the view for one cell at a flat index. For group 0 this is a game item bound through
     * bindItemView; otherwise it is a keyword text whose click listener is replaced on each bind,
     * so it always carries the current keyword.
     */
    public View getPeaceView(final int groupPosition, final int childPositionInTotal, View convertView, final ViewGroup parentView) {
        if(groupPosition == 0){
            ItemHolder itemHolder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.search_hot_game_item, null);
                itemHolder = new ItemHolder(convertView);
                convertView.setTag(itemHolder);
            }
            else
                itemHolder = (ItemHolder) convertView.getTag();

            bindItemView(itemHolder,childPositionInTotal);
        }else{
            TextView textView;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.search_history_item, null);
                textView = (TextView) convertView.findViewById(R.id.search_item);
                convertView.setTag(textView);
            }
            else
                textView = (TextView) convertView.getTag();
            final String strHistory = mHotSearchKeyList.get(childPositionInTotal);
            textView.setText(strHistory);

            convertView.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {
                    // Without a handler the click does nothing, not even the analytics events.
                    // With one, the keyword is sent as msg.obj for the activity to search.
                    if (mHandler != null) {
                        MobclickAgent.onEvent(mContext,"gamecenter_pv");
                        ReportedManager.getInstance(mContext).reportDownload(60004,"","","","","");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("recommend_key_onclick", strHistory);
                        MobclickAgent.onEvent(mContext, "search", map);
                        Message msg = mHandler.obtainMessage();
                        msg.what = SearchActivity.MSG_SEARCH_ITEM;
                        msg.obj = strHistory;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            );
        }

        return convertView;
    }


    /**
     * Binds one game item: icon, name, tags, the download button's click flow and the button's
     * initial state. The button keeps the holder under R.id.app_icon and the AppInfo as its plain
     * tag, and both the click listener and updateProgress read these back.
     */
    private void bindItemView(final ItemHolder holder, final int position){

        final AppInfo info = mHotGamesAppList.get(position);
        ImageLoader.getInstance().displayImage(info.getIconUrl(), holder.icon,
                DisplayOptions.optionsTopic);
        holder.name.setText(info.getShowName());

        holder.downloadBnt.setTag(R.id.app_icon, holder);
        holder.downloadBnt.setTag(info);

        holder.frame.setTag(holder);
        // Registers the frame under the app id, replacing any earlier frame for that id. A
        // recycled frame can stay registered under its old id too, so the update methods compare
        // ids before touching it.
        setViewForSingleUpdate(String.valueOf(info.getAppId()), holder.frame);

        holder.downloadBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the AppInfo from the button's tag rather than the captured value, so the
                // click acts on the app the button shows now.
                AppInfo info = (AppInfo) v.getTag();
                DownloadTask dinfo = mApkDownloadManager.
                        getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
                boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
                boolean isInstalled = mApkInstalledManager.isApkLocalInstalled(info.getPackName());
                boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(info.getPackName());

                // When the app is installed and up to date, this launches its first activity as
                // given by getFirstClassNameByPackageName. NEW_TASK is set because mContext is
                // only known to be a Context.
                if(isInstalled && !isNeedUpdate){
                    //启动
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(info.getPackName(),
                            mApkInstalledManager.getFirstClassNameByPackageName(info.getPackName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }else{
                    // When the app is installed but outdated and has no task yet, this starts the
                    // upgrade download. If the wifi-only setting is on and the device uses mobile
                    // data, the no-wifi dialog asks first. This branch does not check network
                    // availability.
                    if (isInstalled && isNeedUpdate && dinfo == null) {

                        if (bWifiToDownload && Tools.is3G(mContext)) {
                            showOnWifiDialog(info, position);
                        } else {
                            StatisticManager.getInstance().reportDownloadStart(info.getAppId(), info.getPackId(), appPosType);
                            reportData(info,position);
                            mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, StatisticManager.getInstance().reportPos(appPosType)));
                            ItemHolder holder = (ItemHolder)v.getTag(R.id.app_icon);
                            holder.downloadBnt.setProgress(0);
                            mHandler.sendMessage(mHandler.obtainMessage(ProtocolListener.MSG_START_ANIM, holder.icon));

                        }
                    } else if (isNetworkAvailable()) {
                        // With an existing task, the button acts by state: it stops a running
                        // task, installs a finished one, resumes or restarts a failed one, and
                        // removes one whose file no longer exists.
                        if (dinfo != null) {
                            switch (dinfo.getState()) {
                                case WAITING:
                                case STARTED:
                                case LOADING:
                                case PREPARING:  //准备下载（等待发包）
                                    mApkDownloadManager.stopDownload(dinfo);
                                    break;
                                case SUCCEEDED:
                                    mApkDownloadManager.installDownload(dinfo);
                                    break;
                                case STOPPED:
                                case FAILED_NETWORK:
                                case FAILED_SERVER:
                                case FAILED_NOFREESPACE:
                                    // Resumable failures keep the part already downloaded. Under
                                    // the wifi-only setting on mobile data, the continue dialog
                                    // decides instead.
                                    if (bWifiToDownload && Tools.is3G(mContext)) {
                                        showContinueDialog(dinfo);
                                    } else
                                        mApkDownloadManager.resumeDownload(dinfo);
                                    break;

                                // Broken or deleted files must start over, so restartDownload is
                                // used instead of resumeDownload.
                                case FAILED_BROKEN:
                                case DELETED:
                                    if (bWifiToDownload && Tools.is3G(mContext)) {
                                        showContinueDialog(dinfo);
                                    } else
                                        mApkDownloadManager.restartDownload(dinfo);
                                    break;
                                case FAILED_NOEXIST:
                                    mApkDownloadManager.removeDownload(dinfo);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // With no task for an app that is not an up-to-date install, a fresh
                            // download starts after the same wifi-only check, is reported and
                            // starts the icon animation.
                            if (bWifiToDownload && Tools.is3G(mContext)) {
                                showOnWifiDialog(info, position);
                            } else {
                                StatisticManager.getInstance().reportDownloadStart(info.getAppId(), info.getPackId(), appPosType);
                                reportData(info,position);
                                mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, StatisticManager.getInstance().reportPos(appPosType)));
                                ItemHolder holder = (ItemHolder)v.getTag(R.id.app_icon);
                                holder.downloadBnt.setProgress(0);
                                mHandler.sendMessage(mHandler.obtainMessage(ProtocolListener.MSG_START_ANIM, holder.icon));
                            }
                        }
                    }
                }

            }
        });

        //根据下载任务和安装情况设置按钮状态
        DownloadTask dinfo= mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(info.getAppId()));

        // Restores the button from the task when one exists. updateProgress finds this holder
        // through the frame registered just above.
        if(dinfo != null) {
            updateProgress(dinfo.signCode, dinfo.packageName, (int)dinfo.progress, (int)dinfo.fileLength);
            holder.downloadBnt.setState(dinfo.getState());
        }else{
            // Without a task, the state comes from the install and upgrade checks: UPDATE,
            // INSTALLED or NOTSTART.
            if(mApkInstalledManager.isApkLocalInstalled(info.getPackName())) {
                if(mApkUpgradeManager.isNeedUpdate(info.getPackName())) {
                    holder.downloadBnt.setState(DownloadTask.TaskState.UPDATE);
                }else {
                    holder.downloadBnt.setState(DownloadTask.TaskState.INSTALLED);
                }
            }else {
                holder.downloadBnt.setState(DownloadTask.TaskState.NOTSTART);
            }

        }

        holder.frame.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"gamecenter_pv");
                ReportedManager.getInstance(mContext).reportDownload(60004,"","","","","");
                // Opens the detail screen unless the click follows a previous one too quickly. The
                // analytics events above are sent even for ignored clicks.
                if (!UITools.isFastDoubleClick()) {
                    Intent intentDetail = new Intent(mContext, AppInfoActivity.class);
                    intentDetail.putExtra("group_info", info);
                    intentDetail.putExtra("app_pos_position", 8100000);
                    mContext.startActivity(intentDetail);
                }
            }
        }
        );
    }

    /**
     * A 1 px high, full-width line. getChildView and the layout listener later shorten it for
     * partly filled rows.
     */
    protected View getHorizontalDivider() {
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.color.search_divider_color);

        LinearLayout.LayoutParams llp = getHorizontalDiveiderLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(llp);
        return imageView;
    }

    /**
     * Height is fixed at 1 px. Any non-positive width, such as 0 from an unmeasured row or
     * MATCH_PARENT itself, becomes MATCH_PARENT.
     */
    private LinearLayout.LayoutParams getHorizontalDiveiderLayoutParams(int nWidth){
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(nWidth>0 ? nWidth : LinearLayout.LayoutParams.MATCH_PARENT, 1);
        return llp;
    }

    /**
     * A 1 px wide line that fills the row height, placed between keyword cells.
     */
    protected View getVerticalDivider() {
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setBackgroundResource(R.color.search_divider_color);
        imageView.setLayoutParams(llp);
        return imageView;
    }

    /**
     * An empty cell tagged true under tag_blankView; item views carry false under the same tag.
     */
    protected View genBlankView(){
        View blankView = new LinearLayout(mContext);
        blankView.setTag(R.id.tag_blankView, true);
        return blankView;
    }

    @Override
    public int getGroupCount() {
        return mGroupNameList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole backing list of the group, not a single item.
        return groupPosition == 0? mHotGamesAppList : mHotSearchKeyList;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition == 0 ? mHotGamesAppList.get(childPosition) : mHotSearchKeyList.get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; clicks are handled by the listeners on each cell.
        return false;
    }



    /**
     * Sets the progress of the visible item for appId. Matching both package and id keeps a frame
     * that has since been rebound to another app from showing the wrong progress.
     */
    public void updateProgress(String appId, String packagename, int dlsize, int totalsize) {
        View view = getViewByKey(appId);
        if(view != null) {
            ItemHolder holder = (ItemHolder) view.getTag();
            AppInfo item = (AppInfo) holder.downloadBnt.getTag();
            if(packagename.equals(item.getPackName()) &&
                    appId.equals(String.valueOf(item.getAppId()))) {
                // For example, 512 of 2048 gives 25. If totalsize is 0, the percentage is 0.
                int percent = totalsize > 0 ? (int) (dlsize / (double) totalsize * 100) : 0;
                holder.downloadBnt.setProgress(percent);
            }
        }

    }

    /**
     * 刷新按扭状态
     * @param di
     */
    public void updateDownloadState(DownloadTask di) {
        // Looks up the frame by the task's sign code, which bindItemView registers as the app id
        // string.
        View view = getViewByKey(di.signCode);
        if(view != null) {
            ItemHolder holder = (ItemHolder) view.getTag();
            AppInfo item = (AppInfo) holder.downloadBnt.getTag();
            if(di.packageName.equals(item.getPackName()) &&
                    di.signCode.equals(String.valueOf(item.getAppId()))) {
                // Progress is updated only when the length is known; for example, 300 of 1200
                // gives 25. The state is set in either case.
                if (di.fileLength > 0) {
                    int percent = (int) (di.progress / (double) di.fileLength * 100);
                    holder.downloadBnt.setProgress(percent);
                }


                Log.d(TAG, "updateDownloadState,info=" + di.appName + ",state =" + di.getState());
                holder.downloadBnt.setState(di.getState());
            }
        }
    }

    /**
     * Sends a search analytics event with the item's flat position and app id.
     */
    private void reportData(AppInfo info, int positionInTotal){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("recommend_app_download",""+positionInTotal);
        map.put("app_id",""+info.getAppId());
        MobclickAgent.onEvent(mContext,"search",map);
    }


    /**
     * Views of one game item, stored as the frame's tag so rebinding can skip findViewById.
     */
    private class ItemHolder {
        public View frame;
        public ImageView icon;
        public TextView name;
        public ProgressButton downloadBnt;

        public ItemHolder(View view) {
            frame = view;
            icon = (ImageView) view.findViewById(R.id.app_icon);
            name = (TextView) view.findViewById(R.id.app_name);
            downloadBnt = (ProgressButton) view.findViewById(R.id.download);
        }
    }

    /**
     * As a side effect, shows a network error toast when there is no connection.
     */
    private boolean isNetworkAvailable() {
        boolean isNetworkAvailable = true;
        if (!APNUtil.isNetworkAvailable(mContext)) {
            PadaToast.show(mContext, mContext.getString(R.string.error_msg_net_fail));
            isNetworkAvailable = false;
        }
        return isNetworkAvailable;
    }

    /**
     * 依据key得到要更新的View
     * @param key 应用id
     * @return
     */
    public View getViewByKey(String key) {
        // Returns null when no frame has been registered for the key.
        View view = mViewMap.get(key);
        return view;
    }

    /**
     * 保存需要单独刷新的View，注意内存泄露
     * @param key 应用id
     * @param view list里的一个元素View
     */
    public void setViewForSingleUpdate(String key, View view)  {
        // Null views are ignored, so the map never holds null values.
        if(view != null) {
            mViewMap.put(key, view);
        }
    }

    @Override
    public void removeViewForSingleUpdate(View view) {
    }


    @Override
    public void removeViewForSingleUpdate(String key) {
        // The only path that removes entries from mViewMap.
        mViewMap.remove(key);
    }


    /**
     * On confirm, chooses restart or resume from the task's state at that moment, the same choice
     * the click switch makes.
     */
    private void  showContinueDialog(final DownloadTask dinfo) {
        NoWifiContinueDownloadDialog dialog = new NoWifiContinueDownloadDialog(mContext, R.style.MyDialog);
        dialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {
            @Override
            public void NoWifiContinueListener(View v) {
                if(dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN || dinfo.getState() == DownloadTask.TaskState.DELETED) {
                    mApkDownloadManager.restartDownload(dinfo);
                }
                else {
                     mApkDownloadManager.resumeDownload(dinfo);
                }
            }
        });
        dialog.show();
    }

    /**
     * On confirm, queues the download through addTaskToDownLoadList, passing the same position for
     * reporting.
     */
    private void showOnWifiDialog(final AppInfo info, final int position) {
        NoWifiDialog dialog = new NoWifiDialog(mContext, R.style.MyDialog);
        dialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener(){
            @Override
            public void onKnowClickListener(View v){
                addTaskToDownLoadList(info, position);
            }
        });
        dialog.show();
    }

    /**
     * Starts the download and reports it. After 500 ms, a background thread stops the task looked
     * up by app id, leaving the task in the download manager in a stopped state; unlike the direct
     * start path, no progress reset or animation message is sent.
     */
    private void addTaskToDownLoadList(final AppInfo info, int positionInTotal) {
        StatisticManager.getInstance().reportDownloadStart(info.getAppId(), info.getPackId(), appPosType);
        mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, StatisticManager.getInstance().reportPos(appPosType)));
        reportData(info,positionInTotal);
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DownloadTask dinfo= mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
                mApkDownloadManager.stopDownload(dinfo);
            }
        }.start();

    }
}
