/*
 * Game activity that hands itself to AdUtils and creates the channel singleton when it starts, and
 * releases that singleton when it is destroyed, so a later launch builds a new channel.
 */
package com.jallenex.mmaxc.game;

import android.os.Bundle;

import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.utils.AdUtils;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdUtils.activity = this;
		ChannelSdkInterface.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		ChannelSdkInterface.getInstance(this).onDestroy();
		super.onDestroy();
	}
}
