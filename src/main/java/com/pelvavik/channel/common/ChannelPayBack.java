/*
 * Caller's answer to a payment: paid, cancelled or failed.
 */
package com.pelvavik.channel.common;

public interface ChannelPayBack {

	void paySuccess();

	void payCancel();

	void payFail();
}
