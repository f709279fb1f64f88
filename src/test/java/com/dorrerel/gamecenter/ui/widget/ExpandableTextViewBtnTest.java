/*
 * Checks ExpandableTextViewBtn through its first child, the TextView, and its third child, the
 * Button. A long text is cut to 100 characters plus an ellipsis, the button expands it and changes
 * its label, and a short text hides the button.
 */
package com.dorrerel.gamecenter.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ExpandableTextViewBtnTest {

    @Test
    public void aLongDescriptionShowsTrimmedUntilExpandedAndAShortOneHasNoButton() {
        ExpandableTextViewBtn view = new ExpandableTextViewBtn(Robolectric.buildActivity(android.app.Activity.class).get());
        TextView text = (TextView) view.getChildAt(0);
        Button button = (Button) view.getChildAt(2);
        StringBuilder longText = new StringBuilder();
        // 30 copies of a 7-character sentence make 210 characters, well past the 100 that are
        // shown trimmed.
        for (int i = 0; i < 30; i++) {
            longText.append("一款赛车游戏。");
        }

        view.setText(longText);
        // 101 is the first 100 characters plus the single ellipsis character at index 100.
        assertEquals(101, text.getText().length());
        assertEquals("…", text.getText().subSequence(100, 101).toString());
        assertEquals("展开全文", button.getText().toString());

        button.performClick();
        assertEquals(longText.toString(), text.getText().toString());
        assertEquals("收起", button.getText().toString());

        // Seven characters fit without trimming, so the button is hidden with GONE.
        view.setText("一款赛车游戏。");
        assertEquals(View.GONE, button.getVisibility());
    }
}
