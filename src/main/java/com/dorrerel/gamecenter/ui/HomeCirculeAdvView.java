/*
 * Runs a looping banner of ad images that advances on its own and lets the user tap an ad.
 * scrollViewAddData inflates one child view per ad into a circular HorizonScrollLayout, sizes the
 * dot indicator to match, and starts a Handler timer. Each timer message moves to the next screen
 * and posts the next message while auto-scrolling is on and ads exist. A touch stops the timer and
 * lifting the finger starts it again, and onScreenChange keeps the dots in step with manual
 * swipes. destoryCirclue clears the handler field, so start and stop do nothing afterwards and the
 * pending message does not post another.
 */
package com.dorrerel.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.ArrayList;

public class HomeCirculeAdvView {
    /**
     * Delay in milliseconds between automatic advances and before the first advance after a
     * (re)start.
     */
    private static final int TIME_CIRCULE_START = 4000;
    private static final int MSG_HOME_CIRCULE = 0;
    private static final String TAG = "HomeCirculeAdvView";
    private final Context context;
    private final HorizonScrollLayout mHorizonScrollLayout;
    private final DotProgressBar mDotProgressBar;
    private CirculeAdvListener listener;
    /**
     * Starts true, but nothing scrolls until startCricle posts the first message.
     */
    private boolean isCircule = true;

    public HomeCirculeAdvView(View layout, Context context) {
        this.context = context;
        mHorizonScrollLayout = (HorizonScrollLayout) layout.findViewById(R.id.top_adv);
        mHorizonScrollLayout.setEnableOverScroll(false);
        mHorizonScrollLayout.setLockAllWhenTouch(true);
        mHorizonScrollLayout.setScrollSlop(1.75f);
        mHorizonScrollLayout.setCircle(true);

        mDotProgressBar = (DotProgressBar) layout.findViewById(R.id.top_adv_dot);
        mDotProgressBar.setDotbarIconResource(R.drawable.home_scroll_ad_dot_white,
                R.drawable.home_scroll_ad_dot_black);
        mDotProgressBar.setVisibility(View.VISIBLE);
        // Scroll state type 1 means the user has pressed down and type 0 means released; other
        // types leave the timer as it is.
        mHorizonScrollLayout.setOnTouchScrollListener(new HorizonScrollLayout.OnTouchScrollListener() {

            @Override
            public void onScreenChange(int displayScreem) {
                mDotProgressBar.setCurProgress(displayScreem);
            }

            @Override
            public void onScroll(View view, float scrollX, float maxScrollX) {
            }

            @Override
            public void onScrollStateChanged(int type, int curScreem) {
                // 1: 触摸按下时停止轮播, 0: 松开后重新开始轮播
                if (1 == type) {
                    stopCricule();
                } else if (type == 0) {
                    startCricle();
                }
            }
        });
    }

    public void addAdvListener(CirculeAdvListener listener) {
        this.listener = listener;
    }

    private void circuleAdv() {
        // With no ads there is no screen to move to, so the call does nothing.
        if (infoSize > 0) {
            mHorizonScrollLayout.displayNextScreen();
            mDotProgressBar.setCurProgress(getCurScreen());
        }
    }

    /**
     * Written by scrollViewAddData and read by the timer; 0 stops the loop from posting again.
     */
    int infoSize = 0;

    public void scrollViewAddData(ArrayList<Apps3.AdElement> infos) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ArrayList<Apps3.AdElement> infoLists = infos;
        infoSize = infoLists.size();
        mDotProgressBar.setTotalNum(infoLists.size());
        mDotProgressBar.setDotbarNum(infoLists.size());
        // Clears the old children so that a second data load replaces the ads rather than adding
        // to them.
        if (mHorizonScrollLayout.getChildCount() > 0) {
            mHorizonScrollLayout.removeAllViews();
        }
        for (int i = 0; i < infoLists.size(); i++) {
            final Apps3.AdElement info = infoLists.get(i);
            // The loop index is copied into a final local so the click listener reports this ad's
            // position.
            final int j = i;
            ViewGroup framelayout = (ViewGroup) inflater.inflate(R.layout.home_adv_child, null);
            mHorizonScrollLayout.addView(framelayout);
            final ImageView imageView = (ImageView) framelayout.findViewById(R.id.home_first_adv_child);
            ImageLoader.getInstance().displayImage(info.getAdsPicUrlLand(), imageView, DisplayOptions.optionBigMapHomepage);
            framelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports type 2 with the tapped ad; addAdvListener must be called before any
                    // tap, because listener is used without a null check.
                    listener.onCirCuleAdvListener(j, 2, info);
                }
            });
        }
        // Called even for an empty list; in that case the first message arrives, sees infoSize 0
        // and posts nothing more.
        startCricle();
    }

    public void stopCricule() {
        isCircule = false;
        // Removing the pending message stops the loop at once instead of after one more advance.
        if (mScrollHandler != null) {
            mScrollHandler.removeMessages(MSG_HOME_CIRCULE);
        }
    }

    public interface CirculeAdvListener {
        void onCirCuleAdvListener(int position, int type, Apps3.AdElement element);
    }

    public boolean isCricle() {
        return isCircule;
    }

    private void startCricle() {
        isCircule = true;
        if (mScrollHandler != null) {
            // Removing first keeps only one message chain alive, so repeated starts from touch,
            // data load or onReply do not make the banner advance faster.
            mScrollHandler.removeMessages(MSG_HOME_CIRCULE);
            mScrollHandler.sendEmptyMessageDelayed(MSG_HOME_CIRCULE, TIME_CIRCULE_START);
        }
    }

    /**
     * Moves both the scroll layout and the dots to the same screen so they stay in step.
     */
    public void setCurScreen(int curPosition) {
        mHorizonScrollLayout.setDefaultScreem(curPosition);
        mDotProgressBar.setCurProgress(curPosition);
    }

    public int getCurScreen() {
        return mHorizonScrollLayout.getCurScreen();
    }

    /**
     * Built without an explicit Looper, so it uses the Looper of the thread that creates this
     * object, which must have one.
     */
    @SuppressLint("HandlerLeak")
    private Handler mScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HOME_CIRCULE:
                    // Checking the field for null ends the loop after destoryCirclue, even though
                    // one message may still be queued.
                    if (isCircule && infoSize > 0 && mScrollHandler != null) {
                        circuleAdv();
                        // Reposts itself after each advance, so the banner keeps moving until
                        // isCircule goes false, ads run out, or the handler is cleared.
                        mScrollHandler.sendEmptyMessageDelayed(
                                MSG_HOME_CIRCULE, HomeCirculeAdvView.TIME_CIRCULE_START);
                    }
                    break;
            }
        };
    };

    /**
     * Restarts auto-scrolling with a fresh delay, for example when the banner becomes visible
     * again.
     */
    public void onReply() {
        startCricle();
    }

    public void destoryCirclue() {
        // After this, startCricle and stopCricule skip their handler calls, so auto-scrolling
        // cannot be restarted on this instance.
        mScrollHandler = null;
    }
}
