// Stand-in for the Umeng share SDK's ShareAction: open() shows the share board as a plain dialog
// with one button a platform; share() fails with onError, since no WeChat client is installed here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareContent[] contentList;
	private UMShareListener[] listenerList;
	private ShareBoardlistener boardlistener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String title, text, targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setContentList(ShareContent... list) {
		contentList = list;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... list) {
		listenerList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardlistener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Title, text, URL and media are stored but never read here, while the Umeng SDK sends them
	 * with the share.
	 */
	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.targetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/** 分享面板：每个平台一个按钮 */
	public void open() {
		final Dialog dialog = new Dialog(activity);
		LinearLayout board = new LinearLayout(activity);
		board.setOrientation(LinearLayout.VERTICAL);
		// Only the board listener hears a tap; contentList and listenerList are never read, unlike
		// the Umeng SDK, which uses them per platform.
		for (final SHARE_MEDIA media : displayList) {
			final SnsPlatform sns = new SnsPlatform(media.name(), media.getShowWord());
			Button button = new Button(activity);
			button.setText(sns.mShowWord);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (boardlistener != null) {
						boardlistener.onclick(sns, media);
					}
				}
			});
			board.addView(button);
		}
		dialog.setContentView(board);
		dialog.show();
	}

	/** 没有微信客户端：分享失败，在主线程回调 onError */
	public void share() {
		final SHARE_MEDIA target = platform;
		final UMShareListener listener = callback;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(target, new Throwable("没有安装微信客户端"));
			}
		});
	}
}
