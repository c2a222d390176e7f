// Stand-in for the Mimo ad SDK: no ad server is reached. A load with a position id answers
// onAdLoaded, one without an id onAdFailed. An ad shows as one plain coloured placeholder view:
// the viewer closes an interstitial or a video (which first plays to its end) on the main looper's
// next turn; a banner stays in its container until it is recycled.
package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

	private static final Handler viewer = new Handler(Looper.getMainLooper());

	public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
		return new PlaceholderAdWorker(container, listener, type == AdType.AD_BANNER);
	}

	public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String positionId, AdType type) {
		return new PlaceholderVideoAdWorker((Activity) context, positionId);
	}

	private static boolean answerLoad(String positionId, MimoAdListener listener) {
		if (TextUtils.isEmpty(positionId)) {
			listener.onAdFailed("no position id");
			return false;
		}
		listener.onAdLoaded(1);
		return true;
	}

	private static View present(ViewGroup container, int colour, int height, MimoAdListener listener) {
		View adView = new View(container.getContext());
		adView.setBackgroundColor(colour);
		container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		listener.onAdPresent();
		return adView;
	}

	private static class PlaceholderAdWorker implements IAdWorker {

		private final ViewGroup container;
		private final MimoAdListener listener;
		private final boolean banner;
		private View adView;

		PlaceholderAdWorker(ViewGroup container, MimoAdListener listener, boolean banner) {
			this.container = container;
			this.listener = listener;
			this.banner = banner;
		}

		private View present() {
			return banner ? AdWorkerFactory.present(container, Color.rgb(230, 120, 0), 150, listener)
					: AdWorkerFactory.present(container, Color.rgb(20, 90, 200), ViewGroup.LayoutParams.MATCH_PARENT, listener);
		}

		@Override
		public void load(String positionId) {
			answerLoad(positionId, listener);
		}

		@Override
		public void show() {
			adView = present();
			viewer.post(() -> {
				recycle();
				listener.onAdDismissed();
			});
		}

		@Override
		public void loadAndShow(String positionId) {
			if (answerLoad(positionId, listener)) {
				adView = present();
			}
		}

		@Override
		public void recycle() {
			if (adView != null) {
				container.removeView(adView);
				adView = null;
			}
		}
	}

	private static class PlaceholderVideoAdWorker implements IRewardVideoAdWorker {

		private final Activity activity;
		private final String positionId;
		private MimoRewardVideoListener listener;
		private boolean ready;

		PlaceholderVideoAdWorker(Activity activity, String positionId) {
			this.activity = activity;
			this.positionId = positionId;
		}

		@Override
		public void setListener(MimoRewardVideoListener listener) {
			this.listener = listener;
		}

		@Override
		public void load() {
			ready = !TextUtils.isEmpty(positionId);
			answerLoad(positionId, listener);
		}

		@Override
		public boolean isReady() {
			return ready;
		}

		@Override
		public void show() {
			ready = false;
			ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
			View adView = present(screen, Color.rgb(110, 30, 140), ViewGroup.LayoutParams.MATCH_PARENT, listener);
			listener.onVideoStart();
			viewer.post(() -> {
				listener.onVideoComplete();
				screen.removeView(adView);
				listener.onAdDismissed();
			});
		}
	}
}
