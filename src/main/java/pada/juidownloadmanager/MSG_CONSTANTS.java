/*
 * Integer message codes for download progress, download state changes and refreshes, update
 * checks, a toast after a check, and image decode completion.
 */
package pada.juidownloadmanager;

public class MSG_CONSTANTS {
    // 更新下载进度
    public static final int MSG_UPDATE_PROGRESS = 1001;
    // 下载状态发生变更
    public static final int MSG_DOWNLOAD_STATE_CHANGE = 1002;
    // 刷新下载状态
    public static final int MSG_REFRESH_DOWNLOAD = 1003;
    // 批量刷新下载状态
    public static final int MSG_BATCH_REFRESH_DOWNLOAD = 1004;
    // 检测更新
    public static final int MSG_CHECK_UPDATE = 1104;
    // 检测后弹出Toast
    public static final int MSG_CHECK_TOAST = 1105;
    // 图片解析完成
    public static final int MSG_IMAGE_DECODE_FINISH = 1206;
}
