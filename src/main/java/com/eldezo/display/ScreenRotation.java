/*
 * Reads the rotation of the default display of Unity's current activity. The display is fetched
 * once at construction and its rotation is queried on each call.
 */
package com.eldezo.display;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ScreenRotation {
	private Display mDisplay;
	
	public ScreenRotation() {
		mDisplay = ((WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Log.d("ScreenRotation", "ScreenRotation Class Instanciated");
	}
	
	public int getScreenRotation() {
		Log.d("ScreenRotation", "Rotation is " + mDisplay.getRotation());
		return mDisplay.getRotation();
	}
}
