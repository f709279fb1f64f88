/*
 * Drives ProgressButton and DownloadListButton through TaskState values with setState. For each
 * state it checks the label and the resource id that the background drawable was created from, and
 * in some states the text colour. Order matters in the first test: setProgress(42) comes before
 * LOADING because the LOADING label is built from that progress.
 */
package com.dorrerel.gamecenter.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.dorrerel.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

import pada.juidownloadmanager.DownloadTask.TaskState;

/**
 * What a download button shows for a task's state: a word and a colour (its background).
 */
@RunWith(AppTestRunner.class)
public class DownloadButtonStatesTest {

    /**
     * The background is compared by the resource it was inflated from, read through Robolectric's
     * drawable shadow, not by its pixels.
     */
    private static void assertShows(Button button, String word, int background) {
        assertEquals(word, button.getText().toString());
        assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theListAndDetailButtonShowsDownloadPercentInstallOpenUpdateAndRetry() {
        // The activity is only built, not set up, because making a view needs no more than a
        // context.
        ProgressButton button = new ProgressButton(Robolectric.buildActivity(Activity.class).get(), null);

        button.setState(TaskState.NOTSTART);
        assertShows(button, "下载", R.drawable.green_btn_selector);
        // The progress must be set before the state changes to LOADING, or the label would not
        // read 42%.
        button.setProgress(42);
        button.setState(TaskState.LOADING);
        assertShows(button, "42%", R.drawable.yellow_bnt_selector);
        button.setState(TaskState.SUCCEEDED);
        assertShows(button, "安装", R.drawable.blue_btn_selector);
        button.setState(TaskState.INSTALLED);
        assertShows(button, "打开", R.drawable.white_bnt_selector);
        // INSTALLED gives grey text 0xff6e6e6e on the white background.
        assertEquals(0xff6e6e6e, button.getCurrentTextColor());
        button.setState(TaskState.UPDATE);
        assertShows(button, "更新", R.drawable.green_btn_selector);
        // UPDATE brings the text back to white, so each state sets its own colour and nothing is
        // carried over from the last state.
        assertEquals(0xffffffff, button.getCurrentTextColor());
        button.setState(TaskState.FAILED_NETWORK);
        // FAILED_NETWORK shares the green background with NOTSTART and UPDATE. Of the states
        // checked, only FAILED_NOEXIST uses red.
        assertShows(button, "重试", R.drawable.green_btn_selector);
        button.setState(TaskState.FAILED_NOEXIST);
        assertShows(button, "删除", R.drawable.red_bnt_selector);
    }

    @Test
    public void theDownloadListButtonOffersPauseWhileLoadingAndResumeWhenStopped() {
        // This button takes a single constructor argument, unlike ProgressButton.
        DownloadListButton button = new DownloadListButton(Robolectric.buildActivity(Activity.class).get());

        button.setState(TaskState.LOADING);
        // In this button LOADING shows a pause label instead of a percentage.
        assertShows(button, "暂停", R.drawable.yellow_bnt_selector);
        button.setState(TaskState.STOPPED);
        assertShows(button, "继续", R.drawable.blue_btn_selector);
        button.setState(TaskState.FAILED_BROKEN);
        assertShows(button, "重新下载", R.drawable.green_btn_selector);
        // Only the label and text colour are checked for INSTALLING.
        button.setState(TaskState.INSTALLING);
        assertEquals("安装中", button.getText().toString());
        assertEquals(0xff4c4c4c, button.getCurrentTextColor());
    }
}
