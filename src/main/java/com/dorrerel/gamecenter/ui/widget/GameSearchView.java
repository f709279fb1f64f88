package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppManageActivity;
import com.dorrerel.gamecenter.activity.SearchActivity;
import com.dorrerel.gamecenter.logic.SearchRecommendControllerManager;

/**
 * 每个页面顶部的搜索栏: the input with a rotating hot keyword as its hint, the search button, and
 * the download manager icon with the count of downloads and updates. Outside the search page the
 * bar opens SearchActivity, and the search button searches the keyword shown; the icon opens
 * AppManageActivity.
 */
public class GameSearchView extends LinearLayout {

    private final EditText mInputEdit;
    private final View mSearchView;
    private final View mDownloadManager;
    private final TextView mDownloadTip;
    private boolean mIsSearchPage;

    public GameSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.game_search_view, this, true);
        mInputEdit = (EditText) findViewById(R.id.search_edit);
        mSearchView = findViewById(R.id.search);
        mDownloadManager = findViewById(R.id.download_manager);
        mDownloadTip = (TextView) findViewById(R.id.download_tip);

        OnClickListener openSearch = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSearchPage) {
                    getContext().startActivity(new Intent(getContext(), SearchActivity.class));
                }
            }
        };
        // Not focusable outside the search page, so the first tap is a click.
        setSearch(false);
        mInputEdit.setOnClickListener(openSearch);
        findViewById(R.id.search_container).setOnClickListener(openSearch);
        mSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                CharSequence hint = mInputEdit.getHint();
                if (!TextUtils.isEmpty(hint)) {
                    intent.putExtra("LOCAL_KEYWORD", hint.toString());
                }
                getContext().startActivity(intent);
            }
        });
        mDownloadManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AppManageActivity.class));
            }
        });
    }

    /**
     * While on screen the view takes part in the hot keyword rotation, starting from the keyword
     * shown last.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SearchRecommendControllerManager manager = SearchRecommendControllerManager.getInstance(getContext());
        String keyword = manager.getCurrentKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            mInputEdit.setHint(keyword);
        }
        manager.addSearchView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        SearchRecommendControllerManager.getInstance(getContext()).removeSearchView(this);
        super.onDetachedFromWindow();
    }

    public EditText getInputEdit() {
        return mInputEdit;
    }

    public View getSearchView() {
        return mSearchView;
    }

    public View getDownloadManager() {
        return mDownloadManager;
    }

    /**
     * On the search page the input takes text, and the page handles the search button itself.
     */
    public void setSearch(boolean isSearchPage) {
        mIsSearchPage = isSearchPage;
        mInputEdit.setFocusable(isSearchPage);
        mInputEdit.setFocusableInTouchMode(isSearchPage);
    }

    /**
     * Shows count on the download icon's badge, or hides the badge.
     */
    public void setDownloadTip(int count, boolean show) {
        mDownloadTip.setText(String.valueOf(count));
        setDownloadTipVisible(show);
    }

    public void setDownloadTipVisible(boolean visible) {
        mDownloadTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
