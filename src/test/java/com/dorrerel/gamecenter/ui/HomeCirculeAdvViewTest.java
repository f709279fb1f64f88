/*
 * Builds a header that holds a HorizonScrollLayout (id top_adv) and a DotProgressBar (id
 * top_adv_dot), hands it to HomeCirculeAdvView and adds three ads. It then moves Robolectric's
 * main looper forward by set amounts to check the automatic turn every four seconds, the scroll
 * offset and which dot is lit. The main looper only runs posted and delayed work when the test
 * idles it, so each check sees an exact point in time.
 */
package com.dorrerel.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class HomeCirculeAdvViewTest {

    @Test
    public void theCarouselTurnsEveryFourSecondsFromTheLastAdBackToTheFirstWithItsDot() {
        // setup() takes the activity through its start-up calls, so the content view set below is
        // attached and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shared ImageLoader singleton is initialised before the view is given ads with
        // picture URLs.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        FrameLayout header = new FrameLayout(activity);
        HorizonScrollLayout pages = new HorizonScrollLayout(activity, null);
        pages.setId(R.id.top_adv);
        DotProgressBar dots = new DotProgressBar(activity, null);
        dots.setId(R.id.top_adv_dot);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the pages fill the header and the dots
        // take their own size.
        header.addView(pages, new FrameLayout.LayoutParams(-1, -1));
        header.addView(dots, new FrameLayout.LayoutParams(-2, -2));
        // The fixed height of 200 gives the header a real size, so pages.getWidth() is not zero
        // and the scrollX check below compares real offsets.
        activity.setContentView(header, new LinearLayout.LayoutParams(-1, 200));
        HomeCirculeAdvView adv = new HomeCirculeAdvView(header, activity);
        ArrayList<Apps3.AdElement> ads = new ArrayList<Apps3.AdElement>();
        for (int i = 1; i <= 3; i++) {
            // Each ad gets element type 2 and its own landscape picture URL, numbered 1 to 3.
            ads.add(Apps3.AdElement.newBuilder().setElemType(2)
                    .setAdsPicUrlLand("http://fs1.download.example/img/ad" + i + ".png").build());
        }
        adv.scrollViewAddData(ads);
        // Idling runs the work that adding data posted, so the three pages exist before the counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pages.getChildCount());
        assertEquals(0, adv.getCurScreen());

        // Each look comes 900 ms after a turn, when its scroll has ended; computeScroll is what a
        // drawn frame calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Expected screen after each four-second step: 0 goes to 1, then 2, then wraps back to 0.
        int[] expected = {1, 2, 0};
        for (int screen : expected) {
            // idleFor runs every delayed message that falls due in the window, so exactly one turn
            // happens on each pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            pages.computeScroll();
            assertEquals(screen, adv.getCurScreen());
            // The offset is the screen index times the page width, e.g. screen 2 with width W
            // gives 2W, and the wrap back to screen 0 gives 0.
            assertEquals(screen * pages.getWidth(), pages.getScrollX());
            for (int i = 0; i < 3; i++) {
                ImageView dot = (ImageView) dots.getChildAt(i);
                // Only the dot at the current index uses the white drawable, and the other two use
                // the black one.
                assertEquals(i == screen ? R.drawable.home_scroll_ad_dot_white : R.drawable.home_scroll_ad_dot_black,
                        shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
