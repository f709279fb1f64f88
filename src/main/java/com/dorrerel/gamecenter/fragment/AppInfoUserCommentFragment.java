/*
 * Shows the user reviews of one app and lets the user post or replace their own review, keeping
 * the rating summary in the list header in step. setData supplies the app fields, onCreateView
 * builds the views and calls bindData, and the first load then fetches the score summary and the
 * first page together; pulling up the list fetches further pages one at a time. The network
 * listeners store results in shared fields and post a message, and mHandler does the view work. A
 * successful submission is added locally, replacing the user's earlier review in both the list and
 * the counters, without reloading from the server.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.DeviceInfo;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.adapter.UserCommentListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAddCommentController;
import com.dorrerel.gamecenter.controller.ReqUserCommentFragmentController;
import com.dorrerel.gamecenter.controller.ReqUserCommentsListController;
import com.dorrerel.gamecenter.logic.PSFManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.UserCommentDialog;
import com.dorrerel.gamecenter.ui.widget.UserCommentSubmitDialog;
import com.dorrerel.gamecenter.utils.DateUtil;
import com.dorrerel.gamecenter.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaLoadingView;
import pada.widget.PadaPullListView;
import pada.widget.PadaToast;

public class AppInfoUserCommentFragment extends Fragment {

    private static final String TAG = "AppInfoUserEvaluateFragment";
    /**
     * Message codes handled by mHandler; the listeners and the retry view post these instead of
     * touching views directly.
     */
    private static final int MSG_GET_DATA_COMMENT_LIST = 1001;
    private static final int MSG_LAST_PAGE = 1003;
    private static final int MSG_NET_ERROR = 1004;
    private static final int MSG_FAIL_SUBMIT = 1005;
    private static final int MSG_SUCCESS_SUBMIT = 1006;
    private static final int MSG_REQUEST_DATA = 1000;
    private static final int MSG_GET_DATA = 1007;

    /**
     * Used only to check that the reviewed package is installed before the comment dialog opens.
     */
    private final ApkInstalledManager mApkInstalledManager = ApkInstalledManager.getInstance(App
                    .getAppContext());
    /**
     * Comments the fragment knows of. The first-page load replaces them, each later page appends
     * to them, and a submit changes them locally; reqDataSuccess passes the whole list to the
     * adapter.
     */
    private final List<Apps3.UserCommentInfo> userCommentList = new ArrayList<Apps3.UserCommentInfo>();
    private Apps3.AppDetail mAppInfoDetail;
    private PadaLoadingView mPadaLoadingView;
    private PadaPullListView mListView;
    private View mShowUserComment;
    private View mNoUserComment;
    private Button mCommentButton;
    private UserCommentListAdapter mAdapter;

    private int appId;
    private int verCode;
    private String packName;
    private String verName;
    private ApkDownloadManager mApkDownloadManager;
    private TextView mTvCommentTitle;
    /**
     * Page to request next. setData and reqUserCommentInfo reset it to 1, and reqDataSuccess
     * advances it by one after each successful load.
     */
    private int mCurrentPage = 1;
    private UserGradeHolder headerGradeHolder;
    /**
     * Name the server returned for the last successful submission; it becomes the author of the
     * locally built entry.
     */
    private String userName;
    /**
     * Content and star rating read from the dialog on submit, then reused by reqAddComment and
     * successSubmitComment.
     */
    private String commentContent;
    private int starRating;
    private Context mContext;
    private UserCommentDialog mUserCommentDialog;
    private UserCommentSubmitDialog submitDialog;
    /**
     * Score summary from the first-page load; it is null until that load arrives and is updated
     * locally after each submit.
     */
    private UserScoreInfo userInfo = null;
    private String showName;
    /**
     * Entry built locally for the last successful submission; it prefills the dialog and is
     * removed from the list when replaced.
     */
    private Apps3.UserCommentInfo submitUserCommentInfo = null;
    /**
     * True until the first successful submission; it decides whether updateUserScoreInfo adds a
     * new vote or swaps out the previous one.
     */
    private boolean isFirstSubmit = true;
    private View mainView;
    /**
     * Index in userCommentList of the user's own server-side comment found on page one, or -1 when
     * none was found or it has already been replaced.
     */
    private int commentInfoPos = -1;
    private static final int COMMENT_REQUEST_CODE = 3000;
    /**
     * Score of the last local submission, taken back out of the counters when the user submits
     * again.
     */
    private int lastScore;

    /**
     * 用于用户评论提交
     */
    private final View.OnClickListener mSubmitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            commentContent = mUserCommentDialog.getCommentContent();
            starRating = (int) mUserCommentDialog.getStarRating();
            // Blank or whitespace-only text keeps the dialog open with a hint and sends nothing.
            if (commentContent == null || commentContent.trim().isEmpty()) {
                mUserCommentDialog.setCommentHint(R.string.app_user_no_comment_hint);
                return;
            }
            // This progress dialog stays up until mHandler receives MSG_FAIL_SUBMIT or
            // MSG_SUCCESS_SUBMIT.
            submitDialog = new UserCommentSubmitDialog(mContext);
            submitDialog.show();

            reqAddComment();
        }
    };

    /**
     * 用于用户评论提交
     */
    private final ProtocolListener.ReqAddCommentListener mReqAddCommentListener =
            new ProtocolListener.ReqAddCommentListener() {

                @Override
                public void onNetError(int errCode, String errorMsg) {
                    Logger.e("mReqAddCommentListener", "onNetError errCode:"
                            + errCode + ",errorMsg:" + errorMsg);
                    mHandler.sendEmptyMessage(MSG_FAIL_SUBMIT);
                }

                @Override
                public void onReqFailed(int statusCode, String errorMsg) {
                    Logger.e("mReqAddCommentListener", "onReqFailed statusCode:"
                            + statusCode + ",errorMsg:" + errorMsg);
                    mHandler.sendEmptyMessage(MSG_FAIL_SUBMIT);
                }

                @Override
                public void onReqAddCommentSucceed(long commentId, String name) {
                    Logger.d("mReqAddCommentListener", "commentId : " + commentId);
                    Logger.d("mReqAddCommentListener", "userName : "
                            + userName);
                    // The server's name is stored before the message is posted, so
                    // successSubmitComment sees it; the log line above still prints the previous
                    // value.
                    userName = name;
                    mHandler.sendEmptyMessage(MSG_SUCCESS_SUBMIT);
                    reportData("req_add_comment_success");
                }
            };


    private final PadaPullListView.IPadaListViewListener mPadaListViewListener = new PadaPullListView.IPadaListViewListener() {

        // Header pull is disabled in onCreateView, so this does nothing; only footer load-more
        // fetches data.
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Requests page mCurrentPage, which reqDataSuccess has already moved past the last
            // loaded page.
            reqCommentList();
        }
    };

    private final ProtocolListener.ReqUserCommentsListener mReqUserCommentsListener = new ProtocolListener.ReqUserCommentsListener() {

        @Override
        public void onNetError(int errCode, String errorMsg) {
            Log.e(TAG, "onNetError errCode:"
                    + errCode + ",errorMsg:" + errorMsg);
            mHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            Log.e(TAG, "onReqFailed statusCode:"
                    + statusCode + ",errorMsg:" + errorMsg);
            mHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqUserCommentsSucceed(List<Apps3.UserCommentInfo> list) {
            Log.d(TAG, "list.size()= " + (list == null ? 0 : list.size()));
            // A null or empty page marks the end of the list, so MSG_LAST_PAGE is posted instead
            // of appending.
            if (list != null && list.size() > 0) {
                userCommentList.addAll(list);
                mHandler.sendEmptyMessage(MSG_GET_DATA_COMMENT_LIST);
            } else {
                mHandler.sendEmptyMessage(MSG_LAST_PAGE);
            }
        }
    };

    /**
     * Answers the first-page request, which carries the score summary along with the first
     * comments.
     */
    private final ProtocolListener.ReqUserCommentFragmentListener mReqUserCommentFragmentListener = new ProtocolListener.ReqUserCommentFragmentListener() {

        @Override
        public void onNetError(int errCode, String errorMsg) {
            mHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            mHandler.sendEmptyMessage(MSG_NET_ERROR);

        }

        @Override
        public void onReqUserCommentFragmentSucceed(UserScoreInfo scoreInfo,
                                                    List<Apps3.UserCommentInfo> list) {
            // Replacing rather than appending keeps a retry or reload from duplicating entries.
            userCommentList.clear();
            userCommentList.addAll(list);
            userInfo = scoreInfo;
            mHandler.sendEmptyMessage(MSG_GET_DATA);
        }

    };

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment. All view updates for network results go through it.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Posted by bindData and by the retry button; it always restarts from page one.
                case MSG_REQUEST_DATA:
                    reqUserCommentInfo();
                    break;

                // A later page arrived; the list was already extended by the listener.
                case MSG_GET_DATA_COMMENT_LIST:
                    mPadaLoadingView.hide();
                    reqDataSuccess();
                    break;

                // The first page and the summary arrived; the comment area is made visible before
                // the list is bound.
                case MSG_GET_DATA:
                    mPadaLoadingView.hide();
                    mShowUserComment.setVisibility(View.VISIBLE);
                    reqDataSuccess();
                    break;

                // Stops further load-more only when something is already listed; with an empty
                // adapter nothing changes.
                case MSG_LAST_PAGE:
                    if (mListView != null && !mAdapter.isEmpty()) {

                        mListView.setFooterPullEnable(false);
                        mListView.stopFooterRefresh();
                        PadaToast.show(App.getAppContext(),
                                App.getAppContext().getString(
                                        R.string.tip_last_page));
                    }

                    break;
                case MSG_NET_ERROR:
                    // With nothing listed, the loading view shows its no-network state, whose
                    // retry posts MSG_REQUEST_DATA. Otherwise a failed page only stops the footer
                    // and shows a toast.
                    if (mAdapter != null && mAdapter.isEmpty()) {
                        mPadaLoadingView.showNoNetwork();
                    } else if (mListView != null) {
                        mListView.stopFooterRefresh();
                        PadaToast
                                .show(App.getAppContext(),
                                        App.getAppContext().getString(
                                                R.string.error_msg_net_fail));
                    }
                    break;
                case MSG_FAIL_SUBMIT:
                    submitDialog.dismiss();
                    PadaToast.show(mContext, App.getAppContext().getString(R.string.app_user_comment_submit_net_error));
                    break;
                // Both dialogs close before the local list and counters are updated.
                case MSG_SUCCESS_SUBMIT:
                    submitDialog.dismiss();
                    mUserCommentDialog.dismiss();
                    successSubmitComment();
                    break;
            }
        }
    };
    /**
     * A retry from the loading view goes through mHandler in the same way as the first load.
     */
    private PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {
        @Override
        public void onRetry() {
            mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity serves as the context for dialogs, requests and analytics.
        mContext = getActivity();
        mApkDownloadManager = JuiDownloadService.getDownloadManager(App.getAppContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        mainView = inflater
                .inflate(R.layout.app_user_comment, container, false);
        mPadaLoadingView = (PadaLoadingView) mainView.findViewById(R.id.loading);
        mPadaLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);
        mShowUserComment = mainView.findViewById(R.id.show_user_comment);
        CommentButtonListener commentButtonListener = new CommentButtonListener();
        mCommentButton = (Button) mainView.findViewById(R.id.comment_button);
        mCommentButton.setOnClickListener(commentButtonListener);
        mNoUserComment = mainView.findViewById(R.id.no_user_comment);
        // The empty-state view has its own comment button, which shares the same listener.
        TextView commentButton = (TextView) mNoUserComment.findViewById(R.id.commentBuuton);
        commentButton.setOnClickListener(commentButtonListener);
        mListView = (PadaPullListView) mainView.findViewById(R.id.app_list);
        mListView.setPadaListViewListener(mPadaListViewListener);
        // Only pull-up paging is enabled; the header pull callback does nothing.
        mListView.setFooterPullEnable(true);
        mListView.setHeaderPullEnable(false);
        // This header holds the rating summary filled by refreshGradeColumn and scrolls with the
        // list.
        View view = inflater.inflate(R.layout.user_comment_list_header, null);
        headerGradeHolder = new UserGradeHolder(view);
        mListView.addHeaderView(view);
        // setData should have run before this point, because the adapter takes verCode immediately
        // and the request posted here reads appId.
        bindData();
        return mainView;
    }


    /**
     * Copies the app fields used by the requests, the adapter and the installed check, and resets
     * paging to page one; it does not start a load.
     */
    public void setData(Apps3.AppDetail appInfoDetail) {
        mAppInfoDetail = appInfoDetail;
        appId = mAppInfoDetail.getAppId();
        verCode = mAppInfoDetail.getVerCode();
        verName = mAppInfoDetail.getVerName();
        packName = mAppInfoDetail.getPackName();
        showName = mAppInfoDetail.getShowName();
        mCurrentPage = 1;
    }

    /**
     * Creates a fresh adapter and posts MSG_REQUEST_DATA, so the request runs on a later turn of
     * mHandler rather than inside onCreateView.
     */
    public void bindData() {
        mAdapter = new UserCommentListAdapter(mContext, verCode);
        mListView.setAdapter(mAdapter);
        mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to AppInfoActivity so it can keep a reference to this fragment; any
        // other host activity throws ClassCastException.
        if (activity != null) {
            ((AppInfoActivity) activity).setmUserEvaluateFragment(this);
        }
    }

    /**
     * Shared by both comment buttons. A review dialog opens only when the package from setData is
     * installed on the device; otherwise a toast explains why not.
     */
    private class CommentButtonListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View button) {
            MobclickAgent.onEvent(mContext, "gamecenter_pv");
            ReportedManager.getInstance(mContext).reportDownload(
                    60004, "", "", "", "", "");
            if (!mApkInstalledManager.isApkLocalInstalled(packName)) {
                Logger
                        .d(TAG, "appId : " + appId + " 未安装");
                PadaToast
                        .show(App.getAppContext(),
                                App.getAppContext().getString(
                                        R.string.app_user_comment_tip));
            } else {
                showCommentDialog();
            }

        }
    }

    /**
     * Holds the header views for the rating summary, looked up once when the header is inflated.
     */
    private class UserGradeHolder {
        private Button commentButton;
        private RatingBar rating;
        private TextView grade;
        private TextView commentSum;
        private TextView commentTtile;
        private ProgressBar progressFive;
        private ProgressBar progressFour;
        private ProgressBar progressThree;
        private ProgressBar progressTwo;
        private ProgressBar progressOne;
        private TextView commentFive;
        private TextView commentFour;
        private TextView commentThree;
        private TextView commentTwo;
        private TextView commentOne;

        private UserGradeHolder(View convertView) {
            rating = (RatingBar) convertView
                    .findViewById(R.id.app_rating);
            grade = (TextView) convertView
                    .findViewById(R.id.avg_grade);
            commentSum = (TextView) convertView
                    .findViewById(R.id.app_comment_sum);
            commentTtile = (TextView) convertView
                    .findViewById(R.id.tv_comment_title);
            progressFive = (ProgressBar) convertView
                    .findViewById(R.id.user_comment_progress_five);
            progressFour = (ProgressBar) convertView
                    .findViewById(R.id.user_comment_progress_four);
            progressThree = (ProgressBar) convertView
                    .findViewById(R.id.user_comment_progress_three);
            progressTwo = (ProgressBar) convertView
                    .findViewById(R.id.user_comment_progress_two);
            progressOne = (ProgressBar) convertView
                    .findViewById(R.id.user_comment_progress_one);
            commentFive = (TextView) convertView
                    .findViewById(R.id.app_comment_num_five);
            commentFour = (TextView) convertView
                    .findViewById(R.id.app_comment_num_four);
            commentThree = (TextView) convertView
                    .findViewById(R.id.app_comment_num_three);
            commentTwo = (TextView) convertView
                    .findViewById(R.id.app_comment_num_two);
            commentOne = (TextView) convertView
                    .findViewById(R.id.app_comment_num_one);

        }
    }

    /**
     * Prefills the dialog with the comment submitted in this session if there is one. Otherwise it
     * uses the user's server-side comment when its id is positive, or else opens the dialog empty.
     */
    private void showCommentDialog() {
        mUserCommentDialog = new UserCommentDialog(mContext);
        mUserCommentDialog.setSubmitListener(mSubmitListener);

        if (submitUserCommentInfo != null) {
            mUserCommentDialog.setUserCommentInfo(submitUserCommentInfo);
        } else if (userInfo != null
                && userInfo.getUserCommentInfo() != null
                && userInfo.getUserCommentInfo().getCommentId() > 0) {
            mUserCommentDialog.setUserCommentInfo(userInfo
                    .getUserCommentInfo());
        }
        mUserCommentDialog.show();
    }

    /**
     * Sends the account name, or an empty string when no user info is available. The local
     * variable shadows the userName field, which is only set from the server reply.
     */
    private void reqAddComment() {
        String userName = (PSFManager.getInstance().getUserInfo() == null) ? ""
                : PSFManager.getInstance().getUserInfo().getUserName();
        MobclickAgent.onEvent(mContext, "user_comment",
                "req_add_comment");
        ReqAddCommentController reqAddCommentController = new ReqAddCommentController(
                mContext, userName, appId, starRating, verCode, verName,
                commentContent, mReqAddCommentListener);
        reqAddCommentController.doRequest();
    }

    /**
     * Sends one analytics event with the given value under the req_add_comment key.
     */
    public void reportData(String value) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("req_add_comment", value);
        MobclickAgent.onEvent(mContext, "user_comment", hashMap);
    }

    /**
     * Builds a local entry from the submitted values, with user id 0 and the current time. It then
     * updates the counters and the list without asking the server.
     */
    private void successSubmitComment() {
        String commentTime = DateUtil.getCurrentTime();
        submitDialog.dismiss();
        // 更新列表
        Apps3.UserCommentInfo.Builder builder = Apps3.UserCommentInfo
                .newBuilder();
        builder.setUserId(0);
        builder.setUserName(userName);
        builder.setUserScore(starRating);
        Logger.d(TAG, "commentTime: " + commentTime);
        builder.setComments(commentContent);
        builder.setCommentTime(commentTime);
        builder.setLocalVerCode(verCode);
        builder.setLocalVerName(verName);
        builder.setBrandName(DeviceInfo.getMachineName());
        // Drops the previous local submission, if any; on the first submit this is null and
        // nothing is removed.
        userCommentList.remove(submitUserCommentInfo);
        submitUserCommentInfo = builder.build();
        // The counters change before removeCommentInfo runs, so on the first submit the new vote
        // is added and the old server-side vote is then taken out.
        updateUserScoreInfo(starRating);
        if (mAdapter != null && mListView != null) {
            // The user's server-side comment is removed only once, after which commentInfoPos is
            // -1. The int argument makes remove here work by index.
            if (commentInfoPos != -1) {
                ((UserCommentListAdapter) mAdapter).removeData(commentInfoPos);
                userCommentList.remove(commentInfoPos);
                removeCommentInfo();
                commentInfoPos = -1;
            }

            // The adapter learns whether this is the first submit before the flag is cleared.
            mAdapter.setIsFirstSubmit(isFirstSubmit);
            isFirstSubmit = false;
            mAdapter.appendFirstData(submitUserCommentInfo);
            userCommentList.add(submitUserCommentInfo);
            mAdapter.notifyDataSetChanged();
            refreshUI();
        }
    }


    /**
     * Takes the user's server-side comment out of the counters. That means one comment and one
     * vote fewer, its score subtracted, its star count decremented and the average recomputed.
     */
    private void removeCommentInfo() {
        if (userInfo != null
                && userInfo.getUserCommentInfo() != null) {
            Apps3.UserCommentInfo info = userInfo.getUserCommentInfo();
            userInfo.setCommentTimes(userInfo
                    .getCommentTimes() - 1);
            userInfo.setScoreTimes(userInfo
                    .getScoreTimes() - 1);
            userInfo.setScoreSum(userInfo.getScoreSum() - info.getUserScore());
            updateScoreTimes(info.getUserScore(), userInfo);
            // The average is stored doubled, on a ten-point scale. For example, a sum of 14 over 4
            // comments gives 28 / 4 = 7, which refreshGradeColumn shows as 3.5 stars.
            userInfo.setScoreAvg(userInfo.getScoreSum() * 2
                    / userInfo.getCommentTimes());

        }
    }

    /**
     * Decrements the count for star value pos; a value outside 1 to 5 changes nothing.
     */
    private void updateScoreTimes(int pos, UserScoreInfo Info) {
        switch (pos) {
            case 1:
                Info.setScoreTime1(Info.getScoreTime1() - 1);
                break;
            case 2:
                Info.setScoreTime2(Info.getScoreTime2() - 1);
                break;
            case 3:
                Info.setScoreTime3(Info.getScoreTime3() - 1);
                break;
            case 4:
                Info.setScoreTime4(Info.getScoreTime4() - 1);
                break;
            case 5:
                Info.setScoreTime5(Info.getScoreTime5() - 1);
                break;
        }
    }

    /**
     * Expects userInfo from the first-page load. The first submit adds a vote; later submits
     * replace lastScore, so the totals stay fixed and only the sum and per-star counts move. For
     * example, submitting 4 adds 4 to the sum and one to the four-star count; submitting 2 next
     * adds 2 - 4 = -2 to the sum and moves a vote from four to two.
     */
    private void updateUserScoreInfo(int score) {
        Logger.d(TAG, "score :  " + score);
        if (isFirstSubmit) {
            userInfo.setCommentTimes(userInfo
                    .getCommentTimes() + 1);
            userInfo.setScoreTimes(userInfo
                    .getScoreTimes() + 1);
            userInfo.setScoreSum(userInfo.getScoreSum() + score);
        } else {
            userInfo.setScoreSum(userInfo.getScoreSum()
                    + score - lastScore);
            updateScoreTimes(lastScore, userInfo);

        }
        userInfo.setScoreAvg(userInfo.getScoreSum() * 2
                / userInfo.getCommentTimes());
        // A score outside 1 to 5 changes no per-star count but still counts in the sum.
        switch (score) {
            case 1:
                userInfo.setScoreTime1(userInfo
                        .getScoreTime1() + 1);
                break;
            case 2:
                userInfo.setScoreTime2(userInfo
                        .getScoreTime2() + 1);
                break;
            case 3:
                userInfo.setScoreTime3(userInfo
                        .getScoreTime3() + 1);
                break;
            case 4:
                userInfo.setScoreTime4(userInfo
                        .getScoreTime4() + 1);
                break;
            case 5:
                userInfo.setScoreTime5(userInfo
                        .getScoreTime5() + 1);
                break;
        }
        lastScore = score;
    }

    /**
     * Chooses between the empty state and the comment area by whether userCommentList has entries,
     * and redraws the header only when it does.
     */
    private void refreshUI() {
        if (userCommentList.size() > 0) {
            mNoUserComment.setVisibility(View.GONE);
            mShowUserComment.setVisibility(View.VISIBLE);
            refreshGradeColumn();
        } else {
            mNoUserComment.setVisibility(View.VISIBLE);
            mShowUserComment.setVisibility(View.GONE);
        }
    }

    /**
     * Fragment.getString throws when the fragment is detached, so refreshGradeColumn checks this
     * first.
     */
    private boolean isInActivity() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    private void refreshGradeColumn() {
        if (!isInActivity() || userInfo == null) {
            return;
        }
        // Zero counts would divide by zero below, so the header keeps its old values and the
        // counts are logged.
        if (userInfo.getScoreTimes() == 0
                || userInfo.getCommentTimes() == 0) {
            Logger.e(TAG, "数据异常 ：userCommentList.size=  "
                    + userCommentList.size() + "  userInfo.getScoreTimes= "
                    + userInfo.getScoreTimes() + "userInfo.getCommentTimes="
                    + userInfo.getCommentTimes());
            return;
        }
        headerGradeHolder.rating.setRating(userInfo.getScoreAvg() / 2f);
        // The text shows the plain mean: a sum of 14 over 4 comments gives 3.5.
        headerGradeHolder.grade.setText(getString(R.string.app_user_comment_grade,
                userInfo.getScoreSum() * 1.0 / userInfo.getCommentTimes()));
        headerGradeHolder.commentSum.setVisibility(View.VISIBLE);
        headerGradeHolder.commentSum.setText(getString(R.string.app_user_comment_sum, userInfo
                .getScoreTimes()));
        headerGradeHolder.commentTtile.setText(getString(R.string.app_user_comment_title, userInfo
                .getCommentTimes()));

        // Each bar shows that star value's share of all votes as an integer percent. For example,
        // 3 five-star votes out of 8 gives 300 / 8 = 37.
        headerGradeHolder.progressFive
                .setProgress(userInfo.getScoreTime5()
                        * 100 / userInfo.getScoreTimes());
        headerGradeHolder.progressFour
                .setProgress(userInfo.getScoreTime4()
                        * 100 / userInfo.getScoreTimes());
        headerGradeHolder.progressThree
                .setProgress(userInfo.getScoreTime3()
                        * 100 / userInfo.getScoreTimes());
        headerGradeHolder.progressTwo
                .setProgress(userInfo.getScoreTime2()
                        * 100 / userInfo.getScoreTimes());
        headerGradeHolder.progressOne
                .setProgress(userInfo.getScoreTime1()
                        * 100 / userInfo.getScoreTimes());

        headerGradeHolder.commentFive
                .setText(getString(R.string.app_user_comment_num,
                        userInfo.getScoreTime5()));
        headerGradeHolder.commentFour
                .setText(getString(R.string.app_user_comment_num,
                        userInfo.getScoreTime4()));
        headerGradeHolder.commentThree
                .setText(getString(R.string.app_user_comment_num,
                        userInfo.getScoreTime3()));
        headerGradeHolder.commentTwo
                .setText(getString(R.string.app_user_comment_num,
                        userInfo.getScoreTime2()));
        headerGradeHolder.commentOne
                .setText(getString(R.string.app_user_comment_num,
                        userInfo.getScoreTime1()));
    }

    /**
     * Asks for page mCurrentPage at the USER_COMMENT_LIST page size; the reply arrives in
     * mReqUserCommentsListener.
     */
    private void reqCommentList() {
        ReqUserCommentsListController controller = new ReqUserCommentsListController(mContext, appId, ProtocolListener.PAGE_SIZE.USER_COMMENT_LIST, mCurrentPage, mReqUserCommentsListener);
        controller.doRequest();
    }

    /**
     * Resets to page one and shows the loading view; the reply replaces both the list and the
     * score summary.
     */
    private void reqUserCommentInfo() {
        mCurrentPage = 1;
        mPadaLoadingView.showLoading();
        ReqUserCommentFragmentController reqUserCommentFragmentController = new ReqUserCommentFragmentController(mContext, appId, ProtocolListener.PAGE_SIZE.USER_COMMENT_LIST, mCurrentPage, mReqUserCommentFragmentListener);
        reqUserCommentFragmentController.doRequest();
    }

    /**
     * Hands the whole userCommentList to the adapter, then on page one records where the user's
     * own comment sits. If several entries match, the last index wins. Page one needs userInfo and
     * its comment to be non-null.
     */
    private void reqDataSuccess() {
        mAdapter.appendData(userCommentList, true);
        mAdapter.notifyDataSetChanged();
        if (mCurrentPage == 1) {
            for (int i = 0; i < userCommentList.size(); i++) {
                if (userCommentList.get(i).getUserEI()
                        .equals(userInfo.getUserCommentInfo().getUserEI())) {
                    commentInfoPos = i;
                }
            }
        }
        // Advances the page so that the next load-more asks for the following one.
        mCurrentPage += 1;
        mListView.stopFooterRefresh();
        refreshUI();
    }
}
