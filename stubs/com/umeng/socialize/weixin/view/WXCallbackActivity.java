// Stand-in for the Umeng SDK's WXCallbackActivity: the screen WeChat would call back; a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
