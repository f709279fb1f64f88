package com.dorrerel.gamecenter.logic;

/**
 * Handler message codes, grouped in hundreds by feature; every value must stay unique.
 */
public class MSG_CONSTANTS {
    // 下载安装
    public static final int MSG_UPDATE_PROGRESS = 1001; // 下载进度更新
    public static final int MSG_DOWNLOAD_STATE_CHANGE = 1002; // 下载状态更新
    public static final int MSG_REFRESH_DOWNLOAD = 1003; // 下载状态改变 包括： 增加删除下载项
    public static final int MSG_BATCH_REFRESH_DOWNLOAD = 1004; // 批处理下载列表刷新

    //checkupdate && checktoast
    public static final int MSG_CHECK_UPDATE = 1104;  //checkupdate msg
    public static final int MSG_CHECK_TOAST = 1105;  //checktoast msg

    public static final int MSG_IMAGE_DECODE_FINISH = 1206;
}
