/*
 * Runs one session that can be read from standard output: screen rotation, a restore of the listed
 * products, a purchase of the first product that the user then cancels, and finally destruction of
 * the activity. The products come from the comma-separated system property products, defaulting to
 * coins and sword, and the public key comes from the property key.
 */
package com.eldezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.eldezo.display.ScreenRotation;
import com.eldezo.plugins.store.IabUnityBridge;
import com.eldezo.unity.UnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

//Plays the Unity host under Robolectric: starts UnityActivity and calls the plug-in as a Unity script does.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		String[] products = System.getProperty("products", "coins,sword").split(",");
		String key = System.getProperty("key", "");
		// Sends Robolectric's captured log, including the lines UnityPlayer.UnitySendMessage
		// writes, to standard output as each is logged.
		ShadowLog.stream = System.out;
		ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
		UnityActivity activity = controller.get();
		
		System.out.println("Screen rotation: " + new ScreenRotation().getScreenRotation());
		IabUnityBridge.getInstance().getPurchasedItems("restore", products, key);
		IabUnityBridge.getInstance().purchaseItem("buy", products[0], key);
		//the user leaves the purchase screen without paying
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		controller.destroy();
	}
}
