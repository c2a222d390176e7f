/*
 * Drives the game's activity under Robolectric the way the Unity scripts would. It launches
 * MainActivity, then calls AdUtils and the channel's banner in a set order. After each call it
 * prints only the new log lines that came from UnityPlayer, from the channel's onShowAd reports or
 * from the banner. The field told carries the count of log lines already printed from one step to
 * the next, so each step shows only what its own call caused.
 */
package com.jallenex.mmaxc.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.utils.AdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part, played under Robolectric: launches the game's activity and calls AdUtils as the game's
 * scripts would, printing what UnityPlayer was told after each call. Not a test.
 * Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	private int told;

	@Test
	public void play() throws Exception {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();

		System.out.println("getIsRemoveAd -> " + AdUtils.getIsRemoveAd());
		AdUtils.startSession();
		step("loadInterstitialAd", AdUtils::loadInterstitialAd);
		step("loadRewardVideoAd", AdUtils::loadRewardVideoAd);
		step("pauseGame (within 6 s of the video: skipped)", AdUtils::pauseGame);
		step("finishSession", AdUtils::finishSession);
		step("loadRewardVideoAdFinishSession(\"LevelPanel\")", () -> AdUtils.loadRewardVideoAdFinishSession("LevelPanel"));
		AdUtils.makeupChargeCode = "gold_100";
		step("loadInterstitialAdBetweenScreens(\"level 2\") with makeupChargeCode gold_100",
				() -> AdUtils.loadInterstitialAdBetweenScreens("level 2"));

		// The banner is asked for outside step and given 200 ms of wall time, since its timer runs
		// on real time rather than on the main looper. The empty step then idles the looper and
		// prints what arrived.
		ChannelSdkInterface.getInstance(game.get()).showBanner();
		Thread.sleep(200);
		step("showBanner", () -> { });
		ChannelSdkInterface.getInstance(game.get()).dismissBanner();

		step("quitGame, then Cancel in the exit dialog", () -> {
			AdUtils.quitGame();
			shadowOf(Looper.getMainLooper()).idle();
			// Cancel is clicked on the dialog that quitGame left most recently shown. step then
			// idles the looper again, so the answer the game gets for it is printed.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		});
		game.destroy();
	}

	/**
	 * Runs one scripted call and idles the main looper so that posted callbacks, such as an ad
	 * closing, have run. It prints the label and then the matching log lines added since the last
	 * step, and finally records the log count in told. The label comes after the call runs but
	 * before its lines, so each step's output always sits under its own label.
	 */
	private void step(String call, Runnable script) {
		script.run();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(call);
		ShadowLog.getLogs().stream().skip(told).filter(l -> l.tag.equals("UnityPlayer") || l.msg.startsWith("onShowAd")
				|| l.msg.equals("showBanner!")).forEach(l -> System.out.println("    " + l.tag + ": " + l.msg));
		told = ShadowLog.getLogs().size();
	}
}
