/*
 * Channel front with one shared instance, created lazily as ChannelPay from the first activity
 * given, with init called once. An ad request stores the caller's callback and dispatches by type
 * to the subclass's interstitial or video method. The subclass reports back through
 * innerAdCallBack, which forwards success and failure to that stored callback, treats a closed ad
 * as success, and only logs show and banner-failure reports. A payment likewise stores its
 * callback for the subclass to fetch. onDestroy clears the shared instance so the next getInstance
 * builds a fresh one.
 */
package com.pelvavik.channel.common;

import android.app.Activity;
import android.util.Log;

import com.pelvavik.channel.sdk.ChannelPay;
import com.pelvavik.channel.util.Utils;

public abstract class ChannelSdkInterface {

	private static final String TAG = "ChannelSdkInterface";

	private static ChannelSdkInterface instance;

	private Activity context;

	/**
	 * 调用者的广告回调
	 */
	private ChannelAdCallBack adCallBack;

	private ChannelPayBack channelPayBack;

	private final InnerAdCallBack innerAdCallBack = new InnerAdCallBack() {

		@Override
		public void onSuccess() {
			// Null until showAD is first called, so a report arriving before then is dropped.
			if (adCallBack != null) {
				adCallBack.onSuccess();
			}
		}

		@Override
		public void onFailed() {
			if (adCallBack != null) {
				adCallBack.onFailed();
			}
		}

		@Override
		public void onShowAd(boolean isShow) {
			Log.i(TAG, "onShowAd:" + isShow);
		}

		@Override
		public void onCloseAd() {
			// 插屏看完关闭
			onSuccess();
		}

		@Override
		public void onBannerFailed() {
			Log.w(TAG, "onBannerFailed");
		}
	};

	/**
	 * Later calls ignore the activity argument and return the same instance, still bound to the
	 * first activity, until onDestroy clears it.
	 */
	public static ChannelSdkInterface getInstance(Activity activity) {
		if (instance == null) {
			instance = new ChannelPay();
			instance.context = activity;
			instance.init();
		}
		return instance;
	}

	public Activity getContext() {
		return context;
	}

	/**
	 * @param type 1 插屏, 2 激励视频
	 */
	public void showAD(ChannelAdCallBack callBack, int type) {
		// Stored before dispatch, so a report the subclass gives during the show call already
		// reaches this caller. Any type other than 1 or 2 stores the callback but shows nothing.
		adCallBack = callBack;
		if (type == 1) {
			showPopupAD();
		} else if (type == 2) {
			showVideoAD();
		}
	}

	public InnerAdCallBack getAdCallBack() {
		return innerAdCallBack;
	}

	public void pay(ChannelPayBack payBack, String orderName, String orderDesc, String productCode) {
		channelPayBack = payBack;
		pay(orderName, orderDesc, productCode);
	}

	public ChannelPayBack getChannelPayBack() {
		return channelPayBack;
	}

	public String getIsRemoveAd() {
		return Utils.getConfigMapValStr("IS_REMOVE_AD");
	}

	public static int getIsAutoVideo() {
		// Throws NumberFormatException unless IS_AUTO_VIDEO holds a whole number.
		return Integer.parseInt(Utils.getConfigMapValStr("IS_AUTO_VIDEO"));
	}

	public abstract void init();

	public abstract void pauseGame();

	public abstract void showPopupAD();

	protected abstract void showVideoAD();

	public abstract void showBanner();

	public abstract void dismissBanner();

	public abstract void pay(String orderName, String orderDesc, String productCode);

	public abstract void exit(ExistCallBack exitCallBack);

	/**
	 * 渠道随 Activity 销毁
	 */
	public void onDestroy() {
		// Only the current instance clears the slot, so a stale channel destroyed late cannot drop
		// a newer one.
		if (instance == this) {
			instance = null;
		}
	}
}
