// Stand-in for the Unity engine's UnityPlayer: no engine runs here, so a message meant for the
// game's scripts is logged (tag "UnityPlayer") to show what the game was told.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String text) {
		// Only logs here; Unity's own call delivers the text to the named method of the named
		// GameObject.
		Log.i("UnityPlayer", gameObject + "." + method + "(" + text + ")");
	}
}
