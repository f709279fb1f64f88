/*
 * Checks the comments tab of an app's page against the replacement server. It covers the score
 * summary and paged comment list of 三国群英, and the posting of a comment on 龙之传说, which is allowed
 * only once the game is installed and a user is signed in. commentsTab opens the page through
 * AppInfoActivityTest's helpers, switches to the 评论 tab and waits until either the comment view or
 * the empty view shows. The list counts a header and a footer besides the comments, so counts are
 * taken minus two and the first comment sits at position 1. endOfList scrolls to the footer so
 * that a tap on it asks for the next page.
 */
package com.dorrerel.gamecenter.fragment;

import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.appInfo;
import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.install;
import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.open;
import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.logic.PSFManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.UserCommentDialog;
import com.dorrerel.gamecenter.ui.widget.UserCommentSubmitDialog;
import com.dorrerel.padasf.sdk.entry.PsfUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/**
 * The comments tab of an app's page, against the replacement server's comments
 * (stubs/server/data/comments.json).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppInfoUserCommentFragmentTest {
    /** 三国群英: 22 comments, scores 1 to 5 given 1, 2, 4, 7 and 8 times. */
    private static final int THREEKINGDOMS = 14;
    /** 龙之传说: 3 comments, of 5, 4 and 3 stars. */
    private static final int DRAGONLEGEND = 3;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.startShared();
    }

    @Test
    public void theScoreSummaryAndTheCommentsShowAndTheListsEndLoadsTheNextPage() throws Exception {
        AppInfoActivity page = commentsTab(THREEKINGDOMS);
        // 3.9 is the mean of the 22 scores: (1×1 + 2×2 + 3×4 + 4×7 + 5×8) / 22 = 85 / 22 ≈ 3.86,
        // shown to one decimal.
        assertEquals("3.9分", ((TextView) page.findViewById(R.id.avg_grade)).getText().toString());
        assertEquals("22人评分", ((TextView) page.findViewById(R.id.app_comment_sum)).getText().toString());
        assertEquals("用户评论（22）", ((TextView) page.findViewById(R.id.tv_comment_title)).getText().toString());
        // 8 of 22 gave five stars
        assertEquals(36, ((ProgressBar) page.findViewById(R.id.user_comment_progress_five)).getProgress());
        assertEquals("8人", ((TextView) page.findViewById(R.id.app_comment_num_five)).getText().toString());
        assertEquals("1人", ((TextView) page.findViewById(R.id.app_comment_num_one)).getText().toString());

        // the newest first, twenty a page
        final ListView list = (ListView) page.findViewById(R.id.app_list);
        // The adapter holds the header at position 0 and the footer after the comments, hence the
        // minus two; the first page brings 20 of the 22, the newest, 玩家22号, at position 1.
        assertEquals(20, list.getAdapter().getCount() - 2);
        assertEquals("玩家22号", ((Apps3.UserCommentInfo) list.getItemAtPosition(1)).getUserName());
        endOfList(list).performClick();
        // The second page adds the remaining 2, so the oldest, 玩家1号, lands at position 22.
        AppTestRunner.waitUntil("the second page", () -> list.getAdapter().getCount() - 2 == 22);
        assertEquals("玩家1号", ((Apps3.UserCommentInfo) list.getItemAtPosition(22)).getUserName());
        endOfList(list).performClick();
        // A further request finds nothing more: the page toasts that this is the last page, the
        // count stays at 22 and the footer is hidden.
        AppTestRunner.waitUntil("the last page", () -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, list.getAdapter().getCount() - 2);
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void aSignedInUserOfTheInstalledAppPostsACommentThatComesFirstAndCounts() throws Exception {
        AppInfoActivity page = commentsTab(DRAGONLEGEND);
        View commentButton = page.findViewById(R.id.comment_button);
        commentButton.performClick();
        // Before the game is installed the button only toasts, and no dialog opens.
        assertEquals("安装该游戏后才能评论", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        install("com.example.game.dragonlegend");
        // as the pay app's sign-in leaves it
        PSFManager.getInstance().setUserInfo(new PsfUserInfo("龙骑士", 0));
        commentButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Once the game is installed and a user is signed in, the same tap opens the comment
        // dialog.
        assertTrue(dialog instanceof UserCommentDialog && dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.app_rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.write_comment)).setText("转职系统很有深度。");
        // Submitting shows a second dialog, the progress one, over the comment dialog; both must
        // be closed once the server has answered.
        dialog.findViewById(R.id.submit).performClick();
        final Dialog submitting = ShadowDialog.getLatestDialog();
        assertTrue(submitting instanceof UserCommentSubmitDialog && submitting.isShowing());

        AppTestRunner.waitUntil("the comment sent", () -> !submitting.isShowing());
        assertFalse(dialog.isShowing());
        ListView list = (ListView) page.findViewById(R.id.app_list);
        // The new comment comes first, at position 1 right after the header, ahead of the server's
        // three.
        Apps3.UserCommentInfo first = (Apps3.UserCommentInfo) list.getItemAtPosition(1);
        assertEquals("龙骑士", first.getUserName());
        assertEquals("转职系统很有深度。", first.getComments());
        assertEquals(4, first.getUserScore());
        assertEquals(4, list.getAdapter().getCount() - 2);
        assertEquals("用户评论（4）", ((TextView) page.findViewById(R.id.tv_comment_title)).getText().toString());
        // 5, 4, 3 and the new 4
        assertEquals("4.0分", ((TextView) page.findViewById(R.id.avg_grade)).getText().toString());
        // Average (5 + 4 + 3 + 4) / 4 = 16 / 4 = 4.0, and the four-star count rises from 1 to 2.
        assertEquals("2人", ((TextView) page.findViewById(R.id.app_comment_num_four)).getText().toString());
    }

    /** The footer that the user comes to at the list's end. */
    private static View endOfList(ListView list) {
        // Selecting the last position and running the main looper lays out the list's end, so the
        // footer view can be found and tapped.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewById(R.id.xlistview_footer_content);
    }

    /** The page of a catalogue app, on its comments tab once they came. */
    private static AppInfoActivity commentsTab(int appId) throws Exception {
        AppInfoActivity page = open(new Intent().putExtra("group_info", appInfo(appId)));
        // The page is switched to the comments tab by tapping the tab labelled 评论.
        tab(page, "评论").performClick();
        final View comments = page.findViewById(R.id.show_user_comment);
        final View none = page.findViewById(R.id.no_user_comment);
        // Either view counts as done, so the helper also serves an app with no comments.
        AppTestRunner.waitUntil("the comments", () -> comments.getVisibility() == View.VISIBLE
                || none.getVisibility() == View.VISIBLE);
        return page;
    }
}
