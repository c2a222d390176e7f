// Stand-in for the Xiaomi game-center SDK's account: empty, as nobody signs in here.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
