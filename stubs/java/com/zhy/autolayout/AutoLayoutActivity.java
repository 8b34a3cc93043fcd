package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Stands in for AutoLayout's activity base (not served by any registry): a plain AppCompatActivity,
 * without the screen-size scaling of layouts.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
