/*
 * Collects the protocol constants shared by the game center client: the request and response
 * action names exchanged with the server, local error codes, and integer and string codes for list
 * types, group types, page sizes, keys and paths. It also declares one callback interface per
 * request kind. Each interface pairs a success method carrying the parsed payload with
 * onReqFailed, and inherits onNetError from AbstractNetListener. In the controllers shown, a
 * nonzero server rescode reaches onReqFailed with the server message, while a body that cannot be
 * parsed reaches onNetError with ERROR.ERROR_BAD_PACKET. A listener must therefore handle both
 * failure paths as well as success.
 */
package com.dorrerel.gamecenter.controller;

import com.dorrerel.gamecenter.fragment.UserScoreInfo;
import com.dorrerel.gamecenter.protocol.Apps3;
import pada.juiselfupdate.protocol.Updater;

import java.util.List;

/**
 * 协议接口监听器
 *
 */
public interface ProtocolListener {

    /**
     * Action names come in Req/Rsp pairs. A controller sends the Req string from getRequestAction
     * and matches the reply against the Rsp string from getResponseAction, so each string value
     * must stay exactly as the server uses it. These fields are static but not final, so any code
     * can reassign them at run time.
     */
    final class ACTION {

        public static String   ACTION_REPORT_LANUCH  =  "ReqReported";
        public static String   ACTION_REPORT_LANUCH_RESPONSE  =  "RspReported";
        public static String   ACTION_UPDATE  =  "ReqUpdate";
        public static String   ACTION_UPDATE_RESPONSE  =  "RspUpdate";
        public static String   ACTION_DOWN_RESULT  =  "ReqDownRes";
        public static String   ACTION_DOWN_RESULT_RESPONSE  =  "RspDownRes";
        public static String   ACTION_APPS_UPDATE  =  "ReqAppsUpdate";
        public static String   ACTION_APPS_UPDATE_RESPONSE  =  "RspAppsUpdate";

        public static String   ACTION_AD_ELEMENTS  =  "ReqAdElements";
        public static String   ACTION_AD_ELEMENTS_RESPONSE  =  "RspAdElements";
        public static String   ACTION_RECOMMEND_APPLIST  =  "ReqRecommAppList";
        public static String   ACTION_RECOMMEND_APPLIST_RESPONSE  =  "RspRecommAppList";
        public static String   ACTION_RELATED_APPS  =  "ReqRelatedApps";
        public static String   ACTION_RELATED_APPS_RESPONSE  =  "RspRelatedApps";
        public static String   ACTION_RANK_APPLIST  =  "ReqRankAppList";
        public static String   ACTION_RANK_APPLIST_RESPONSE  =  "RspRankAppList";
        public static String   ACTION_TOPICS  =  "ReqTopics";
        public static String   ACTION_TOPICS_RESPONSE  =  "RspTopics";
        public static String   ACTION_TOPIC_APPLIST  =  "ReqTopicAppList";
        public static String   ACTION_TOPIC_APPLIST_RESPONSE  =  "RspTopicAppList";
        public static String   ACTION_APP_TYPES  =  "ReqAppTypes";
        public static String   ACTION_APP_TYPES_RESPONSE  =  "RspAppTypes";
        public static String   ACTION_APP_TYPE_APPLIST  =  "ReqAppTypeAppList";
        public static String   ACTION_APP_TYPE_APPLIST_RESPONSE  =  "RspAppTypeAppList";
        public static String   ACTION_APP_DETAIL  =  "ReqAppDetail";
        public static String   ACTION_APP_DETAIL_RESPONSE  =  "RspAppDetail";

        public static String   ACTION_APPLIST_4SEARCHKEY    =   "ReqAppList4SearchKey";
        public static String   ACTION_APPLIST_4SEARCHKEY_RESPONSE    =   "RspAppList4SearchKey";

        public static String   ACTION_HOT_SEARCH_APPS    =   "ReqHotSearchApps";
        public static String   ACTION_HOT_SEARCH_APPS_RESPONSE    =   "RspHotSearchApps";
        
        public static String   ACTION_HOT_SEARCH_KEYS    =   "ReqHotSearchKeys";
        public static String   ACTION_HOT_SEARCH_KEYS_RESPONSE    =   "RspHotSearchKeys";
        
        public static String   ACTION_GUESS_YOU_LIKES    =   "ReqGuessYouLikes";
        public static String   ACTION_GUESS_YOU_LIKES_RESPONSE    =   "RspGuessYouLikes";
        public static String   ACTION_ACTIVITIES    =   "ReqActivities";
        public static String   ACTION_ACTIVITIES_RESPONSE    =   "RspActivities";
        public static String   ACTION_USER_SCORE_INFO    =   "ReqUserScoreInfo";
        public static String   ACTION_USER_SCORE_INFO_RESPONSE    =   "RspUserScoreInfo";
        public static String   ACTION_USER_COMMENTS    =   "ReqUserComments";
        public static String   ACTION_USER_COMMENTS_RESPONSE    =   "RspUserComments";
        public static String   ACTION_ADD_COMMENTS    =   "ReqAddComment";
        public static String   ACTION_ADD_COMMENTS_RESPONSE    =   "RspAddComment";
        public static String   ACTION_REQ_NEWEST_PADA_APP    =   "ReqNewestPadaApp";
        public static String   ACTION_REQ_NEWEST_PADA_APP_RESPONSE    =   "RspNewestPadaApp";
    }

    /**
     * As a field of an interface this is implicitly public static final, with the value 5000,
     * unlike the non-final fields in several nested classes.
     */
    public static final int MSG_START_ANIM			= 5000;
    /**
     * 会话错误码
     */
    final class ERROR {
        /**
         * These local codes are 0x1000 to 0x1002, that is 4096 to 4098. Controllers pass
         * ERROR_BAD_PACKET to handleResponseError when protobuf parsing of a response body fails,
         * which reaches the listener's onNetError rather than onReqFailed.
         */
        public static int ERROR_ACTION_MISMATCH	= 0x1000;
        public static int ERROR_BAD_PACKET = 0x1001;
        public static int ERROR_ACTION_FAIL = 0x1002;
    }

    final class HOME_PAGE_POSITION {
        public static final int CAROUSEL_POSITION       = 1;
        /**
         * Derived from the carousel position: 1 + 3 = 4.
         */
        public static final int LIST_START_POSITION     = CAROUSEL_POSITION + 3;
    }

    /**
     * Codes are offsets from NEW_GAMES_TYPE = 1200, so RECOMMEND is 1204 and SEARCH is 1207. The
     * last two are declared out of order: WEB_RANKING is 1210 and YOU_LIKE is 1211. A new code
     * must avoid the whole range 1200 to 1211.
     */
    final class GAMES_TYPE {
        public static final int NEW_GAMES_TYPE          = 1200;
        public static final int WEB_GAMES_TYPE          = NEW_GAMES_TYPE + 1;
        public static final int ADV_RECOMMEND_GAMES_TYPE = NEW_GAMES_TYPE + 2;

        public static final int NECESSARY_GAMES_TYPE    = NEW_GAMES_TYPE + 3;
        public static final int RECOMMEND_GAMES_TYPE    = NEW_GAMES_TYPE + 4;
        public static final int CLASSIFY_GAMES_TYPE     = NEW_GAMES_TYPE + 5;
        public static final int SPECIAL_TOPICS_GAMES_TYPE = NEW_GAMES_TYPE + 6;
        public static final int SEARCH_GAMES_TYPE       = NEW_GAMES_TYPE + 7;
        public static final int PC_RANKING_GAMES_TYPE   = NEW_GAMES_TYPE + 8;
        public static final int NEW_RANKING_GAMES_TYPE   = NEW_GAMES_TYPE + 9;
        public static final int YOU_LIKE_GAMES_TYPE     = NEW_GAMES_TYPE + 11;
        public static final int WEB_RANKING_GAMES_TYPE   = NEW_GAMES_TYPE + 10;
    }

    /**
     * SHOW_SNAPSHOT is 0 and UNSHOW_SNAPSHOT is 1, so the pair works as a two-way switch or an
     * index.
     */
    final class ITEM_TYPE {
        public static final int SHOW_SNAPSHOT        = 0;

        public static final int UNSHOW_SNAPSHOT        = SHOW_SNAPSHOT + 1;
    }

    /**
     * What writer and reader must agree on is the string value of each key, not its field name.
     * All keys here are distinct, and any new key has to stay distinct from them.
     */
    final class KEY {

        public static final String MAIN_TYPE            = "appType";
        public static final String SUB_TYPE             = "appSubType";
        public static final String TOPIC_ID             = "topicId";
        public static final String TYPE_ID              = "typeId";
        public static final String CATEGORY_NAME        = "appCategoryName";
        public static final String TOPIC_DESC           = "topicDesc";
        public static final String ORDERBY              = "appOrderBy";
        public static final String RECOMM_TYPE          = "RecommType";

        public static final String GAME_LIST            = "game_list";
        public static final String APP_POSITION         = "app_position";
        public static final String ORDER_TYPE           = "order_type";
        public static final String GAME_TYPE            = "game_type";

        public static final String GROUP_CLASS          = "group_class";
        public static final String GROUP_ID             = "group_id";
        public static final String GROUP_TYPE           = "group_type";
        public static final String ITEM_TYPE            = "item_type";
        public static final String GROUP_INFO           = "group_info";     // 传递组信息
        public static final String TOPIC_INFO           = "topic_info";     // 传递专题信息
        public static final String TO_ACC_CENTER_POS    = "start_acc";

    }

    /**
     * Resolved values are ALL 0, TOPIC 3, RANKING 4, SEARCH 5, JING_PIN 6, APP 11 and GAME_CLASS
     * 12. TOPIC, RANKING and SEARCH are chained, so changing TOPIC shifts the other two with it.
     */
    final class MAIN_TYPE {

        public static final int ALL = 0;
        public static final int TOPIC = ALL + 3;
        public static final int RANKING = TOPIC + 1;
        public static final int SEARCH = RANKING + 1;
        public static final int JING_PIN = 6;
        public static final int APP = 11;
        public static final int GAME_CLASS = 12;

    }

    final class SUB_TYPE {
        public static final int ALL = 0;
    }

    /**
     * AUTO 0, DOWNLOAD 1 and TIME 2, each one above the previous.
     */
    final class ORDER_BY {

        public static final int AUTO = 0;
        public static final int DOWNLOAD = AUTO + 1;
        public static final int TIME = DOWNLOAD + 1;
    }

    /**
     * The three-digit codes follow a parent times 100 plus index pattern: 101 to 103 sit under
     * RECOM 1, 301 under SUBJECT 3, and 701 under CLASSIFY 7.
     */
    final class STATIS_TYPE {

        public static final int RECOM = 1;
        public static final int RECOMADV1 = 101;
        public static final int RECOMADV2 = 102;
        public static final int RECOMADV3 = 103;
        public static final int RANKING = 2;
        public static final int SUBJECT = 3;
        public static final int SUBJECT_LIST = 301;
        public static final int CLASSIFY_LIST = 701;
        public static final int WEB = 4;
        public static final int LOC = 5;
        public static final int NEED = 6;
        public static final int CLASSIFY = 7;
        public static final int APP_INFO = 8;
        public static final int SEARCH = 9;
        public static final int DOWNLOAD = 10;


    }

    /**
     * Sizes derived from GENERAL = 18 are NO_THUMB 24, SEARCH 30, and TOPIC_LIST and
     * USER_COMMENT_LIST 20; the rest are 18. The derived values are copied from GENERAL once, at
     * class initialization, so assigning GENERAL later leaves the others unchanged.
     */
    final class PAGE_SIZE {
        public static int GENERAL = 18;
        public static int NO_THUMB = GENERAL + 6;
        public static int APPLIST = GENERAL;
        public static int SEARCH =  GENERAL + 12;
        public static int CATEGORY = GENERAL;
        public static int CATEGORY_LIST = GENERAL;
        public static int TOPIC_LIST = GENERAL + 2;
        public static int USER_COMMENT_LIST = GENERAL + 2;
    }
    /**
     * GAME_CLASSIFY_CLASS has the same value, 12, as MAIN_TYPE.GAME_CLASS.
     */
    final class GROUP_CLASS {
        public static int GAME_CLASSIFY_CLASS = 12;
        public static int SUBJECT_CLASS = 31;
    }

    /**
     * Resolved values are ALL_GAMES 1200, ONLINE 2101, LOCAL 2102, TOPIC 3100, MUST_GAMES 3101,
     * LAUNCH_RECOMMED 4101, HOME_RECOMMED 4102, HOT_SEARCH_GROUP 4103, HOT_GAMES_GROUP 4104 and
     * SPLASH 4105. ALL_GAMES_TYPE equals GAMES_TYPE.NEW_GAMES_TYPE, so the value 1200 on its own
     * does not tell which set it came from.
     */
    final class GROUP_TYPE {
        public static int ALL_GAMES_TYPE = 1200;
        public static int ONLINE_TYPE = ALL_GAMES_TYPE + 901;
        public static int LOCAL_TYPE = ONLINE_TYPE + 1;
        public static int TOPIC_TYPE = 3100;
        public static int MUST_GAMES_TYPE = TOPIC_TYPE + 1;
        public static int LAUNCH_RECOMMED_TYPE = MUST_GAMES_TYPE + 1000;
        public static int HOME_RECOMMED_TYPE = LAUNCH_RECOMMED_TYPE + 1;
        public static int SPLASH_TYPE = LAUNCH_RECOMMED_TYPE + 4;
        public static int HOT_GAMES_GROUP_TYPE = LAUNCH_RECOMMED_TYPE + 3;
        public static int HOT_SEARCH_GROUP_TYPE = LAUNCH_RECOMMED_TYPE + 2;

    }

    /**
     * Codes run from TYPE_APP = 1 to TYPE_SKIP_TIP = 5, each an offset from TYPE_APP.
     */
    final class ELEMENT_TYPE {

        public static final int TYPE_APP =  1;
        public static final int TYPE_LINK =  TYPE_APP + 1;
        public static final int TYPE_SKIP_CLASS =  TYPE_APP + 2;
        public static final int TYPE_SKIP_LOCAL_OR_ONLINE =  TYPE_APP + 3;
        public static final int TYPE_SKIP_TIP =  TYPE_APP + 4;
    }

    /**
     * Each path string starts with a slash.
     */
    final class ACTION_PATH {
        public static final String HOME_PAGE =  "/homepage";
        public static final String GROUP_APP =  "/groupapp";
        public static final String GROUP_APP_LIST = "/groupapplist";
        public static final String APP_INFO =  "/appinfo";
    	public static final String GAME_CLASS = "/gameclass";
    }

    /**
     * UPADATE_STATE 1, UPDATE_LIST 2 and UPDATE_PROGRESS 3.
     */
    final class DOWNLOAD_TO_HANDLE {
        public static final int UPADATE_STATE =  1;
        public static final int UPDATE_LIST = UPADATE_STATE + 1;
        public static final int UPDATE_PROGRESS = UPADATE_STATE + 2;
    }

    /**
     * get update listener
     *
     */
    public interface ReqUpdateListener extends AbstractNetListener {
        /**
         * Receives the update response type from the Updater protocol rather than Apps3.
         */
        void onRequpdateSucceed(Updater.RspUpdate pRspUpdate);
        void onReqFailed(int code, String strErr);
    }
    
    /**
     * This interface and RepUserAppsListener declare the same method name with List parameters of
     * different element types (AppDetail here, AppInfo there). Both erase to the same signature,
     * so no single class can implement both interfaces.
     */
    public interface RepAppsUpdateListener extends AbstractNetListener{
    	void onRepAppsUpdateSucceed(List<Apps3.AppDetail> pFastAppReportInfos);
        void onReqFailed(int code, String strErr);
    }
    
    public interface RepUserAppsListener extends AbstractNetListener{
    	void onRepAppsUpdateSucceed(List<Apps3.AppInfo> pFastAppReportInfos);
        void onReqFailed(int code, String strErr);
    }

     public interface ReqAdElementsListener extends AbstractNetListener {
        void onReqAdElementsSucceed(List<Apps3.AdElement> list);
        void onReqFailed(int code, String strErr);
     }


    /**
     * get ad elements and app lists of the recommend fragment
     *
     */
    public interface ReqRecommendFragmentListener extends AbstractNetListener {
        /**
         * Delivers ad elements and app infos as lists of lists in one call, with the recommType
         * int alongside.
         */
        void onReqRecommendFragmentSucceed(List<List<Apps3.AdElement>> adElementsList,List<List<Apps3.AppInfo>> appInfosList,int recommType);
        void onReqFailed(int code, String strErr);
    }

    /**
     * get app list of related apps
     *
     */
    public interface ReqRelatedAppsListener extends AbstractNetListener {
        /**
         * The appId comes back with the list, so one listener can tell replies for different apps
         * apart.
         */
        void onReqRelatedAppsSucceed(List<Apps3.AppInfo> appInfosList,int appId);
        void onReqFailed(int code, String strErr);
    }
    /**
     * get app lists of the rank fragment
     *
     */
    public interface ReqRankFragmentListener extends AbstractNetListener {
        void onReqRankFragmentSucceed(List<List<Apps3.AppInfo>> resultList,int pageNum);
        void onReqFailed(int code, String strErr);
    }

    /**
     * get app list of recommend list
     *
     */
    public interface ReqRecommendsListener extends AbstractNetListener {
        void onReqRecommendsSucceed(int typeNum,String title,String desc,List<Apps3.AppInfo> appInfosList);
        void onReqFailed(int code, String strErr);
    }

    /**
     * get app list of ranking list
     *
     */
    public interface ReqRanksListener extends AbstractNetListener {
        /**
         * Carries the type number, page number and title next to the list, so a receiver can place
         * one page of one ranking.
         */
        void onReqRanksSucceed(int typeNum,int pageNum,String title,List<Apps3.AppInfo> appInfosList);
        void onReqFailed(int code, String strErr);
    }
    /**
     * get topic list
     *
     */
    public interface ReqTopicsListener extends AbstractNetListener {
        /**
         * The pageNum lets a receiver append each page of topics in order.
         */
        void onReqTopicsSucceed(List<Apps3.Topic> topicList,int pageNum);
        void onReqFailed(int code, String strErr);
    }
    /**
     * get app list of a topic
     *
     */
    public interface ReqTopicAppListListener extends AbstractNetListener {
        void onReqTopicAppListSucceed(String topicId,List<Apps3.AppInfo> appInfosList);
        void onReqFailed(int code, String strErr);
    }
    /**
     * get app type list
     *
     */
    public interface ReqAppTypesListener extends AbstractNetListener {
        void onReqAppTypesSucceed(List<Apps3.AppType> typeList,int appType);
        void onReqFailed(int code, String strErr);
    }
    /**
     * get app list of an app type
     *
     */
    public interface ReqAppTypeAppListListener extends AbstractNetListener {
        void onReqAppTypeAppListSucceed(List<Apps3.AppInfo> appInfosList);
        void onReqFailed(int code, String strErr);
    }
    /**
     * get app detail info
     */
    public interface ReqAppDetailListener extends AbstractNetListener {
    	/**
    	 * Success delivers a single AppDetail message, not a list.
    	 */
    	void onReqAppInfoDetailSucceed(Apps3.AppDetail appDetail);
        void onReqFailed(int code, String strErr);
    }

    public interface ReqAppList4SearchKeyListener extends AbstractNetListener {
        void onReqAppList4SearchKeySucceed(List<Apps3.AppInfo> appInfoList);
        void onReqFailed(int code, String strErr);
    }

    public interface ReqGuessYouLikesListener extends AbstractNetListener {
        /**
         * As with the other paged callbacks, pageNum arrives with the list so pages can be told
         * apart.
         */
        void onReqGuessYouLikesSucceed(List<Apps3.AppInfo> appInfoList,int pageNum);
        void onReqFailed(int code, String strErr);
    }
    public interface ReqActivitiesListener extends AbstractNetListener {
        /**
         * In ReqActivitiesController, pageNum is the clientPosition that handleResponseBody
         * receives, not a value read from the response.
         */
        void onReqActivitiesSucceed(List<Apps3.ActivityInfo> infos,int pageNum);
        void onReqFailed(int code, String strErr);
    }
    public interface ReqUserCommentFragmentListener extends AbstractNetListener {
        /**
         * Combines a UserScoreInfo, from the fragment package rather than Apps3, with the comment
         * list in one callback.
         */
        void onReqUserCommentFragmentSucceed(UserScoreInfo scoreInfo, List<Apps3.UserCommentInfo> commentList);
        void onReqFailed(int code, String strErr);
    }

    public interface ReqUserCommentsListener extends AbstractNetListener {
        void onReqUserCommentsSucceed(List<Apps3.UserCommentInfo> commentList);
        void onReqFailed(int code, String strErr);
    }
    public interface ReqAddCommentListener extends AbstractNetListener {
        /**
         * Returns the new comment's id as a long, together with a tip string.
         */
        void onReqAddCommentSucceed(long commentId, String tip);
        void onReqFailed(int code, String strErr);
    }

    /**
     * get down result listener
     *
     */
    public interface ReqDownResultListener extends AbstractNetListener {
        /**
         * Success carries no payload, only the fact that the request went through.
         */
        void onReqDownResultSucceed();
        void onReqFailed(int code, String strErr);
    }

    /**
     * get app search hot search listener
     *
     */
    public interface ReqSearchActivityListener extends AbstractNetListener {
        /**
         * Delivers hot-search apps and hot-search keys together, in one callback with pageNum.
         */
        void onReqSearchActivitySucceed(List<Apps3.AppInfo> appInfosList,List<String> keysList,int pageNum);
        void onReqFailed(int code, String strErr);
    }

    /**
     * Every listener in this interface extends this one, adding its own success method and
     * onReqFailed on top of onNetError.
     */
    public interface AbstractNetListener {
        /**
         * 收包网络错误
         */
        void onNetError(int code, String strErr);
    }

    /**
     * get newest pada app listener
     *
     */
    public interface ReqNewestPadaAppListener extends AbstractNetListener {
        /**
         * Unlike the other listeners, success hands over the whole RspNewestPadaApp message
         * instead of extracted fields.
         */
        void onReqSucceed(Apps3.RspNewestPadaApp response);

        void onReqFailed(int code, String strErr);
    }
}
