package com.dorrerel.gamecenter.activity;

import android.app.Activity;

/**
 * The base of the screens that hold no fragments. The screens call the statistics themselves.
 */
public class BaseActivity extends Activity {
}
