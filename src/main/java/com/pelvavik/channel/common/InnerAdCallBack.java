/*
 * Adds the channel's own reports to the caller's two outcomes: an ad shown, an ad closed and a
 * banner failed.
 */
package com.pelvavik.channel.common;

/**
 * 渠道内部广告回调: the channel reports its ads here, and the caller's callback is reached through it.
 */
public interface InnerAdCallBack extends ChannelAdCallBack {

	void onShowAd(boolean isShow);

	void onCloseAd();

	void onBannerFailed();
}
