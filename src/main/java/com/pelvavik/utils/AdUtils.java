/*
 * Connects a Unity game to a channel SDK for interstitial and reward-video ads, exit dialogs and a
 * one-time purchase restore, and reports each result back through UnityPlayer.UnitySendMessage.
 * All state is static. The activity field must be set before any call, because every SDK lookup
 * and the preferences read go through it. Each ad entry point first calls checkRemovedAd to
 * refresh isCloseAd and removeads. It then checks isOpenVideo and showAdVideoTime, which the
 * reward-video callbacks update, to decide whether an interstitial may show.
 */
package com.pelvavik.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pelvavik.channel.common.ChannelAdCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.ExistCallBack;
import com.unity3d.player.UnityPlayer;

public class AdUtils {

	private static final String TAG = "AdUtils";

	public static Activity activity;

	/**
	 * 是否关闭广告
	 */
	private static boolean isCloseAd;

	/**
	 * 是否开启了广告视频
	 */
	private static boolean isOpenVideo;

	/**
	 * 展示广告视频的时间
	 */
	private static long showAdVideoTime;

	/**
	 * 是否去除广告
	 */
	private static int removeads;

	/**
	 * 补单key
	 */
	public static String makeupChargeCode;

	/**
	 * 是否补单过
	 */
	private static boolean isLoaded;


	/**
	 * 是否关闭广告
	 */
	public static boolean getIsRemoveAd() {
		String isRemovedAd = ChannelSdkInterface.getInstance(activity).getIsRemoveAd();
		Log.i(TAG, "isRemovedAd:" + isRemovedAd);
		// Returns true when the channel string is "1" or empty, since "1".endsWith accepts both.
		if ("1".endsWith(isRemovedAd)) {
			return true;
		}
		return false;
	}


	public static void quitGame() {
		Log.i(TAG, "quitGame!!!");
		// The SDK decides which callback runs; on exit the activity is finished before Unity is
		// told the game quit.
		ChannelSdkInterface.getInstance(activity).exit(new ExistCallBack() {
			@Override
			public void cancel() {
				quitGametCancel();
			}

			@Override
			public void exit() {
				activity.finish();
				quitGametSuccess();
			}
		});
	}

	/**
	 * 退出游戏成功
	 */
	public static void quitGametSuccess() {
		Log.w(TAG, "quitGametSuccess");
		UnityPlayer.UnitySendMessage("IAPManager", "quitGame", "退出游戏");
	}

	/**
	 * 退出游戏取消
	 */
	public static void quitGametCancel() {
		Log.w(TAG, "quitGametCancel");
		UnityPlayer.UnitySendMessage("IAPManager", "quitGametCancel", "退出游戏取消");
	}

	/**
	 * 暂停游戏
	 */
	public static void pauseGame() {
		Log.i(TAG, "pauseGame!!!");
		loadInterstitialAd();
	}

	/**
	 * 调用插屏
	 */
	public static void loadInterstitialAd() {
		Log.i(TAG, "loadInterstitialAd");
		// Refreshes isCloseAd and removeads so that either flag can stop the interstitial below.
		checkRemovedAd();
		if (removeads == 1) {
			return;
		}
		if (isCloseAd) {
			return;
		}
		// A reward video that is still playing blocks interstitials until its callback clears
		// isOpenVideo.
		if (isOpenVideo) {
			return;
		}
		long time = System.currentTimeMillis();
		// Interstitials are skipped for 6000 ms after a reward video ends, whether it succeeded or
		// failed; showAdVideoTime starts at 0, so the first call is never blocked by this check.
		if (time - showAdVideoTime < 6000) {
			return;
		}
		// 休闲插屏
		ChannelSdkInterface.getInstance(activity).showAD(new ChannelAdCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailed() {
			}
		}, 1);
	}

	/**
	 * 管卡之间的调用
	 */
	public static void loadInterstitialAdBetweenScreens(String text) {
		Log.w(TAG, "loadInterstitialAdBetweenScreens " + text);
		//执行补单流程
		if (!isLoaded) {
			if (!TextUtils.isEmpty(makeupChargeCode)) {
				PayUtils.restorePurchase(makeupChargeCode, "补单");
				isLoaded = true;
			}
		}
	}

	/**
	 * 直接返回激励视频结果
	 */
	public static void loadRewardVideoAdFinishSession(String text) {
		Log.w(TAG, "loadRewardVideoAd");
		// The Unity object named by text gets RewardVideoResultSuccess at once, and no ad is
		// shown.
		RewardVideoResultFinishSession(text, "Text:点击或播放了广告");

	}

	/**
	 * 返回激励视频结果
	 */
	public static void RewardVideoResultFinishSession(String obj, String text) {
		Log.w(TAG, "RewardVideoResultSuccess");
		UnityPlayer.UnitySendMessage(obj, "RewardVideoResultSuccess", text);
	}

	/**
	 * 调用激励视频
	 */
	public static void loadRewardVideoAd() {
		Log.i(TAG, "loadRewardVideoAd");
		checkRemovedAd();
		if (isCloseAd) {
			// Unity gets the error result at once and isOpenVideo stays false, so interstitials
			// are not affected.
			RewardVideoResultError("");
			return;
		}

		if (removeads == 1) {
			RewardVideoResultError("");
			return;
		}
		// Set before showAD so that loadInterstitialAd returns without showing anything while the
		// video plays.
		isOpenVideo = true;
		// 调用激励视频
		ChannelSdkInterface.getInstance(activity).showAD(new ChannelAdCallBack() {

			@Override
			public void onSuccess() {
				Log.w(TAG, "loadRewardVideoAd onSuccess");
				// Both callbacks record the end time, which starts the 6000 ms interstitial
				// cooldown.
				showAdVideoTime = System.currentTimeMillis();
				isOpenVideo = false;
				RewardVideoResultSuccess("");
			}

			@Override
			public void onFailed() {
				Log.w(TAG, "loadRewardVideoAd onFailed");
				showAdVideoTime = System.currentTimeMillis();
				isOpenVideo = false;
				RewardVideoResultError("");
			}
		}, 2);
	}

	/**
	 * 开始计时
	 */
	public static void startSession() {
		Log.w(TAG, "startSession");
	}

	/**
	 * 结束计时
	 */
	public static void finishSession() {
		Log.w(TAG, "finishSession");
		ChannelSdkInterface.getInstance(activity);
		int isAutoVideo = ChannelSdkInterface.getIsAutoVideo();
		Log.i(TAG, "isAutoVideo:" + isAutoVideo);
		// When isAutoVideo is 0, Unity gets the error result without a video being shown.
		if (isAutoVideo == 0) {
			RewardVideoResultError("");
			return;
		}
		AdUtils.loadRewardVideoAd();
	}

	public static void RewardVideoResultSuccess(String text) {
		Log.w(TAG, "RewardVideoResultSuccess");
		UnityPlayer.UnitySendMessage("GeneralManager", "PlayAd", text);
	}

	public static void RewardVideoResultError(String text) {
		Log.w(TAG, "RewardVideoResultError");
		// Sends the same GeneralManager PlayAd message as RewardVideoResultSuccess; each caller in
		// this class passes an empty text.
		UnityPlayer.UnitySendMessage("GeneralManager", "PlayAd", text);
	}

	private static void checkRemovedAd() {
		String str = ChannelSdkInterface.getInstance(activity).getIsRemoveAd();
		if ("1".endsWith(str)) {
			isCloseAd = true;
		} else {
			isCloseAd = false;
		}
		// removeads is read from the "ppp" preferences only while it is 0, so once a stored 1 is
		// loaded it stays cached for the process and the preference is not read again.
		if (removeads == 0) {
			SharedPreferences sp = activity.getSharedPreferences("ppp", 0);
			removeads = sp.getInt("removeads", 0);
		}
	}

}
