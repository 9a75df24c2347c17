package com.selrivex.activity;

import android.app.Activity;

/**
 * Common base of the login and map screens.
 */
public class BaseActivity extends Activity {
}
