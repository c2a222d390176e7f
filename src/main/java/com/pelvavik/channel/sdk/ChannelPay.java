/*
 * Wraps the Xiaomi game-center and MiMo ad SDKs behind the ChannelSdkInterface hooks: login,
 * interstitials on pause, reward videos, a refreshing top banner, one-item purchases and the exit
 * dialog. init must run first, because it reads the interstitial id and builds the interstitial
 * and reward-video workers that the show methods later load. Ad outcomes go to getAdCallBack() and
 * purchase outcomes to getChannelPayBack(). Banner refresh is driven by a static Timer whose task
 * posts to bannerHandler, so timer state is shared by every instance.
 */
package com.pelvavik.channel.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvavik.channel.common.ChannelAdCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.ExistCallBack;
import com.pelvavik.channel.common.InnerAdCallBack;
import com.pelvavik.channel.util.Utils;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ChannelPay extends ChannelSdkInterface {

	private IAdWorker mBannerAd;
	private IRewardVideoAdWorker mVideoAdWorker;
	// 正常广告
	private IAdWorker mWorker;
	/**
	 * Container added to the decor view for the banner; null whenever no banner is attached, and
	 * recreated on the next refresh.
	 */
	private FrameLayout bannerLayout;
	/**
	 * Time of the last banner dismissal; starts at 0, so the first refresh is not held back by it.
	 */
	private long bannerCloseTime;
	/**
	 * Static, like the timer and task below, so all instances share one refresh schedule.
	 */
	private static long refreshBannerTime;
	private static Timer mTimer;
	private static TimerTask mTimerTask;
	/**
	 * Set by the reward listener's stimulate, click or completion events, and read on dismissal to
	 * choose success or failure.
	 */
	private boolean isVideoComplete;
	/**
	 * Lets only the first click, dismiss or failure of each interstitial reach the callback; reset
	 * before every load.
	 */
	private boolean isClickAd = false;

	private String chnInterstitialId;

	@Override
	public void init() {
		chnInterstitialId = Utils.getConfigMapValStr("CHN_INTERSTITIAL_ID");

		// The login result is ignored; ads and payment do not wait for it.
		MiCommplatform.getInstance().miLogin(getContext(), new OnLoginProcessListener() {
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
			}
		});
		// 广告初始化
		initChannelAd();
	}

	/**
	 * 广告初始化
	 */
	private void initChannelAd() {
		// If a worker creation throws, the later workers stay null; showVideoAD then reports
		// failure, while showChannelAD's call throws inside its own catch.
		try {
			// 正插广告
			mWorker = AdWorkerFactory.getAdWorker(getContext(), (ViewGroup) getContext().getWindow().getDecorView(),
					new MimoAdListener() {
						@Override
						public void onStimulateSuccess() {

						}

						@Override
						public void onAdPresent() {
							getAdCallBack().onShowAd(true);
							Log.e("ChannelSdkInterface", "onAdPresent");
						}

						@Override
						public void onAdClick() {
							Log.e("ChannelSdkInterface", "onAdClick");
							ChannelAdCallBack adCallBack = getAdCallBack();

							if (adCallBack != null) {
								// Example: a click followed by a dismiss sends only onSuccess,
								// because the click already set the flag.
								if (!isClickAd) {
									isClickAd = true;
									adCallBack.onSuccess();
								}
							}
						}

						@Override
						public void onAdDismissed() {
							Log.e("ChannelSdkInterface", "onAdDismissed");

							InnerAdCallBack adCallBack = getAdCallBack();

							if (adCallBack != null) {
								if (!isClickAd) {
									isClickAd = true;
									adCallBack.onCloseAd();
								}
							}
						}

						@Override
						public void onAdFailed(String s) {
							Log.e("ChannelSdkInterface", "onAdFailed");
							ChannelAdCallBack adCallBack = getAdCallBack();
							if (adCallBack != null) {
								if (!isClickAd) {
									isClickAd = true;
									adCallBack.onFailed();
								}
							}
						}

						@Override
						public void onAdLoaded(int i) {
							Log.e("ChannelSdkInterface", "ad loaded");
							try {
								// Showing as soon as loading finishes makes load() in
								// showChannelAD act as load-and-show.
								mWorker.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, AdType.AD_INTERSTITIAL);

			mVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(getContext(),
					Utils.getConfigMapValStr("CHN_NATIVE_POSITION_ID"), AdType.AD_REWARDED_VIDEO);
			mVideoAdWorker.setListener(new MimoRewardVideoListener() {
				@Override
				public void onAdDismissed() {
					// Dismissal is the only point where a reward result is reported.
					if (isVideoComplete) {
						getAdCallBack().onSuccess();
					} else {
						getAdCallBack().onFailed();
					}
				}

				@Override
				public void onAdLoaded(int i) {
					try {
						// Loading leads straight to showing; a worker that is not ready is
						// reported as a failure.
						if (mVideoAdWorker != null && mVideoAdWorker.isReady()) {
							mVideoAdWorker.show();
						} else {
							getAdCallBack().onFailed();
						}
					} catch (Exception e) {
						Log.e("ChannelSdkInterface", "mVideoAdWorker error!" + e.toString());
					}
				}

				@Override
				public void onStimulateSuccess() {
					isVideoComplete = true;
				}

				@Override
				public void onAdPresent() {
					Log.e("ChannelSdkInterface", "onAdPresent");
				}

				@Override
				public void onAdClick() {
					isVideoComplete = true;
				}

				@Override
				public void onAdFailed(String s) {
					getAdCallBack().onFailed();
				}

				@Override
				public void onVideoStart() {

				}

				@Override
				public void onVideoPause() {

				}

				@Override
				public void onVideoComplete() {
					isVideoComplete = true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pauseGame() {
		// 显示浮动广告
		showPopupAD();
	}

	@Override
	public void showPopupAD() {
		showChannelAD();
	}

	/**
	 * 插屏广告
	 */
	private void showChannelAD() {
		try {
			isClickAd = false;
			mWorker.load(chnInterstitialId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void showVideoAD() {
		// Reset before loading so events from an earlier video do not count as completion of this
		// one.
		isVideoComplete = false;
		try {
			if (mVideoAdWorker != null) {
				mVideoAdWorker.load();
			} else {
				getAdCallBack().onFailed();
			}
		} catch (Exception e) {
			Log.e("ChannelSdkInterface", "mVideoAdWorker error!" + e.toString());
		}
	}

	@Override
	public void showBanner() {
		// Task and timer are created once and reused until dismissBanner clears them, so repeated
		// calls add no second schedule.
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					long nowTime = System.currentTimeMillis();
					long closeDelta = nowTime - bannerCloseTime;
					long refreshDelta = nowTime - refreshBannerTime;
					long configDelta = Utils.getAdBannerTime();
					// Example: if getAdBannerTime() is 30000, a banner refreshes only when both
					// the last close and the last refresh are more than 30 s ago. Because the
					// check runs every 5 s, a refresh can come up to about 5 s after that point.
					if (closeDelta > configDelta && refreshDelta > configDelta) {
						refreshBannerTime = System.currentTimeMillis();
						// The task runs on the Timer's own thread, so view work is posted to
						// bannerHandler.
						bannerHandler.sendEmptyMessage(0);
					}
				}
			};
		}
		if (mTimer == null) {
			mTimer = new Timer();
			// First check after 10 ms, then one every 5000 ms.
			mTimer.schedule(mTimerTask, 10, 5000);
		}
	}

	/**
	 * The no-argument Handler uses the looper of the thread that constructs this instance, so
	 * banner views are built on that thread.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("ChannelSdkInterface", "showBanner!");
			try {
				if (bannerLayout == null) {
					bannerLayout = new FrameLayout(getContext());
					FrameLayout viewGroup = (FrameLayout) getContext().getWindow().getDecorView();
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP;
					// Offsets the banner down from the top of the decor view; layout margins are
					// in pixels.
					params.topMargin = 110;
					viewGroup.addView(bannerLayout, params);
				}
				String chnAdPositionId = Utils.getConfigMapValStr("CHN_BANNER_POSITION_ID");
				if (mBannerAd != null) {
					// Recycled before it is replaced, so each refresh keeps only one banner worker
					// alive.
					mBannerAd.recycle();
				}
				mBannerAd = AdWorkerFactory.getAdWorker(getContext(), bannerLayout, new MimoAdListener() {
					@Override
					public void onStimulateSuccess() {

					}

					@Override
					public void onAdPresent() {
						Log.e("ChannelSdkInterface", "onAdPresent");
					}

					@Override
					public void onAdClick() {
						Log.e("ChannelSdkInterface", "onAdClick");
					}

					@Override
					public void onAdDismissed() {
						// Records the close time so the timer waits the configured interval before
						// showing another banner.
						bannerCloseTime = System.currentTimeMillis();
						FrameLayout viewGroup = (FrameLayout) getContext().getWindow().getDecorView();
						if (bannerLayout != null) {
							viewGroup.removeView(bannerLayout);
							bannerLayout = null;
						}
					}

					@Override
					public void onAdFailed(String s) {
						getInstance(getContext()).getAdCallBack().onBannerFailed();
						FrameLayout viewGroup = (FrameLayout) getContext().getWindow().getDecorView();
						// Detaching and nulling the container makes the next refresh build and
						// attach a fresh one.
						if (bannerLayout != null) {
							viewGroup.removeView(bannerLayout);
							bannerLayout = null;
						}
					}

					@Override
					public void onAdLoaded(int i) {

					}
				}, AdType.AD_BANNER);

				mBannerAd.loadAndShow(chnAdPositionId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void dismissBanner() {
		// Cancels the timer and task and nulls both, so a later showBanner starts a new schedule.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mBannerAd != null) {
			try {
				mBannerAd.recycle();
				mBannerAd = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops banner refreshing before the base class cleanup runs.
		dismissBanner();
		super.onDestroy();
	}

	@Override
	public void pay(String orderName, String orderDesc, String productCode) {

		final MiBuyInfo mbi = new MiBuyInfo();
		// cp生成，用于标识订单
		mbi.setCpOrderId(UUID.randomUUID().toString());
		// 米大师分配的商品id
		mbi.setProductCode(productCode);
		// 商品数量
		mbi.setCount(1);
		MiCommplatform.getInstance().miUniPay(getContext(), mbi, new OnPayProcessListener() {
			public void finishPayProcess(int code) {

				// 0 is success, -18004 is cancel, and -18006 (operation in progress) sends no
				// callback; every other code counts as failure.
				switch (code) {
				case 0:
					getChannelPayBack().paySuccess();
					// 购买成功
					break;
				case -18004:
					// 购买取消
					getChannelPayBack().payCancel();
					break;
				case -18006:
					// 操作正在进行中
					break;
				default:
					// 购买失败
					getChannelPayBack().payFail();
					break;
				}
			}

		});
	}

	@Override
	public void exit(final ExistCallBack exitCallBack) {
		MiCommplatform.getInstance().miAppExit(getContext(), new OnExitListner() {
			@Override
			public void onExit(int code) {
				// 10001: 确认退出
				if (code == 10001) {
					// The game's exit callback runs before System.exit ends the process.
					exitCallBack.exit();
					// 游戏退出或者游戏自己在游戏内加个确认窗口
					// 再执行以下代码
					System.exit(0);
				} else {
					// Any code other than 10001 is treated as the player declining to exit.
					exitCallBack.cancel();
				}
			}

		});
	}

}
