/*
 * Sends real requests from the app's controllers to the replacement server and checks what reaches
 * their listeners. Every listener writes what it receives into the shared field result. await()
 * pumps the main looper until that field is set, then hands the value back and clears it, so each
 * doRequest() must be followed by one await() before the next request. Recorder supplies the two
 * failure callbacks, which each listener inherits. setUp starts the server and fills DeviceInfo
 * before every test.
 */
package com.dorrerel.gamecenter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorrerel.gamecenter.DeviceInfo;
import com.dorrerel.gamecenter.fragment.UserScoreInfo;
import com.dorrerel.gamecenter.protocol.Apps3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pada.juiselfupdate.controller.ReqSelfUpdateController;
import pada.juiselfupdate.protocol.Updater;
import replacement.ReplacementServer;

/**
 * Requests go through the real controllers, pada.juinet and Volley to the replacement server and
 * back to the listeners.
 */
@RunWith(AppTestRunner.class)
public class ProtocolControllersTest {

    private Context context;

    /** What a listener was told: the success values, or "failed code msg" / "net code msg". */
    private volatile Object result;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.startShared();
        context = RuntimeEnvironment.getApplication();
        // Device info must be set before any request goes out; the comment test later compares its
        // machine name with the brand on the listed comment.
        DeviceInfo.setDeviceInfo(context);
    }

    @Test
    public void aSingleRequestIsAnsweredAndItsCachedAnswerRevalidatedAsNotModified() throws Exception {
        new ReqTopicsController(context, new TopicsListener()).doRequest();
        Object[] first = (Object[]) await();
        assertEquals(200, first[1]);
        List<Apps3.Topic> topics = (List<Apps3.Topic>) first[0];
        assertEquals(2, topics.size());
        assertEquals("经典赛车合集", topics.get(0).getTopicName());

        // The second identical request gets 304 back, yet the listener still receives topics equal
        // to the first answer, so the cached body is what it is handed.
        new ReqTopicsController(context, new TopicsListener()).doRequest();
        Object[] second = (Object[]) await();
        assertEquals(304, second[1]);
        assertEquals(topics, second[0]);
    }

    @Test
    public void aBatchRequestHandsBackEveryAnswerInRequestOrder() throws Exception {
        // One batch request fills three ad lists and two app lists, each in the order it was asked
        // for.
        new ReqRecommendFragmentController(context, new RecommendListener()).doRequest();
        Object[] got = (Object[]) await();
        List<List<Apps3.AdElement>> ads = (List<List<Apps3.AdElement>>) got[0];
        List<List<Apps3.AppInfo>> apps = (List<List<Apps3.AppInfo>>) got[1];
        assertEquals(3, ads.size());
        assertEquals(3, ads.get(0).size());
        assertEquals("三国群英", ads.get(0).get(0).getAppInfo().getShowName());
        assertEquals("动作射击", ads.get(1).get(0).getJumpAppTypeName());
        assertEquals(5, ads.get(2).get(0).getElemType());
        assertEquals(2, apps.size());
        assertEquals("龙之传说", apps.get(0).get(0).getShowName());
        assertEquals("星际战舰", apps.get(1).get(0).getShowName());
    }

    @Test
    public void anAddedCommentIsCountedAndListedBackAsTheDevicesOwn() throws Exception {
        new ReqAddCommentController(context, "", 9, 4, 15, "5.2.0", "关卡很多", new AddCommentListener())
                .doRequest();
        assertEquals("游客", await());

        // Listing comments after adding one shows it as the newest entry, with the score summary
        // counting it.
        new ReqUserCommentFragmentController(context, 9, 20, 1, new CommentsListener()).doRequest();
        Object[] got = (Object[]) await();
        UserScoreInfo score = (UserScoreInfo) got[0];
        List<Apps3.UserCommentInfo> comments = (List<Apps3.UserCommentInfo>) got[1];
        assertEquals(2, score.getCommentTimes());
        assertEquals(9, score.getScoreSum());
        assertEquals(1, score.getScoreTime4());
        assertEquals("关卡很多", score.getUserCommentInfo().getComments());
        assertEquals(2, comments.size());
        assertEquals("关卡很多", comments.get(0).getComments());
        assertEquals(DeviceInfo.getMachineName(), comments.get(0).getBrandName());
    }

    @Test
    public void aFailedAnswerReachesOnReqFailedAloneForASingleAndABatchRequest() throws Exception {
        // Id 999 is not in the catalogue, so the server answers with code 1 and its message.
        new ReqAppInfoDetailController(context, 999, 0, "", 0, new DetailListener()).doRequest();
        assertEquals("failed 1 应用不存在", await());

        CommentsListener listener = new CommentsListener();
        new ReqUserCommentFragmentController(context, 999, 20, 1, listener).doRequest();
        assertEquals("failed 1 应用不存在", await());
        // succeeded stays null, proving the success callback did not also run for the failed
        // batch.
        assertNull(listener.succeeded);
    }

    @Test
    public void aReplyUnderAnotherActionReachesOnNetError() throws Exception {
        String action = ProtocolListener.ACTION.ACTION_TOPICS;
        // Renaming the action makes the reply's action disagree with the request's. The finally
        // block restores the static, so other tests are unaffected.
        ProtocolListener.ACTION.ACTION_TOPICS = "ReqTopic";
        try {
            new ReqTopicsController(context, new TopicsListener()).doRequest();
            String got = (String) await();
            assertTrue(got, got.startsWith("net " + ProtocolListener.ERROR.ERROR_ACTION_MISMATCH + " "));
        } finally {
            ProtocolListener.ACTION.ACTION_TOPICS = action;
        }
    }

    @Test
    public void theSelfUpdateOffersTheNewerVersion() throws Exception {
        new ReqSelfUpdateController(context, new UpdateListener()).doRequest();
        Updater.RspUpdate update = (Updater.RspUpdate) await();
        assertEquals(2, update.getNewVerCode());
        assertEquals("http://fs1.download.example/apk/com.dorrerel.gamecenter-2.apk", update.getPackUrl());
    }

    /** Tells a failure as "failed code msg" and a network error as "net code msg". */
    private class Recorder {
        /**
         * The signatures match the failure callbacks of the listener interfaces, so each subclass
         * implements them through Recorder.
         */
        public void onReqFailed(int code, String strErr) {
            result = "failed " + code + " " + strErr;
        }

        public void onNetError(int code, String strErr) {
            result = "net " + code + " " + strErr;
        }
    }

    private class TopicsListener extends Recorder implements ProtocolListener.ReqTopicsListener {
        @Override
        public void onReqTopicsSucceed(List<Apps3.Topic> topicList, int backCode) {
            result = new Object[] {topicList, backCode};
        }
    }

    private class CommentsListener extends Recorder implements ProtocolListener.ReqUserCommentFragmentListener {
        /**
         * Kept apart from result, because await() clears result while this field keeps its value.
         */
        Object succeeded;

        @Override
        public void onReqUserCommentFragmentSucceed(UserScoreInfo scoreInfo,
                List<Apps3.UserCommentInfo> commentList) {
            succeeded = new Object[] {scoreInfo, commentList};
            result = succeeded;
        }
    }

    private class RecommendListener extends Recorder implements ProtocolListener.ReqRecommendFragmentListener {
        @Override
        public void onReqRecommendFragmentSucceed(List<List<Apps3.AdElement>> ads,
                List<List<Apps3.AppInfo>> apps, int backCode) {
            result = new Object[] {ads, apps};
        }
    }

    private class AddCommentListener extends Recorder implements ProtocolListener.ReqAddCommentListener {
        @Override
        public void onReqAddCommentSucceed(long commentId, String name) {
            result = name;
        }
    }

    private class DetailListener extends Recorder implements ProtocolListener.ReqAppDetailListener {
        @Override
        public void onReqAppInfoDetailSucceed(Apps3.AppDetail appDetail) {
            result = appDetail;
        }
    }

    private class UpdateListener extends Recorder implements ReqSelfUpdateController.ReqUpdateListener {
        @Override
        public void onReqUpdateSucceed(Updater.RspUpdate update) {
            result = update;
        }
    }

    /** Runs the main looper until a listener is told something, and takes what it was told. */
    private Object await() throws InterruptedException {
        // Gives up after 20 seconds. idle() runs queued main-looper work, and the short sleep lets
        // network threads move on between passes.
        long end = System.currentTimeMillis() + 20000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Object got = result;
        // Cleared so the next await() waits for a new answer; a null left after the deadline fails
        // with "no answer".
        result = null;
        assertTrue("no answer", got != null);
        return got;
    }
}
