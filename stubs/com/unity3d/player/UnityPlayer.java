// Stand-in for Unity's UnityPlayer, only so the plug-in builds and runs outside Unity; the jar leaves it out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
