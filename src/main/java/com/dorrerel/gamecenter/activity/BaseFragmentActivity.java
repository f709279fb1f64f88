package com.dorrerel.gamecenter.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the screens whose tabs are support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
