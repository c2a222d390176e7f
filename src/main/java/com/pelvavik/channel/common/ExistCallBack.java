/*
 * Outcome of ChannelSdkInterface.exit: exit or cancel, one method each.
 */
package com.pelvavik.channel.common;

public interface ExistCallBack {

	void exit();

	void cancel();
}
