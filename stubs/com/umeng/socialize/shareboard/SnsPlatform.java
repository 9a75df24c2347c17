// Stand-in for the Umeng share SDK's SnsPlatform: one entry of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
	public String mKeyword;
	public String mShowWord;

	public SnsPlatform(String keyword, String showWord) {
		mKeyword = keyword;
		mShowWord = showWord;
	}
}
