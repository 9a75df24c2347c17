// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms this app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only these two, unlike Umeng's longer list.
	 */
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	/** The name shown on the share board. */
	public String getShowWord() {
		return showWord;
	}
}
