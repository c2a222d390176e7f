/*
 * Restores a purchase by sending it through the channel's payment, with the text as both order
 * name and description and the code as the product code. The outcome is relayed to the game's
 * IAPManager object, with the product code as the argument.
 */
package com.pelvavik.utils;

import android.util.Log;

import com.pelvavik.channel.common.ChannelPayBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.unity3d.player.UnityPlayer;

public class PayUtils {

	private static final String TAG = "PayUtils";

	/**
	 * 补单: 通过渠道支付该商品, 结果告知 IAPManager
	 */
	public static void restorePurchase(final String code, String text) {
		Log.w(TAG, "restorePurchase " + code + " " + text);
		// AdUtils.activity matters only if no channel exists yet; MainActivity sets it when it
		// starts.
		ChannelSdkInterface.getInstance(AdUtils.activity).pay(new ChannelPayBack() {

			@Override
			public void paySuccess() {
				UnityPlayer.UnitySendMessage("IAPManager", "paySuccess", code);
			}

			@Override
			public void payCancel() {
				UnityPlayer.UnitySendMessage("IAPManager", "payCancel", code);
			}

			@Override
			public void payFail() {
				UnityPlayer.UnitySendMessage("IAPManager", "payFail", code);
			}
		}, text, text, code);
	}
}
