/*
 * Tests the store bridge against the billing helper, reading every result from the last log line
 * tagged Unity. One RSA key pair is shared by the class. Its public half, X.509 encoded in Base64,
 * is the key handed to the bridge, and answer signs purchase data with a chosen pair to play the
 * purchase screen. Each product id appears in only one test, so no test depends on what another
 * bought.
 */
package com.eldezo.plugins.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldezo.unity.UnityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabUnityBridgeTest {
	/**
	 * Must come before key, since static initialisers run in textual order and key is derived from
	 * this pair.
	 */
	private static KeyPair keys = generateKeys();
	private static String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	
	private UnityActivity activity;
	private IabUnityBridge bridge;
	
	@Before
	public void setUp() {
		// setup() runs create, start and resume, so the activity is live and can start purchase
		// screens.
		activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		bridge = new IabUnityBridge();
	}
	
	@Test
	public void buyingSendsSuccessAndConsumes() throws Exception {
		// Without a consumable flag the purchase is expected to be consumed too: the restore right
		// after finds no gem and sends an empty message.
		bridge.purchaseItem("buy", "gem", key);
		answer(Activity.RESULT_OK, "gem", IabTransaction.PAYLOAD, keys);
		assertEquals("Android.OnPurchaseResult: request=buy;success=true;message=", lastUnityMessage());
		bridge.getPurchasedItems("restore", new String[] {"gem"}, key);
		assertEquals("Android.OnRestorePurchasedResult: request=restore;success=true;message=", lastUnityMessage());
	}
	
	@Test
	public void restoringListsOwnedProducts() throws Exception {
		// Restore lists only owned ids among those asked for: ghost was never bought, and once
		// shield is owned the message becomes sword|shield.
		buyNonConsumable("sword");
		bridge.getPurchasedItems("one", new String[] {"sword", "ghost"}, key);
		assertEquals("Android.OnRestorePurchasedResult: request=one;success=true;message=sword", lastUnityMessage());
		buyNonConsumable("shield");
		bridge.getPurchasedItems("two", new String[] {"sword", "shield"}, key);
		assertEquals("Android.OnRestorePurchasedResult: request=two;success=true;message=sword|shield", lastUnityMessage());
	}
	
	@Test
	public void unpaidAnswersFail() throws Exception {
		// Three ways a purchase fails, each expecting success=false: a cancel with no data, data
		// whose payload is not IabTransaction.PAYLOAD, and a correct payload signed by an
		// unrelated key pair.
		bridge.purchaseItem("left", "coin", key);
		answer(Activity.RESULT_CANCELED, null, null, null);
		assertEquals("Android.OnPurchaseResult: request=left;success=false;message=", lastUnityMessage());
		bridge.purchaseItem("payload", "star", key);
		answer(Activity.RESULT_OK, "star", "other", keys);
		assertEquals("Android.OnPurchaseResult: request=payload;success=false;message=", lastUnityMessage());
		bridge.purchaseItem("signed", "moon", key);
		answer(Activity.RESULT_OK, "moon", IabTransaction.PAYLOAD, generateKeys());
		assertEquals("Android.OnPurchaseResult: request=signed;success=false;message=", lastUnityMessage());
	}
	
	@Test
	public void ownedProductsAreNotBoughtTwice() throws Exception {
		buyNonConsumable("house");
		// false marks house non-consumable; since it is already owned, success must come at once
		// and no purchase screen may open.
		bridge.purchaseItem("again", "house", false, key);
		assertEquals("Android.OnPurchaseResult: request=again;success=true;message=", lastUnityMessage());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// A consumable purchase of an owned potion still opens a screen for it, and, though that
		// screen is never answered, restore no longer lists potion.
		buyNonConsumable("potion");
		bridge.purchaseItem("consumed", "potion", key);
		assertEquals("potion", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("sku"));
		bridge.getPurchasedItems("restore", new String[] {"potion"}, key);
		assertEquals("Android.OnRestorePurchasedResult: request=restore;success=true;message=", lastUnityMessage());
	}
	
	private void buyNonConsumable(String productId) throws Exception {
		bridge.purchaseItem("buy", productId, false, key);
		answer(Activity.RESULT_OK, productId, IabTransaction.PAYLOAD, keys);
	}
	
	//answers the purchase screen that the flow opened, with purchase data signed by the given keys
	private void answer(int resultCode, String productId, String payload, KeyPair signer) throws Exception {
		// Taking the screen removes it from the queue; its intent lets Robolectric find the
		// request code the helper expects.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		Intent data = null;
		// With no signer the data stays null, which the helper reports as a cancel.
		if (signer != null) {
			// productId becomes the purchase's sku, and developerPayload is what the payload test
			// changes.
			String purchaseData = new JSONObject().put("productId", productId).put("developerPayload", payload).toString();
			// This must match the helper's check, which uses SHA1withRSA over the UTF-8 bytes, or
			// every answer fails verification.
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(signer.getPrivate());
			signature.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			data = new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signature.sign()));
		}
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
	}
	
	/**
	 * UnityPlayer.UnitySendMessage logs under tag Unity as GameObject.method: message; if nothing
	 * was sent yet, get throws IndexOutOfBoundsException.
	 */
	private static String lastUnityMessage() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.get(logs.size() - 1).msg;
	}
	
	private static KeyPair generateKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			// Wrapped unchecked so the method can serve a static field initialiser.
			throw new RuntimeException(e);
		}
	}
}
