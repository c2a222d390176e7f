/*
 * Runs each job the game asks of the native side, starting from a freshly launched MainActivity.
 * It checks what reaches the game through the UnityPlayer log, the channel's log lines and the
 * window's views. AdUtils and ChannelPay statics are reset before each test, and settings changed
 * through setting() are put back after it. Destroying the activity in close releases the channel
 * singleton. Results are read from ShadowLog, so each assertion counts the lines that have a given
 * tag and message prefix.
 */
package com.jallenex.mmaxc.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.sdk.ChannelPay;
import com.pelvavik.channel.util.Utils;
import com.pelvavik.utils.AdUtils;
import com.pelvavik.utils.PayUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Each job from the start (the launcher activity), with the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Holds the first value seen for each changed key, so a key set twice in one test is restored
	 * to its value from before the test.
	 */
	private final Map<String, String> changedSettings = new HashMap<>();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		// App statics outlive a test in Robolectric's sandbox: start each one from a fresh process's values.
		setStatic(AdUtils.class, "removeads", 0);
		setStatic(AdUtils.class, "isOpenVideo", false);
		setStatic(AdUtils.class, "showAdVideoTime", 0L);
		setStatic(AdUtils.class, "isLoaded", false);
		setStatic(ChannelPay.class, "refreshBannerTime", 0L);
		AdUtils.makeupChargeCode = null;
		launch();
	}

	@After
	public void close() throws Exception {
		// MainActivity.onDestroy releases the channel singleton, so the next test's launch builds
		// a new channel.
		controller.destroy();
		// Back to the stub's unpaid default, in case a test changed it.
		MiCommplatform.payResult = -18003;
		for (Map.Entry<String, String> e : changedSettings.entrySet()) {
			settings().setProperty(e.getKey(), e.getValue());
		}
	}

	@Test
	public void startCreatesTheChannelAndAsksLogin() {
		ChannelSdkInterface channel = ChannelSdkInterface.getInstance(activity);
		assertTrue(channel instanceof ChannelPay);
		assertSame(activity, channel.getContext());
		assertSame(activity, AdUtils.activity);
		// The stub's miLogin logs one line per call, so starting the activity must have asked for
		// login exactly once.
		assertEquals(1, logs("MiCommplatform", "miLogin").size());
	}

	@Test
	public void removeAdComesFromTheSettings() throws Exception {
		assertFalse(AdUtils.getIsRemoveAd());
		// No relaunch is needed: the setting is expected to take effect on the very next call.
		setting("IS_REMOVE_AD", "1");
		assertTrue(AdUtils.getIsRemoveAd());
	}

	@Test
	public void interstitialShowsOnLoadAndOnPause() {
		AdUtils.loadInterstitialAd();
		idle();
		AdUtils.pauseGame();
		assertEquals(2, interstitialsShown());
	}

	@Test
	public void interstitialIsSkippedWhileAdsAreRemovedOrAVideoIsNear() throws Exception {
		// With ads removed the load shows nothing; the setting is put back at once for the rest of
		// the test.
		setting("IS_REMOVE_AD", "1");
		AdUtils.loadInterstitialAd();
		setting("IS_REMOVE_AD", "0");

		AdUtils.loadRewardVideoAd();
		AdUtils.loadInterstitialAd(); // the video is still open
		idle();
		AdUtils.loadInterstitialAd(); // the video has just closed
		// 5900 ms after the video is still inside the 6 s window, so nothing shows; at 6000 ms one
		// interstitial shows.
		setStatic(AdUtils.class, "showAdVideoTime", System.currentTimeMillis() - 5900);
		AdUtils.loadInterstitialAd();
		assertEquals(0, interstitialsShown());

		setStatic(AdUtils.class, "showAdVideoTime", System.currentTimeMillis() - 6000);
		AdUtils.loadInterstitialAd();
		assertEquals(1, interstitialsShown());

		// The removeads preference in "ppp" is also expected to count as ads removed, so pauseGame
		// adds nothing.
		activity.getSharedPreferences("ppp", 0).edit().putInt("removeads", 1).commit();
		AdUtils.pauseGame();
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void rewardVideoPlaysAndTellsTheGame() {
		AdUtils.loadRewardVideoAd();
		idle();
		// The game hears only GeneralManager.PlayAd; the success result is only logged by AdUtils.
		assertEquals(List.of("GeneralManager.PlayAd()"), unity());
		assertEquals(1, logs("AdUtils", "RewardVideoResultSuccess").size());
	}

	@Test
	public void rewardVideoGivesTheErrorResultWhenAdsAreRemovedOrNoVideoLoads() throws Exception {
		setting("IS_REMOVE_AD", "1");
		AdUtils.loadRewardVideoAd();
		assertEquals(1, logs("AdUtils", "RewardVideoResultError").size());
		// No ad was presented, so the error came before any ad was shown.
		assertEquals(0, logs("ChannelSdkInterface", "onAdPresent").size());

		setting("IS_REMOVE_AD", "0");
		// The activity is relaunched so the next load runs on a new channel built after the video
		// position id was emptied, which makes the stub's load fail.
		setting("CHN_NATIVE_POSITION_ID", "");
		controller.destroy();
		launch();
		AdUtils.loadRewardVideoAd();
		idle();
		assertEquals(2, logs("AdUtils", "RewardVideoResultError").size());
		assertEquals(0, logs("AdUtils", "RewardVideoResultSuccess").size());
	}

	@Test
	public void finishSessionPlaysTheVideoOnlyWhenAutoVideoIsOn() throws Exception {
		AdUtils.startSession();
		AdUtils.finishSession();
		idle();
		// With the setting as loaded, finishing the session plays a video and logs success.
		assertEquals(1, logs("AdUtils", "startSession").size());
		assertEquals(1, logs("AdUtils", "RewardVideoResultSuccess").size());

		setting("IS_AUTO_VIDEO", "0");
		AdUtils.finishSession();
		idle();
		assertEquals(1, logs("AdUtils", "RewardVideoResultError").size());
		// The single onAdPresent is the first video's. With auto video off, nothing more is shown
		// and the game gets the error result.
		assertEquals(1, logs("ChannelSdkInterface", "onAdPresent").size());
	}

	@Test
	public void rewardVideoFinishSessionAnswersTheCallerAtOnce() {
		// No idle follows: the answer must already have been sent when the call returns.
		AdUtils.loadRewardVideoAdFinishSession("ShopPanel");
		assertEquals(List.of("ShopPanel.RewardVideoResultSuccess(Text:点击或播放了广告)"), unity());
	}

	@Test
	public void quitGameCancelledInTheExitDialog() {
		AdUtils.quitGame();
		// The stub's miAppExit shows its dialog at once, so it can be read without idling.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(List.of("IAPManager.quitGametCancel(退出游戏取消)"), unity());
		// After Cancel the game is told quitGametCancel and the activity keeps running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void purchaseIsRestoredOnceBetweenScreensWhenTheGameSetAProductCode() {
		AdUtils.loadInterstitialAdBetweenScreens("level 1");
		// Without makeupChargeCode nothing is restored.
		assertEquals(List.of(), unity());

		AdUtils.makeupChargeCode = "gold_100";
		AdUtils.loadInterstitialAdBetweenScreens("level 2");
		AdUtils.loadInterstitialAdBetweenScreens("level 3");
		// Two calls with the code set give one restore. It ends in payFail because payResult is at
		// the stub's unpaid default.
		assertEquals(List.of("IAPManager.payFail(gold_100)"), unity());
	}

	@Test
	public void payOutcomesReachTheGame() {
		MiCommplatform.payResult = 0;
		PayUtils.restorePurchase("gem_1", "补单");
		MiCommplatform.payResult = -18004;
		PayUtils.restorePurchase("gem_2", "补单");
		MiCommplatform.payResult = -18006;
		PayUtils.restorePurchase("gem_3", "补单");
		// Three restores with three stub answers: 0 reaches the game as paySuccess, -18004 as
		// payCancel, and -18006 as nothing at all.
		assertEquals(List.of("IAPManager.paySuccess(gem_1)", "IAPManager.payCancel(gem_2)"), unity());
	}

	@Test
	public void bannerShowsAtTheTopIsRefreshedAndDismissed() throws Exception {
		ChannelSdkInterface channel = ChannelSdkInterface.getInstance(activity);
		channel.showBanner();
		channel.showBanner(); // asked again while it shows: the one timer goes on
		View first = waitFor(this::bannerAd);
		// The banner's container is a child of the decor view pinned to the top.
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ((View) first.getParent()).getLayoutParams()).gravity);

		// the timer looks every 5 s: a refresh time of 6 s lets the second look pass, the third refresh
		setting("AD_BANNER_TIME", "6");
		long shown = System.currentTimeMillis();
		// Waits until a different ad view sits in the container, meaning the banner was refreshed.
		waitFor(() -> bannerAd() != first ? bannerAd() : null);
		// More than 6000 ms shows the refresh waited for AD_BANNER_TIME rather than happening at
		// the first 5 s look.
		assertTrue(System.currentTimeMillis() - shown > 6000);

		channel.dismissBanner();
		// Dismissing removes the ad view at once, without idling.
		assertNull(bannerAd());
	}

	@Test
	public void failedBannerIsTakenAway() throws Exception {
		setting("CHN_BANNER_POSITION_ID", "");
		ChannelSdkInterface.getInstance(activity).showBanner();
		// An empty banner position id makes the stub's load fail. After the onBannerFailed line,
		// the whole top container must be gone from the decor view.
		waitFor(() -> logs("ChannelSdkInterface", "onBannerFailed").isEmpty() ? null : true);
		assertNull(bannerLayout());
	}

	@Test
	public void closeStopsTheBannerAndLetsTheChannelGo() throws Exception {
		ChannelSdkInterface channel = ChannelSdkInterface.getInstance(activity);
		channel.showBanner();
		waitFor(this::bannerAd);
		// Destroying the activity must take the banner away and clear the singleton, so the
		// relaunch gets a different channel.
		controller.destroy();
		assertNull(bannerAd());

		launch();
		assertNotSame(channel, ChannelSdkInterface.getInstance(activity));
	}

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private ViewGroup decor() {
		return (ViewGroup) activity.getWindow().getDecorView();
	}

	/**
	 * The banner container is recognised only as the first decor child whose FrameLayout params
	 * have gravity exactly TOP. Any other such child would be taken for it.
	 */
	private FrameLayout bannerLayout() {
		for (int i = 0; i < decor().getChildCount(); i++) {
			View child = decor().getChildAt(i);
			if (child.getLayoutParams() instanceof FrameLayout.LayoutParams
					&& ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.TOP) {
				return (FrameLayout) child;
			}
		}
		return null;
	}

	private View bannerAd() {
		FrameLayout layout = bannerLayout();
		// Null when there is no container or it is empty; otherwise its first child is taken to be
		// the ad.
		return layout == null || layout.getChildCount() == 0 ? null : layout.getChildAt(0);
	}

	private int interstitialsShown() {
		// Counts the onShowAd:true lines that innerAdCallBack logs; onShowAd:false lines don't
		// match the prefix.
		return logs("ChannelSdkInterface", "onShowAd:true").size();
	}

	private static List<String> logs(String tag, String msg) {
		// Keeps messages under the tag that start with the prefix. An empty prefix matches every
		// line, as unity() relies on.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(msg)).collect(Collectors.toList());
	}

	private static List<String> unity() {
		return logs("UnityPlayer", "");
	}

	private static void idle() {
		// Runs what is queued on the main looper, such as a stub ad's posted close.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The banner's timer runs on real time: idles the main looper until the condition gives a value. */
	private static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
		// The wait fails the test after 20 s of wall time and checks every 50 ms, idling the
		// looper before each check.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			T value = condition.get();
			if (value != null) {
				return value;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}

	private void setting(String key, String value) throws Exception {
		// Only a key's first change in a test records its earlier value. The new value goes
		// straight into Utils' properties, so the very next read sees it.
		changedSettings.putIfAbsent(key, settings().getProperty(key));
		settings().setProperty(key, value);
	}

	private static Properties settings() throws Exception {
		// Reaches the private Properties in Utils by reflection; it is the same object every
		// getter reads.
		Field field = Utils.class.getDeclaredField("configMap");
		field.setAccessible(true);
		return (Properties) field.get(null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		// Writes a private static by reflection. The boxed value must match the field's type, as
		// with 0L for a long.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
