/*
 * Declares the callback used to start an animation on an icon ImageView.
 */
package com.dorrerel.gamecenter.logic;

import android.widget.ImageView;

/** Description 图标动画监听*/
public interface DownloadAnimInterface {
    void startIconAnimation(ImageView imgView);
}
