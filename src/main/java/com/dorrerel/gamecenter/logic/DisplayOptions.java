package com.dorrerel.gamecenter.logic;

import com.dorrerel.gamecenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The image loader's options for each kind of picture: each shows its default picture while
 * loading, for an empty address and on failure, and keeps what it loaded in memory and on disk.
 */
public class DisplayOptions {

    /** 应用图标 */
    public static final DisplayImageOptions optionsIcon = build(R.drawable.app_icon_default);

    /** 专题和广告图 */
    public static final DisplayImageOptions optionSubject = build(R.drawable.homepage_default_image);

    /** 搜索页热门游戏 */
    public static final DisplayImageOptions optionsTopic = build(R.drawable.default_picture_128);

    /** 首页轮播大图 */
    public static final DisplayImageOptions optionBigMapHomepage = build(R.drawable.homepage_default_big_image);

    private static DisplayImageOptions build(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
