// Stand-in for the Umeng share SDK's ShareContent: the content for one platform of the board.
package com.umeng.socialize;

public class ShareContent {
}
