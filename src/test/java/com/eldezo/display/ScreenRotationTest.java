/*
 * Checks that ScreenRotation reports the default display's rotation: with a Unity activity set up
 * under Robolectric, the shadow display is turned to ROTATION_270 and the same Surface constant
 * must come back.
 */
package com.eldezo.display;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import com.eldezo.unity.UnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ScreenRotationTest {
	@Test
	public void returnsTheDisplayRotation() {
		Robolectric.buildActivity(UnityActivity.class).setup();
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(Surface.ROTATION_270, new ScreenRotation().getScreenRotation());
	}
}
