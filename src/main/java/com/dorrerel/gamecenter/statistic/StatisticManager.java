/*
 * Reports download events to the server and maps screen types to the position codes sent with
 * them. getInstance creates one shared StatisticManager on first use and returns it after that.
 * Each report method follows the same path: build a ReqDownResultController from the app id, pack
 * id, a state code and a remark; set the client position; then call doRequest. The app id usually
 * arrives as a String and goes through Integer.valueOf, so a null or non-numeric id throws
 * NumberFormatException before any request is built. reportPos turns a screen type into the client
 * position that callers pass to these methods.
 */
package com.dorrerel.gamecenter.statistic;

import com.dorrerel.gamecenter.controller.ReqDownResultController;
import com.dorrerel.gamecenter.utils.Logger;

/**
 * 负责对下载信息进行相应统计上报
 */
public class StatisticManager {
    /**
     * Stays null until the first getInstance call and is then reused for every later call.
     */
    private static StatisticManager mInstance = null;

    // 下载结果状态码
    public static final int STAC_DOWNLOAD_APK_SUCCESS = 0;
    /**
     * Start codes are 1 for a fresh download and 2 for an upgrade download, and success is 0;
     * these three come from the methods below, while the other codes are passed in by callers.
     */
    public static final int STAC_DOWNLOAD_APK_START = 1;
    public static final int STAC_DOWNLOAD_APK_CANCEL_TASK = 22;


    /**
     * Failure codes sit in the 20000 range so they cannot clash with the small start, stop and
     * resume codes; reportDownloadFail sends whichever one it receives.
     */
    public static final int STAC_DOWNLOAD_APK_ERROR_FILE_BROKEN = 20001;
    public static final int STAC_DOWNLOAD_APK_ERROR_RENAME = 20002;
    public static final int STAC_DOWNLOAD_APK_ERROR_OVERSIZE = 20003;
    public static final int STAC_DOWNLOAD_APK_ERROR_NETWORK = 20004;
    public static final int STAC_UPGRADE_DOWNLOAD_APK_START = 2;

    //收集停止信息
    public static final int STAC_DOWNLOAD_APK_USER_ACTIVE_STOP = 11;
    public static final int STAC_DOWNLOAD_APK_NETWORK_INTERRUPT_STOP = 12;
    public static final int STAC_DOWNLOAD_APK_SERVER_BUSY_STOP = 13;
    public static final int STAC_DOWNLOAD_APK_OTHERS_STOP = 14;
    /**
     * Resume code, kept apart from the stop codes 11 to 14 so that reportDownloadStop and
     * reportDownloadResume can share one state argument.
     */
    public static final int STAC_DOWNLOAD_APK_STOP_BREAKPOINT_RESUME = 21;

    //应用位置参数
    public static final int STAC_APP_POSITION_NEW_PERSON = 1000000;
    public static final int STAC_APP_POSITION_FIRST_PAGE = 2000000;
    public static final int STAC_APP_POSITION_RANK_GAME = 3000000;
    public static final int STAC_APP_POSITION_WEB_GAME = 3100000;
    public static final int STAC_APP_POSITION_LOCAL_GAME = 3200000;
    public static final int STAC_APP_POSITION_TIP_GAME = 7000000;
    public static final int STAC_APP_POSITION_TIP_GAME_APP = 7100000;
    public static final int STAC_APP_POSITION_GROUP_GAME = 6000000;
    public static final int STAC_APP_POSITION_GROUP_GAME_APP = 6100000;
    public static final int STAC_APP_POSITION_APP_DETAIL = 5000000;
    public static final int STAC_APP_POSITION_SEARCH_GAME_APP = 8000000;
    public static final int STAC_APP_POSITION_SEARCH_HOT_GAME_APP = 8100000;
    public static final int STAC_APP_POSITION_SEARCH_HOT_WORD_APP = 8200000;
    public static final int STAC_APP_POSITION_DOWNLOAD_MANAGER_APP = 9000000;

    /**
     * Fixed event id strings, grouped in one place so that every caller uses the same text.
     */
    public static final String CLASSIFY_EVENT_ID = "classify";
    public static final String PACOIN_EVENT_ID = "pacoin";
    public static final String RANK_EVENT_ID = "rank";
    public static final String SEARCH_EVENT_ID = "search";
    public static final String TOPIC_EVENT_ID = "topic";
    public static final String HOME_PAGE_EVENT_ID = "home_page";
    public static final String SPLASH_EVENT_ID = "splash";
    public static final String USER_COMMENT_EVENT_ID = "user_comment";
    public static final String UPDATE_APP_EVENT_ID = "update_app";
    public static final String GAMECENTER_UPDATE_EVENT_ID = "gamecenter_update";
    public static final String GAMECENTER_PV_EVENT_ID = "gamecenter_pv";
    public static final String RECOMMEND_EVENT_ID = "recommend_tab";

    /**
     * Key names for an app's position type and position value.
     */
    public static final String APP_POS_TYPE = "app_pos_type";
    public static final String APP_POS_POSITION = "app_pos_position";




    private StatisticManager() {

    }

    /**
     * Builds the instance lazily with no locking, so the first call should come from a single
     * thread.
     */
    public static StatisticManager getInstance() {
        if (mInstance == null) {
            mInstance = new StatisticManager();
        }
        return mInstance;
    }

    // 上传下载的结果
    public void reportDownloadSucceed(String apkid, int packId, int type) {
        // Sends state 0 with an empty remark through the five-argument constructor, so no time or
        // speed is reported.
        ReqDownResultController downResultCon = new ReqDownResultController(Integer.valueOf(apkid),
                packId,
                STAC_DOWNLOAD_APK_SUCCESS,
                "",
                null);
        downResultCon.setClientPos(type);
        downResultCon.doRequest();
    }

    /**
     * The error code and message are passed through as they are, so the caller must supply one of
     * the 200xx failure codes.
     */
    public void reportDownloadFail(String apkid, int packId, int type, int errocode, String msg) {
        ReqDownResultController downResultCon = new ReqDownResultController(Integer.valueOf(apkid),
                packId,
                errocode,
                msg,
                null);
        downResultCon.setClientPos(type);
        downResultCon.doRequest();
    }

    public void reportDownloadSuccessed(String appid, int packid, int clientPos, String timeconsume, String downloadspeed) {
        // The seven-argument constructor also carries the time taken and the download speed as
        // strings, which the five-argument constructor used by reportDownloadSucceed cannot do.
        ReqDownResultController con = new ReqDownResultController(Integer.valueOf(appid), packid, STAC_DOWNLOAD_APK_SUCCESS, "", timeconsume, downloadspeed, null);
        con.setClientPos(clientPos);
        con.doRequest();
    }


    // 点击下载接口上传的数据
    public void reportDownloadStart(int appid, int packid, int clientPos) {
        // Takes an int app id, so no parsing happens here; time and speed go out as empty strings.
        ReqDownResultController con = new ReqDownResultController(appid, packid, STAC_DOWNLOAD_APK_START, "", "", "", null);
        con.setClientPos(clientPos);
        con.doRequest();
    }

    //上报升级下载开始的接口
    public void reportUpgradeDownloadStart(String appid, int packid, int clientPos) {
        // Same as reportDownloadStart but sends code 2 and parses the app id from a String.
        ReqDownResultController con = new ReqDownResultController(Integer.valueOf(appid), packid, STAC_UPGRADE_DOWNLOAD_APK_START, "", "", "", null);
        con.setClientPos(clientPos);
        con.doRequest();
    }

    public void reportDownloadStop(String appid, int packid, int clientPos, int downstate, String remark) {
        // The state code is not checked, so the caller decides which stop code (11 to 14) is
        // reported, with the remark as free text.
        ReqDownResultController con = new ReqDownResultController(Integer.valueOf(appid), packid, downstate, remark, null);
        con.setClientPos(clientPos);
        con.doRequest();
    }

    public void reportDownloadResume(String appid, int packid, int clientPos, int downstate, String remark) {
        // Same body as reportDownloadStop; only the caller's downstate, for example 21, marks the
        // event as a resume.
        ReqDownResultController con = new ReqDownResultController(Integer.valueOf(appid), packid, downstate, remark, null);
        con.setClientPos(clientPos);
        con.doRequest();
    }

    //为应用详情地址添加packid参数
    public String appDetialReprotUrl(String url) {
        // Appends with '&', so the url must already contain a query string; with "a?id=5" the
        // result is "a?id=5&packid=xx".
        String urlStr = url + "&packid=xx";
        return urlStr;
    }

    /**
     * Returns the client position for a screen type; for example, type 102 gives 2000000 + 2 =
     * 2000002.
     */
    public int reportPos(int appType) {
        int stac_pos = 0;
        switch (appType) {
            // Codes 101 to 103 are sub-positions on the first page and add 1 to 3 to its base.
            case 101:
                stac_pos = STAC_APP_POSITION_FIRST_PAGE + 1;
                break;
            case 102:
                stac_pos = STAC_APP_POSITION_FIRST_PAGE + 2;
                break;
            case 103:
                stac_pos = STAC_APP_POSITION_FIRST_PAGE + 3;
                break;
            // Single-digit codes map to a screen's base with no offset, and 301 and 701 map to the
            // app-level codes of the tip and group screens.
            case 1:
                stac_pos = STAC_APP_POSITION_FIRST_PAGE;
                break;
            case 2:
                stac_pos = STAC_APP_POSITION_RANK_GAME;
                break;
            case 3:
                stac_pos = STAC_APP_POSITION_TIP_GAME;
                break;
            case 301:
                stac_pos = STAC_APP_POSITION_TIP_GAME_APP;
                break;
            case 4:
                stac_pos = STAC_APP_POSITION_WEB_GAME;
                break;
            case 5:
                stac_pos = STAC_APP_POSITION_LOCAL_GAME;
                break;
            case 7:
                stac_pos = STAC_APP_POSITION_GROUP_GAME;
                break;
            case 701:
                stac_pos = STAC_APP_POSITION_GROUP_GAME_APP;
                break;
            case 8:
                stac_pos = STAC_APP_POSITION_APP_DETAIL;
                break;
            case 9:
                stac_pos = STAC_APP_POSITION_SEARCH_GAME_APP;
                break;
            case 10:
                stac_pos = STAC_APP_POSITION_DOWNLOAD_MANAGER_APP;
                break;
            default:
                // An unknown type is only logged; no exception is thrown.
                Logger.i("StatisManager", "应用位置定位出现异常");
                break;
        }
        // Gives 0 for any unmapped type, which is below every position base.
        return stac_pos;
    }

}
