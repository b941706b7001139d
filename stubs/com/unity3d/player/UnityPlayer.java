// Stand-in for the Unity engine's UnityPlayer: the activity Unity runs in, and a message to a Unity script written to the log.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
	
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		android.util.Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}
}
