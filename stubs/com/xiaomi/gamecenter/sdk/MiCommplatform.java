// Stand-in for the Xiaomi game-center SDK: nobody signs in, billing answers unpaid, and the exit
// dialog is a plain two-button AlertDialog. No account, payment or server is reached.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {

	private static final String TAG = "MiCommplatform";

	/** What miUniPay answers: a failure code (unpaid). Only a test may set it to 0 (paid). */
	public static int payResult = -18003;

	private static final MiCommplatform instance = new MiCommplatform();

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		Log.i(TAG, "miLogin: nobody signed in");
		listener.finishLoginProcess(-102, null);
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay " + buyInfo + ": " + payResult);
		listener.finishPayProcess(payResult);
	}

	public void miAppExit(Activity activity, final OnExitListner listener) {
		new AlertDialog.Builder(activity)
				.setMessage("Exit the game?")
				.setCancelable(false)
				.setPositiveButton("Exit", (dialog, which) -> listener.onExit(10001))
				.setNegativeButton("Cancel", (dialog, which) -> listener.onExit(10003))
				.show();
	}
}
