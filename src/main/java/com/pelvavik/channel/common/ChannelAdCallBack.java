/*
 * Caller's answer to an ad request: it either succeeded or failed.
 */
package com.pelvavik.channel.common;

public interface ChannelAdCallBack {

	void onSuccess();

	void onFailed();
}
